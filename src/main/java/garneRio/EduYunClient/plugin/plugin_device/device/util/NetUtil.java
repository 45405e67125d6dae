/*
 * Sends delete and unbind requests for a device over the host's TCP channel, each carrying a JSON
 * body with only the device imei. On success both refresh the device list through
 * DeviceListActivity before reporting. Every outcome reaches the caller through netResult, which
 * posts it to the main thread.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListActivity;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;

public class NetUtil {
    public static void requestDelDevice(Context context, DeviceData data, final onRequestListener listener) {
        // A null device returns at once and the listener is never called.
        if (data == null) return;
        try {
            JSONObject object = new JSONObject();
            object.put("imei", data.imei);
            HostImpl.getHostInterface(context).startTcp(3, 23, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(result.getContent());
                        } catch (Exception e) {
                        }
                        if (json == null) {
                            netResult(false, "json异常", listener);
                        } else {
                            // Delete success needs a JSON object whose "res" is 1; a missing "res"
                            // counts as 0, a failure.
                            if (json.optInt("res", 0) == 1) {
                                DeviceListActivity.updatedevicelist(context);
                                netResult(true, null, listener);
                            } else {
                                netResult(false, "删除设备失败", listener);
                            }
                        }
                    } else {
                        // On transport failure the result content is handed to the listener as the
                        // message.
                        netResult(false, result.getContent(), listener);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void requestUnbindDevice(Context context, DeviceData data, final onRequestListener listener) {
        if (data == null) return;
        try {
            JSONObject object = new JSONObject();
            object.put("imei", data.imei);
            HostImpl.getHostInterface(context).startTcp(7, 41, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        // Unlike delete, unbind reads the content as a bare integer, and 0 means
                        // success.
                        int res = Integer.parseInt(result.getContent());
                        if (res == 0) {
                            DeviceListActivity.updatedevicelist(context);
                            netResult(true, null, listener);
                        } else {
                            netResult(false, "解除绑定失败", listener);
                        }
                    } else {
                        netResult(false, result.getContent(), listener);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posting to the main looper lets listeners touch views even when the TCP callback runs on
     * another thread. With a null listener nothing is posted, though the list refresh has already
     * run.
     */
    private static void netResult(final boolean b, final String s, final onRequestListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(b, s);
                }
            });
        }
    }
}
