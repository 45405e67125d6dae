/*
 * Pages through and deletes the user's watch history. Each entity holds live_id, order_id,
 * view_id, live_type, cover, name and a creation date parsed by StringFormatUtil.getDate.
 * getMyView requests a page with MY_VIEW and reports it through onMyViewListener, echoing
 * last_order_id. deleteMyView sends the chosen ids as one comma-separated string with
 * DELETE_MY_VIEW. When res is 1 it returns the same list through onDeleteMyViewListener, and
 * otherwise it returns an error text.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class MyViewEntity {
    /**
     * Declared final, unlike MyFans and SchoolLive, so a page here is always requested with 20
     * items.
     */
    public static final int PAGE_SIZE = 20;
    public int live_id;
    public int order_id;
    public int view_id;
    public int live_type;
    public String cover;
    public String name;
    public Date createtime;

    /**
     * Private, so entities are only created from replies inside getMyView. A null object leaves
     * numbers at 0 and strings and createtime null.
     */
    private MyViewEntity(JSONObject json) {
        if (json == null) {
            return;
        }
        live_id = json.optInt("live_id");
        order_id = json.optInt("order_id");
        view_id = json.optInt("view_id");
        live_type = json.optInt("live_type");
        if (!json.isNull("cover")) {
            cover = json.optString("cover");
        }
        if (!json.isNull("name")) {
            name = json.optString("name");
        }
        if (!json.isNull("createtime")) {
            // The date is converted only when the key is present and not JSON null; otherwise
            // createtime stays null, and callers must handle that before formatting it.
            createtime = StringFormatUtil.getDate(json.optString("createtime"));
        }
    }

    public interface onMyViewListener {
        /**
         * @param list               我的看过数据
         * @param last_order_id      用于请求的最后一个item得id
         * @param string_defeated 请求异常
         */
        void onMyView(List<MyViewEntity> list, int last_order_id, String string_defeated);
    }

    /**
     * 获取我的看过
     *
     * @param last_order_id 需要加载的最后一个item得id 从0开始
     * @param listener      业务相关回掉，请看接口类
     */
    public static void getMyView(final Activity activity, final int last_order_id, String text, final onMyViewListener listener) {
        if (listener == null) {
            return;
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("last_order_id", last_order_id);
            jo.put("page_size", PAGE_SIZE);
            // A null text removes the key from the body, since org.json's put drops null values.
            jo.put("text", text);
            HostImpl.getHostInterface(activity).startTcp(activity, 27, Sub_SchoolLive.MY_VIEW, jo.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            // getJSONArray throws when "list" is missing, so that reply ends in
                            // the "abnormal_json" branch rather than producing an empty page.
                            JSONArray array = new JSONObject(result.getContent()).getJSONArray("list");
                            List<MyViewEntity> list = new ArrayList<MyViewEntity>();
                            if (array != null) {
                                int size = array.length();
                                if (size > 0) {
                                    for (int i = 0; i < size; ++i) {
                                        list.add(new MyViewEntity(array.getJSONObject(i)));
                                    }
                                }
                            }
                            // last_order_id is the value captured when the request was made, which
                            // lets the caller match the answer to the page it asked for.
                            listener.onMyView(list, last_order_id, "ok_json");
                        } catch (JSONException e) {
                            listener.onMyView(null, last_order_id, "abnormal_json");
                        }
                    } else {
                        listener.onMyView(null, last_order_id, result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            // This catch covers only building the body and uses the hyphenated "abnormal-json"
            // tag, unlike the underscore form used for a bad reply.
            listener.onMyView(null, last_order_id, "abnormal-json");
        }
    }

    public interface onDeleteMyViewListener {
        /**
         * @param list            我的看过数据
         * @param delete_defeated 异常情况的错误信息
         */
        void onDeleteMyView(List<Integer> list, String delete_defeated);
    }

    /**
     * 删除我的看过
     *
     * @param list     被删除得视频直播记录id数组
     * @param listener 业务相关回掉，请看接口类
     */
    public static void deleteMyView(final Activity activity, final List<Integer> list, final onDeleteMyViewListener listener) {
        if (listener == null) {
            return;
        }
        // An empty or null selection is answered right away with a prompt to choose items, and no
        // request is sent.
        if (list == null || list.isEmpty()) {
            listener.onDeleteMyView(null, "请选择要删除的项");
            return;
        }
        try {
            JSONObject jo = new JSONObject();
            StringBuilder builder = new StringBuilder();
            for (Integer v : list
                    ) {
                builder.append(v).append(',');
            }
            // Removes the comma left after the last id; for example [5] builds "5," and becomes
            // "5". The list is known to be non-empty here.
            builder.deleteCharAt(builder.length() - 1);
            jo.put("ids", builder.toString());
            HostImpl.getHostInterface(activity).startTcp(activity, 27, Sub_SchoolLive.DELETE_MY_VIEW, jo.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // Deletion counts as successful only when res is exactly 1. Otherwise
                            // the server's reason is used when present, with a default failure
                            // message as the fallback.
                            if (json.optInt("res") == 1) {
                                listener.onDeleteMyView(list, null);
                            } else {
                                if (json.isNull("reason")) {
                                    listener.onDeleteMyView(null, "删除失败");
                                } else {
                                    listener.onDeleteMyView(null, json.optString("reason"));
                                }
                            }
                        } catch (JSONException e) {
                            listener.onDeleteMyView(null, "abnormal_json");
                        }
                    } else {
                        // A transport failure passes the raw server content as the error text,
                        // with no list.
                        listener.onDeleteMyView(null, result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            listener.onDeleteMyView(null, "abnormal_json");
        }
    }
}
