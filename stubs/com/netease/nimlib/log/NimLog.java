// Stand-in for the NetEase IM SDK's NimLog (the SDK is not available; see the class comment).
package com.netease.nimlib.log;

import android.util.Log;

/**
 * Stand-in for the NetEase IM SDK's NimLog: writes to logcat.
 */
public class NimLog {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
