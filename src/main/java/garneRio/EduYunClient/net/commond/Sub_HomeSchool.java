/*
 * Defines sub command codes for home–school communication: unread hints, messages, attendance
 * views, manual and mobile attendance, micro class meetings, teacher groups, leave requests,
 * homework, exams, notice activities and lesson changes. Each feature has its own block of
 * consecutive or nearly consecutive values, from 1 up to 103. Blocks are declared by feature
 * rather than by value, and the exam, activity and lesson-change blocks are also out of order
 * inside.
 */
package garneRio.EduYunClient.net.commond;

/**
 * The only values from 1 to 103 not used here are 2, 4, 5, 6 and 58, so a new code that must not
 * collide within this table has to be one of those or above 103.
 */
public class Sub_HomeSchool {
    public final static int GET_HSC_FOOT_MSG = 1; //底部未读消息提示
    public final static int GET_RED_HOME_PAGE_DOT_V4 = 3; //广场小红点v4
    public final static int GET_MESSAGE_LIST = 7; //消息列表
    public final static int GET_MESSAGE_DETAIL = 8; //消息详情
    public final static int LOOK_STATISTICS = 9; //查看统计
    public final static int REMIND = 10; //提醒
    public final static int MODIFY_MESSAGE = 11; //修改消息
    public final static int PUBLISH_MESSAGE = 12;//发布消息
    public final static int DELETE_MESSAGE = 13; //删除消息
    public final static int READ_ALL = 14;//全部已读
    public final static int GET_ATT_GRADE_CLASS = 15; //年级班级筛选信息
    public final static int GET_ATT_CLASS_DATE_ENUMS = 16; //班级，时间筛选枚举
    public final static int GET_ATT_FILTER_ENUM = 17; //筛选枚举
    public final static int GET_ATT_CLASS_MEMBER = 18; //班级成员
    public final static int ATT_REMARK = 19;//考勤备注
    public final static int ATT_STUDENT_LOG = 20;//学生考勤记录
    public final static int ATT_STUDENT_ORIGINAL_LOG = 21;//学生原始考勤记录
    public final static int ATT_SEE_RECORD = 22;//查看考勤记录


    /**
     * Codes 23 to 26 continue the attendance view codes 15 to 22 above.
     */
    public final static int ATT_PAY_TO_SEE = 23;//支付后可查看原考勤
    public final static int ATT_CALENDAR = 24;//考勤日历
    public final static int ATT_GET_STUDENT = 25;//学生信息
    public final static int ATT_SEARCH = 26;//搜索

    //老师-手动添加
    public final static int ATT_MANUAL_HOME = 27;//主页
    /**
     * The manual attendance block runs from 27 to 34 in declaration order.
     */
    public final static int ATT_MANUAL_DETAIL = 28;//详情
    public final static int ATT_MANUAL_GET_TYPE = 29;//获取类型
    public final static int ATT_MANUAL_GET_SCHOOL_STRUCT = 30;//获取学校结构
    public final static int ATT_MANUAL_ADD = 31;//添加
    public final static int ATT_MANUAL_EDIT_SHOW = 32;//编辑显示
    public final static int ATT_MANUAL_MY_PUBLISHED = 33;//我发布的
    public final static int ATT_MANUAL_PUSH = 34;//推送

    /**
     * GET_USER_IDENTITY = 35 here is a different code from Sub_Config.GET_USER_IDENTITY = 76, so
     * the name alone doesn't tell which table a call site means.
     */
    public final static int GET_USER_IDENTITY = 35;//获取用户身份


    /**
     * GET_UNREAD = 37 is declared before UNREAD_CLEAR = 36. Likewise, the two mobile attendance
     * home pages below put the parent page at 39 ahead of the teacher page at 38.
     */
    public final static int GET_UNREAD = 37;//获取老师/家长未读消息提示
    public final static int UNREAD_CLEAR = 36;//清空老师/家长未读消息提示

