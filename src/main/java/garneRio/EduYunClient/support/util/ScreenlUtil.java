/*
 * Reads screen size and density from the resources' DisplayMetrics and looks up system bar heights
 * by name among the framework's "android" resources. It also draws a view into a bitmap, saves it
 * to the gallery, and reports the outcome with a toast.
 */
package garneRio.EduYunClient.support.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

/**
 * 屏幕尺寸、密度、状态栏/导航栏高度和截图
 */
public class ScreenlUtil {

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * 屏幕高度（像素），不含导航栏
     */
    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * 屏幕密度（dp 到 px 的倍数）
     */
    public static float getDensity(Context context) {
        return getDisplayMetrics(context).density;
    }

    /**
     * 状态栏高度（像素），取不到时为 0
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the name is not found, hence the > 0 test before reading
        // the size.
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
    }

    /**
     * 导航栏高度（像素）；设备不显示导航栏时为 0
     */
    public static int getNavBarHeight(Context context) {
        Resources res = context.getResources();
        int showId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // Only a flag that is present and false means there is no bar; without the flag, the
        // height lookup below still runs.
        if (showId > 0 && !res.getBoolean(showId)) {
            return 0;
        }
        int resId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
    }

    /**
     * 截取 view 当前显示的内容并保存到系统相册
     *
     * @return 保存后的图片 uri，失败时为 null
     */
    public static String getSnapshot(Activity activity, View view) {
        String uri = null;
        // A view that has not been laid out has zero size and cannot back a bitmap, so it goes
        // straight to the failure toast.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Paints the view and its children as they currently stand onto the bitmap.
            view.draw(canvas);
            try {
                // insertImage returns the new content Uri as a string, or null if nothing was
                // stored; exceptions are logged and leave uri null.
                uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
                        "snapshot_" + System.currentTimeMillis(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Once stored, the bitmap is not needed again, and recycling frees its pixel memory at
            // once.
            bitmap.recycle();
        }
        Toast.makeText(activity, uri != null ? "截图已保存到相册" : "截图保存失败", Toast.LENGTH_SHORT).show();
        return uri;
    }
}
