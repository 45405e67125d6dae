/*
 * Holds one type entry (id, name, icon) read from a JSON object. The opt getters turn absent keys
 * into 0 or an empty string.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class OATypeList implements Serializable{
    public int type_id;
    public String type_name;
    public String icon;

    public OATypeList(JSONObject object) {
        this.type_id = object.optInt("type_id");
        this.type_name = object.optString("type_name");
        this.icon = object.optString("icon");
    }
}
