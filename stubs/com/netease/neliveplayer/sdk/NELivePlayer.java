// Stand-in for the NetEase live player SDK's NELivePlayer (a stream player) (the SDK is not available; see the class comment).
package com.netease.neliveplayer.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the NetEase live player SDK's NELivePlayer (a stream player): nothing is decoded.
 * prepareAsync reports onPrepared on the main thread for any non-empty source (onError with
 * ERROR_NO_SOURCE otherwise). A source is a live stream that never ends unless a test gave it a
 * length with putSource(url, durationMs); then, once started, playback reports onCompletion when
 * that much time has passed. seekTo reports onSeekComplete.
 */
public class NELivePlayer {

    public static final int ERROR_NO_SOURCE = -10001;

    public interface OnPreparedListener {
        void onPrepared(NELivePlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(NELivePlayer player);
    }

    public interface OnErrorListener {
        boolean onError(NELivePlayer player, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(NELivePlayer player);
    }

    private static final Map<String, Long> durations = new HashMap<>();

    /** Gives a source a length (ms); sources not given one are live streams. */
    public static synchronized void putSource(String url, long durationMs) {
        durations.put(url, durationMs);
    }

    public static synchronized void clearSources() {
        durations.clear();
    }

    private static synchronized long durationOf(String url) {
        Long d = durations.get(url);
        return d == null ? 0 : d;
    }

    public static NELivePlayer create() {
        return new NELivePlayer();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playing = false;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(NELivePlayer.this);
            }
        }
    };

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private String source;
    private SurfaceHolder display;
    private boolean prepared;
    private boolean playing;
    private long duration;
    private long position;
    private long startedAt;
    private int bufferStrategy;

    protected NELivePlayer() {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setDataSource(String path) {
        source = path;
    }

    public String getDataSource() {
        return source;
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    /**
     * The strategy is stored and never read, so buffering behaves the same whatever is set.
     */
    public void setBufferStrategy(int strategy) {
        bufferStrategy = strategy;
    }

    public void prepareAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(source)) {
                    if (onErrorListener != null) {
                        onErrorListener.onError(NELivePlayer.this, ERROR_NO_SOURCE, 0);
                    }
                    return;
                }
                prepared = true;
                duration = durationOf(source);
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(NELivePlayer.this);
                }
            }
        });
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completion);
        }
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public void seekTo(long msec) {
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        if (playing) {
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(NELivePlayer.this);
                }
            }
        });
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The source's length in ms; 0 for a live stream. */
    public long getDuration() {
        return duration;
    }

    /**
     * The position is counted from elapsed uptime since start, not from decoded media, so on a
     * live source (duration 0) it grows for as long as playback runs.
     */
    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        long now = position + SystemClock.uptimeMillis() - startedAt;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public void reset() {
        stop();
        source = null;
        position = 0;
        duration = 0;
    }

    public void release() {
        reset();
        handler.removeCallbacksAndMessages(null);
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onSeekCompleteListener = null;
        display = null;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (duration > 0) {
            handler.postDelayed(completion, Math.max(0, duration - position));
        }
    }
}
