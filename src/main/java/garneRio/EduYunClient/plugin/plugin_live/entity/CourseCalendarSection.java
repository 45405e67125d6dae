/*
 * Time span in milliseconds with a counter that starts at 0 and a cap constant of 3.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

public class CourseCalendarSection {
    public static final int MAX_COUNT = 3;
    public long beginMillis;
    public long endMillis;
    public int count = 0;
}
