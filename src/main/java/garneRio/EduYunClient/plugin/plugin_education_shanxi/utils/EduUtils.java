package garneRio.EduYunClient.plugin.plugin_education_shanxi.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes a show's new view count, once it has been played, to the list rows showing it.
 */
public class EduUtils {
    /**
     * Guarded by the class lock. Holds each listener once, and never null.
     */
    private static final List<onRecordLiveViewCountListener> listeners = new ArrayList<>();

    public interface onRecordLiveViewCountListener {
        void onRecordLiveViewCount(int show_id, int record_live_view_count);
    }

    public static synchronized void addOnRecordLiveViewCountListener(onRecordLiveViewCountListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeOnRecordLiveViewCountListener(onRecordLiveViewCountListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells every registered row the new count of show_id; rows showing another show ignore it.
     */
    public static void recordLiveViewCount(int show_id, int record_live_view_count) {
        List<onRecordLiveViewCountListener> copy;
        synchronized (EduUtils.class) {
            // Copied under the lock, so a listener can add or remove itself during the callback.
            // Callbacks then run outside the lock.
            copy = new ArrayList<>(listeners);
        }
        // Every listener gets every count. Filtering by show_id is up to the listener.
        for (onRecordLiveViewCountListener listener : copy) {
            listener.onRecordLiveViewCount(show_id, record_live_view_count);
        }
    }
}
