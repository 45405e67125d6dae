/*
 * Bundle of chosen rooms; its only constructor always fixes the attendance type at 2.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.util.List;

import garneRio.EduYunClient.plugin.plugin_attendance.bean.roomBean;

public class AttendanceSelectDormIntentData extends AttendanceBaseIntentData{
    public List<roomBean> roomBeens;

    public AttendanceSelectDormIntentData(){
        super(2);
    }
}
