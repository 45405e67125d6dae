/*
 * Parses one class's completion list for a homework and fetches it one page at a time.
 * getLookResult sends the sort order, the class and the last order_id seen through TcpClient and
 * passes the parsed LookResultEntity, together with the start id it was asked with, to
 * OnLookResultListener, so the caller can tell a first page from a later one.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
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
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.MyFans;

/**
 * 一个班级的作业完成情况（21/84 查看批改结果）：需提交的作业为提交/批注情况，无需提交的为查看情况。
 */
public class LookResultEntity {
    /**
     * Counts for the whole class; each reads as 0 when its key is missing.
     */
    public int need_commit;//1 需提交答题结果
    public int all;//总人数
    public int did;//已提交（已查看）
    public int didnot;//未提交（未查看）
    public int marked;//已批注
    public String class_name = "";
    /**
     * Never null after construction; it holds only the rows of this page.
     */
    public List<HomeworkCheckResult> list;

    public LookResultEntity(JSONObject json) {
        need_commit = json.optInt("need_commit");
        all = json.optInt("all");
        did = json.optInt("did");
        didnot = json.optInt("didnot");
        marked = json.optInt("marked");
        class_name = json.isNull("class_name") ? "" : json.optString("class_name");
        list = new ArrayList<>();
        // Rows that are not JSON objects are skipped, so an empty or missing array gives an empty
        // page.
        JSONArray array = json.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new HomeworkCheckResult(item));
                }
            }
        }
    }

    /**
     * 一个学生（家长）的完成情况
     */
    public static class HomeworkCheckResult {
        /**
         * The paging cursor: the last row's order_id of one page is what goes back as
         * order_idforstart for the next.
         */
        public int order_id;//分页主键
        public int mes_get_id;
        public long uid_child;
        public String real_name = "";//家长名
        public String child_real_name = "";//学生名
        public int tag_status;//0 未批注
        /**
         * 0 unread, 1 read, 2 remind to read, 3 view result, 4 remind to finish, 5 reminded.
         */
        public int button_status;

        /**
         * Missing numeric keys read as 0; missing or JSON-null names become empty strings.
         */
        public HomeworkCheckResult(JSONObject json) {
            order_id = json.optInt("order_id");
            mes_get_id = json.optInt("mes_get_id");
            uid_child = json.optLong("uid_child");
            real_name = json.isNull("real_name") ? "" : json.optString("real_name");
            child_real_name = json.isNull("child_real_name") ? "" : json.optString("child_real_name");
            tag_status = json.optInt("tag_status");
            button_status = json.optInt("button_status");
        }
    }

    public interface OnLookResultListener {
        /**
         * @param entity           null when the request failed, message then says why
         * @param order_idforstart the start id the page was asked with (0 = first page)
         */
        void onLookResult(LookResultEntity entity, int order_idforstart, String message);
    }

    /**
     * 21/84
     *
     * @param order_idforstart 上一页最后一条的 order_id，0 为第一页
     * @param order_type       排序：0 未批注优先，1 未提交优先，2 已批注优先
     * @param class_id         班级，0 为作业的唯一班级
     */
    public static void getLookResult(Activity activity, final int order_idforstart, int mes_send_id, int order_type, int class_id,
                                     final OnLookResultListener listener) {
        // The uid and identity always come from the logged-in account.
        IdentityBean identity = BaseData.getInstance(activity).getIdentity();
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(activity).uid);
            json.put("user_type", identity.user_type);
            json.put("school_id", identity.school_id);
            json.put("mes_send_id", mes_send_id);
            json.put("class_id", class_id);
            json.put("order_type", order_type);
            // The cursor is sent under the key last_id; 0 asks for the first page.
            json.put("last_id", order_idforstart);
            // The page size is the shared MyFans.PAGE_SIZE constant, so a page shorter than that
            // is the last one.
            json.put("page_size", MyFans.PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the body fails, nothing is sent and the listener is never called.
            return;
        }
        new TcpClient(activity, 21, Sub_HomeSchool.HOMEWORK_CHECK_RESULT, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // Without a listener the reply is ignored.
                if (listener == null) {
                    return;
                }
                if (result.isSuccessed()) {
                    try {
                        // order_idforstart is final so the callback can echo it back on every
                        // path: success, parse failure and request failure.
                        listener.onLookResult(new LookResultEntity(new JSONObject(result.getContent())), order_idforstart, "暂无数据");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not a JSON object gives a null entity with a data error
                        // text.
                        listener.onLookResult(null, order_idforstart, "数据异常");
                    }
                } else {
                    // A failed request gives a null entity with the reply content as the message.
                    listener.onLookResult(null, order_idforstart, result.getContent());
                }
            }
        }).start();
    }
}
