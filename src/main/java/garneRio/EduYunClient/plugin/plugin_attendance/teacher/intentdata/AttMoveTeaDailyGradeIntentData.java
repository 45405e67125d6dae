/*
 * Holds the school, grade, teacher group, date and attendance result picked for a teacher's daily
 * grade view; the ATT_ constants number categories 0 to 4, matching att_id's codes.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata;

import garneRio.EduYunClient.support.util.EduYunIntentData;

public class AttMoveTeaDailyGradeIntentData extends EduYunIntentData {
    public static int ATT_NOMAL = 0;
    public static int ATT_LATE = 1;
    public static int ATT_EARLY = 2;
    public static int ATT_LEAVE = 3;
    public static int ATT_ABSENT = 4;
    public int school_id;
    public int grade_id;
    public int teacher_group_id;
    public String date;
    public int att_id;//1迟到，2-早退，3-请假，4-旷课
    public int att_result;
    public String grade_name;
}
