/*
 * Which month, relative to the shown one, a cell's date falls in.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.calendar;

public enum MonthType {
    PRE_MONTH,
    CUR_MONTH,
    NEXT_MONTH
}
