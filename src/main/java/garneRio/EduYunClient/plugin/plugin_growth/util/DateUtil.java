/*
 * Turns a millisecond timestamp into relative or absolute Chinese time labels for growth lists,
 * detail views and comments. The formatters compare the gap from System.currentTimeMillis() with
 * the duration constants, or check calendar days, and fall back to one of three shared
 * SimpleDateFormat patterns. afterYesterday supplies the "since yesterday's midnight" test that
 * all three formatters use.
 */
package garneRio.EduYunClient.plugin.plugin_growth.util;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Durations in milliseconds. DAY_TIME and YEAR_TIME are long, and a year is taken as a flat
     * 365 days.
     */
    public static final int SEC_TIME = 1000;
    public static final int MIN_TIME = SEC_TIME*60;
    public static final int HOUR_TIME = MIN_TIME *60;
    public static final long DAY_TIME = HOUR_TIME*24;
    public static final long YEAR_TIME = DAY_TIME*365;

    private static final SimpleDateFormat HH_mm = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static final SimpleDateFormat MM_dd_HH_mm = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    private static final SimpleDateFormat yyyy_MM_dd_HH_mm = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * 成长列表时间显示（刚刚、x分钟前、x小时前、昨天、x天前、x年前）
     * @param date 毫秒
     * @return
     */
    public static String getListDate(long date){
        // Non-positive timestamps count as just now. A future timestamp gives a negative gap and
        // also lands in the first branch below.
        if(date <=0) return "刚刚";
        long reckon = System.currentTimeMillis()-date;
        if(reckon < MIN_TIME){
            return "刚刚";
        }else if(reckon < HOUR_TIME){
            // Integer division truncates, so a gap of 150000 ms gives 150000 / 60000 = 2 minutes.
            return reckon / MIN_TIME+ "分钟前";
        }else if(reckon < DAY_TIME){
            return reckon / HOUR_TIME+ "小时前";
        }else if(reckon < 2 * DAY_TIME){
            // A gap of one to two days reads as yesterday only if the time is on or after
            // yesterday's midnight. Otherwise reckon / DAY_TIME is 1, which gives one day ago.
            if(afterYesterday(date)){
                return "昨天";
            }else {
                return reckon/DAY_TIME+"天前";
            }
        }else if(reckon<YEAR_TIME){
           return reckon/DAY_TIME+"天前";
        }else {
            return reckon/YEAR_TIME+"年前";
        }
    }

    public static String getDetailDate(long date){
        if(date <=0){
            return null;
        }
        long reckon = System.currentTimeMillis()-date;
        if(reckon <DAY_TIME){
            // Within 24 hours the time is either today or, having crossed midnight, yesterday, so
            // only isToday is checked.
            return (DateUtils.isToday(date)?"今天":"昨天")+HH_mm.format(new Date(date));
        }else if(reckon < 2*DAY_TIME){
            if(afterYesterday(date)){
                return "昨天"+HH_mm.format(new Date(date));
            }else {
                return MM_dd_HH_mm.format(new Date(date));
            }
        }else if(reckon < YEAR_TIME){
            return MM_dd_HH_mm.format(new Date(date));
        }else {
            return yyyy_MM_dd_HH_mm.format(new Date(date));
        }
    }

    /**
     *  评论列表时间显示
     * @param date  毫秒
     * @return
     */
    public static String getCommentDate(long date){
        // Unlike the gap-based formatters, this one chooses purely by calendar: today, yesterday,
        // the same calendar year, or else the full date.
        if(date <=0){
            return null;
        }else{
            if(DateUtils.isToday(date)){//显示  今天 12:13
               return "今天"+HH_mm.format(new Date(date));
            }else if(afterYesterday(date)){//显示  昨天 12:13
                return "昨天"+HH_mm.format(new Date(date));
            }else if(isThisYear(date)){//显示 3-16 12:13
                return MM_dd_HH_mm.format(new Date(date));
            }else{//显示 2018-3-16 12:13
                return yyyy_MM_dd_HH_mm.format(new Date(date));
            }
        }
    }

    /**
     * @param time 毫秒
     * @return 是否在昨天零点之后
     */
    public static boolean afterYesterday(long time) {
        Calendar calendar = Calendar.getInstance();
        // Steps back one day and then sets hour, minute and second to zero, which gives the start
        // of yesterday in the default time zone. Any time at or after it counts, including today
        // and future times.
        calendar.setTimeInMillis(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
        calendar.set(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);

        return time >= calendar.getTimeInMillis();
    }


    private static boolean isThisYear(long time) {
        Calendar now = Calendar.getInstance();
        // Only the YEAR field is compared, so late December and early January fall in different
        // years even when they are hours apart.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(time);
        return now.get(Calendar.YEAR) == date.get(Calendar.YEAR);
    }
}
