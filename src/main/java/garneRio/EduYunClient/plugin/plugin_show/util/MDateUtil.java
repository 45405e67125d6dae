/*
 * Formats millisecond timestamps as Chinese relative or absolute labels for show lists, show
 * details and comments. Each formatter reads the current clock, and afterYesterday supplies the
 * boundary used to decide "昨天": midnight of the previous day in the default time zone. The three
 * SimpleDateFormat patterns are shared static fields.
 */
package garneRio.EduYunClient.plugin.plugin_show.util;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MDateUtil {

    public static final int SEC_TIME = 1000;
    public static final int MIN_TIME = 60 * SEC_TIME;
    public static final int HOUR_TIME = 60 * MIN_TIME;
    /**
     * 24 * HOUR_TIME is computed in int as 86,400,000 and then widened; YEAR_TIME is a fixed 365
     * days.
     */
    public static final long DAY_TIME = 24 * HOUR_TIME;
    public static final long YEAR_TIME = 365 * DAY_TIME;

    private static final SimpleDateFormat HH_mm = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static final SimpleDateFormat MM_dd_HH_mm = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    private static final SimpleDateFormat yyyy_MM_dd_HH_mm = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * 秀Item显示时间
     */
    public static String getListDate(long time) {
        // Non-positive times count as "just now", and so do future times, because their negative
        // elapsed value falls into the first branch.
        if (time <= 0)
            return "刚刚";
        long elapsed = System.currentTimeMillis() - time;
        if (elapsed < MIN_TIME) {
            return "刚刚";
        } else if (elapsed < HOUR_TIME) {
            return elapsed / MIN_TIME + "分钟前";
        } else if (elapsed < DAY_TIME) {
            return elapsed / HOUR_TIME + "小时前";
        } else if (elapsed < 2 * DAY_TIME) {
            if (afterYesterday(time)) {
                return "昨天";
            } else {
                return elapsed / DAY_TIME + "天前";
            }
        } else if (elapsed < YEAR_TIME) {
            return elapsed / DAY_TIME + "天前";
        } else {
            // Whole 365-day periods are counted, so 400 days gives "1年前".
            return elapsed / YEAR_TIME + "年前";
        }
    }

    /**
     * 秀详情显示时间
     */
    public static String getDetailDate(long time) {
        if (time <= 0)
            return null;
        long elapsed = System.currentTimeMillis() - time;
        // Under 24 hours the time can only be today or yesterday by the calendar, so isToday picks
        // the prefix; for example, 23:30 viewed at 08:00 the next day gives "昨天23:30".
        if (elapsed < DAY_TIME) {
            if (DateUtils.isToday(time)) {
                return "今天" + HH_mm.format(new Date(time));
            } else {
                return "昨天" + HH_mm.format(new Date(time));
            }
        } else if (elapsed < 2 * DAY_TIME) {
            if (afterYesterday(time)) {
                return "昨天" + HH_mm.format(new Date(time));
            }
            return MM_dd_HH_mm.format(new Date(time));
        } else if (elapsed < YEAR_TIME) {
            // Within a year the year is dropped, giving for example "03-15 14:05".
            return MM_dd_HH_mm.format(new Date(time));
        } else {
            return yyyy_MM_dd_HH_mm.format(new Date(time));
        }
    }

    /**
     * 评论显示时间
     */
    public static String getCommentDate(long time) {
        if (time <= 0)
            return null;
        // Decided only by calendar day and year, never by elapsed time, unlike the two methods
        // above.
        if (DateUtils.isToday(time)) {
            return "今天" + HH_mm.format(new Date(time));
        } else if (afterYesterday(time)) {//昨天
            return "昨天" + HH_mm.format(new Date(time));
        } else if (isThisYear(time)) {//今年
            return MM_dd_HH_mm.format(new Date(time));
        } else {
            return yyyy_MM_dd_HH_mm.format(new Date(time));
        }
    }

    /**
     * 判断时间在前天之后
     */
    public static boolean afterYesterday(long time) {
        Calendar yesCalendar = Calendar.getInstance();
        // Steps back 24 hours from now; the next line truncates that day to 00:00:00, but the
        // millisecond field keeps its value from the current clock.
        yesCalendar.setTimeInMillis(System.currentTimeMillis() - MDateUtil.DAY_TIME);//前一天
        yesCalendar.set(yesCalendar.get(Calendar.YEAR), yesCalendar.get(Calendar.MONTH), yesCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return time >= yesCalendar.getTimeInMillis();
    }

    private static boolean isThisYear(long time) {
        Calendar calendar = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Compares calendar years in the default time zone.
        return calendar.get(Calendar.YEAR) == c.get(Calendar.YEAR);
    }
}
