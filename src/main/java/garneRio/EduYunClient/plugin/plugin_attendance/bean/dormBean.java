/*
 * Reads a dorm's id and name from JSON; the name stays null when it is absent or JSON null.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import org.json.JSONObject;

public class dormBean {
    public int dorm_id;
    public String dorm_name;

    public dormBean(JSONObject jsonObject) {
        dorm_id = jsonObject.optInt("dorm_id");
        if(!jsonObject.isNull("dorm_name")){
            dorm_name = jsonObject.optString("dorm_name");
        }
    }
}
