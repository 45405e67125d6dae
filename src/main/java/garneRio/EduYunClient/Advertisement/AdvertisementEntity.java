/*
 * Requests the current advertisement from the server over a TCP call and publishes the first
 * returned entry as an AdvertisementEntity on the application object. update builds the JSON
 * request and starts the client. The response callback parses the reply, fills a new entity,
 * stores it in EduYunClientApp.entity and then calls OnUpdateListener.result. The listener gets no
 * arguments, so callers read the entity back from the application. No callback is made on network
 * failure, bad status, an empty list or a parse error.
 */
package garneRio.EduYunClient.Advertisement;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;

/**
 * Instances come only from update because the constructor is private.
 */
public class AdvertisementEntity {
    public String image_url;
    /**
     * Filled from the "module" key and 0 when absent; LoadingActivity opens web_url for 0 and
     * skips the advertisement otherwise.
     */
    public int oper_type;
    public int original_id;
    public String web_url;
    /**
     * Taken from "version"; optLong gives 0 when the key is missing.
     */
    public long version_num;
    private AdvertisementEntity() {
    }

    /**
     * 获取广告
     */
    public static void update(Activity activity, final OnUpdateListener listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("localversion", "");
            jsonObject.put("type", "0");
            jsonObject.put("uid", BaseData.getInstance(activity).uid);
            EduYunClientApp.putJsonFlavors(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new TcpClient(activity, NetworkUtils.WEB_ADVERTISEMENT_INFO_GET,                jsonObject.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed()) {
                    try {
                        JSONObject object = new JSONObject(result.getContent());
                        // A missing status defaults to 0 and is handled like any non-1 status:
                        // nothing happens.
                        int status = object.optInt("status", 0);
                        if (status == 1) {
                            AdvertisementEntity entity = new AdvertisementEntity();
                            entity.version_num = object.optLong("version");
                            JSONArray advertisement = object.optJSONArray("advertisement");
                            if (advertisement != null&&advertisement.length()>0) {
                                // The entity is only stored on the application inside this check,
                                // so a null listener also leaves the application's entity
                                // unchanged.
                                if (listener != null) {
                                    // 只加载第一个广告
                                    JSONObject object1 = advertisement.getJSONObject(0);
                                    // The isNull guard keeps the field null for a JSON null, since
                                    // optString would otherwise turn it into the text "null".
                                    if (!object1.isNull("image_url")) {
                                        entity.image_url = object1.optString("image_url");
                                    }
                                    entity.oper_type = object1.optInt("module");
                                    entity.original_id = object1.optInt("original_id");
                                    if (!object1.isNull("website_url")) {
                                        entity.web_url = object1.optString("website_url");
                                    }
                                    EduYunClientApp myApplication = EduYunClientApp.getInstance(context);
                                    // Stored before result() so the listener can read it from the
                                    // application.
                                    myApplication.entity = entity;
                                    listener.result();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed content is only logged, and the listener is not called.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Called on success only; implementations fetch the data from EduYunClientApp.entity.
     */
    public interface OnUpdateListener {
        void result();
    }
}
