/*
 * Carries the teacher, record type and hint type into the course search screen.
 */
package garneRio.EduYunClient.plugin.plugin_live.intent;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 教学中心 → 课程搜索：老师、搜索的课程记录类型（0 进行中，1 已完成，2 已发布）及提示文字类型
 */
public class EduCenterGoRecordSearchIntent extends EduYunIntentData {
    public int teacher_id;
    public int record_type;
    public int hintType;
}
