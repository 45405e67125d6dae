/*
 * Extends a selection bundle with id strings, attendance state, two level ids and a group name.
 * The constructor copies only the selection's own fields, so these new fields stay unset.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

public class AttendanceMemberIntentData extends AttendanceSelectIntentData {
    public String classids;//班级ID集合
    public String att_ids;//考勤团体ID集合
    public int attendanceState;//考勤状态
    public int id_level1;
    public int id_level2;
    public String groupName;

    public AttendanceMemberIntentData(AttendanceSelectIntentData data) {
        super(data);
    }
}
