/*
 * Plays one video full screen from either a local path or a URL, started through the static
 * helpers. A non-zero request code starts it for a result and shows a delete button that returns
 * RESULT_OK; a request code of 0 starts it normally with that button hidden. Playback position and
 * play state live in static fields that onSaveInstanceState fills and a fresh launch resets, so a
 * recreated screen, for instance after the sensor-driven orientation changes, continues where it
 * stopped. Playback pauses and resumes with the activity lifecycle.
 */
package garneRio.EduYunClient.plugin.plugin_show;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.SeekBarVideo;

public class ShowVideoActivity extends BaseActivity {
    /**
     * Static so the values outlive the activity instance across recreation.
     */
    private static boolean staticPlaying = true;
    private static int staticMediaPosition;

    /**
     * Opens the video for a result, which makes the delete button visible.
     */
    public static void priview(Activity activity, String path, int requestCode) {
        play(activity, path, null, requestCode);
    }

    public static void playUrl(Activity activity, String url) {
        play(activity, null, url, 0);
    }

    public static void playPath(Activity activity, String path) {
        play(activity, path, null, 0);
    }

    private static final String INTENT_DATA_PATH = "intent_data_path";
    private static final String INTENT_DATA_URL = "intent_data_url";
    private static final String INTENT_DATA_OPERATE = "intent_data_operate";

    /**
     * Empty strings are left out of the intent, so onCreate sees them as absent.
     */
    private static void play(Activity activity, String path, String url, int requestCode) {
        Intent intent = new Intent(activity, ShowVideoActivity.class);
        if (!TextUtils.isEmpty(path)) intent.putExtra(INTENT_DATA_PATH, path);
        if (!TextUtils.isEmpty(url)) intent.putExtra(INTENT_DATA_URL, url);
        if (requestCode != 0) {
            intent.putExtra(INTENT_DATA_OPERATE, true);
        }
        if (requestCode == 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private SeekBarVideo mVideo;
    private String mPath;
    private String mUrl;
    private boolean operate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mPath = intent.getStringExtra(INTENT_DATA_PATH);
        mUrl = intent.getStringExtra(INTENT_DATA_URL);
        // At least one of path or URL must be present, otherwise the screen closes right away.
        if (TextUtils.isEmpty(mPath) && TextUtils.isEmpty(mUrl)) {
            showMessage("data null");
            finish();
            return;
        }
        operate = intent.getBooleanExtra(INTENT_DATA_OPERATE, false);
        // The orientation follows the sensor, so rotating the device recreates the activity and
        // relies on the saved static state.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.activity_show_video);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            findViewById(R.id.operate_layout).setFitsSystemWindows(true);//operate_layout是顶部的布局
        }
        initView();
        // A fresh launch resets the shared state so it does not continue a previously played
        // video.
        if (savedInstanceState == null) {
            staticMediaPosition = 0;
            staticPlaying = true;
        }
        // When both are present the local path wins and the URL is used only without a path.
        if (TextUtils.isEmpty(mPath)) {
            mVideo.setVideoUrl(mUrl, staticMediaPosition, staticPlaying);
        } else {
            mVideo.setVideoPath(mPath, staticMediaPosition, staticPlaying);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The current position and play state are captured before the instance may be destroyed,
        // for the next onCreate to pick up.
        staticMediaPosition = mVideo.getMediaPosition();
        staticPlaying = mVideo.getPlaying();
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        mVideo = findViewById(R.id.customvideo_view);
        View delete = findViewById(R.id.preview_delete);
        findViewById(R.id.preview_back).setOnClickListener(mUnDoubleClickListener);
        delete.setOnClickListener(mUnDoubleClickListener);
        if (operate) {
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.preview_back:
                        finish();
                        break;
                    case R.id.preview_delete:
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
            }
        };
    }

    private OperateDialog menu;

    /**
     * Builds the single-item forward dialog once and passes both URL and path to ChatForwardUtil
     * with the value 4.
     */
    private void _menu() {
        if (menu == null) {
            menu = mHostInterface.getBottomOperateDialog(this, new String[]{"转发"});
            menu.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int position) {
                    if (position == 0) {
                        ChatForwardUtil.forwardMessage(ShowVideoActivity.this, mUrl, mPath, 4);
                    }
                }
            });
        }
        menu.show(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mVideo.resume();
    }

    @Override
    public void onPause() {
        // The video is paused before the superclass runs its own pause handling.
        mVideo.pause();
        super.onPause();
    }
}
