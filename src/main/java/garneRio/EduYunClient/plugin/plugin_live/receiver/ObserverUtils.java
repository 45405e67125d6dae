/*
 * Static helpers that maintain a caller-owned list of observers and deliver an event to every
 * observer in it.
 */
package garneRio.EduYunClient.plugin.plugin_live.receiver;

import java.util.ArrayList;
import java.util.List;

public class ObserverUtils {
    public static <T> void notifyObservers(List<Observer<T>> observers, T message) {
        if (observers == null || observers.isEmpty()) {
            return;
        }

        // Iterating a snapshot lets an observer register or unregister during onEvent without a
        // ConcurrentModificationException; such changes take effect from the next notification.
        List<Observer<T>> tmp = new ArrayList<>(observers.size());
        tmp.addAll(observers);

        for (Observer<T> observer : tmp) {
            observer.onEvent(message);
        }
    }

    /**
     * 注册应用侧消息或者事件监听
     */
    public static <T> void registerObservers(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (observers == null || observer == null) {
            return;
        }

        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }
}