    //家长-移动考勤
    public final static int ATT_MOVE_HOME_PAGE_PAR = 39;//移动考勤-首页
    //老师-移动考勤
    public final static int ATT_MOVE_HOME_PAGE_TEA = 38;//移动考勤-首页
    /**
     * From 40 to 51, the mobile and daily attendance codes follow declaration order without gaps,
     * ending with the query for the last and next clock-in times at 51.
     */
    public final static int ATT_MOVE_GET_TYPE = 40;//考勤类型
    public final static int ATT_MOVE_GET_TEACHER_SUBJECT = 41;//获取任课教师的科目
    public final static int ATT_MOVE_GET_CHILDREN = 42;//获取孩子
    public final static int ATT_MOVE_GET_STUDNETS = 43;//获取学生
    public final static int ATT_MOVE_HOME_PAGE_NOR_TEA = 44;//老师-移动考勤 -普通老师-首页
    public final static int ATT_MOVE_NOR_TEA_DATE_CHOICE = 45;//老师-移动考勤 -普通老师-今天切换的时间
    public final static int ATT_MOVE_GET_TEACHERS = 46;//老师-移动考勤 获取老师
    public final static int ATT_MOVE_TEA_DAILY = 47;//老师-每日常规考勤
    public final static int ATT_MOVE_TEA_DAILY_GRADE = 48;//老师-每日常规考勤 -年级
    public final static int ATT_MOVE_TEA_DAILY_NOR = 49;//老师-每日常规考勤 -非印章老师
    public final static int ATT_MOVE_TEA_DAILY_GET_TYPE = 50;//老师-每日常规考勤 -获取考勤类型
    public final static int ATT_MOVE_TEA_DAILY_GET_RECENT = 51;//老师-每日常规考勤  获取上下次打卡时间


    //微班会
    public final static int CLASSCHECK_HOMEPAGE = 87;//微班会 获取主页
    /**
     * The micro class meeting block takes 87 to 90, and GET_TEACHER_GROUP follows at 91, just
     * before the lesson-change block that starts at 92.
     */
    public final static int CLASSCHECK_FILTER = 88;//微班会 获取筛选条件
    public final static int CLASSCHECK_SEARCH_TEACHER = 89;//微班会 搜索老师
    public final static int CLASSCHECK_DETAIL = 90;//微班会 详情

    /**
     * Leave requests further down take 64 to 71, and homework takes 76 to 80 and 83 to 86, so the
     * homework block is split around the activity codes 81 and 82.
     */
    public final static int GET_TEACHER_GROUP = 91;//获取老师社群

    /**
     * HOMESCHOOL_ACTIVITY_GET_TEA_GROUP = 81 belongs with the notice activity codes 72 to 75 and
     * 82 further down. The exam block below uses 52 to 57 and 59 to 63, which leaves 58 free. The
     * lesson-change block runs from 92 to 103 with LESSONCHANGE_TYPE = 94 declared first.
     */
    public final static int HOMESCHOOL_ACTIVITY_GET_TEA_GROUP = 81;//通知活动 获取老师社群


    //请假
    /**
     * 查询请假
     */
    public static final int HOMESCHOOL_LEAVE_REQUEST_QUERY = 64;
    /**
     * 获取请假详情DTL
     */
    public static final int HOMESCHOOL_LEAVE_REQUEST_DTL = 65;
    /**
     * 老师审核/批准请假
     */
    public static final int HOMESCHOOL_LEAVE_REQUEST_AUDIT = 66;
    /**
     * 老师代请假(学生请假)
     */
    public static final int HOMESCHOOL_LEAVE_REQUEST_TEACHER_ADD = 67;
    /**
     * 学生请假/编辑请假
     */
    public static final int HOMESCHOOL_LEAVE_REQUEST_STUDENT_ADD = 68;
    /**
     * 删除请假
     */
    public static final int HOMESCHOOL_LEAVE_REQUEST_DEL = 69;
    /**
     * 老师/家长 获得班级孩子
     */
    public static final int HOMESCHOOL_LEAVE_CLASS_CHILD_GET = 70;
    /**
     * 活跃度历史查询
     */
    public static final int HOMESCHOOL_LIVENESS_QUERY = 71;


