/*
 * Callback that receives one event of type T; implementations must be Serializable.
 */
package garneRio.EduYunClient.plugin.plugin_live.receiver;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
