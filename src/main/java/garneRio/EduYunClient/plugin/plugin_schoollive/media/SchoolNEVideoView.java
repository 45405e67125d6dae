package garneRio.EduYunClient.plugin.plugin_schoollive.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.netease.neliveplayer.sdk.NELivePlayer;

import garneRio.EduYunClient.plugin.plugin_live.media.NEVideoView;

/**
 * 校园直播观看端的视频控件：在网易播放器控件（NEVideoView）之上加入缓冲提示和后台播放开关。
 * <p>
 * The buffering indicator shows from the moment a path is set until the stream is prepared, fails
 * or ends, and on release; the screen's own listeners are called after that.
 */
public class SchoolNEVideoView extends NEVideoView {
    private View mBufferingIndicator;
    private NELivePlayer.OnPreparedListener mPreparedListener;
    private NELivePlayer.OnErrorListener mErrorListener;
    private NELivePlayer.OnCompletionListener mCompletionListener;

    public SchoolNEVideoView(Context context) {
        super(context);
        init();
    }

    public SchoolNEVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SchoolNEVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Player callbacks are routed through super so the buffering indicator is always updated;
        // the public setters below only store the screen's listener.
        super.setOnPreparedListener(new NELivePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(NELivePlayer mp) {
                showBuffering(false);
                if (mPreparedListener != null) {
                    mPreparedListener.onPrepared(mp);
                }
            }
        });
        super.setOnErrorListener(new NELivePlayer.OnErrorListener() {
            @Override
            public boolean onError(NELivePlayer mp, int what, int extra) {
                showBuffering(false);
                // With no screen listener the error counts as handled (true).
                return mErrorListener == null || mErrorListener.onError(mp, what, extra);
            }
        });
        super.setOnCompletionListener(new NELivePlayer.OnCompletionListener() {
            @Override
            public void onCompletion(NELivePlayer mp) {
                showBuffering(false);
                if (mCompletionListener != null) {
                    mCompletionListener.onCompletion(mp);
                }
            }
        });
    }

    /**
     * View shown while the stream is connecting.
     */
    public void setBufferingIndicator(View view) {
        // Hides the old indicator so it cannot stay on screen after being replaced.
        if (mBufferingIndicator != null) {
            mBufferingIndicator.setVisibility(View.GONE);
        }
        mBufferingIndicator = view;
    }

    /**
     * Whether playback goes on while the screen is in the background; when false it pauses.
     */
    public void setEnableBackgroundPlay(boolean enable) {
        // Inverted: enabling background play means not pausing in the background.
        setPauseInBackground(!enable);
    }

    @Override
    public void setVideoPath(String path) {
        // Shown before the player opens, since its prepared or error callback may come right after.
        showBuffering(path != null && path.length() > 0);
        super.setVideoPath(path);
    }

    @Override
    public void release() {
        super.release();
        // Hidden after the player is released, since no prepared, error or completion callback is
        // guaranteed to follow.
        showBuffering(false);
    }

    @Override
    public void setOnPreparedListener(NELivePlayer.OnPreparedListener l) {
        mPreparedListener = l;
    }

    @Override
    public void setOnErrorListener(NELivePlayer.OnErrorListener l) {
        mErrorListener = l;
    }

    @Override
    public void setOnCompletionListener(NELivePlayer.OnCompletionListener l) {
        mCompletionListener = l;
    }

    private void showBuffering(boolean show) {
        if (mBufferingIndicator != null) {
            mBufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
