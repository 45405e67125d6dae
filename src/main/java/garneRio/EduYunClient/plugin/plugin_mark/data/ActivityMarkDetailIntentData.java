/*
 * Public-field holder for an exam subject id and its list position, extending the shared
 * intent-data base.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

import garneRio.EduYunClient.support.util.EduYunIntentData;

public class ActivityMarkDetailIntentData extends EduYunIntentData {
    /**
     * 从作业列表中选择该作业
     */
    public int exam_subject_id;
    /**
     * 作业序号
     */
    public int exam_subject_index;
}
