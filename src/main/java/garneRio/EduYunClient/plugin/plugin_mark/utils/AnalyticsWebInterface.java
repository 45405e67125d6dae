/*
 * Bridges page scripts to native code: postMessage, callable from JavaScript, forwards each
 * message string to every registered listener in registration order. Adding the same listener
 * twice makes it receive each message twice, and remove drops one registration.
 */
package garneRio.EduYunClient.plugin.plugin_mark.utils;

import android.webkit.JavascriptInterface;

import java.util.ArrayList;

public class AnalyticsWebInterface {
    private ArrayList<AnalyticsWebListener> webListeners = new ArrayList<>();

    public void addListeners(AnalyticsWebListener analyticsWebListener) {
        webListeners.add(analyticsWebListener);
    }

    public void removeListener(AnalyticsWebListener analyticsWebListener) {
        webListeners.remove(analyticsWebListener);
    }

    @JavascriptInterface
    public void postMessage(String message) {
        for (AnalyticsWebListener analyticsWebListener : webListeners) {
            analyticsWebListener.onPostMessage(message);
        }
    }

    public interface AnalyticsWebListener {
        public void onPostMessage(String message);
    }

}
