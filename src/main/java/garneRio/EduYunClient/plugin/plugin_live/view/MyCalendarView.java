/*
 * Builds a vertical calendar widget: an inflated week header, a one-pixel divider, a seven-column
 * RecyclerView grid six rows tall that scrolls through consecutive days, and a closing divider.
 * Grid positions below mFirstDayIndex are blank padding so the first day lands in its weekday
 * column, and position p shows the day mFirstDayMillis plus (p - mFirstDayIndex) days. Public
 * methods turn a Date into a position with getCalendarIndex and store selection, icons and enable
 * flags in sparse arrays keyed by that position. They then ask DayAdapter to rebind with a payload
 * code, so DayHolder refreshes only that aspect. Clicks go from DayHolder to clickDay, which
 * updates the selection and calls the listeners; mTool and mTempC are shared scratch calendars
 * whose contents are only meaningful right after each use.
 */
package garneRio.EduYunClient.plugin.plugin_live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

/**
 * All per-day state is keyed by grid position rather than by date, so anything that moves the
 * start date shifts the meaning of every stored key.
 */
public class MyCalendarView extends LinearLayout {

    /**
     * Columns per week row; LINE_COUNT is the number of rows visible at once and fixes the grid
     * height in initView.
     */
    private final int SPAN_COUNT = 7;
    private final int LINE_COUNT = 6;
    /**
     * Default number of real day cells after the start; the adapter's item count is this span plus
     * the leading blank cells.
     */
    private final int DEFAULT_DAY_SPAN = 400;
    private final int DEFAULT_IMAGE = R.drawable.my_calendar_orange_oval; //图标1的默认图片
    private final int DEFAULT_IMAGEC = R.drawable.my_calendar_red_oval;   //图标C的默认图片
    /**
     * Payload codes sent with notifyItemChanged or notifyItemRangeChanged and dispatched in the
     * payload form of onBindViewHolder; each must stay distinct.
     */
    private final int UPDATE_SELECT = 1;        //更新选择状态
    private final int UPDATE_IMAGE = 2;         //更新天图标1
    private final int UPDATE_IMAGEC = 3;        //更新天图标C
    private final int UPDATE_ENABLE = 4;        //更新可选状态

    /**
     * Text colours for today's cell and for every other cell; the applied list is also kept as the
     * text view's tag so an unchanged colour is not set again.
     */
    private ColorStateList mCurrentColor;
    private ColorStateList mNormalColor;

    private onDateChangeListener changeListener;
    private onMultDateChangeListener multChangeListener;

    /**
     * set(year, month, day) leaves the hour, minute, second and millisecond fields untouched, so
     * every date built here carries the time of day at which the view was created, and the day
     * differences computed from it depend on that shared time.
     */
    private final Calendar mTool = Calendar.getInstance(Locale.getDefault());      //用来刷日历
    private final Calendar mTempC = Calendar.getInstance(Locale.getDefault()); //用来比较时间

    /**
     * Also the number of blank cells before the first real day, since columns run Monday to
     * Sunday.
     */
    private int mFirstDayIndex = 0;     //第一天是星期几，从0开始
    private long mFirstDayMillis = 0;  //第一天的日期
    private int mDateDaySpan = DEFAULT_DAY_SPAN;  //开始日期之后的数据长度

    private DayAdapter dayAdapter;
    private GridLayoutManager manager;
    /**
     * Position of the primary selected cell: the only selection in single mode, and the one
     * getSelectDate returns in multi mode.
     */
    private int mSelected;          //当天如果在界面中，那么默认选择状态
    private boolean mMultSelected = false;  //是否为多选状态
    private boolean mMultChangeSelected = false;       //在多选模式下，当取消的是当前选择的时候是否切换选择，否则不取消
    /**
     * Position to date of every selected cell; in single mode it holds just the mSelected entry,
     * and SparseArray keeps keys sorted, so earlier dates come first.
     */
    private final SparseArray<Date> mSelectArray = new SparseArray<>();

