/*
 * Paging is driven by a single Runnable that re-posts itself on the view's own message queue. The
 * isAutoScroll flag decides whether that runnable re-posts and whether touches and reattachment
 * restart the timer. Every restart removes any pending copy first, so at most one is ever queued.
 */
package garneRio.EduYunClient.ui.home.AdvertPage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的 ViewPager：startAutoScroll 后每隔 INTERVAL 毫秒翻到下一页（到最后一页后回到第一页），
 * 手指按住时暂停，抬起后继续；stopAutoScroll 或离开窗口时停止
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * This is the delay in milliseconds between page turns, and also after a touch ends or the
     * view is reattached.
     */
    public static final long INTERVAL = 4000;

    private boolean isAutoScroll = false;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollToNext();
            // The runnable re-posts only while the flag is set, so stopAutoScroll ends the chain
            // at the next run.
            if (isAutoScroll) {
                postDelayed(this, INTERVAL);
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 开始（或重新计时）自动轮播 */
    public void startAutoScroll() {
        isAutoScroll = true;
        // Removing first stops a repeated start from queuing a second runnable, which would turn
        // pages twice as often.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, INTERVAL);
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        removeCallbacks(scrollTask);
    }

    private void scrollToNext() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= adapter.getCount()) {
            // Wrapping to the first page jumps without animation. For example, with 3 pages at
            // item 2, next is 3, so the pager goes to 0.
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isAutoScroll) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // The pending turn is dropped while a finger is down, so the page does not move
                // under it.
                removeCallbacks(scrollTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(scrollTask);
                // After a lift or cancel, the timer restarts from the full interval.
                postDelayed(scrollTask, INTERVAL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The callback is removed before detaching, but the flag is kept, so onAttachedToWindow
        // resumes scrolling.
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAutoScroll) {
            removeCallbacks(scrollTask);
            postDelayed(scrollTask, INTERVAL);
        }
    }
}
