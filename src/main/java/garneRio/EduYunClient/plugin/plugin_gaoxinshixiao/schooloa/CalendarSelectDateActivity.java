/*
 * A date picker screen that lists 600 months from January 2000 in a vertical RecyclerView. Each
 * month item holds a seven-column grid of day cells, and all the grids share one view pool. An
 * intent extra chooses single or multi selection, and dates arrive and are returned under
 * "IntentData" as a Date or an ArrayList<Date>. A click goes from DayHolder to clickDay, which
 * updates the selection state; the affected cells are then refreshed with the UPDATE_SELECT
 * payload. The one Calendar mTool serves as scratch space for every date calculation, so each user
 * sets it before reading it.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class CalendarSelectDateActivity extends BaseTitleActivity {
    /**
     * This key is read from the incoming intent and written back into the result intent.
     */
    public static final String CALENDAR_SELECT_MULT = "calendar_select_mult";
    private static final int LINE_SPAN_COUNT = 7;
    private static final int DEFAULT_START_YEAR = 2000;
    /**
     * 600 months is 50 years, so the valid range is January 2000 through December 2049.
     */
    private static final int DEFAULT_MONTH_COUNT = 600;
    /**
     * This pool is replaced in initView before any month holder is created, and every month's day
     * grid uses it.
     */
    RecyclerView.RecycledViewPool mDayPool = new RecyclerView.RecycledViewPool();
    private ColorStateList mCurrentColor;
    private ColorStateList mWorkDayColor;
    private ColorStateList mEndDayColor;
    private MonthAdapter mAdapter;
    private final Calendar mTool = Calendar.getInstance(Locale.getDefault());
    private final DayBean mToday = new DayBean();
    private boolean mMultSelected = false;
    private final DayBean mSelectDay = new DayBean();
    /**
     * DayBean.hashCode is constant, so this set effectively compares entries by equals alone.
     */
    private Set<DayBean> mSelectDaySet = new HashSet<>();
    /**
     * Payload that makes adapters refresh only the selection state instead of rebinding whole
     * cells.
     */
    private static final int UPDATE_SELECT = 1;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_select_date);
        // The selection has to be restored before the adapter is set, because binding reads it
        // through isSelected.
        initIntentData();
        initView();
    }

    private void initIntentData() {
        mMultSelected = getIntent().getBooleanExtra(CALENDAR_SELECT_MULT, false);
        Serializable dataValue = getIntent().getSerializableExtra("IntentData");
        if (mMultSelected) {
            // Dates outside the supported range are dropped, so they can never be shown or
            // returned.
            if (dataValue instanceof ArrayList) {
                ArrayList<Date> mulDates = (ArrayList<Date>) dataValue;
                for (Date mulDate : mulDates) {
                    DayBean dayBean = getDayBean(mulDate);
                    if (isDayValid(dayBean)) {
                        mSelectDaySet.add(dayBean);
                    }
                }
            }
        } else {
            if (dataValue instanceof Date) {
                DayBean dayBean = getDayBean((Date) dataValue);
                if (isDayValid(dayBean)) {
                    // Only year, month and day are copied; mSelectDay keeps day 0 (no selection)
                    // if the date is invalid or missing.
                    mSelectDay.setDay(dayBean);
                }
            }
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("选择日期");
        setTitleRight("完成");
    }

    @Override
    public void onClickRight() {
        Intent intent = new Intent();
        intent.putExtra(CALENDAR_SELECT_MULT, mMultSelected);
        if (mMultSelected) {
            if (mSelectDaySet.isEmpty()) {
                showMessage("请选择日期！");
                return;
            }
            ArrayList<Date> dates = new ArrayList<>();
            for (DayBean calendarDay : mSelectDaySet) {
                // Only year, month and date are set; the time-of-day fields keep whatever mTool
                // last held, so every returned Date carries that time.
                mTool.set(calendarDay.year, calendarDay.month, calendarDay.day);
                dates.add(mTool.getTime());
            }
            intent.putExtra("IntentData", dates);
        } else {
            // A DayBean starts with day 0, so a non-positive day means nothing has been picked
            // yet.
            if (mSelectDay.day <= 0) {
                showMessage("请选择日期！");
                return;
            }
            mTool.set(mSelectDay.year, mSelectDay.month, mSelectDay.day);
            intent.putExtra("IntentData", mTool.getTime());
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initView() {
        Resources resources = getResources();
        mCurrentColor = resources.getColorStateList(R.color.calendar_select_date_color_current_day);
        mWorkDayColor = resources.getColorStateList(R.color.calendar_select_date_color_work_day);
        mEndDayColor = resources.getColorStateList(R.color.calendar_select_date_color_end_day);
        mDayPool = new RecyclerView.RecycledViewPool();
        //保持item不消失
        mDayPool.setMaxRecycledViews(0, 12 * 10);

        updateToday();

        RecyclerView monthRecycler = findViewById(R.id.calendar_date_recycleview);
        monthRecycler.setItemAnimator(new MDefaultItemAnimator());
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        monthRecycler.setLayoutManager(manager);
        monthRecycler.setClipChildren(false);
        mAdapter = new MonthAdapter();
        monthRecycler.setAdapter(mAdapter);

        //延迟滚动到当前月份
        Handler handler = new Handler();
        // The 50 ms delay lets the adapter attach first. Example: year 2010, month index 2 (March)
        // scrolls to position (10*12)+2 = 122.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int monthIndex = getMonthIndex(mToday.year, mToday.month);
                manager.scrollToPositionWithOffset(monthIndex, 0);
            }
        }, 50);
    }

    /**
     * Today's date is used only to colour the current day's cell and to pick the initial scroll
     * position.
     */
    private void updateToday() {
        mTool.setTimeInMillis(System.currentTimeMillis());
        mToday.year = mTool.get(Calendar.YEAR);
        mToday.month = mTool.get(Calendar.MONTH);
        mToday.day = mTool.get(Calendar.DATE);
    }

    private boolean isSelected(@NonNull DayBean dayBean) {
        if (mMultSelected) {
            return mSelectDaySet.contains(dayBean);
        } else {
            return dayBean.equals(mSelectDay);
        }
    }

    /**
     * Returns whether the selection changed. Multi mode always toggles, and it stores a copy
     * because each DayHolder reuses its own DayBean. In single mode, clicking the selected day
     * again returns false.
     */
    private boolean clickDay(@NonNull DayBean dayBean) {
        if (mMultSelected) {
            if (mSelectDaySet.contains(dayBean)) {
                mSelectDaySet.remove(dayBean);
            } else {
                mSelectDaySet.add(new DayBean(dayBean));
            }
        } else {
            if (dayBean.equals(mSelectDay)) {
                return false;
            }
            // The index is taken before setDay so that it names the previously selected month,
            // whose old cell must be cleared; the caller repaints the new cell itself.
            int monthIndex = getMonthIndex(mSelectDay);
            mSelectDay.setDay(dayBean);
            if (monthIndex >= 0) {
                mAdapter.notifyItemChanged(monthIndex, UPDATE_SELECT);
            }
        }
        return true;
    }

    /**
     * Returns -1 when no day is selected (day <= 0), so callers can skip the refresh.
     */
    private int getMonthIndex(DayBean dayBean) {
        if (dayBean != null && dayBean.day > 0) {
            return getMonthIndex(dayBean.year, dayBean.month);
        }
        return -1;
    }

    private int getMonthIndex(int year, int month) {
        // Maps a year and a zero-based month to an adapter position. Example: year 2003, month 11
        // gives 3*12+11 = 47.
        return (year - DEFAULT_START_YEAR) * 12 + month;
    }

    /**
     * DAY_OF_WEEK is 1 for Sunday, so firstDayIndex is the number of blank cells before day 1 in a
     * Sunday-first row. Example: a month starting on a Wednesday gets 3.
     */
    private MonthBean createMonthBean(int year, int month) {
        MonthBean monthBean = new MonthBean(year, month);
        mTool.set(year, month, 1);
        monthBean.firstDayIndex = mTool.get(Calendar.DAY_OF_WEEK) - 1;
        monthBean.days = mTool.getActualMaximum(Calendar.DATE);
        return monthBean;
    }

    /**
     * There is no check for day or month bounds; only the month's position has to fall inside the
     * adapter's range.
     */
    private boolean isDayValid(@NonNull DayBean dayBean) {
        return dayBean.year >= DEFAULT_START_YEAR &&
                getMonthIndex(dayBean.year, dayBean.month) < DEFAULT_MONTH_COUNT;
    }

    private DayBean getDayBean(@NonNull Date date) {
        mTool.setTime(date);
        DayBean dayBean = new DayBean();
        dayBean.year = mTool.get(Calendar.YEAR);
        dayBean.month = mTool.get(Calendar.MONTH);
        dayBean.day = mTool.get(Calendar.DATE);
        return dayBean;
    }

    /**
     * equals compares only year, month and day; dayOfWeek is neither compared nor copied by
     * setDay. It is filled in only by DayHolder.setDay.
     */
    private static class DayBean {
        private int year, month, day, dayOfWeek;

        private DayBean() {
        }

        private DayBean(DayBean dayBean) {
            setDay(dayBean);
        }

        private boolean isWorkDay() {
            return dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY;
        }

        private boolean equalsDay(int y, int m, int d) {
            return year == y && month == m && day == d;
        }

        private void setDay(DayBean dayBean) {
            this.year = dayBean.year;
            this.month = dayBean.month;
            this.day = dayBean.day;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof DayBean)) {
                return false;
            }
            DayBean other = (DayBean) obj;
            return year == other.year && month == other.month && day == other.day;
        }

        /**
         * A constant keeps hashCode consistent with equals; every DayBean lands in the same hash
         * bucket.
         */
        @Override
        public int hashCode() {
            return 1;
        }
    }

    private static class MonthBean {
        private int year, month, days, firstDayIndex;

        private MonthBean(int y, int m) {
            year = y;
            month = m;
        }

    }

    private class MonthAdapter extends RecyclerView.Adapter<MonthHolder> {

        @Override
        public @NonNull
        MonthHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(CalendarSelectDateActivity.this).inflate(R.layout.view_calendar_select_date_month_item, viewGroup, false);
            return new MonthHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MonthHolder viewHolder, int i, @NonNull List<Object> payloads) {
            // A payload bind only re-evaluates the selection of the month's day cells, leaving the
            // text and grid untouched.
            if (payloads.isEmpty()) {
                onBindViewHolder(viewHolder, i);
            } else {
                for (Object payload : payloads) {
                    if (payload instanceof Integer) {
                        switch ((int) payload) {
                            case UPDATE_SELECT:
                                viewHolder.udpateDaySelect();
                                break;
                        }
                    }
                }

            }
        }

        @Override
        public void onBindViewHolder(@NonNull MonthHolder viewHolder, int i) {
            // Inverse of getMonthIndex. Example: position 122 gives year 2000 + 10 and month 2.
            viewHolder.udpateHolder(DEFAULT_START_YEAR + i / 12, i % 12);
        }

        @Override
        public int getItemCount() {
            return DEFAULT_MONTH_COUNT;
        }
    }

    private class MonthHolder extends RecyclerView.ViewHolder {
        private int iYear, iMonth;
        private TextView month;
        private DayAdapter dayAdapter;

        private MonthHolder(View itemView) {
            super(itemView);
            month = (TextView) itemView.findViewById(R.id.month_item_text);
            RecyclerView days = itemView.findViewById(R.id.month_item_recycler);
            // Seven columns, starting on Sunday, to match firstDayIndex from createMonthBean.
            GridLayoutManager layoutManager = new GridLayoutManager(CalendarSelectDateActivity.this, LINE_SPAN_COUNT);
            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            // 取消item属性动画。
            itemAnimator.setSupportsChangeAnimations(false);
            days.setItemAnimator(itemAnimator);
            days.setLayoutManager(layoutManager);
            days.setHasFixedSize(true);
            days.setRecycledViewPool(mDayPool);
            dayAdapter = new DayAdapter();
            days.setAdapter(dayAdapter);
        }

        private void updateMonth() {
            // Calendar months are zero-based, so 1 is added for display.
            month.setText(String.format(Locale.getDefault(), "%d年%d月", iYear, iMonth + 1));
        }

        private void udpateHolder(int year, int month) {
            iYear = year;
            iMonth = month;
            MonthBean monthBean = createMonthBean(iYear, iMonth);
            dayAdapter.updateMonth(monthBean);
            updateMonth();
        }

        private void udpateDaySelect() {
            // Passes the payload on to every day cell, so each one re-checks isSelected without
            // being rebound.
            dayAdapter.notifyItemRangeChanged(0, dayAdapter.getItemCount(), UPDATE_SELECT);
        }
    }

    private class DayAdapter extends RecyclerView.Adapter<DayHolder> {
        private MonthBean mMonthBean;

        /**
         * The old count is captured before mMonthBean is replaced, so RecyclerUtil can compare the
         * old and new cell counts.
         */
        private void updateMonth(MonthBean monthBean) {
            int itemCount = getItemCount();
            mMonthBean = monthBean;
            RecyclerUtil.notifyItemChanged(this, itemCount, getItemCount());
        }

        @Override
        public @NonNull
        DayHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new DayHolder(LayoutInflater.from(CalendarSelectDateActivity.this).inflate(R.layout.view_calendar_select_date_day_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DayHolder viewHolder, int i, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(viewHolder, i);
            } else {
                for (Object payload : payloads) {
                    if (payload instanceof Integer) {
                        switch ((int) payload) {
                            case UPDATE_SELECT:
                                viewHolder.checkDaySelected();
                                break;
                        }
                    }
                }

            }
        }


        @Override
        public void onBindViewHolder(@NonNull DayHolder viewHolder, int i) {
            // Positions before firstDayIndex are blank. Example: with firstDayIndex 3, position 3
            // is day 1 and position 5 is day 3.
            int dayIndex = i;
            if (dayIndex < mMonthBean.firstDayIndex) {
                viewHolder.setNullDay();
            } else {
                viewHolder.setDay(mMonthBean.year, mMonthBean.month, dayIndex - mMonthBean.firstDayIndex + 1);
            }
        }

        @Override
        public int getItemCount() {
            // Blank cells plus days. Example: a 31-day month starting on a Wednesday has 3 + 31 =
            // 34 cells; there is no month yet when the count is 0.
            return mMonthBean == null ? 0 : mMonthBean.firstDayIndex + mMonthBean.days;
        }
    }

    private class DayHolder extends RecyclerView.ViewHolder {

        /**
         * A day of 0 marks a blank cell; the holder reuses this one DayBean instance as it is
         * rebound.
         */
        private DayBean mDay = new DayBean();
        private TextView dayText;

        DayHolder(View itemView) {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.day_item_text);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (mDay.day <= 0) {
                        return;
                    }
                    boolean selectChange = clickDay(mDay);
                    // In multi mode a click always toggles the day; in single mode the cell is
                    // repainted only if the selection moved.
                    if (mMultSelected || selectChange) {
                        checkDaySelected();
                    }
                }
            });
        }

        void setNullDay() {
            // Only the day is cleared; equalsDay then fails on the next setDay, so the day of week
            // is recomputed.
            mDay.day = 0;
            dayText.setVisibility(View.INVISIBLE);
        }

        void setDay(int year, int month, int day) {
            // mTool is consulted only when the cell shows a different date from before, so
            // rebinding the same day skips the Calendar work.
            if (!mDay.equalsDay(year, month, day)) {
                mDay.year = year;
                mDay.month = month;
                mDay.day = day;
                mTool.set(year, month, day);
                mDay.dayOfWeek = mTool.get(Calendar.DAY_OF_WEEK);
            }
            if (mDay.day > 0) {
                dayText.setVisibility(View.VISIBLE);
                dayText.setText(String.valueOf(mDay.day));
                checkDayType();
                checkDaySelected();
            }
        }

        private void checkDaySelected() {
            dayText.setSelected(isSelected(mDay));
        }

        void checkDayType() {
            if (mDay.day > 0) {
                if (mDay.equals(mToday)) {
                    // The tag remembers which ColorStateList is currently applied, compared by
                    // reference, so setTextColor runs only when the colour changes.
                    if (mCurrentColor != dayText.getTag()) {
                        dayText.setTag(mCurrentColor);
                        dayText.setTextColor(mCurrentColor);
                    }
                } else {
                    if (mDay.isWorkDay()) {
                        if (mWorkDayColor != dayText.getTag()) {
                            dayText.setTag(mWorkDayColor);
                            dayText.setTextColor(mWorkDayColor);
                        }
                    } else {
                        if (mEndDayColor != dayText.getTag()) {
                            dayText.setTag(mEndDayColor);
                            dayText.setTextColor(mEndDayColor);
                        }
                    }
                }
            }
        }
    }
}
