/*
 * Carries the old slot, date, teacher and course of a one-to-one lesson being moved.
 */
package garneRio.EduYunClient.plugin.plugin_live.intent;

import java.util.Date;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 一对一调课：原课时、日期、老师及课程
 */
public class CourseModifyIntent extends EduYunIntentData {
    public int old_time_id;
    public Date courseDate;
    public int teacher_id;
    public int course_id;
    public String course_name;
}
