/*
 * Shows a static screen titled "提交审核" with a default back action, which ApplyForLiveAvtivity opens
 * after a successful application.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.os.Bundle;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 提交审核
 */
public class AutidingActivity extends BaseTitleActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_auditing);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("提交审核");
    }
}
