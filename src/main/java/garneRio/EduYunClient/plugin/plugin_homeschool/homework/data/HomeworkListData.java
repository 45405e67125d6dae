/*
 * Parses the homework-center page and sends the two requests behind it over TCP command 21: the
 * paged list and delete-or-clear. Each request reads uid and the identity from BaseData, builds a
 * JSON body, and reports through its listener, passing null data plus a message on any failure.
 * Parsing does not throw on missing fields: absent ints become 0, and absent or null strings
 * become "". Paging is keyed on order_id: the caller passes the last order_id it already holds as
 * last_id.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.data;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_HomeSchool;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 作业中心列表（21/76）与删除、清空（21/79）
 */
public class HomeworkListData {
    /**
     * Rows asked for per page; a shorter page is the last one.
     */
    public static final int PAGE_SIZE = 20;

    public int can_publish;//0 不能发布作业
    public String net_homework_url;//网络作业页面
    /**
     * Never null after construction; array entries that are not JSON objects are skipped.
     */
    public List<HomeWork> list;

    public HomeworkListData(JSONObject json) {
        can_publish = json.optInt("can_publish");
        // isNull is checked first so that a JSON null, like an absent key, gives "" instead of
        // optString's text form of null.
        net_homework_url = json.isNull("net_homework_url") ? "" : json.optString("net_homework_url");
        list = new ArrayList<>();
        JSONArray array = json.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new HomeWork(item));
                }
            }
        }
    }

    /**
     * 一条作业
     */
    public static class HomeWork {
        /**
         * The value a caller passes back as last_id to get the next page.
         */
        public int order_id;//分页主键
        public int mes_send_id;
        public int mes_get_id;
        /**
         * 0 none, 1 waiting for audit, 2 not passed, 3 not submitted, 4 submitted, 5 marked.
         */
        public int mes_status;
        public int res;//1 可查看，-2 未购买服务，其它见 reason
        public String reason;
        public String gobuy;//购买服务页面
        public String title;
        public String content;
        public String mes_pic;//图片名，逗号分隔
        public String suffix;//图片名后缀（缩略图样式）
        public long uid_send;
        public String uid_send_name;
        /**
         * Stays 0 when get_date is absent, null or cannot be parsed by StringFormatUtil.getDate.
         */
        public long get_date;//毫秒

        public HomeWork(JSONObject json) {
            order_id = json.optInt("order_id");
            mes_send_id = json.optInt("mes_send_id");
            mes_get_id = json.optInt("mes_get_id");
            mes_status = json.optInt("mes_status");
            res = json.optInt("res");
            reason = optString(json, "reason");
            gobuy = optString(json, "gobuy");
            title = optString(json, "title");
            content = optString(json, "content");
            mes_pic = optString(json, "mes_pic");
            suffix = optString(json, "suffix");
            uid_send = json.optLong("uid_send");
            uid_send_name = optString(json, "uid_send_name");
            Date date = json.isNull("get_date") ? null : StringFormatUtil.getDate(json.optString("get_date"));
            if (date != null) {
                get_date = date.getTime();
            }
        }
    }

    /**
     * Same null handling as net_homework_url: absent key or JSON null gives "".
     */
    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key);
    }

    public interface OnHomeworkListListener {
        /**
         * @param entity  null when the request failed, message then says why
         * @param last_id the last_id the page was asked with (0 = first page)
         */
        void onHomeworkList(HomeworkListData entity, int last_id, String message);
    }

    public interface OnDeteleHomeWorkListener {
        /**
         * @param list the order ids that were deleted (a list the caller may change); null after a
         *             clear or a failure
         */
        void onDeteleHomeWork(List<Integer> list, String message);
    }

    /**
     * 作业列表 21/76
     *
     * @param class_ids 筛选的班级，逗号分隔，"" 为全部
     * @param date      筛选日期 yyyy-MM-dd，"" 为全部
     * @param last_id   上一页最后一条的 order_id，0 为第一页
     */
    public static void getHomeworkList(Activity activity, int user_type, String class_ids, String date, final int last_id,
                                       final OnHomeworkListListener listener) {
        // Filters come from the arguments, while school, class and child come from the stored
        // identity.
        IdentityBean identity = BaseData.getInstance(activity).getIdentity();
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(activity).uid);
            json.put("user_type", user_type);
            json.put("school_id", identity.school_id);
            json.put("class_id", identity.class_id);
            json.put("uid_child", identity.uid_child);
            // Null filters are sent as "", which means no filter.
            json.put("class_ids", class_ids == null ? "" : class_ids);
            json.put("date", date == null ? "" : date);
            json.put("last_id", last_id);
            json.put("page_size", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new TcpClient(activity, 21, Sub_HomeSchool.HOMEWORK_HOMEPAGE, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // With no listener the response is dropped.
                if (listener == null) {
                    return;
                }
                if (result.isSuccessed()) {
                    try {
                        // last_id is passed back unchanged, so the caller can tell a first page
                        // (0) from a later one.
                        listener.onHomeworkList(new HomeworkListData(new JSONObject(result.getContent())), last_id, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onHomeworkList(null, last_id, "数据异常");
                    }
                } else {
                    // On a failed request the response content is passed on as the message.
                    listener.onHomeworkList(null, last_id, result.getContent());
                }
            }
        }).start();
    }

    /**
     * 删除或清空作业 21/79
     *
     * @param type         HomeworkCenterActivity.DELETE_HOMEWORK (0) or CLEAR_HOMEWORK (1)
     * @param order_ids    the rows to delete; ignored when clearing
     * @param mes_send_ids the send ids of the selected rows
     * @param mes_get_ids  the get ids of the selected rows
     */
    public static void getDeteleHomeWork(Activity activity, final int type, int user_type, List<Integer> order_ids,
                                         List<Integer> mes_send_ids, List<Integer> mes_get_ids,
                                         final OnDeteleHomeWorkListener listener) {
        // A copy of order_ids, so the list handed back on success belongs to this call and not to
        // the caller's selection.
        final List<Integer> ids = order_ids == null ? new ArrayList<Integer>() : new ArrayList<>(order_ids);
        // Deleting with nothing selected is refused here with a message and no request; clearing
        // (type 1) goes ahead even with no ids.
        if (type == 0 && ids.isEmpty()) {
            if (listener != null) {
                listener.onDeteleHomeWork(null, "请选择要删除的项");
            }
            return;
        }
        IdentityBean identity = BaseData.getInstance(activity).getIdentity();
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(activity).uid);
            json.put("user_type", user_type);
            json.put("school_id", identity.school_id);
            json.put("class_id", identity.class_id);
            json.put("type", type);
            // All three id lists go over the wire as comma-separated text.
            json.put("ids", join(ids));
            json.put("mes_send_ids", join(mes_send_ids));
            json.put("mes_get_ids", join(mes_get_ids));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new TcpClient(activity, 21, Sub_HomeSchool.HOMEWORK_DELETE, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (listener == null) {
                    return;
                }
                if (!result.isSuccessed()) {
                    listener.onDeteleHomeWork(null, result.getContent());
                    return;
                }
                try {
                    JSONObject content = new JSONObject(result.getContent());
                    // The server's reason, when present, replaces the default success or failure
                    // text.
                    String reason = content.isNull("reason") ? "" : content.optString("reason");
                    if (content.optInt("res") == 1) {
                        // Only a successful delete returns ids. For example, type 0 with res 1 and
                        // no reason gives the id copy and "删除成功"; type 1 gives null and "清空成功".
                        listener.onDeteleHomeWork(type == 0 ? ids : null, TextUtils.isEmpty(reason) ? (type == 0 ? "删除成功" : "清空成功") : reason);
                    } else {
                        listener.onDeteleHomeWork(null, TextUtils.isEmpty(reason) ? (type == 0 ? "删除失败" : "清空失败") : reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A successful response whose content is not a JSON object reports "数据异常".
                    listener.onDeteleHomeWork(null, "数据异常");
                }
            }
        }).start();
    }

    /**
     * [3, 8] gives "3,8"; null or empty gives "".
     */
    private static String join(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Integer id : ids) {
            builder.append(id).append(',');
        }
        // The loop puts a comma after every id, so the trailing one is cut.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }
}
