/*
 * Serializable holder for a teacher entry: ids, images, teacher and subject names, grade names and
 * an applause rate.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;

public class MyTeacherEntity implements Serializable {
    public int teacher_id;
    public String img;
    public String img_thumbnail;
    public String grade_names;
    public String subject_name;
    public long uid;
    public String teacher_name;
    public int id;
    public double applause_rate;
}
