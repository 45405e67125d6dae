/*
 * Pages through and deletes the user's on-demand recordings. Each entity reuses SchoolLive's
 * parsing and adds amazing_count. getMyAudio sends last_order_id, SchoolLive's PAGE_SIZE and the
 * search text with MY_AUDIO. It hands the parsed page back with the same last_order_id, so the
 * caller can tell which page answered. deleteAudio joins the selected ids into one comma-separated
 * string for DELETE_MY_AUDIO and, on success, returns the caller's list unchanged.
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

public class MyAudioEntity extends SchoolLive {
    public int amazing_count;

    /**
     * All shared fields come from the SchoolLive constructor. amazing_count defaults to 0 when the
     * key is absent.
     */
    private MyAudioEntity(JSONObject json) {
        super(json);
        amazing_count = json.optInt("amazing_count");
    }

    public interface onMyAudioListener {
        /**
         * @param list               我的点播数据
         * @param last_order_id      用于请求的最后一个item得id
         * @param string_defeated 请求异常
         */
        void onMyAudio(List<MyAudioEntity> list, int last_order_id, String string_defeated);
    }

    /**
     * 获取我的点播
     *
     * @param last_order_id 需要加载的最后一个item得id 从0开始
     * @param text          有可能是搜索关键字
     */
    public static void getMyAudio(final Activity activity,final int last_order_id, String text, final onMyAudioListener listener) {
        if(listener == null){
            return;
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("last_order_id", last_order_id);
            // PAGE_SIZE here is SchoolLive's static field, which is not final, so reassigning it
            // there changes the page size of this request too.
            jo.put("page_size", PAGE_SIZE);
            // With org.json, putting a null value removes the key, so a null text sends no "text"
            // field at all. getSchoolLive instead sends an empty string in that case.
            jo.put("text", text);
            HostImpl.getHostInterface(activity).startTcp(activity, 27, Sub_SchoolLive.MY_AUDIO, jo.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if(result.isSuccessed()){
                        try {
                            JSONArray array = new JSONObject(result.getContent()).optJSONArray("list");
                            List<MyAudioEntity> list = new ArrayList<MyAudioEntity>();
                            if (array != null) {
                                int size = array.length();
                                if (size > 0) {
                                    for (int i = 0; i < size; ++i) {
                                        // getJSONObject throws on an element that is not an
                                        // object, so a single bad entry makes the whole page
                                        // report "abnormal_json" instead of a partial list.
                                        list.add(new MyAudioEntity(array.getJSONObject(i)));
                                    }
                                }
                            }
                            // The status tags differ by path: "ok_json" on success,
                            // "abnormal_json" with an underscore when the reply cannot be parsed,
                            // and "abnormal-json" with a hyphen when the request body cannot be
                            // built. A transport failure passes the raw server content.
                            listener.onMyAudio(list, last_order_id,"ok_json");
                        } catch (JSONException e) {
                            listener.onMyAudio(null, last_order_id,"abnormal_json");
                        }
                    }else {
                        listener.onMyAudio(null, last_order_id,result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            listener.onMyAudio(null, last_order_id,"abnormal-json");
        }
    }

    public interface onDeleteMyAudioListener {
        /**
         * @param list 被删除的点播数据
         * @param delete_defeated 请求异常
         */
        void onDeleteMyAudio(List<Integer> list,String delete_defeated);
    }

    /**
     * 删除我的点播
     */
    public static void deleteAudio(final Activity activity,final List<Integer> list,final onDeleteMyAudioListener listener) {
        if(listener == null){
            return;
        }
        // An empty or null selection is answered at once with a message asking the user to pick
        // items, and no request is sent.
        if(list == null || list.isEmpty()){
            listener.onDeleteMyAudio(null,"请选择要删除的项");
            return;
        }
        try {
            JSONObject jo = new JSONObject();
            StringBuilder builder = new StringBuilder();
            for (Integer v:list
                    ) {
                builder.append(v).append(',');
            }
            // Drops the trailing comma the loop leaves; for example [3, 7, 12] builds "3,7,12,"
            // and becomes "3,7,12". The guard above ensures at least one character is there to
            // delete.
            builder.deleteCharAt(builder.length() - 1);
            jo.put("ids", builder.toString());
            HostImpl.getHostInterface(activity).startTcp(activity, 27, Sub_SchoolLive.DELETE_MY_AUDIO, jo.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // Only res equal to exactly 1 counts as deleted. Otherwise the
                            // server's reason is passed on when present, and a default failure
                            // message is used when it is absent or JSON null.
                            if (json.optInt("res") == 1) {
                                // The callback receives the same list object that was passed in,
                                // so the caller can remove exactly those ids from its own data.
                                listener.onDeleteMyAudio(list,null);
                            } else {
                                if (json.isNull("reason")) {
                                    listener.onDeleteMyAudio(null,"删除失败");
                                } else {
                                    listener.onDeleteMyAudio(null,json.optString("reason"));
                                }
                            }
                        } catch (JSONException e) {
                            listener.onDeleteMyAudio(null,"abnormal_json");
                        }
                    } else {
                        listener.onDeleteMyAudio(null,result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            listener.onDeleteMyAudio(null,"abnormal_json");
        }
    }
}
