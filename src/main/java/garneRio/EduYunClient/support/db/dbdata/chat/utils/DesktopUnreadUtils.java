package garneRio.EduYunClient.support.db.dbdata.chat.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标未读数角标
 */
public class DesktopUnreadUtils {

    /**
     * 设置桌面图标上的未读数，0 表示清除角标。
     * Uses the BADGE_COUNT_UPDATE broadcast that badge-capable launchers listen for; launchers
     * without badge support simply ignore it.
     */
    public static void sendBadgeNumber(Context context, int number) {
        if (context == null) {
            return;
        }
        // A negative count is clamped to 0, which clears the badge.
        if (number < 0) {
            number = 0;
        }
        String packageName = context.getPackageName();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        ComponentName component = launchIntent == null ? null : launchIntent.getComponent();
        // Without a launcher activity there is no icon to put the badge on.
        if (component == null) {
            return;
        }
        // Any broadcast failure is only logged, so a badge error never reaches the caller.
        try {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", number);
            intent.putExtra("badge_count_package_name", packageName);
            // The launcher activity's class name tells the launcher which icon gets the badge.
            intent.putExtra("badge_count_class_name", component.getClassName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
