/*
 * A drawer layout that lets taps reach the content area while the end drawer is open. On
 * ACTION_DOWN it finds the topmost child under the finger. If that child is the content view and
 * the end drawer is open, it declines to intercept; otherwise the normal drawer handling decides.
 */
package garneRio.EduYunClient.plugin.plugin_mark.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

/**
 * 点击menu时不能滑动子控件
 */
public class ReportMenuDrawerLayout extends DrawerLayout{

    public ReportMenuDrawerLayout(Context context) {
        super(context);
    }

    public ReportMenuDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReportMenuDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // 用来保存我们点击的那个child view
            View touchTarget = findTopChildUnder((int) event.getX(), (int) event.getY());

            if (touchTarget != null && isContentView(touchTarget)) {
                // 末端抽屉打开了，点击在内容区域，则不拦截。
                if(isDrawerOpen(Gravity.END)) {
                    return false;
                }

            }

        }
        return super.onInterceptTouchEvent(event);
    }

    public View findTopChildUnder(final int x, final int y) {
        final int childCount = getChildCount();
        // Walks from the last child to the first because later children are drawn on top; bounds
        // are half-open, so with left 0 and right 100, x = 100 misses.
        for (int i = childCount - 1; i >= 0; i--) {
            final View child = getChildAt(i);

            if (x >= child.getLeft()
                    && x < child.getRight()
                    && y >= child.getTop()
                    && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    boolean isContentView(View child) {
        // Drawer children carry a horizontal gravity in their layout params; the content child is
        // the one with NO_GRAVITY.
        return ((LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY;
    }

}
