/*
 * One form field answer serialized as fd_id and value; org.json drops the value key when value is
 * null.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class OAAddApply {

    public int fd_id;
    public String value;

    public JSONObject toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("fd_id", fd_id);
        object.put("value", value);
        return object;
    }
}
