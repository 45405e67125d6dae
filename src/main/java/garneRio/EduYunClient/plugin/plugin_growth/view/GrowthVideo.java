/*
 * Plays a muted, looping inline preview of a growth video, with a GrowthViewState overlay showing
 * the first frame, the download progress or a start prompt until playback begins. On TV the video
 * renders into a SurfaceView; otherwise it renders into a TextureView inside a RoundFrameLayout.
 * setGrowthData chooses the remote URL and a playable path and sizes the height to the video, then
 * updateState either shows download state or starts playback. Playback needs both a surface, from
 * the surface callbacks, and a path, so _start runs from both sides and the later one starts the
 * player. The surface view's tag records the loaded path, and release clears it, drops the player
 * and shows the overlay again.
 */
package garneRio.EduYunClient.plugin.plugin_growth.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.util.video.GrowthLocalVideoCache;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.view.RoundFrameLayout;

public class GrowthVideo extends FrameLayout implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, FileCacheUtil.onDownloadListener, SurfaceHolder.Callback {
    private View surfaceWeak;
    /**
     * Set by the surface callbacks and nulled when the surface is destroyed; _start does nothing
     * without it.
     */
    private Surface mSurface;
    private MediaPlayer mMediaPlayer;
    /**
     * Path or URL handed to MediaPlayer; it stays null until a local copy exists, except for items
     * with a negative id.
     */
    private String mVideoPath;
    /**
     * Remote video URL, used as the key for FileCacheUtil downloads and progress events.
     */
    private String mUrl;
    private Context mContext;
    private GrowthData growthData;
    private GrowthViewState videoState;
    private Bitmap firstFrame;
    /**
     * Outer click listener, stored by the overridden setOnClickListener and called only when a tap
     * does not start a download.
     */
    private OnClickListener mOnClickListener;
    public GrowthVideo(Context context) {
        super(context);
        init();
    }

