/*
 * A video player view that plays either a remote URL, routed through an HTTP proxy cache server,
 * or a local file path with a MediaPlayer. It draws onto a TextureView, or a SurfaceView on TV,
 * while a first-frame image, a play icon and a buffering GIF cover the video until it is ready.
 * setVideoUrl or setVideoPath stores the source and aspect ratio and calls start(), which only
 * builds a player once a surface exists; the surface callbacks retry start() when resume is set.
 * onPrepared, onSeekComplete, onBufferingUpdate and the 100 ms run() poll share the position,
 * buffered-position, seek and buffering fields to decide when to pause, seek, resume and move the
 * seek bar. Hosts call resume() when the view becomes visible and pause() when it is hidden.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.IOException;

import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

/**
 * The one instance is the listener for the surface, the player, the seek bar, layout and image
 * downloads, and run() is the poll task posted on mainlayout.
 */
public class SeekBarVideo extends FrameLayout implements
        TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, ViewTreeObserver.OnGlobalLayoutListener,
        SeekBarView.onSeekBarListener, Runnable, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener, FileCacheForImage.ImageCacheListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback {
    /**
     * Milliseconds of buffered video needed ahead of the play position before run() leaves the
     * buffering state; at position 30000 playback resumes once the buffered position passes 40000.
     */
    private static final int VIDEO_CACHE_OFFSET=10000;//视频缓存提前量
    private RelativeLayout mainlayout, videolayout;
    private SeekBarView mSeekBar, mDefaultSeekBar;
    private ImageView mFrame, mIcon;
    private ImageView mBuffer;
    /**
     * When true, scalevideo changes this view's own height to match the video aspect instead of
     * sizing videolayout inside mainlayout.
     */
    private boolean scaleAll = false;//缩放整个布局高宽默认false，则只缩放视频布局
    private boolean videoScale = true;//视频缩放，默认true缩放，若false则铺满
    private Surface mSurface;
    private MediaPlayer mMediaPlayer;
    /**
     * In milliseconds, like every player position here; it is also the position a new player seeks
     * to in onPrepared.
     */
    private int mMediaPosition = 0;//播放位置
    /**
     * Set to the full duration on prepare, so a local file counts as fully buffered; for URLs
     * onBufferingUpdate then overwrites it.
     */
    private int mCachePosition = 0;//缓冲到的位置
    /**
     * Latest target the user asked for; onSeekComplete keeps seeking until the player reaches it.
     */
    private int mSeekPosition = 0;//手动seekTo的位置
    /**
     * While true, a further progress change only updates mSeekPosition instead of issuing another
     * seekTo, so one seek is in flight at a time.
     */
    private boolean mDoSeek = false;//正在seek状态
    private int mDuration = 0;
    /**
     * Starts true, so a source set before any toggle plays once prepared unless the caller passes
     * false.
     */
    private boolean mPlaying = true;//想要播放/继续播放
    private boolean mPrepared = false;//是否准备完毕
    private boolean mCache = false;//是否正在缓冲中
    /**
     * Reset in onStopTrackingTouch; from the second callback on, mDrag is set.
     */
    private int mProgressCount = 0;//手动拖动眼球时onProgressChanged回调次数
    /**
     * While true, neither run() nor onSeekComplete restarts playback.
     */
    private boolean mDrag = false;//手动拖动眼球

    private String mUrl;//视频地址
    private String mFrameUrl;//视频第一帧地址
    private String mPath;//视频的本地位置

    //视频宽高
    private final Point mPoint = new Point(0, 0);
    /**
     * Gates both the run() poll loop and starting playback from the surface callbacks.
     */
    private boolean resume;
    /**
     * Ignores focus changes; the same instance is passed to requestAudioFocus and
     * abandonAudioFocus.
     */
    private final AudioManager.OnAudioFocusChangeListener mFocusListener = focusChange -> { };

    /**
     * Measured size of mainlayout, captured in onGlobalLayout or lazily in scalevideo.
     */
    private int mWidth, mHeight;

    /**
     * When set, a tap on the video goes to this listener instead of toggling play and pause.
     */
    private View.OnClickListener mCListener;

    public SeekBarVideo(@NonNull Context context) {
        super(context);
        initView();
    }

    public SeekBarVideo(@NonNull Context context,
                        @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SeekBarVideo(@NonNull Context context,
                        @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Only one bar holds this view as its listener at a time. Null switches back to the built-in
     * bar and keeps the current bar's visibility; an external bar inherits the built-in bar's
     * visibility, and the built-in one is hidden.
     */
    public void setSeekBar(SeekBarView seekBar){
        if(seekBar == null){
            if(mSeekBar != mDefaultSeekBar){
                int visibility = mSeekBar.getVisibility();
                mSeekBar.setOnSeekBarListener(null);
                mSeekBar = mDefaultSeekBar;
                mSeekBar.setOnSeekBarListener(this);
                mSeekBar.setVisibility(visibility);
            }
        }else{
            if(seekBar != mDefaultSeekBar){
                mDefaultSeekBar.setOnSeekBarListener(null);
                mSeekBar = seekBar;
                mSeekBar.setOnSeekBarListener(this);
                mSeekBar.setVisibility(mDefaultSeekBar.getVisibility());
                mDefaultSeekBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turning the rule on stretches videolayout to fill; turning it off leaves its params until
     * the next scalevideo.
     */
    public void setScaleRule(boolean all){
        if(scaleAll != all) {
            scaleAll = all;
            if(scaleAll){
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                videolayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Turning scaling on resizes to the stored aspect; turning it off stretches videolayout to
     * fill mainlayout.
     */
    public void setVideoScale(boolean scale){
        if(videoScale != scale){
            videoScale = scale;
            if(videoScale){
                scalevideo();
                return;
            }
            //铺满屏
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videolayout.getLayoutParams();
            if(layoutParams != null) {
                layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                videolayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Empty URLs are ignored. A cached first-frame bitmap gives the aspect at once; otherwise the
     * placeholder colour is shown and onCompleted finishes sizing after the download.
     */
    public void setVideoUrl(String url,int position,boolean playing) {
        if(TextUtils.isEmpty(url))
            return;
        mUrl = url;
        mFrameUrl = OSSUtil.getVideoFirstFrameUrl(mUrl);
        // Clearing the path makes start() take the remote URL branch.
        mPath = null;
        mPlaying = playing;
        mMediaPosition = position;
        Bitmap bitmap = FileCacheForImage.getInstance(getContext()).getBitmap(mFrameUrl);
        if (bitmap == null) {
            mFrame.setImageDrawable(mDefaultDrawable);
            FileCacheForImage.DownloadImage(mFrameUrl, mFrame, this);
        } else {
            mPoint.x = bitmap.getWidth();
            mPoint.y = bitmap.getHeight();
            mFrame.setImageBitmap(bitmap);
            scalevideo();
        }
        // Does nothing until a surface exists; the surface callback starts playback later if
        // resume is set.
        start();
    }

    /**
     * Empty paths are ignored. VideoUtil fills mPoint with the file's size and may return a frame
     * bitmap.
     */
    public void setVideoPath(String path,int position,boolean playing) {
        if(TextUtils.isEmpty(path))
            return;
        mUrl = null;
        mFrameUrl = null;
        // The frame stays hidden here; start() shows it again while the new player prepares.
        mFrame.setVisibility(GONE);
        mPath = path;
        mPlaying = playing;
        mMediaPosition = position;
        // Zeroed first so that a zero left after the call means the size could not be read.
        mPoint.x = 0;
        Bitmap bitmap = VideoUtil.getVideoSize(mPoint, path, true);
        if (bitmap == null) {
            if (mPoint.x == 0) {
                // Falls back to a 4:3 aspect so scalevideo still has a ratio to work with.
                mPoint.x = 4;
                mPoint.y = 3;
            }
            mFrame.setImageDrawable(mDefaultDrawable);
        } else {
            mFrame.setImageBitmap(bitmap);
        }
        scalevideo();
        start();
    }

    public int getMediaPosition() {
        return mMediaPosition;
    }

    public boolean getPlaying(){
        return mPlaying;
    }

    public String getVideoPath(){
        return mPath;
    }

    public String getVideoUrl(){
        return mUrl;
    }

    /**
     * Frees the player and abandons audio focus when the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    /**
     * Stores the listener instead of registering it on this view; the videolayout tap handler
     * calls it with this view as the source.
     */
    @Override
    public final void setOnClickListener(OnClickListener l) {
        mCListener = l;
    }

    /**
     * Light grey shown in the frame image while no first-frame bitmap is available.
     */
    private final Drawable mDefaultDrawable = new ColorDrawable(0xFFDDDEDF);

    private void initView() {
        Context context = getContext();
        LayoutInflater.from(context).inflate(R.layout.view_seek_bar_video, this);
        mainlayout = (RelativeLayout) findViewById(R.id.main_layout);
        videolayout = (RelativeLayout) findViewById(R.id.video_layout);
        // A tap goes to the client listener if one is set, otherwise it toggles play and pause.
        videolayout.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if(mCListener != null){
                    mCListener.onClick(SeekBarVideo.this);
                }else
                    onPlayChanged();
            }
        });
        mFrame = (ImageView) findViewById(R.id.video_first_frame);
        mFrame.setVisibility(GONE);
        mIcon = (ImageView) findViewById(R.id.video_play_icon);
        mIcon.setVisibility(GONE);
        mIcon.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                onPlayChanged();
            }
        });

        //加载缓冲图片
        mBuffer = new GifImageView(context);
        mBuffer.setImageResource(R.drawable.video_buffer);
        RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainlayout.addView(mBuffer,params);
        mBuffer.setVisibility(GONE);

        mSeekBar = (SeekBarView) findViewById(R.id.show_item_seekbar);
        mSeekBar.setOnSeekBarListener(this);
        // Remembered so setSeekBar can switch back to it.
        mDefaultSeekBar = mSeekBar;

        //布局文件变化，为了计算正确高宽使用
        mainlayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

        View surfaceView;
        // Both branches end with their surface callback setting mSurface; index 0 puts the video
        // view beneath the other children of videolayout.
        if(EduYunClientApp.isTV()){
            SurfaceView s = new SurfaceView(context);
            surfaceView = s;
            s.getHolder().addCallback(this);
        }else{
            TextureView textureView = new TextureView(context);
            surfaceView = textureView;
            textureView.setSurfaceTextureListener(this);
        }
        // Inserted at index 0 so the frame image and play icon in videolayout draw over the video.
        videolayout.addView(surfaceView, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // Forwarded because taps are handled on videolayout, not on this view.
        videolayout.setClickable(clickable);
    }

    //从不显示到显示时调用resume
    public void resume() {
        // Sets the flag, tries start() (a no-op without a surface) and begins the poll; run()
        // reposts itself while resume stays true.
        resume = true;
        start();
        mainlayout.postDelayed(this,100);
    }

    //从显示到不显示调用pause
    public void pause() {
        // Shows the frame as a cover and clears resume so the next run() does not repost;
        // mMediaPosition is kept, so a later resume seeks back to it in onPrepared.
        mFrame.setVisibility(VISIBLE);
        resume = false;
        release();
    }

    @Override
    public void onGlobalLayout() {
        //移除监听，防止重复调用
        mainlayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        mWidth = mainlayout.getMeasuredWidth();
        mHeight = mainlayout.getMeasuredHeight();
        scalevideo();
    }

    /**
     * Clears the prepared and seek flags; the player is released and audio focus abandoned only if
     * a player exists. The seek bar stays hidden until the next onPrepared.
     */
    private void release() {
        mDoSeek = false;
        mPrepared = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            ((AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(mFocusListener);
        }
        mSeekBar.setVisibility(GONE);
    }

    /**
     * Needs a surface and a source; any previous player is released before a new one is made.
     */
    private void start() {
        if (mSurface == null)
            return;
        if (TextUtils.isEmpty(mPath) && TextUtils.isEmpty(mUrl))
            return;
        release();
        Context context = getContext().getApplicationContext();
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Audio focus is requested on every start and abandoned in release().
        mAudioManager.requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            // Looping is on, so the end of the video wraps to the start.
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setOnSeekCompleteListener(this);
            // An empty path selects the remote branch; only it registers buffering updates and
            // plays the proxy cache server's local URL.
            if (TextUtils.isEmpty(mPath)) {
                mMediaPlayer.setOnBufferingUpdateListener(this);
                HttpProxyCacheServer proxy = HostImpl.getHostInterface(context).getHttpProxyCacheServer();
                String proxyUrl = proxy.getProxyUrl(mUrl);
                mMediaPlayer.setDataSource(proxyUrl);
                mBuffer.setVisibility(VISIBLE);
                mIcon.setVisibility(GONE);
                if(!isNetConnected())
                    HostImpl.getHostInterface(getContext()).showMessage("当前的网络不太稳定，请检查您的网络设置");
            } else {
                mMediaPlayer.setDataSource(mPath);
            }
            // Playback continues in onPrepared; the frame image stays up until then.
            mMediaPlayer.prepareAsync();
            mFrame.setVisibility(VISIBLE);
        } catch (IOException | SecurityException | IllegalArgumentException | IllegalStateException e) {
            _error();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The surface is kept for later start() calls; playback starts now only if resume is set.
        mSurface = new Surface(surface);
        if(resume)
            start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player is released before the surface goes away; returning true lets TextureView
        // release the SurfaceTexture itself.
        release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Same flow as the TextureView case, used on TV.
        mSurface = holder.getSurface();
        if(resume)
            start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
        mSurface = null;
    }

    //视频高宽自适应mainlayout
    private void scalevideo() {
        if(!videoScale || mPoint.x <= 0)
            return;
        //适应调整布局高度
        boolean doWork = false;
        if(scaleAll){
            int width = getMeasuredWidth();
            if(width > 0) {
                int height = (int) ((float) width / (float) mPoint.x * (float) mPoint.y + 0.5f);
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                if (layoutParams.height != height) {
                    layoutParams.height = height;
                    setLayoutParams(layoutParams);
                }
                doWork = true;
            }
        } else {
            // Falls back to measuring now if onGlobalLayout has not run yet.
            if(mHeight <= 0 || mWidth <= 0) {
                mWidth = mainlayout.getMeasuredWidth();
                mHeight = mainlayout.getMeasuredHeight();
            }
            if (mHeight > 0 && mWidth > 0) {
                float scale;
                // Cross-multiplying compares aspects without division. In a 1080x1920 box a
                // 1920x1080 video is wider, so scale is 1080/1920 = 0.5625, giving 1080 wide and
                // 608 tall.
                if (mPoint.x * mHeight > mWidth * mPoint.y) {
                    scale = (float) mWidth / (float) mPoint.x;
                } else {
                    scale = (float) mHeight / (float) mPoint.y;
                }
                int hHeight = (int) (mPoint.y * scale + 0.5f);
                int hWidth = (int) (mPoint.x * scale + 0.5f);
                //videolayout是视频View的父布局
                ViewGroup.LayoutParams layoutParams = videolayout.getLayoutParams();
                if (layoutParams.height != hHeight ||
                        layoutParams.width != hWidth) {
                    layoutParams.height = hHeight;
                    layoutParams.width = hWidth;
                    videolayout.setLayoutParams(layoutParams);
                }
                doWork = true;
            }
        }
        // A size was still zero, so the method posts itself to run after the current layout pass
        // and repeats until sizes are measured.
        if(!doWork){
            //view的高宽可能不正确，需等待显示后再调整大小
            post(new Runnable() {
                @Override
                public void run() {
                    scalevideo();
                }
            });
        }
    }

    /**
     * A starting position below zero or past the duration resets to 0. A nonzero position is
     * sought first, and onSeekComplete starts playback; position 0 with mPlaying starts at once.
     * When not playing, the play icon is shown.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mMediaPlayer != null) {
            mDuration = mMediaPlayer.getDuration();
            mCachePosition = mDuration;
            if (mMediaPosition < 0  || mMediaPosition > mCachePosition)
                mMediaPosition = 0;

            // The first frame covers the surface only until prepared.
            mFrame.setVisibility(GONE);
            mSeekBar.setVisibility(VISIBLE);
            mSeekBar.setMax(mDuration);
            mSeekBar.setPlaying(mPlaying);
            mSeekBar.setProgress(mMediaPosition);
            mPrepared = true;
            if (mPlaying) {
                if(mMediaPosition != 0) {
                    //不是第一次想要播放
                    if (TextUtils.isEmpty(mPath))
                        mBuffer.setVisibility(View.VISIBLE);
                    mIcon.setVisibility(GONE);
                    mMediaPlayer.seekTo(mMediaPosition);
                    mSeekPosition = mMediaPosition;
                    mDoSeek = true;
                }else{
                    //第一次的播放
                    mBuffer.setVisibility(View.GONE);
                    mIcon.setVisibility(GONE);
                    mMediaPlayer.start();
                }
            } else {
                mIcon.setVisibility(VISIBLE);
                mBuffer.setVisibility(GONE);
                if(mMediaPosition != 0) {
                    //不是第一次暂停
                    mMediaPlayer.seekTo(mMediaPosition);
                    mSeekPosition = mMediaPosition;
                    mDoSeek = true;
                }
            }
        }
    }

    /**
     * The error is reported and the player released. Returning true means the framework does not
     * call its completion listener.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mBuffer.setVisibility(GONE);
        _error();
        return true;
    }

    /**
     * Shows the error message and releases the player; nothing retries until start() is called
     * again.
     */
    private void _error() {
        HostImpl.getHostInterface(getContext()).showMessage("播放出错");
        release();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(!mDrag){
            mProgressCount++;
            if(mProgressCount > 1)
                mDrag = true;
        }
        if(mMediaPlayer != null) {
            // Seeking past the buffered point sets mCache, so run() holds playback until enough
            // data arrives.
            if(progress > mCachePosition) {
                mCache = true;
                if (mPlaying)
                    mBuffer.setVisibility(VISIBLE);
            }
            // Seeks are chained: while seeking to 5000, a drag to 9000 only stores 9000; when the
            // first seek completes, onSeekComplete sees a gap of more than 100 ms and seeks to
            // 9000.
            mSeekPosition = progress;
            if(!mDoSeek) {
                // The player is paused during the seek; onSeekComplete or run() restarts it.
                _suspendPlayer();
                mMediaPosition = progress;
                mMediaPlayer.seekTo(progress);
                mDoSeek = true;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mProgressCount = 0;
        mDrag = false;
    }

    @Override
    public void onPlayChanged() {
        // Resuming while still buffering brings the GIF back; run() starts the player once the
        // buffer is ready.
        mPlaying = !mPlaying;
        mSeekBar.setPlaying(mPlaying);
        if(mPlaying) {
            rePlay();
            mIcon.setVisibility(GONE);
            if(mCache)
                mBuffer.setVisibility(VISIBLE);
        } else {
            suspend();
            mIcon.setVisibility(VISIBLE);
            mBuffer.setVisibility(GONE);
        }
    }

    //暂停
    public void suspend() {
        mPlaying = false;
        _suspendPlayer();
    }

    private void _suspendPlayer() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    //继续播放
    public void rePlay() {
        mPlaying = true;
        // Only starts a prepared, non-buffering player; otherwise mPlaying being true lets
        // onPrepared, onSeekComplete or run() start it.
        if(mMediaPlayer != null && mPrepared && !mCache){
            mMediaPlayer.start();
        }
    }

    @Override
    public void run() {
        if(mMediaPlayer != null){
            if(mCache){
                // Buffering ends at full buffer or more than the offset ahead; with position
                // 20050, the buffered position must reach 30051.
                if(mCachePosition>= mDuration || mCachePosition - mMediaPosition> VIDEO_CACHE_OFFSET) {
                    //已经缓冲足够
                    mCache = false;
                    if (mBuffer.getVisibility() != View.GONE)
                        mBuffer.setVisibility(View.GONE);
                    if(mPlaying)
                        mMediaPlayer.start();
                }
            } else{
                // The position has reached the buffered end before the duration, so playback
                // pauses and the GIF shows until run() sees enough buffered.
                if(mMediaPosition < mDuration && mMediaPosition >= mCachePosition){
                    //想播放，但没下载下来
                    mCache = true;
                    _suspendPlayer();
                    if(mBuffer.getVisibility() != View.VISIBLE)
                        mBuffer.setVisibility(View.VISIBLE);
                    if(!isNetConnected())
                        HostImpl.getHostInterface(getContext()).showMessage("当前的网络不太稳定，请检查您的网络设置");
                }else if(mMediaPlayer.isPlaying()) {
                    //正在播放中
                    mMediaPosition = mMediaPlayer.getCurrentPosition();
                    mSeekBar.setProgress(mMediaPosition);
                }else if(mPlaying && !mDoSeek && !mDrag){
                    //没达到播放又想播放，恢复播放
                    mMediaPlayer.start();
                }
            }
        }
        if(resume)
            mainlayout.postDelayed(this,100);
    }

    /**
     * Also false if the connectivity lookup throws.
     */
    public boolean isNetConnected(){
        try{
            Context context = getContext().getApplicationContext();
            ConnectivityManager connect = (ConnectivityManager)context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connect.getActiveNetworkInfo();
            return (activeNetInfo != null && activeNetInfo.isConnected());
        }catch (Exception e){
            return false;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if(mDuration>0) {
            // Converts percent to milliseconds; 25 percent of 60000 gives 15000.
            mCachePosition = mDuration * percent / 100;
            mSeekBar.setSecondaryProgress(mCachePosition);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if(mMediaPlayer != null){
            // A target of 0 just clears the seek flag without starting the player.
            if(mSeekPosition > 0) {
                // Within 100 ms counts as arrived; otherwise the newer target stored during the
                // seek is sought next.
                if(Math.abs(mMediaPosition - mSeekPosition)<=100) {
                    mDoSeek = false;
                    //不在缓冲中才继续播放
                    if(mPlaying && !mCache && !mDrag) {
                        mBuffer.setVisibility(View.GONE);
                        mIcon.setVisibility(View.GONE);
                        mMediaPlayer.start();
                    }
                }else{
                    mMediaPosition = mSeekPosition;
                    mMediaPlayer.seekTo(mMediaPosition);
                }
            }else {
                mDoSeek = false;
            }
        }else
            mDoSeek = false;
    }

    @Override
    public void onStarted(View v, String url) {

    }

    @Override
    public void onCompleted(View v, Bitmap bitmap, String url, String path) {
        // Downloads for an earlier frame URL are ignored, because the frame URL may have changed
        // since the download began.
        if(url.equals(mFrameUrl)) {
            mPoint.x = bitmap.getWidth();
            mPoint.y = bitmap.getHeight();
            scalevideo();
            mFrame.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onFailed(View v, String url) {

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The decoded video size replaces the frame-derived aspect; the layout is redone only when
        // it differs.
        if(mPoint.x != width || mPoint.y != height) {
            mPoint.x = width;
            mPoint.y = height;
            scalevideo();
        }
    }
}
