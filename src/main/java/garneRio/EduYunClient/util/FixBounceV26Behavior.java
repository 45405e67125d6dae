package garneRio.EduYunClient.util;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 解决v26下滑时回弹bug
 */

public class FixBounceV26Behavior extends AppBarLayout.Behavior {

    /**
     * Put into the parent's private scroller field so this class can stop the fling itself.
     */
    private ScrollerCompat mScroller1;

    /**
     * This constructor does not bind the scroller, so mScroller1 stays null.
     */
    public FixBounceV26Behavior() {
    }

    public FixBounceV26Behavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindScrollerValue(context);
    }


    /**
     * 将 scroller 转换成我们自己的Scroller
     * 这个scroller 最主要是为了去监听 scroller 的  fling 何时停止
     */
    private void bindScrollerValue(Context context) {
        // Binds once; later calls keep the first scroller.
        if(mScroller1 != null){
            return;
        }
        mScroller1 = ScrollerCompat.create(context);
        try {
            // Two getSuperclass steps reach the class that declares mScroller; if it is not found,
            // the error is printed and the behavior keeps its own scroller.
            Field f = this.getClass().getSuperclass().getSuperclass().getDeclaredField("mScroller");
            f.setAccessible(true);
            f.set(this, mScroller1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int dx, int dy, int[] consumed) {
        // support 25.4.0 has no non-touch (type) nested pre-scroll: a pre-scroll always comes from
        // a finger, so a fling still running on the bar is stopped before the bar follows it.
        if (mScroller1 != null && mScroller1.computeScrollOffset()) {
            mScroller1.abortAnimation();	//终止 fling 操作
        }
        super.onNestedPreScroll(coordinatorLayout, abl, target, dx, dy, consumed);
    }
}
