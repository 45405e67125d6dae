/*
 * Supplies one MonthFrame page per month to the pager, from January of minYear to December of
 * maxYear, reusing pages removed by destroyItem before building new ones. Every page gets the same
 * RecycledViewPool, so day cells can be reused across months. Each page is bound to its year and
 * zero-based month with the panel's cached abnormal days, and tagged with its year-month text so
 * CalendarPanl can find it when a reply arrives.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MonthAdapter extends PagerAdapter {
    private Context context;

    private final List<View> mViews = new ArrayList<>();
    private final RecyclerView.RecycledViewPool mPool = new RecyclerView.RecycledViewPool();
    private int MIN_YEAR,MAX_YEAR;
    /**
     * Used for page tags, the title text and the request month, so all three agree; e.g. 2024 and
     * 3 give 2024-03.
     */
    private final String MONTH_TAG = "%04d-%02d";//月份补足两位，比如八月变成08
    private CalendarPanl mPanl;
    MonthAdapter(Context context,CalendarPanl panl,int minYear,int maxYear) {
        mPanl = panl;
        this.context = context;
        MIN_YEAR = minYear;
        MAX_YEAR = maxYear;
        mPool.setMaxRecycledViews(0,168);
    }

    @Override
    public int getCount() {
        // With 1900 and 2100 this is 201*12 = 2412 pages.
        return (MAX_YEAR - MIN_YEAR + 1)*12;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        cacheView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView();
        container.addView(view);
        int year = MIN_YEAR + position/12;
        int month = position % 12;
        MonthFrame monthFrame = (MonthFrame) view;
        // setDate takes the zero-based month, while the cache lookup and the tag use the 1-based
        // month.
        monthFrame.setDate(year,month,mPanl.getUnnormalCache(year,month+1));
        view.setTag(getMonthTag(year,month + 1));
        return view;
    }

    String getMonthTag(int year,int month){
        return String.format(Locale.getDefault(),MONTH_TAG,year,month);
    }

    private View getView() {
        if(mViews.size() > 0){
            View view = mViews.get(0);
            mViews.remove(0);
            return view;
        }
        return new MonthFrame(context,mPanl,mPool);
    }

    private void cacheView(View view) {
        mViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so identity is enough.
        return view == o;
    }
}
