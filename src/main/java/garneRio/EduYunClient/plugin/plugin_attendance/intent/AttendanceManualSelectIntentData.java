/*
 * Serializable holder for a manual attendance selection's target, id, merge flag and name.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.io.Serializable;

public class AttendanceManualSelectIntentData implements Serializable {
    public int mTarget, mAttendanceId, is_merge;
    public String mAttendanceName;
}
