/*
 * Runs a camera recording screen. Once camera and microphone permissions are confirmed, it creates
 * the capture object, starts the preview and counts down. It then starts an MP4 stream plus local
 * recording to a timestamped file in the video cache folder, while a chronometer shows elapsed
 * time. checkPermissions fills tempPermissions, which the request in onCreate and the scan in
 * onRequestPermissionsResult both read, so it must run before either. The countdown and
 * startRecord share mLeftSecond through TIMER_MSG messages on mHandler. Stopping hands the file
 * path and the chronometer text to LiveRecordConfirmActivity, and onDestroy stops recording,
 * cancels pending ticks and releases the preview.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.record;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.LSMediaCapture.lsLogUtil;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.netease.vcloud.video.effect.VideoEffect;
import com.netease.vcloud.video.render.NeteaseView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.LiveRecordMenuView;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.RecordFairView;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * Registers itself as the capture object's message handler in startPreview, so capture events
 * arrive through handleMessage(int, Object).
 */
public class LiveRecordActivity extends BaseActivity implements lsMessageHandler {
    private static final String TAG = "LiveRecordActivity";
    /**
     * Matched in onRequestPermissionsResult to pick out the answer to the request made in
     * onCreate.
     */
    private static final int PERMISSION_REQ_CODE = 4112;
    /**
     * What-code for the countdown ticks posted to mHandler.
     */
    private static final int TIMER_MSG = 1;

    private TextView mCountDownText;
    private TextView mQuiteStateText;
    private Chronometer mTimeText;
    private ImageView mStateIcon;
    private CircleImageView mAnchor_header;
    private RecordFairView mFairView;
    private NeteaseView mVideoView;
    private String mVideoPath;
    /**
     * Seconds still to show in the countdown. It starts at -1 and is set to 3 by startCountDown
     * and again by startRecord; a tick that finds -1 starts recording instead of counting.
     */
    private int mLeftSecond = -1;

