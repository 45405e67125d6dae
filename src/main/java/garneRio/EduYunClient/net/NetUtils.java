/*
 * Sends plain GET requests through OkHttpUtils and reports the device's connection type as one of
 * three int constants.
 */
package garneRio.EduYunClient.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Map;

/**
 * 普通HTTP请求（微信开放平台接口等）和网络状态
 */
public class NetUtils {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    /**
     * GET 请求，params 为空时只请求 url，结果在主线程回调
     */
    public static <T> void okGet(String url, Map<String, String> params, Callback<T> callback) {
        // params become query parameters on url, and callback receives the outcome once the
        // request completes.
        OkHttpUtils.get().url(url).params(params).build().execute(callback);
    }

    /**
     * @return 0 无网络，1 WIFI，2 移动网络
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than Wi-Fi, Ethernet for example, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }
}
