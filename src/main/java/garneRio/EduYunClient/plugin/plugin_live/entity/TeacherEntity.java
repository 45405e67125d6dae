/*
 * Serializable teacher profile with public fields for name, images, rating, teaching age,
 * introduction, begin and end times, and media. toString prints only the name, image, uid and
 * thumbnail, so the other fields stay out of logs.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;

public class TeacherEntity implements Serializable {
    public String real_name;
    public String img;
    public long uid;
    public String img_thumbnail;
    public double applause_rate;
    public int teaching_age;
    public String self_introduction;
    public String begin_time;
    public String end_time;
    public String show_video;
    public String show_pic;
    public int teacher_id;

    @Override
    public String toString() {
        return "TeacherEntity{" +
                "real_name='" + real_name + '\'' +
                ", img='" + img + '\'' +
                ", uid=" + uid +
                ", img_thumbnail='" + img_thumbnail + '\'' +
                '}';
    }
}
