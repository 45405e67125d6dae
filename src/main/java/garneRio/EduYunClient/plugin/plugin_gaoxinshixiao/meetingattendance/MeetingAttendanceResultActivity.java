/*
 * Shows a sign-in outcome received as a serialized MeetingAttendanceResultData under "IntentData".
 * Both the success code and the already-signed-in code count as success: the icon is put in its
 * selected state and the time line is filled. Any other code leaves the icon unselected and the
 * time line blank. A missing extra shows a message and closes the screen before any layout is set.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Result of scanning a meeting's sign-in code: the status (MeetingAttendanceConfig result codes),
 * the server's message and the sign-in time.
 */
public class MeetingAttendanceResultActivity extends BaseTitleActivity {

    /**
     * Serializable so the whole outcome travels in one intent extra.
     */
    public static class MeetingAttendanceResultData implements Serializable {
        public int mAttResult;
        public String mAttResultShow;
        public String mAttDate;
    }

    @Override
    public void initTitle() {
        setTitleMiddle("签到结果");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MeetingAttendanceResultData data = (MeetingAttendanceResultData) getIntent().getSerializableExtra("IntentData");
        if (data == null) {
            showMessage("数据为空");
            finish();
            return;
        }
        setContentView(R.layout.activity_meeting_attendance_result);
        ImageView iv_result = findViewById(R.id.iv_result);
        TextView tv_result = findViewById(R.id.tv_result);
        TextView tv_sign_time = findViewById(R.id.tv_sign_time);
        boolean success = data.mAttResult == MeetingAttendanceConfig.MEETING_ATTENDANCE_RESULT_SUCCESS
                || data.mAttResult == MeetingAttendanceConfig.MEETING_ATTENDANCE_RESULT_HAS_ATTD;
        iv_result.setSelected(success);
        tv_result.setText(data.mAttResultShow);
        // The time is shown only for a success with a non-empty date; otherwise the line is
        // cleared rather than left at its layout text.
        if (success && data.mAttDate != null && !data.mAttDate.isEmpty()) {
            tv_sign_time.setText(String.format("签到时间：%s", data.mAttDate));
        } else {
            tv_sign_time.setText("");
        }
    }
}
