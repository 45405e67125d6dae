/*
 * Serializable statistics query in which target starts at 2 and attendance_result at 4. The other
 * ints start at 0 and the strings at null.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.io.Serializable;
import java.util.Date;

public class AttendanceManualStatisticsIntentData implements Serializable {
    public Date mDate;
    public int target = 2;
    public int attendance_result = 4;

    public int attTypeId, room_id, class_id, user_type, user_schoolid;
    public String room_name, class_name, attTypeName;
}
