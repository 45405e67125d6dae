/*
 * Shows three HTML passages from a SchoolDetailBean in three WebViews. newInstance stores the bean
 * in the fragment arguments, and onCreateView reads it back. initView then hands each WebView to
 * setSdatus with an index that picks which bean field it renders. Empty fields leave their WebView
 * blank.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolDetailBean;

/**
 * 介绍
 */
public class CollegeIntroductionFragment extends Fragment {

    /**
     * Read from the arguments in onCreateView; setSdatus reads its fields, so it must be set
     * before initView runs.
     */
    private SchoolDetailBean schoolDetailBean;
    private TextView nodata;

    /**
     * Stores the bean under "data", the key onCreateView reads back.
     */
    public static CollegeIntroductionFragment newInstance(SchoolDetailBean bean) {
        Bundle args = new Bundle();
        args.putSerializable("data", bean);
        CollegeIntroductionFragment fragment = new CollegeIntroductionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_college_introduction_view, container, false);
        // With no arguments set, getArguments returns null and the next line throws, so the
        // fragment must be created through newInstance.
        Bundle args = getArguments();
        schoolDetailBean = (SchoolDetailBean) args.getSerializable("data");
        initView(view);
        return view;
    }

    /**
     * Pairs each WebView with a field: college_status gets situation (index 1), college_power gets
     * strength (index 0), college_live gets location (index 2).
     */
    private void initView(View view) {
        nodata = (TextView) view.findViewById(R.id.web_nodata);
        WebView webview1 = (WebView) view.findViewById(R.id.college_status);
        setSdatus(webview1, 1);
        WebView webview2 = (WebView) view.findViewById(R.id.college_power);
        setSdatus(webview2, 0);
        WebView webview3 = (WebView) view.findViewById(R.id.college_live);
        setSdatus(webview3, 2);

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setSdatus(WebView webView, int i) {
        // Loads the chosen field as HTML with a null base URL. An empty or null field skips the
        // load and leaves the WebView blank, and only an index outside 0 to 2 shows the nodata
        // label.
        switch (i) {
            case 0:
                if (!TextUtils.isEmpty(schoolDetailBean.strength)) {
                    webView.loadDataWithBaseURL(null, schoolDetailBean.strength, "text/html", "utf-8", null);
                }

                break;
            case 1:
                if (!TextUtils.isEmpty(schoolDetailBean.situation)) {
                    webView.loadDataWithBaseURL(null, schoolDetailBean.situation, "text/html", "utf-8", null);
                }

                break;
            case 2:
                if (!TextUtils.isEmpty(schoolDetailBean.location)) {
                    webView.loadDataWithBaseURL(null, schoolDetailBean.location, "text/html", "utf-8", null);
                }

                break;
            default:
                nodata.setVisibility(View.VISIBLE);
                break;
        }

        // These settings are applied whatever the index, including when nothing was loaded.
        WebSettings webSettings = webView.getSettings();
        //设置是否支持与javascript互动
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        //是否自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
    }
}
