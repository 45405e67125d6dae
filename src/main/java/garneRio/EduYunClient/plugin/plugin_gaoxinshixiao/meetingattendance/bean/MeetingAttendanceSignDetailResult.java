/*
 * Plain holder for a sign-in detail reply: result code, reason, sign status, message and sign
 * time, with no parsing code of its own.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

import garneRio.EduYunClient.support.util.EduYunIntentData;

public class MeetingAttendanceSignDetailResult extends EduYunIntentData {

    public long res;
    public String reason;
    public int sign_status;
    public String show_mes;
    public String sign_time;
}
