/*
 * Generic web screen that loads what the launching XXWebInterfaceData describes and lets the page
 * drive the app through the shared XXWebInterfaceGroup bridge, exposed to JavaScript as
 * "AnalyticsWebInterface". The activity is registered with the group while alive, and page
 * messages arrive through onPostMessage and onLoginInvalid. The back key goes to the page's
 * onClickBack function unless loading failed or a load is in progress.
 */
package garneRio.EduYunClient.plugin.plugin_mark.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.githang.statusbar.StatusBarCompat;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_mark.web.XXWebInterfaceData;
import garneRio.EduYunClient.plugin.plugin_mark.web.XXWebInterfaceGroup;
import garneRio.EduYunClient.plugin.plugin_mark.web.XXWebInterfaceListener;
import garneRio.EduYunClient.plugin.plugin_mark.web.XXWebViewClient;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class ElephantWebActivity extends BaseActivity implements XXWebInterfaceListener {

    private XXWebInterfaceData mWebData;
    private boolean mWebError = false;
    protected WebView mWebView;
    private ProgressBar pbProgress;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elephant_web);
        StatusBarCompat.setStatusBarColor(this,
                getResources().getColor(R.color.colorBlackFirst),false);
        // initView must run first because doWebData needs mWebView.
        initView();
        mWebData=(XXWebInterfaceData) getIntent().getSerializableExtra("IntentData");
        // With no data the activity closes when isMustIntent returns true, as it does here; a
        // subclass returning false keeps an empty web view open.
        if(mWebData==null) {
            if (isMustIntent()) {
                finish();
            }
        }else {
            XXWebInterfaceData.doWebData(this, mWebView, mWebData);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full-screen mode is applied again on every start, so it holds after returning from the
        // background; the flag comes from the latest data, including data from onPostMessage.
        if(mWebData!=null && mWebData.isFullScreen!=null){
            XXWebInterfaceData.checkFullScreen(this, mWebData.isFullScreen);
        }
    }

    private void initView() {
        mWebView = (WebView)findViewById(R.id.elephant_web_view);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Mixed content mode is set only on API levels above 21.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.setWebViewClient(new MyWebViewClient());
        XXWebInterfaceGroup webInterfaceGroup = XXWebInterfaceGroup.getInstance(this);
        webInterfaceGroup.addWebInterfaceData(this);
        mWebView.addJavascriptInterface(webInterfaceGroup,"AnalyticsWebInterface");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    pbProgress.setVisibility(View.GONE);
                } else {
                    // Shows the bar again when a new load starts after an earlier one hid it;
                    // onBackPressed treats a visible bar as loading.
                    if(pbProgress.getVisibility()!=View.VISIBLE)pbProgress.setVisibility(View.VISIBLE);
                    pbProgress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        pbProgress=(ProgressBar)findViewById(R.id.elephant_web_view_progress);
    }
    @Override
    public void onDestroy() {
        // The WebView is torn down and the activity removed from the shared group before
        // super.onDestroy.
        mWebView.removeAllViews();
        mWebView.destroy();
        XXWebInterfaceGroup.getInstance(this).removeWebInterfaceData(this);
        super.onDestroy();
    }

    private class MyWebViewClient extends XXWebViewClient {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Stays true for the rest of the activity's life, so every later back press closes the
            // screen normally.
            mWebError=true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mWebError=true;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both down and up back events are consumed, but onBackPressed runs only on up, so one
        // press acts once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //实现WebView的回退功能
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // A page that failed or is still loading closes with the normal back action; a fully
        // loaded page without errors gets javascript:onClickBack() instead, and the activity stays
        // open.
        if(mWebError ||pbProgress.getVisibility()==View.VISIBLE){
            super.onBackPressed();
        }else {
            mWebView.loadUrl("javascript:onClickBack()");
        }
    }

    @Override
    public boolean onPostMessage(XXWebInterfaceData webData) {
        // Kept so onStart applies this data's full-screen flag on the next start.
        mWebData=webData;
        return XXWebInterfaceData.doWebData(this,mWebView,webData);
    }

    @Override
    public boolean onLoginInvalid() {
        // An invalid login is handled by XXWebInterfaceData.BackHomeActivity, and returning true
        // reports it as handled.
        XXWebInterfaceData.BackHomeActivity(this);
        return true;
    }

    @Override
    public boolean onPostMessage(JSONObject json) {
        return XXWebInterfaceData.doWebData(this,json);
    }

    /**
     * Subclasses may override this to allow starting without intent data.
     */
    public boolean isMustIntent(){
        return true;
    }

}
