/*
 * Attendance-type bundle plus a list of attendance ids, which stays null until a caller assigns
 * it.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.util.List;

public class AttendanceSelectAttIntentData extends AttendanceBaseIntentData {
    public List<Integer> attIds;

    public AttendanceSelectAttIntentData(int type) {
        super(type);
    }
}
