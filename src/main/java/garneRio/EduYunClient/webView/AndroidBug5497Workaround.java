/*
 * Resizes the first child of the activity's content frame to the visible window area, so the
 * layout shrinks when the on-screen keyboard opens. assistActivity attaches a global layout
 * listener. On each layout pass the visible frame is measured, and the child height is reset only
 * when that height changed. The instance stays reachable through the listener.
 */
package garneRio.EduYunClient.webView;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Android软键盘弹出后被顶起的布局问题解决方法
 * 软键盘弹出后调整内容布局高度
 */

public class AndroidBug5497Workaround {

    private int usableHeightPrevious;
    private View mChildOfContent;
    private FrameLayout.LayoutParams frameLayoutParams;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        // The content view must be a FrameLayout with at least one child, so call this after
        // setContentView.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private final Rect mRect = new Rect();
    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first pass always applies a height.
        if (usableHeightNow != usableHeightPrevious) {
            int rootHeight = mChildOfContent.getRootView().getHeight();
            int heightDifference = rootHeight - usableHeightNow;
            // For a 1920 root with 1100 visible, the difference of 820 exceeds 480, so the height
            // becomes 1100. A small difference, such as a status bar, restores the full 1920.
            if (heightDifference > (rootHeight / 4)) {
                //判断为键盘弹出
                frameLayoutParams.height = rootHeight - heightDifference;
            } else {
                //键盘收起
                frameLayoutParams.height = rootHeight;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        mChildOfContent.getWindowVisibleDisplayFrame(mRect);
        // From KitKat on, the bottom edge alone is used; older versions subtract the top edge.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? (mRect.bottom) : (mRect.bottom - mRect.top);
    }
}
