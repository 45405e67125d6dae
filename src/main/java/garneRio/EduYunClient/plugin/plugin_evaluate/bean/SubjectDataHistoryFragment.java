/*
 * Shows a history page in a WebView, with the page address passed in through the fragment
 * arguments. newInstance stores the url under the "url" key. onCreateView reads it back, inflates
 * the layout, starts loading the page and then configures the WebView settings.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import garneRio.EduYunClient.R;

/**
 * 知识点掌握程度历史记录
 */
public class SubjectDataHistoryFragment extends Fragment {
    private WebView webView;
    private String url;

    /**
     * Keeping the url in the arguments Bundle rather than only in a field lets it survive the
     * system recreating the fragment.
     */
    public static SubjectDataHistoryFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        SubjectDataHistoryFragment fragment = new SubjectDataHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Without arguments, url stays null and loadUrl is then called with null.
        if (bundle != null) {
            url = bundle.getString("url");
        }
        // Inflating with a null parent means the layout parameters declared on the root view in
        // the XML are not applied.
        View view = inflater.inflate(R.layout.activity_subject_history_fragment, null);
        webView = (WebView) view.findViewById(R.id.student_data_history);
        webView.loadUrl(url);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//启用JavaScript

        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小

        settings.setBuiltInZoomControls(true);  //支持缩放
        settings.setDisplayZoomControls(true);

        settings.setLoadsImagesAutomatically(true);  //支持自动加载图片

        // A plain WebViewClient makes link clicks load inside this WebView instead of handing them
        // to an external browser.
        webView.setWebViewClient(new WebViewClient()); //不跳转浏览器
        return view;
    }
}
