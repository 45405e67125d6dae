/*
 * Defines sub command codes for attendance work: attendance records, reason applications, dispatch
 * slips, course statistics, OA applications and meeting attendance. Values are grouped by feature,
 * not listed in numeric order, so finding a free number means scanning every group.
 */
package garneRio.EduYunClient.net.commond;

/**
 * Values here are not unique across the package. 20, for instance, is SUB_ATTENDANCE_WORK_ATT
 * here, KICK_CLASS_MEMBER in Sub_ClassChat and ATT_STUDENT_LOG in Sub_HomeSchool, so each table
 * only makes sense together with the main code it is used with.
 */
public class Sub_Attendance {
    //考勤记录
    public final static int SUB_ATTENDANCE_WORK_ATT = 20;

    //理由申请----------------------------------------------------------------
    public final static int SUB_ITEM_APPLY_ADD = 21;    //添加理由
    public final static int SUB_ITEM_APPLY_LIST = 22;   //分页获得理由
    public final static int SUB_ITEM_APPLY_DETAIL = 23; //理由详情
    public final static int SUB_ITEM_APPLY_OPERATE = 24; //操作理由
    public final static int SUB_ITEM_APPLY_MAIN = 25;   //主页

    //派遣单--------------------------------------------------------------------
    public final static int SUB_TEACHER_LEAVE_ADD = 26; //添加派遣单
    public final static int SUB_TEACHER_LEAVE_TEACHER_LIST = 27; //获取老师列表
    public final static int SUB_TEACHER_LEAVE_LIST = 28; //获取派遣单
    public final static int SUB_TEACHER_LEAVE_DETAIL = 29; //获取派遣单详情
    public final static int SUB_TEACHER_LEAVE_OPERATE = 30; //操作派遣单
    public final static int SUB_TEACHER_LEAVE_TYPES = 31; //派遣单类型

    //课程统计----------------------------------------------------------------
    public static final int SUB_COURSE_STATISTICS_LIST = 61; //课程统计列表
    public static final int SUB_COURSE_STATISTICS_DETAIL = 62; //课程统计详情
    public static final int SUB_COURSE_STATISTICS_UPLOAD = 63;  //上传课程统计
    /**
     * OPERATE = 64 and SAVE = 65 finish the course statistics block at 61 to 65, which starts
     * right after the meeting remark codes 59 and 60.
     */
    public static final int SUB_COURSE_STATISTICS_OPERATE = 64;
    public static final int SUB_COURSE_STATISTICS_SAVE = 65;

    //OA申请----------------------------------------------------------------
    public final static int SUB_OA_FORM_LIST = 50;
    public final static int SUB_OA_ADD_APPLY = 51;  //添加申请
    public final static int SUB_OA_TYPE_LIST = 52;  //申请类型列表
    public final static int SUB_OA_APPLY_LIST = 53;     //申请列表
    public final static int SUB_OA_APPLY_DETAIL = 54; //得到申请详情
    public final static int SUB_OA_OPERATE = 55; //操作申请
    public final static int SUB_OA_CLASS_LIST = 56; //班级列表

    public final static int SUB_OA_TEACHER_LIST = 57; //老师列表
    public final static int SUB_OA_SUBJECT_LIST = 58; //学科列表

    // ----------------------------------------------------------------
    //会议考勤
    public final static int SUB_MEETING_ATTENDANCE_JURISDICTION = 42; //会议权限
    public final static int SUB_MEETING_ATTENDANCE_ADD = 43;//发起会议
    public final static int SUB_MEETING_ATTENDANCE_LIST = 44;//会议列表
    public final static int SUB_MEETING_ATTENDANCE_DETAIL = 45;//会议详情
    /**
     * The meeting block is split: 42 to 49 come before the OA block at 50 to 58, and the remark
     * codes continue at 59 and 60 just past it. So every value from 42 through 65 is taken, while
     * 32 to 41 are not used in this table.
     */
    public final static int SUB_MEETING_ATTENDANCE_SIGN_DETAIL = 46;
    public final static int SUB_MEETING_ATTENDANCE_SIGN_LIST = 47;
    public final static int SUB_MEETING_ATTENDANCE_MY_SIGN_LIST = 48;  //我的签到
    public final static int SUB_MEETING_ATTENDANCE_OPERATE = 49;  //开启签到
    public final static int SUB_MEETING_ATTENDANCE_REMARK_DETAIL = 59;  //批注详情
    public final static int SUB_MEETING_ATTENDANCE_OPERATE_REMARK = 60;  //添加删除批注
}
