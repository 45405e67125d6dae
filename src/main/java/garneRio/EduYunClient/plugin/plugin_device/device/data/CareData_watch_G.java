/*
 * Fetches the guardian contacts of a device over the host's TCP channel and hands them to a
 * listener on the main thread. getCareTel sends the device imei as a JSON request. The TCP
 * callback turns the reply's "CommonCares" array into instances through the private JSONObject
 * constructor, and every outcome passes through result, which posts to the main looper. A reply
 * counts as success only when its "res" field is 0; a missing "res" defaults to 1 and is reported
 * as a failure.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 守护人
 */

public class CareData_watch_G {
    public int IsOwner;//是否监护人 1是监护人，0不是监护人
    public String PhoneName;//关系昵称
    public String PhoneNumber;//手机号码
    public String Img;//头像
    /**
     * Read with optLong, so a reply without "Uid" leaves it at 0.
     */
    public long Uid;

    public CareData_watch_G() {
    }

    /**
     * Copies each field one by one; passing a null data throws NullPointerException.
     */
    public CareData_watch_G(CareData_watch_G data) {
        IsOwner = data.IsOwner;
        PhoneName = data.PhoneName;
        PhoneNumber = data.PhoneNumber;
        Img = data.Img;
        Uid = data.Uid;
    }

    /**
     * A null object leaves every field at its default. Each string is set only when its key is
     * present and not JSON null, so a JSON null stays a Java null instead of being turned into a
     * string.
     */
    private CareData_watch_G(JSONObject object) {
        if (object == null) {
            return;
        }
        IsOwner = object.optInt("IsOwner");
        if (!object.isNull("PhoneName")) {
            PhoneName = object.optString("PhoneName");
        }
        if (!object.isNull("PhoneNumber")) {
            PhoneNumber = object.optString("PhoneNumber");
        }
        if (!object.isNull("Img")) {
            Img = object.optString("Img");
        }
        Uid = object.optLong("Uid");
    }

    public interface CareTelListener {
        void result(List<CareData_watch_G> list, String reason);
    }

    public static void getCareTel(final Context context, DeviceData data, final CareTelListener listenner) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", data.imei);
            HostImpl.getHostInterface(context).startTcp(7, 62, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject content = new JSONObject(tcpResult.getContent());
                            int res = content.optInt("res",1);
                            // For example {"res":0} with no "CommonCares" array still succeeds and
                            // delivers an empty list, not null.
                            if(res == 0){
                                List<CareData_watch_G> list = new ArrayList<>();
                                JSONArray array = content.optJSONArray("CommonCares");
                                if(array != null){
                                    int length = array.length();
                                    for(int i = 0;i<length;i++){
                                        // getJSONObject throws if an element is not an object; the
                                        // catch below then reports the whole reply as a parse
                                        // failure.
                                        list.add(new CareData_watch_G(array.getJSONObject(i)));
                                    }
                                }
                                result(list,null,listenner);
                            }else{
                                result(null,"获取解析失败",listenner);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            result(null,"数据解析失败",listenner);
                        }
                    }else{
                        // On a transport failure the TCP content text itself is passed on as the
                        // reason.
                        result(null,tcpResult.getContent(),listenner);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换到主线程，返回结果，在主线程中更新界面
     */
    private static void result(final List<CareData_watch_G> list, final String reason, final CareTelListener listener){
        // With a null listener the result is dropped and nothing is posted.
        if(listener != null){
            // The Handler is bound to the main looper, so the listener runs on the UI thread
            // whatever thread the TCP callback used.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {listener.result(list,reason);
                }
            });
        }
    }
}
