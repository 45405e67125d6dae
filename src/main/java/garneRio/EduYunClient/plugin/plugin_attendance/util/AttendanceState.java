package garneRio.EduYunClient.plugin.plugin_attendance.util;

/**
 * 考勤状态常量
 */
public class AttendanceState {
    /**
     * 正常
     */
    public static final int ATTENDANCE_NORMAL = 0;
    /**
     * 迟到
     */
    public static final int ATTENDANCE_BE_LATE = 1;
    /**
     * 早退
     */
    public static final int ATTENDANCE_LEAVE_EARLY = 2;
    /**
     * 请假
     */
    public static final int ATTENDANCE_ASK_FOR_LEAVE = 3;
    /**
     * 旷课
     */
    public static final int ATTENDANCE_MISS_CARD = 4;
}
