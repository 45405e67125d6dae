/*
 * Plays a video URI in a looping, muted-by-default player drawn on a ScalableTextureView, doing
 * all MediaPlayer work on a background handler thread. The view registers itself as its own
 * texture listener, so a texture becoming available wraps it in a Surface and calls start().
 * start(), pause(), resume() and stop() queue messages that handleMessage runs one by one, opening
 * a new player or releasing the current one. When the texture is destroyed, the surface is cleared
 * and release is queued rather than done inline.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TextureVideoView extends ScalableTextureView implements TextureView.SurfaceTextureListener, Handler.Callback, MediaPlayer.OnPreparedListener {
    private static final String TAG = "TextureVideoView";

    /**
     * This class has its own worker thread, separate from the one in TextureVideoTvView, but both
     * take the lock on TextureVideoView.class.
     */
    private static final HandlerThread sThread = new HandlerThread(TAG);

    static {
        sThread.start();
    }

    private Context mContext;
    // params
    private Handler mVideoHandler;
    private Surface mSurface;
    private Uri mUri;
    private AudioManager mAudioManager;
    private MediaPlayer mMediaPlayer;
    // Handler messages
    private static final int MSG_START = 0x1;
    private static final int MSG_PAUSE = 0x4;
    private static final int MSG_STOP  = 0x6;
    private boolean mSoundMute = true;
    private boolean mErrorRetried;

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        return super.onKeyPreIme(keyCode, event);
    }

    public TextureVideoView(Context context) {
        super(context);
        init();
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every open and release runs while holding the class lock, so this work does not overlap
        // a TextureVideoTvView releasing inline under the same lock.
        synchronized (TextureVideoView.class) {
            switch (msg.what) {
                case MSG_START:
                    openVideo();
                    break;
                case MSG_PAUSE:
                    release();
                    if (mAudioManager != null) mAudioManager.abandonAudioFocus(null);
                    break;
                case MSG_STOP:
                    release();
                    if (mAudioManager != null) mAudioManager.abandonAudioFocus(null);
                    break;
            }
            return true;
        }
    }

    private void init() {
        mContext = getContext();
        mVideoHandler = new Handler(sThread.getLooper(), this);
        // Registering the listener here is what connects texture lifetime to playback; without it,
        // start() would never see a surface.
        setSurfaceTextureListener(this);
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Returns quietly if the URI or surface is missing; the next texture-available callback or
     * start() call tries again.
     */
    private void openVideo() {
        if (mUri == null || mSurface == null) {
            // not ready for playback just yet, will try again later
            return;
        }

        // REQUEST AUDIO FOCUS
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        release();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setDataSource(mContext, mUri);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | SecurityException | IllegalStateException ex) {
            error();
        }
    }

    /**
     * One retry is posted to the UI thread, where start() queues a stop and a start; a second
     * failure in a row stops there until a prepare succeeds.
     */
    private void error() {
        release();
        // Retries once on the UI thread. Further retries wait until a player prepares
        // successfully.
        if (mErrorRetried) {
            return;
        }
        mErrorRetried = true;
        post(new Runnable() {
            @Override
            public void run() {
                TextureVideoView.this.start();
            }
        });
    }

    /**
     * Set video path.
     *
     * @param path video path
     */
    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    /**
     * Set video URI.
     *
     * @param uri video URI
     */
    public void setVideoURI(Uri uri) {
        mUri = uri;
    }

    /**
     * A stop always goes first, so a later start replaces the running player instead of adding a
     * second one.
     */
    public void start() {
        mVideoHandler.obtainMessage(MSG_STOP).sendToTarget();

        if (mUri == null || mSurface == null) {
            return;
        }

        mVideoHandler.obtainMessage(MSG_START).sendToTarget();
    }

    public void pause() {
        mVideoHandler.obtainMessage(MSG_PAUSE).sendToTarget();
    }

    /**
     * Only opens when no player exists, which is the case after pause() or stop() have been
     * handled.
     */
    public void resume() {
        if (!isInPlaybackState()) {
            mVideoHandler.obtainMessage(MSG_START).sendToTarget();
        }
    }

    public void stop() {
        mVideoHandler.obtainMessage(MSG_STOP).sendToTarget();
    }

    private void mute() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(0, 0);
        }
    }

    private void unMute() {
        if (mAudioManager == null || mMediaPlayer == null) {
            return;
        }

        float streamVolumeMax = 100;

        // Always evaluates to 1.0, so unmuting plays at the player's full volume.
        float volume = (float) (1 - (0.0 / Math.log(streamVolumeMax)));
        mMediaPlayer.setVolume(volume, volume);
    }

    public boolean isMute() {
        return mSoundMute;
    }

    /**
     * Applied only when a player next prepares; call start() to have a change take effect.
     */
    public void setMute(boolean mute) {
        mSoundMute = mute;
    }

    /**
     * Each new texture gets a fresh Surface, and playback restarts from the beginning through
     * start().
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The surface is cleared before stop is queued, so any start message still waiting returns
        // early in openVideo and no player is opened on the destroyed texture.
        mSurface = null;
        stop();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Resets the retry flag, applies the mute setting, then starts the looping playback.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mErrorRetried = false;
        if (mMediaPlayer != null) {
            if (mSoundMute) {
                mute();
            } else {
                unMute();
            }
            mMediaPlayer.start();
        }
    }

    /**
     * A player that is still preparing also counts as playing here, which stops resume() from
     * queuing a second open.
     */
    private boolean isInPlaybackState() {
        return mMediaPlayer != null;
    }

}
