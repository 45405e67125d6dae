/*
 * Holds the year bounds for date selection and the hint text for dates outside them.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.util;

public class CalendarBase {
    public static final int MIN_YEAR = 1900;
    public static final int MAX_YEAR = 2100;

    public static final String LIMIT_HINT = "超出日期选择范围";
}
