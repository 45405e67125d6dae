/*
 * Runs a short-video recording screen: it previews the camera on a SurfaceView, records one or
 * more paused and resumed segments into a MediaObject through MediaRecorderNative, and returns the
 * encoded video and thumbnail paths as the activity result. onCreate reads the maximum duration
 * from the intent, builds the views, and then either prepares the recorder or first asks for
 * camera and audio permission. The controller button switches between startRecord and
 * stopRecord(false). The complete button, the preview title and the progress view's isFinish
 * callback call stopRecord(true), and the recorder's encode callbacks then finish the flow. A
 * Handler on the UI thread redraws the progress every 30 ms, blinks the record dot and turns the
 * complete button green at the minimum duration. The flags mCreated, recordComplete,
 * encodeComplete and clickPreview are shared between the click handlers and the recorder
 * callbacks, and nothing reacts to touches or record clicks until onPrepared has set mCreated.
 */
package garneRio.EduYunClient.plugin.plugin_videorecorder;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.mabeijianxi.smallvideorecord2.DeviceUtils;
import com.mabeijianxi.smallvideorecord2.FileUtils;
import com.mabeijianxi.smallvideorecord2.JianXiCamera;
import com.mabeijianxi.smallvideorecord2.MediaRecorderBase;
import com.mabeijianxi.smallvideorecord2.MediaRecorderNative;
import com.mabeijianxi.smallvideorecord2.model.MediaObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_videorecorder.view.ProgressView;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;

