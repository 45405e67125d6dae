/*
 * Fetches a page of lesson change applications and deletes one application, both over TcpClient
 * with JSON payloads. Each static method builds a request object from its arguments, starts a
 * client, and reports through an OnNetRequestListener. The first argument carries data on success,
 * and the second carries an error text otherwise. A positive res in the reply marks success; a
 * zero or negative res sends the server's reason as the error. Parsed list replies become
 * LessonChangeApply items, each stamped with the type the caller asked for.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class LessonChangeApplyListBean {

    /**
     * These fields mirror the reply's res and reason keys, but the static methods read those keys
     * straight from the reply and never fill these fields.
     */
    public long res;
    public String reason;
    public List<LessonChangeApply> list;

    /**
     * type is sent in the request and also copied into every parsed item, because the item
     * constructor does not read a type from the item JSON. Last_order_id and page_size are sent
     * exactly as given.
     */
    public static void getLessonApplyList(Context context, long uid, int school_id, int user_type, int class_id, long Last_order_id, int page_size, int type, final OnNetRequestListener<List<LessonChangeApply>> listener) {
        JSONObject js = new JSONObject();
        try {
            js.put("uid", uid);
            js.put("school_id", school_id);
            js.put("user_type", user_type);
            js.put("class_id", class_id);
            js.put("Last_order_id", Last_order_id);
            js.put("page_size", page_size);
            js.put("type", type);
            // Every branch of the callback calls onRequest once: with the list and a null error,
            // or with null and the reason, the raw content, or the transport content.
            TcpClient client = new TcpClient(context, 21, 92, js.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            long res = object.optLong("res");
                            if (res > 0) {
                                JSONArray array = object.optJSONArray("list");
                                List<LessonChangeApply> list = new ArrayList<>();
                                // If "list" is absent when res > 0, optJSONArray returns null and
                                // an empty list is passed on.
                                for (int i = 0; array != null && i < array.length(); i++) {
                                    // getJSONObject throws if an element is not an object; that
                                    // aborts the whole page, and the raw reply text goes to the
                                    // listener instead of a partial list.
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    LessonChangeApply applyListBean = new LessonChangeApply(type, jsonObject);
                                    list.add(applyListBean);
                                }
                                listener.onRequest(list,null);
                            } else {
                                listener.onRequest(null,object.optString("reason"));
                            }
                        } catch (JSONException e) {
                            listener.onRequest(null,result.getContent());
                            e.printStackTrace();
                        }
                    } else {
                        listener.onRequest(null,result.getContent());
                    }
                }
            });
            client.start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the server's reason string is passed as the data argument, so callers get a
     * message either way and must tell the outcomes apart by which argument is null.
     */
    public static void deleteLessonApply(Context context, long uid, int school_id, int user_type, int class_id, int request_id, final OnNetRequestListener<String> listener) {
        JSONObject js = new JSONObject();
        try {
            js.put("uid", uid);
            js.put("school_id", school_id);
            js.put("user_type", user_type);
            js.put("class_id", class_id);
            js.put("request_id", request_id);
            TcpClient client = new TcpClient(context, 21, 96, js.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            long res = object.optLong("res");
                            if (res > 0) {
                                listener.onRequest(object.optString("reason"),null);
                            } else {
                                listener.onRequest(null,object.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onRequest(null,result.getContent());
                        }
                    } else {
                        listener.onRequest(null,result.getContent());
                    }
                }
            });
            client.start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializable, so a row can be put into a Bundle or an Intent extra.
     */
    public static class LessonChangeApply implements Serializable {
        public int type;            // 0.消息列表 1.待审批  2:申请记录（班主任）
        public int order_id;             //排序号
        public int request_id;           // 请求id
        public int request_type;         //2:改课   3:调课
        public long request_uid;       //申请人uid
        public String img;                 //头像
        public String img_thumbnail;       //小头像
        public String real_name;         //申请人姓名
        public String request_time;      // 申请时间
        public String reason;            //理由
        public int status;               //处理状态  1待处理  2 同意  3拒绝  (type=2时不可能是待处理的状态)
        public String status_name;       //对应status的中文描述
        public String request_type_name; //申请类型描述

        /**
         * Private, so rows are created only by the parsing in getLessonApplyList. Missing keys
         * fall back to 0 from optInt and optLong and to the empty string from optString, never to
         * null.
         */
        private LessonChangeApply(int type, JSONObject object) {
            this.type = type;
            order_id = object.optInt("order_id");
            request_id = object.optInt("request_id");
            request_type = object.optInt("request_type");
            request_uid = object.optLong("request_uid");
            img = object.optString("img");
            img_thumbnail = object.optString("img_thumbnail");
            real_name = object.optString("real_name");
            request_time = object.optString("request_time");
            reason = object.optString("reason");
            status = object.optInt("status");
            status_name = object.optString("status_name");
            request_type_name = object.optString("request_type_name");
        }
    }

}
