package garneRio.EduYunClient.plugin.plugin_evaluate.utils;

/**
 * 描述：查询类型
 */

public class SearchType {
    /**
     * Value 2 is not used. The fields are not final.
     */
    public static int  STUDENT_REPORT =0;//学生成绩报告
    public static int  EVALUATION =1;//评价
    public static int  SUBJECT_ASSESSMENT =3;//单科能力评估
    public static int  ATTENDANCE_EVALUATION =4;//出勤评估
}