    //作业
    /**
     * 主页
     */
    public static final int HOMEWORK_HOMEPAGE = 76;
    /**
     * 发布/修改作业
     */
    public static final int HOMEWORK_PUBLISH = 77;
    /**
     * 获取班级
     */
    public static final int HOMEWORK_GET_CLASSES = 78;
    /**
     * 删除作业
     */
    public static final int HOMEWORK_DELETE = 79;
    /**
     * 作业详情
     */
    public static final int HOMEWORK_DETAIL = 80;
    /**
     * 切换班级作业详情
     */
    public static final int HOMEWORK_MUTI_CLASS = 83;
    /**
     * 查看批改结果
     */
    public static final int HOMEWORK_CHECK_RESULT = 84;
    /**
     * 批改提交
     */
    public static final int HOMEWORK_MARK_COMMIT = 85;
    /**
     * 提醒提交
     */
    public static final int HOMEWORK_REMAID = 86;


    //考试
    /**
     * 家长主页
     */
    public static final int HOMESCHOOL_EXAM_PARENTS_HOMEPAGE = 57;
    /**
     * 老师主页
     */
    public static final int HOMESCHOOL_EXAM_TEACHER_HOMEPAGE = 52;
    /**
     * 老师查看统计
     */
    public static final int HOMESCHOOL_EXAM_TEACHER_STATISTICS = 53;
    /**
     * 老师查看多班详情
     */
    public static final int HOMESCHOOL_EXAM_TEACHER_MUTI_CLASS = 54;
    /**
     * 老师考试详情
     */
    public static final int HOMESCHOOL_EXAM_TEACHER_DETAIL = 55;
    /**
     * 老师考试详情统计图
     */
    public static final int HOMESCHOOL_EXAM_TEACHER_DETAIL_CHART = 56;

    /**
     * 家长考试记录
     */
    public static final int HOMESCHOOL_EXAM_RECORD = 60;
    /**
     * 统计图数据
     */
    public static final int HOMESCHOOL_EXAM_STATISTICS = 62;
    /**
     * 搜索条件中获取考试名
     */
    public static final int HOMESCHOOL_EXAM_GET_RECORD = 59;
    /**
     * 发起考试
     */
    public static final int HOMESCHOOL_EXAM_PUBLISH = 61;
    /**
     * 考试提醒
     */
    public static final int HOMESCHOOL_EXAM_REMAID = 63;


    //通知活动
    /**
     * 查询通知活动
     */
    public static final int HOMESCHOOL_ACTIVITY_QUERY = 72;
    /**
     * 发布通知活动
     */
    public static final int HOMESCHOOL_ACTIVITY_ADD = 74;
    /**
     * 通知活动信息详情
     */
    public static final int HOMESCHOOL_ACTIVITY_INFO_DTL = 73;
    /**
     * 删除活动信息
     */
    public static final int HOMESCHOOL_ACTIVITY_DEL = 75;
    /**
     * 清空通知活动
     */
    public static final int HOMESCHOOL_ACTIVITY_CLEAR = 82;

    //调课
    /**
     * 调课类型
     */
    public static final int LESSONCHANGE_TYPE = 94;
    /**
     * 调课申请主页
     */
    public static final int LESSONCHANGE_APPLY_LIST = 92;
    /**
     * 调课申请详情
     */
    public static final int LESSONCHANGE_APPLY_DETAIL = 93;
    /**
     * 申请调课 老师端
     */
    public static final int LESSONCHANGE_ADD = 95;
    /**
     * 删除调课申请。
     */
    public static final int LESSONCHANGE_DELETE = 96;
    /**
     * 审核调课申请
     */
    public static final int LESSONCHANGE_CHECK = 97;
    /**
     * 选择调课时间
     */
    public static final int LESSONCHANGE_TIME_CHOSE = 98;
    /**
     * 获取调换老师
     */
    public static final int LESSONCHANGE_TEACHER_SEL = 99;
    /**
     * 查询老师课表(周 全部)
     */
    public static final int LESSONCHANGE_TIMETABLE = 100;
    /**
     * 课程枚举
     */
    public static final int LESSONCHANGE_SUBJECT = 101;
    /**
     * 班级枚举
     */
    public static final int LESSONCHANGE_CLASS = 102;
    /**
     * 教室枚举
     */
    public static final int LESSONCHANGE_CLASSROOM = 103;

}
