/*
 * Turns a creation timestamp into Chinese display text in three styles. A list style gives coarse
 * relative text such as minutes, hours, days or years ago. A detail style is driven by elapsed
 * milliseconds, and a comment style is driven by calendar boundaries. All three use the shared
 * constants, the static formatters and the boundary helpers isToday, afterYesterday and
 * isThisYear, which read the current clock on each call.
 */
package garneRio.EduYunClient.plugin.plugin_album.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * 一秒的毫秒数
     */
    public static final int SEC_TIME = 1000;
    /**
     * 一小时的毫秒数
     */
    public static final int HOUR_TIME = 3600000;
    /**
     * 一分钟的毫秒数
     */
    public static final int MIN_TIME = 60000;
    /**
     * 一天的毫秒数
     */
    public static final long DAY_TIME = HOUR_TIME * 24;
    /**
     * 一年的毫秒数
     */
    public static final long YEAR_TIME = DAY_TIME * 365;
    /**
     * The formatters are shared static instances that all the formatting methods reuse.
     */
    final static SimpleDateFormat HH_mm = new SimpleDateFormat("HH:mm", Locale.getDefault());
    final static SimpleDateFormat MM_dd_HH_mm = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    final static SimpleDateFormat yyyy_MM_dd_HH_mm = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());


    public static String getListDate(long createTime) {
        // A non-positive time, or a future one (negative diff, under MIN_TIME), yields "刚刚".
        if (createTime > 0) {
            long now = System.currentTimeMillis(), diff = now - createTime;
            if (diff < MIN_TIME) {
                return "刚刚";
            } else if (diff < HOUR_TIME) {
                // Integer division truncates, so a diff of 90 minutes gives 1 hour, and a diff of
                // 59 minutes gives 59 minutes.
                return diff / MIN_TIME + "分钟前";
            } else if (diff < DAY_TIME) {
                return diff / HOUR_TIME + "小时前";
            } else if (diff < DAY_TIME * 2) {
                // For a diff between 24 and 48 hours, the calendar decides. At 08:00 now, a time
                // 30 hours back is 02:00 two days ago, which is before yesterday's midnight, so
                // the result is "1天前".
                if (afterYesterday(createTime)) {
                    return "昨天";
                } else {
                    return diff / DAY_TIME + "天前";
                }
            } else if (diff < YEAR_TIME) {
                return diff / DAY_TIME + "天前";
            } else {
                // A year is a flat 365 days, so a diff of 400 days gives 1 year.
                return diff / YEAR_TIME + "年前";
            }
        }
        return "刚刚";
    }

    public static String getDetailDate(long createTime) {
        if (createTime > 0) {
            long now = System.currentTimeMillis(), diff = now - createTime;
            // A diff under 24 hours that is not after today's midnight must have fallen yesterday.
            if (diff < DAY_TIME) {
                if (isToday(createTime)) {//今天
                    return "今天" + HH_mm.format(new Date(createTime));
                }
                return "昨天" + HH_mm.format(new Date(createTime));
            } else if (diff < DAY_TIME * 2) {
                if (afterYesterday(createTime)) {
                    return "昨天" + HH_mm.format(new Date(createTime));//昨天
                } else {
                    return MM_dd_HH_mm.format(new Date(createTime));
                }
            } else if (diff < YEAR_TIME) {
                return MM_dd_HH_mm.format(new Date(createTime));
            }
            return yyyy_MM_dd_HH_mm.format(new Date(createTime));
        }
        // Callers get null for non-positive times, unlike getListDate.
        return null;
    }

    public static String getCommentDate(long createTime) {
        if (createTime > 0) {
            // The checks go from narrowest to widest. afterYesterday is also true for today, so
            // its order after isToday matters.
            if (isToday(createTime)) {
                return "今天" + HH_mm.format(new Date(createTime));
            } else if (afterYesterday(createTime)) {
                return "昨天" + HH_mm.format(new Date(createTime));
            } else if (isThisYear(createTime)) {
                return MM_dd_HH_mm.format(new Date(createTime));
            } else {
                return yyyy_MM_dd_HH_mm.format(new Date(createTime));
            }
        }
        return null;
    }

    /**
     * 判断是否在今天
     *
     * @param createTime 消息中的时间
     */
    public static boolean isToday(final long createTime) {
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.set(todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH), todayCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long today = todayCalendar.getTimeInMillis();
        // Only the lower bound is checked, so future times also count as today.
        if (createTime >= today) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是昨天之后
     *
     * @param createTime 消息中的时间
     */
    public static boolean afterYesterday(final long createTime) {
        Calendar yesterdayCalendar = Calendar.getInstance();
        // The clock goes back 24 hours, then the time of day is zeroed, giving the midnight that
        // starts yesterday. The check is true for anything from then on, including today.
        yesterdayCalendar.setTimeInMillis(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
        yesterdayCalendar.set(yesterdayCalendar.get(Calendar.YEAR), yesterdayCalendar.get(Calendar.MONTH), yesterdayCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long yesterday = yesterdayCalendar.getTimeInMillis();
        if (createTime >= yesterday) {
            return true;
        }
        return false;
    }

    /**
     * 判断时间是否在今年
     *
     * @param createTime 消息中的时间
     */
    public static boolean isThisYear(final long createTime) {
        Calendar thisDay = Calendar.getInstance();
        Calendar createCalendar = Calendar.getInstance();
        createCalendar.setTimeInMillis(createTime);
        // Both calendars use the default time zone, and only the year field is compared.
        if (thisDay.get(Calendar.YEAR) == createCalendar.get(Calendar.YEAR)) {
            return true;
        }
        return false;
    }
}
