/*
 * Shows one month as a fixed grid of day cells, seven per row, filling the leading and trailing
 * cells with days of the previous and next month. setDate stores the year, the month and a per-day
 * flag map, works out the weekday of the 1st and the month length, then rebinds every cell. Each
 * bind turns a cell position into a date on the shared mCalendar and hands it, with its MonthType,
 * to the cell holder. setUnnormalData and updateSelected rebind with a payload, so cells refresh
 * only their flag or selection state and keep their date.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.calendar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class MonthFrame extends RecyclerView {

    /**
     * Scratch calendar reused by setDate and by every cell bind; each call overwrites its date, so
     * a value set here only holds until the next set.
     */
    private final Calendar mCalendar = Calendar.getInstance(Locale.getDefault());
    /**
     * Flags keyed by day of month, starting at 1; missing keys read as false, and null leaves
     * every cell unflagged.
     */
    private SparseBooleanArray mUnnormal;
    private CalendarPanl mPanl;
    private DayAdapter dayAdapter;
    private int mYear;
    /**
     * Zero-based as in Calendar.MONTH, so 0 is January and 11 is December.
     */
    private int mMonth;
    private int maxDayOfMonth;
    /**
     * Calendar.DAY_OF_WEEK of the 1st, from 1 for Sunday to 7; the first firstDayWeek - 1 cells
     * belong to the previous month.
     */
    private int firstDayWeek;
    /**
     * The pool is set before the adapter is attached so cells can be recycled across frames; year
     * and month start at the current date until setDate is called.
     */
    public MonthFrame(Context context,CalendarPanl panl,RecycledViewPool recycledViewPool){
        super(context);
        mPanl = panl;
        setRecycledViewPool(recycledViewPool);
        mCalendar.setTime(new Date());
        mYear = mCalendar.get(Calendar.YEAR);
        mMonth = mCalendar.get(Calendar.MONTH);
        initView();
    }
    private void initView(){
        // Vertical scrolling is switched off so the grid stays fixed inside its parent.
        setLayoutManager(new GridLayoutManager(getContext(),7){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        setHasFixedSize(true);
        dayAdapter = new DayAdapter();
        setAdapter(dayAdapter);
    }
    /**
     * Must run before cells show real dates, since setDay reads the firstDayWeek and maxDayOfMonth
     * worked out here; the rebind without a payload resets every cell's date and flag.
     */
    public void setDate(int year,int month,SparseBooleanArray array){
        mUnnormal = array;
        mYear = year;
        mMonth = month;
        mCalendar.set(mYear,mMonth,1);
        firstDayWeek = mCalendar.get(Calendar.DAY_OF_WEEK);//得到这个月起始日期是周几
        maxDayOfMonth = mCalendar.getActualMaximum(Calendar.DATE);//获取当前月份的天数
        dayAdapter.notifyItemRangeChanged(0,dayAdapter.getItemCount());
    }

    public void setUnnormalData(SparseBooleanArray data){
        mUnnormal = data;
        dayAdapter.notifyItemRangeChanged(0,dayAdapter.getItemCount(), UPDATE_UNUSUAL);
    }

    public void updateSelected(){
        dayAdapter.notifyItemRangeChanged(0,dayAdapter.getItemCount(), UPDATE_SELECT);
    }
    /**
     * Payload tags that tell onBindViewHolder which partial refresh to do.
     */
    private final int UPDATE_SELECT = 1;
    private final int UPDATE_UNUSUAL = 2;
    private class DayAdapter extends Adapter<DayFrame> {

        @Override
        public DayFrame onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return DayFrame.getInstance(parent,mPanl);
        }

        @Override
        public void onBindViewHolder(@NonNull DayFrame holder, int position, @NonNull List<Object> payloads){
            if(payloads.isEmpty()){
                onBindViewHolder(holder,position);
            }else{
                // Only the first payload is read.
                switch ((Integer)payloads.get(0)){
                    case UPDATE_SELECT:
                        holder.updateSelected();
                        break;
                    case UPDATE_UNUSUAL:
                        setDayUnusual(holder);
                        break;
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull DayFrame holder, int position) {
            setDay(holder,position);
            setDayUnusual(holder);
        }

        private void setDayUnusual(DayFrame holder){
            // Flags apply only to current-month cells; cells from the months before and after are
            // always cleared.
            if(holder.getMonthType() == MonthType.CUR_MONTH && mUnnormal != null){
                holder.setDayUnusual(mUnnormal.get(holder.getDayInMonth(),false));
            }else{
                holder.setDayUnusual(false);
            }
        }

        private void setDay(DayFrame holder,int position){
            MonthType type;
            // Example: a month starting on Wednesday has firstDayWeek 4, so position 3 gives day 1
            // and positions 0 to 2 fall in the previous month.
            int day = position - (firstDayWeek - 1) + 1;
            if(position >= firstDayWeek - 1){ //本月日期
                if (day > maxDayOfMonth)//判断是否为下个月
                {
                    int year,month;
                    // December rolls over into January of the next year.
                    if(mMonth>=11){
                        year = mYear + 1;
                        month = 0;
                    }else{
                        year = mYear;
                        month = mMonth +1;
                    }
                    // In a 31-day month, position 34 gives day 32, which is shown as day 1 of the
                    // next month.
                    mCalendar.set(year,month,day-maxDayOfMonth);//设置为下个月
                    type = MonthType.NEXT_MONTH;
                }else{
                    mCalendar.set(mYear,mMonth,day);
                    type = MonthType.CUR_MONTH;
                }
            }else{//上月
                int year,month;
                if(mMonth==0){
                    year = mYear - 1;
                    month = 11;
                }else{
                    year = mYear;
                    month = mMonth-1;
                }
                mCalendar.set(year,month,1);
                int preMaxDayOfMonth = mCalendar.getActualMaximum(Calendar.DATE);
                // With firstDayWeek 4 and a 30-day previous month, positions 0, 1 and 2 give
                // preDay 27, 28 and 29, and so the dates 28, 29 and 30.
                int preDay = preMaxDayOfMonth - (firstDayWeek - 1) + position;
                mCalendar.set(year,month,preDay+1);
                type = MonthType.PRE_MONTH;
            }
            holder.setDate(mCalendar,type);
        }

        @Override
        public int getItemCount() {
            // Six rows of seven cover any month, since at most six leading cells plus 31 days fit
            // in 42.
            return 6 * 7;
        }
    }
}