    /**
     * Position to drawable resource id for each icon view; a missing entry reads as 0 and hides
     * the icon.
     */
    private final SparseIntArray mImageArray = new SparseIntArray();
    private final SparseIntArray mImageArrayC = new SparseIntArray();

    private boolean mOpenEnable = false;  //整体开关控制部分日期是否能选，小的开关决定哪部分可选
    /**
     * Per-position enable flags, read only while mOpenEnable is true; a missing entry then counts
     * as disabled.
     */
    private final SparseBooleanArray mSelectEnable = new SparseBooleanArray();

    public MyCalendarView(Context context) {
        super(context);
        initView();
    }

    public MyCalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyCalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MyCalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Inflates the header, then in order adds the top divider, the grid starting six months back
     * with today selected and scrolled to the top row, and the bottom divider.
     */
    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        final Context context = getContext();
        LayoutInflater.from(context).inflate(R.layout.view_my_calendar_week_layout, this, true);

        // In the layout editor preview only the week header is shown; resources and the grid are
        // skipped.
        if (isInEditMode()) return;
        Resources resources = context.getResources();
        mCurrentColor = resources.getColorStateList(R.color.my_calendar_view_text_color_current_month);
        mNormalColor = resources.getColorStateList(R.color.my_calendar_view_text_color_normal);

        //分隔线颜色
        int divider_color = Color.rgb(238,238,238);
        View view = new View(context);
        view.setBackgroundColor(divider_color);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        //日历从半年前的月初开始显示
        int current_month = mTool.get(Calendar.MONTH);
        int current_year = mTool.get(Calendar.YEAR);
        Date date = mTool.getTime();
        long current_date = mTool.getTimeInMillis();

        // The grid starts on the first of the month six months earlier; for March (month 2), 2 - 6
        // = -4, which wraps to 8, September of the previous year.
        int first_month = current_month - 6;
        if (first_month < 0){
            first_month = first_month + 12;
            mTool.set(current_year - 1,first_month,1);
        }else{
            mTool.set(current_year,first_month,1);
        }
        // Must run after mTool has moved to the first day, because it reads that day's
        // DAY_OF_WEEK.
        mFirstDayIndex = getFirstDayIndex();
        mFirstDayMillis = mTool.getTimeInMillis();
        // Whole days, rounded by adding half a day before integer division. Both ends share the
        // same time of day, so a daylight-saving shift between them leaves the difference within
        // an hour of a whole day.
        long between_day = (current_date - mFirstDayMillis + 12 * 60 * 60 * 1000L) / (1000 * 24 * 60 * 60);
        // Example: if the first day is a Wednesday (index 2) and today is 10 days later, mSelected
        // is 12, row 1 column 5, which is Saturday.
        mSelected = (int)between_day + mFirstDayIndex;

        // date was taken before mTool moved, so it is today's date and getSelectDate returns it.
        mSelectArray.put(mSelected,date);
        float item_height = resources.getDimension(R.dimen.my_calendar_item_height);
        RecyclerView recyclerView = new RecyclerView(context);
        manager = new GridLayoutManager(context,SPAN_COUNT);
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        defaultItemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(defaultItemAnimator);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        // Lets the pool for view type 0 keep up to 56 cells, eight weeks' worth, more than the 42
        // on screen.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 56);
        int pading = resources.getDimensionPixelOffset(R.dimen.common_dp_5);
        recyclerView.setPadding(0,0,0,pading);
        // With clipping off, the bottom padding is blank space the last row can scroll into while
        // children may still draw over it.
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
        dayAdapter = new DayAdapter();
        recyclerView.setAdapter(dayAdapter);
        // Height is six rows rounded to the nearest pixel plus the bottom padding; for 40.4px
        // rows, 242.4 + 0.5 truncates to 242 before padding is added.
        addView(recyclerView,new LayoutParams(LayoutParams.MATCH_PARENT,(int)(item_height * LINE_COUNT + 0.5F) + pading));
        // Puts today's row at the top of the visible grid.
        manager.scrollToPositionWithOffset(mSelected,0);

        view = new View(context);
        view.setBackgroundColor(divider_color);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public void setOnDateChangeListener(onDateChangeListener listener){
        changeListener = listener;
    }

