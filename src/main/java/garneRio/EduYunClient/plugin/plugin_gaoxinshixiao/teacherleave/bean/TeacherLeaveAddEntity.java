/*
 * Serializable holder for a new leave request's times, reason, type id (0 unless set) and image
 * string.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean;

import java.io.Serializable;

public class TeacherLeaveAddEntity implements Serializable {
    public String end_time;
    public String start_time;
    public String leave_reason;// 原因
    public long type_id = 0;
    public String imgs;// 照片
}
