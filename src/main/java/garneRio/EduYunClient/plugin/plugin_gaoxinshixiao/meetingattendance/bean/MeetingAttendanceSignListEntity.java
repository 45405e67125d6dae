/*
 * Carries the meeting id and select type that the sign list request sends as id and select_type.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

import java.io.Serializable;

public class MeetingAttendanceSignListEntity implements Serializable {

    public int id;
    public int select_type;
}
