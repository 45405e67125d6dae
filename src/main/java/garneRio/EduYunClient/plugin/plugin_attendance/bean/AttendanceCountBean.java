/*
 * Parses one attendance count row from JSON. The id and stu_count default to 0, and
 * attendance_name stays null when missing or JSON null.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import org.json.JSONObject;

public class AttendanceCountBean {
    public int attendance_id,stu_count;
    public String attendance_name;

    public AttendanceCountBean(JSONObject object){
        attendance_id = object.optInt("attendance_id");
        if(!object.isNull("attendance_name")){
            attendance_name = object.optString("attendance_name");
        }
        stu_count = object.optInt("stu_count");
    }
}
