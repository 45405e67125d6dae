/*
 * Sends the request that publishes one exam and reports the server's reason text. examPublish
 * posts exam_id under command 21/61 and uses the reply's res to report either success or an error
 * through the listener.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.bean;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * Holds no state; it only groups the static request method.
 */
public class ExamPublishEntity {
    /**
     * @param exam_id  考试id
     * @param listener 只需要reason
     */
    public static void examPublish(Context context, int exam_id, final OnNetRequestListener<String> listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("exam_id", exam_id);
            // The callback checks the reply against the same 21/61 pair before reading it.
            TcpClient client = new TcpClient(context, 21, 61, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context c, TcpResult result) {
                    if (result == null)
                        return;
                    if (result.getMaincommond() == 21
                            && result.getSubcommond() == 61) {
                        if (result.isSuccessed()) {
                            JSONObject json = null;
                            try {
                                json = new JSONObject(result.getContent());
                                // A res of 0, or a missing res, passes reason as the error. Any
                                // other value passes reason as the result, and an unparsable reply
                                // only prints the exception.
                                if (json.optInt("res") == 0) {
                                    listener.onRequest(null, json.optString("reason"));
                                } else {
                                    listener.onRequest(json.optString("reason"), null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            //服务器返回出错
                            if (!TextUtils.isEmpty(result.getContent())) {
                                // Runs only for non-empty error content; a failure with empty
                                // content produces no callback.
                                listener.onRequest(null, result.getContent());
                            }
                        }
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
