/*
 * Turns millisecond timestamps into Chinese display strings for lists, detail views and comments.
 * getListDate and getDetailDate choose their wording by time elapsed since now, while
 * getCommentDate goes by calendar day. All three use afterYesterday to decide whether a time still
 * counts as yesterday. Formatting uses shared SimpleDateFormat instances built with the device's
 * default locale.
 */
package garneRio.EduYunClient.ui.home.HomeMessage;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 日期工具类
 */

public class DateUtil {
    public static final int SEC_TIME = 1000;
    public static final int MIN_TIME= 1000 * 60;
    public static final int HOUR_TIME= 1000 * 60 * 60;
    /**
     * The L suffix makes the product a long, so YEAR_TIME (365 times this) is computed without int
     * overflow.
     */
    public static final long DAY_TIME = 1000 * 60 * 60 *24L;
    public static final long YEAR_TIME = 365 * DAY_TIME;

    public static final SimpleDateFormat HH_mm_ss = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private static final SimpleDateFormat HH_mm = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static final SimpleDateFormat MM_dd_HH_mm = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    private static final SimpleDateFormat yyyy_MM_dd_HH_mm = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * 时间格式日期转换用于列表展示
     * over 1Y:xxx年前
     * over 1D:xxx天前
     * over 1H:xxx小时前
     * over 1M:xxx分钟前
     * <60S:刚刚
     */
    public static String getListDate(long date) {
        if (date <= 0) {
            return "刚刚";
        }

        // A positive interval means the timestamp lies in the past.
        long interval = System.currentTimeMillis() - date;

        if (interval < 0) {
            // Times in the future get a full date rather than a relative phrase.
            return StringFormatUtil.getDateString(new Date(date));
        }
        if (interval < 60 * 1000) {
            return "刚刚";
        }

        if (interval < HOUR_TIME) {
            // Division truncates, e.g. 150,000 ms gives 2分钟前.
            return interval / (1000 * 60) + "分钟前";
        }

        if (interval < DAY_TIME) {
            return interval / (1000 * 60 * 60) + "小时前";
        }

        // Between 24 and 48 hours ago: 昨天 if on or after yesterday's midnight, otherwise 1天前.
        if (interval < 2 * DAY_TIME) {
            if(afterYesterday(date))
                return "昨天" ;
            else
                return interval / (1000 * 60 * 60 * 24) + "天前";
        }

        if (interval < YEAR_TIME) {
            return interval / (1000 * 60 * 60 * 24) + "天前";
        }

        // The long literal keeps the divisor from overflowing int before dividing; e.g. 400 days
        // ago gives 1年前.
        return interval / (1000L * 60 * 60 * 24 * 365) + "年前";
    }

    //一年内显示月日时分，一年以上显示年月日时分
    public static String getDetailDate(long date) {
        if (date <= 0) {
            return null;
        }

        long interval = System.currentTimeMillis() - date;

        // Under one day, future times included, the calendar decides between today and yesterday.
        if (interval < DAY_TIME) {
            if(DateUtils.isToday(date))
                return "今天" + HH_mm.format(new Date(date));
            else
                return "昨天" +  HH_mm.format(new Date(date));
        }

        // Between 24 and 48 hours, a time before yesterday's midnight falls through to month-day
        // format.
        if (interval < 2 * DAY_TIME) {
            if(afterYesterday(date))
                return "昨天"+  HH_mm.format(new Date(date));
            else
                return MM_dd_HH_mm.format(new Date(date));
        }

        if (interval < YEAR_TIME) {
            return MM_dd_HH_mm.format(new Date(date));
        }

        return yyyy_MM_dd_HH_mm.format(new Date(date));
    }

    /**
     * Decides purely by calendar day, so a time from just before midnight reads 昨天 even if it is
     * only minutes old.
     */
    public static String getCommentDate(long date) {
        if (date <= 0) {
            return null;
        }
        if (DateUtils.isToday(date)) {
            return "今天" + HH_mm.format(new Date(date));
        }

        if(afterYesterday(date))//是否昨天
            return "昨天"+  HH_mm.format(new Date(date));

        if(isThisYear(date))//是否今年
            return MM_dd_HH_mm.format(new Date(date));
        else
            return yyyy_MM_dd_HH_mm.format(new Date(date));

    }

    /**
     * 是否在昨天零点之后
     * @return true or false
     */
    public static boolean afterYesterday(long date) {
        Calendar calendar = Calendar.getInstance();
        // Steps back one day, then the next line keeps that date with the clock set to 00:00:00,
        // giving yesterday's midnight in the default time zone.
        calendar.setTimeInMillis(System.currentTimeMillis() - 24*60*60*1000);
        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return date >= calendar.getTimeInMillis();

    }

    //判断是否是本年
    private static boolean isThisYear(long date){
        Calendar now = Calendar.getInstance();
        Calendar data = Calendar.getInstance();
        data.setTimeInMillis(date);
        // Both calendars use the default time zone, so the year is compared as the user sees it.
        return now.get(Calendar.YEAR) == data.get(Calendar.YEAR);
    }

}
