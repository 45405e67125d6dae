/*
 * Plays a video URI on a SurfaceView in a silent loop by default, doing all MediaPlayer work on a
 * background handler thread. start(), pause(), resume() and stop() only queue messages;
 * handleMessage runs them one by one on that thread, opening a new player or releasing the current
 * one. Playback starts on its own once both a URI and a surface exist: creating the surface calls
 * start(), while setting the URI alone does not. When the surface is destroyed, the player is
 * released directly on the calling thread, under the same class lock the handler uses.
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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import java.io.IOException;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TextureVideoTvView extends SurfaceView implements TextureView.SurfaceTextureListener, Handler.Callback, MediaPlayer.OnPreparedListener {
    private static final String TAG = "TextureVideoTvView";

    /**
     * One worker thread for all instances of this class, started when the class loads; every
     * instance's messages share this single queue.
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
    /**
     * Read only in onPrepared, so changing it with setMute affects the next player to prepare, not
     * the one already playing.
     */
    private boolean mSoundMute = true;
    /**
     * Allows a single automatic retry after a failed open; it is cleared again when a player
     * prepares.
     */
    private boolean mErrorRetried;

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        return super.onKeyPreIme(keyCode, event);
    }

    public TextureVideoTvView(Context context) {
        super(context);
        init();
    }

    public TextureVideoTvView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextureVideoTvView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Locks on TextureVideoView.class, the same lock that surfaceDestroyed and the
        // TextureVideoView class use, so a release on the UI thread cannot overlap an open on the
        // worker thread.
        synchronized (TextureVideoView.class) {
            switch (msg.what) {
                case MSG_START:
                    openVideo();
                    break;
                // Pause and stop both release the player and give up audio focus, so resuming
                // prepares the video again from the start.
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
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Storing the surface and then calling start() is what starts playback when the
                // view first appears, provided a URI is already set.
                mSurface = holder.getSurface();
                TextureVideoTvView.this.start();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Releases directly rather than by message, so the player has let go of the
                // surface before this callback returns.
                synchronized (TextureVideoView.class) {
                    TextureVideoTvView.this.release();
                    mSurface = null;
                }
            }
        });
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Runs only on the handler thread. A missing URI or surface makes it return quietly; the next
     * start(), for example from surfaceCreated, tries again.
     */
    private void openVideo() {
        if (mUri == null || mSurface == null) {
            // not ready for playback just yet, will try again later
            return;
        }

        // REQUEST AUDIO FOCUS
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // Any previous player is released first, so at most one player per view exists at a time.
        release();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setDataSource(mContext, mUri);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(true);
            // Preparation is asynchronous; playback begins in onPrepared, which arrives on the
            // handler thread because the player was created there.
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | SecurityException | IllegalStateException ex) {
            error();
        }
    }

    /**
     * Called on the handler thread, but the retry goes through post(), so start() runs on the UI
     * thread and queues fresh messages.
     */
    private void error() {
        release();
        // Retries once by posting start() to the UI thread. Further retries wait until a player
        // prepares successfully.
        if (mErrorRetried) {
            return;
        }
        mErrorRetried = true;
        post(new Runnable() {
            @Override
            public void run() {
                TextureVideoTvView.this.start();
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
        // Only records the URI; nothing plays until start() is called or a surface is created.
        mUri = uri;
    }

    public void start() {
        // Queues a stop ahead of the start, so the current player is released before a new one is
        // opened. If the URI or surface is missing, start() therefore just stops playback.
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
     * Opens the video only when no player exists. A player that is still preparing counts as
     * playing, so no second open is queued.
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

        // The expression evaluates to full volume: 1 - 0.0 / ln(100) = 1 - 0 = 1.0 for both
        // channels.
        float volume = (float) (1 - (0.0 / Math.log(streamVolumeMax)));
        mMediaPlayer.setVolume(volume, volume);
    }

    public boolean isMute() {
        return mSoundMute;
    }

    /**
     * Updates only the flag; the player already running keeps its current volume.
     */
    public void setMute(boolean mute) {
        mSoundMute = mute;
    }

    /**
     * Wraps the texture in a new Surface and restarts playback through the normal start path.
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
        // Unlike surfaceDestroyed, this releases without taking the class lock; returning true
        // tells the platform it may release the texture.
        release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mErrorRetried = false;
        // The null check covers a player that was released while it was still preparing; its late
        // callback then does nothing.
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
     * A non-null player counts as playing even while it is still preparing.
     */
    private boolean isInPlaybackState() {
        return mMediaPlayer != null;
    }

}
