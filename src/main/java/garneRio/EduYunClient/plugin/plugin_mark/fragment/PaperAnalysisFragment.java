/*
 * Shows the class answer report page in a WebView and handles the JSON messages the page posts
 * through the app-wide AnalyticsWebInterface object. initView registers this fragment on that
 * object and loads the page with the user, class and subject ids, and onDestroy unregisters it. A
 * message can rebuild the host's title tabs, open the student answer screen, or add or remove the
 * header mask. refreshPage applies a chosen tab back to the page.
 */
package garneRio.EduYunClient.plugin.plugin_mark.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityOriginalAnswerIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ResetTitle;
import garneRio.EduYunClient.plugin.plugin_mark.ui.ClassReportActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.OriginalStudentAnswerActivity;
import garneRio.EduYunClient.plugin.plugin_mark.utils.AnalyticsWebInterface;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;

/**
 * Must be hosted by ClassReportActivity: getActivity() is cast to it for the url and in message
 * handling, and any other host throws ClassCastException.
 */
public class PaperAnalysisFragment extends XXBaseFragment implements View.OnClickListener, AnalyticsWebInterface.AnalyticsWebListener {


    private WebView mWebView;

    private ProgressBar pbProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_paper_comment, container, false);
        initView(inflate);
        return inflate;
    }

    private void initView(View inflate) {
        mWebView = inflate.findViewById(R.id.webview_paper_comment);
        // JavaScript must stay enabled for the page and the bridge. With caching off, every load
        // goes to the network.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Pairs with removeListener in onDestroy; without that call the shared interface would
        // keep a reference to a destroyed fragment.
        EduYunClientApp.getInstance(getActivity()).getWebInterface().addListeners(this);
        mWebView.addJavascriptInterface(EduYunClientApp.getInstance(getActivity()).getWebInterface(), "AnalyticsWebInterface");
        // For example, uid 7, class 3 and subject 12 give a query of
        // uid=7&class_id=3&exam_subject_id=12, followed by the os parameter.
        mWebView.loadUrl(MarkNetWorkUtils.SERVER_WEB_HOST + "exam_answer_class_report.html?uid="
                + BaseData.getInstance(getActivity()).uid +
                "&class_id=" + ((ClassReportActivity) getActivity()).getClassId() +
                "&exam_subject_id=" + ((ClassReportActivity) getActivity()).getSubjectId() +
                "& os=0");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Once hidden at 100, the bar is never shown again here, so later loads from
                // refreshPage run without it.
                if (newProgress == 100) {
                    pbProgress.setVisibility(View.GONE);
                } else {
                    pbProgress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        pbProgress = inflate.findViewById(R.id.pb_progress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * The four keys are checked independently in a fixed order, so one message can retitle the
     * tabs, open the answer screen and toggle the mask.
     */
    @Override
    public void onPostMessage(String content) {
        //addHeaderMaskView事件中的颜色以RGBA拆分为四个字段分别传递
        try {
            // Content that is not a JSON object throws JSONException, which the catch only logs,
            // so the message does nothing.
            final JSONObject jsonObject1 = new JSONObject(content);
            if (jsonObject1.optJSONObject("resetTitle") != null) {
                JSONObject resetTitle = jsonObject1.getJSONObject("resetTitle");
                if (resetTitle.optJSONArray("children") != null) {
                    JSONArray jsonArray = resetTitle.getJSONArray("children");
                    ArrayList<ResetTitle> resetTitleList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element must be a JSON object. Missing fields take defaults: for
                        // example, urlType 0 means refreshPage will not reload.
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        ResetTitle information = new ResetTitle();
                        information.title = jsonObject.optString("title");//tab名称
                        information.disabled = jsonObject.optBoolean("disabled");//tab是否可用：true代表不可用，false代表可用
                        information.titleType = jsonObject.optInt("titleType");
                        information.url = jsonObject.optString("url");
                        information.urlType = jsonObject.optInt("urlType");//0代表不需要刷新，1代表网页直接加载该url，2代表js load方式
                        resetTitleList.add(information);
                    }
                    ((ClassReportActivity) getActivity()).refreshTitleList(resetTitleList);//传递数据，更新Title
                }
            }

            // optJSONObject returns null for a non-object value, so this branch is skipped. The
            // whole object goes to ActivityOriginalAnswerIntentData, which reads its six keys.
            if (jsonObject1.optJSONObject("examAnswerPicList") != null) {//学生列表的模块
                JSONObject jsonObject = jsonObject1.getJSONObject("examAnswerPicList");
                if (jsonObject != null) {
                    ActivityOriginalAnswerIntentData activityOriginalAnswerIntentData = new ActivityOriginalAnswerIntentData(jsonObject);
                    Intent intent = new Intent(getActivity(), OriginalStudentAnswerActivity.class);
                    intent.putExtra("IntentData", activityOriginalAnswerIntentData);
                    startActivity(intent);
                }
            }

            if (jsonObject1.optJSONObject("addHeaderMaskView") != null) {
                JSONObject jsonObject = jsonObject1.getJSONObject("addHeaderMaskView");
                if (jsonObject != null) {
                    // A missing channel becomes 0, so {"color_a":128} alone gives addMarkView(0,
                    // 0, 0, 128).
                    int color_r = jsonObject.optInt("color_r");
                    int color_g = jsonObject.optInt("color_g");
                    int color_b = jsonObject.optInt("color_b");
                    int color_a = jsonObject.optInt("color_a");
                    ((ClassReportActivity) getActivity()).addMarkView(color_r, color_g, color_b, color_a);
                }
            }
            // Only an object value such as {} triggers removal; a boolean or string under this key
            // is ignored.
            if (jsonObject1.optJSONObject("removeHeaderMaskView") != null) {
                ((ClassReportActivity) getActivity()).removeMarkView();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EduYunClientApp.getInstance(getActivity()).getWebInterface().removeListener(this);
    }

    public void refreshPage(final ResetTitle resetTitle) {
        switch (resetTitle.urlType) {
            case 0:
                break;
            case 1:
                mWebView.loadUrl(resetTitle.url);
                break;
            case 2:
                // urlType 2 runs url as script in the current page: url f() loads javascript:f().
                // new Handler() binds to the calling thread's looper, so call this from a looper
                // thread. The post waits until the current message finishes.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:" + resetTitle.url);
                    }
                });
                break;
        }
    }
}