    public void setOnMultDateChangeListener(onMultDateChangeListener listener){
        multChangeListener = listener;
    }

    /**
     * Leaving multi mode keeps only the primary date and rebinds the selected state of every cell;
     * entering it changes nothing stored, so the single selection becomes the first member of the
     * set.
     */
    public void setMultSelected(boolean selected) {
        if (mMultSelected != selected){
            mMultSelected = selected;
            if (!mMultSelected){
                Date select_date = mSelectArray.get(mSelected);
                mSelectArray.clear();
                mSelectArray.put(mSelected,select_date);
                dayAdapter.notifyItemRangeChanged(0,dayAdapter.getItemCount(),UPDATE_SELECT);
            }
        }
    }

    /**
     * 设置选择状态
     * @param date
     */
    public void selectDate(Date date){
        // Only dates from the first real day to the last cell are accepted; the enable flags are
        // not checked here, unlike clicks.
        if (date == null) return;
        int date_index = getCalendarIndex(date);
        if (date_index >= mFirstDayIndex && date_index < dayAdapter.getItemCount()){
            if (mSelected != date_index){
                // In multi mode the primary moves and the date is added if absent, but earlier
                // selections stay, so the old primary cell keeps its highlight and needs no
                // rebind.
                if (mMultSelected){
                    mSelected = date_index;
                    if (mSelectArray.get(mSelected,null) == null){
                        mSelectArray.put(mSelected,date);
                        dayAdapter.notifyItemChanged(mSelected,UPDATE_SELECT);
                    }
                }else{
                    // Single mode swaps the one stored entry and rebinds both the new and the old
                    // cell.
                    int select = mSelected;
                    mSelected = date_index;
                    mSelectArray.remove(select);
                    mSelectArray.put(mSelected,date);
                    dayAdapter.notifyItemChanged(mSelected,UPDATE_SELECT);
                    dayAdapter.notifyItemChanged(select,UPDATE_SELECT);
                }
                // The listener hears only about a real change of position, while the scroll below
                // happens even when the date was already selected.
                dateChange(date);
            }
            manager.scrollToPositionWithOffset(date_index,0);
        }
    }

    /**
     * 设置起始时间为当前
     */
    public void setTodayStartDate(){
        setStartDate(new Date());
    }

    /**
     * 时间跨度为默认时间
     * @param date
     * @return
     */
    public boolean setStartDate(Date date){
        return setStartDate(date,mDateDaySpan);
    }

    /**
     * 设置开始日期之后跨度
     * @param date
     * @param span
     * @return
     */
    public boolean setStartDate(Date date,int span){
        // A null date returns false and changes nothing.
        if (date != null){
            if (span < 42) span = 42;         //有42格就行，没必要更多了
            mTempC.setTime(date);
            long date_mills = mTempC.getTimeInMillis();
            long current_mills = System.currentTimeMillis();
            // Example: a start 10 days ago with span 42 ends 32 days ahead and is accepted; a
            // start 50 days ago with span 42 ended 8 days ago and is rejected. The given date's
            // own time of day counts in this check.
            if (date_mills > current_mills || date_mills + span * 1000L * 24 * 60 * 60 <= current_mills) return false;  //开始时间要比当前时间早，跨度结束时间要比当前时间晚
            // Stored only after validation, so a rejected call leaves the grid unchanged.
            mDateDaySpan = span;
            int year = mTempC.get(Calendar.YEAR);
            int month = mTempC.get(Calendar.MONTH);
            int day = mTempC.get(Calendar.DAY_OF_MONTH);
            // Moves mTool to the start day while keeping its own time of day, so later differences
            // against mFirstDayMillis stay whole days.
            mTool.set(year,month,day);
            mFirstDayIndex = getFirstDayIndex();
            mFirstDayMillis = mTool.getTimeInMillis();
            // Icons and enable flags are keyed by position and the new start shifts every
            // position, so they are dropped; callers set them again after this call.
            resetData();
            // Selects today's position again under the new start and stores today as its value, so
            // getSelectDate returns the highlighted day.
            mTempC.setTimeInMillis(System.currentTimeMillis());
            year = mTempC.get(Calendar.YEAR);
            month = mTempC.get(Calendar.MONTH);
            day = mTempC.get(Calendar.DAY_OF_MONTH);
            mTool.set(year,month,day);
            long between_day = (mTool.getTimeInMillis() - mFirstDayMillis + 12 * 60 * 60 * 1000L) / (1000 * 24 * 60 * 60);
            mSelected = (int)between_day + mFirstDayIndex;
            mSelectArray.clear();
            // The listener is told about today, the highlighted cell.
            Date today = mTempC.getTime();
            mSelectArray.put(mSelected,today);
            dateChange(today);
            // A full rebind is needed because the item count and the date of every position have
            // changed.
            dayAdapter.notifyDataSetChanged();
            manager.scrollToPositionWithOffset(mSelected,0);
            return true;
        }
        return false;
    }

