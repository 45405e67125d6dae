/*
 * Callback that receives a clicked calendar date as a long time value.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.calendar;

public interface onCalendarListener {
    void onCalendarClick(long time);
}
