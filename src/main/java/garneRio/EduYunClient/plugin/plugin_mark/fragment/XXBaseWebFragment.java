/*
 * Hosts a WebView that loads a URL passed in the fragment arguments and links the page's
 * JavaScript to the app. It registers itself as a listener with a shared XXWebInterfaceGroup,
 * which the page sees as "AnalyticsWebInterface". Calls from the group arrive through the
 * XXWebInterfaceListener methods and are handed on to XXWebInterfaceData. The WebView pauses and
 * resumes with the fragment, and in onDestroy it is destroyed and the fragment is unregistered.
 */
package garneRio.EduYunClient.plugin.plugin_mark.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONObject;

import garneRio.EduYunClient.plugin.plugin_mark.web.XXWebInterfaceData;
import garneRio.EduYunClient.plugin.plugin_mark.web.XXWebInterfaceGroup;
import garneRio.EduYunClient.plugin.plugin_mark.web.XXWebInterfaceListener;
import garneRio.EduYunClient.plugin.plugin_mark.web.XXWebViewClient;

public class XXBaseWebFragment extends XXBaseFragment implements XXWebInterfaceListener {
    private WebView mWebView;
    private String mWebUrl;

    /**
     * The URL is kept in the arguments under "IntentData" so that it is still there when the
     * framework re-creates the fragment.
     */
    public static XXBaseWebFragment getInstance(String url) {
        XXBaseWebFragment fragment = new XXBaseWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("IntentData", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The WebView is built in code from the container's context, so container must not be null
        // here.
        mWebView = new WebView(container.getContext());
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mWebUrl = bundle.getString("IntentData");
        }
        initView();
        return mWebView;
    }

    private void initView() {
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // No cache, so each load fetches the page again.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 设置WebViewClient类
        mWebView.setWebViewClient(new XXWebViewClient());
        /**
         * 接口组件控制，统一管理监听
         */
        XXWebInterfaceGroup webInterfaceGroup = XXWebInterfaceGroup.getInstance(mWebView.getContext());
        // Registers this fragment as the group's listener; resetListener repeats this step later.
        webInterfaceGroup.addWebInterfaceData((this));
        mWebView.addJavascriptInterface(webInterfaceGroup, "AnalyticsWebInterface");
        // A null or empty URL leaves the WebView blank.
        if (!TextUtils.isEmpty(mWebUrl)) {
            mWebView.loadUrl(mWebUrl);
        }

    }

    @Override
    public boolean onPostMessage(XXWebInterfaceData webInterfaceData) {
        return XXWebInterfaceData.doWebData(getActivity(), mWebView, webInterfaceData, false);
    }

    @Override
    public boolean onLoginInvalid() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Returns true only when an attached activity is there to send back home; otherwise
            // nothing happens and false is returned.
            XXWebInterfaceData.BackHomeActivity(activity);
            return true;
        }
        return false;
    }

    @Override
    public boolean onPostMessage(JSONObject jsonObject) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            return XXWebInterfaceData.doWebData(activity, jsonObject);
        }
        return false;
    }

    //重新设置监听器
    public void resetListener() {
        // Does nothing until onCreateView has created the WebView.
        if (mWebView != null)
            XXWebInterfaceGroup.getInstance(mWebView.getContext()).addWebInterfaceData((this));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        // The WebView is paused before super.onPause, which mirrors onResume, where it resumes
        // after super.onResume.
        if (mWebView != null)
            mWebView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mWebView.removeAllViews();
        mWebView.destroy();
        // Unregisters this fragment so the shared group no longer calls back into it.
        XXWebInterfaceGroup.getInstance(mWebView.getContext()).removeWebInterfaceData(this);
        super.onDestroy();
    }
}
