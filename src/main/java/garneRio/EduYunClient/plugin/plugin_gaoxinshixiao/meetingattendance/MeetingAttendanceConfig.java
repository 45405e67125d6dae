/*
 * Constants for meeting check-in: the flag string that marks a check-in QR code and the four scan
 * result codes.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

public class MeetingAttendanceConfig {
    //签到标志
    public static final String MEETING_ATTENDANCE_QRCODE_FLAG = "ScMtAtdc";

    //扫码结果1 成功 2.没找到参会人 3.不在签到时间内 4.已经签到
    public static final int MEETING_ATTENDANCE_RESULT_SUCCESS = 1;
    public static final int MEETING_ATTENDANCE_RESULT_NO_PERSON = 2;
    public static final int MEETING_ATTENDANCE_RESULT_NO_TIME = 3;
    public static final int MEETING_ATTENDANCE_RESULT_HAS_ATTD = 4;

}
