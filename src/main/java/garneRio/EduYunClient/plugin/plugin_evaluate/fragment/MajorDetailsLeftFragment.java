/*
 * Renders one HTML string from the fragment arguments inside a WebView nested in a ScrollView, or
 * shows a no-data label when the string is empty. onAttach reads the string under "h5".
 * onCreateView, which the fragment lifecycle calls after onAttach, builds the views and then
 * passes the string to setData.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseFragment;

public class MajorDetailsLeftFragment extends BaseFragment {

    private View view;
    private TextView nodata;
    private ScrollView sv_data;
    /**
     * Set in onAttach, before onCreateView needs it. It is null if the arguments lack "h5", which
     * setData treats like an empty string.
     */
    private String h5;
    private WebView webview;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.tab_marjor_left_view, container, false);
        initView();
        setData(h5);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        // Arguments must be set before the fragment is attached; without them getArguments returns
        // null and this line throws.
        h5 = args.getString("h5");
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initView() {
        sv_data = (ScrollView) view.findViewById(R.id.sv_data);
        nodata = (TextView) view.findViewById(R.id.nodata);
        webview = (WebView) view.findViewById(R.id.webview);
        webview.setScrollContainer(false);
        WebSettings webSettings = webview.getSettings();
        // 允许网络图像
        webSettings.setBlockNetworkImage(false);
        //允许网络请求
        webSettings.setBlockNetworkLoads(false);
        //自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        //显示放大缩小按钮
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        //自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // Consuming ACTION_MOVE stops the WebView from handling drags itself, while taps and other
        // actions still reach it; scrolling is left to sv_data.
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
    }

    private void setData(String data) {
        // A null or empty string hides the whole scroll view, not only the WebView.
        if (TextUtils.isEmpty(data)) {
            sv_data.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
        } else {
            sv_data.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            // A null base URL means relative links and images in the HTML have no base to resolve
            // against.
            webview.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        }
    }
}
