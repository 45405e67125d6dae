/*
 * Draws the video control bar in a PopupWindow placed at the bottom of an anchor view.
 * setAnchorView inflates the bar and finds its buttons, and the type setters then show either the
 * live controls or the recording controls. show positions the window once and re-arms two
 * main-thread Handler messages: FADE_OUT hides the bar after the timeout, and SHOW_PROGRESS
 * refreshes the seek bar about once a second while the board video plays. Play/pause and seeking
 * act on mPlayer and mirror onto mHeaderPlayer unless a listener takes over. mShowing and
 * mDragging are the shared state that stops or resumes the progress loop.
 */
package garneRio.EduYunClient.plugin.plugin_live.media;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import garneRio.EduYunClient.R;

/**
 * 直播/点播视频的控制条，显示在视频控件（anchor）底部，无操作 3 秒后隐藏。
 * <p>
 * Live streams (live_stream) get refresh and hand-up buttons (no hand-up in one-to-one lessons);
 * recordings (videoondemand) get play/pause, a seek bar and the times. Play/pause toggles the
 * board video and then tells the MPauseListener, which keeps the camera video in step; seeking is
 * handed to the seekBarListener (or done on both videos when there is none). The camera button
 * shows or hides the teacher camera window.
 */
public class NEMediaController extends FrameLayout {
    /**
     * setMedia_type compares against this value; any other string, such as videoondemand, counts
     * as a recording.
     */
    private static final String MEDIA_TYPE_LIVE = "live_stream";
    /**
     * How long, in ms, the bar stays up after the last interaction; every button click calls show
     * with it again, which restarts the count.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * The Handler message codes: FADE_OUT hides the bar, and SHOW_PROGRESS refreshes the progress
     * and reschedules itself.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    /**
     * Resolution of the seek bar: progress = 1000 × position / duration, so 90,000 ms into a
     * 600,000 ms video is 150.
     */
    private static final int SEEK_MAX = 1000;

    public interface refreshLiveListener {
        void refresh();
    }

    public interface HandUpListener {
        void handUp();
    }

    public interface MPauseListener {
        void mPause();
    }

