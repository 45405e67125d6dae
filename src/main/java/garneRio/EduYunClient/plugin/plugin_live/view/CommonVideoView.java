/*
 * A video player widget that wraps a MediaPlayer-backed video view with a play overlay, a pause
 * button, a seek bar, time labels and top and bottom controller bars, and registers itself as the
 * listener for all of them. Playback begins through a start overload, which sets the URI and
 * disables the controls until onPrepared reads the size and duration, sizes the video view, fills
 * in the total time and seek range, and re-enables the controls. A Timer started in the
 * constructor posts a message every second to a Handler, which copies the player position into the
 * seek bar. The flags isPlaying, isPlayed and isHomePlaying are shared by the click handlers, the
 * pause, resume and completion methods, and the buffering callback, and they decide whether a tap
 * resumes, restarts or reloads the url. Child views are looked up only in onFinishInflate, which
 * Android calls after inflating this view from XML.
 */
package garneRio.EduYunClient.plugin.plugin_live.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.danikula.videocache.HttpProxyCacheServer;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.MoviesInfoResult;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.OnMediaPlayListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;

/**
 * Implements every player, touch, click, animator and seek bar callback itself, so all of them
 * read and write the same fields below.
 */
public class CommonVideoView extends RelativeLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnTouchListener, View.OnClickListener, MediaPlayer.OnInfoListener, Animator.AnimatorListener, SeekBar.OnSeekBarChangeListener {
    private LinearLayout videoPauseBtn, screenSwitchBtn, videoControllerLayout, touchStatusView, videotopLayout;
    private ImageView screenStatusImg, touchStatusImg;
    private TextView touchStatusTime, videoCurTimeText, videoTotalTimeText, tv_title;
    private SeekBar videoSeekBar;
    // 开始播放按钮
    private ImageView videoPlayImg;
    private ImageView videoPauseImg, iv_back, iv_share;
    // 进度条
    private ProgressBar progressBar;
    private MyVideoView videoView;
    private int currentPosition;
    /**
     * Message code shared by timerTask, which sends it, and videoHandler, which reacts to it.
     */
    private final int UPDATE_VIDEO_SEEKBAR = 10000;
    private String formatTotalTime;
    private String title;
    /**
     * Scratch array filled by getMinuteAndSecond and onProgressChanged with minutes in [0] and
     * seconds in [1], and formatted right after each fill; for example 125000 ms gives 2 and 5,
     * which prints as "02:05".
     */
    private final int[] mTimes = new int[2];
    private int duration;
    /**
     * Milliseconds added or removed for each accepted horizontal drag step in onTouch.
     */
    private int touchStep = 1000;
    /**
     * touchPosition stays -1 while no drag seek is pending, and ACTION_UP seeks only when it is
     * not -1; playPosition is the last position the timer copied, which videoViewComplete compares
     * with duration.
     */
    private int touchPosition = -1, playPosition;
    /**
     * videoControllerShow tracks whether the controller bars are on screen; animation blocks a
     * second slide while one runs; isPlayed marks a stream that has already been started, so a tap
     * resumes it instead of reloading; isPlaying is the play intent this class sets on every start
     * and pause, and both the timer refresh and the buffering-end restart check it.
     */
    private boolean videoControllerShow = true, animation = false, isPlayed = false, isPlaying = false;
    private OnMediaPlayListener listener;
    private int videoWidth;
    private int videoHeight;
    private Context context;
    private float touchLastX;
    private PauseListener pauseListener;
    private whenUserChangeProgreee userChangeListener;
    private progreeeChange changeListener;
    /**
     * Counts setBitmap(String) calls, and setUrl loads the preview image only while the count is
     * still 0.
     */
    private int bitmap_time = 0;
    /**
     * Set by start(path, sub); when true, the controller and play overlay stay hidden at start and
     * on completion.
     */
    private boolean isSub;
    /**
     * When set, the pause button and the play overlay resume from currentPosition instead of
     * following the normal play and pause logic.
     */
    private boolean isHomePlaying = false;
    private CompletionListener completionListener;
    private boolean isFull = false;
    private FrameLayout viewBox;
    private int position;
    protected UnDoubleClickListenerEx mUnDoubleClickListener;
    /**
     * Runs on the Timer's background thread, so it only posts a message, and all view updates
     * happen in videoHandler.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            videoHandler.sendEmptyMessage(UPDATE_VIDEO_SEEKBAR);
        }
    };
    /**
     * Created and scheduled in the constructor and stopped by setTimerCancel; a java.util.Timer
     * cannot take new tasks after it has been cancelled.
     */
    private Timer timer;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view, which
     * for an inflated view is the main thread, so touching views here is allowed.
     */
    private Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_VIDEO_SEEKBAR:
                    // The refresh runs only when the player reports playing and isPlaying is set,
                    // so a paused, buffering or dragged player leaves the thumb alone.
                    if (videoView.isPlaying() && isPlaying) {
                        playPosition = videoView.getCurrentPosition();
                        videoSeekBar.setProgress(playPosition);
                        if (outSeekBar != null) {
                            outSeekBar.setProgress(videoView.getCurrentPosition());
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Stops the one-second refresh thread; call this when the view is discarded, because the timer
     * is never cancelled anywhere else.
     */
    public void setTimerCancel() {
        if (timer != null)
            timer.cancel();
    }

    public CommonVideoView(Context context) {
        this(context, null);
    }

    public CommonVideoView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonVideoView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        timer = new Timer();
        // First tick fires immediately, then one tick every 1000 ms for as long as the view
        // exists.
        timer.schedule(timerTask, 0, 1000);
    }

    public void setHomePlaying(boolean isHomePlaying) {
        this.isHomePlaying = isHomePlaying;
    }

    /**
     * Plays path through the host's HttpProxyCacheServer, which serves the remote stream from a
     * local proxy URL so it can be cached; an empty path does nothing. The pause button and seek
     * bar stay disabled until onPrepared enables them again, and isPlaying is set first so that
     * onPrepared and the buffering-end callback start playback.
     */
    public void start(String path) {
        if (!StringFormatUtil.isStringEmpty(path)) {
            isPlaying = true;
            this.url = path;
            videoPauseBtn.setEnabled(false);
            videoSeekBar.setEnabled(false);
            HttpProxyCacheServer proxy = HostImpl.getHostInterface(context).getHttpProxyCacheServer();
            String proxUrl = proxy.getProxyUrl(path);
            videoView.setVideoURI(Uri.parse(proxUrl));
            progressBar.setVisibility(VISIBLE);
            videoPlayImg.setVisibility(INVISIBLE);
            iv_first_frame.setVisibility(GONE);
            videoControllerLayout.setVisibility(VISIBLE);
            videoView.requestFocus();
            videoView.start();
            videoPauseImg.setImageResource(R.drawable.icon_video_pause);
        }

    }

    /**
     * Plays path directly, without the cache proxy, and does not store it in url, so a later
     * reload through the pause button uses whatever url was set earlier. With sub true the spinner
     * and controller stay hidden; onPrepared still enables the controls.
     */
    public void start(String path, boolean sub) {
        if (!StringFormatUtil.isStringEmpty(path)) {
            isPlaying = true;
            this.isSub = sub;
            videoPauseBtn.setEnabled(false);
            videoSeekBar.setEnabled(false);
            videoView.setVideoURI(Uri.parse(path));
            videoPlayImg.setVisibility(INVISIBLE);
            iv_first_frame.setVisibility(GONE);
            videoView.requestFocus();
            videoView.start();
            if (sub) {
                videoPauseBtn.setEnabled(false);
                videoSeekBar.setEnabled(false);
                progressBar.setVisibility(INVISIBLE);
                videoControllerLayout.setVisibility(INVISIBLE);
            }
        }
    }

    private SeekBar outSeekBar;

    /**
     * Replaces the internal seek bar, time labels and controller layout with the caller's widgets,
     * so later refreshes, onPrepared and completion update those instead. The passed seek bar does
     * not get this view's change listener here. Plays path directly without the cache proxy.
     */
    public void start(String path, SeekBar videoSeekBar, TextView videoCurTimeText, TextView videoTotalTimeText, LinearLayout videoControllerLayout) {
        if (!StringFormatUtil.isStringEmpty(path)) {
            isPlaying = true;
            this.url = path;
            this.videoSeekBar = videoSeekBar;
            this.videoCurTimeText = videoCurTimeText;
            this.videoTotalTimeText = videoTotalTimeText;
            this.videoControllerLayout = videoControllerLayout;
            videoPauseBtn.setEnabled(false);
            this.videoSeekBar.setEnabled(false);
            videoView.setVideoURI(Uri.parse(path));
            progressBar.setVisibility(VISIBLE);
            videoPlayImg.setVisibility(INVISIBLE);
            iv_first_frame.setVisibility(GONE);
            videoView.requestFocus();
            videoView.start();
            videoPauseImg.setImageResource(R.drawable.icon_video_pause);
        }
    }

    public void setOnMediaPlayListener(OnMediaPlayListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
        tv_title.setText(title);
    }

    /**
     * Switches to full screen, sets type 0 so the back icon finishes the Activity, keeps the movie
     * info for the share icon, and hides the screen switch button.
     */
    public void setVideoDateiled(MoviesInfoResult moviesInfoResult, Activity activity) {
        setFullScreen();
        type = 0;
        this.moviesInfoResult = moviesInfoResult;
        screenSwitchBtn.setVisibility(GONE);
    }

    /**
     * Scales the view width from the screen height and the video aspect ratio, and uses the screen
     * width as the view height; for example, a 1920 screen height and a 1280x720 video give a
     * width of 1920*1280/720 = 3413.
     */
    public void setFullScreen() {
        isFull = true;
        screenStatusImg.setImageResource(R.drawable.video_scale_small);// 改变按钮样式
        FrameLayout.LayoutParams layoutParams = null;
        int height = ScreenlUtil.getScreenHeight(context);
        // videoHeight stays 0 until onPrepared has run, so before that the width falls back to
        // WRAP_CONTENT, and the check also avoids dividing by zero.
        if (videoHeight != 0) {
            int width = (height * videoWidth) / videoHeight;
            layoutParams = new FrameLayout.LayoutParams(width, ScreenlUtil.getScreenWidth(context));
        } else {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, ScreenlUtil.getScreenWidth(context));
        }
        layoutParams.gravity = Gravity.CENTER;
        videoView.setLayoutParams(layoutParams);
        // LinearLayout params suit a LinearLayout parent; setRelativeFullScreen is the counterpart
        // for a RelativeLayout parent.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        videoView.requestLayout();
    }

