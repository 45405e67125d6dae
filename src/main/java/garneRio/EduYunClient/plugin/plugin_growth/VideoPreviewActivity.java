/*
 * Plays a local video file full-screen in a looping MediaPlayer drawn onto a TextureView, and
 * sizes the video area to fit the screen while keeping its aspect ratio. The static launchers
 * build the intent, and onCreate reads the path, an optional url and an operate flag from it.
 * Playback starts only when the activity is resumed and a surface exists: onResume and
 * onSurfaceTextureAvailable each call _start, and _start returns early while there is no surface.
 * Pausing, destroying or losing the surface releases the player and abandons audio focus. A single
 * global layout pass measures the container, and scalevideo then resizes the video layout; a long
 * press offers forwarding only when a url is known.
 */
package garneRio.EduYunClient.plugin.plugin_growth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.IOException;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.util.video.GrowthLocalVideoCache;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class VideoPreviewActivity extends BaseActivity
        implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Intent extra keys written by play and read back in onCreate.
     */
    private static final String INTENT_DATA_PATH = "intent_data_path";
    private static final String INTENT_DATA_URL = "intent_data_url";
    private static final String INTENT_DATA_OPERATE = "intent_data_operate";
    /**
     * Measured size of main_layout from onGlobalLayout; while these are still 0, scalevideo does
     * nothing.
     */
    private int mWidth;
    private int mHeight;
    private RelativeLayout mainlayout;
    private RelativeLayout videolayout;
    private String mPath;
    private String mUrl;
    /**
     * True only when the activity was launched with a nonzero request code; it shows the operate
     * layout that holds the delete button.
     */
    private boolean operate;
    private MediaPlayer mMediaPlayer;
    /**
     * True between onResume and onPause; it gates the _start call from onSurfaceTextureAvailable
     * and the start call in onPrepared.
     */
    private boolean resume;
    /**
     * Filled by VideoUtil.getVideoSize, then read by scalevideo as the video's width (x) and
     * height (y).
     */
    private final Point mPoint = new Point(0, 0);
    /**
     * Wraps the TextureView's SurfaceTexture; it is null before the texture is available and after
     * it is destroyed.
     */
    private Surface mSurface;

    /**
     * Launches without a url, so the long-press forward menu stays disabled; a nonzero request
     * code shows the delete control.
     */
    public static void priview(Activity activity, String path, int forward_requestcode) {
        play(activity, path, null, forward_requestcode);
    }

    public static void play(Activity activity, GrowthData data) {
        if (data == null)
            return;
        // Request code 0 means a plain start with no operate layout and no result expected.
        play(activity, GrowthLocalVideoCache.getVideoLocalPath(activity,data),data.getVideoUrl(),0);
    }

    /**
     * An empty path launches nothing, and the url extra is added only when the url is non-empty.
     * For example, code 0 calls startActivity, while code 5 sets the operate flag and calls
     * startActivityForResult, so the delete button later returns RESULT_OK under code 5.
     */
    public static void play(Activity activity, String path, String url, int forward_requestcode) {
        if (TextUtils.isEmpty(path))
            return;
        Intent intent = new Intent(activity, VideoPreviewActivity.class);
        intent.putExtra(INTENT_DATA_PATH, path);
        if (!TextUtils.isEmpty(url))
            intent.putExtra(INTENT_DATA_URL, url);
        if (forward_requestcode != 0)
            intent.putExtra(INTENT_DATA_OPERATE, true);
        if (forward_requestcode == 0)
            activity.startActivity(intent);
        else
            activity.startActivityForResult(intent, forward_requestcode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mPath = intent.getStringExtra(INTENT_DATA_PATH);
        // Finishes before setContentView, so none of the views or listeners are ever set up.
        if (TextUtils.isEmpty(mPath)) {
            showMessage("path null");
            finish();
            return;
        }
        mUrl = intent.getStringExtra(INTENT_DATA_URL);
        operate = intent.getBooleanExtra(INTENT_DATA_OPERATE, false);
        // Read before the layout exists, so the video size is already known when onGlobalLayout
        // calls scalevideo.
        VideoUtil.getVideoSize(mPoint, mPath, true);
        setContentView(R.layout.activity_video_preview);
        // On KitKat and later the bars become translucent, and operate_layout fits system windows
        // so its controls are not drawn under the bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            findViewById(R.id.operate_layout).setFitsSystemWindows(true);
        }
        initView();
    }

    private void initView() {
        mainlayout = (RelativeLayout) findViewById(R.id.main_layout);
        videolayout = (RelativeLayout) findViewById(R.id.video_layout);
        // onGlobalLayout removes this listener again, so the measuring runs only once.
        mainlayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mainlayout.setOnClickListener(mUnDoubleClickListener);
        mainlayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed when there is nothing to
                // forward.
                if (TextUtils.isEmpty(mUrl))
                    return false;
                _menu();
                return true;
            }
        });
        TextureView textureView = new TextureView(this);
        textureView.setSurfaceTextureListener(this);
        // Added at index 0 so that it sits behind the other children of video_layout.
        videolayout.addView(textureView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        findViewById(R.id.preview_back).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.preview_delete).setOnClickListener(mUnDoubleClickListener);
        RelativeLayout operateLayout = (RelativeLayout) findViewById(R.id.preview_operate_layout);
        if (operate)
            operateLayout.setVisibility(View.VISIBLE);
        else
            operateLayout.setVisibility(View.GONE);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // A tap on the background or on back simply finishes; delete first sets RESULT_OK
                // so the caller can act on it.
                switch (v.getId()) {
                    case R.id.main_layout:
                        onclick();
                        break;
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

    /**
     * Built lazily on the first long press and then reused.
     */
    private OperateDialog menu;

    private void _menu() {
        if (menu == null) {
            // The only option is at index 0, which is handled as forward below.
            menu = mHostInterface.getBottomOperateDialog(this, new String[]{"转发"});
            menu.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int which) {
                    switch (which) {
                        case 0:
                            // 4: video message type
                            ChatForwardUtil.forwardMessage(VideoPreviewActivity.this, mUrl, mPath, 4);
                            break;
                    }
                }
            });
        }
        menu.show(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        resume = true;
        // This may do nothing if the surface is not ready yet; onSurfaceTextureAvailable then
        // starts playback because resume is already true.
        _start();
    }

    @Override
    public void onPause() {
        // Cleared before release so that a late onPrepared callback cannot start a player.
        resume = false;
        release();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Safe to repeat after onPause, because release nulls the player and skips the work when
        // it is absent.
        release();
        super.onDestroy();
    }

    private void onclick() {
        finish();
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so that the resize in scalevideo does not trigger this handler again.
        mainlayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        mWidth = mainlayout.getMeasuredWidth();
        mHeight = mainlayout.getMeasuredHeight();
        scalevideo();
    }

    /**
     * Audio focus is abandoned only when a player existed, which pairs it with the request made in
     * _start.
     */
    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        }
    }

    private void _start() {
        if (mSurface == null) {
            return;
        }
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested before the player is built; if setup then fails, _error finishes the
        // activity and the onPause/onDestroy release cleans up.
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setDataSource(mPath);
            // Preparation is asynchronous, so playback begins in onPrepared rather than here.
            mMediaPlayer.prepareAsync();
        } catch (IOException | SecurityException | IllegalArgumentException | IllegalStateException e) {
            // Any setup failure, such as a bad path, shows an error and closes the preview.
            _error();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A new Surface is made each time the texture becomes available, including after it was
        // destroyed.
        mSurface = new Surface(surface);
        if (resume)
            _start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player is released before the surface goes away; returning true lets the TextureView
        // release the SurfaceTexture itself.
        release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private void scalevideo() {
        if (mPoint.x > 0 && mHeight > 0 && mWidth > 0) {
            float scale;
            // Aspect ratios are compared by cross-multiplying. For example, a 1920x1080 video in a
            // 1080x1920 screen gives 1920*1920 > 1080*1080, so it fits the width: scale =
            // 1080/1920 = 0.5625, height = (int)(607.5+0.5) = 608, width = 1080.
            if (mPoint.x * mHeight > mWidth * mPoint.y) {
                scale = ((float) mWidth) / mPoint.x;
            } else {
                scale = ((float) mHeight) / mPoint.y;
            }
            // Adding 0.5 before the int cast rounds to the nearest pixel.
            int height = (int) (scale * mPoint.y + 0.5f);
            int width = (int) (scale * mPoint.x + 0.5f);
            ViewGroup.LayoutParams params = videolayout.getLayoutParams();
            // Layout params are reset only on a real change, which avoids an extra layout pass.
            if (params.height != height || params.width != width) {
                params.height = height;
                params.width = width;
                videolayout.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Skips the start if the activity was paused, or the player released, while preparation
        // ran.
        if (resume && mMediaPlayer != null)
            mMediaPlayer.start();
    }

    private void _error() {
        showMessage("播放出错");
        finish();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        _error();
        return false;
    }
}
