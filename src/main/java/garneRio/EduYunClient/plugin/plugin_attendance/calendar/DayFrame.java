/*
 * Binds one day cell of a month page: it keeps the cell's date and month type, sets the day number
 * and its colour, shows the selection mark when the date matches the panel's selected day, and
 * shows the abnormal flag only for current-month days. Taps on a current-month day hand its time
 * to CalendarPanl.onCalendarClick, while taps on previous- or next-month days page the panel
 * instead.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.calendar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.view.TriangleView;

public class DayFrame extends RecyclerView.ViewHolder implements View.OnClickListener{
    /**
     * Holds the cell's own date; tempC below is scratch space so the comparison in updateSelected
     * never changes it.
     */
    private final Calendar calendar = Calendar.getInstance(Locale.getDefault());
    private TextView dayText;

    private int color_g,color_b,color_s;

    private MonthType monthType;
    private CalendarPanl mPanl;
    private final Calendar tempC = Calendar.getInstance(Locale.getDefault());
    private View mSelectIcon;
    private TriangleView mUnusualIcon;
    private DayFrame(View itemView,CalendarPanl panl) {
        super(itemView);
        mPanl = panl;
        initView(itemView);
        itemView.setOnClickListener(this);
    }

    /**
     * Picks the portrait or landscape item layout by the current orientation; the constructor is
     * private, so cells are built only here.
     */
    public static DayFrame getInstance(ViewGroup parent,CalendarPanl panl){
        View itemView;
        if(parent.getContext().getResources().getConfiguration().
                orientation == Configuration.ORIENTATION_PORTRAIT) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_attendance_calendar_day_item, parent, false);
        }else{
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_attendance_calendar_day_item_land, parent, false);

        }
        return new DayFrame(itemView,panl);
    }

    private void initView(View itemView){
        Context context = itemView.getContext();
        Resources resources = context.getResources();
        color_g = resources.getColor(R.color.common_text_grey_color);
        color_b = resources.getColor(R.color.common_text_black_color);
        color_s = resources.getColor(R.color.attendance_calendar_day_flag_color);
        mSelectIcon = itemView.findViewById(R.id.attendance_calendar_day_select);
        dayText = itemView.findViewById(R.id.attendance_calendar_day_text);
        mUnusualIcon = itemView.findViewById(R.id.attendance_calendar_day_flag);
    }

    /**
     * 设置日期
     * @param c 日期时间值
     * @param type 日期类型
     */
    void setDate(Calendar c, MonthType type){
        // Copies the instant rather than keeping c, so the caller can reuse its Calendar for the
        // next cell.
        calendar.setTime(c.getTime());
        monthType = type;
        updateDayText();
        updateSelected();
    }

    public void updateSelected(){
        // Year, month and day are compared separately, so any time of day on the selected date
        // matches; days outside the current month are never marked.
        if(monthType == MonthType.CUR_MONTH){
            tempC.setTimeInMillis(calendar.getTimeInMillis());
            int year = tempC.get(Calendar.YEAR);
            int month = tempC.get(Calendar.MONTH);
            int day = tempC.get(Calendar.DATE);
            tempC.setTimeInMillis(mPanl.getSelectedDayTimeMillis());
            setDaySelected(year == tempC.get(Calendar.YEAR) && month == tempC.get(Calendar.MONTH)
                    && day == tempC.get(Calendar.DATE));
        }else {
            setDaySelected(false);
        }
    }

    /**
     * 设置当天异常数据 当月有效 上月下月都不展示
     *
     * @param isUnusual true为显示
     */
    void setDayUnusual(boolean isUnusual) {
        mUnusualIcon.setVisibility((monthType == MonthType.CUR_MONTH && isUnusual) ? View.VISIBLE : View.GONE);
    }


    MonthType getMonthType() {
        return monthType;
    }

    public long getTimeInMillis(){
        return calendar.getTimeInMillis();
    }

    int getDayInMonth(){
        return calendar.get(Calendar.DATE);
    }

    /**
     * @param selected true 显示选中标记
     */
    private void setDaySelected(boolean selected){
        mSelectIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    // 今天用标记色，当月其他日期为黑色，上月下月为灰色
    private void updateDayText(){
        dayText.setText(String.valueOf(calendar.get(Calendar.DATE)));
        // The last colour applied is kept in the view tag so setTextColor runs only when the
        // colour changes as the holder is rebound.
        Integer tag = (Integer) dayText.getTag();
        if(monthType == MonthType.CUR_MONTH){
            if(DateUtils.isToday(calendar.getTimeInMillis())){
                if(tag == null || tag != color_s) {
                    dayText.setTag(color_s);
                    dayText.setTextColor(color_s);
                }
            }else {
                if(tag == null || tag != color_b) {
                    dayText.setTag(color_b);
                    dayText.setTextColor(color_b);
                }
            }
        }else {
            if(tag == null || tag != color_g){
                dayText.setTag(color_g);
                dayText.setTextColor(color_g);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on a leading or trailing day moves the pager one page instead of picking that day;
        // at the pager's ends the out-of-range message is shown.
        switch (monthType){
            case PRE_MONTH:
                if(!mPanl.previousMonth()){
                    HostImpl.getHostInterface(itemView.getContext()).showMessage("超出日期选择范围");
                }
                break;
            case CUR_MONTH:
                mPanl.onCalendarClick(calendar.getTimeInMillis());
                break;
            case NEXT_MONTH:
                if(!mPanl.nextMonth()){
                    HostImpl.getHostInterface(itemView.getContext()).showMessage("超出日期选择范围");
                }
                break;
        }
    }
}
