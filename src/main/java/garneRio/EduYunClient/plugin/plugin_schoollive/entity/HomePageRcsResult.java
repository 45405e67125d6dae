/*
 * Holds the home page status read from one JSON object: the forbidden, blacklist and apply-status
 * flags, the live_id, and texts such as message, protocol, convention and live_name. The reply's
 * list array is turned, in order, into HomePageTag entries kept in the final list field.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.plugin.plugin_schoollive.db.hometag.HomePageTag;

public class HomePageRcsResult {

    public int is_forbidden;
    public int is_blacklist;
    public int apply_status;
    public int live_id;
    public String message;
    public String protocol;
    public String convention;
    public String live_name;
    /**
     * Final and created empty, so it is never null; the constructor only adds to it.
     */
    public final List<HomePageTag> list = new ArrayList<>();

    public HomePageRcsResult(JSONObject object) {
        is_forbidden = object.optInt("is_forbidden");
        is_blacklist = object.optInt("is_blacklist");
        apply_status = object.optInt("apply_status");
        live_id = object.optInt("live_id");
        message = object.optString("message");
        protocol = object.optString("protocol");
        convention = object.optString("convention");
        live_name = object.optString("live_name");
        JSONArray json_list = object.optJSONArray("list");
        int len = json_list.length();
        for (int i = 0; i < len; i++) {
            JSONObject jsonObject = json_list.optJSONObject(i);
            list.add(new HomePageTag(jsonObject));
        }
    }
}
