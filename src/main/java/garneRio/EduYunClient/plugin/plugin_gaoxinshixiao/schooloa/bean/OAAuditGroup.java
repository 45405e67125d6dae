package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One step group of an approval flow: its name and the auditor groups (OAAuditTG) in "list".
 * Each auditor group takes its "flowID", or the step's own when it has none.
 */
public class OAAuditGroup implements Serializable {
    public String name;
    public final List<OAAuditTG> list = new ArrayList<>();

    public OAAuditGroup(JSONObject obj) {
        // A null object gives a group with a null name and an empty list.
        if (obj == null) {
            return;
        }
        // A missing or JSON-null name stays null instead of becoming the text "null".
        if (!obj.isNull("name")) {
            name = obj.optString("name");
        }
        // This is 0 when the step has no flowID. It is the default for every auditor group below.
        int flowId = obj.optInt("flowID");
        JSONArray array = obj.optJSONArray("list");
        if (array != null) {
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject tg = array.optJSONObject(i);
                if (tg != null) {
                    list.add(new OAAuditTG(tg.optInt("flowID", flowId), tg));
                }
            }
        }
    }
}
