/*
 * Shows a static screen confirming a report, titled 举报成功, with a back button in the title bar.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.os.Bundle;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ReportSucceedActivity extends BaseTitleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_succeed);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("举报成功");
        setDefaultBack();
    }
}
