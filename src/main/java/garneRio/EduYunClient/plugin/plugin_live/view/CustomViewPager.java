/*
 * Switching paging off makes both touch hooks return false. The pager then neither steals drags
 * from its children nor consumes touches itself, while setCurrentItem still changes pages.
 */
package garneRio.EduYunClient.plugin.plugin_live.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止左右滑动翻页的 ViewPager（setCurrentItem 仍可切换）
 */
public class CustomViewPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, touches are never intercepted, so children still receive them.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
