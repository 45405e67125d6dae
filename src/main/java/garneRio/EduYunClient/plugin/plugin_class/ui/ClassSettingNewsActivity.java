/*
 * Shows a class or group description read-only, with the pageIdentify extra choosing the wording:
 * 0 gives class texts and any other value gives group texts. A non-empty description is shown in
 * its panel. An empty or missing one hides the panel and shows the placeholder text instead.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassSettingNewsActivity extends BaseTitleActivity {
    private String classNews;

    private int pageIdentify;

    private RelativeLayout newsPanel;
    private TextView nonews;
    private TextView classNewsText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the layout and init, because init depends on classNews and
        // pageIdentify.
        getIntentData();
        setContentView(R.layout.activity_class_setting_news);
        init();
    }

    protected void getIntentData(){
        classNews=getIntent().getStringExtra("classNews");
        // Normalising to "" lets init compare with equals without a null check.
        if (StringFormatUtil.isStringEmpty(classNews)){
            classNews="";
        }
        pageIdentify=getIntent().getIntExtra("pageIdentify",0);
    }

    private void init() {
        nonews = findViewById(R.id.class_setting_nonews);
        classNewsText=findViewById(R.id.class_setting_news_content);
        newsPanel=findViewById(R.id.class_setting_news_panel);
        if (pageIdentify==0){
            nonews.setText("还没有班级说明哦");
        }else {
            nonews.setText("还没有群组说明哦");
        }
        if (!classNews.equals("")) {
            newsPanel.setVisibility(View.VISIBLE);
            nonews.setVisibility(View.GONE);
            classNewsText.setText(classNews);
        } else {
            newsPanel.setVisibility(View.GONE);
            nonews.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initTitle() {
        if (pageIdentify == 0) {
            setTitleMiddle("班级说明");
        } else {
            setTitleMiddle("群组说明");
        }
        setDefaultBack();
    }
}
