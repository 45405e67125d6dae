/*
 * Plays one stream through a NELivePlayer drawn on this SurfaceView. Setting a path releases any
 * old player, then creates a new one, wires it to the view's own listeners and prepares it
 * asynchronously. The surface callback hands the display to whichever player exists each time the
 * surface appears or goes away. mCurrState records what the player has reached, while mTargetState
 * records what the caller last asked for, so a start() made during preparation is carried out by
 * the prepared callback. Each player callback drops events from a player that is no longer
 * current, then forwards them to the caller's listener.
 */
package garneRio.EduYunClient.plugin.plugin_live.media;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.netease.neliveplayer.sdk.NELivePlayer;

/**
 * 网易播放器（NELivePlayer）的视频控件：直播（live_stream）或点播（videoondemand）一路流。
 * <p>
 * The player is created and prepared as soon as a path is set, and starts when prepared if start
 * was asked for; the surface is handed to the player whenever it exists. Single and double taps
 * are reported to their listeners.
 * <p>
 * isPaused() tells whether playback was paused by the user (through the media controller); pauses
 * from leaving the screen do not count, so the screen can resume what was not paused on purpose.
 */
public class NEVideoView extends SurfaceView {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PREPARED = 3;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_STOPPED = 6;
    public static final int STATE_PLAYBACK_COMPLETED = 7;

    /**
     * Also the default media type, so seekTo is ignored until setMediaType sets a different value.
     */
    private static final String MEDIA_TYPE_LIVE = "live_stream";

    public interface onDoubleClickListener {
        void onDoubleClick();
    }

    public interface SingleClickListener {
        void singleClick();
    }

    /**
     * Current state of the player, one of the STATE_ values.
     */
    public int mCurrState = STATE_IDLE;
    /**
     * A start() made before preparation only records PLAYING here; the prepared callback reads it
     * to decide whether to start the player.
     */
    private int mTargetState = STATE_IDLE;

    private Context mContext;
    private NELivePlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private Uri mUri;
    private String mMediaType = MEDIA_TYPE_LIVE;
    /**
     * Kept so that a player created later by openVideo gets the same strategy; it is 0 until a
     * value is set.
     */
    private int mBufferStrategy;
    /**
     * Kept for the real SDK's decoder choice; the stand-in player decodes nothing.
     */
    private boolean mHardwareDecoder;
    /**
     * Read only by onWindowVisibilityChanged.
     */
    private boolean mPauseInBackground;
    /**
     * Set only through manualPause and cleared by setVideoPath, so pause() from other callers
     * leaves it unchanged.
     */
    private boolean mManualPaused;
    /**
     * Position in ms to seek to once prepared; 0 means no pending seek, so a request to seek to 0
     * before preparation is not replayed.
     */
    private long mSeekWhenPrepared;

    private NEMediaController mMediaController;
    private NELivePlayer.OnPreparedListener mOnPreparedListener;
    private NELivePlayer.OnCompletionListener mOnCompletionListener;
    private NELivePlayer.OnErrorListener mOnErrorListener;
    private NELivePlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private onDoubleClickListener mDoubleClickListener;
    private SingleClickListener mSingleClickListener;
    private GestureDetector mGestureDetector;

    public NEVideoView(Context context) {
        super(context);
        init(context);
    }

