/*
 * Offers a centered popup of number wheels for picking a date, a year and month, a date with time,
 * or a time alone, and returns the choice as a Date. Each Select method stores the callback, seeds
 * calendar from the given date or the current time, shows only the wheels that mode needs, then
 * positions the wheels through init or initYearMonth before showing. While the popup is open,
 * onChanged rebuilds calendar from the wheel positions and resizes the day wheel to the month's
 * length. The confirm button hands calendar's time to the callback, and both buttons dismiss.
 */
package garneRio.EduYunClient.ui.common;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.view.RoundFrameLayout;
import garneRio.EduYunClient.view.wheel.NumericWheelAdapter;
import garneRio.EduYunClient.view.wheel.OnWheelChangedListener;
import garneRio.EduYunClient.view.wheel.WheelView;

public class SelectDateTimeImpl extends SelectDateTime implements View.OnClickListener,OnWheelChangedListener {
    private WheelView years;
    private WheelView months;
    private WheelView days;
    private WheelView hours;
    private WheelView mins;

    private int textColor;
    private int textCenterColor;
    private int textSize;
    private int height;

    /**
     * Scratch calendar used only to measure how many days a month has, so the value in calendar is
     * not disturbed.
     */
    private final Calendar calendarUtil = Calendar.getInstance(Locale.getDefault());
    /**
     * Holds the value being picked; confirm returns its time.
     */
    private final Calendar calendar = Calendar.getInstance(Locale.getDefault());
    /**
     * The year wheel's position is the year minus MIN_YEAR, e.g. 2024 sits at item 124.
     */
    private final int MIN_YEAR = 1900;
    private final int MAX_YEAR = 2100;
    private Activity context;