    public interface seekBarListener {
        void progreessChange(long timeMS);
    }

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }

    private final Context mContext;
    private PopupWindow mWindow;
    private View mAnchor;
    private View mRoot;
    private NEVideoView mPlayer;
    private NEVideoView mHeaderPlayer;
    private View mHeaderLL;
    private boolean mShowing;
    private boolean mDragging;
    private boolean mOneToOne;
    /**
     * Starts as live, so the recording controls stay hidden until setMedia_type picks another
     * type.
     */
    private String mMediaType = MEDIA_TYPE_LIVE;

    private ImageButton mPauseButton;
    private SeekBar mProgress;
    private TextView mCurrentTime;
    private TextView mEndTime;
    private View mRefreshButton;
    private View mHandUpButton;
    private View mHeaderButton;

    private refreshLiveListener mRefreshListener;
    private HandUpListener mHandUpListener;
    private MPauseListener mPauseListener;
    private seekBarListener mSeekBarListener;
    private OnShownListener mShownListener;
    private OnHiddenListener mHiddenListener;

    public NEMediaController(Context context) {
        super(context);
        mContext = context;
        // The window exists from construction, but it has no content until setAnchorView runs.
        initWindow();
    }

    public NEMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initWindow();
    }

    private void initWindow() {
        mWindow = new PopupWindow(mContext);
        // A non-focusable, transparent popup leaves keys and focus with the activity; the width
        // given here is replaced with the anchor's width in show.
        mWindow.setFocusable(false);
        mWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mWindow.setOutsideTouchable(true);
        mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The view the controller is shown over (at its bottom).
     */
    public void setAnchorView(View view) {
        mAnchor = view;
        // Clearing first means a second call replaces the bar instead of stacking another one.
        removeAllViews();
        // The layout is inflated with this view as parent but not attached, so its layout params
        // resolve, and then it is added by hand.
        mRoot = LayoutInflater.from(mContext).inflate(R.layout.layout_media_controller, this, false);
        addView(mRoot);
        mWindow.setContentView(this);
        // This must come after inflation because it looks up the child views; until it has run,
        // the view fields are null, which the null guards elsewhere rely on.
        initControllerView(mRoot);
    }

    private void initControllerView(View v) {
        mPauseButton = (ImageButton) v.findViewById(R.id.mediacontroller_play_pause);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                doPauseResume();
                // Each button restarts the hide timer so the bar stays up while it is in use.
                show(DEFAULT_TIMEOUT);
            }
        });
        mProgress = (SeekBar) v.findViewById(R.id.mediacontroller_seekbar);
        mProgress.setMax(SEEK_MAX);
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        mCurrentTime = (TextView) v.findViewById(R.id.mediacontroller_time_current);
        mEndTime = (TextView) v.findViewById(R.id.mediacontroller_time_total);
        mRefreshButton = v.findViewById(R.id.mediacontroller_refresh);
        mRefreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRefreshListener != null) {
                    mRefreshListener.refresh();
                }
                show(DEFAULT_TIMEOUT);
            }
        });
        mHandUpButton = v.findViewById(R.id.mediacontroller_hand_up);
        mHandUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mHandUpListener != null) {
                    mHandUpListener.handUp();
                }
                show(DEFAULT_TIMEOUT);
            }
        });
        mHeaderButton = v.findViewById(R.id.mediacontroller_header);
        mHeaderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mHeaderLL != null) {
                    // Toggles between VISIBLE and GONE; an INVISIBLE window also counts as not
                    // visible and is made VISIBLE.
                    mHeaderLL.setVisibility(mHeaderLL.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
                show(DEFAULT_TIMEOUT);
            }
        });
        // Applies whatever type and player were set before the views existed, since those setters
        // skip the update while mRoot or mPauseButton is null.
        updateTypeViews();
        updatePausePlay();
    }

    /**
     * A video view using this controller; the first one becomes the controlled (board) video, and
     * without an anchor the controller is shown over that video.
     */
    void attachPlayer(NEVideoView player) {
        // Only the first video view becomes the board video; later calls keep it, though
        // setVideoView can still replace it.
        if (mPlayer == null) {
            mPlayer = player;
        }
        if (mAnchor == null) {
            // Making the player the anchor also inflates the bar, so a controller with only
            // attached players still gets its views.
            setAnchorView(mPlayer);
        }
    }

    /**
     * The board video (position, play/pause) and the teacher camera video kept in step with it.
     */
    public void setVideoView(NEVideoView board, NEVideoView header) {
        // This replaces any player kept by attachPlayer; the header video only follows, and is
        // never read for position or state.
        mPlayer = board;
        mHeaderPlayer = header;
        updatePausePlay();
    }

    /**
     * The teacher camera window shown or hidden by the camera button.
     */
    public void setHeaderLL(LinearLayout headerLL) {
        mHeaderLL = headerLL;
    }

    public void setLiveType(boolean oneToOne) {
        mOneToOne = oneToOne;
        updateTypeViews();
    }

    public void setMedia_type(String mediaType) {
        mMediaType = mediaType;
        updateTypeViews();
    }

    private boolean isLive() {
        return MEDIA_TYPE_LIVE.equals(mMediaType);
    }

    private void updateTypeViews() {
        // Does nothing until setAnchorView has inflated the views; initControllerView calls it
        // again afterwards.
        if (mRoot == null) {
            return;
        }
        boolean live = isLive();
        int recordVisibility = live ? View.GONE : View.VISIBLE;
        mPauseButton.setVisibility(recordVisibility);
        mProgress.setVisibility(recordVisibility);
        mCurrentTime.setVisibility(recordVisibility);
        mEndTime.setVisibility(recordVisibility);
        mRefreshButton.setVisibility(live ? View.VISIBLE : View.GONE);
        // The hand-up button shows only for live lessons that are not one-to-one, and the refresh
        // button for any live stream.
        mHandUpButton.setVisibility(live && !mOneToOne ? View.VISIBLE : View.GONE);
    }

    public void setOnRefreshListener(refreshLiveListener listener) {
        mRefreshListener = listener;
    }

    public void setOnHandUpListener(HandUpListener listener) {
        mHandUpListener = listener;
    }

    public void setmPauseListener(MPauseListener listener) {
        mPauseListener = listener;
    }

    public void setSeekBarListener(seekBarListener listener) {
        mSeekBarListener = listener;
    }

    public void setOnShownListener(OnShownListener listener) {
        mShownListener = listener;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        mHiddenListener = listener;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Shows the controller at the bottom of the anchor; it hides itself after timeout ms (never
     * when 0).
     */
    public void show(int timeout) {
        // The window is placed only when it is not already up and the anchor is attached to a
        // window; without a window token, showAtLocation cannot be used.
        if (!mShowing && mAnchor != null && mAnchor.getWindowToken() != null) {
            int[] location = new int[2];
            mAnchor.getLocationOnScreen(location);
            // Measuring at the anchor's exact width with an unspecified height gives the bar's
            // natural height, which the next step needs.
            measure(MeasureSpec.makeMeasureSpec(mAnchor.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mWindow.setWidth(mAnchor.getWidth());
            // y = anchor top + anchor height − bar height lines the bar up with the anchor's
            // bottom edge; for example, top 200, height 600 and bar 120 gives y 680.
            mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, location[0],
                    location[1] + mAnchor.getHeight() - getMeasuredHeight());
            mShowing = true;
            if (mShownListener != null) {
                mShownListener.onShown();
            }
        }
        // Whether or not the window was just placed, the icon and progress are refreshed and the
        // timer is re-armed.
        updatePausePlay();
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        // Any pending hide is dropped first, so only the newest timeout counts; a timeout of 0
        // keeps the bar up until hide is called.
        mHandler.removeMessages(FADE_OUT);
        if (timeout != 0) {
            mHandler.sendEmptyMessageDelayed(FADE_OUT, timeout);
        }
    }

    public void hide() {
        if (mShowing) {
            // Both pending messages are removed so the progress loop and a later hide stop along
            // with the window.
            mHandler.removeMessages(SHOW_PROGRESS);
            mHandler.removeMessages(FADE_OUT);
            try {
                // dismiss can throw when the window's activity is already gone; the state below is
                // reset either way.
                mWindow.dismiss();
            } catch (IllegalArgumentException e) {
                // the window was already gone with its activity
            }
            mShowing = false;
            if (mHiddenListener != null) {
                mHiddenListener.onHidden();
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The guards are there because setEnabled can run before setAnchorView has created the
        // views.
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            // manualPause records that the user paused, alongside the player's own paused state.
            mPlayer.manualPause(true);
        } else {
            mPlayer.start();
            mPlayer.manualPause(false);
        }
        // A pause listener takes over syncing the camera video; otherwise the header video follows
        // the board video's new paused state directly.
        if (mPauseListener != null) {
            mPauseListener.mPause();
        } else if (mHeaderPlayer != null) {
            if (mPlayer.isPaused()) {
                mHeaderPlayer.pause();
            } else {
                mHeaderPlayer.start();
            }
        }
        updatePausePlay();
    }

    private void updatePausePlay() {
        if (mPauseButton == null) {
            return;
        }
        // The icon shows pause while the board video is not paused and play otherwise, including
        // when there is no player.
        boolean playing = mPlayer != null && !mPlayer.isPaused();
        mPauseButton.setImageResource(playing ? R.drawable.icon_video_pause : R.drawable.icon_video_play);
    }

    /**
     * Updates the seek bar and times from the board video; returns the position in ms.
     */
    private long setProgress() {
        // Returns 0 without touching the views while there is no player, while the user drags, or
        // for a live stream, which has no timeline.
        if (mPlayer == null || mDragging || isLive()) {
            return 0;
        }
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        // The duration > 0 check avoids dividing by zero before the duration is known; the
        // multiplication is done in long before the int cast.
        if (duration > 0) {
            mProgress.setProgress((int) (SEEK_MAX * position / duration));
        }
        mCurrentTime.setText(formatTime(position));
        mEndTime.setText(formatTime(duration));
        return position;
    }

    private static String formatTime(long ms) {
        // Hours appear only when needed: 3,725,000 ms gives "1:02:05", and 65,000 ms gives
        // "01:05".
        long totalSeconds = ms / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * Runs on the main looper, so a message posted from any thread updates the views on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    long pos = setProgress();
                    // The loop stops while dragging, once hidden, or while the video is not
                    // playing; show starts it again.
                    if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                        // The delay lands the next tick on the next whole second of playback: at
                        // position 12,300 ms it waits 700 ms.
                        sendEmptyMessageDelayed(SHOW_PROGRESS, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            // show(0) keeps the bar up while dragging, but it also posts SHOW_PROGRESS, so that
            // message is removed right after to keep the thumb from jumping.
            show(0);
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only user moves update the preview time; progress set by setProgress leaves the
            // label alone.
            if (fromUser && mPlayer != null) {
                mCurrentTime.setText(formatTime(mPlayer.getDuration() * progress / SEEK_MAX));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            if (mPlayer != null) {
                // The thumb maps back to a time: progress 250 of a 600,000 ms video gives 150,000
                // ms.
                long timeMS = mPlayer.getDuration() * bar.getProgress() / SEEK_MAX;
                if (mSeekBarListener != null) {
                    // With a seek listener, the seek of both videos is left to it; without one,
                    // the board and header videos are moved to the same time here.
                    mSeekBarListener.progreessChange(timeMS);
                } else {
                    mPlayer.seekTo(timeMS);
                    if (mHeaderPlayer != null) {
                        mHeaderPlayer.seekTo(timeMS);
                    }
                }
            }
            // mDragging is already false here, so this re-arms the hide timer and restarts the
            // progress loop.
            show(DEFAULT_TIMEOUT);
        }
    };
}
