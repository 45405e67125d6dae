/*
 * Fetches the members currently in a live room and maps each JSON entry to uid, accid and img.
 * getLivingMember sends live_id through the host's startTcp with command 27 and LIVING_MEMBER. It
 * then turns the reply's "list" array into entities and reports through onNetRequestList. Every
 * outcome passes 0 as the second argument, and the error text sits in the third.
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
import garneRio.EduYunClient.support.inf.onNetRequestListListener;

public class LivingMemberEntity {
    public long uid;
    public String accid;
    public String img;

    /**
     * uid becomes 0 when the key is missing. accid and img stay null when their key is missing or
     * holds JSON null, so a JSON null is not turned into text.
     */
    public LivingMemberEntity(JSONObject json) {
        uid = json.optLong("uid");
        if (!json.isNull("accid")) {
            accid = json.optString("accid");
        }
        if (!json.isNull("img")) {
            img = json.optString("img");
        }
    }

    /**
     * 获取直播间的在线成员
     */
    public static void getLivingMember(final Activity activity, int live_id,final onNetRequestListListener<LivingMemberEntity> listener) {
        // Without a listener no request is sent at all, because there would be nobody to receive
        // the result.
        if (listener == null) {
            return;
        }
        try {
            JSONObject jo = new JSONObject();
            jo.put("live_id", live_id);
            HostImpl.getHostInterface(activity).startTcp(activity, 27, Sub_SchoolLive.LIVING_MEMBER, jo.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            // A reply without a "list" key is not an error: optJSONArray returns
                            // null and the listener receives an empty list.
                            JSONArray array = new JSONObject(result.getContent()).optJSONArray("list");
                            List<LivingMemberEntity> list = new ArrayList<LivingMemberEntity>();
                            if (array != null) {
                                JSONObject json;
                                for (int i = 0; i < array.length(); ++i) {
                                    json = array.optJSONObject(i);
                                    list.add(new LivingMemberEntity(json));
                                }
                            }
                            listener.onNetRequestList(list, 0,null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure is reported with the fixed tag "json_error". A
                            // transport failure, in the else branch, passes the server content as
                            // the error instead.
                            listener.onNetRequestList(null, 0,"json_error");
                        }
                    } else {
                        listener.onNetRequestList(null, 0,result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            // If the request body cannot be built, the exception is only logged and the listener
            // is never called.
            e.printStackTrace();
        }
    }
}
