/*
 * Parses one student's attendance record from JSON: ids, names, result, read flag, remark, card
 * number and photo. Numeric fields use opt getters, so absent keys give 0. Text fields are set
 * only when their key is present and not JSON null, and otherwise stay null.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

public class stuAttendanceBean {
    public int id;
    public long uid;
    public String real_name;
    public int class_id;
    public int attendance_id;
    public String attendance_name;
    public int attendance_result;
    public Date swing_date;
    public int is_readed;
    public String remark;
    public String card_num;
    public int hasrole;
    public String photo;

    public stuAttendanceBean(JSONObject jsonObject) {
        id = jsonObject.optInt("id");
        uid = jsonObject.optLong("uid");
        if(!jsonObject.isNull("real_name")){
            real_name = jsonObject.optString("real_name");
        }
        class_id = jsonObject.optInt("class_id");
        attendance_id = jsonObject.optInt("attendance_id");
        if(!jsonObject.isNull("attendance_name")){
            attendance_name = jsonObject.optString("attendance_name");
        }
        attendance_result = jsonObject.optInt("attendance_result");
        // swing_date stays null when the key is missing or null. When StringFormatUtil.getDate
        // throws, the trace is printed and swing_date is set back to null.
        if(!jsonObject.isNull("swing_date")){
            try {
                swing_date = StringFormatUtil.getDate(jsonObject.optString("swing_date"));
            }catch (Exception e){
                e.printStackTrace();
                swing_date = null;
            }
        }
        is_readed = jsonObject.optInt("is_readed");
        if(!jsonObject.isNull("remark")){
            remark = jsonObject.optString("remark");
        }
        if(!jsonObject.isNull("card_num")){
            card_num = jsonObject.optString("card_num");
        }
        hasrole = jsonObject.optInt("hasrole");
        if(!jsonObject.isNull("photo")){
            photo = jsonObject.optString("photo");
        }
    }
}
