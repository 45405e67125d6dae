// Stand-in for small-video-record (com.mabeijianxi.smallvideorecord2.DeviceUtils): screen and
// API-level helpers.
package com.mabeijianxi.smallvideorecord2;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;

public class DeviceUtils {
    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dipToPX(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }
}
