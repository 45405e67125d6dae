/*
 * Sends a homework reminder and reports the outcome as an integer code plus a message.
 * getHomeworkRemaid builds the body from the logged-in account and the caller's homework, class
 * and child ids, sends it through TcpClient, and reads res and reason from the reply, filling in a
 * default text when the server sends none.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_HomeSchool;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * 作业提醒（21/86）
 */
public class HomeworkRemaidEntity {

    /**
     * Reminds one child (uid_child) or, with uid_child 0, everyone who still has to act; class_id
     * 0 means every class the homework went to. The listener gets res: 1 reminded, 0 failed
     * (also for a failed request), -1 already done or reminder limit reached; msg is the server's
     * text.
     */
    public static void getHomeworkRemaid(Activity activity, int mes_send_id, int class_id, long uid_child,
                                         final OnNetRequestListener<Integer> listener) {
        // The uid, user type and school always come from the logged-in account.
        IdentityBean identity = BaseData.getInstance(activity).getIdentity();
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(activity).uid);
            json.put("user_type", identity.user_type);
            json.put("school_id", identity.school_id);
            json.put("mes_send_id", mes_send_id);
            json.put("class_id", class_id);
            json.put("uid_child", uid_child);
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the body fails, nothing is sent and the listener is never called.
            return;
        }
        new TcpClient(activity, 21, Sub_HomeSchool.HOMEWORK_REMAID, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (listener == null) {
                    return;
                }
                if (result.isSuccessed()) {
                    try {
                        JSONObject content = new JSONObject(result.getContent());
                        int res = content.optInt("res");
                        // A missing or JSON-null reason becomes an empty string, which the next
                        // step replaces with a default.
                        String reason = content.isNull("reason") ? "" : content.optString("reason");
                        if (TextUtils.isEmpty(reason)) {
                            // The default text is picked from res: for example res -1 with an
                            // empty reason yields the "already viewed or limit reached" text, and
                            // any value other than 1 or -1 yields the failure text.
                            reason = res == 1 ? "提醒成功" : (res == -1 ? "已经查看或提醒次数达到上限" : "提醒失败");
                        }
                        listener.onRequest(res, reason);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not a JSON object reports 0, the same code as a failed
                        // reminder.
                        listener.onRequest(0, "数据异常");
                    }
                } else {
                    // A failed request also reports 0, with the reply content as the message.
                    listener.onRequest(0, result.getContent());
                }
            }
        }).start();
    }
}
