/*
 * Plain serializable holder for a moving-class attendance record: teacher, lesson hours, study id,
 * date and record id.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.bean;

import java.io.Serializable;

public class MovingAttendanceData implements Serializable {
    public long teacher_uid;
    public int class_hour;//课堂课时
    public int study_id;
    public String date;
    public int moving_id;
}
