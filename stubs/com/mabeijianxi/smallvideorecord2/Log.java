// Stand-in for small-video-record (com.mabeijianxi.smallvideorecord2.Log): the library's log
// wrapper, passing on to android.util.Log.
package com.mabeijianxi.smallvideorecord2;

public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
