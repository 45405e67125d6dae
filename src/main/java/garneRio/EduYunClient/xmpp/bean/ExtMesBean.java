/*
 * Turns a JSON string into three public fields for a custom message. If the JSON is invalid, the
 * fields keep their defaults of 0 and null.
 */
package garneRio.EduYunClient.xmpp.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtMesBean {
    public int ext_mes_type;
    public int modify_mes_type;
    public String content;

    public ExtMesBean(String json) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        parseJson(jsonObject);
    }

    private void parseJson(JSONObject jsonObject) {
        ext_mes_type = jsonObject.optInt("ext_mes_type");
        modify_mes_type = jsonObject.optInt("modify_mes_type");
        // An explicit JSON null leaves content null instead of becoming the text "null".
        if (!jsonObject.isNull("content"))
            content = jsonObject.optString("content");
    }
}
