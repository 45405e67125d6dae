/*
 * Models one followed user and loads pages of them from the server. getConcern sends the last seen
 * order_id, the page size and a search text over the host's TCP channel. The reply's list array is
 * turned into Concern objects and handed to onConcernListener along with the same last_order_id,
 * so the caller can tell which page arrived. The desc argument tags the outcome: "ok_json" with a
 * list, "abnormal_json" when the reply cannot be parsed, "abnormal-json" when the request cannot
 * be built, and otherwise the server's raw content with a null list.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

public class Concern {
    public long uid;
    public int order_id;
    public int gender;
    public int is_concerned;
    public String img;
    public String img_thumbnail;
    public String nick_name;
    public String remark;
    /**
     * Sent as page_size with every request; it is not final, so a change here affects all later
     * calls.
     */
    public static int PAGE_SIZE = 20;

    public Concern(JSONObject object) {
        // A null object leaves every field at its default: 0 for numbers and null for strings.
        if (object == null) {
            return;
        }
        order_id = object.optInt("order_id");
        uid = object.optLong("uid");
        gender = object.optInt("gender");
        // The isNull guards leave each string null when its key is missing or JSON null, rather
        // than storing optString's fallback.
        if (!object.isNull("img")) {
            img = object.optString("img");
        }
        if (!object.isNull("img_thumbnail")) {
            img_thumbnail = object.optString("img_thumbnail");
        }
        if (!object.isNull("nick_name")) {
            nick_name = object.optString("nick_name");
        }
        if (!object.isNull("remark")) {
            remark = object.optString("remark");
        }
        is_concerned = object.optInt("is_concerned");
    }

    public static void getConcern(final Activity activity, final int last_order_id, String text, final onConcernListener listener) {
        // Without a listener no request is sent at all.
        if (listener == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("last_order_id", last_order_id);
            json.put("page_size", PAGE_SIZE);
            json.put("text", text);
            HostImpl.getHostInterface(activity).startTcp(activity, 27, Sub_SchoolLive.MY_CONCERN, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    String content = tcpResult.getContent();
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(content);
                            JSONArray array = object.optJSONArray("list");
                            List<Concern> list = new ArrayList<Concern>();
                            // A reply without a list array counts as success with an empty list,
                            // not as an error.
                            if (array == null) {
                                listener.onConcern(list, last_order_id, "ok_json");
                            } else {
                                int length = array.length();
                                if (length > 0) {
                                    for (int i = 0; i < length; i++) {
                                        JSONObject item = array.getJSONObject(i);
                                        list.add(new Concern(item));
                                    }
                                }
                                listener.onConcern(list, last_order_id, "ok_json");
                            }
                        } catch (JSONException e) {
                            listener.onConcern(null, last_order_id, "abnormal_json");
                        }
                    } else {
                        listener.onConcern(null, last_order_id, content);
                    }
                }
            });
        } catch (JSONException e) {
            listener.onConcern(null, last_order_id, "abnormal-json");
        }
    }

    public interface onConcernListener {
        void onConcern(List<Concern> list, int last_order_id, String desc);
    }
}
