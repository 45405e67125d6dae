/*
 * Formats a timestamp with a date pattern read from string resources, chosen by how far the
 * timestamp lies from now: today, yesterday, earlier this year or an earlier year. Both methods
 * use the same branching and differ only in which four resource patterns they read. The growth
 * variant uses the "_ex" patterns and the full this-year pattern. Neither method keeps state, and
 * each call builds its own formatter in the device's default locale.
 */
package garneRio.EduYunClient.plugin.plugin_album.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.R;

public class DateFormatUtils {

    /**
     * 根据本地时间差距某个固定时间的格式按照 时间是今天、时间是昨天、时间是本年内、时间是往年 标记日期
     */
    public static String getRelativeTime(Context context,long millis) {
        String format;
        if (DateUtils.isToday(millis)) {
            format = context.getResources().getString(R.string.time_format_today);
        } else if (DateUtils.isToday(millis + DateUtils.DAY_IN_MILLIS)) {
            // Shifting the time forward one day and asking whether that lands today marks it as
            // yesterday; for example, 23:00 yesterday plus 24 hours is 23:00 today.
            format = context.getResources().getString(R.string.time_format_yesterday);
        } else {
            Calendar millisC = Calendar.getInstance();
            Calendar nowC = Calendar.getInstance();
            millisC.setTime(new Date(millis));
            nowC.setTime(new Date());
            // Only the calendar year is compared, so a 31 December time viewed on 1 January falls
            // to the full pattern.
            if (millisC.get(Calendar.YEAR) == nowC.get(Calendar.YEAR)) {
                format = context.getResources().getString(R.string.time_format_month);
            } else {
                format = context.getResources().getString(R.string.time_format_full);
            }
        }
        // The pattern text comes from resources, so the output layout is decided there rather than
        // in code.
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
        // The same millis drives both the branch choice and the formatted text.
        return df.format(new Date(millis));
    }
    public static String getRelativeTimeForGrowth(Context context,long millis) {
        String format;
        if (DateUtils.isToday(millis)) {
            format = context.getResources().getString(R.string.time_format_today_ex);
        } else if (DateUtils.isToday(millis + DateUtils.DAY_IN_MILLIS)) {
            format = context.getResources().getString(R.string.time_format_yesterday_ex);
        } else {
            Calendar millisC = Calendar.getInstance();
            Calendar nowC = Calendar.getInstance();
            millisC.setTime(new Date(millis));
            nowC.setTime(new Date());
            if (millisC.get(Calendar.YEAR) == nowC.get(Calendar.YEAR)) {
                format = context.getResources().getString(R.string.time_format_this_year_full);
            } else {
                format = context.getResources().getString(R.string.time_format_full_ex);
            }
        }
        // Uses the same branching as above; only the resource keys differ.
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
        return df.format(new Date(millis));
    }
}
