/*
 * Ends a live session on the server and reports its closing statistics. endLive sends the live_id,
 * and the callback builds an EndLiveEntity from the reply. When res is 1, the entity holds the
 * view count, score, amazing count and time span, plus the live_id, title and cover echoed from
 * the call's own arguments; any other res carries only the server's reason. The listener then gets
 * the entity and its reason, which stays null on success.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class EndLiveEntity implements Serializable {
    public int res;
    public String reason;
    public int view_count;
    public int score;
    public int amazing;
    public int live_id;
    public String time_span;
    public String title;
    public String time;
    public String cover;

    public static void endLive(Context context, final int live_id, final String title, final String cover, final OnNetRequestListener<EndLiveEntity> listenerEndLive) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("live_id", live_id);

            TcpClient getUserPlugins = new TcpClient(context, 27, Sub_SchoolLive.END_LIVE, jsonData.toString(), new onTcpListener() {

                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult == null) return;
                    // Only a reply whose main command is 27 and subcommand is END_LIVE is handled;
                    // a null or any other result is dropped without calling the listener.
                    if (tcpResult.getMaincommond() == 27 && tcpResult.getSubcommond() == Sub_SchoolLive.END_LIVE) {
                        if (tcpResult.isSuccessed()) {
                            try {
                                JSONObject data = new JSONObject(tcpResult.getContent());
                                EndLiveEntity endLiveEntity = new EndLiveEntity();
                                endLiveEntity.res = data.optInt("res");
                                if (endLiveEntity.res == 1) {
                                    endLiveEntity.view_count = data.optInt("view_count");
                                    endLiveEntity.score = data.optInt("score");
                                    endLiveEntity.amazing = data.optInt("amazing");
                                    endLiveEntity.time_span = data.optString("time_span");
                                    // These three are copied from endLive's arguments, not read
                                    // from the reply.
                                    endLiveEntity.live_id = live_id;
                                    endLiveEntity.title = title;
                                    endLiveEntity.cover = cover;
                                } else {
                                    endLiveEntity.reason = data.optString("reason");
                                }
                                if (null != listenerEndLive) {
                                    listenerEndLive.onRequest(endLiveEntity, endLiveEntity.reason);
                                }

                            } catch (JSONException e) {
                                // If the reply is not JSON, or the request body cannot be built
                                // further down, only a stack trace is printed and the listener is
                                // never called.
                                e.printStackTrace();
                            }

                        } else {
                            if (null != listenerEndLive) {
                                listenerEndLive.onRequest(null, tcpResult.getContent());
                            }
                        }
                    }
                }
            });
            getUserPlugins.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
