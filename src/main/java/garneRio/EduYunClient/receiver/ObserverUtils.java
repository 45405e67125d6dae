/*
 * Static helpers that keep plain observer lists and send one message to every registered observer.
 */
package garneRio.EduYunClient.receiver;

import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ObserverUtils {
    public static <T> void notifyObservers(List<Observer<T>> observers, T message) {
        if (observers != null && !observers.isEmpty()) {
            // Iterating over a snapshot lets an observer register or unregister inside onEvent
            // without a ConcurrentModificationException on the original list.
            List<Observer<T>> copy = new ArrayList<>(observers.size());
            copy.addAll(observers);
            Iterator<Observer<T>> iterator = copy.iterator();

            while(iterator.hasNext()) {
                Observer<T> observer = iterator.next();
                observer.onEvent(message);
            }
        }
    }

    public static <T> void registerObservers(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (observers != null && observer != null) {
            if (register) {
                // There is no duplicate check: registering the same observer twice makes it fire
                // twice, and one unregister removes only the first entry.
                observers.add(observer);
            } else {
                observers.remove(observer);
            }

        }
    }
}
