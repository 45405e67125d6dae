package garneRio.EduYunClient.webView.WebViewJavascriptBridge;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Catches the bridge's yy:// navigations for its BridgeWebView and gives each loaded page the
 * bridge script. Subclasses that override these methods must call super.
 */
public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView, Context context) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // RETURN_DATA also starts with SCHEME, so it has to be tested first.
        if (url.startsWith(BridgeWebView.RETURN_DATA)) {
            webView.handlerReturnData(url);
            return true;
        }
        if (url.startsWith(BridgeWebView.SCHEME)) {
            webView.flushMessageQueue();
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after every finished page, so each new page gets the bridge and the first one also
        // releases the waiting messages.
        webView.onPageLoaded();
    }
}