    /**
     * 设置指定日期图标1
     * @param date
     */
    public void setDateImage(Date date){
        setDateImage(date,DEFAULT_IMAGE);
    }

    /**
     * 设置指定日期指定图标1
     * @param date
     * @param image
     */
    public void setDateImage(Date date,@DrawableRes int image){
        // Stores without redrawing; call updateDateImage afterwards or use the WithUpdate variant.
        if (date == null) return;
        // The position is stored without a range check, so a date outside the grid gets an entry
        // no real cell binds.
        mImageArray.put(getCalendarIndex(date),image);
    }

    /**
     * 设置指定日期图标1并刷新
     * @param date
     */
    public void setDateImageWithUpdate(Date date){
        setDateImageWithUpdate(date,DEFAULT_IMAGE);
    }

    /**
     * 设置指定日期指定图标1并刷新
     * @param date
     * @param image
     */
    public void setDateImageWithUpdate(Date date,@DrawableRes int image){
        if (date == null) return;
        int index = getCalendarIndex(date);
        mImageArray.put(index,image);
        // Rebinding with only the UPDATE_IMAGE payload refreshes icon 1 on that cell and leaves
        // its text, colour and selection alone.
        dayAdapter.notifyItemChanged(index,UPDATE_IMAGE);
    }

    /**
     * 更新全部图标1
     */
    public void updateDateImage(){
        // Rebinds icon 1 on every cell; blank leading cells ignore payloads.
        dayAdapter.notifyItemRangeChanged(0,dayAdapter.getItemCount(),UPDATE_IMAGE);
    }

    /**
     * 设置日期集合图标1
     * @param dates
     */
    public void setDateImage(List<Date> dates){
        setDateImage(dates,DEFAULT_IMAGE);
    }

    /**
     * 设置日期集合指定图标1
     * @param dates
     * @param image
     */
    public void setDateImage(List<Date> dates,@DrawableRes int image){
        // Stores every date first and then does one full refresh instead of one per date.
        if (dates == null || dates.size() == 0) return;
        for (Date date : dates){
            setDateImage(date,image);
        }
        updateDateImage();
    }

    /**
     * 清除图标1
     */
    public void clearDateImage(){
        // Only the data is cleared; cells show their old icons until they are rebound.
        mImageArray.clear();
    }

    /**
     * 清除图标1并更新
     */
    public void clearDateImageWithUpdate(){
        clearDateImage();
        updateDateImage();
    }

    /**
     * 设置指定日期图标C，与【图标1】相互独立
     * @param date
     */
    public void setDateImageC(Date date){
        setDateImageC(date,DEFAULT_IMAGEC);
    }

    /**
     * 设置指定日期指定图标C，与【图标1】相互独立
     * @param date
     * @param image
     */
    public void setDateImageC(Date date,@DrawableRes int image){
        if (date == null) return;
        // Icon C lives in its own array and its own centre view, so setting or clearing it never
        // touches icon 1.
        mImageArrayC.put(getCalendarIndex(date),image);
    }

    /**
     * 设置指定日期图标C并刷新
     * @param date
     */
    public void setDateImageCWithUpdate(Date date){
        setDateImageCWithUpdate(date,DEFAULT_IMAGEC);
    }

