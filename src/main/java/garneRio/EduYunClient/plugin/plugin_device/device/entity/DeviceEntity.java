/*
 * Holds a device's settings profile: SOS and center numbers, vibrate and fence-alert flags, SIM
 * number and child details. getDeviceInfo loads it over TCP by sending the imei. When the reply
 * has "res" equal to 1, it copies each field out of the flat reply object into a new entity. The
 * listener is called directly inside the TCP callback rather than posted to the main looper.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.entity;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

public class DeviceEntity {
    public String imei;
    public String sos1;
    public String sos2;
    public String sos3;
    /**
     * The counts are kept as strings, exactly as optString returns them.
     */
    public String sos_count;
    public String center_count;
    public String center;     //中心号码
    public int viberate;      //（0.关，1.开），
    public int fencealert;    //（0关，1开）
    public String tel;  //（sim卡号）
    /**
     * Read with optLong, so a missing "uid_child" gives 0.
     */
    public long uid_child;//幼儿uid
    public String child_name;//幼儿呢称
    public String img;
    public String img_thumbnail;

    public interface onDeviceInfoListener{
        void onDeviceInfo(DeviceEntity entity,String errorReason);
    }

    /**
     * The activity serves both as the context for getHostInterface and as the first argument of
     * this startTcp overload.
     */
    public static void getDeviceInfo(Activity activity, String imei, final onDeviceInfoListener listener){
        // This check is needed because the listener is called below without a null check.
        if(listener == null){
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("imei",imei);
            HostImpl.getHostInterface(activity).startTcp(activity, 28, 1, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if(tcpResult.isSuccessed()){
                        try {
                            JSONObject json = new JSONObject(tcpResult.getContent().toString());
                            // optLong gives 0 for a missing "res", so such a reply is treated as a
                            // failure; only {"res":1,...} builds an entity.
                            if(json.optLong("res") == 1){
                                //如果成功
                                DeviceEntity entity = new DeviceEntity();
                                // optString returns an empty string for a missing key, so these
                                // string fields are not left null when a key is absent.
                                entity.imei = json.optString("imei");
                                entity.sos1 = json.optString("sos1");
                                entity.sos2 = json.optString("sos2");
                                entity.sos3 = json.optString("sos3");
                                entity.sos_count = json.optString("sos_count");
                                entity.center_count = json.optString("center_count");
                                entity.center = json.optString("center");
                                entity.viberate = json.optInt("viberate");
                                entity.fencealert = json.optInt("fencealert");
                                entity.tel = json.optString("tel");
                                entity.uid_child = json.optLong("uid_child");
                                entity.child_name = json.optString("child_name");
                                entity.img = json.optString("img");
                                entity.img_thumbnail = json.optString("img_thumbnail");
                                listener.onDeviceInfo(entity,null);
                            }else{
                                //失败
                                listener.onDeviceInfo(null,json.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // A transport failure gets this fixed text, not the TCP content.
                        listener.onDeviceInfo(null,"request failed");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
