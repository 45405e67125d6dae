/*
 * Shows the manual attendance help layout under a title bar with the default back action and a
 * fixed title; it loads no data.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual;

import android.os.Bundle;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class AttendanceManualHelpActivity extends BaseTitleActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_manual_help);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("帮助");
    }
}
