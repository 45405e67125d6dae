/*
 * Sends a thumb-up count for a live room over TCP and hands the parsed reply back as an instance
 * of this class. setLiveThumbUp puts live_id and count into a JSON body and sends it with command
 * 27 and the AMAZING sub-command. On a successful result it copies res, reason and count from the
 * reply and passes the object to the listener. When the result is not successful the listener is
 * never called.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 直播点赞功能
 */

public class LiveThumbUpEntitiy {
    public int res;
    public String reason;
    public int count;

    /**
     * The context is cast to Activity, so passing any other kind of Context throws
     * ClassCastException before a request is built. The listener may be null.
     */
    public static void setLiveThumbUp(final Context context, int live_id, int count, final OnNetRequestListener<LiveThumbUpEntitiy> listener) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("live_id", live_id);
            jo.put("count",count);
            // The TcpClient is constructed here directly rather than through the host interface,
            // so the trailing start() call is what actually sends the request.
            new TcpClient((Activity) context, 27, Sub_SchoolLive.AMAZING, jo.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            LiveThumbUpEntitiy obj = new LiveThumbUpEntitiy();
                            obj.res = json.optInt("res");
                            obj.reason = json.optString("reason");
                            obj.count = json.optInt("count");
                            if(listener != null){
                                listener.onRequest(obj,null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that cannot be parsed reaches the listener as a null object
                            // plus the raw content, but only when that content is non-empty; an
                            // empty body produces no callback at all.
                            if (listener != null && !StringFormatUtil.isStringEmpty(result.getContent())) {
                                listener.onRequest(null,result.getContent());
                            }
                        }
                    }
                }
            }).start();
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
