package garneRio.EduYunClient.plugin.plugin_commonutils.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码界面无操作5分钟后自动关闭，节省电量。onActivity 重新计时。
 */
public class InactivityTimer {

    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            // Nothing to do if the activity is already closing.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    };
    private boolean paused = false;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /**
     * 有操作（如识别到结果）时重新开始计时
     */
    public synchronized void onActivity() {
        // The pending task is always cancelled first, so at most one finish is ever queued.
        handler.removeCallbacks(finishTask);
        // While paused nothing is scheduled; onResume starts a full new interval.
        if (!paused) {
            handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
        }
    }

    public synchronized void onPause() {
        paused = true;
        handler.removeCallbacks(finishTask);
    }

    public synchronized void onResume() {
        paused = false;
        onActivity();
    }

    /**
     * Leaves nothing pending. Only onResume schedules again, since onActivity does nothing while
     * paused.
     */
    public synchronized void shutdown() {
        paused = true;
        handler.removeCallbacks(finishTask);
    }
}