    public SelectDateTimeImpl(Activity activity) {
        super(activity);
        this.context = activity;
        Resources resources = context.getApplication().getResources();
        // Colors, text size and row height are read once and applied to every wheel adapter,
        // including the day adapters built later.
        textColor = resources.getColor(R.color.common_text_black_color);
        textCenterColor = resources.getColor(R.color.app_common_color);
        textSize = resources.getDimensionPixelOffset(R.dimen.title_textsize);
        height = resources.getDimensionPixelSize(R.dimen.common_dp_40);
        View contentView = View.inflate(activity.getApplicationContext(), R.layout.view_select_time_pop, null);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setContentView(contentView);
        this.setFocusable(true);
        RoundFrameLayout root =  contentView.findViewById(R.id.timepop_round_layout);
        root.setRoundRadius(resources.getDimension(R.dimen.common_dp_5));
        years = contentView.findViewById(R.id.timepop_datechose_years);
        years.setCenterDrawable(resources.getDrawable(R.drawable.wheel_val));
        months = contentView.findViewById(R.id.timepop_datechose_months);
        months.setCenterDrawable(resources.getDrawable(R.drawable.wheel_val));
        days = contentView.findViewById(R.id.timepop_datechose_days);
        days.setCenterDrawable(resources.getDrawable(R.drawable.wheel_val));
        hours = contentView.findViewById(R.id.timepop_datechose_hours);
        hours.setCenterDrawable(resources.getDrawable(R.drawable.wheel_val));
        mins = contentView.findViewById(R.id.timepop_datechose_mins);
        mins.setCenterDrawable(resources.getDrawable(R.drawable.wheel_val));

        NumericWheelAdapter adapter = new NumericWheelAdapter(context, MIN_YEAR, MAX_YEAR,"%02d年");
        adapter.setTextColor(textColor);
        adapter.setTextSize(textSize);
        adapter.setTextColorCenter(textCenterColor);
        adapter.setHeight(height);
        years.setViewAdapter(adapter);
        years.setCyclic(true);// 设置可循环滚动
        // Months show 1 to 12 but wheel positions run 0 to 11, which matches Calendar.MONTH
        // directly.
        adapter = new NumericWheelAdapter(context, 1, 12,"%02d月");
        adapter.setTextColor(textColor);
        adapter.setTextSize(textSize);
        adapter.setTextColorCenter(textCenterColor);
        adapter.setHeight(height);
        months.setViewAdapter(adapter);
        months.setCyclic(true);

        // Starts with 30 days; init, initYearMonth and onChanged swap in an adapter sized to the
        // actual month.
        adapter = new NumericWheelAdapter(context, 1, 30,"%02d日");
        adapter.setTextColor(textColor);
        adapter.setTextSize(textSize);
        adapter.setTextColorCenter(textCenterColor);
        adapter.setHeight(height);
        days.setViewAdapter(adapter);
        days.setCyclic(true);

        adapter = new NumericWheelAdapter(context, 0, 23,"%02d");
        adapter.setTextColor(textColor);
        adapter.setTextSize(textSize);
        adapter.setTextColorCenter(textCenterColor);
        adapter.setHeight(height);
        hours.setViewAdapter(adapter);
        hours.setCyclic(true);

        adapter = new NumericWheelAdapter(context, 0, 59,"%02d");
        adapter.setTextColor(textColor);
        adapter.setTextSize(textSize);
        adapter.setTextColorCenter(textCenterColor);
        adapter.setHeight(height);
        mins.setViewAdapter(adapter);
        mins.setCyclic(true);

        contentView.findViewById(R.id.timepop_cancel_button).setOnClickListener(this);
        contentView.findViewById(R.id.timepop_comfirm_button).setOnClickListener(this);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Month stays 0-based like Calendar.MONTH, while the day wheel's position is one less than
        // the day.
        int year = years.getCurrentItem() + MIN_YEAR;
        int month = months.getCurrentItem() ;
        int day = days.getCurrentItem() + 1;
        if (wheel == years||wheel==months) {//年或者月的时候才要明确去改变天数，因为天数不足时会自动调整位置-----当然小时与分可能也会调整
            // Day 1 is set so the month cannot roll over while its length is measured; a leftover
            // day 31 in a 30-day month would push a lenient calendar into the next month.
            calendarUtil.set(year,month, 1);
            int dayOfMonth = calendarUtil.getActualMaximum(Calendar.DATE);//当月的总天数
            // The day wheel is replaced with one listing exactly the days of the chosen month.
            NumericWheelAdapter _adapter = new NumericWheelAdapter(context, 1,
                    dayOfMonth,"%02d日");
            _adapter.setTextColor(textColor);
            _adapter.setTextSize(textSize);
            _adapter.setTextColorCenter(textCenterColor);
            _adapter.setHeight(height);
            days.setViewAdapter(_adapter);
            // Clamps the day when the new month is shorter: 31 January moved to February 2023
            // gives dayOfMonth 28, so the wheel goes to item 27 and day becomes 28.
            if(day>dayOfMonth){
                days.setCurrentItem(dayOfMonth-1);
                day = days.getCurrentItem() + 1;
            }
        }
        // This five-field set leaves seconds and milliseconds as they were seeded from the
        // starting date.
        calendar.set(year,month, day, hours.getCurrentItem(), mins.getCurrentItem());
    }

    @Override
    public Activity getActivity() {
        return context;
    }

