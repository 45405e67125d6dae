/*
 * Parses one raw attendance log record from JSON. Numeric fields default to 0 when absent. Each
 * string field is set only when its key is present and not JSON null, and otherwise stays null.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

public class AttOriginalLogBean {
    public int id,machine_id,pager;
    public String machine_name,io,photo;
    public Date swing_date;
    public AttOriginalLogBean(JSONObject object){
        id = object.optInt("id");
        machine_id = object.optInt("machine_id");
        if(!object.isNull("machine_name")){
            machine_name = object.optString("machine_name");
        }
        if(!object.isNull("io")){
            io = object.optString("io");
        }
        if(!object.isNull("swing_date")){
            // A swing_date that fails to parse is logged and left null, so it does not abort the
            // rest of the record.
            try {
                swing_date = StringFormatUtil.getDate(object.optString("swing_date"));
            }catch (Exception e){
                e.printStackTrace();
                swing_date = null;
            }
        }
        pager = object.optInt("pager");
        if(!object.isNull("photo")){
            photo = object.optString("photo");
        }
    }
}
