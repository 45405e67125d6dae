package garneRio.EduYunClient.util;

import android.content.Context;

import garneRio.EduYunClient.support.util.Utility;

/**
 * Clipboard helper; the copy itself is Utility.copy (which trims the text).
 */
public class ClipboardUtil {

    /** Puts the text on the clipboard; null is ignored. */
    public static void clip(Context context, String text) {
        if (text == null) {
            return;
        }
        // Only null is dropped; empty text is still passed on.
        Utility.copy(text, context);
    }
}