    @Override
    public void SelectData(View v, Date date, OnComfirm listener) {
        this.listener = listener;
        if(date==null)
            calendar.setTime(new Date());
        else
            calendar.setTime(date);
        // Hours and minutes are hidden, yet init still positions their wheels from calendar, so
        // the returned Date keeps the seeded hour and minute.
        years.setVisibility(View.VISIBLE);
        months.setVisibility(View.VISIBLE);
        days.setVisibility(View.VISIBLE);
        hours.setVisibility(View.GONE);
        mins.setVisibility(View.GONE);
        init(false);
        // Calling again while the popup is open only reseeds the wheels and callback without
        // showing it a second time.
        if (!isShowing()) {
            hideSoftInput();
            this.showAtLocation(v, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void SelectYearMonth(View v, Date date, OnComfirm listener) {
        this.listener = listener;
        if(date==null)
            calendar.setTime(new Date());
        else
            calendar.setTime(date);
        years.setVisibility(View.VISIBLE);
        months.setVisibility(View.VISIBLE);
        // With days hidden, the returned Date keeps the seeded day unless a shorter month forces
        // it down in onChanged.
        days.setVisibility(View.GONE);
        hours.setVisibility(View.GONE);
        mins.setVisibility(View.GONE);
        initYearMonth();
        if (!isShowing()) {
            hideSoftInput();
            this.showAtLocation(v, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void SelectDataTime(View v, Date date, OnComfirm listener) {
        this.listener = listener;
        if(date==null)
            calendar.setTime(new Date());
        else
            calendar.setTime(date);
        years.setVisibility(View.VISIBLE);
        months.setVisibility(View.VISIBLE);
        days.setVisibility(View.VISIBLE);
        hours.setVisibility(View.VISIBLE);
        mins.setVisibility(View.VISIBLE);
        init(true);
        if (!isShowing()) {
            hideSoftInput();
            this.showAtLocation(v,Gravity.CENTER,0,0);
        }
    }

    @Override
    public void SelectOnlyTime(View v, Date date, OnComfirm listener) {
        this.listener = listener;
        if(date==null)
            calendar.setTime(new Date());
        else
            calendar.setTime(date);
        // The date wheels are hidden, but init still positions them and attaches their listeners,
        // so the date part of the result is the seeded date.
        years.setVisibility(View.GONE);
        months.setVisibility(View.GONE);
        days.setVisibility(View.GONE);
        hours.setVisibility(View.VISIBLE);
        mins.setVisibility(View.VISIBLE);
        init(true);
        if (!isShowing()) {
            hideSoftInput();
            this.showAtLocation(v,Gravity.CENTER,0,0);
        }
    }

    private void initYearMonth(){
        // Listeners are detached while positions are set and reattached after, so onChanged cannot
        // run on a half-updated set of wheels.
        years.removeChangingListener(this);
        months.removeChangingListener(this);
        days.removeChangingListener(this);
        hours.removeChangingListener(this);
        mins.removeChangingListener(this);

        //因为当年和月的时候，天数没有显示，这里仍需要初始化，不然，日期不更新
        NumericWheelAdapter adapter = new NumericWheelAdapter(context, 1, calendar.getActualMaximum(Calendar.DATE),"%02d日");
        adapter.setTextColor(textColor);
        adapter.setTextSize(textSize);
        adapter.setTextColorCenter(textCenterColor);
        adapter.setHeight(height);
        days.setViewAdapter(adapter);

        years.setCurrentItem(calendar.get(Calendar.YEAR) - MIN_YEAR);
        months.setCurrentItem(calendar.get(Calendar.MONTH));
        days.setCurrentItem(calendar.get(Calendar.DATE)-1);//控件从0开始，而实际日是从1开始
        hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        mins.setCurrentItem(calendar.get(Calendar.MINUTE));

        // Only the year and month wheels are listened to here, since only they are visible in this
        // mode.
        years.addChangingListener(this);
        months.addChangingListener(this);
    }
    private void init(boolean isTime){
        years.removeChangingListener(this);//这里很关键
        months.removeChangingListener(this);
        days.removeChangingListener(this);
        hours.removeChangingListener(this);
        mins.removeChangingListener(this);

        NumericWheelAdapter adapter = new NumericWheelAdapter(context, 1, calendar.getActualMaximum(Calendar.DATE),"%02d日");
        adapter.setTextColor(textColor);
        adapter.setTextSize(textSize);
        adapter.setTextColorCenter(textCenterColor);
        adapter.setHeight(height);
        days.setViewAdapter(adapter);

        // The day adapter is set before this so a day such as 31 (item 30) is in range, which the
        // 30-day adapter from the constructor would not hold.
        years.setCurrentItem(calendar.get(Calendar.YEAR) - MIN_YEAR);
        months.setCurrentItem(calendar.get(Calendar.MONTH));
        days.setCurrentItem(calendar.get(Calendar.DATE)-1);//控件从0开始，而实际日是从1开始
        hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        mins.setCurrentItem(calendar.get(Calendar.MINUTE));

        // Hour and minute changes update calendar only in the modes that show those wheels.
        if(isTime) {
            hours.addChangingListener(this);
            mins.addChangingListener(this);
        }
        years.addChangingListener(this);
        months.addChangingListener(this);
        days.addChangingListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button reports a value; any other click just closes the popup.
        if(listener!=null&&v.getId()==R.id.timepop_comfirm_button)
            listener.comfirm(calendar.getTime());
        dismiss();
    }
}
