/*
 * Sends apply-for operations over TCP and reports a yes/no result with an optional message. The
 * cancel shortcut delegates to the general operate method. That method packs the caller's identity
 * fields, the item id, the operate type and a reason into JSON, then starts a TcpClient. When the
 * reply arrives it moves to the main thread, parses the reply and notifies the listener, and on
 * success tells ApplyForSthFragment to update the item's status.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.fragment.ApplyForSthFragment;
import garneRio.EduYunClient.support.inf.onRequestBooleanListener;

public class ApplyFotSthRequest {
    //申领取消
    public static void requestApplyForCancel(Context context, IdentityBean identityBean, int id, onRequestBooleanListener listener) {
        // Cancel is operate type 0 with no reason, and the null reason goes out as an empty
        // string.
        requestApplyForOperate(context, identityBean, id, 0, null, listener);
    }

    public static void requestApplyForOperate(final Context context, IdentityBean identityBean, final int id, final int operate_type, String operateReason, final onRequestBooleanListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", identityBean.uid);
            object.put("school_id", identityBean.school_id);
            object.put("user_type", identityBean.user_type);
            object.put("class_id", identityBean.class_id);
            object.put("id", id);
            object.put("operate_type", operate_type);
            // A null or empty reason becomes "", so the operate_reason key is present in every
            // request.
            object.put("operate_reason", TextUtils.isEmpty(operateReason) ? "" : operateReason);
            TcpClient client = new TcpClient(context.getApplicationContext(), 4, 24, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, final TcpResult tcpResult) {
                    // The TCP callback is not assumed to be on the main thread, so posting to the
                    // main Looper lets the listener and the fragment update touch the UI.
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tcpResult.isSuccessed()) {
                                String content = tcpResult.getContent();
                                try {
                                    JSONObject object1 = new JSONObject(content);
                                    int res = object1.optInt("res");
                                    // Only a positive res counts as success. A missing res reads
                                    // as 0 through optInt and so fails, and the server's reason
                                    // string is passed to the listener.
                                    if (res > 0) {
                                        if (listener != null)
                                            listener.onRequestBooleanResult(true, null);
                                        // This runs after the listener and also runs when listener
                                        // is null, so the list status changes whatever the caller
                                        // passed.
                                        ApplyForSthFragment.updateApplyForItemStatus(context, id, operate_type);
                                    } else {
                                        if (listener != null)
                                            listener.onRequestBooleanResult(false, object1.optString("reason"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (listener != null)
                                        listener.onRequestBooleanResult(false, "json error");
                                }
                            } else {
                                // On a transport failure the TcpResult content is handed to the
                                // listener as the error message.
                                if (listener != null)
                                    listener.onRequestBooleanResult(false, tcpResult.getContent());
                            }
                        }
                    });
                }
            });
            client.start();
        } catch (JSONException e) {
            // A failure while building the JSON is only logged: the request is not sent and the
            // listener is not called.
            e.printStackTrace();
        }
    }
}