    /**
     * 设置指定日期指定图标C并刷新
     * @param date
     */
    public void setDateImageCWithUpdate(Date date,@DrawableRes int image){
        if (date == null) return;
        int index = getCalendarIndex(date);
        mImageArrayC.put(index,image);
        // Refreshes only the centre icon of that one cell.
        dayAdapter.notifyItemChanged(index,UPDATE_IMAGEC);
    }

    /**
     * 更新全部图标C
     */
    public void updateDateImageC(){
        dayAdapter.notifyItemRangeChanged(0,dayAdapter.getItemCount(),UPDATE_IMAGEC);
    }

    /**
     * 设置日期集合图标C
     * @param dates
     */
    public void setDateImageC(List<Date> dates){
        setDateImageC(dates,DEFAULT_IMAGEC);
    }

    /**
     * 设置日期集合指定图标C
     * @param dates
     * @param image
     */
    public void setDateImageC(List<Date> dates,@DrawableRes int image){
        if (dates == null || dates.size() == 0) return;
        for (Date date : dates){
            setDateImageC(date,image);
        }
        updateDateImageC();
    }

    /**
     * 清除图标C
     */
    public void clearDateImageC(){
        mImageArrayC.clear();
    }

    /**
     * 清除图标C并更新
     */
    public void clearDateImageCWithUpdate(){
        clearDateImageC();
        updateDateImageC();
    }

    /**
     * 清除日期可选状态数据
     */
    public void clearDateEnable(){
        // mOpenEnable is left as it is; with it on, every date reads as disabled once cells are
        // rebound.
        mSelectEnable.clear();
    }

    /**
     * 清空日期可选状态数据并更新
     */
    public void clearDateEnableWithUpdate(){
        clearDateEnable();
        updateDateEnable();
    }

    /**
     * 设置日期可选大开关
     * @param open
     */
    public void openEnable(boolean open){
        // Off means every real day is enabled whatever mSelectEnable holds; each actual toggle
        // rebinds the enable state of all cells.
        if (mOpenEnable != open){
            mOpenEnable = open;
            updateDateEnable();
        }
    }

    /**
     * 设置日期可选,不刷新
     * @param date
     * @return -1 日期为空，否则返回数组index
     */
    public int setDateEnable(Date date){
        return setDateEnable(date,true);
    }

    /**
     * 设置日期可选,不刷新
     * @param date
     * @param enable
     * @return
     */
    public int setDateEnable(Date date,boolean enable){
        // -1 is returned only for null; any other return is the position, which can be negative
        // for dates far enough before the start.
        if (date == null) return -1;
        int index = getCalendarIndex(date);
        mSelectEnable.put(index,enable);
        return index;
    }

    /**
     * 设置当个日期可选状态并刷新
     * @param date
     */
    public void setDateEnableWithUpdate(Date date){
        setDateEnableWithUpdate(date,true);
    }

    /**
     * 设置当个日期可选状态并刷新
     * @param date
     * @param enable
     */
    public void setDateEnableWithUpdate(Date date,boolean enable){
        int index = setDateEnable(date,enable);
        // The check also skips notifying negative positions, though their flag was still stored.
        if (index >= 0){
            dayAdapter.notifyItemChanged(index,UPDATE_ENABLE);
        }
    }

    /**
     * 设置日期可选
     * @param dates
     */
    public void setDateEnable(List<Date> dates){
        setDateEnable(dates,true);
    }

    /**
     * 设置日期可选
     * @param dates
     * @param enable
     */
    public void setDateEnable(List<Date> dates,boolean enable){
        // Stores every flag first, then does one refresh of all cells.
        if (dates == null || dates.isEmpty()) return;
        for (Date date : dates){
            setDateEnable(date,enable);
        }
        updateDateEnable();
    }

    /**
     * 更新可选变化的item
     */
    public void updateDateEnable(){
        dayAdapter.notifyItemRangeChanged(0,dayAdapter.getItemCount(),UPDATE_ENABLE);
    }

