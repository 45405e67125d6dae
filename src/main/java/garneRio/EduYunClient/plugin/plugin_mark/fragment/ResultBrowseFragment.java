/*
 * Shows the exam score report page in a WebView inside ClassReportActivity and handles the JSON
 * messages the page posts through the app-wide AnalyticsWebInterface object. initView registers
 * this fragment on that object and loads the page with the user, class and subject ids, and
 * onDestroy unregisters it. A message can add or remove the host's header mask or open a student's
 * original paper, and updatePage reloads the report.
 */
package garneRio.EduYunClient.plugin.plugin_mark.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityOriginalPaperIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.ui.ClassReportActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.OriginalPaperActivity;
import garneRio.EduYunClient.plugin.plugin_mark.utils.AnalyticsWebInterface;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;

public class ResultBrowseFragment extends XXBaseFragment implements View.OnClickListener, AnalyticsWebInterface.AnalyticsWebListener {


    private WebView mWebView;

    private ProgressBar pbProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_result_browse, container, false);
        initView(inflate);
        return inflate;
    }

    private void initView(View inflate) {
        mWebView = inflate.findViewById(R.id.webview_result_browse);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        EduYunClientApp.getInstance(getActivity()).getWebInterface().addListeners(this);
        mWebView.addJavascriptInterface(EduYunClientApp.getInstance(getActivity()).getWebInterface(), "AnalyticsWebInterface");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Once hidden at 100, the bar is never shown again here, so a reload through
                // updatePage runs without it.
                if (newProgress == 100) {
                    pbProgress.setVisibility(View.GONE);
                } else {
                    pbProgress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        pbProgress = inflate.findViewById(R.id.pb_progress);
        // uid comes from BaseData, and the class and exam subject ids come from the host activity,
        // which must be a ClassReportActivity or the cast throws.
        String reportWeb = MarkNetWorkUtils.SERVER_WEB_HOST + "exam_report.html?uid=" + BaseData.getInstance(getActivity()).uid +
                "&class_id=" + ((ClassReportActivity) getActivity()).getClassId() +
                "&exam_subject_id=" + ((ClassReportActivity) getActivity()).getSubjectId() +
                "& os=0";
        mWebView.loadUrl(reportWeb);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onPostMessage(String content) {//addHeaderMaskView事件中的颜色以RGBA拆分为四个字段分别传递
        // The three keys are checked independently, and content that is not valid JSON is only
        // logged by the catch.
        try {
            JSONObject jsonObject1 = new JSONObject(content);
            if (jsonObject1.optJSONObject("addHeaderMaskView") != null) {
                JSONObject jsonObject = jsonObject1.getJSONObject("addHeaderMaskView");
                if (jsonObject != null) {
                    // A missing channel becomes 0, so {"color_a":255} alone gives addMarkView(0,
                    // 0, 0, 255).
                    int color_r = jsonObject.optInt("color_r");
                    int color_g = jsonObject.optInt("color_g");
                    int color_b = jsonObject.optInt("color_b");
                    int color_a = jsonObject.optInt("color_a");
                    ((ClassReportActivity) getActivity()).addMarkView(color_r, color_g, color_b, color_a);
                }
            }
            // Removal needs an object value such as {}; other value types make optJSONObject
            // return null, so they are skipped.
            if (jsonObject1.optJSONObject("removeHeaderMaskView") != null) {
                ((ClassReportActivity) getActivity()).removeMarkView();
            }
            if (jsonObject1.optJSONObject("examSubjectPicList") != null) {//仅在当前为第一个标签页时处理
                // A message that arrives while another tab is selected is dropped, not deferred,
                // so no paper screen opens for it.
                if (((ClassReportActivity) getActivity()).getCurrentTitleIndex() == 0) {
                    JSONObject jsonObject = jsonObject1.getJSONObject("examSubjectPicList");
                    if (jsonObject != null) {
                        // Ids missing from the message stay 0 through optInt and optLong, and the
                        // paper screen still opens with those zeros.
                        ActivityOriginalPaperIntentData activityReportDetailIntentData = new ActivityOriginalPaperIntentData();
                        activityReportDetailIntentData.classId = jsonObject.optInt("class_id");
                        activityReportDetailIntentData.exam_subject_id = jsonObject.optInt("exam_subject_id");
                        activityReportDetailIntentData.studentId = jsonObject.optLong("student_uid");
                        Intent intent = new Intent(getActivity(), OriginalPaperActivity.class);
                        // Passed under the IntentData key, the same key PaperAnalysisFragment uses
                        // for its answer screen.
                        intent.putExtra("IntentData", activityReportDetailIntentData);
                        startActivity(intent);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addListeners in initView, so the shared bridge no longer references this
        // fragment after it is destroyed.
        EduYunClientApp.getInstance(getActivity()).getWebInterface().removeListener(this);
    }

    /**
     * Reloads whatever page the WebView currently shows, which is not always the original report
     * url. mWebView exists only after onCreateView, so call this after that.
     */
    public void updatePage() {//重新加载成绩页面
        mWebView.reload();
    }
}