    public GrowthVideo(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public GrowthVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GrowthVideo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    private void init(){
        mContext = getContext();
        // On TV the surface goes straight into this layout; otherwise both children go into the
        // round frame so they are clipped together.
        ViewGroup parent = this;
        if (EduYunClientApp.isTV()){
            SurfaceView view = new SurfaceView(mContext);
            view.getHolder().addCallback(this);
            surfaceWeak = view;
        }
        else {
            RoundFrameLayout rf = new RoundFrameLayout(mContext);
            parent = rf;
            addView(rf,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            TextureView view = new TextureView(mContext);
            view.setSurfaceTextureListener(this);
            surfaceWeak = view;
        }
        parent.addView(surfaceWeak,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        // Added after the surface, so the overlay draws above the video until onPrepared hides it.
        videoState = new GrowthViewState(mContext);
        videoState.setRadius(getResources().getDimension(R.dimen.common_dp_25));
        parent.addView(videoState,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        // Calls super because this class overrides setOnClickListener to store the outer listener.
        // A tap while the overlay is visible in state 0 with a URL starts the download and shows
        // progress 0; any other tap is forwarded.
        super.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (!TextUtils.isEmpty(mUrl) && videoState.getVisibility() == VISIBLE && videoState.getState() == 0){
                    FileCacheUtil.DownloadFile(mContext,mUrl);
                    videoState.setProgress(0);
                }
                else{
                    if (mOnClickListener != null){
                        mOnClickListener.onClick(v);
                    }
                }
            }
        });
    }

    public void setRadius(float radius){
        videoState.setRadius(radius);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Any layout change drops the player; it is rebuilt only by a later _start, for example
        // from start, resume or a new surface.
        if (videoState != null && changed){
            release();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (videoState != null) {
            if (visibility != VISIBLE) {
                release();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Download progress and results arrive only while attached; detaching unregisters and also
        // releases the player.
        FileCacheUtil.addDownloadListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        FileCacheUtil.removeDownloadListener(this);
        release();
        super.onDetachedFromWindow();
    }
    private void release(){
        // Clearing the tag makes equalvideo false, so the next _start builds a fresh player.
        surfaceWeak.setTag(null);
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // The overlay is shown again whenever playback stops, covering the empty surface.
        if (videoState.getVisibility() != VISIBLE){
            videoState.setVisibility(VISIBLE);
        }
    }

    private void _start(){
        // Without a surface or a path there is nothing to play yet; the other callback will call
        // again.
        if (mSurface == null || TextUtils.isEmpty(mVideoPath)){
            return;
        }
        // The same path is already preparing or playing, so a second call does not restart it.
        if (equalvideo()){
            return;
        }
        release();
        try {
            // The tag is set before preparing so that onPrepared can check the path is still
            // current.
            surfaceWeak.setTag(mVideoPath);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setVolume(0, 0);
            mMediaPlayer.setDataSource(mVideoPath);
            // Preparation is asynchronous; playback actually starts in onPrepared.
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | SecurityException | IllegalStateException e) {
            // Any setup failure releases the player, leaving the overlay visible.
            release();
        }
    }

    private boolean equalvideo() {
        return !TextUtils.isEmpty(mVideoPath) && mVideoPath.equals(surfaceWeak.getTag());
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        _start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurface = holder.getSurface();
        _start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
        mSurface = null;
    }

    public GrowthData getGrowthData() {
        return growthData;
    }

    public void setGrowthData(@NonNull GrowthData growthData){
        // With the same id the media is not reloaded, but updateState below still runs, so calling
        // it again refreshes the download or play state.
        if (this.growthData == null || this.growthData.id != growthData.id) {//如果id不一样，才改变
            this.growthData = growthData;
            String url = null;
            // The first entry of pic_url_s is taken as the video URL.
            if (this.growthData.pic_url_s != null && this.growthData.pic_url_s.size() > 0){
                url = this.growthData.pic_url_s.get(0);
            }
            if (TextUtils.isEmpty(url)){
                mUrl = null;
                mVideoPath = null;
                videoState.setImageUrl(null);
            }
            else{
                mUrl = url;
                // The sender's own posted item uses the local video cache; a negative id (not yet
                // sent) plays the URL directly; any other item waits for a download.
                if (this.growthData.id > 0 && this.growthData.uid_send == BaseData.getInstance(mContext).uid) {//如果是同一个用户，才检查本地缓存
                    mVideoPath = GrowthLocalVideoCache.getLocalPath(mContext, this.growthData.uid_send, this.growthData.id);
                }
                else if (this.growthData.id < 0){//临时的，直接播放
                    mVideoPath = url;
                }
                else{
                    mVideoPath = null;
                }
                Point videoSize = new Point(0,0);
                //获取视频尺寸和第一帧，临时数据时按本地视频处理
                this.firstFrame = VideoUtil.getVideoSize(videoSize, url,this.growthData.id < 0);
                // The height is scaled to the video's aspect using the width in the layout params;
                // e.g. a width of 300 and a 640x360 video give scale 0.46875 and a height of
                // (int)(168.75+0.5) = 169.
                if (videoSize.x > 0){//x>0则表示获取到宽,让高和宽同比例
                    ViewGroup.LayoutParams params = getLayoutParams();
                    float scale = (float) params.width / videoSize.x;
                    params.height = (int) (scale * videoSize.y +0.5f);
                    setLayoutParams(params);
                }
                videoState.setImageUrl(null);
                // An unsent item shows its extracted first frame; a posted one loads the
                // first-frame image for its URL from OSSUtil.
                if (this.growthData.id < 0 ){//临时的即发送成功之前的视频，直接展示他的第一帧
                    if (firstFrame != null){
                        videoState.setImageBitmap(firstFrame);
                    }
                }
                else {//其它则设置为OSS的视频第一帧图片
                    videoState.setImageUrl(OSSUtil.getVideoFirstFrameUrl(url));
                }
            }
        }
        updateState();
    }
    private void updateState(){
        if (TextUtils.isEmpty(mVideoPath)){//获取是否已下载完毕
            // Falls back to a finished download of mUrl when there is no direct path.
            mVideoPath = FileCacheUtil.getDownloadFilePath(mContext,mUrl);
        }
        if (TextUtils.isEmpty(mVideoPath)){//未下载完时，获取下载进度
            release();
            float progress = FileCacheUtil.getDowningProgress(mContext, mUrl);
            // -1 means no download is running, so the start prompt is shown; otherwise the current
            // progress is shown.
            if (progress == -1){//未下载
                videoState.startState();
            }
            else{
                videoState.setProgress(progress);
            }

        }
        else {//已下载,播放视频
            videoState.endState();
            start();
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        mOnClickListener = l;
    }

    public void start(){
        // Posting defers _start to a later pass of the UI thread's message queue instead of
        // running it inside the caller.
        post(new Runnable() {
            @Override
            public void run() {
                _start();
            }
        });
    }
    public void pause(){
        release();
    }
    public void resume(){
        // Only restarts while visible, since onVisibilityChanged releases the player when the view
        // is hidden.
        if (getVisibility() != VISIBLE){
            return;
        }
        _start();
    }
    public void stop(){
        release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Acts only if a player still exists and the loaded path is still current; otherwise it
        // ignores a stale callback.
        if (equalvideo() && mMediaPlayer != null){
            if (videoState.getVisibility() != INVISIBLE) {
                videoState.setVisibility(INVISIBLE);
            }
            mMediaPlayer.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void result(String source, String localPath) {
        // A finished download of this view's URL lets updateState find the local file and start
        // playback.
        if (source.equals(mUrl)) {
            updateState();
        }
    }

    @Override
    public void progress(String source, float progress, long c, long t) {
        if (source.equals(mUrl)) {
            videoState.setProgress(progress);
        }
    }
    /**
     * Prefers the frame extracted in setGrowthData, otherwise the overlay's cached bitmap.
     */
    public Bitmap getFirstFrame() {
        if (firstFrame != null){
            return firstFrame;
        }
        return videoState.getCacheBitmap();
    }
}
