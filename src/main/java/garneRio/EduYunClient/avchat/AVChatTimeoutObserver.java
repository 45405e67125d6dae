package garneRio.EduYunClient.avchat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话超时：注册后开始计时，到时仍未注销（即通话未建立）就通知观察者。
 * An outgoing call waits 45 s for the peer, an incoming one rings 55 s. Unregistering the last
 * observer stops the timer.
 */
public class AVChatTimeoutObserver {
    private static final long OUTGOING_TIMEOUT = 45 * 1000;
    private static final long INCOMING_TIMEOUT = 55 * 1000;

    private static AVChatTimeoutObserver instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Observer<Integer>> mObservers = new ArrayList<>();

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            for (Observer<Integer> observer : new ArrayList<>(mObservers)) {
                observer.onEvent(0);
            }
        }
    };

    private AVChatTimeoutObserver() {
    }

    public static synchronized AVChatTimeoutObserver getInstance(Context context) {
        if (instance == null) {
            instance = new AVChatTimeoutObserver();
        }
        return instance;
    }

    /**
     * @param incoming true for a call being received (longer ringing time)
     */
    public void observeTimeoutNotification(Observer<Integer> observer, boolean register, boolean incoming) {
        if (observer == null) {
            return;
        }
        if (register) {
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
            mHandler.removeCallbacks(mTimeoutRunnable);
            mHandler.postDelayed(mTimeoutRunnable, incoming ? INCOMING_TIMEOUT : OUTGOING_TIMEOUT);
        } else {
            mObservers.remove(observer);
            if (mObservers.isEmpty()) {
                mHandler.removeCallbacks(mTimeoutRunnable);
            }
        }
    }
}
