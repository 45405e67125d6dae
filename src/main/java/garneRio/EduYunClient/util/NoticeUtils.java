/*
 * Thin forwarder that passes notification cancelling straight on to NotificationUtil with the
 * given context.
 */
package garneRio.EduYunClient.util;

import android.content.Context;

public class NoticeUtils {

    /**
     * 取消本应用的全部通知
     */
    public static void cancelNotify(Context context) {
        NotificationUtil.cancelNotify(context);
    }
}