    /**
     * 获取选择时间
     * @return
     */
    public Date getSelectDate(){
        // Returns the date stored for the primary position, which in multi mode is one of possibly
        // several selections.
        return mSelectArray.get(mSelected);
    }

    /**
     * 多选模式下获取集合
     * @return
     */
    public List<Date> getSelectDates(){
        // SparseArray iterates keys in ascending order, so the list runs from the earliest
        // selected date to the latest.
        List<Date> dates = new ArrayList<>();
        int size = mSelectArray.size();
        for (int i = 0; i < size; i++){
            dates.add(mSelectArray.valueAt(i));
        }
        return dates;
    }

    /**
     * 得到日历长度第一天
     * @return
     */
    public Date getCalendarFirstDate(){
        // Carries the time of day that mTool held when the start was set.
        return new Date(mFirstDayMillis);
    }

    /**
     * 得到日历长度最后一天
     * @return
     */
    public Date getCalendarLastDate(){
        // Equals first day plus span - 1 days; with the default span of 400 that is the first day
        // plus 399 days.
        int preIndex = dayAdapter.getItemCount() - 1;
        preIndex -= mFirstDayIndex;
        return new Date(mFirstDayMillis + 24 * 60 * 60 * 1000L * preIndex);
    }

    private int getFirstDayIndex(){
        // Maps DAY_OF_WEEK to Monday-first columns, Monday 0 through Sunday 6, reading whatever
        // day mTool currently holds.
        switch (mTool.get(Calendar.DAY_OF_WEEK)){
            case Calendar.SUNDAY:
                return 6;
            case Calendar.MONDAY:
                return 0;
            case Calendar.TUESDAY:
                return 1;
            case Calendar.WEDNESDAY:
                return 2;
            case Calendar.THURSDAY:
                return 3;
            case Calendar.FRIDAY:
                return 4;
            case Calendar.SATURDAY:
                return 5;
        }
        return 0;
    }

    /**
     * Returns true only when the click changed the selection; the click handler then reports
     * multi-mode changes from the cell's refreshed selected state.
     */
    private boolean clickDay(DayHolder dayHolder){
        int index = dayHolder.getLayoutPosition();
        if (!mMultSelected){
            // Disabled cells, including the blank leading ones, and a click on the cell already
            // selected do nothing in single mode.
            if (!dayHolder.isEnabled() || mSelected == index) return false;
            int preSelected = mSelected;
            mSelected = index;
            mSelectArray.remove(preSelected);
            Date date = dayHolder.mCalendar.getTime();
            mSelectArray.put(mSelected,date);
            // Only the previous cell is notified; the clicked cell is redrawn directly at the end.
            dayAdapter.notifyItemChanged(preSelected,UPDATE_SELECT);
            dateChange(date);
        }else{
            if (mSelectArray.get(index,null) != null){
                // At least one date always stays selected in multi mode.
                if (mSelectArray.size() <= 1) return false;
                if (mMultChangeSelected){
                    if (mSelected == index){   //选择的是当前
                        // keyAt(0) is the lowest position, the earliest selected date, read before
                        // the clicked entry is removed.
                        mSelected = mSelectArray.keyAt(0);
                        dateChange(mSelectArray.valueAt(0));
                    }
                }else{
                    if (mSelected == index) return false;
                }
                mSelectArray.remove(index);
            }else{
                // Adding needs the cell enabled, while removing a selected cell does not.
                if (!dayHolder.isEnabled()) return false;
                mSelectArray.put(index, dayHolder.mCalendar.getTime());
            }
        }
        // Redraws the clicked cell at once from the updated state.
        dayHolder.checkSelected();
        return true;
    }