    /**
     * Resizes the video view through measureVideoVIew with isFull cleared, and gives this view a
     * fixed height of common_dp_200 in a LinearLayout parent.
     */
    public void setNormalScreen() {
        isFull = false;
        screenStatusImg.setImageResource(R.drawable.video_scale);
        measureVideoVIew();
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.common_dp_200)));
        videoView.requestLayout();
    }

    // 横竖屏切换
    public void setRelativeFullScreen() {
        isFull = true;
        screenStatusImg.setImageResource(R.drawable.video_scale_small);// 改变按钮样式
        FrameLayout.LayoutParams layoutParams = null;
        int height = ScreenlUtil.getScreenHeight(context);
        if (videoHeight != 0) {
            int width = (height * videoWidth) / videoHeight;
            layoutParams = new FrameLayout.LayoutParams(width, ScreenlUtil.getScreenWidth(context));
        } else {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, ScreenlUtil.getScreenWidth(context));
        }
        layoutParams.gravity = Gravity.CENTER;
        videoView.setLayoutParams(layoutParams);
        // Same sizing as setFullScreen, but with RelativeLayout params for a RelativeLayout
        // parent.
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        videoView.requestLayout();
    }

    /**
     * RelativeLayout counterpart of setNormalScreen, using the common_dp_250 height.
     */
    public void setRelativeNormalScreen() {
        isFull = false;
        screenStatusImg.setImageResource(R.drawable.video_scale);
        measureVideoVIew();
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.common_dp_250)));
        videoView.requestLayout();
    }

    public void setControllerVi(int vi) {
        videoControllerLayout.setVisibility(vi);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private String url;
    private int type;
    private ImageView iv_first_frame;

    /**
     * Stores the url that the pause button loads when nothing has played yet. Type 1 shows the
     * screen switch icon and makes the back icon call configuration.change instead of finishing
     * the Activity. Only the first call loads a preview image.
     */
    public void setUrl(String url, int type) {
        this.url = url;
        this.type = type;
        if (type == 1) {
            screenStatusImg.setVisibility(VISIBLE);
        }
        if (bitmap_time == 0) {
            setBitmap(url);
        }
    }

    /**
     * Builds the preview URL by replacing everything from the last dot with ".png", so "a/b/v.mp4"
     * becomes "a/b/v.png". The uri must contain a dot, because lastIndexOf returns -1 otherwise
     * and substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    public void setBitmap(String uri) {
        bitmap_time += 1;
        iv_first_frame.setVisibility(VISIBLE);
        int i = uri.lastIndexOf(".");
        String url = uri.substring(0, i) + ".png";
        FileCacheForImage.DisplayImage(url, iv_first_frame, new FileCacheForImage.Options());
    }

    /**
     * Shows a ready bitmap as the first frame without changing bitmap_time, so a later setUrl
     * still loads its own preview if none was loaded by URL.
     */
    public void setBitmap(Bitmap bitmap) {
        iv_first_frame.setVisibility(VISIBLE);
        iv_first_frame.setImageBitmap(bitmap);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initView() {
        // Inflated with attachToRoot false and added with addView at the end, so the inflated root
        // becomes a single child of this layout.
        View view = LayoutInflater.from(context).inflate(R.layout.common_video_view, this, false);

        viewBox = (FrameLayout) view.findViewById(R.id.viewBox);
        videoView = (MyVideoView) view.findViewById(R.id.videoView);
        iv_share = (ImageView) view.findViewById(R.id.iv_share);
        videoPauseBtn = (LinearLayout) view.findViewById(R.id.videoPauseBtn);
        screenSwitchBtn = (LinearLayout) view.findViewById(R.id.screen_status_btn);
        videoControllerLayout = (LinearLayout) view.findViewById(R.id.videoControllerLayout);
        touchStatusView = (LinearLayout) view.findViewById(R.id.touch_view);
        screenStatusImg = (ImageView) view.findViewById(R.id.screen_status_img);
        touchStatusImg = (ImageView) view.findViewById(R.id.touchStatusImg);
        touchStatusTime = (TextView) view.findViewById(R.id.touch_time);
        videoCurTimeText = (TextView) view.findViewById(R.id.videoCurTime);
        videoTotalTimeText = (TextView) view.findViewById(R.id.videoTotalTime);
        videoSeekBar = (SeekBar) view.findViewById(R.id.videoSeekBar);
        videoPlayImg = (ImageView) view.findViewById(R.id.videoPlayImg);
        videoPauseImg = (ImageView) view.findViewById(R.id.videoPauseImg);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        videotopLayout = (LinearLayout) view.findViewById(R.id.videotopLayout);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_first_frame = (ImageView) view.findViewById(R.id.iv_first_frame);

        videoPauseBtn.setOnClickListener(this);
        videoSeekBar.setOnSeekBarChangeListener(this);
        videoPauseBtn.setOnClickListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnInfoListener(this);
        screenSwitchBtn.setOnClickListener(this);
        videoPlayImg.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        videoView.setOnErrorListener(this);
        // viewBox has both a touch and a click listener; onTouch returns false except after a drag
        // seek with the controller shown, so a plain tap still reaches onClick and toggles the
        // controller.
        viewBox.setOnTouchListener(this);
        viewBox.setOnClickListener(this);
        addView(view);
    }

    @Override
    public void onPrepared(MediaPlayer media) {
        // The external listener gets the player before this view changes its scaling mode or
        // layout.
        if (listener != null) {
            listener.onResult(media);
        }
        media.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        // 获取视频的宽和高
        videoWidth = media.getVideoWidth();
        videoHeight = media.getVideoHeight();

        // Needs the width and height read just above; measureVideoVIew falls back to WRAP_CONTENT
        // when the height is still 0.
        measureVideoVIew();
        duration = videoView.getDuration();

        getMinuteAndSecond(duration);
        // For example, a duration of 754000 ms gives 12 and 34, which prints as "12:34".
        formatTotalTime = String.format(Locale.getDefault(), "%02d:%02d", mTimes[0], mTimes[1]);
        videoTotalTimeText.setText(formatTotalTime);
        videoSeekBar.setMax(duration);
        progressBar.setVisibility(GONE);
        videoPauseBtn.setEnabled(true);
        videoSeekBar.setEnabled(true);
        // Since videoControllerShow starts true, the first prepare slides the controller bars out
        // of sight.
        controllerShowing();
        // Starts the player only if no pause happened while preparing, because every pause path
        // clears isPlaying.
        if (isPlaying)
            media.start();
    }

    /**
     * The height always matches the parent, and the width is a screen dimension times the video
     * aspect ratio, using the screen width in full mode and the screen height otherwise; for
     * example, a 1080 screen width and a 1280x720 video in full mode give 1080*1280/720 = 1920.
     */
    private void measureVideoVIew() {
        FrameLayout.LayoutParams layoutParams = null;
        int height = ScreenlUtil.getScreenHeight(context);
        if (isFull) {
            if (videoHeight != 0) {
                int width = (ScreenlUtil.getScreenWidth(context) * videoWidth) / videoHeight;
                layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
            } else {
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
        } else {
            if (videoHeight != 0) {
                int width = (height * videoWidth) / videoHeight;
                layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
            } else {
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
        }
        layoutParams.gravity = Gravity.CENTER;
        videoView.setLayoutParams(layoutParams);
    }

    /**
     * Stores the position only when the player really was playing, and leaves isPlayed true only
     * in that case, so the next pause button tap resumes in place rather than reloading through
     * start(url). It also shows the controller and the play overlay.
     */
    public void videoViewPause() {
        isPlayed = true;
        if (videoView != null && videoView.isPlaying() && isPlaying) {
            currentPosition = videoView.getCurrentPosition();
            isPlayed = true;
        } else {
            isPlayed = false;
        }
        videoView.pause();
        isPlaying = false;
        videoPauseImg.setImageResource(R.drawable.icon_video_play);
        videoControllerLayout.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        videoPlayImg.setVisibility(View.VISIBLE);
    }

    public void setVideoPlayImgVi(int vi) {
        videoPlayImg.setVisibility(vi);
    }

    /**
     * Clears isPlayed and isPlaying so the next tap reloads through start(url), and pins the seek
     * bar to the full duration because the one-second refresh can lag behind the end by up to a
     * second.
     */
    public void videoViewComplete() {
        isPlayed = false;
        isPlaying = false;
        videoPauseImg.setImageResource(R.drawable.icon_video_play);
        if (playPosition < duration) {
            playPosition = duration;
            videoSeekBar.setProgress(duration);
        }
        videoControllerLayout.setVisibility(VISIBLE);
        if (!videoControllerShow) {
            videoControllerShow = true;
            videoControllerLayout.setVisibility(VISIBLE);
            // Moves the bars back by their own height without animation, undoing the offset that
            // controllerShowing applied when it hid them.
            videoControllerLayout.setY(videoControllerLayout.getY() - videoControllerLayout.getHeight());
            if (videotopLayout.getVisibility() == VISIBLE) {
                videotopLayout.setY(videotopLayout.getY() + videotopLayout.getHeight());
            }
        }
        progressBar.setVisibility(GONE);
        videoPlayImg.setVisibility(View.VISIBLE);
        // In sub mode the controls stay hidden even after completion.
        if (isSub) {
            videoControllerLayout.setVisibility(GONE);
            videoControllerLayout.setVisibility(GONE);
            videoPlayImg.setVisibility(GONE);
        }
        videoView.pause();
        // The completion listener is called last, after the UI already shows the finished state.
        if (completionListener != null)
            completionListener.completed();
    }

    public void seekTo(int msec) {
        videoView.seekTo(msec);
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    /**
     * Pauses during buffering and restarts when buffering ends, unless playback was paused in the
     * meantime. Returning true marks the info as handled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:

                if (videoView.isPlaying()) {
                    videoView.pause();
                    progressBar.setVisibility(View.VISIBLE);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // isPlaying is not cleared when buffering starts, so it still holds the play
                // intent and a pause made during buffering keeps the player paused here.
                if (isPlaying)
                    videoView.start();
                progressBar.setVisibility(GONE);

                break;
        }
        return true;
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        videoViewComplete();

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (!Utility.isNetworkAvailable(context)) {
            Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "视频播放错误", Toast.LENGTH_SHORT).show();
        }

        videoView.stopPlayback();
        progressBar.setVisibility(GONE);
        isPlayed = false;
        return true;
    }

    private MoveListener moveListener;

    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!videoView.isPlaying()) {
                    return false;
                }
                touchLastX = event.getRawX();
                position = videoView.getCurrentPosition();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!videoView.isPlaying()) {
                    return false;
                }
                float touchCurrentX = event.getRawX();
                float touchDiff = touchCurrentX - touchLastX;
                if (Math.abs(touchDiff) > 5.0) {
                    if (touchStatusView.getVisibility() != VISIBLE) {
                        touchStatusView.setVisibility(VISIBLE);
                    }
                    touchLastX = touchCurrentX;
                    // Combined with the check above, this fires only for moves of more than 5 px
                    // to the right, and the other branch only for moves of more than 5 px to the
                    // left.
                    if (touchDiff > 1.0) {
                        position += touchStep;
                        // Clamped to duration on the way forward and to 0 on the way back, so the
                        // preview never leaves the track.
                        if (position > duration) {
                            position = duration;
                        }
                        touchPosition = position;
                        touchStatusImg.setImageResource(R.drawable.ic_fast_forward_white_24dp);
                        getMinuteAndSecond(position);
                        touchStatusTime.setText(String.format(Locale.getDefault(), "%02d:%02d/%s", mTimes[0], mTimes[1], formatTotalTime));
                    } else if (touchDiff < -5.0) {
                        position -= touchStep;
                        if (position < 0) {
                            position = 0;
                        }
                        touchPosition = position;
                        touchStatusImg.setImageResource(R.drawable.ic_fast_rewind_white_24dp);
                        getMinuteAndSecond(position);
                        touchStatusTime.setText(String.format(Locale.getDefault(), "%02d:%02d/%s", mTimes[0], mTimes[1], formatTotalTime));
                        videoView.seekTo(position);
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
                // Commits a pending drag, and notifies moveListener before seeking. If no drag is
                // pending, or the controller is hidden, the case falls through to default and
                // returns false.
                if (touchPosition != -1) {
                    if (moveListener != null) {
                        moveListener.move(touchPosition);
                    }
                    videoView.seekTo(touchPosition);
                    touchStatusView.setVisibility(GONE);
                    touchPosition = -1;
                    if (videoControllerShow) {
                        // In sub mode the flag is cleared and the touch is not consumed, so the
                        // click that may follow runs the show branch of controllerShowing.
                        if (isSub) {
                            videoControllerShow = false;
                            return false;
                        }
                        return true;
                    }
                }
            default:
                return false;
        }
    }

    // 监听时间
    public interface progreeeChange {
        public void change(int currentPosition);
    }

    /**
     * Truncates to whole seconds and does not wrap the minutes at 60, so 3725000 ms gives 62 and
     * 5.
     */
    private void getMinuteAndSecond(int time) {
        int seSecond = time / 1000;
        mTimes[0] = seSecond / 60;
        mTimes[1] = seSecond % 60;
    }

    public void setTopLayoutVi(int vi) {
        videotopLayout.setVisibility(vi);
    }

    public void setPauseListener(PauseListener pauseListener) {
        this.pauseListener = pauseListener;
    }

    /**
     * Reports the player's own state, not the isPlaying intent flag.
     */
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * paused and started keep isPlaying in step with the player but leave the icons and overlays
     * as they are.
     */
    public void paused() {
        videoView.pause();
        isPlaying = false;
    }

    public void started() {
        videoView.start();
        isPlaying = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.videoPauseBtn:
                // With a pause listener attached, this button only pauses and hands the overlay to
                // the listener.
                if (pauseListener != null) {
                    videoView.pause();
                    isPlaying = false;
                    if (videoView != null) {
                        if (videoView.isPlaying())
                            currentPosition = videoView.getCurrentPosition();
                    }
                    if (pauseListener != null) {
                        videoPauseImg.setImageResource(R.drawable.icon_video_play);
                        videoPlayImg.setVisibility(VISIBLE);
                        if (pauseListener != null) {
                            pauseListener.pause(videoPlayImg);
                        }
                    } else {
                        videoView.requestFocus();
                        videoView.start();
                        if (pauseListener != null) {
                            if (pauseListener != null) {
                                videoPauseImg.setImageResource(R.drawable.icon_video_pause);
                                videoPlayImg.setVisibility(View.INVISIBLE);
                                if (pauseListener != null)
                                    pauseListener.started(videoPlayImg, isPlayed);
                            }
                        }
                    }
                } else {
                    // Without a pause listener, the checks run in this order: home resume, pause
                    // if playing, resume if already played, otherwise load url from scratch.
                    if (isHomePlaying) {
                        videoViewResume();
                    } else if (videoView.isPlaying()) {
                        videoViewPause();
                    } else if (isPlayed) {
                        videoView.requestFocus();
                        videoView.start();
                        iv_first_frame.setVisibility(GONE);
                        videoPauseImg.setImageResource(R.drawable.icon_video_pause);
                        videoPlayImg.setVisibility(View.INVISIBLE);
                        isPlaying = true;
                    } else {
                        // start(url) needs url from setUrl or an earlier start call, because an
                        // empty url makes it do nothing.
                        start(url);
                        if (pauseListener != null)
                            pauseListener.started(videoPlayImg, isPlayed);
                        isPlayed = true;
                    }
                }
                break;
            case R.id.viewBox:
                controllerShowing();
                break;
            case R.id.videoPlayImg:
                // Leaves home mode by resuming from the saved currentPosition, showing the spinner
                // until buffering ends, and restoring the normal 200 dp LinearLayout size.
                if (isHomePlaying) {
                    iv_first_frame.setVisibility(GONE);
                    videoPlayImg.setVisibility(View.INVISIBLE);
                    videoView.requestFocus();
                    videoView.start();
                    isPlaying = true;
                    videoPauseImg.setImageResource(R.drawable.icon_video_pause);
                    progressBar.setVisibility(VISIBLE);
                    videoView.seekTo(currentPosition);
                    isHomePlaying = false;
                    measureVideoVIew();
                    setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            (int) getResources().getDimension(R.dimen.common_dp_200)));
                    videoView.requestLayout();
                } else {
                    // On the first tap this only seeks and tells pauseListener, so starting
                    // playback is left to that listener; isPlayed is then set so the next tap
                    // starts the player directly.
                    if (!isPlayed) {
                        videoView.seekTo(currentPosition);
                        if (pauseListener != null)
                            pauseListener.started(videoPlayImg, isPlayed);
                        isPlayed = true;
                        return;
                    }
                    iv_first_frame.setVisibility(GONE);
                    videoPlayImg.setVisibility(View.INVISIBLE);
                    videoView.requestFocus();
                    videoView.start();
                    isPlaying = true;
                    videoPauseImg.setImageResource(R.drawable.icon_video_pause);
                    if (pauseListener != null)
                        pauseListener.started(videoPlayImg, isPlayed);
                }

                break;
            case R.id.screen_status_btn:
                // configuration is used without a null check, so setConfigurationListener must be
                // called before this button is tapped.
                configuration.change();
                break;
            case R.id.iv_back:
                // Type 1 asks the owner to leave full screen; any other type casts the context to
                // Activity and finishes it, so the view must be created with an Activity context.
                if (type == 1) {
                    configuration.change();
                } else {
                    ((Activity) context).finish();
                }
                break;
            case R.id.iv_share:
                // Sharing is possible only after setVideoDateiled has stored the movie info.
                if (moviesInfoResult != null) {
                    ShareUtil shareUtil = ShareUtil.build(((Activity) context));
                    ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
                    shareEntity.url = moviesInfoResult.share_url;
                    shareEntity.content = moviesInfoResult.share_content;
                    shareEntity.title = moviesInfoResult.share_title;
                    shareUtil.setShare(shareEntity);
                    shareUtil.openShare();
                }
                break;
        }
    }

    private MoviesInfoResult moviesInfoResult;

    /**
     * Hides the preview, then either restarts playback if isPlayed or shows the play overlay. In
     * both cases it seeks to the saved currentPosition and clears home mode.
     */
    public void videoViewResume() {
        iv_first_frame.setVisibility(GONE);
        videoPlayImg.setVisibility(View.INVISIBLE);
        videoView.requestFocus();
        if (isPlayed) {
            videoView.start();
            isPlaying = true;
            videoPauseImg.setImageResource(R.drawable.icon_video_pause);
        } else {
            videoPlayImg.setVisibility(View.VISIBLE);
            videoPauseImg.setImageResource(R.drawable.icon_video_play);
        }
        videoView.seekTo(currentPosition);
        isHomePlaying = false;


    }

    /**
     * Slides the bottom bar down by its height and the top bar up by its height to hide them, or
     * the reverse to show them, over 200 ms. Taps during a slide are ignored through the animation
     * flag. When the top bar is visible, the flag is preset here because both animators end and
     * each flips it in onAnimationEnd: hiding sets it false, then two flips leave it false. With
     * only the bottom bar, one flip alone turns true into false.
     */
    private void controllerShowing() {
        float controllerY = videoControllerLayout.getY();
        float topLayoutY = videotopLayout.getY();
        if (!animation && videoControllerShow) {
            animation = true;
            if (videotopLayout.getVisibility() == VISIBLE) {
                videoControllerShow = false;
            }
            ObjectAnimator ani = ObjectAnimator.ofFloat(videoControllerLayout, "y", new float[]{controllerY, controllerY + videoControllerLayout.getHeight()});
            ani.setDuration(200);
            ani.start();
            ani.addListener(this);
            if (videotopLayout.getVisibility() == VISIBLE) {
                ObjectAnimator topLayoutAni = ObjectAnimator.ofFloat(videotopLayout, "y", new float[]{topLayoutY, topLayoutY - videotopLayout.getHeight()});
                topLayoutAni.setDuration(200);
                topLayoutAni.start();
                topLayoutAni.addListener(this);
            }
        } else if (!animation) {
            animation = true;
            if (videotopLayout.getVisibility() == VISIBLE) {
                videoControllerShow = true;
            }
            ObjectAnimator ani = ObjectAnimator.ofFloat(videoControllerLayout, "y", new float[]{controllerY, controllerY - videoControllerLayout.getHeight()});
            ani.setDuration(200);
            ani.start();
            ani.addListener(this);
            if (videotopLayout.getVisibility() == VISIBLE) {
                ObjectAnimator topLayoutAni = ObjectAnimator.ofFloat(videotopLayout, "y", new float[]{topLayoutY, topLayoutY + videotopLayout.getHeight()});
                topLayoutAni.setDuration(200);
                topLayoutAni.start();
                topLayoutAni.addListener(this);
            }
        }
    }

    /**
     * Receives screen switch and back taps in type 1 mode.
     */
    public changeConfiguration configuration;

    public void setConfigurationListener(changeConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Clears the guard and flips the shown state once per finished animator, which is why
        // controllerShowing presets the flag when two animators run.
        animation = false;
        videoControllerShow = !videoControllerShow;
    }

    public void setProgressChanged(progreeeChange changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    public interface changeConfiguration {
        public void change();
    }

    //暂停开始时候的监听
    public interface PauseListener {
        void pause(View imageView);

        void started(View imageView, boolean isPlayed);
    }

    //手动改变视频进度监听
    public interface MoveListener {
        void move(int progress);
    }

    public interface CompletionListener {
        void completed();
    }

    public void setUserChangeProgreeeListener(whenUserChangeProgreee userChangeListener) {
        this.userChangeListener = userChangeListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int seSecond = progress / 1000;
        mTimes[0] = seSecond / 60;
        mTimes[1] = seSecond % 60;
        videoCurTimeText.setText(String.format(Locale.getDefault(), "%02d:%02d", mTimes[0], mTimes[1]));
        if (changeListener != null && fromUser) {
            changeListener.change(progress);
        }
        if (userChangeListener != null && fromUser) {
            userChangeListener.change(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pausing makes videoView.isPlaying() false, so the timer refresh stops moving the thumb
        // while the user drags it.
        videoView.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to where the thumb was released and always resumes, even if playback was paused
        // before the drag.
        videoView.seekTo(videoSeekBar.getProgress());
        videoView.requestFocus();
        videoView.start();
        isPlaying = true;
        videoPlayImg.setVisibility(View.INVISIBLE);
        videoPauseImg.setImageResource(R.drawable.icon_video_pause);
    }

    //手动改变视频时间监听
    public interface whenUserChangeProgreee {
        public void change(int progress);
    }

    public void setShare(int vi) {
        iv_share.setVisibility(vi);
    }

    public void setScrenn(int vi) {
        screenStatusImg.setVisibility(vi);
    }
}
