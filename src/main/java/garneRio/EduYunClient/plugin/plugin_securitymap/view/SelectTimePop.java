/*
 * Shows a full-screen popup of wheel pickers for choosing a date, or a date and time, and returns
 * the choice through OnComfirm. A caller opens it with SelectData (year, month, day) or
 * SelectDataTime (plus hour and minute). Either one loads the given date into the instance
 * Calendar, positions the wheels in init and shows the popup. While the popup is open,
 * wheelListener writes each wheel change back into that Calendar, and when year or month changes
 * it rebuilds the day wheel to match that month's length. The confirm button passes
 * Calendar.getTime() to the listener, and both buttons dismiss the popup.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.wheel.NumericWheelAdapter;
import garneRio.EduYunClient.view.wheel.OnWheelChangedListener;
import garneRio.EduYunClient.view.wheel.WheelView;

public class SelectTimePop extends PopupWindow implements View.OnClickListener{

    public static interface OnComfirm {
        void comfirm(Date date);
    }

    /**
     * Holds the date being edited. The field name shadows the class, which is why the class is
     * written as java.util.Calendar throughout.
     */
    private Calendar Calendar = java.util.Calendar.getInstance(Locale.getDefault());
    /**
     * Static scratch calendar shared by every instance. It is used only to find a month's length
     * in onChanged.
     */
    static java.util.Calendar Calendar2 = java.util.Calendar.getInstance(Locale.getDefault());
    OnComfirm listener;

    /**
     * Year wheel item i is year MIN_YEAR + i, e.g. item 124 is 2024.
     */
    private final int MIN_YEAR = 1900;
    private final int MAX_YEAR = 2100;

    private WheelView years = null;
    private WheelView months = null;
    private WheelView days = null;
    private WheelView hours = null;
    private WheelView mins = null;
    int textColor;
    int textCenterColor;
    int textSize;
    int height;
    Context context;

    public SelectTimePop(Context context) {
        super(context);
        this.context = context;
        this.textColor = context.getResources().getColor(R.color.common_text_black_color);
        this.textCenterColor = context.getResources().getColor(R.color.app_common_color);
        this.textSize = context.getResources().getDimensionPixelOffset(R.dimen.common_dp_22);
        this.height = context.getResources().getDimensionPixelSize(R.dimen.common_dp_40);
        LayoutInflater infalter = LayoutInflater.from(context);
        View view = infalter.inflate(R.layout.view_select_time_pop, null);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        this.setContentView(view);
        this.setFocusable(true);

        years = (WheelView) view.findViewById(R.id.timepop_datechose_years);
        months = (WheelView) view.findViewById(R.id.timepop_datechose_months);
        days = (WheelView) view.findViewById(R.id.timepop_datechose_days);
        hours = (WheelView) view.findViewById(R.id.timepop_datechose_hours);
        mins = (WheelView) view.findViewById(R.id.timepop_datechose_mins);
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(context, MIN_YEAR, MAX_YEAR);
        numericWheelAdapter1.setTextColor(textColor);
        numericWheelAdapter1.setTextSize(textSize);
        numericWheelAdapter1.setTextColorCenter(textCenterColor);
        numericWheelAdapter1.setHeight(height);
        years.setViewAdapter(numericWheelAdapter1);
        // Cyclic wheels wrap around, so scrolling past 2100 returns to 1900 and scrolling past
        // December returns to January.
        years.setCyclic(true);
        years.setCenterDrawable(context.getResources().getDrawable(R.drawable.wheel_val));

        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(context, 1, 12, "%02d月");
        numericWheelAdapter2.setTextColor(textColor);
        numericWheelAdapter2.setTextSize(textSize);
        numericWheelAdapter2.setTextColorCenter(textCenterColor);
        numericWheelAdapter2.setHeight(height);
        months.setViewAdapter(numericWheelAdapter2);
        months.setCyclic(true);
        months.setCenterDrawable(context.getResources().getDrawable(R.drawable.wheel_val));

        // Placeholder 30-day range. init replaces it with the real length of the loaded month
        // before the popup shows.
        NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(context, 1, 30, "%02d日");
        numericWheelAdapter3.setTextColor(textColor);
        numericWheelAdapter3.setTextSize(textSize);
        numericWheelAdapter3.setTextColorCenter(textCenterColor);
        numericWheelAdapter3.setHeight(height);
        days.setViewAdapter(numericWheelAdapter3);
        days.setCyclic(true);
        days.setCenterDrawable(context.getResources().getDrawable(R.drawable.wheel_val));

        NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(context, 0, 23, "%02d");
        numericWheelAdapter4.setTextColor(textColor);
        numericWheelAdapter4.setTextSize(textSize);
        numericWheelAdapter4.setTextColorCenter(textCenterColor);
        numericWheelAdapter4.setHeight(height);
        hours.setViewAdapter(numericWheelAdapter4);
        hours.setCyclic(true);
        hours.setCenterDrawable(context.getResources().getDrawable(R.drawable.wheel_val));

        NumericWheelAdapter numericWheelAdapter5 = new NumericWheelAdapter(context, 0, 59, "%02d");
        numericWheelAdapter5.setTextColor(textColor);
        numericWheelAdapter5.setTextSize(textSize);
        numericWheelAdapter5.setTextColorCenter(textCenterColor);
        numericWheelAdapter5.setHeight(height);
        mins.setViewAdapter(numericWheelAdapter5);
        mins.setCyclic(true);
        mins.setCenterDrawable(context.getResources().getDrawable(R.drawable.wheel_val));

        view.findViewById(R.id.timepop_cancel_button).setOnClickListener(this);
        view.findViewById(R.id.timepop_comfirm_button).setOnClickListener(this);
    }

    /**
     * Skips hiding when the decor view does not exist yet or has no window token, since there is
     * then no token to pass.
     */
    private void hideSoftInput(BaseTitleActivity context){
        View localView = context.getWindow().peekDecorView();
        if (localView != null && localView.getWindowToken() != null) {
            IBinder windowToken = localView.getWindowToken();
            InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public void SelectData(BaseTitleActivity context, Date date,  OnComfirm l){
        this.listener = l;
        // A null date means the current moment.
        if(date == null){
            Calendar.setTime(new Date());
        }else{
            Calendar.setTime(date);
        }
        // Date-only mode hides the time wheels, but onChanged still reads their current items, so
        // the stored hour and minute come from wherever those wheels last stood.
        hours.setVisibility(View.GONE);
        mins.setVisibility(View.GONE);
        init(false);
        if(!this.isShowing()){
            hideSoftInput(context);
            // The popup is shown only when it is not already open, centred on the window that
            // holds the activity's title bar.
            this.showAtLocation(context.getTitleBar(), Gravity.CENTER, 0, 0);
        }
    }

    public void SelectDataTime(BaseTitleActivity context, Date date, OnComfirm l){
        this.listener = l;
        if(date == null){
            Calendar.setTime(new Date());
        }else{
            Calendar.setTime(date);
        }
        hours.setVisibility(View.VISIBLE);
        mins.setVisibility(View.VISIBLE);
        init(true);
        if(!this.isShowing()){
            hideSoftInput(context);
            this.showAtLocation(context.getTitleBar(), Gravity.CENTER, 0, 0);
        }
    }

    private void init(boolean changeTime){
        // The listeners are detached while the day adapter is swapped and the wheels are
        // repositioned, then attached again at the end of init.
        years.removeChangingListener(wheelListener);
        months.removeChangingListener(wheelListener);
        days.removeChangingListener(wheelListener);
        hours.removeChangingListener(wheelListener);
        mins.removeChangingListener(wheelListener);

        // getActualMaximum on the loaded date gives the day count, e.g. 29 for February 2024 and
        // 28 for February 2023.
        NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(context, 1, Calendar.getActualMaximum(java.util.Calendar.DATE), "%02d日");
        numericWheelAdapter3.setTextColor(textColor);
        numericWheelAdapter3.setTextSize(textSize);
        numericWheelAdapter3.setTextColorCenter(textCenterColor);
        numericWheelAdapter3.setHeight(height);
        days.setViewAdapter(numericWheelAdapter3);

        years.setCurrentItem(Calendar.get(java.util.Calendar.YEAR) - MIN_YEAR);
        // Calendar.MONTH is 0-based, which matches the month wheel's item index (item 0 shows
        // 01月).
        months.setCurrentItem(Calendar.get(java.util.Calendar.MONTH));
        // Day wheel items start at day 1, so the index is the day minus 1.
        days.setCurrentItem(Calendar.get(java.util.Calendar.DAY_OF_MONTH) - 1);

        if(changeTime){
            hours.setCurrentItem(Calendar.get(java.util.Calendar.HOUR_OF_DAY));
            mins.setCurrentItem(Calendar.get(java.util.Calendar.MINUTE));

            years.addChangingListener(wheelListener);
            months.addChangingListener(wheelListener);
            days.addChangingListener(wheelListener);
            hours.addChangingListener(wheelListener);
            mins.addChangingListener(wheelListener);
        }else{
            years.addChangingListener(wheelListener);
            months.addChangingListener(wheelListener);
            days.addChangingListener(wheelListener);
        }
    }

    OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Converts item indexes back to calendar values: the year is offset by MIN_YEAR, the
            // month stays 0-based and the day gets plus 1.
            int selectYear = years.getCurrentItem() + MIN_YEAR;
            int selectMonth = months.getCurrentItem();
            int selectDay = days.getCurrentItem() + 1;

            if (wheel == years || wheel == months) {
                // Day 1 is used so that lenient rollover cannot move the month while its length is
                // being read. For example, day 31 of February would land in March and report
                // March's 31 days.
                Calendar2.set(selectYear, selectMonth, 1);
                int dcount = Calendar2.getActualMaximum(java.util.Calendar.DATE);
                NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(
                        context, 1, dcount, "%02d日");
                numericWheelAdapter.setTextColor(textColor);
                numericWheelAdapter.setTextSize(textSize);
                numericWheelAdapter.setTextColorCenter(textCenterColor);
                numericWheelAdapter.setHeight(height);
                days.setViewAdapter(numericWheelAdapter);
                // Clamps the day when the new month is shorter. With day 31 selected and February
                // 2024 chosen, dcount is 29, the wheel moves to item 28 and selectDay becomes 29.
                if (selectDay > dcount) {
                    days.setCurrentItem(dcount - 1);
                    selectDay = days.getCurrentItem() + 1;
                }
            }
            // Seconds and milliseconds stay as they were in the loaded date.
            Calendar.set(selectYear, selectMonth, selectDay, hours.getCurrentItem(), mins.getCurrentItem());
        }
    };

    @Override
    public void onClick(View v) {
        // Only the confirm button reports a date, and only when a listener is set. The cancel
        // button just falls through to dismiss.
        if(listener!=null){
            switch (v.getId()){
                case R.id.timepop_comfirm_button:
                    listener.comfirm(Calendar.getTime());
                    break;
            }
        }
        // dismiss runs on every click, whether or not a listener is set.
        dismiss();
    }
}
