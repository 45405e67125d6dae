package garneRio.EduYunClient.net;

import android.content.Context;

/**
 * Called at most once per request, on a UI thread only when built with an Activity.
 */
public interface onTcpListener {

    /**
     * 回调
     * @param c 上下文
     * @param result 返回数据
     */
    public void onResult(Context c, TcpResult result);
}
