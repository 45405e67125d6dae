/*
 * Delivers one finished list of loaded results of type T.
 */
package garneRio.EduYunClient.plugin.plugin_live.cursors.loadercallbacks;

import java.util.List;

public interface FileResultCallback<T> {

    void onResultCallback(List<T> dataList);

}
