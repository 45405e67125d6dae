/*
 * Holds a begin and end clock time as hours and minutes and formats each as an HH:mm:ss string.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.util.Locale;

public class CourseTimeEntity {
    public int begin_hour;
    public int begin_min;
    public int end_hour;
    public int end_min;

    /**
     * Pads to two digits with seconds fixed at 00, e.g. 9 and 5 give "09:05:00".
     */
    public String getBeginString(){
        return String.format(Locale.getDefault(),"%02d:%02d:00",begin_hour,begin_min);
    }
    public String getEndString(){
        return String.format(Locale.getDefault(),"%02d:%02d:00",end_hour,end_min);
    }
}
