/*
 * Parameters copied into the timetable request; unset student, time and term ids are sent as 0.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.bean;

public class RequestData {
    public long uid;
    public int school_id;
    public int user_type;
    public int class_id;
    public long student_uid = 0;//孩子
    public int time_id = 0;
    public int term_id = 0;
    public int f_or_b = 1;
}
