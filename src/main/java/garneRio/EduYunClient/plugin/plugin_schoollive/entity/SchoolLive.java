/*
 * Base item for live streams and recordings, plus the home-page list request. The constructor
 * parses the fields shared by both kinds of item, and MyAudioEntity reuses it through super.
 * getSchoolLive sends tag_id, last_order_id, PAGE_SIZE and the search text with HOME_PAGE. It
 * builds a SchoolLive for every entry of the reply's "list" and reports the page with the same
 * last_order_id and a status tag.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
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

public class SchoolLive implements Serializable {
    /**
     * Public and not final. MyAudioEntity reads this same field for its page size, so reassigning
     * it affects both requests.
     */
    public static int PAGE_SIZE = 20;

    // 0 直播，1 点播
    public static int LIVE_TYPE_RECORED = 1;
    /**
     * Like the live-type value above, this is a mutable static rather than a constant, so code
     * comparing live_type against it depends on it not being reassigned.
     */
    public static int LIVE_TYPE_LIVING = 0;

    public int order_id;
    public int live_type;
    //视频直播id
    public int live_id;
    //视频直播名称
    public String live_name;
    //封面
    public String cover;
    public long uid;
    public String img;
    public String img_thumbnail;
    //观看人数
    public int view_count;
    //直播时间
    public Date createtime;
    public String nick_name;

    /**
     * A null object leaves numbers at 0 and strings and createtime null. String fields also stay
     * null when their key holds JSON null, and createtime is converted with
     * StringFormatUtil.getDate only when present.
     */
    public SchoolLive(JSONObject json) {
        if (json == null) {
            return;
        }
        order_id = json.optInt("order_id");
        live_type = json.optInt("live_type");
        live_id = json.optInt("live_id");
        if (!json.isNull("live_name")) {
            live_name = json.optString("live_name");
        }
        if (!json.isNull("cover")) {
            cover = json.optString("cover");
        }
        uid = json.optLong("uid");
        if (!json.isNull("img")) {
            img = json.optString("img");
        }
        if (!json.isNull("img_thumbnail")) {
            img_thumbnail = json.optString("img_thumbnail");
        }
        view_count = json.optInt("view_count");
        if (!json.isNull("createtime")) {
            createtime = StringFormatUtil.getDate(json.optString("createtime"));
        }
        if (!json.isNull("nick_name")) {
            nick_name = json.optString("nick_name");
        }
    }

    public interface onSchoolLiveListener {
        /**
         * @param list                视频直播列表
         * @param last_order_id       用于请求的最后一个item得id
         * @param room_defeated_error 请求异常
         */
        void onSchoolLive(List<SchoolLive> list, int last_order_id, String room_defeated_error);
    }

    /**
     * 获取直播列表
     *
     * @param tag_id        分类，由首页分类获得
     * @param last_order_id 需要加载的最后一个item得id
     * @param text          有可能是搜索的关键字
     * @param listener      业务相关回掉，请看接口类
     */
    public static void getSchoolLive(final Activity activity,int tag_id, final int last_order_id, String text, final onSchoolLiveListener listener) {
        if (listener == null) {
            return;
        }
        try {
            JSONObject jo = new JSONObject();
            jo.put("tag_id", tag_id);
            jo.put("last_order_id", last_order_id);
            jo.put("page_size", PAGE_SIZE);
            // TextUtils.isEmpty treats null and "" alike, so the "text" key is always sent, as an
            // empty string when there is no search word.
            jo.put("text", TextUtils.isEmpty(text) ? "" : text);
            HostImpl.getHostInterface(activity).startTcp(activity, 27, Sub_SchoolLive.HOME_PAGE, jo.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            // getJSONArray throws when "list" is missing, so that reply is
                            // reported as "abnormal_json"; a present but empty array gives an
                            // empty list with "ok_json".
                            JSONArray array = new JSONObject(result.getContent()).getJSONArray("list");
                            List<SchoolLive> list = new ArrayList<SchoolLive>();
                            int size = array.length();
                            if (size > 0) {
                                for (int i = 0; i < size; ++i) {
                                    list.add(new SchoolLive(array.getJSONObject(i)));
                                }
                            }
                            listener.onSchoolLive(list, last_order_id, "ok_json");
                        } catch (JSONException e) {
                            listener.onSchoolLive(null, last_order_id, "abnormal_json");
                        }
                    } else {
                        listener.onSchoolLive(null, last_order_id, result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            // A failure while building the body is only logged; the listener is not called, so a
            // caller waiting for this page gets no answer.
            e.printStackTrace();
        }
    }
}
