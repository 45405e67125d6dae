/*
 * Loads two leaderboards for a live session, this_rank and all_rank, and hands them to an
 * onGuardListener. getGetRankList sends the live_id through the host TCP channel. On success, each
 * entry of the reply's this_rank and all_rank arrays becomes a Guard and is appended to the
 * class's static lists of the same names, and those same lists are passed to the listener. The
 * desc string tells the outcomes apart: "ok_json" on success, "null-json" for null or "Error"
 * content, "abnormal_json" for a bad reply, "defeated_json" for a failed request and
 * "abnormal-json" when the request cannot be built.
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

public class GetRankEntity {
    /**
     * These lists are shared by every call and every caller; each successful reply adds its
     * entries here, and nothing in this class removes them.
     */
    public static List<Guard> this_rank = new ArrayList<Guard>();
    public static List<Guard> all_rank = new ArrayList<Guard>();

    public static void getGetRankList(Context context,final Activity activity, final int live_id, final onGuardListener listener) {
        if (listener == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("live_id", live_id);
            // The host is looked up with context, while the request itself is started with
            // activity.
            HostImpl.getHostInterface(context).startTcp(activity, 27, Sub_SchoolLive.GET_RANK, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        try {
                            if(tcpResult.getContent()==null||tcpResult.getContent().equals("Error")){
                                listener.onGuard(null, null, "null-json");
                            }else {
                                JSONObject object = new JSONObject(tcpResult.getContent());
                                // getJSONArray throws when an array is missing, so a reply lacking
                                // this_rank or all_rank ends in "abnormal_json" rather than in
                                // empty lists.
                                JSONArray array_this = object.getJSONArray("this_rank");
                                int thisLength = array_this.length();
                                if (thisLength > 0) {
                                    for (int i = 0; i < thisLength; i++) {
                                        JSONObject item = array_this.getJSONObject(i);
                                        Guard guard = new Guard(item);
                                        this_rank.add(guard);
                                    }
                                }
                                // The content is parsed a second time for all_rank; the result has
                                // the same data as object above.
                                JSONObject obj = new JSONObject(tcpResult.getContent());
                                JSONArray array_all = obj.getJSONArray("all_rank");
                                int allLength = array_all.length();
                                if (allLength > 0) {
                                    for (int i = 0; i < allLength; i++) {
                                        JSONObject item1 = array_all.getJSONObject(i);
                                        Guard guard = new Guard(item1);
                                        all_rank.add(guard);
                                    }
                                }
                                listener.onGuard(this_rank, all_rank, "ok_json");
                            }
                        } catch (JSONException e) {
                            listener.onGuard(null, null, "abnormal_json");
                        }
                    } else {
                        listener.onGuard(null, null, "defeated_json");
                    }
                }
            });
        } catch (JSONException e) {
            listener.onGuard(null, null, "abnormal-json");
        }
    }

    /**
     * One leaderboard entry; a null object leaves every field at its default, and JSON null
     * strings stay null instead of taking optString's fallback.
     */
    public static class Guard {
        // 用户id
        public long uid;
        // 头像
        public String img;
        // 头像缩略图
        public String img_thumbnail;
        // 昵称
        public String nick_name;
        // 分数
        public int score;
        // 排名
        public int rank;
        // 性别
        public int gender;

        public Guard(JSONObject object) {
            if (object == null) {
                return;
            }
            uid = object.optLong("uid");
            if (!object.isNull("img")) {
                img = object.optString("img");
            }
            if (!object.isNull("img_thumbnail")) {
                img_thumbnail = object.optString("img_thumbnail");
            }
            if (!object.isNull("nick_name")) {
                nick_name = object.optString("nick_name");
            }
            score = object.optInt("score");
            rank = object.optInt("rank");
            gender = object.optInt("gender");
        }
    }

    public interface onGuardListener {
        void onGuard(List<Guard> this_rank, List<Guard> all_rank, String desc);
    }
}
