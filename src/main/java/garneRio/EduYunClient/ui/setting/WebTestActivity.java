/*
 * Opens a page in a full-screen WebView by HTTP POST, using a URL and a body passed in the
 * launching intent, and copies the page title into the title bar. postWeb stores both values under
 * two extra keys, and onCreate reads them back. onCreate then sets up the WebView settings, the
 * download handler, the chrome client and the view client before it sends the POST. The lifecycle
 * methods pass resume and pause on to the WebView, and onDestroy detaches it and destroys it. The
 * back key and the title's left button both go through onBackPressed, which steps back in the web
 * history before closing the screen.
 */
package garneRio.EduYunClient.ui.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.webView.AndroidBug5497Workaround;

public class WebTestActivity extends BaseTitleActivity {

    private WebView mWeb;

    /**
     * The two extra keys must match the ones onCreate reads. pushData becomes the POST body and
     * must be non-null, because onCreate converts it to bytes directly.
     */
    public static void postWeb(Activity activity, String url, String pushData) {
        Intent intent = new Intent(activity, WebTestActivity.class);
        intent.putExtra("IntentData", url);
        intent.putExtra("intent_data_push", pushData);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat and later the status bar is translucent, so the page can draw under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        mWeb = new WebView(this);
        setContentView(mWeb);

        AndroidBug5497Workaround.assistActivity(this);

        Intent intent = getIntent();
        String url = intent.getStringExtra("IntentData");
        String post = intent.getStringExtra("intent_data_push");

        mWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWeb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWeb.getSettings().setJavaScriptEnabled(true);
        // The test is strictly greater than LOLLIPOP, so the mixed-content mode is set only from
        // API 22 up. Compatibility mode lets an HTTPS page load some HTTP sub-resources.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            mWeb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWeb.getSettings().setBlockNetworkImage(false);
        mWeb.getSettings().setDomStorageEnabled(true);

        // The WebView does not download files itself; each download URL is passed to whichever app
        // handles ACTION_VIEW for it.
        mWeb.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app answers ACTION_VIEW for this URL, so the download is dropped.
                }
            }
        });
        mWeb.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            // Empty titles are ignored, so the title bar keeps its last text.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    setTitleMiddle(title);
                }
            }
        });

        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    setTitleMiddle(title);
                }
            }
        });
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        mWeb.postUrl(url, post.getBytes());
    }

    @Override
    public void onResume() {
        super.onResume();
        mWeb.onResume();
    }

    @Override
    public void onPause() {
        // The WebView is paused before the activity's own onPause runs; onResume resumes them in
        // the opposite order.
        mWeb.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The WebView is detached from its parent before destroy(), because a WebView must not be
        // destroyed while it is still attached.
        ViewGroup parent = (ViewGroup) mWeb.getParent();
        if (parent != null) {
            parent.removeView(mWeb);
        }
        mWeb.removeAllViews();
        mWeb.destroy();
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        onBackPressed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back-key event is consumed. Only ACTION_UP acts on it, so one press calls
        // onBackPressed once, not once for down and again for up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history; the screen closes only when there is no
        // earlier page.
        if (mWeb.canGoBack()) {
            mWeb.goBack();
        } else {
            finish();
        }
    }


}
