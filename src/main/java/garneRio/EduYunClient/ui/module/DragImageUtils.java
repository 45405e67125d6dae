/*
 * Shows a translucent floating copy of a view in its own window while that view is being dragged.
 * newDragImage snapshots the view into a bitmap, vibrates, records the view's position and adds an
 * ImageView to the WindowManager at that point. onDragItem moves the floating window whenever the
 * view's position has changed. removeDragImage takes the window down. onDragItem and
 * removeDragImage do nothing until newDragImage has created the image, and nothing again after it
 * has been removed.
 */
package garneRio.EduYunClient.ui.module;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.lang.reflect.Field;

public class DragImageUtils {

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowLayoutParams;
    private Context mContext;
    private ImageView mDragImageView;
    private Vibrator mVibrator;

    private int mPosX;
    private int mPosY;
    private int[] windowLocation = new int[2];
    private int mOffsetY = 0;

    /**
     * On API 19 and above, getStatusHeight casts this context to Activity, so the context passed
     * here must be an Activity on those versions.
     */
    public DragImageUtils(Context context) {
        mContext = context;
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4以上才考虑状态栏高度
            mOffsetY = getStatusHeight(mContext);
        }
    }

    /**
     * Reuses the windowLocation buffer and subtracts the status bar offset so that window
     * coordinates match the overlay's top-left origin. For example, a view at window y 300 with a
     * 75-pixel offset gives mPosY 225. Returns false when the position is unchanged, which lets
     * callers skip a layout update.
     */
    private boolean updatePos(@NonNull View view) {
        view.getLocationInWindow(windowLocation);
        int posX = windowLocation[0];
        int posY = windowLocation[1] - mOffsetY;
        if (posX == mPosX && posY == mPosY) {
            return false;//未发生变化
        }
        mPosX = posX;
        mPosY = posY;
        return true;
    }

    private void createDragImage(Bitmap b) {
        mWindowLayoutParams = new WindowManager.LayoutParams();
        mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
        // With TOP|START gravity, x and y are read as offsets from the top-left corner.
        mWindowLayoutParams.gravity = Gravity.TOP | Gravity.START;
        mWindowLayoutParams.x = mPosX;
        mWindowLayoutParams.y = mPosY;
        mWindowLayoutParams.alpha = 0.55f;
        mWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Touches outside the image go to the windows behind it, and the overlay never takes input
        // focus.
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mDragImageView = new ImageView(mContext);
        mDragImageView.setImageBitmap(b);
        mWindowManager.addView(mDragImageView, mWindowLayoutParams);
    }

    public void newDragImage(View view) {
        view.setDrawingCacheEnabled(true);
        // The bitmap is created before the cache is destroyed, so the floating image does not
        // depend on the view's cache.
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
        view.destroyDrawingCache();
        mVibrator.vibrate(50);//手机震动

        // The return value is ignored because the window is created whatever the previous position
        // was.
        updatePos(view);
        createDragImage(b);
    }

    /**
     * 移除拖动项
     */
    public void removeDragImage() {
        if (mDragImageView != null) {
            mWindowManager.removeView(mDragImageView);
            // Clearing the field makes a second removal a no-op and stops onDragItem from updating
            // a detached view.
            mDragImageView = null;
        }
    }

    /**
     * 随着手指的移动而移动
     */
    public void onDragItem(View view) {
        if (mDragImageView == null) {
            return;
        }
        if (updatePos(view)) {
            mWindowLayoutParams.x = mPosX;
            mWindowLayoutParams.y = mPosY;
            mWindowManager.updateViewLayout(mDragImageView, mWindowLayoutParams);
        }
    }

    /**
     * Uses the top of the visible display frame as the status bar height. When that is 0, it reads
     * the internal status_bar_height dimension through reflection. Any exception leaves the result
     * at 0, so no offset is applied.
     */
    private static int getStatusHeight(Context context) {
        Rect rect = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        int realStatusHeight = 0;
        try {
            if (statusBarHeight == 0) {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            }
            realStatusHeight = statusBarHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realStatusHeight;
    }
}
