/*
 * Blocks in-page navigation: returning true from the string-URL callback tells the WebView the
 * load is handled, so nothing loads.
 */
package garneRio.EduYunClient.plugin.plugin_mark.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class XXWebViewClient extends WebViewClient {
    public XXWebViewClient(){

    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return true;
    }
}
