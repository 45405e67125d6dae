/*
 * Lets the user pick a start or end date-time for one TextView and keeps the pair consistent.
 * chooseTime opens a SelectDateTime picker seeded with the stored date or with now, and the picker
 * calls comfirm. comfirm stores the choice, has updateData show it or a warning, and then rolls
 * the choice back if the range is invalid. NUMBER, set by the constructor or setData, selects
 * which of start and end each step touches.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.selectdate;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.HostInterfaceImpl;

public class SelectStartAndEndTime implements SelectDateTime.OnComfirm{
    private Date now;
    private BaseTitleActivity context;
    private SelectDateTime dateTime;
    private TextView textView;
    public static final int START = 1;
    public static final int END = 0;
    private Date start;
    private Date end;
    /**
     * Any value other than START is treated as END everywhere.
     */
    private int NUMBER;//1表示是start，0表示是end
    /**
     * Minute precision, used both for display and for the equal-time check, so two times within
     * the same minute count as equal.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public SelectStartAndEndTime(SelectDateTime dateTime,Date now, BaseTitleActivity context, TextView t, int number) {
        this.dateTime = dateTime;
        this.now = now;
        this.context = context;
        this.textView = t;
        this.NUMBER = number;
    }

    /**
     * Replaces every setting, so one instance can serve both sides. start and end both become set,
     * and the range checks apply, only when the same instance handled each side.
     */
    public void setData(SelectDateTime dateTime,Date now, BaseTitleActivity context, TextView t, int number) {
        this.dateTime = dateTime;
        this.now = now;
        this.context = context;
        this.textView = t;
        this.NUMBER = number;
    }

    @Override
    public void comfirm(Date result) {
        Date previous = (NUMBER == START) ? start : end;
        if (NUMBER == START) {
            // The chosen date is stored, and put back to the previous one if updateData rejects it.
            this.start = result;
        } else {
            this.end = result;
        }
        updateData(textView);
        // Repeats updateData's two checks. For example, start 09:30:10 and end 09:30:50 pass the
        // first check, but both format as 09:30 on the same day, so the new value is dropped.
        if ((end != null) && (start != null) && (end.getTime() < start.getTime()
                || simpleDateFormat.format(start).equals(simpleDateFormat.format(end)))) {
            if (NUMBER == START) {
                this.start = previous;
            } else {
                this.end = previous;
            }
        }
    }

    public void chooseTime(HostInterfaceImpl instance) {
        // The picker taken from instance replaces the one given to the constructor or setData.
        dateTime = instance.getSelectDateTime(context);
        if (NUMBER == START) {
            if (start == null) {
                dateTime.SelectDataTime(context.getTitleBar(), now, this);
            } else {
                dateTime.SelectDataTime(context.getTitleBar(), start, this);
            }
        } else {
            if (end == null) {
                dateTime.SelectDataTime(context.getTitleBar(), now, this);
            } else {
                dateTime.SelectDataTime(context.getTitleBar(), end, this);
            }
        }
    }

    private void updateData(TextView textView) {
        if ((end != null) && (start != null)) {
            // On a rejected range the text view keeps its old text and comfirm restores the
            // stored date.
            if (end.getTime() < start.getTime()) {
                HostImpl.getHostInterface(context).showMessage("结束时间不可以小于开始时间哦~");
            } else if (simpleDateFormat.format(start).equals(simpleDateFormat.format(end))) {
                HostImpl.getHostInterface(context).showMessage("结束时间不可以等于开始时间哦~");
            } else {
                if (NUMBER == START) {
                    textView.setText(simpleDateFormat.format(start));
                } else {
                    textView.setText(simpleDateFormat.format(end));
                }
            }
        } else {
            if (start != null) {
                textView.setText(simpleDateFormat.format(start));
            }
            if (end != null) {
                textView.setText(simpleDateFormat.format(end));
            }
        }
    }
}
