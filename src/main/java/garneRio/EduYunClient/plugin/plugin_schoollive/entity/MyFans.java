/*
 * Loads one page of the users who follow the current user, mapping each entry to profile fields
 * and an is_concerned flag. getFan sends last_order_id, this class's PAGE_SIZE and the search text
 * with MY_FANS. It parses the reply's "list" array into MyFans objects and reports the page with
 * the same last_order_id and a status tag.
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

public class MyFans {
    /**
     * Public and not final, so assigning it anywhere changes the page size of every later getFan
     * call. It is separate from SchoolLive.PAGE_SIZE.
     */
    public static int PAGE_SIZE = 20;
    public int order_id;
    public long uid;
    public int gender;
    public String img;
    public String img_thumbnail;
    public String nick_name;
    public String remark;
    public int is_concerned;

    /**
     * A null object leaves every field at its default: 0 for the numbers and null for the strings.
     * String fields also stay null when their key holds JSON null.
     */
    public MyFans(JSONObject json) {
        if (json == null) {
            return;
        }
        order_id = json.optInt("order_id");
        uid = json.optLong("uid");
        gender = json.optInt("gender");
        if (!json.isNull("img")) {
            img = json.optString("img");
        }
        if (!json.isNull("img_thumbnail")) {
            img_thumbnail = json.optString("img_thumbnail");
        }
        if (!json.isNull("nick_name")) {
            nick_name = json.optString("nick_name");
        }
        if (!json.isNull("remark")) {
            remark = json.optString("remark");
        }
        is_concerned = json.optInt("is_concerned");
    }

    public interface onFanListener {
        /**
         * @param list               我的粉丝数据
         * @param last_order_id      用于请求的最后一个item得id
         * @param string_defeated 请求异常
         */
        void onFan(List<MyFans> list, int last_order_id, String string_defeated);
    }

    /**
     * 获取我的粉丝
     * @param last_order_id 需要加载的最后一个item得id 从0开始
     */
    public static void getFan(final Activity activity,final int last_order_id, String text, final onFanListener listener) {
        if(listener == null){
            return;
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("last_order_id", last_order_id);
            jo.put("page_size", PAGE_SIZE);
            // A null text removes the key from the body, because org.json's put drops null values.
            jo.put("text", text);
            HostImpl.getHostInterface(activity).startTcp(activity, 27, Sub_SchoolLive.MY_FANS, jo.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if(result.isSuccessed()){
                        try {
                            // getJSONArray throws when "list" is missing, so such a reply is
                            // reported as "abnormal_json" rather than as an empty page. For the
                            // same reason the null check below cannot see a null array.
                            JSONArray array = new JSONObject(result.getContent()).getJSONArray("list");
                            List<MyFans> list = new ArrayList<MyFans>();
                            if (array != null) {
                                int size = array.length();
                                if (size > 0) {
                                    for (int i = 0; i < size; ++i) {
                                        list.add(new MyFans(array.getJSONObject(i)));
                                    }
                                }
                            }
                            // On success the status is "ok_json" and the original last_order_id is
                            // echoed back. The page may be empty when the server returns an empty
                            // array.
                            listener.onFan(list, last_order_id,"ok_json");
                        } catch (JSONException e) {
                            listener.onFan(null, last_order_id,"abnormal_json");
                        }
                    }else {
                        listener.onFan(null, last_order_id,result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            // A failure while building the body is reported with the hyphenated "abnormal-json"
            // tag and the request is not sent.
            listener.onFan(null, last_order_id,"abnormal-json");
        }
    }
}
