/*
 * Routes log calls to android.util.Log only while the static `TOGGLE_TOTAL` flag is true; the flag
 * starts false, so nothing is logged until code sets it. Each level (e, d, w, v, i) has a raw-tag
 * overload and an overload that uses the tag of a `LogAuthor` constant.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.utils;

import android.util.Log;

public final class LogUtil {

    //log all
    public static boolean TOGGLE_TOTAL;

    /**
     * Its single constant supplies the tag "DEV" and reports its toggle as on.
     */
    public enum LogAuthor {
        AUTHOR {

            @Override
            public String getAuthor() {
                return "DEV";
            }

            @Override
            public boolean isToggleOn() {
                return true;
            }
        };

        public abstract String getAuthor();

        public abstract boolean isToggleOn();
    }

    /**
     * The e and d author overloads delegate to their string overloads, which check the flag again;
     * w, v and i call Log directly.
     */
    public static void e(LogAuthor author, String msg) {
        if (TOGGLE_TOTAL)
            LogUtil.e(author.getAuthor(), msg);
    }

    public static void e(String tag, String msg) {
        if (TOGGLE_TOTAL)
            Log.e(tag, msg);
    }

    public static void d(LogAuthor author, String msg) {
        if (TOGGLE_TOTAL)
            LogUtil.d(author.getAuthor(), msg);
    }

    public static void d(String tag, String msg) {
        if (TOGGLE_TOTAL)
            Log.d(tag, msg);
    }

    public static void w(LogAuthor author, String msg) {
        if (TOGGLE_TOTAL)
            Log.w(author.getAuthor(), msg);
    }

    public static void w(String tag, String msg) {
        if (TOGGLE_TOTAL)
            Log.w(tag, msg);
    }

    public static void v(LogAuthor author, String msg) {
        if (TOGGLE_TOTAL)
            Log.v(author.getAuthor(), msg);
    }

    public static void v(String tag, String msg) {
        if (TOGGLE_TOTAL)
            Log.v(tag, msg);
    }

    public static void i(LogAuthor author, String msg) {
        if (TOGGLE_TOTAL)
            Log.i(author.getAuthor(), msg);
    }

    public static void i(String tag, String msg) {
        if (TOGGLE_TOTAL)
            Log.i(tag, msg);
    }

}
