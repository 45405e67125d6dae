/*
 * Builds one class member's attendance record from JSON, after passing the attendance type to the
 * AttendanceBaseIntentData superclass. Numbers use opt getters, so an absent key reads as 0. Text
 * fields are set only when the key is present and not JSON null, and otherwise stay null.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class classMemberBean extends AttendanceBaseIntentData {
    public int id; //id
    public int attendance_id; //考勤记录ID
    public long uid; //成员uid
    public Date scan_date; //巡检日期
    public int attendance_result; //打卡结果
    public int class_id; //班级ID

    public String real_name;
    public String remark; //成员描述
    public int pager; //成员职务
    public String img; //头像
    public String img_thumbnail; //头像缩略图
    public String card_num; //卡号
    public long gen_tel;//亲属电话号码
    public long gen_uid; //亲属uid
    public int hasrole; //是否班级老师

    public classMemberBean(int attendanceType, JSONObject jsonObject) {
        // Java requires super to run first, so the attendance type is set before any field is
        // parsed.
        super(attendanceType);
        id = jsonObject.optInt("id");
        attendance_id = jsonObject.optInt("attendance_id");
        uid = jsonObject.optLong("uid");
        // scan_date ends up null when the key is missing or JSON null, and also when
        // StringFormatUtil.getDate throws any exception for the string.
        if(!jsonObject.isNull("scan_date")){
            try {
                scan_date = StringFormatUtil.getDate(jsonObject.optString("scan_date"));
            }catch (Exception e){
                scan_date = null;
            }
        }else {
            scan_date = null;
        }
        attendance_result = jsonObject.optInt("attendance_result");
        class_id = jsonObject.optInt("class_id");
        if(!jsonObject.isNull("remark")){
            remark = jsonObject.optString("remark");
        }
        pager = jsonObject.optInt("pager");
        if(!jsonObject.isNull("img")){
            img = jsonObject.optString("img");
        }
        if(!jsonObject.isNull("img_thumbnail")){
            img_thumbnail = jsonObject.optString("img_thumbnail");
        }
        if(!jsonObject.isNull("card_num")){
            card_num = jsonObject.optString("card_num");
        }
        if(!jsonObject.isNull("real_name")){
            real_name = jsonObject.optString("real_name");
        }
        // The relative's uid and phone number are read as long values; a missing key gives 0, not
        // null.
        gen_uid = jsonObject.optLong("gen_uid");
        gen_tel = jsonObject.optLong("gen_tel");

        hasrole = jsonObject.optInt("hasrole");
    }
}