public class MediaRecorderActivity extends RecordBaseActivity implements
		MediaRecorderBase.OnErrorListener, OnClickListener,
		MediaRecorderBase.OnPreparedListener, MediaRecorderBase.OnEncodeListener, OnProgressChangeListener, SurfaceHolder.Callback {
    /**
     * Minimum total recorded time in milliseconds (3000) before the complete button is accepted;
     * it also sets the delay before the complete icon turns green and the x position of the "too
     * short" hint.
     */
    public static final int RECORD_TIME_MIN = 3 * 1000;
    /**
     * Default maximum in seconds, used when the starting intent carries no "max_time" extra.
     */
    public static final int RECORD_TIME_MAX_D = 10;
    /**
     * Maximum total duration in milliseconds; loadIntent overwrites it with max_time*1000 (for
     * example 15 gives 15000) before loadViews hands it to the progress view.
     */
    public int RECORD_TIME_MAX = 10000;

    //视频录制
    private MediaRecorderNative mMediaRecorder; //定义录制视频对象实例
    /**
     * Replaced with a fresh object whenever initMediaRecorder runs with initNext true or finds it
     * null, and set to null by deleteVideo; hasRecord treats "null or no parts" as "nothing
     * recorded".
     */
    private MediaObject mMediaObject; //定义视频对象实例
    private SurfaceView mSurfaceView; //定义相机的预览视图
    /**
     * The latest holder reported by the SurfaceHolder callbacks; it is null before surfaceCreated
     * and after surfaceDestroyed, and in those windows initMediaRecorder may hand the recorder a
     * null holder.
     */
    private SurfaceHolder mSurfaceHolder = null;
    /**
     * Set to true only in onPrepared and never cleared in this class; touch gestures, camera
     * switching and the record button do nothing until it is true.
     */
    private boolean mCreated = false;   //判断当前是否用完全创建完

    private ImageView mFocusImage;  //指定区域对焦显示的图片对象
    private Animation mFocusAnimation;  //定义指定区域对焦的动画效果对象
    /**
     * Set in onEncodeComplete to the copied output path after renameSuf with "cv"; this is the
     * value returned in the "videoPath" extra.
     */
    private String mVideoPath; //定义压缩转码后视频的路径
    /**
     * Set in onEncodeComplete from the thumbnail path after renameSuf with "ct"; returned in the
     * "videoThumbPath" extra.
     */
    private String mThumbnailPath; //定义压缩转码后的缩略图路径

    private ProgressView mProgressView;         //自定义进度条对象
    private ImageView mRecordDelete;            //删除对象
    private ImageView mRecordController;        //录制控制对象
    private ImageView mRecordComplete;          //录像完成对象
    private ImageView mRecordThumbnail;         //視頻縮略圖
    private FrameLayout mHistoryLayout;         //历史模块布局
    private TextView mTitlePreview;
    private ImageView mCameraSwitch;
    private ImageView mRecordPoint;
    private TextView mRecordZoomSign;
    private FrameLayout mPreviewPanel;
    private View mScaleMatrix;
    private TextView mProgressSign;

    private VideoView mVideoView;

    /**
     * Set only by onEncodeComplete and cleared by resetRecord; while it is true, the complete
     * button returns the result at once instead of stopping again.
     */
    private boolean encodeComplete=false;//是否转码完
    /**
     * Records that preview was requested before encoding finished, so onEncodeComplete plays the
     * video instead of returning the result and closing.
     */
    private boolean clickPreview=false;//是否点击预览
    /**
     * The argument of the last stopRecord call: true means the final stop. Once true, touch
     * gestures are ignored and the complete and preview buttons do not stop the recorder again.
     */
    private boolean recordComplete=false;//录像是否完成

    /**
     * Side length of the focus indicator in pixels (64 dp), used to centre it on the touch and
     * keep it on screen.
     */
    private int mFocusWidth;
    /**
     * Screen width in pixels, used as the bound for both the left and the top position of the
     * focus indicator.
     */
    private int mWindowWidth;
    /**
     * Message codes for mHandler; each start or stop removes a pending message before re-sending
     * it, so at most one of each kind is queued.
     */
    private static final int HANDLE_INVALIDATE_PROGRESS = 0, HANDLE_HIDE_RECORD_FOCUS = 2, HANDLE_SHOW_RECORD_POINT = 3, HANDLE_CHANGE_COMPLETE_BTN = 4;
    /**
     * Created during field initialisation on the UI thread, so every message below runs on the
     * main looper and may touch views directly.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Redraws the progress bar, then re-posts itself every 30 ms only while recording, so
			// the loop ends on its own after a pause; it also stops once the recorder is gone or
			// the activity is finishing.
			case HANDLE_INVALIDATE_PROGRESS:
                if (mMediaRecorder == null || isFinishing()) {
                    return;
                }
                mProgressView.invalidate();
                if (isRecording()) {
                    sendEmptyMessageDelayed(HANDLE_INVALIDATE_PROGRESS, 30);
                }
                break;

			// While recording, fades the dot out and back in over 3 s and repeats every 4 s; when
			// not recording, it cancels further blinks and hides the dot, which is how setStopUI
			// hides it.
			case HANDLE_SHOW_RECORD_POINT:
                if(isRecording()) {
                    ObjectAnimator.ofFloat(mRecordPoint, "Alpha", 1.0f, 0f, 1.0f).setDuration(3000).start();
                    mHandler.sendEmptyMessageDelayed(HANDLE_SHOW_RECORD_POINT, 4000);
                } else {
                    removeMessages(HANDLE_SHOW_RECORD_POINT);
                    mRecordPoint.setVisibility(View.INVISIBLE);
                }
				break;
            // Posted by setStartUi to arrive when the total duration reaches RECORD_TIME_MIN,
            // marking that completion is now allowed.
            case HANDLE_CHANGE_COMPLETE_BTN:
                mRecordComplete.setImageResource(R.drawable.video_right_green);
                break;


			}
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Debug mode makes the activity show the output path and recording-error toasts.
        isDebug = ((EduYunClientApp) getApplicationContext()).isDebug();
        // Must run before loadViews, because loadViews passes RECORD_TIME_MAX to the progress
        // view.
        loadIntent();
        setContentView(R.layout.activity_media_recorder);
        // Translucent status and navigation bars need KitKat or later, so older versions keep the
        // default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // 透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 透明导航栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Views and the surface callback are set up before the recorder; without permission,
        // initMediaRecorder is deferred to onRequestPermissionsResult.
        loadViews();
        loadPreview();
        if(checkPermissions())
            initMediaRecorder();
        else
            ActivityCompat.requestPermissions(this
                    , tempPermissions.toArray( new String[tempPermissions.size()] )
                    , PERMISSION_REQ_CODE);
    }

    /**
     * Request code that onRequestPermissionsResult matches; other request codes are ignored there.
     */
    private static final int PERMISSION_REQ_CODE = 0x1000;

    /**
     * Permissions still missing at the last checkPermissions call; the same list is sent in the
     * request and scanned again in the result callback.
     */
    private final List<String> tempPermissions = new ArrayList<>();

    /**
     * Below Android M, permissions are granted at install time, so it returns true. From M on, it
     * rebuilds tempPermissions and returns true only when both camera and audio are already
     * granted.
     */
    private boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tempPermissions.clear();
            if(!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA))
                tempPermissions.add(Manifest.permission.CAMERA);
            if(!PermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO))
                tempPermissions.add(Manifest.permission.RECORD_AUDIO);
            return tempPermissions.size() == 0;
        }
        return true;
    }

    private void loadIntent() {
        // Converts seconds to milliseconds, for example 10 seconds becomes 10000 ms.
        RECORD_TIME_MAX = getIntent().getIntExtra("max_time",RECORD_TIME_MAX_D)*1000;
        mWindowWidth = DeviceUtils.getScreenWidth(this);
        mFocusWidth = DeviceUtils.dipToPX(this, 64);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Finds the first requested permission that was not granted. If all were granted, it
        // prepares the recorder. If one was refused and the system would still show a rationale,
        // the activity just closes. Otherwise (after "don't ask again") it offers to open the app
        // settings.
        switch (requestCode) {
            case PERMISSION_REQ_CODE: {
                String firstDenied = null;
                boolean allPermissionsGranted = true;
                for (String p : tempPermissions) {
                    if(!PermissionUtils.permissionGranted(p, permissions, grantResults)) {
                        allPermissionsGranted = false;
                        firstDenied = p;
                        break;
                    }
                }
                if (allPermissionsGranted) {
                    initMediaRecorder();
                } else {
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this, firstDenied))
                        finish();
                    else
                        showRemind();
                }
            }
        }
    }

    /**
     * 提醒
     */
    private void showRemind() {
        // Cancel closes the activity and confirm calls startAppSetting; either way the recorder is
        // not prepared by this dialog.
        CommonDialog.Build(MediaRecorderActivity.this).setMessage("小视频需要打开摄像头和录音权限,是否进入权限设置界面?")
                .setCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setConfirm("去设置",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startAppSetting();
                    }
                })
                .showconfirm();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the history thumbnail only while nothing is recorded, because the history
        // panel is hidden during a recording.
        if (!hasRecord()) {
            loadThumbail();
        }
        // onStop released the recorder, so it is prepared again here with initNext false; this
        // keeps the existing MediaObject and its segments, and the progress view is re-bound to
        // it.
        if (mMediaRecorder != null) {
            initMediaRecorder();
            mProgressView.setData(mMediaObject);
        }
        // The zoom hint stays visible for 4 s after each start, unless the record button has
        // already hidden it.
        if (mRecordZoomSign.getVisibility() != View.GONE) {
            mRecordZoomSign.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecordZoomSign.setVisibility(View.GONE);
                }
            }, 4000);
        }
    }

    @Override
    public void onStop() {
        // Stops the current segment as a pause, not a final stop, so the segments survive and
        // recording can continue after onStart.
        stopRecord(false);
        releaseMediaRecorder();
        super.onStop();
    }

    private void loadPreview() {
        mPreviewPanel = (FrameLayout) findViewById(R.id.recorder_preview_panel);
        mVideoView = (VideoView)findViewById(R.id.record_videoview);
        // Draws the playback surface above the camera surface, which loadViews places on the
        // media-overlay layer.
        mVideoView.setZOrderOnTop(true);
        // Tapping the preview panel stops playback and hides both the panel and the video view.
        mPreviewPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mVideoView.isPlaying()){
                    mVideoView.stopPlayback();
                }
                mPreviewPanel.setVisibility(View.GONE);
                mVideoView.setVisibility(View.INVISIBLE);
            }
        });
        mPreviewPanel.setVisibility(View.GONE);
    }

    /**
     * Shows the panel, and the video starts looping once the player reports it is prepared.
     */
    private void startPreview(String videoPath){
        mVideoView.setVisibility(View.VISIBLE);
        mPreviewPanel.setVisibility(View.VISIBLE);
        mVideoView.setVideoPath(videoPath);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                mp.start();
            }
        });
    }

    /**
     * 加载控件
     */
    private void loadViews() {
        mSurfaceView = (SurfaceView) findViewById(R.id.record_preview); // 预览
        mCameraSwitch = (ImageView) findViewById(R.id.record_camera_switcher); // 切换摄像头
        mTitlePreview = (TextView) findViewById(R.id.title_preview); // 预览视频
        mFocusImage = (ImageView) findViewById(R.id.record_focusing); // 点击聚焦
        mProgressView = (ProgressView) findViewById(R.id.record_progress); // 没录一段视频对应一个节点显示
        mRecordDelete = (ImageView) findViewById(R.id.record_delete); // 删除录制的视频
        mRecordController = (ImageView) findViewById(R.id.record_controller); // 录制,暂停
        mRecordComplete = (ImageView) findViewById(R.id.record_complete); // 录制完成
        mRecordPoint = (ImageView) findViewById(R.id.record_camera_point);
        mRecordThumbnail = (ImageView) findViewById(R.id.record_history); // 缩略图
        mRecordZoomSign = (TextView) findViewById(R.id.record_zoom_sign);
        mHistoryLayout = (FrameLayout) findViewById(R.id.record_history_panel);
        mProgressSign = (TextView)findViewById(R.id.media_progress_sign);
        mScaleMatrix = findViewById(R.id.record_scaleMatrix);

        // Start-up visibility for the "nothing recorded" state; setStartUi and checkStatus change
        // these buttons later.
        mProgressSign.setVisibility(View.GONE);
        mRecordComplete.setVisibility(View.GONE);
        mProgressView.setVisibility(View.INVISIBLE);

        mRecordController.setOnClickListener(this);
        mRecordComplete.setOnClickListener(this);

        mHistoryLayout.setOnClickListener(this);
        findViewById(R.id.record_back).setOnClickListener(this);

        loadThumbail();

        // Focus and zoom gestures use the Camera.Area focus path, which needs API 14, so older
        // devices get no touch listener.
        if (DeviceUtils.hasICS()) {
            // The listener is attached to the mScaleMatrix overlay, not to the SurfaceView itself.
            mScaleMatrix.setOnTouchListener(mOnSurfaveViewTouchListener); // 录制视频手势操作
        }
        mSurfaceView.setZOrderMediaOverlay(true); // 设置surfaceview显示在上层
        mTitlePreview.setOnClickListener(this); // 预览视频
        mRecordDelete.setOnClickListener(this); // 删除录制的视频
        // Without a front camera the switch button is hidden and gets no listener, so switchCamera
        // can only be reached when one exists.
        if (MediaRecorderBase.isSupportFrontCamera()) {
            mCameraSwitch.setOnClickListener(this); // 切换摄像头
        } else {
            mCameraSwitch.setVisibility(View.GONE); // 不支持切换就隐藏这个按钮
        }
        mFocusImage.setImageResource(R.drawable.video_focus);
        // Relies on loadIntent having already set RECORD_TIME_MAX.
        mProgressView.setMaxDuration(RECORD_TIME_MAX); // 设置最大时间
        mProgressView.setOnProgressChangeListener(this);
        mRecordZoomSign.setVisibility(View.VISIBLE); // 初始化的时候显示局放提示
        initSurfaceView();
    }

    /**
     * Lists the entries under the local video path, keeps only those whose fFileType is "cv",
     * sorts them by the number before the last dot in fName and shows a thumbnail of the smallest;
     * for example, "200.cv" and "100.cv" put "100.cv" first. Long.parseLong needs that part of the
     * name to be digits. With no entries left, the history panel is hidden.
     */
    private void loadThumbail() {
        List<Map<String, Object>> nodelist = GetFilesUtils.getInstance().getSonNode(LocalCacheUtil.getVideoPath(getApplicationContext()));
        if(nodelist != null && nodelist.size() > 0) {
            //只遍历视频文件
            for(Iterator<Map<String, Object>> iter = nodelist.iterator(); iter.hasNext();)
                if( !iter.next().get("fFileType").equals("cv") )
                    iter.remove();
        }
        if(nodelist != null && nodelist.size() > 0){
            //检索视频文件
            //排序
            Collections.sort(nodelist, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> lhs,
                                   Map<String, Object> rhs) {
                    String fLastName = lhs.get("fName").toString();
                    String sLastName = rhs.get("fName").toString();
                    return (Long.parseLong(fLastName.substring(0, fLastName.lastIndexOf("."))) -
                            Long.parseLong(sLastName.substring(0, sLastName.lastIndexOf(".")))) > 0 ? 1 : -1;
                }
            });
            mHistoryLayout.setVisibility(View.VISIBLE);
            mRecordThumbnail.setImageResource(R.drawable.defaultimg);
            // The default image is set first, and the async task then loads the thumbnail of the
            // first sorted file into the same ImageView.
            new VideoThumbnailAsyncTask(mRecordThumbnail, nodelist.get(0).get("fPath").toString()).execute();
        } else {
            mHistoryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the camera surface at 4:3 in portrait (width 1080 gives height 1440) and the gesture
     * overlay at width*3/4 (810), then registers this activity for surface events.
     */
    private void initSurfaceView() {
        int width = DeviceUtils.getScreenWidth(this);
        int height = width * 4 / 3;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSurfaceView
                .getLayoutParams();
        params.width = width;
        params.height = height;
        mSurfaceView.setLayoutParams(params);

        height = width * 3 / 4;
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mScaleMatrix.getLayoutParams();
        params1.width = width;
        params1.height = height;
        mScaleMatrix.setLayoutParams(params1);

        mSurfaceView.getHolder().addCallback(this);
    }

    /**
     * 初始化视频录制对象
     */
    private void initMediaRecorder() {
        initMediaRecorder(false);
    }

    /**
     * 初始化视频录制对象
     * @param initNext 是否重新创建输出的视频对象
     */
    private void initMediaRecorder(boolean initNext) {
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorderNative();
            mMediaRecorder.setOnErrorListener(this);
            mMediaRecorder.setOnPreparedListener(this);
            mMediaRecorder.setOnEncodeListener(this); // 设置转码监听
        }
        if (!mMediaRecorder.isPrepared()) {
            mMediaRecorder.setSurfaceHolder(mSurfaceHolder);
        }
        if (initNext || mMediaObject == null) {
            // Makes sure the cache directory exists before an output directory is set inside it.
            File file = new File(JianXiCamera.getVideoCachePath());
            if (!FileUtils.checkFile(file)) {
                file.mkdirs();
            }
            // The current time in milliseconds names the output directory, appended to the cache
            // path, so each new MediaObject gets its own directory.
            String key = String.valueOf(System.currentTimeMillis());
            mMediaObject = mMediaRecorder.setOutputDirectory(key, JianXiCamera.getVideoCachePath() + key);
            // The MediaObject gets the same maximum as the progress view.
            mMediaObject.setMaxDuration(RECORD_TIME_MAX); // 设置最大录制时间
        }
        mMediaRecorder.prepare();
        mProgressView.setData(mMediaObject);
    }

    /**
     * 释放录制视频对象
     */
    private void releaseMediaRecorder() {
        // Releases only a prepared recorder; the object is kept, so onStart can prepare it again.
        if (mMediaRecorder != null && mMediaRecorder.isPrepared()) {
            mMediaRecorder.release();
        }
    }

    /**
     * Ignores touches until the recorder is prepared and after a final stop. A single-finger press
     * within 300 ms of the last recorded press zooms (1000 ms then 1200 ms gives 200 ms, so it
     * zooms). Any other press records its time and runs tap-to-focus.
     */
    private OnTouchListener mOnSurfaveViewTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mMediaRecorder == null || !mCreated) {
                return false;
            }
            if(recordComplete){
                return false;
            }
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() == 1) {
                    if ((event.getEventTime() - lastClickTime) < DOUBLE_CLICK_TIME_SPACE) {
                        mMediaRecorder.zoom();
                        return true;
                    } else {
                        lastClickTime = event.getEventTime();
                    }
                }
                if (checkCameraFocus(event)) {
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
            }
            // Returning true keeps this view receiving the rest of the gesture's events.
            return true;
        }
    };

    /**
     * deleteVideo runs first and nulls mMediaObject, so checkStatus sees no record and prepares a
     * fresh MediaObject with initNext true; the flags are cleared so the next session starts over.
     */
    private void resetRecord() {
        deleteVideo(); // 删除录制的视频
        encodeComplete=false;
        clickPreview=false;
        recordComplete=false;
        mProgressView.invalidate(); // 重绘节点UI状态
        checkStatus(); // 检测录制状态
    }

    @Override
	public void onDestroy() {
        cleanTempFile();
        if (mMediaRecorder != null) {
        	mMediaRecorder.unRegistNativeCallback();
        }
		super.onDestroy();
	}

    /**
     * Largest gap in milliseconds between two presses that counts as a double tap for zoom.
     */
    static final int DOUBLE_CLICK_TIME_SPACE = 300;// 双击时间间距
	long lastClickTime = 0;

    /**
     * 通过点击的位置画个矩形,传入新建的 {@link Camera.Area} 进行对焦
     *
     * @param event 点击事件
     * @return 是否开始对焦
     * @see Camera.Area
     * @see Rect
     */
	@SuppressLint("NewApi")
    @TargetApi(14)
	private boolean checkCameraFocus(MotionEvent event) {
        mFocusImage.setVisibility(View.GONE);
        float x = event.getX();
		float y = event.getY();
        float touchMajor = event.getTouchMajor();
		float touchMinor = event.getTouchMinor();

        Rect touchRect = new Rect((int) (x - touchMajor / 2),
                (int) (y - touchMinor / 2), (int) (x + touchMajor / 2),
                (int) (y + touchMinor / 2));
        if (touchRect.right > 1000) {
            touchRect.right = 1000;
		}
        if (touchRect.bottom > 1000) {
            touchRect.bottom = 1000;
		}
        if (touchRect.left < 0) {
            touchRect.left = 0;
		}
        if (touchRect.right < 0) {
            touchRect.right = 0;
		}
        if (touchRect.left >= touchRect.right
                || touchRect.top >= touchRect.bottom)
			return false;
        List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
        // One focus area, with weight 1000.
        focusAreas.add(new Camera.Area(touchRect, 1000));

        // 开始对焦
        if (!mMediaRecorder.manualFocus(new Camera.AutoFocusCallback() {
			@Override
            public void onAutoFocus(boolean success, Camera camera) {
                mFocusImage.setVisibility(View.GONE);
			}
        }, focusAreas)) {
            mFocusImage.setVisibility(View.GONE);
		}
        // 更新对焦视图位置
        FrameLayout.LayoutParams framePrams = (FrameLayout.LayoutParams) mFocusImage
                .getLayoutParams();
        // With mFocusWidth 128 and left 480, the margin becomes 416. Left is clamped to between 0
        // and screen width minus the indicator width, while top is only capped, at screen width
        // minus the indicator width.
        int left = touchRect.left - mFocusWidth / 2;
        int top = touchRect.top - mFocusWidth / 2;
        if (left < 0) {
            left = 0;
        } else if (left + mFocusWidth > mWindowWidth) {
            left = mWindowWidth - mFocusWidth;
		}

        if (top + mFocusWidth > mWindowWidth) {
            top = mWindowWidth - mFocusWidth;
		}
        framePrams.leftMargin = left;
        framePrams.topMargin = top;
        mFocusImage.setLayoutParams(framePrams);
        mFocusImage.setVisibility(View.VISIBLE);
        // The animation is loaded on first use and reused for later taps.
        if (null == mFocusAnimation) {
            mFocusAnimation = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.record_focus);
		}
        mFocusImage.startAnimation(mFocusAnimation);
        mHandler.sendEmptyMessageDelayed(HANDLE_HIDE_RECORD_FOCUS, 3500);
        return true;

	}

	/**
	 * If the recorder's startRecord returns null, it returns without changing the UI; otherwise it
	 * re-binds the progress view to the MediaObject before switching to the recording UI.
	 */
	private void startRecord() {
        if (mMediaRecorder != null) {
            if (mMediaRecorder.startRecord() == null) {
                return;
            }
            mProgressView.setData(mMediaObject);
        }
        setStartUi();
    }

    /**
     * Asks the recorder for its state instead of keeping a local flag, so the Handler loops stop
     * as soon as the recorder reports it is idle.
     */
    private boolean isRecording() {
        return mMediaRecorder != null && mMediaRecorder.getRecordState();
    }

    /**
     * True once at least one segment exists in the current MediaObject.
     */
    private boolean hasRecord(){
        return mMediaObject != null && mMediaObject.getMedaParts().size() > 0;
    }

    /**
     * Restarts the progress redraw loop at once, starts the dot blink after 1 s and schedules the
     * green complete icon for when the minimum is reached: 1200 ms already recorded gives an 1800
     * ms delay. When the minimum is already passed, the negative delay is treated as zero by
     * Handler, so the icon turns green at once.
     */
    private void setStartUi() {
        mRecordPoint.setVisibility(View.VISIBLE);
        if (mHandler != null) {
            mHandler.removeMessages(HANDLE_INVALIDATE_PROGRESS);
            mHandler.sendEmptyMessage(HANDLE_INVALIDATE_PROGRESS);
            mHandler.removeMessages(HANDLE_SHOW_RECORD_POINT);
            mHandler.sendEmptyMessageDelayed(HANDLE_SHOW_RECORD_POINT, 1000);
            mHandler.removeMessages(HANDLE_CHANGE_COMPLETE_BTN);
            mHandler.sendEmptyMessageDelayed(HANDLE_CHANGE_COMPLETE_BTN, RECORD_TIME_MIN - mMediaObject.getDuration() );
        }
        mRecordDelete.setVisibility(View.VISIBLE);
        mRecordComplete.setVisibility(View.VISIBLE);
        mCameraSwitch.setVisibility(View.GONE);
        mHistoryLayout.setVisibility(View.GONE);
        mTitlePreview.setVisibility(View.GONE);
        mRecordController.setImageResource(R.drawable.selector_video_recorder_pause);
        mRecordComplete.setImageResource(R.drawable.video_right);
	}

    /**
     * recordComplete is stored before the recorder stops, so checkStatus, reached through
     * setStopUI, already knows whether this was the final stop.
     */
    private void stopRecord(boolean is) {
        recordComplete=is;
        if (mMediaRecorder != null) {
            mMediaRecorder.stopRecord(is);
        }
        setStopUI();
	}

	/**
	 * Cancels a pending green-icon message and sends the blink message, which hides the dot once
	 * the recorder reports it is not recording; checkStatus then updates the buttons.
	 */
	private void setStopUI() {
        mHandler.removeMessages(HANDLE_CHANGE_COMPLETE_BTN);
        mHandler.sendEmptyMessage(HANDLE_SHOW_RECORD_POINT);
        checkStatus();
    }

    /**
     * With segments recorded, it pauses any running segment and asks before discarding; confirming
     * deletes the files and closes. With nothing recorded, it closes at once.
     */
    @Override
    public void onBackPressed() {
        if(hasRecord()) {
            if(isRecording())
                //正在录制的时候先中断录制
                stopRecord(false);
            if(mMediaObject != null)
                CommonDialog.Build(MediaRecorderActivity.this).setTitle(false)
                        .setMessage("确定放弃这段小视频吗？")
                        .setConfirm(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteVideo();
                                finish();
                            }
                        }).showconfirm();
        } else
            finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (-1 == resultCode && requestCode == 0) {
            if (data != null) {
                setResult(-1, data);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_back:
                onBackPressed();
                break;
            //切换摄像头
            case R.id.record_camera_switcher:
                if (mMediaRecorder != null && mCreated) {
                    mMediaRecorder.switchCamera();
                }
                break;
            //录制控制
            case R.id.record_controller:
                // Record clicks are ignored until onPrepared; the first click also shows the
                // progress bar and hides the zoom hint.
                if (!mCreated) {
                    break;
                }
                if(mProgressView.getVisibility() != View.VISIBLE){
                    mProgressView.setVisibility(View.VISIBLE);
                }
                mRecordZoomSign.setVisibility(View.GONE);
                if (isRecording()) {
                    stopRecord(false);
                } else {
                    startRecord();
                }
                break;
            // After encoding, it returns the paths. Otherwise, with at least RECORD_TIME_MIN
            // recorded, it makes the final stop once. If the recording is shorter, it shows the
            // hint for 2 s at the minimum mark: with maximum 10000 and a 1000 px bar,
            // 3000/10000*1000 = 300 px plus about half a dp, shifted left by half of 100 dp.
            case R.id.record_complete:
                if(encodeComplete){ // 切记不可重复点击多次 录制完成 只有在压缩转码完成后才可以继续
                    Intent intent = new Intent();
                    intent.putExtra("videoPath",mVideoPath);
                    intent.putExtra("videoThumbPath",mThumbnailPath);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (mMediaObject != null) {
                    if(mMediaObject.getDuration() >= RECORD_TIME_MIN){
                        if(!recordComplete)
                            stopRecord(true);
                    } else {
                        int scale = (int) (RECORD_TIME_MIN / (float) RECORD_TIME_MAX * mProgressView.getMeasuredWidth()) + DeviceUtils.dipToPX(this, 0.5f);
                        mProgressSign.setX(scale - DeviceUtils.dipToPX(this, 100) / 2);
                        mProgressSign.setVisibility(View.VISIBLE);
                        mProgressSign.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mProgressSign.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                }
                break;
            // 删除按钮
            case R.id.record_delete:
                // A running segment is paused before the discard dialog, and confirming calls
                // resetRecord.
                if (isRecording()) {
                    // 还在录制的时候先暂停
                    stopRecord(false);
                }

                if(mMediaObject != null)
                    CommonDialog.Build(MediaRecorderActivity.this).setTitle(false)
                    .setMessage("确定放弃这段小视频吗？")
                    .setConfirm(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resetRecord();
                        }
                    }).showconfirm();

                break;
            // Started with request code 0, which onActivityResult uses to pass a picked video
            // back.
            case R.id.record_history_panel:// 跳转过去回来的时候查看是否又历史记录没有就隐藏
                Intent MediaRecorderIntent = new Intent(this,MediaListActivity.class);
                startActivityForResult(MediaRecorderIntent,0);
                break;
            // Makes the final stop if that has not happened yet, then plays at once if encoding is
            // done; otherwise it sets clickPreview so onEncodeComplete plays the video instead of
            // closing.
            case R.id.title_preview:// 查看预览
                if(!recordComplete)
                    stopRecord(true);

                if(encodeComplete){
                    startPreview(mVideoPath);
                }else{
                    clickPreview=true;
                }
                break;
            default:
                break;
        }
    }

	/**
     * 检查当前的录制状态
	 */
    private int checkStatus() {
        if (!isFinishing()) {
            if (!hasRecord()) {
                loadThumbail();
                initMediaRecorder(true); // 重新初始化录制对象
                mTitlePreview.setVisibility(View.GONE);
                mCameraSwitch.setVisibility(View.VISIBLE);
                mRecordDelete.setVisibility(View.GONE);

                mProgressView.setVisibility(View.INVISIBLE);
                mRecordComplete.setVisibility(View.GONE);
                mRecordController.setVisibility(View.VISIBLE);
                mRecordController.setImageResource(R.drawable.selector_video_recorder_controller);
            } else {
                if(recordComplete){
                    mRecordController.setVisibility(View.INVISIBLE);
                    mProgressView.setVisibility(View.INVISIBLE);
                    mMediaRecorder.stopPreview();
                }

                int duration = mMediaObject.getDuration();
                if (duration >= RECORD_TIME_MIN) { // 当前时长大于一定值的时候显示
                    mTitlePreview.setVisibility(View.VISIBLE);
                }

                mRecordController.setImageResource(R.drawable.selector_video_recorder_continue);
                return duration;
            }
        }
        return 0;
	}

	/**
	 * Set in onCreate from the application object.
	 */
	private boolean isDebug = false;

	@Override
    public void onEncodeStart() {
		showProgress("", "正在转码");
	}

    @Override
    public void onEncodeProgress(int progress) {
    }

    /**
     * Stops the camera preview and hides the recording controls. It then copies the temporary
     * transcoded file to the output path before taking the "cv" and "ct" paths from renameSuf,
     * because the copy must exist first. Depending on clickPreview, it either plays the video or
     * returns both paths as RESULT_OK and closes with a slide transition.
     */
    @Override
	public void onEncodeComplete() {
        hideProgress();
        encodeComplete=true;
        mMediaRecorder.stopPreview();

        if(mProgressView.getVisibility()!=View.INVISIBLE){
            mProgressView.setVisibility(View.INVISIBLE);
        }
        mRecordController.setVisibility(View.INVISIBLE);
        FileUtils.fileCopy(mMediaObject.getOutputTempTranscodingVideoPath(),mMediaObject.getOutputVideoPath());
        mVideoPath = FilesNameUtil.renameSuf(mMediaObject.getOutputVideoPath(), "cv");
        mThumbnailPath = FilesNameUtil.renameSuf(mMediaObject.getOutputVideoThumbPath(), "ct");

        if (isDebug) {
            showMessage(mVideoPath);
        }

        if(clickPreview){
            startPreview(mVideoPath);
        }else{
            Intent intent = new Intent();
            intent.putExtra("videoPath",mVideoPath);
            intent.putExtra("videoThumbPath",mThumbnailPath);
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.push_bottom_in,R.anim.push_bottom_out);
        }
	}

	/**
     * 清除临时文件
	 */
    private void cleanTempFile() {
    	List<Map<String, Object>> nodelist = GetFilesUtils.getInstance().getSonNode(JianXiCamera.getVideoCachePath());
    	if(nodelist!=null&&nodelist.size()>0){
    		for(int i=0;i<nodelist.size();i++){
    			if(nodelist.get(i).get("fIsDir").toString().equals("true")){
					FileUtils.deleteDir(nodelist.get(i).get("fPath").toString());
    			}
    		}
    	}
    }

    /**
     * 删除当前录制的段视频
     */
    public void deleteVideo() {
        if(mMediaObject != null){
            mMediaObject.delete();
            FileUtils.deleteFile(FilesNameUtil.renameSuf(mMediaObject.getOutputVideoPath(), "cv"));
            FileUtils.deleteFile(FilesNameUtil.renameSuf(mMediaObject.getOutputVideoThumbPath(), "ct"));
            mMediaObject = null;
        }
	}

	@Override
	public void onEncodeError() {
        hideProgress();
        showMessage("视频转码异常");
		resetRecord();
	}

	@Override
    public void onVideoError(int what, int extra) {
        if (isDebug) {
            showMessage("视频录制异常");
		}
    	if(what==102){
			CommonDialog.Build(MediaRecorderActivity.this).setTitle("无法使用相机").setMessage("请尝试在手机应用权限管理中打开相机。")
					.setClose(new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					}).showclose();
    	}
	}

	@Override
    public void onAudioError(int what, String message) {
        if (isDebug) {
            showMessage("音频录制异常");
		}
	}

	@Override
    public void onPrepared() {
        mCreated = true;
	}

	@Override
    public void isFinish(boolean finish) {
		// 录制完成
		stopRecord(true);
	}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mMediaRecorder != null && mMediaRecorder.isPrepared()) {
            mMediaRecorder.setSurfaceHolder(mSurfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mSurfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        releaseMediaRecorder();
    }
}
