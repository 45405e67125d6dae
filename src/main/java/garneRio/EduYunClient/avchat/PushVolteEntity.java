package garneRio.EduYunClient.avchat;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.commond.MainCommond;
import garneRio.EduYunClient.net.commond.Sub_Live;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 通知服务器音视频通话的开始/结束，由服务器推送给对方（推送 41：音/视频通话）。
 * The requests go through the application's connection, so they are still sent when the call
 * screen closes right after; their replies are not needed.
 */
public class PushVolteEntity {

    /**
     * 去电已发起：推送给被叫
     *
     * @param chatId 通话id
     * @param accid  被叫的云信账号
     * @param uid    被叫的用户id
     * @param type   通话类型（1 语音，2 视频）
     */
    public static void pushVolte(Activity activity, long chatId, String accid, long uid, int type) {
        try {
            JSONObject object = new JSONObject();
            object.put("chat_id", chatId);
            object.put("accid", accid);
            object.put("uid", uid);
            object.put("type", type);
            HostImpl.getHostInterface(activity).startTcp(MainCommond.MDM_NETEASE_IM, Sub_Live.PUSH_VOLTE, object.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通话已挂断：通知对方
     */
    public static void closeVolte(Activity activity, long chatId, long uid, int type) {
        try {
            JSONObject object = new JSONObject();
            object.put("chat_id", chatId);
            object.put("uid", uid);
            object.put("type", type);
            HostImpl.getHostInterface(activity).startTcp(MainCommond.MDM_NETEASE_IM, Sub_Live.PUSH_CLOSE_VOLTE, object.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
