/*
 * Carries the teacher and course for booking one-to-one lessons.
 */
package garneRio.EduYunClient.plugin.plugin_live.intent;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 老师详情 → 预约一对一课时
 */
public class YorkIntent extends EduYunIntentData {
    public int teacher_id;
    public int course_id;
    public String course_name;
}
