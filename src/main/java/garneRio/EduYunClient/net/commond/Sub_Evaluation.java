/*
 * Defines sub command codes for student evaluation and subject choice: appraisal forms and reports
 * for teachers, students and parents, choice tests and results, school and major libraries, score
 * lines, choice tasks and timetables. The codes run from 1 to 35 in declaration order with no
 * gaps, so the next value in sequence is 36.
 */
package garneRio.EduYunClient.net.commond;

/**
 * These fields are public static but not final, so they are not constant expressions. They cannot
 * be used as case labels in a switch, and callers read the field's current value at run time
 * instead of a copy inlined by the compiler.
 */
public class Sub_Evaluation {

    /** 学生测评报告 */
    public static int SUB_STUDENT_APPRAISE_REPORT = 1;
    /** 获取开启的考评表*/
    public static int SUB_TEACHER_GET_APPRAISE_FORM = 2;
    /** 老师考评提交*/
    public static int SUB_TEACHER_APPRAISE_COMMIT = 3;
    /** 学生端查询自评测评  */
    public static int SUB_STUDENT_APPRAISE_SELF_QUERY = 4;
    /** 学生端评提交*/
    public static int SUB_STUDENT_APPRAISE_SELF_COMMIT = 5;
    /** 查询家长测评表 */
    public static int SUB_GENEARCH_APPRAISE_CHILD_QUERY = 6;
    /** 家长测评表提交*/
    public static int SUB_GENEARCH_APPRAISE_CHILD_COMMIT = 7;
    /*** 通过名字搜索学生*/
    public static int SUB_TEACHER_SEARCH_SUTDENT_BY_NAME = 8;
    /** 老师考评列表*/
    public static int SUB_STUDENT_APPRAISE_LIST = 9;
    /** 考评表内容 list */
    public static int SUB_STUDENT_APPRAISE_DETAIL_LIST = 10;
    /** 考评详情 */
    public static int SUB_ATT_APPRAISE_DETAIL = 11;
    /*** 通知家长*/
    public static int SUB_ACKNOWLEDGE_MASTER_STATUS = 12;
    /** 获得测试设置*/
    public static int SUB_GET_TEST = 13;
    /** 上传答案 */
    public static int SUB_UPLOAD_ANSWERS = 14;
    /** 选科测评结果详情 */
    public static int SUB_RESULT_DETAIL = 15;
    /** 选科测评结果列表*/
    public static int SUB_RESULT_LIST = 16;
    /** 学校库筛选条件枚举 */
    public static int SUB_SCHOOL_LIB_FILTER = 17;
    /** 学校库list*/
    public static int SUB_SCHOOL_LIB = 18;
    /** 学校详情*/
    public static int SUB_SCHOOL_DETAIL = 19;
    /** 专业库筛选条件*/
    public static int SUB_MAJOR_LIB_FILTER = 20;
    /** 专业库list */
    public static int SUB_MAJOR_LIB = 21;
    /** 专业详情 */
    public static int SUB_MAJOR_DETAIL = 22;
    /** 对应专业的学校列表 */
    public static int SUB_MAJOR_SCHOOL_LIST = 23;
    /** 通过分数与名称搜索院校*/
    public static int SUB_POINT_LINE_SEARCH_SCHOOL = 24;
    /** 通过分数得到分数线（一段分数）*/
    public static int SUB_POINT_LINE = 25;
    /** 通过批次得到分数线 */
    public static int SUB_BATCH_LINE = 26;
    /** 选科任务列表 */
    public static int SUB_CHOOSE_LIST = 27;
    /** 选科任务详情*/
    public static int SUB_CHOOSE_DETIAL = 28;
    /** 选科 保存并重新推荐 */
    public static int SUB_SAVE_AND_REFRESH = 29;
    /** 查询我的课表 */
    public static int SUB_MY_TIMETABLE = 30;

    /** 查询课表,过滤条件,list*/
    public static int SUB_QUERY_TIMETABLE_FILTER = 31;
    /** 查询课表,条件查询到的课表*/
    public static int SUB_QUERY_TIMETABLE = 32;
    /** 完成选科 */
    public static int SUB_FINISH_CHOOSE = 33;
    /** 网上选课 */
    public static int SUB_CHOOSE_COURSE_ONLINE = 34;
    /** 获取测评分数 */
    public static int SUB_STUDENT_APPRAISE_GET_POINT = 35;

}
