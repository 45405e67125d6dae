package garneRio.EduYunClient.util;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.OverScroller;

import java.lang.reflect.Field;

/**
 * 解决v26下滑时回弹bug
 */

public class FixBounceV26Behavior extends AppBarLayout.Behavior {

    /**
     * Put into the parent's private scroller field so this class can stop the fling itself.
     */
    private OverScroller mScroller1;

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
        mScroller1 = new OverScroller(context);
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
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int dx, int dy, int[] consumed, int type) {
        // Non-touch pre-scrolls come from a fling; stopping the scroller keeps the bar from
        // bouncing back.
        if (type == ViewCompat.TYPE_NON_TOUCH) {//fling后，非触摸回弹时，中断该操作
            if (mScroller1.computeScrollOffset()) {
                mScroller1.abortAnimation();	//终止 fling 操作
            }
            // At offset 0 the nested scroll is stopped even if the event was not fully consumed.
            if(getTopAndBottomOffset() == 0){
                ViewCompat.stopNestedScroll(target, type);	//不论是否消耗完滑动事件都终止
            }
        }
        super.onNestedPreScroll(coordinatorLayout, abl, target, dx, dy, consumed, type);
    }
}
