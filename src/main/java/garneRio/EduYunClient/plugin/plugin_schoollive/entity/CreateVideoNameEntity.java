/*
 * Asks the server for a new video name and related values, then passes them as a
 * CreateVideoNameEntity to the caller's OnNetRequestListener. The request body is an empty JSON
 * object; the TcpClient is built and started here, and its callback fills res, reason, name,
 * cover, protocol and convention from the reply. On a failed result the listener gets null and the
 * raw content; when the reply cannot be parsed, only the stack trace is printed and the listener
 * is not called.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class CreateVideoNameEntity implements Serializable {
    public int res;
    public String reason;
    public String name;
    public String cover;
    public String protocol;
    public String convention;


    public static void create_video(Activity context, final OnNetRequestListener<CreateVideoNameEntity> listenerCreateVideo) {
        final JSONObject json = new JSONObject();
        // The listener may be null; every callback path checks it before use.
        TcpClient create_video = new TcpClient(context, 27, Sub_SchoolLive.CREATE_VEDIO_NAME, json.toString(), new onTcpListener() {

            @Override
            public void onResult(Context context, TcpResult tcpResult) {
                if (tcpResult.isSuccessed()) {
                    try {
                        JSONObject data = new JSONObject(tcpResult.getContent());
                        CreateVideoNameEntity createNameEntity = new CreateVideoNameEntity();
                        // Missing keys give 0 for res and empty strings for the text fields, since
                        // optInt and optString fall back to those values.
                        createNameEntity.res = data.optInt("res");
                        createNameEntity.reason = data.optString("reason");
                        createNameEntity.name = data.optString("name");
                        createNameEntity.cover = data.optString("cover");
                        createNameEntity.protocol = data.optString("protocol");
                        createNameEntity.convention = data.optString("convention");
                        if (null != listenerCreateVideo) {
                            listenerCreateVideo.onRequest(createNameEntity, null);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    if (null != listenerCreateVideo) {
                        listenerCreateVideo.onRequest(null, tcpResult.getContent());
                    }
                }
            }
        });
        create_video.start();
    }

}
