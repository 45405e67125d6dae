/*
 * Formats a millisecond timestamp in the default locale with one of four string-resource patterns.
 * The pattern depends on whether the time falls today, yesterday, earlier in the current calendar
 * year, or in another year.
 */
package garneRio.EduYunClient.plugin.plugin_chat.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.R;

public class DateFormatUtils {
    public static String getRelativeTime(Context context, long time) {
        String pattern;
        if (DateUtils.isToday(time)) {
            pattern = context.getResources().getString(R.string.time_format_today);
        } else if (DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS)) {
            pattern = context.getResources().getString(R.string.time_format_yesterday);
        } else {
            Calendar timeCalender = Calendar.getInstance();
            Calendar nowCalender = Calendar.getInstance();
            Date date = new Date(time);
            Date nDate = new Date();
            timeCalender.setTime(date);
            nowCalender.setTime(nDate);
            // Only the calendar year is compared, so any time this year that is neither today nor
            // yesterday uses the month pattern, including future times.
            if (timeCalender.get(Calendar.YEAR) == nowCalender.get(Calendar.YEAR)) {
                pattern = context.getResources().getString(R.string.time_format_month);
            } else {
                pattern = context.getResources().getString(R.string.time_format_full);
            }
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(time));
    }
}
