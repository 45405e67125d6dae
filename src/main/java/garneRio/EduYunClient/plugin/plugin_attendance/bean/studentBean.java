/*
 * A plain holder of a student's uid, display name, card number and class id.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.io.Serializable;

public class studentBean implements Serializable {
    public long uid;
    public String show_name;
    public String card_num;
    public int class_id;
}
