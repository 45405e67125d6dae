/*
 * Shows a web page for a major in a WebView inside a scroll view, taking its URL from the
 * "request" argument. When that value is null or empty, a no-data label is shown instead. onAttach
 * reads the URL before onCreateView uses it.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.MajorRequest;
import garneRio.EduYunClient.ui.base.BaseFragment;

public class MajorDetailsRightFragment extends BaseFragment {
    private View view;
    private ScrollView sv_webdata;
    private WebView wv_webdata;
    private TextView tv_nodata;
    private String request;
    private String url;
    private MajorRequest majorRequest =new MajorRequest();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view =inflater.inflate(R.layout.tab_marjor_right_view,container,false);
        initView();
        updateData();
        return view;
    }
    private void initView(){
        sv_webdata =view.findViewById(R.id.sv_webdata);
        wv_webdata =view.findViewById(R.id.wv_webdata);
        tv_nodata =view.findViewById(R.id.tv_nodata);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        // Arguments must be set before attach, and a missing key leaves request null, which leads
        // to the no-data view.
        request =bundle.getString("request");
    }
    private void updateData(){
            if(TextUtils.isEmpty(request)){
                sv_webdata.setVisibility(View.GONE);
                tv_nodata.setVisibility(View.VISIBLE);
            }else{
                sv_webdata.setVisibility(View.VISIBLE);
                tv_nodata.setVisibility(View.GONE);
                wv_webdata.loadUrl(request);
                // Links clicked in the page are loaded by this same WebView, and returning true
                // stops the system from handing them to another app.
                wv_webdata.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
            }
    }
}
