package garneRio.EduYunClient.plugin.plugin_evaluate.utils;

/**
 * 报告类型
 */

public class ReportType {
    /**
     * These are not final, so any code can reassign them.
     */
    public static int NOT_REPORT = 0;//未查看
    public static int YET_REPORT =1;//已查看
    public static int SUBHECT_ABILITY_APPRAISAL =2;//单科能力评价
    public static int ATTENDANCE_EVALUATION =3;//出勤评估

}