    /**
     * Moves the date onto mTool's time of day and counts whole days from the first day, adding
     * half a day so a daylight-saving hour does not truncate a day; example: 5 days after the
     * start with mFirstDayIndex 3 gives position 8. Both scratch calendars are overwritten.
     */
    private int getCalendarIndex(Date date){
        mTempC.setTime(date);
        int targetYear = mTempC.get(Calendar.YEAR);
        int targetMonth = mTempC.get(Calendar.MONTH);
        int targetDay = mTempC.get(Calendar.DAY_OF_MONTH);
        mTool.set(targetYear,targetMonth,targetDay);
        long between_day = (mTool.getTimeInMillis() - mFirstDayMillis + 12 * 60 * 60 * 1000L) / (1000 * 24 * 60 * 60);
        return (int)between_day + mFirstDayIndex;
    }

    private Date getDateWithIndex(int index){
        if (index >= mFirstDayIndex && index < dayAdapter.getItemCount()){
            int preIndex = index - mFirstDayIndex;
            return new Date(mFirstDayMillis + 24 * 60 * 60 * 1000L * preIndex);
        }
        return null;
    }

    private void resetData(){
        clearDateImage();
        clearDateImageC();
        clearDateEnable();
    }

    /**
     * Does nothing for a null date or when no listener is set.
     */
    private void dateChange(Date date){
        if (date != null && changeListener != null){
            changeListener.onSelectedDayChange(date);
        }
    }

    /**
     * Reached only from the click handler, with the cell's selected state after clickDay has
     * redrawn it.
     */
    private void multDateChange(Date date,boolean selected){
        if (date != null && multChangeListener != null){
            multChangeListener.onMultSelectedDayChange(date,selected);
        }
    }

    public interface onDateChangeListener{
        void onSelectedDayChange(Date date);
    }

    public interface onMultDateChangeListener{
        /**
         * 多选模式下选择或取消
         * @param date 点击的日期
         * @param selected true：点击后为选中状态  false：点击后为未选中状态
         */
        void onMultSelectedDayChange(Date date,boolean selected);
    }

    /**
     * Every cell uses one view type; positions below mFirstDayIndex bind as blank padding.
     */
    private class DayAdapter extends RecyclerView.Adapter<DayHolder>{

