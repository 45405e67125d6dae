/*
 * Sends notice-reminder requests over the app's TCP channel and reports the server's answer
 * through onRequestListener. noticeRemindAll calls noticeRemind with uid and uidChild set to 0 and
 * message_type_id set to 2. noticeRemind packs its arguments into a JSON object and sends it
 * through HostImpl as command 21, sub-command 10.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;

public class EduNoticeRequestUtils {

    /**
     * 发送通知提醒（全部）
     *
     * @param ctx
     * @param user_type      用户类型
     * @param classId        班级id
     * @param schoolId       学校id
     * @param mesSendId      消息发送明细id
     * @param onRequestListener
     */
    public static void noticeRemindAll(Activity ctx, int user_type, int classId, int schoolId, int mesSendId, final onRequestListener onRequestListener) {
        noticeRemind(ctx, 0, user_type, 0, classId, schoolId, mesSendId, 2, onRequestListener);
    }

    /**
     * request 21-10
     * 发送通知提醒
     *
     * @param ctx
     * @param uid            用户id
     * @param user_type      用户类型
     * @param uidChild       学生id
     * @param classId        班级id
     * @param schoolId       学校id
     * @param mesSendId      消息发送明细id
     * @param message_type_id 2.全部
     *  @param onRequestListener
     */

    public static void noticeRemind(Activity ctx, final long uid, final int user_type, final long uidChild, final int classId, final int schoolId, final int mesSendId, final int message_type_id, final onRequestListener onRequestListener) {
        // Every argument is sent under a fixed snake_case key, and zeros are sent as they are
        // rather than left out.
        JSONObject object = new JSONObject();
        try {
            object.put("uid", uid);
            object.put("user_type", user_type);
            object.put("uid_child", uidChild);
            object.put("class_id", classId);
            object.put("school_id", schoolId);
            object.put("mes_send_id", mesSendId);
            object.put("message_type_id", message_type_id);
        } catch (JSONException e) {
            // If a put fails, the partly filled object is still sent.
            e.printStackTrace();
        }
        // The listener runs when the TCP call returns.
        HostImpl.getHostInterface(ctx).startTcp(ctx, 21, 10, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context ctx, TcpResult result) {
                if (result.isSuccessed()) {
                    String content = result.getContent();
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // Success means the server's res field equals 1; a missing res reads as 0
                        // and counts as failure, with the reason text forwarded.
                        int res = jsonObject.optInt("res");
                        if (onRequestListener != null) {
                            onRequestListener.onResult(res == 1, jsonObject.optString("reason"));
                        }
                    } catch (JSONException e) {
                        // If the reply is not valid JSON, the listener is not called at all.
                        e.printStackTrace();
                    }
                } else {
                    if (onRequestListener != null) {
                        // On a transport failure, the raw result content is passed on as the
                        // message.
                        onRequestListener.onResult(false, result.getContent());
                    }
                }
            }
        });
    }
}
