/*
 * Handler base that adds shortcuts for posting a message by code, optionally with an object, to
 * the handler's own looper. Subclasses override handleMessage, which does nothing here.
 */
package garneRio.EduYunClient.net.handler;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class EduHandler extends Handler implements IMessageDefine {

    protected Context mContext;

    public EduHandler() {
        super();
    }

    /**
     * Only stores the context. The implicit no-argument super call binds this handler to the
     * calling thread's looper.
     */
    public EduHandler(Context context) {
        mContext = context;
    }

    /**
     * The thread must already be started, or getLooper returns null.
     */
    public EduHandler(HandlerThread thread){
        super(thread.getLooper());
    }

    /**
     * 发送消息
     * @param what
     */
    public void sendMessage(int what) {
        obtainMessage(what).sendToTarget();
    }

    /**
     * 发送消息
     * @param what
     * @param obj
     */
    public void sendMessage(int what, Object obj) {
        obtainMessage(what, obj).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
