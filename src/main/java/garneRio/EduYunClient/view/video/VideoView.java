/*
 * Plays one video file, muted and looping, on a TextureView once its drawing surface exists. The
 * view registers itself as its own surface listener. A player is only built when both a path and a
 * Surface are present, so start() before the surface is ready does nothing, and
 * onSurfaceTextureAvailable starts playback later. Playback begins in onPrepared after
 * asynchronous preparation. pause and stop both discard the player, so resume plays again from the
 * beginning.
 */
package garneRio.EduYunClient.view.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import java.io.IOException;

import garneRio.EduYunClient.support.util.VideoUtil;

public class VideoView extends TextureView implements TextureView.SurfaceTextureListener,MediaPlayer.OnPreparedListener
{

	public VideoView(Context context){
		super(context);
		init();
	}
	
	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(21)
    public VideoView(Context context, AttributeSet attrs, int defStyleAttr,int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private Surface mSurface;
	private MediaPlayer mMediaPlayer;
	private String mPath;
	
	private void init(){
		setSurfaceTextureListener(this);
	}
	
	private void release(){
		if(mMediaPlayer != null){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	private void openVideo(){
		// Returns early while the path is null or empty or no surface exists yet.
		if(TextUtils.isEmpty(mPath) || mSurface == null)return;
		// Drops any earlier player so that repeated calls do not leave one running.
		release();
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setSurface(mSurface);
			mMediaPlayer.setDataSource(mPath);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setVolume(0, 0);
			mMediaPlayer.setLooping(true);// 设置循环
			// Preparation is asynchronous, and playback starts in onPrepared.
			mMediaPlayer.prepareAsync();
		} catch (IOException | IllegalArgumentException | SecurityException
				| IllegalStateException e) {
			// On any setup failure the half-built player is released, leaving mMediaPlayer null so
			// that a later resume can retry.
			release();
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		mSurface = new Surface(surface);
		start();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// The surface is cleared first, so a later start or resume returns early until a new
		// surface arrives.
		mSurface = null;
		stop();
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
	
	/**
	 * 设置播放内容
	 * @param path
	 */
	public void setVideoPath(String path)
	{
		mPath = path;
		//调整view宽高
		Point point = VideoUtil.getVideoSize(path, true);
		if(point != null){
			ViewGroup.LayoutParams params = getLayoutParams();
			// An explicit positive layout width wins, else the measured width; before layout both
			// are zero and the height is left unchanged.
			int width = params.width > 0 ? params.width : getWidth();
			if(width > 0){
				// The height follows the video's aspect ratio, rounded to the nearest pixel: width
				// 720 with a 1280x720 video gives 720/1280*720 = 405, plus 0.5 is 405.5, which
				// becomes 405.
				params.height = (int) ((float)width/point.x * point.y + 0.5f);
				setLayoutParams(params);
			}
		}
		
	}
	
	public void start()
	{
		openVideo();
	}
	
	public void pause()
	{
		release();
	}
	
	public void resume()
	{
		// Only reopens after pause or stop; a player that is still running is left alone.
		if(mMediaPlayer == null){
			openVideo();
		}
	}
	
	public void stop()
	{
		release();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts only the player held in the field, and does nothing if that player was released
		// before preparation finished.
		if(mMediaPlayer != null)
			mMediaPlayer.start();
	}

}
