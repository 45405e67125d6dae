/*
 * Holds integer codes for the attendance entry modes and for class selection. They are plain ints,
 * so callers pass and compare them directly.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

public class AttendanceJump {
    public static final int CHOSE_CLASS = 8;//选择班级。（手动登记、寝室列表、选择班级）
    //考勤入口
    public static final int ATT_NORMAL = 1;//日常
    public static final int ATT_DORM = 2;//寝室考勤，需要传入设备号
    public static final int ATT_MANUAL = 3;//手动考勤，需要传入手动考勤id
    public static final int ATT_MOVING = 4;//路队
    public static final int ATT_TEACHER_NOMAL = 5;//教师考勤
    public static final int ATT_TEACHER_MOVING = 6;//教师路队
    public static final int ATT_TEACHER_ROUTINE = 7;//教师日常
    public static final int ATT_STUDENT_NOMAL = 8;//学生日常
}
