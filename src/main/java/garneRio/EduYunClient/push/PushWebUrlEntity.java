/*
 * Fetches the address behind a pushed web link. getPushWebUrl sends {"id": push_id} through
 * TcpClient on command pair 7/115. It reports to the listener either (url, null) or (null,
 * reason), and on some failures it does not call the listener at all.
 */
package garneRio.EduYunClient.push;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class PushWebUrlEntity {
    public static void getPushWebUrl(final Activity activity, final int push_id, final OnNetRequestListener<String> listener){
        JSONObject parmasObj = new JSONObject();
        try {
            parmasObj.put("id" , push_id);
            // The command pair 7/115 must match the check in onResult, or every reply is ignored.
            TcpClient getAdsTask = new TcpClient(activity, 7, 115, parmasObj.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            // A null result, or a reply for another command pair, returns without
                            // calling the listener.
                            if (result == null) {
                                return;
                            }
                            int mainCmd = result.getMaincommond();
                            int subCmd = result.getSubcommond();
                            if (!(mainCmd == 7 && subCmd == 115))
                                return;
                            if (result.isSuccessed()) {
                                String content = result.getContent();
                                try {
                                    JSONObject json = new JSONObject(content);
                                    // optInt gives 0 when "res" is missing, so a missing or zero
                                    // res is reported as failure with "reason"; any other value
                                    // returns "url".
                                    int res = json.optInt("res");
                                    if(res == 0){
                                        String reason = json.optString("reason");
                                        listener.onRequest(null , reason);
                                    }
                                    else{
                                        String webUrl = json.optString("url");
                                        listener.onRequest(webUrl , null);
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not valid JSON is printed and the listener
                                    // is never called.
                                    e.printStackTrace();
                                }
                            } else {
                                // On a failed request the raw reply content is passed as the error
                                // reason.
                                String reason = result.getContent();
                                listener.onRequest(null , reason);
                            }
                        }
                    }
            );
            // start sends the request; onResult runs later with the reply.
            getAdsTask.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
