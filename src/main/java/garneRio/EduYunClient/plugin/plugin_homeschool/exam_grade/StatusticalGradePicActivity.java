/*
 * Loads the statistics page URL from the request extra into a WebView, with JavaScript on and
 * caching off so each visit fetches fresh content. The exam and class ids that come with it are
 * only passed on when the right title button opens StatisticalDetailActivity.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class StatusticalGradePicActivity extends BaseTitleActivity {
    private WebView webView;
    private String request;
    private int class_id;
    private int exam_id;

    @Override
    public void initTitle() {
        setTitleMiddle("成绩统计");
        setDefaultBack();
        setTitleRight("查看统计");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the page loads; missing int extras default to 0, and a missing
        // request gives null.
        getIntentData();
        setContentView(R.layout.activity_statustical_grade_pic);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(request);
    }

    private void getIntentData() {
        exam_id = getIntent().getIntExtra(StatisticalGradeActivity.EXAM_ID, 0);
        request = getIntent().getStringExtra("request");
        class_id = getIntent().getIntExtra("class_id", 0);
    }
@Override
    public void onClickRight() {
        super.onClickRight();
        Intent intent = new Intent(this, StatisticalDetailActivity.class);
        intent.putExtra(StatisticalGradeActivity.EXAM_ID, exam_id);
        intent.putExtra("class_id", class_id);
        startActivity(intent);
    }
}