    public NEVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NEVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        getHolder().addCallback(mSHCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the detector's onTouchEvent return true, so the
                // view keeps receiving the move and up events that taps are built from.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout passes without a second tap, so a double
                // tap does not also report a single tap.
                if (mSingleClickListener != null) {
                    mSingleClickListener.singleClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mDoubleClickListener != null) {
                    mDoubleClickListener.onDoubleClick();
                }
                return true;
            }
        });
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setMediaType(String mediaType) {
        mMediaType = mediaType;
    }

    private boolean isLive() {
        return MEDIA_TYPE_LIVE.equals(mMediaType);
    }

    /**
     * Buffer strategy given to the player (1 for live streams, 3 for recordings).
     */
    public void setBufferStrategy(int strategy) {
        mBufferStrategy = strategy;
        if (mMediaPlayer != null) {
            mMediaPlayer.setBufferStrategy(strategy);
        }
    }

    public void setHardwareDecoder(boolean enabled) {
        mHardwareDecoder = enabled;
    }

    /**
     * Whether playback pauses when the view's window goes to the background.
     */
    public void setPauseInBackground(boolean pause) {
        mPauseInBackground = pause;
    }

    public void setVideoPath(String path) {
        // A null or empty path leaves mUri null, so openVideo only releases the old player and the
        // view stays idle.
        mUri = TextUtils.isEmpty(path) ? null : Uri.parse(path);
        // The pending seek and the manual-pause flag belonged to the previous source.
        mSeekWhenPrepared = 0;
        mManualPaused = false;
        openVideo();
        requestLayout();
        invalidate();
    }

    public Uri getVideoURI() {
        return mUri;
    }

    /**
     * Opens path again from the start and plays it (e.g. to reconnect a live stream).
     */
    public void refreshing(String path) {
        // setVideoPath leaves the state PREPARING, so this start() only records the target; the
        // player starts when onPrepared runs.
        setVideoPath(path);
        start();
    }

    private void openVideo() {
        // Releasing first keeps at most one player alive; late callbacks from the released player
        // fail the identity checks in the listeners.
        releasePlayer();
        if (mUri == null) {
            return;
        }
        mMediaPlayer = NELivePlayer.create();
        mMediaPlayer.setBufferStrategy(mBufferStrategy);
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
        mMediaPlayer.setDataSource(mUri.toString());
        // When the surface does not exist yet, surfaceCreated attaches it later.
        if (mSurfaceHolder != null) {
            mMediaPlayer.setDisplay(mSurfaceHolder);
        }
        mMediaPlayer.prepareAsync();
        // Until onPrepared moves this to PREPARED, isInPlaybackState is false, so start, seek and
        // position calls are only recorded or return 0.
        mCurrState = STATE_PREPARING;
        // The controller is attached here but disabled, because the state is still PREPARING.
        attachMediaController();
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // The state becomes IDLE even when there was no player to release.
        mCurrState = STATE_IDLE;
    }

    public void setMediaController(NEMediaController controller) {
        mMediaController = controller;
        attachMediaController();
    }

    private void attachMediaController() {
        if (mMediaController != null) {
            mMediaController.attachPlayer(this);
            // The controls are enabled only when the player can respond to them.
            mMediaController.setEnabled(isInPlaybackState());
        }
    }

    public void toggleMediaControlsVisiblity() {
        if (mMediaController == null) {
            return;
        }
        if (mMediaController.isShowing()) {
            mMediaController.hide();
        } else {
            mMediaController.show();
        }
    }

    private boolean isInPlaybackState() {
        // True only when a player exists and is PREPARED, PLAYING, PAUSED or PLAYBACK_COMPLETED.
        return mMediaPlayer != null && mCurrState != STATE_ERROR && mCurrState != STATE_IDLE
                && mCurrState != STATE_PREPARING && mCurrState != STATE_STOPPED;
    }

    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrState = STATE_PLAYING;
        }
        // Example: setVideoPath then start(): the check fails while PREPARING, the target becomes
        // PLAYING, and onPrepared later calls start() again, which now passes.
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        // The player is paused only when it is actually playing, but the target is set anyway, so
        // a pause before preparation stops onPrepared from starting playback.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    /**
     * Records whether the user paused playback (the controller's play/pause button).
     */
    void manualPause(boolean paused) {
        mManualPaused = paused;
    }

    /**
     * Reflects only manualPause, not calls to pause(), including pauses made when the window goes
     * to the background.
     */
    public boolean isPaused() {
        return mManualPaused;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    /**
     * Seeks a recording to msec; live streams cannot seek. Before prepare the position is kept.
     */
    public void seekTo(long msec) {
        // For a live stream the position is dropped, so nothing is kept for onPrepared either.
        if (isLive()) {
            return;
        }
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            // Clearing the pending value keeps onPrepared from repeating this seek.
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public long getDuration() {
        // Returns 0 while no player is ready, e.g. during preparation.
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public void release() {
        releasePlayer();
        // The target is cleared along with the player; with no player left, nothing is resumed.
        mTargetState = STATE_IDLE;
        if (mMediaController != null) {
            mMediaController.setEnabled(false);
        }
    }

    public void setOnPreparedListener(NELivePlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(NELivePlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(NELivePlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnSeekCompleteListener(NELivePlayer.OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    public void setOnDoubleClickListener(onDoubleClickListener l) {
        mDoubleClickListener = l;
    }

    public void setSingleClickListener(SingleClickListener l) {
        mSingleClickListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector gets each event first; the superclass handles an event only when the
        // detector does not consume it.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // This only pauses. Nothing here resumes playback when the window becomes visible again,
        // and mManualPaused is left as it is.
        if (visibility != View.VISIBLE && mPauseInBackground) {
            pause();
        }
    }

    private final NELivePlayer.OnPreparedListener mPreparedListener = new NELivePlayer.OnPreparedListener() {
        @Override
        public void onPrepared(NELivePlayer mp) {
            // Ignores callbacks from a player that has since been replaced or released.
            if (mp != mMediaPlayer) {
                return;
            }
            mCurrState = STATE_PREPARED;
            if (mMediaController != null) {
                mMediaController.setEnabled(true);
            }
            // The state is now PREPARED, so this seekTo reaches the player and clears the pending
            // value.
            if (mSeekWhenPrepared != 0) {
                seekTo(mSeekWhenPrepared);
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            // The listener may have released the player.
            if (mp == mMediaPlayer && mTargetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final NELivePlayer.OnCompletionListener mCompletionListener = new NELivePlayer.OnCompletionListener() {
        @Override
        public void onCompletion(NELivePlayer mp) {
            if (mp != mMediaPlayer) {
                return;
            }
            // The target is also cleared here, so the view no longer records a wish to keep
            // playing.
            mCurrState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mMediaController != null) {
                mMediaController.hide();
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private final NELivePlayer.OnErrorListener mErrorListener = new NELivePlayer.OnErrorListener() {
        @Override
        public boolean onError(NELivePlayer mp, int what, int extra) {
            if (mp != mMediaPlayer) {
                // An error from a stale player is reported as handled and changes nothing.
                return true;
            }
            mCurrState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mMediaController != null) {
                mMediaController.hide();
            }
            // With no caller listener, the error counts as handled (true); otherwise the caller's
            // answer is returned.
            return mOnErrorListener == null || mOnErrorListener.onError(mp, what, extra);
        }
    };

    private final NELivePlayer.OnSeekCompleteListener mSeekCompleteListener = new NELivePlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(NELivePlayer mp) {
            // Forwarded without the identity check that the other callbacks make.
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(mp);
            }
        }
    };

    private final SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Stored so that openVideo can give the surface to a player created after this point.
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Cleared so that a player created later is not handed a surface that no longer
            // exists.
            mSurfaceHolder = null;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(null);
            }
        }
    };
}
