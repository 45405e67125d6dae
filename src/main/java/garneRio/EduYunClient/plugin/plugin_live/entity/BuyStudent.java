/*
 * Serializable record of one buying student, with name, image links, a creation time string, uid
 * and a change status.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;

public class BuyStudent implements Serializable {
    public String student_name;
    public String img;
    public String img_thumbnail;
    public String createtime;
    public long student_uid;
    public int change_status;
}
