/*
 * Int constants MEETING_ATTENDANCE = 0 and CONTACT_SCHOOL = 1 name two list types; the class holds
 * no state.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

import java.io.Serializable;

public class TeacherListType implements Serializable {
    /**
     * 会议考勤
     */
    public static final int MEETING_ATTENDANCE = 0;
    /**
     * 联系学校
     */
    public static final int CONTACT_SCHOOL = 1;

}
