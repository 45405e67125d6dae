/*
 * Formats a millisecond timestamp for display, picking a resource pattern by how far it lies from
 * now: today, yesterday, same calendar year, or older.
 */
package garneRio.EduYunClient.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.R;

public class DateFormatUtils {

    public static String getRelativeTime(Context context, long time) {
        String format;
        if (DateUtils.isToday(time)) {//是当天
            format = context.getResources().getString(R.string.time_format_today);
        } else if (DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS)) {//昨天
            format = context.getResources().getString(R.string.time_format_yesterday);
        } else {
            Calendar calendar1, calendar2;
            calendar1 = Calendar.getInstance();
            calendar2 = Calendar.getInstance();
            calendar1.setTime(new Date(time));
            calendar2.setTime(new Date());
            // Only the year field is compared, so any other day of this year, past or future, gets
            // the month pattern.
            if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)) {//当年
                format = context.getResources().getString(R.string.time_format_month);
            } else {
                format = context.getResources().getString(R.string.time_format_full);
            }
        }
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
    }

}
