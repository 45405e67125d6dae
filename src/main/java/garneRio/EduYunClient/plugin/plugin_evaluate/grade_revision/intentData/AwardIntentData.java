/*
 * Carries an appraisal form result, a list of per-student KPI scores and an all_id between screens
 * as intent data.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.intentData;

import java.util.List;

import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.TeacherAppraiseCommitBean;
import garneRio.EduYunClient.support.util.EduYunIntentData;

public class AwardIntentData extends EduYunIntentData {
    public AppraiseFormResult mBean;
    public List<TeacherAppraiseCommitBean.StudentKpiScore> kpiscore_list;
    public long all_id;
}
