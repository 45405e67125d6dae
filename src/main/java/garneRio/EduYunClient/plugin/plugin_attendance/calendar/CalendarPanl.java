/*
 * Shows a dialog with one pager page per month, from January 1900 to December 2100, where the user
 * picks a day and days with abnormal attendance are flagged. show(long) is the entry point: it
 * opens the dialog so onCreate builds the pager and adapter, then moves to the selected month.
 * Selecting a page requests that month's attendance list over TCP when a user param is set and the
 * month is not in the future; the request sent depends on attendanceType. onResult turns the reply
 * into a day-to-flag array, caches it per month and uid, and pushes it into the matching
 * MonthFrame. Day cells call back into previousMonth, nextMonth, getSelectedDayTimeMillis and
 * onCalendarClick.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

public class CalendarPanl extends AlertDialog implements ViewPager.OnPageChangeListener, onCalendarListener,onTcpListener {

    private TextView textMonth;
    private ViewPager mMonthPager;
    private MonthAdapter mMonthAdapter;
    private long mSelectedTimeInMillis;
    private CalendarUserParam mUserParam;
    private onCalendarListener mListener;
    /**
     * Chooses the request in requestCalendarUnnormal: 1 or 2 send the student query, 4 to 8 the
     * teacher query, and any other value sends nothing, so no abnormal marks appear.
     */
    private int attendanceType = 1;
    /**
     * Abnormal-day arrays keyed by getCacheKey (year, 1-based month, uid), holding at most 100
     * months; MonthAdapter reads it through getUnnormalCache when a page is built, before any
     * network reply arrives.
     */
    private final LruCache<String,SparseBooleanArray> mCache = new LruCache<>(100);
    //缓存当前月份以便使用
    private int mCurrentMonthFlag = 0;
    public CalendarPanl(@NonNull Context context) {
        super(context);
    }

    public void setAttendanceType(int attendanceType){
        this.attendanceType = attendanceType;
    }

    public void setOnCalendarListener(onCalendarListener listener){
        this.mListener = listener;
    }

    /**
     * Must be set before show for any request to be sent; its uid also scopes the cache keys, so
     * arrays fetched for one uid are not reused for another.
     */
    public void setUserParam(CalendarUserParam userParam){
        this.mUserParam = userParam;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();

        int paddingLeftRight;
        // Portrait and landscape use different layouts and side insets; both layouts must contain
        // the ids initView looks up.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.view_attendance_calendar);
            paddingLeftRight = getContext().getResources().getDimensionPixelOffset(R.dimen.attendance_activity_padding_left_right);
        }else{
            setContentView(R.layout.view_attendance_calendar_land);
            paddingLeftRight = getContext().getResources().getDimensionPixelOffset(R.dimen.attendance_calender_padding_left_right);
        }
        initView();
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window spans the full width while a transparent InsetDrawable adds the side padding,
        // so the content sits inset from the screen edges.
        window.setAttributes(lp);
        window.setBackgroundDrawable(new InsetDrawable(new ColorDrawable(0), paddingLeftRight, 0, paddingLeftRight, 0));

        // Pages run from January 1900 at position 0 to December 2100, 2412 pages; show and
        // onPageSelected convert between position and date with the same 1900 base, so these
        // bounds and that arithmetic must change together.
        mMonthAdapter = new MonthAdapter(context,this,1900,2100);
        mMonthPager.setAdapter(mMonthAdapter);
        mMonthPager.addOnPageChangeListener(this);
    }

    private void initView() {
        View previous = findViewById(R.id.calendar_previous);
        // Both arrow buttons show an out-of-range message through the host when the pager is
        // already on its first or last page.
        previous.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if(!previousMonth()){
                    HostImpl.getHostInterface(getContext()).showMessage("超出日期选择范围");
                }
            }
        });
        textMonth = findViewById(R.id.calendar_month);
        View next = findViewById(R.id.calendar_next);
        next.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if(!nextMonth()){
                    HostImpl.getHostInterface(getContext()).showMessage("超出日期选择范围");
                }
            }
        });
        mMonthPager = findViewById(R.id.calendar_month_pager);
    }

    /**
     * Moves one page back with animation and returns false at position 0 (January 1900) so callers
     * can show the out-of-range message; DayFrame also calls it when a previous-month day is
     * tapped.
     */
    boolean previousMonth() {
        int currentItem = mMonthPager.getCurrentItem();
        if(currentItem > 0) {
            mMonthPager.setCurrentItem(currentItem - 1, true);
            return true;
        }
        return false;
    }

    /**
     * Moves one page forward and returns false on the last page (December 2100); DayFrame calls it
     * when a next-month day is tapped.
     */
    boolean nextMonth(){
        int currentItem = mMonthPager.getCurrentItem();
        int count = mMonthAdapter.getCount();
        if(currentItem < count - 1) {
            mMonthPager.setCurrentItem(currentItem + 1, true);
            return true;
        }
        return false;
    }

    /**
     * Zero means no preselection and falls back to now. show() runs first because it triggers
     * onCreate on the first display, which creates the pager and adapter that setMonth and the
     * paging below rely on. Example: 15 March 2024 gives select_month 2 and position
     * (2024-1900)*12+2 = 1490.
     */
    public void show(long timeInMillis){
        mSelectedTimeInMillis = timeInMillis;
        if(mSelectedTimeInMillis == 0){
            mSelectedTimeInMillis = System.currentTimeMillis();
        }
        if(!isShowing()) {
            show();
        }
        Calendar calendar = Calendar.getInstance();
        // Current month as year*100 + zero-based month + 1, e.g. March 2024 gives 202400+2+1 =
        // 202403, the same form the request methods compare against.
        int month = (calendar.get(Calendar.YEAR)*100 + calendar.get(Calendar.MONTH))+1;
        mCurrentMonthFlag = month;
        calendar.setTimeInMillis(mSelectedTimeInMillis);
        int select_year = calendar.get(Calendar.YEAR);
        int select_month = calendar.get(Calendar.MONTH);
        int select_month_month = select_month + 1;
        setMonth(select_year, select_month_month);
        int position = (select_year - 1900)*12 + select_month;
        // Changing the page fires onPageSelected, which sends the request; if the pager already
        // shows that page no callback comes, so the request is sent directly.
        if(mMonthPager.getCurrentItem() != position){
            mMonthPager.setCurrentItem(position);
        }else {
            requestCalendarUnnormal(select_year,select_month_month);
        }
        // Posted so it runs after the pager has laid out its pages; it refreshes the selection
        // mark on pages already built, which may still mark an earlier selected day.
        mMonthPager.post(new Runnable() {
            @Override
            public void run() {
                updateSelected();
            }
        });
    }

    /**
     * Only visits pages currently attached to the pager.
     */
    private void updateSelected() {
        if(mMonthAdapter != null){
            int childCount = mMonthPager.getChildCount();
            for(int i = 0;i < childCount;i++){
                View view = mMonthPager.getChildAt(i);
                if(view instanceof MonthFrame) {
                    ((MonthFrame)view).updateSelected();
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Inverse of the position formula in show: position 1490 gives year 1900+124 = 2024 and
        // month index 2, shown and requested as month 3.
        int year = 1900 + position/12;
        int month = position % 12;
        setMonth(year, month+1);
        requestCalendarUnnormal(year,month+1);
    }

    private void setMonth(int year, int month){
        String month_tag = mMonthAdapter.getMonthTag(year,month);
        textMonth.setText(month_tag);
    }

    /**
     * Called by DayFrame for a current-month day; the dialog closes before the chosen time is
     * forwarded, and with no listener the pick is simply dropped.
     */
    @Override
    public void onCalendarClick(long timeInMillis) {
        dismiss();
        if(mListener != null){
            mListener.onCalendarClick(timeInMillis);
        }
    }

    long getSelectedDayTimeMillis(){
        return mSelectedTimeInMillis;
    }

    /**
     * Returns null when no user param is set or the month has not been fetched yet or was evicted;
     * month is 1-based.
     */
    SparseBooleanArray getUnnormalCache(int yearIn,int month){
        if(mUserParam != null) {
            String cacheKey = getCacheKey(yearIn,month, mUserParam.uid);
            return mCache.get(cacheKey);
        }
        return null;
    }

    /**
     * Zero-padded year, zero-padded month and uid, e.g. year 2024, month 3, uid 42 gives
     * 2024-03-42.
     */
    private String getCacheKey(int year, int month, long uid){
        return String.format(Locale.getDefault(),"%04d-%02d-%d", year,month, uid);
    }

    private String getCacheKey(RequestBean requestBean){
        return getCacheKey(requestBean.year,requestBean.month, requestBean.uid);
    }

    private void requestCalendarUnnormal(int year, int month) {
        switch (attendanceType){
            case 1:
            case 2:
                requestStuCalendarUnnormal(year,month);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                requestCalendarUnMovingTeacher(year,month);
                break;
        }
    }

    /**
     * Skips when there is no user or the month is after mCurrentMonthFlag. The month is sent as
     * the adapter's tag text, e.g. 2024-03, and a RequestBean travels with the call so onResult
     * files the reply under the month it asked for even if the user has paged away since.
     */
    private void requestStuCalendarUnnormal(int year, int month) {
        if(mUserParam == null){
            return;
        }
        int calValue = (year*100+month);
        if(calValue > mCurrentMonthFlag){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid_child",mUserParam.uid);
            jsonObject.put("class_id",mUserParam.extendId);
            jsonObject.put("month",mMonthAdapter.getMonthTag(year,month));
            jsonObject.put("type", attendanceType);
            HostImpl.getHostInterface(getContext()).startTcp(21, 24, jsonObject.toString(), new RequestBean(year, month, mUserParam.uid), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Teacher variant: reads the identity from BaseData for the school id, sends the first day of
     * the month (e.g. 2024-03-01) and maps attendanceType to a select_type value.
     */
    private void requestCalendarUnMovingTeacher(int year,int month){
        if(mUserParam == null){
            return;
        }
        int calValue = (year*100+month);
        if(calValue > mCurrentMonthFlag){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            BaseData baseData = BaseData.getInstance(getContext());
            IdentityBean identityBean = baseData.getIdentity();
            jsonObject.put("teacher_uid",mUserParam.uid);
            jsonObject.put("school_id",identityBean.school_id);
            jsonObject.put("date",mMonthAdapter.getMonthTag(year,month)+"-01");
            // Mapping is 4 to 4, 5 to 3, 6 to 2, 7 to 1 and 8 to 5; only types 4 to 8 reach this
            // method.
            switch (attendanceType){
                case 4:
                    jsonObject.put("select_type", 4);
                    break;
                case 5:
                    jsonObject.put("select_type", 3);
                    break;
                case 6:
                    jsonObject.put("select_type", 2);
                    break;
                case 7:
                    jsonObject.put("select_type", 1);
                    break;
                case 8:
                    jsonObject.put("select_type", 5);
                    break;
            }
            HostImpl.getHostInterface(getContext()).startTcp(21, 45, jsonObject.toString(), new RequestBean(year, month, mUserParam.uid), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(final Context con, final TcpResult tcpResult) {
        // Failed results are ignored, leaving any cached array for that month in place.
        if(tcpResult.isSuccessed()){
            try {
                JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                // A missing list still produces an empty array, which is cached and passed to the
                // page like any other.
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                final SparseBooleanArray bArray = new SparseBooleanArray();
                if(jsonArray != null) {
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject singleObject = jsonArray.getJSONObject(i);
                        // The day number is the part after the last '-' in attendance_date, e.g.
                        // 2024-03-07 gives 7; entries with no date, no '-', or a part that does
                        // not parse to a positive number are skipped.
                        if (!singleObject.isNull("attendance_date")) {
                            String _date = singleObject.optString("attendance_date");
                            if (TextUtils.isEmpty(_date)) {
                                continue;
                            }
                            int index = _date.lastIndexOf("-");
                            if (index > 0 && index < _date.length()) {
                                index ++;
                                int day = 0;
                                try {
                                    day = Integer.parseInt(_date.substring(index,_date.length()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (day > 0) {
                                    // A later entry for the same day overwrites an earlier one;
                                    // is_abnormal counts as true for any non-zero value and false
                                    // when absent.
                                    bArray.put(day, singleObject.optInt("is_abnormal") != 0);
                                }
                            }
                        }
                    }
                }
                // The cache write and page update run on the main looper whatever thread delivers
                // the result, because they touch the MonthFrame views.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The key comes from the RequestBean, not the current page, so a late
                        // reply lands under its own month.
                        RequestBean requestBean = (RequestBean) tcpResult.getExtend();
                        String cacheKey = getCacheKey(requestBean);
                        mCache.put(cacheKey,bArray);
                        //替换本地的
                        updateUnnormal(requestBean.year, requestBean.month, bArray);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the page by the tag MonthAdapter sets in instantiateItem; if that month is not
     * attached nothing changes here, and the cached array is used when the page is next built.
     */
    private void updateUnnormal(int year, int month, SparseBooleanArray bArray) {
        String monthTag = mMonthAdapter.getMonthTag(year,month);
        View view = mMonthPager.findViewWithTag(monthTag);
        if(view != null && view instanceof MonthFrame){
            ((MonthFrame)view).setUnnormalData(bArray);
        }
    }

    private static class RequestBean {
        int year,month;
        long uid;
        RequestBean(int year,int month,long uid){
            this.year = year;
            this.month = month;
            this.uid = uid;
        }
    }

    /**
     * Identifies whose attendance is shown: uid is sent as uid_child or teacher_uid and scopes the
     * cache key; extendId is sent as class_id for student requests and defaults to 0.
     */
    public static class CalendarUserParam{
        public long uid;
        public int extendId;
        public CalendarUserParam(long uid){
            this(uid,0);
        }
        public CalendarUserParam(long uid,int extendId){
            this.uid = uid;
            this.extendId = extendId;
        }
    }
}
