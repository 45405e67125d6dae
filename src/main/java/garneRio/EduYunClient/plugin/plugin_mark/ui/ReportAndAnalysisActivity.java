/*
 * Shows one student's exam report in a WebView and lets a radio group switch between a
 * score-report page and an answer-analysis page. onCreate reads the student, class and
 * exam-subject ids from the intent. Then initView configures the WebView, loads the score page and
 * registers this activity with the app's web interface. Page scripts post JSON messages through
 * that interface, and onPostMessage turns them into showing or hiding a coloured mask view over
 * the header. onDestroy unregisters the activity.
 */
package garneRio.EduYunClient.plugin.plugin_mark.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityReportAndAnalysisIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.utils.AnalyticsWebInterface;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;

public class ReportAndAnalysisActivity extends BaseMarkActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,AnalyticsWebInterface.AnalyticsWebListener {

    RadioGroup mMenuRadioGroup;
    private WebView mWebView;
    private int mSubjectId;
    private int mClassId;
    private long mStudentId;
    private ProgressBar pbProgress;
    private View mMarkView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_analysis);
        // initData has to run first: initView builds the first URL from mStudentId and mSubjectId,
        // which would still be 0 if the two calls were swapped.
        initData();
        initView();
    }

    private void initView() {
        findViewById(R.id.fl_title_left).setOnClickListener(this);
        mMenuRadioGroup = (RadioGroup) findViewById(R.id.radio_group_class_report);
        mMenuRadioGroup.setOnCheckedChangeListener(this);
        mWebView = (WebView) findViewById(R.id.webview_score_report);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Registration is undone in onDestroy; without that, the interface would keep forwarding
        // page messages to this finished activity.
        EduYunClientApp.getInstance(this).getWebInterface().addListeners(this);
        mWebView.addJavascriptInterface(EduYunClientApp.getInstance(this).getWebInterface(),"AnalyticsWebInterface");
        // The first page matches the score-report tab; with student 42 and subject 7 the query
        // after SERVER_WEB_HOST and the page name carries student_uid=42 and exam_subject_id=7.
        mWebView.loadUrl(MarkNetWorkUtils.SERVER_WEB_HOST + MarkNetWorkUtils.WEB_STUDENT_EXAM_REPORT + "student_uid=" + mStudentId + "&exam_subject_id=" + mSubjectId + "& os=0");
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 means the page finished loading, so the bar is hidden; lower values
                // only update its level.
                if (newProgress == 100) {
                    pbProgress.setVisibility(View.GONE);
                } else {
                    pbProgress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
        pbProgress = (ProgressBar) findViewById(R.id.pb_progress);
        mMarkView = findViewById(R.id.view_mark);
    }

    private void initData() {
        // All three ids come from the same "IntentData" extra; if it is absent the cast yields
        // null and reading a field throws, so callers must supply it.
        mSubjectId = ((ActivityReportAndAnalysisIntentData) getIntent().getSerializableExtra("IntentData")).exam_subject_id;
        mClassId = ((ActivityReportAndAnalysisIntentData) getIntent().getSerializableExtra("IntentData")).classId;
        mStudentId = ((ActivityReportAndAnalysisIntentData)getIntent().getSerializableExtra("IntentData")).studentId;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_title_left:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Only the answer-analysis page also receives class_id; any other checked id leaves the
        // current page loaded.
        switch (checkedId) {
            case R.id.radio_score_report:
                mWebView.loadUrl(MarkNetWorkUtils.SERVER_WEB_HOST +MarkNetWorkUtils.WEB_STUDENT_EXAM_REPORT+"student_uid=" +mStudentId+"&exam_subject_id="+ mSubjectId + "& os=0");
                break;
            case R.id.radio_question_analysis:
                mWebView.loadUrl(MarkNetWorkUtils.SERVER_WEB_HOST +MarkNetWorkUtils.WEB_STUDENT_QUESTION+"student_uid=" +mStudentId+"&class_id="+mClassId+"&exam_subject_id="+ mSubjectId + "& os=0");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EduYunClientApp.getInstance(this).getWebInterface().removeListener(this);
    }

    /**
     * 监听web发来的消息
     * @param message
     */
    @Override
    public void onPostMessage(String message) {
        // Each key whose value is a JSON object triggers its action; when both are present the
        // mask is added and then removed, posted in that order to the UI thread. Unparseable text
        // is only logged.
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.optJSONObject("addHeaderMaskView")!=null){//设置遮罩
                JSONObject color_mark = jsonObject.getJSONObject("addHeaderMaskView");
                if (color_mark!=null){
                    // optInt turns a missing channel into 0, so
                    // {"addHeaderMaskView":{"color_a":128}} gives a half-transparent black mask,
                    // and a missing color_a gives a fully transparent one.
                    addMarkView(color_mark.optInt("color_r"),color_mark.optInt("color_g"),color_mark.optInt("color_b"),color_mark.optInt("color_a"));
                }
            }
            if (jsonObject.optJSONObject("removeHeaderMaskView")!=null){//移除遮罩
                removeMarkView();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parameters arrive as red, green, blue, alpha, while Color.argb takes alpha first, hence the
     * reordering below.
     */
    private void addMarkView(final int red,final int green ,final int blue,final int alpha) {
        // Called from the WebView bridge thread; the view is changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMarkView.setVisibility(View.VISIBLE);
                mMarkView.setBackgroundColor(Color.argb(alpha,red,green,blue));
            }
        });
    }

    private void removeMarkView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMarkView.setVisibility(View.GONE);
            }
        });
    }
}
