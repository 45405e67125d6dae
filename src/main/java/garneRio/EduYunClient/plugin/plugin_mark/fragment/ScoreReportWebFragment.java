/*
 * Shows a class score report page in a WebView and acts on JSON messages the page sends back
 * through the app-wide AnalyticsWebInterface object. The page URL is built from the stored user
 * uid and the class and subject ids held by the host, so the fragment needs ClassReportActivity as
 * its host. Messages can open a student report, open original paper pictures, or show and hide the
 * host's header overlay. The fragment registers as a listener while building its view and
 * unregisters in onDestroy.
 */
package garneRio.EduYunClient.plugin.plugin_mark.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityReportAndAnalysisIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.ui.ClassReportActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.OriginalPaperActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.ReportAndAnalysisActivity;
import garneRio.EduYunClient.plugin.plugin_mark.utils.AnalyticsWebInterface;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;

public class ScoreReportWebFragment extends XXBaseFragment implements View.OnClickListener, AnalyticsWebInterface.AnalyticsWebListener{
    private WebView mWebView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score_report_web, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mWebView = view.findViewById(R.id.webview_score_report);
        // JavaScript has to be on for both the page and the bridge object, and LOAD_NO_CACHE makes
        // every load fetch the report from the network.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The same interface object is shared across the app; adding this fragment as a listener
        // is what routes page messages to onPostMessage until removeListener runs in onDestroy.
        EduYunClientApp.getInstance(getActivity()).getWebInterface().addListeners(this);
        mWebView.addJavascriptInterface(EduYunClientApp.getInstance(getActivity()).getWebInterface(),"AnalyticsWebInterface");
        // The query carries the uid plus the class and exam subject ids from the host; the casts
        // throw ClassCastException under any host other than ClassReportActivity.
        mWebView.loadUrl(MarkNetWorkUtils.SERVER_WEB_HOST+"exam_score_class_report.html?uid="+ BaseData.getInstance(getActivity()).uid+"&class_id="+((ClassReportActivity)getActivity()).getClassId()+"&exam_subject_id="+((ClassReportActivity)getActivity()).getSubjectId()+"& os=0");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden, and nothing here shows it again, so later loads in
                // this view show no progress.
                if (newProgress == 100) {
                    pbProgress.setVisibility(View.GONE);
                } else {
                    pbProgress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        pbProgress = view.findViewById(R.id.pb_progress);
    }
    private ProgressBar pbProgress;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            default:
                break;
        }
    }

    @Override
    public void onPostMessage(String message) {
        // Each top-level key is checked separately, so one message with several keys triggers
        // every matching action in the order below; missing numeric fields read as 0 through
        // optInt and optLong.
        try {
            JSONObject json = new JSONObject(message);
            if(json.optJSONObject("studentReport")!=null){
                JSONObject jsonObject = json.getJSONObject("studentReport");
                ActivityReportAndAnalysisIntentData data = new ActivityReportAndAnalysisIntentData();
                data.classId=jsonObject.optInt("class_id");
                data.exam_subject_id=jsonObject.optInt("exam_subject_id");
                data.studentId=jsonObject.optLong("student_uid");
                Intent intent = new Intent(getActivity(), ReportAndAnalysisActivity.class);
                intent.putExtra("IntentData",data);
                startActivity(intent);
            }
            // The picture list opens only when the host's selected drawer position, as returned by
            // getCurrentTitleIndex, is 2; otherwise this key is ignored.
            if(json.optJSONObject("examSubjectPicList")!=null && ((ClassReportActivity)getActivity()).getCurrentTitleIndex()==2){
                JSONObject jsonObject = json.getJSONObject("examSubjectPicList");
                if (jsonObject!=null){
                    ActivityOriginalPaperIntentData activityOriginalPaperIntentData = new ActivityOriginalPaperIntentData();
                    activityOriginalPaperIntentData.classId=jsonObject.optInt("class_id");
                    activityOriginalPaperIntentData.exam_subject_id=jsonObject.optInt("exam_subject_id");
                    activityOriginalPaperIntentData.studentId=jsonObject.optLong("student_uid");
                    Intent intent = new Intent(getActivity(), OriginalPaperActivity.class);
                    intent.putExtra("IntentData",activityOriginalPaperIntentData);
                    startActivity(intent);
                }
            }
            if(json.optJSONObject("addHeaderMaskView")!=null){
                JSONObject jsonObject = json.getJSONObject("addHeaderMaskView");
                if (jsonObject!=null) {
                    // Example:
                    // {"addHeaderMaskView":{"color_r":0,"color_g":0,"color_b":0,"color_a":128}}
                    // calls addMarkView(0,0,0,128), a half-transparent black overlay; leaving out
                    // color_a gives alpha 0, a fully transparent one.
                    int r = jsonObject.optInt("color_r");
                    int g = jsonObject.optInt("color_g");
                    int b = jsonObject.optInt("color_b");
                    int a = jsonObject.optInt("color_a");
                    ((ClassReportActivity) getActivity()).addMarkView(r, g, b, a);
                }
            }
            // Only the presence of an object under this key matters; its contents are not read.
            if(json.optJSONObject("removeHeaderMaskView")!=null){
                ((ClassReportActivity) getActivity()).removeMarkView();
            }
        } catch (JSONException e) {
            // Text that does not parse as a JSON object ends here after logging, and no action
            // runs.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shared interface from delivering messages to this destroyed fragment.
        EduYunClientApp.getInstance(getActivity()).getWebInterface().removeListener(this);
    }
}
