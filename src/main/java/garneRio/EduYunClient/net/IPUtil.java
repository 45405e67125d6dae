/*
 * Fetches the application server's address and port from the gateway with a JSON POST, caches them
 * in static fields and hands them to a listener. clearIP empties the cache so the next getIP call
 * asks the gateway again; both methods lock on the class, so a fetch and a clear never interleave.
 */
package garneRio.EduYunClient.net;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 向网关（NetworkUtils.SERVER_URL，GateServer.aspx）获取应用服务器的地址和端口，获取后缓存，
 * 请求失败时 TcpClient 调用 clearIP 重新获取
 */
public class IPUtil {
    /**
     * Cached server address; null or empty means the next getIP call queries the gateway.
     */
    public static String mIP;
    public static int mPort;

    public interface onGetIPListener {
        /**
         * @param ip 服务器地址，失败时为空
         */
        void result(String ip, int port);
    }

    /**
     * 在调用者线程上同步请求网关，结果通过 listener 返回
     */
    public static void getIP(onGetIPListener listener, String version, long uid) {
        // Callers that arrive during a fetch wait here, then find the cache filled and skip the
        // request.
        synchronized (IPUtil.class) {
            if (TextUtils.isEmpty(mIP)) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("os", 0);
                    json.put("version", version);
                    json.put("uid", uid);
                    String response = TcpClient.httpPost(NetworkUtils.SERVER_URL, json.toString());
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject object = new JSONObject(response);
                        String ip = object.optString("ip");
                        int port = object.optInt("port");
                        // A reply with no ip, or with a port of zero or less, leaves the cache
                        // empty, so the next call tries the gateway again.
                        if (!TextUtils.isEmpty(ip) && port > 0) {
                            mIP = ip;
                            mPort = port;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs outside the lock on the caller's thread, after a failure as well, and passes
        // whatever is cached at that moment.
        listener.result(mIP, mPort);
    }

    public static synchronized void clearIP() {
        mIP = null;
        mPort = 0;
    }
}
