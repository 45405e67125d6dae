/*
 * Models one whitelisted phone number bound to a device and loads a device's whole whitelist over
 * TCP. getWhiteTel sends the imei and expects the reply content to be a bare JSON array. It builds
 * one entry per element through the package-private JSONObject constructor. The list, or a failure
 * reason, reaches the listener on the main thread through result.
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
 * 设置：白名单电话
 */

public class WhiteTelData{
    /**
     * Stays 0 both when never set and when a reply lacks "id", so 0 cannot tell those cases apart.
     */
    public int id = 0;//唯一id
    public String imei;//绑定设备的imei
    public String tel;//电话号码
    public String phoneid;//设备订阅id
    public String phonename;//通话名字

    public WhiteTelData() {
    }

    public WhiteTelData(String imei) {
        this.imei = imei;
    }

    /**
     * Only code in this package can build entries from JSON. A null object leaves every field at
     * its default, and a string is set only when its key is present and not JSON null.
     */
    WhiteTelData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        this.id = jsonObject.optInt("id");
        if (!jsonObject.isNull("imei")) {
            this.imei = jsonObject.optString("imei");
        }
        if (!jsonObject.isNull("tel")) {
            this.tel = jsonObject.optString("tel");
        }
        if (!jsonObject.isNull("phoneid")) {
            this.phoneid = jsonObject.optString("phoneid");
        }
        if (!jsonObject.isNull("phonename")) {
            this.phonename = jsonObject.optString("phonename");
        }
    }

    /**
     * Copies each field; a null data throws NullPointerException.
     */
    public WhiteTelData(WhiteTelData data) {
        this.id = data.id;
        this.imei = data.imei;
        this.tel = data.tel;
        this.phoneid = data.phoneid;
        this.phonename = data.phonename;
    }

    public interface WhiteTelListener {
        void result(List<WhiteTelData> list, String reason);
    }

    public static void getWhiteTel(final Context context, DeviceData data, final WhiteTelListener listener) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", data.imei);
            HostImpl.getHostInterface(context).startTcp(7, 6, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        try {
                            List<WhiteTelData> list = new ArrayList<>();
                            // The content is parsed as an array directly, with no "res" wrapper;
                            // an object reply throws JSONException and is reported as a parse
                            // failure.
                            JSONArray array = new JSONArray(tcpResult.getContent());
                            int len = array.length();
                            for (int i = 0; i < len; i++) {
                                list.add(new WhiteTelData(array.getJSONObject(i)));
                            }
                            // An empty array delivers an empty list rather than null.
                            result(list, null, listener);
                        }catch (Exception e) {
                            e.printStackTrace();
                            result(null, "数据解析失败", listener);
                        }
                    }else{
                        result(null, tcpResult.getContent(), listener);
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
    static void result(final List<WhiteTelData> list, final String reason, final WhiteTelListener listener) {
        // This method is package-private, so other classes in the package can reuse the
        // main-thread delivery. A null listener drops the result.
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.result(list, reason);
                }
            });
        }
    }
}
