/*
 * Holds one homework detail reply and fetches it. Both requestHomeworkDetail overloads pick a uid
 * and an identity and hand off to the private request, which builds the JSON body, sends it
 * through TcpClient and, when a listener is set, parses a successful reply into a new entity or
 * passes the failure text on. The no-argument constructor leaves every string empty and every
 * number 0, so an instance can also be filled field by field before it is serialized.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_HomeSchool;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * 作业详情（21/80）。page 决定返回的是作业内容、提交的答题还是批注
 * （HomeworkMoreDetailsActivity.HOMEWORK_CONTENT / SUBMIT_CONTENT / POSTIL_CONTENT）。
 * 也作为修改作业时传给 HomeworkAssignActivity 的 "IntentData"。
 */
public class HomeworkDetailEntity implements Serializable {
    /**
     * 1 normal; 0 show reason; -1 nothing to show for this page; -2 class service not bought
     * (gobuy is the purchase page).
     */
    public int res;
    /**
     * Every string field starts as an empty string and the JSON constructor keeps that rule, so
     * readers can call string methods on them without a null check.
     */
    public String reason = "";
    public String gobuy = "";
    public int mes_send_id;
    public int mes_get_id;
    public long uid_send;//发布者
    public String name_send = "";//发布者名称
    public String child_name = "";//提交答题的学生
    public String title = "";
    public String content = "";
    public String mes_pic = "";//图片地址，逗号分隔
    public String date = "";//发布/提交/批注时间
    /**
     * 0 none, 1 waiting for audit, 2 not passed, 3 not submitted, 4 submitted, 5 marked.
     */
    public int mes_status;
    public int is_muti_class;//1 发给多个班级
    public int need_commit;//1 需要提交答题结果
    public int mes;//1 同时发送短信
    public String class_ids = "";//发布的班级，逗号分隔
    public String class_names = "";
    public String share_title = "";
    public String share_content = "";
    public String share_url = "";

    public HomeworkDetailEntity() {
    }

    /**
     * Reads each field by its own key; a missing numeric key comes out as 0, and a missing or null
     * string key comes out as an empty string through optString below.
     */
    public HomeworkDetailEntity(JSONObject json) {
        res = json.optInt("res");
        reason = optString(json, "reason");
        gobuy = optString(json, "gobuy");
        mes_send_id = json.optInt("mes_send_id");
        mes_get_id = json.optInt("mes_get_id");
        uid_send = json.optLong("uid_send");
        name_send = optString(json, "name_send");
        child_name = optString(json, "child_name");
        title = optString(json, "title");
        content = optString(json, "content");
        mes_pic = optString(json, "mes_pic");
        date = optString(json, "date");
        mes_status = json.optInt("mes_status");
        is_muti_class = json.optInt("is_muti_class");
        need_commit = json.optInt("need_commit");
        mes = json.optInt("mes");
        class_ids = optString(json, "class_ids");
        class_names = optString(json, "class_names");
        share_title = optString(json, "share_title");
        share_content = optString(json, "share_content");
        share_url = optString(json, "share_url");
    }

    /**
     * isNull is true both for a missing key and for a JSON null; checking it first matters because
     * optString on a JSON null returns the text "null" rather than an empty string.
     */
    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key);
    }

    /**
     * 作业详情 21/80
     */
    public static void requestHomeworkDetail(Activity activity, int mes_send_id, int mes_get_id, int page,
                                             IdentityBean identity, OnNetRequestListener<HomeworkDetailEntity> listener) {
        // A non-zero uid in the given identity wins; with uid 0 the logged-in account's uid is
        // sent instead, e.g. identity.uid 0 and account uid 5001 sends 5001.
        long uid = identity.uid != 0 ? identity.uid : BaseData.getInstance(activity).uid;
        request(activity, uid, identity, mes_send_id, mes_get_id, page, listener);
    }

    /**
     * 从推送（类型 3）进入：推送的 originalID 为收件编号 mes_get_id，身份取自推送。
     */
    public static void requestHomeworkDetail(Activity activity, PushInfoEntity push, OnNetRequestListener<HomeworkDetailEntity> listener) {
        IdentityBean identity = new IdentityBean(push);
        long uid = push.uid != 0 ? push.uid : BaseData.getInstance(activity).uid;
        // The push path only knows the receive id, so mes_send_id and page both go out as 0; the
        // uid falls back to the account's uid the same way as the other overload.
        request(activity, uid, identity, 0, push.originalID_i, 0, listener);
    }

    private static void request(Activity activity, long uid, IdentityBean identity, int mes_send_id, int mes_get_id, int page,
                                final OnNetRequestListener<HomeworkDetailEntity> listener) {
        JSONObject json = new JSONObject();
        try {
            // All eight keys are always sent; the identity supplies the user type, school, class
            // and child.
            json.put("uid", uid);
            json.put("user_type", identity.user_type);
            json.put("school_id", identity.school_id);
            json.put("class_id", identity.class_id);
            json.put("uid_child", identity.uid_child);
            json.put("mes_send_id", mes_send_id);
            json.put("mes_get_id", mes_get_id);
            json.put("page", page);
        } catch (JSONException e) {
            // If building the body fails, the method returns without sending anything, and the
            // listener is never called.
            e.printStackTrace();
            return;
        }
        new TcpClient(activity, 21, Sub_HomeSchool.HOMEWORK_DETAIL, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // A null listener still lets the request run; the reply is just dropped.
                if (listener == null) {
                    return;
                }
                if (result.isSuccessed()) {
                    try {
                        // On success the error text is null; a reply body that is not a JSON
                        // object is reported as a data error with a null entity.
                        listener.onRequest(new HomeworkDetailEntity(new JSONObject(result.getContent())), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onRequest(null, "数据异常");
                    }
                } else {
                    // When the request fails, the reply content itself is passed on as the error
                    // text, with a null entity.
                    listener.onRequest(null, result.getContent());
                }
            }
        }).start();
    }
}
