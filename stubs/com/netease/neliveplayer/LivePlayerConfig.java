// Stand-in for the NetEase live player SDK's LivePlayerConfig (the SDK is not available; see the class comment).
package com.netease.neliveplayer;

/**
 * Stand-in for the NetEase live player SDK's LivePlayerConfig: the log listener the player's
 * Logger reports to.
 */
public class LivePlayerConfig {

    public interface LogListener {
        void onLog(int level, String tag, String msg);
    }

    private static volatile LogListener logListener;

    public static LogListener getLogListener() {
        return logListener;
    }

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }
}
