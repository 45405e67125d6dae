/*
 * Serializable holder for one child's manual attendance lookup: uid, name, date string, and type,
 * class, room and school ids.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.io.Serializable;

public class AttendanceManualStuIntentData implements Serializable {
    public long uid_child;
    public String student_name, dateStr;
    public int attTypeId, class_id, user_type, room_id, school_id;
}