    /**
     * Created in startPreview only after permissions are held and set back to null in onDestroy,
     * so each use checks it for null.
     */
    private lsMediaCapture mLSMediaCapture = null;
    /**
     * True from startRecord until stopRecord; it keeps stopRecord from stopping twice and tells
     * onResume whether there is encoding to resume.
     */
    private boolean m_liveStreamingOn = false;
    private boolean mUseFilter;
    VideoEffect.FilterType filterType = VideoEffect.FilterType.none;
    LiveRecordMenuView mMenuPopWindow;
    /**
     * Starts false to match the menu row's initial text; toggled by the flash row.
     */
    private boolean mFlashOn = false;
    /**
     * Permissions found missing by the latest checkPermissions call.
     */
    private final List<String> tempPermissions = new ArrayList<>();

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
        setContentView(R.layout.activity_live_record);
        initView();
        // The preview starts at once only when both permissions are held; otherwise it waits for
        // onRequestPermissionsResult.
        if (checkPermissions()) {
            startPreview();
        } else {
            // tempPermissions was just filled by checkPermissions, so only the missing permissions
            // are requested.
            ActivityCompat.requestPermissions(this, tempPermissions.toArray(new String[tempPermissions.size()]), PERMISSION_REQ_CODE);
        }
        // Loads the account's thumbnail into the header view, passing the default head drawable in
        // the options.
        FileCacheForImage.DisplayImage(BaseData.getInstance(LiveRecordActivity.this).img_thumbnail, mAnchor_header, new FileCacheForImage.Options(getResources().getDrawable(R.drawable.care_default_head)));

    }

    /**
     * Returns true when camera and audio permissions are both held. Below Android M it returns
     * true without checking and leaves the list untouched, because runtime permissions do not
     * apply there.
     */
    private boolean checkPermissions() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Cleared first so a repeated call neither requests a permission twice nor keeps one
            // that has since been granted.
            tempPermissions.clear();
            if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
                granted = false;
                tempPermissions.add(Manifest.permission.CAMERA);
            }
            if (!PermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
                granted = false;
                tempPermissions.add(Manifest.permission.RECORD_AUDIO);
            }
            // The final answer depends only on whether any permission was added to the list.
            granted = tempPermissions.size() == 0;
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Keeps only the first denied permission in list order. For example, with CAMERA denied
        // and RECORD_AUDIO granted, deiniedPermission becomes CAMERA and the loop stops.
        if (requestCode == PERMISSION_REQ_CODE) {
            boolean granted = true;
            String deiniedPermission = null;
            for (String tempPermission : tempPermissions) {
                if (!PermissionUtils.permissionGranted(tempPermission, permissions, grantResults)) {
                    granted = false;
                    deiniedPermission = tempPermission;
                    break;
                }
            }
            if (!granted) {
                // deiniedPermission is non-null here, because granted turns false only in the same
                // step that sets it.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, deiniedPermission)) {
                    //权限被拒绝，退出录制
                    finish();
                } else {
                    //权限被拒绝且不再提示，引导进入权限设置
                    showRemind();
                }
            } else {
                startPreview();
            }
        }
    }

    /**
     * Cancelling closes the screen; confirming calls startAppSetting, and when the user comes back
     * onResume retries the preview.
     */
    private void showRemind() {
        CommonDialog.Build(this).setMessage("录制视频需要打开摄像头和录音权限,是否进入权限设置界面?").setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setConfirm("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAppSetting();
            }
        }).showconfirm();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A capture object exists only after startPreview, so this branch covers returning to a
        // screen that was already previewing.
        if (mLSMediaCapture != null){
            // Permissions are checked again because they can be revoked while the activity is in
            // the background; losing either one ends the screen.
            if(checkPermissions()){
                // Encoding is resumed only while a stream runs; during the countdown there is
                // nothing to resume.
                if (m_liveStreamingOn) {
                    mLSMediaCapture.resumeVideoEncode();
                }
            }else {
                showMessage("相关权限被禁止，视频录制失败");
                finish();
            }

        } else if (checkPermissions()) {
            // Permissions were granted from the settings page, so the preview can start now.
            startPreview();
        }
    }

    private void initView() {
        mAnchor_header = (CircleImageView) findViewById(R.id.anchor_header);
        mStateIcon = (ImageView) findViewById(R.id.icon_record_state);
        mTimeText = (Chronometer) findViewById(R.id.text_record_time);
        mQuiteStateText = (TextView) findViewById(R.id.text_open_quiet);
        mCountDownText = (TextView) findViewById(R.id.text_count_down);
        mVideoView = (NeteaseView) findViewById(R.id.videoview);

        // All four buttons share mUnDoubleClickListener, and these ids match the cases in
        // getUnDoubleClickListener.
        findViewById(R.id.image_stop_record).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.image_fair).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.image_menu).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.delete_count_down).setOnClickListener(mUnDoubleClickListener);
        initMenuView();
    }

    /**
     * Shows 3 and posts the first tick at once. mHandler then shows 3, 2, 1 and 0 a second apart
     * and starts recording on the tick after 0, about four seconds in.
     */
    private void startCountDown() {
        mLeftSecond = 3;
        mCountDownText.setText(String.valueOf(mLeftSecond));
        mHandler.sendEmptyMessage(TIMER_MSG);
    }

    /**
     * Reached either from the last countdown tick or from the delete_count_down button. It removes
     * any pending tick first, so the countdown cannot call it a second time.
     */
    private void startRecord() {
        // Keeps the screen on while recording; stopRecord clears this again.
        mVideoView.setKeepScreenOn(true);

        mHandler.removeMessages(TIMER_MSG);
        findViewById(R.id.layout_count_down).setVisibility(View.GONE);
        findViewById(R.id.layout_record_state).setVisibility(View.VISIBLE);

        // Reset to 3, not -1, so a tick arriving later would count down again instead of starting
        // a second recording.
        mLeftSecond = 3;

        if (null != mLSMediaCapture) {
            // Each recording gets a new file named after the current millisecond count, with the
            // .mp4 extension.
            mVideoPath = FilePathUtil.getVideoCachePath(getApplicationContext()) + File.separator + System.currentTimeMillis() + ".mp4";
            lsMediaCapture.LiveStreamingPara live_streaming_para = new lsMediaCapture.LiveStreamingPara();
            live_streaming_para.setStreamType(lsMediaCapture.StreamType.AV);
            live_streaming_para.setFormatType(lsMediaCapture.FormatType.MP4);
            live_streaming_para.setAutoRecord(false);
            live_streaming_para.setQosOn(true);
            // The stream must be initialised with its parameters before startLiveStreaming, and
            // local recording to mVideoPath begins only once the stream is running.
            mLSMediaCapture.initLiveStream(live_streaming_para, "rtmp://stream.example/live/1");
            mLSMediaCapture.startLiveStreaming();
            m_liveStreamingOn = true;
            mLSMediaCapture.startRecord(mVideoPath);
            // The base is set to now, so time below is always 0 and the format becomes "00:%s".
            // This puts a zero part in front of the chronometer's own minutes and seconds, e.g.
            // 00:01:05 after 65 seconds, and that text is what goes to the confirm screen.
            mTimeText.setBase(SystemClock.elapsedRealtime());
            int time = (int) ((SystemClock.elapsedRealtime() - mTimeText.getBase()) / 1000 / 60);
            mTimeText.setFormat("0" + String.valueOf(time) + ":%s");
            mTimeText.start();

        }
    }

    /**
     * Stops only while a stream is running. The flag is cleared first, so a second call does
     * nothing, e.g. the stop button followed by onDestroy.
     */
    private void stopRecord() {
        mVideoView.setKeepScreenOn(false);
        if (null != mLSMediaCapture && m_liveStreamingOn) {
            m_liveStreamingOn = false;
            mLSMediaCapture.stopLiveStreaming();
            mLSMediaCapture.stopRecord();
        }
    }

    /**
     * Builds two rows, camera switch and flash, into one content view. Positions 0 and 2 pick the
     * top and bottom row backgrounds.
     */
    private void initMenuView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.layout_live_record_menu, null);
        LinearLayout pop_layout = (LinearLayout) contentView.findViewById(R.id.pop_layout);
        addMenuItemView(R.drawable.icon_record_menu_switch, "镜头翻转", pop_layout, inflater, 0);
        addMenuItemView(R.drawable.icon_record_menu_glitter, "打开闪光灯", pop_layout, inflater, 2);
        mMenuPopWindow = new LiveRecordMenuView(this, contentView);
    }

    /**
     * Creates the capture object with this activity as its message handler, so capture errors come
     * back through handleMessage, then starts the preview in mVideoView and the countdown.
     */
    private void startPreview() {
        lsMediaCapture.LsMediaCapturePara ls_media_capture_para = new lsMediaCapture.LsMediaCapturePara();
        ls_media_capture_para.setContext(getApplicationContext());
        ls_media_capture_para.setMessageHandler(this);
        ls_media_capture_para.setLogLevel(lsLogUtil.LogLevel.INFO);
        ls_media_capture_para.setUploadLog(false);
        mLSMediaCapture = new lsMediaCapture(ls_media_capture_para);
        mUseFilter = false;
        lsMediaCapture.VideoQuality videoQuality = lsMediaCapture.VideoQuality.HIGH;
        mLSMediaCapture.startVideoPreview(mVideoView, false, mUseFilter, videoQuality, true);
        // mUseFilter is set to false just above, so this block does not run.
        if (mUseFilter) {
            mLSMediaCapture.setBeautyLevel(0);
            mLSMediaCapture.setFilterStrength(0.5f);
            mLSMediaCapture.setFilterType(filterType);
        }
        // The countdown begins only after the capture object exists, so startRecord finds it
        // non-null.
        startCountDown();
    }

    /**
     * On click, rows are told apart by iconRes, so each menu item needs a distinct icon resource.
     */
    private void addMenuItemView(final int iconRes, String title, LinearLayout pop_layout, LayoutInflater inflater, int position) {
        View layout = inflater.inflate(R.layout.item_record_popmenu, null);
        switch (position) {
            case 0:
                layout.setBackgroundResource(R.drawable.contact_popmenu_top);
                break;
            case 2:
                layout.setBackgroundResource(R.drawable.contact_popmenu_bottom);
                break;
            default:
                layout.setBackgroundResource(R.drawable.contact_popmenu_middle);
                break;

        }

        ((ImageView) layout.findViewById(R.id.icon_menu)).setImageResource(iconRes);
        final TextView menuTextView = ((TextView) layout.findViewById(R.id.text_menu));
        menuTextView.setText(title);
        // Each row fills the width and has the fixed height of the common_dp_48 dimension.
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.common_dp_48));
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both actions need the capture object, which is null until permissions are
                // granted, so a click before then only closes the menu.
                switch (iconRes) {
                    case R.drawable.icon_record_menu_switch://相机翻转
                        if (mLSMediaCapture != null) {
                            mLSMediaCapture.switchCamera();
                        }
                        break;
                    case R.drawable.icon_record_menu_glitter://闪光灯
                        if (mLSMediaCapture != null) {
                            // The flag is flipped before the call, and the row text then switches
                            // to the opposite action.
                            mFlashOn = !mFlashOn;
                            mLSMediaCapture.setCameraFlashPara(mFlashOn);
                            if (mFlashOn) {
                                menuTextView.setText("关闭闪光灯");
                            } else {
                                menuTextView.setText("打开闪光灯");
                            }
                        }
                        break;
                }
                // The menu closes after a click on any row.
                if (mMenuPopWindow.isShowing()) {
                    mMenuPopWindow.dismiss();
                }
            }
        });
        pop_layout.addView(layout, mLayoutParams);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.image_stop_record:
                        // Recording is stopped before the path and chronometer text go to the
                        // confirm screen. This screen then finishes, and the stopRecord call in
                        // onDestroy does nothing because the flag is already false.
                        stopRecord();
                        LiveRecordConfirmActivity.go(LiveRecordActivity.this, mVideoPath, mTimeText.getText().toString());
                        finish();
                        break;
                    case R.id.image_fair:
                        // The fair view is built on the first tap with the current capture object
                        // and reused after that.
                        if (null == mFairView) {
                            CreateFairView();
                        }
                        mFairView.showAtLocation((View) findViewById(R.id.layout_live_record), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        // The bottom bar stays hidden while the fair view shows; the dismiss
                        // listener set in CreateFairView shows it again.
                        findViewById(R.id.rl_bottom).setVisibility(View.GONE);
                        break;
                    case R.id.image_menu:
                        mMenuPopWindow.showPopupWindow(findViewById(R.id.image_menu));
                        break;
                    case R.id.delete_count_down:
                        // Skips the rest of the countdown and records at once.
                        startRecord();
                        break;
                }
            }
        };
    }

    private void CreateFairView() {
        mFairView = new RecordFairView(LiveRecordActivity.this, mLSMediaCapture);
        mFairView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Drives the countdown. Each TIMER_MSG either shows and decrements mLeftSecond and schedules
     * the next tick one second later, or, once mLeftSecond is -1, starts recording without
     * scheduling another.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER_MSG:
                    if (mLeftSecond == -1) {
                        startRecord();
                    } else {
                        mCountDownText.setText(String.valueOf(mLeftSecond));
                        mLeftSecond--;
                        mHandler.sendEmptyMessageDelayed(TIMER_MSG, 1000);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Recording is stopped before the preview is torn down, while the capture object still
        // exists.
        stopRecord();
        if (null != mHandler) {
            // Pending ticks are removed so the countdown cannot call startRecord after the
            // activity is destroyed.
            mHandler.removeMessages(TIMER_MSG);
        }

        if (mLSMediaCapture != null) {
            mLSMediaCapture.stopVideoPreview();
            mLSMediaCapture.destroyVideoPreview();
            // Set to null so later null checks skip the released object.
            mLSMediaCapture = null;
        }
        super.onDestroy();
    }

    @Override
    public void handleMessage(int ResponseCode, Object obj) {
        if (ResponseCode == 7) {
            // 打开相机失败
            showMessage("无法打开相机，没有相关的权限");
            finish();
        }

        if (ResponseCode == 12) {
            showMessage("录音异常，没有相关的权限");
            finish();
        }
        if (ResponseCode == 34) {
            showMessage("不支持闪光灯");
        }
    }
}
