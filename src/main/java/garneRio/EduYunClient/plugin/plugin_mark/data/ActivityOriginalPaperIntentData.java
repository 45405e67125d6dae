/*
 * Holds class, exam subject and student ids, each zero by default, which ResultBrowseFragment
 * fills before opening the original-paper screen.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 进入原卷点评数据
 */
public class ActivityOriginalPaperIntentData extends EduYunIntentData {

    public int classId = 0;
    public int exam_subject_id = 0;
    public long studentId = 0;

}
