/*
 * Plays back a just-recorded video and lets the user keep or discard it. go passes the file path
 * and time text as extras, initData plays that path, and confirming forwards both values to
 * RecordEndUploadActivity. Back and the left title button ask whether to discard, and discarding
 * deletes the file before closing. Playback follows the lifecycle: resumed in onResume, paused in
 * onPause and stopped in onDestroy.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.view.TextureVideoView;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class LiveRecordConfirmActivity extends BaseActivity {

    private TextureVideoView mVideoView;
    private String mVideoPath;

    /**
     * The keys "IntentData" and "data_time" must match the reads in initData and in the confirm
     * click.
     */
    public static void go(Activity act, String path, String time) {
        Intent intent = new Intent(act, LiveRecordConfirmActivity.class);
        intent.putExtra("IntentData", path);
        intent.putExtra("data_time", time);
        act.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_live_record_confirm);
        initView();
        initData();
    }

    private void initView() {
        mVideoView = (TextureVideoView) findViewById(R.id.video_record_confirm);
        findViewById(R.id.fl_title_left).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.fl_title_right).setOnClickListener(mUnDoubleClickListener);
    }

    private void initData() {
        // The path is kept so that discarding deletes the same file that is playing.
        mVideoPath = getIntent().getStringExtra("IntentData");
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.fl_title_left:
                        // Goes through onBackPressed, so the title button and the back key both
                        // show the discard dialog.
                        onBackPressed();
                        break;
                    case R.id.fl_title_right:
                        // The time text is read from the intent here rather than kept in a field
                        // and passed on unchanged with the path; this screen then closes.
                        RecordEndUploadActivity.go(LiveRecordConfirmActivity.this, mVideoPath, getIntent().getStringExtra("data_time"));
                        finish();
                        break;
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        mVideoView.resume();
    }

    @Override
    public void onPause() {
        // Playback is paused before the superclass call and resumed in onResume.
        mVideoView.pause();
        super.onPause();
    }

    private void showRemind() {
        // Only confirming acts, because no cancel handler is set. Confirming deletes the file when
        // the path is non-empty and the file exists, then closes the screen.
        CommonDialog.Build(this).setMessage("确定放弃该视频吗?").setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mVideoPath)) {
                    File file = new File(mVideoPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                finish();
            }
        }).showconfirm();
    }

    @Override
    protected void onDestroy() {
        mVideoView.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        showRemind();
    }
}
