/*
 * Shows a web resource centre full-screen in a WebView and mirrors each loaded page's title into
 * the title bar. The static launcher passes an optional URL, and onCreate configures the WebView,
 * picks the URL to load, and shows a one-time tip next to the close button. Page titles from both
 * the chrome client and the page-finished callback go through getTitleStr before display. Back
 * steps through WebView history, the close button finishes the activity, and the lifecycle methods
 * forward resume, pause and destroy to the WebView.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.GanKaoConfig;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonTipDialog;

/**
 * 山西的资源中心（针对甘考域名的访问）
 */

public class ShanxiResourseCenterActivity extends BaseTitleActivity {
    public WebView mWebView;

    /**
     * The URL is only put in the extra when it is non-empty, so a missing or empty URL makes
     * onCreate fall back to the default login URL.
     */
    public static void shanxiResourseCenter(Activity activity, String url) {
        Intent intent = new Intent(activity, ShanxiResourseCenterActivity.class);
        if (!TextUtils.isEmpty(url))
            intent.putExtra("IntentData", url);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        WebSettings mWebSeting = mWebView.getSettings();
        mWebSeting.setJavaScriptCanOpenWindowsAutomatically(true);//允许js打开新窗口
        mWebSeting.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        mWebSeting.setJavaScriptEnabled(true);//允许js执行
        // The user agent becomes the WebView's default string followed by "; sjsh/" and the app's
        // version name.
        StringBuilder ua = new StringBuilder();
        ua.append(mWebSeting.getUserAgentString());
        ua.append("; sjsh/").append(EduYunClientApp.getInstance(this).getAppVersionName());
        mWebSeting.setUserAgentString(ua.toString());//自定义UA

        mWebSeting.setDomStorageEnabled(true);//设置使用DOM Storage
        // The strict comparison means this runs on API 22 and above, not on API 21 itself.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            mWebSeting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//解决部分https下面，http混读问题（在5.0加了）
        }

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The WebView does not download the file itself; the URL is handed to whatever
                // external app answers ACTION_VIEW.
                Uri download_url = Uri.parse(url);
                Intent intent;
                intent = new Intent(Intent.ACTION_VIEW, download_url);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app answers ACTION_VIEW for this URL, so the download is dropped.
                }
            }
        });
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A null or empty cleaned title leaves the current title-bar text unchanged.
                String t = getTitleStr(title);
                if (!TextUtils.isEmpty(t)) {
                    setTitleMiddle(t);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

        });

        String url = getIntent().getStringExtra("IntentData");
        if (TextUtils.isEmpty(url)) {
            url = GanKaoConfig.getGanKaoLoginUrl(this);
        } else if (url.indexOf("?") <= 0) {
            url = GanKaoConfig.getGanKaoLoginUrl(this, url);
        }
        mWebView.loadUrl(url);
        final View rightView = getTitleBar().getRightView();
        // The tip needs the close button's laid-out position, so it waits for the first global
        // layout and removes itself at once, showing the tip only once per creation.
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rightView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                CommonTipDialog.CommonTipParam tipParam = new CommonTipDialog.CommonTipParam();
                tipParam.resId = R.drawable.tip_shanxi_resourse_center_close;
                tipParam.size = 242f * 2f;
                tipParam.tip_size = 80f * 2f;
                tipParam.tip_pos = 40f * 2f;
                CommonTipDialog.checkTip(ShanxiResourseCenterActivity.this, CommonTipDialog.getTipKey(ShanxiResourseCenterActivity.this), tipParam, getTitleBar().getRightView());
            }
        };
        rightView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView is resumed after the activity and paused before it, so its state follows the
        // activity lifecycle.
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            // The WebView is detached from its parent before destroy() so the view tree stops
            // holding a destroyed view.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Both error callbacks only defer to super. onPageFinished re-reads the finished page's title
     * so the title bar also updates when the title is set without an onReceivedTitle call.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String t = getTitleStr(view.getTitle());
            if (!TextUtils.isEmpty(t)) {
                setTitleMiddle(t);
            }
        }
    }

    /**
     * Text that getTitleStr puts in place of the matched site name in page titles.
     */
    private final static String REPLACE_STR = "世纪守护";

    @Override
    public void onClickLeft() {
        onBackPressed();
    }

    @Override
    public void onClickRight() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key and the left title button go back through page history first, and leave
        // only when there is no page left to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void initTitle() {
        // Sets a default title that shows until a page title arrives, and adds a right icon whose
        // click, handled in onClickRight, finishes the activity.
        setDefaultBack();
        ImageView rightView = new ImageView(this);
        rightView.setImageResource(R.drawable.back_close);
        rightView.setDuplicateParentStateEnabled(true);
        setTitleRight(rightView);
        setTitleMiddle("资源中心");
    }

    /**
     * Returns null for a null or empty title. A title starting with "-" becomes REPLACE_STR, and
     * "A-B" is cut to "A". The longer phrase is replaced first because it contains the shorter
     * one, and replacing the shorter one first would leave the rest of the longer phrase behind.
     */
    private String getTitleStr(String title) {
        if (!TextUtils.isEmpty(title)) {
            int index = title.indexOf("-");
            if (index == 0) {
                return REPLACE_STR;
            }
            if (index > 0) {
                title = title.substring(0, index);
            }
            title = title.replaceAll("赶考状元", REPLACE_STR);
            title = title.replaceAll("赶考", REPLACE_STR);
            return title;
        }
        return null;
    }
}
