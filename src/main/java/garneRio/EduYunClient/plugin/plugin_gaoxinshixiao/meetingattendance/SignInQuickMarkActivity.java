package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_commonutils.utils.QRCodeUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Sign-in QR code of one meeting ("IntentData" the meeting id). Attendees scan it with the app's
 * scanner, which recognises the "ScMtAtdc" flag and sends the whole text to the server. The title
 * button opens the sign-in list. "select_type" 1 means the meeting was just created.
 */
public class SignInQuickMarkActivity extends BaseTitleActivity {
    private int meetingId;

    @Override
    public void initTitle() {
        setTitleMiddle("会议二维码");
        setDefaultBack();
        setTitleRight("签到信息");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        meetingId = getIntent().getIntExtra("IntentData", 0);
        int select_type = getIntent().getIntExtra("select_type", 0);
        // A missing extra reads as 0. That, or any id of zero or below, closes the screen before
        // the layout is set.
        if (meetingId <= 0) {
            showMessage("会议数据为空");
            finish();
            return;
        }
        setContentView(R.layout.activity_sign_in_quick_mark);
        ImageView iv_quick_mark = findViewById(R.id.iv_quick_mark);
        TextView tv_quick_mark_tip = findViewById(R.id.tv_quick_mark_tip);
        // The code is a square two thirds of the screen width. For example, a width of 1080 px
        // gives 720 by 720.
        int size = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        Bitmap bitmap = QRCodeUtils.getQRCode(MeetingAttendanceConfig.MEETING_ATTENDANCE_QRCODE_FLAG + meetingId, size, size, null);
        // If no bitmap comes back, the image view keeps what the layout gives it.
        if (bitmap != null) {
            iv_quick_mark.setImageBitmap(bitmap);
        }
        tv_quick_mark_tip.setText(select_type == 1 ? "会议创建成功，请参会人员扫码签到" : "请参会人员扫码签到");
        tv_quick_mark_tip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClickRight() {
        // The same meeting id goes on to the sign-in list under the same "IntentData" key.
        startActivity(new Intent(this, MeetingAttendanceCheckinListActivity.class).putExtra("IntentData", meetingId));
    }
}
