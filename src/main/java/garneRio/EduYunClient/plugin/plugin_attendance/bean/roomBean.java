/*
 * Holds a room's id, name and dorm id. The JSON constructor never reads dorm_id, which stays 0
 * until assigned.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class roomBean implements Serializable {
    public int room_id;
    public int dorm_id;
    public String room_name;

    public roomBean(JSONObject jsonObject) {
        room_id = jsonObject.optInt("room_id");
        if(!jsonObject.isNull("room_name")){
            room_name = jsonObject.optString("room_name");
        }
    }

    public roomBean() {
    }
}