        @Override
        public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DayHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_my_calendar_day_layout,parent,false));
        }

        /**
         * With payloads, blank cells ignore them so they stay empty; several codes may arrive
         * together and each is applied in turn, and unknown codes fall through without effect.
         */
        @Override
        public void onBindViewHolder(DayHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()){
                onBindViewHolder(holder,position);
            }else{
                if (position < mFirstDayIndex) return;
                for (Object payload : payloads){
                    switch ((int)payload){
                        case UPDATE_SELECT:
                            holder.checkSelected();
                            break;
                        case UPDATE_IMAGE:
                            holder.updateImage();
                            break;
                        case UPDATE_IMAGEC:
                            holder.updateCenterImage();
                            break;
                        case UPDATE_ENABLE:
                            holder.checkEnable();
                            break;
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(DayHolder holder, int position) {
            // Holders are recycled, so a padding cell must be cleared of any day it showed before.
            if (position < mFirstDayIndex){
                holder.empayHolder();
                return;
            }
            // Example: position 10 with mFirstDayIndex 3 shows the first day plus 7 days; 1000L
            // keeps the multiplication in long.
            long time_mills = mFirstDayMillis + (position - mFirstDayIndex) * 1000L * 24 * 60 * 60;    //当天毫秒数
            holder.setDay(time_mills);
        }

        @Override
        public int getItemCount() {
            // Padding cells plus the span of real days.
            return mDateDaySpan + mFirstDayIndex;
        }
    }

    /**
     * mCalendar holds the day last bound to this holder, and clicks read their date from it.
     */
    private class DayHolder extends RecyclerView.ViewHolder{

        Calendar mCalendar = Calendar.getInstance(Locale.getDefault());
        TextView dayText;
        ImageView image;
        ImageView centerImage;

        DayHolder(View itemView) {
            super(itemView);
            dayText = (TextView)itemView.findViewById(R.id.my_calendar_day_text);
            image = (ImageView)itemView.findViewById(R.id.my_calendar_day_image);
            centerImage = (ImageView)itemView.findViewById(R.id.my_calendar_day_center_image);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                // Routes the click to clickDay; in multi mode the multi listener also hears the
                // date and whether it is now selected.
                @Override
                public void onUnDoubleClick(View v) {
                    if (clickDay(DayHolder.this) && mMultSelected){  //多选模式下通知选择变化
                        multDateChange(mCalendar.getTime(),dayText.isSelected());
                    }
                }
            });
        }

        void setDay(long time_mills){
            mCalendar.setTimeInMillis(time_mills);
            int year = mCalendar.get(Calendar.YEAR);
            int month = mCalendar.get(Calendar.MONTH);
            int day = mCalendar.get(Calendar.DAY_OF_MONTH);
            // The first of a month shows the month number with 月 in place of the day, so March 1
            // reads "3月".
            if (day == 1){
                dayText.setText(String.format(Locale.getDefault(),"%d月",month + 1));
            }else{
                dayText.setText(String.valueOf(day));
            }
            //是否是当前日期
            checkCurrentDay(year,month,day);
            // checkEnable runs last because it hides both icons on disabled cells after the two
            // icon updates may have shown them.
            checkSelected();
            updateImage();
            updateCenterImage();
            checkEnable();
        }

        /**
         * Compares against the system clock at bind time; the tag comparison avoids setting the
         * same colour list again on a reused view.
         */
        void checkCurrentDay(int year,int month,int day){
            mTempC.setTimeInMillis(System.currentTimeMillis());
            if (day == mTempC.get(Calendar.DAY_OF_MONTH) && year == mTempC.get(Calendar.YEAR) && month == mTempC.get(Calendar.MONTH)){
                if (mCurrentColor != dayText.getTag()){
                    dayText.setTag(mCurrentColor);
                    dayText.setTextColor(mCurrentColor);
                }
            }else{
                if (mNormalColor != dayText.getTag()){
                    dayText.setTag(mNormalColor);
                    dayText.setTextColor(mNormalColor);
                }
            }
        }

        /**
         * Disabling the text makes clickDay ignore taps on blank cells in both modes.
         */
        void empayHolder(){
            dayText.setEnabled(false);
            dayText.setSelected(false);
            dayText.setText("");
            if (image.getVisibility() != GONE) image.setVisibility(GONE);
            if (centerImage.getVisibility() != GONE) centerImage.setVisibility(GONE);
        }

        void checkSelected(){
            if (mMultSelected){
                // In multi mode any cell with an entry in mSelectArray is highlighted, not just
                // the primary one.
                dayText.setSelected(mSelectArray.get(getLayoutPosition(), null) != null);
            }else{
                int pos = getLayoutPosition();
                dayText.setSelected(mSelected == pos);
            }
        }

        void updateImage(){
            // 0 is the default for a missing entry and means no icon.
            int image_id = mImageArray.get(getLayoutPosition(),0);
            if (image_id == 0){
                if (image.getVisibility() != GONE) image.setVisibility(GONE);
                return;
            }
            if (image.getVisibility() != VISIBLE) image.setVisibility(VISIBLE);
            image.setImageResource(image_id);
        }

        void updateCenterImage(){
            int image_id = mImageArrayC.get(getLayoutPosition(),0);
            if (image_id == 0){
                if (centerImage.getVisibility() != GONE) centerImage.setVisibility(GONE);
                return;
            }
            if (centerImage.getVisibility() != VISIBLE) centerImage.setVisibility(VISIBLE);
            centerImage.setImageResource(image_id);
        }

        void checkEnable(){
            // Example: with mOpenEnable true and no flag stored for this position, the cell is
            // disabled.
            boolean enable = !mOpenEnable || mSelectEnable.get(getLayoutPosition(),false);
            // Re-enabling through the UPDATE_ENABLE payload alone does not show the icons again;
            // an icon payload or a full bind does.
            if (!enable){
                if (image.getVisibility() != GONE) image.setVisibility(GONE);
                if (centerImage.getVisibility() != GONE) centerImage.setVisibility(GONE);
            }
            dayText.setEnabled(enable);
        }

        /**
         * The state is read back from the text view, so it reflects the last bind of this holder.
         */
        boolean isEnabled(){
            return dayText.isEnabled();
        }
    }
}
