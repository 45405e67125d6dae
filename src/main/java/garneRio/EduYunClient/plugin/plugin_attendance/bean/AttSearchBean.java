/*
 * Holds one search hit parsed from JSON. uid is read as a long, and the school and class ids as
 * ints that default to 0. real_name, class_name and card_num stay null when missing or JSON null.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import org.json.JSONObject;

public class AttSearchBean {
    public long uid;
    public int school_id;
    public int class_id;
    public String real_name,class_name,card_num;

    public AttSearchBean(JSONObject object){
        uid = object.optLong("uid");
        if(!object.isNull("real_name")){
            real_name = object.optString("real_name");
        }
        school_id = object.optInt("school_id");
        class_id = object.optInt("class_id");
        if(!object.isNull("class_name")){
            class_name = object.optString("class_name");
        }
        if(!object.isNull("card_num")){
            card_num = object.optString("card_num");
        }
    }
}
