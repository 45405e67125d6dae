/*
 * Turns epoch-millisecond timestamps and Date objects into Chinese display strings for lists,
 * comments and course schedules, and also offers helpers for time differences and string parsing.
 * Relative labels come from comparing the input with System.currentTimeMillis() at call time,
 * using the fixed millisecond spans declared at the top, where a year is 365 days. Calendar-day
 * checks go through Android's DateUtils.isToday, afterYesterday and isThisYear in the default time
 * zone. The formatters are static fields shared by all callers. The course-range methods compare
 * MM_dd output with strings from getYesterdayDate and getTomorrowDate, so those patterns must stay
 * identical.
 */
package garneRio.EduYunClient.support.util;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
@SuppressWarnings("all")
public class DateUtil {
    /**
     * Millisecond spans used as elapsed-time thresholds; MIN_TIME is 60,000.
     */
    public static final int SEC_TIME = 1000;
    public static final int MIN_TIME = SEC_TIME * 60;

    /**
     * HH_mm and hh_mm further down use the same 24-hour pattern and are separate shared instances.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat HH_mm_ss = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat HH_mm = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * HOUR_TIME is 3,600,000 as an int; DAY_TIME multiplies it to 86,400,000 before widening to
     * long, which still fits in an int.
     */
    public static final int HOUR_TIME = MIN_TIME * 60;
    public static final long DAY_TIME = HOUR_TIME * 24;
    /**
     * A fixed 365-day year of 31,536,000,000 ms, so leap years are not counted and year labels
     * drift slightly near boundaries.
     */
    public static final long YEAR_TIME = DAY_TIME * 365;

    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat MM_dd_HH_mm = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat yyyy_MM_dd_HH_mm = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat _yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat yyyy_MM_dd_HH_mm1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat yyyy_MM_dd_HH_mm_ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat yyyy_MM_dd_HH_mm3 = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat MM_dd_HH_mm1 = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat yyyy_MM_dd_HH_mm2 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat MM_dd = new SimpleDateFormat("MM月dd日", Locale.getDefault());
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat yyyy = new SimpleDateFormat("yyyy年", Locale.getDefault());
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat hh_mm = new SimpleDateFormat("HH:mm", Locale.getDefault());
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat MM_dd2 = new SimpleDateFormat("MM-dd", Locale.getDefault());
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat yyyy_MM_dd2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * 计算时间返回时间差
     */
    public static String getListDate(long time) {
        // Zero or negative timestamps fall through to "刚刚"; a future timestamp gives a negative
        // difference and also lands in the first branch.
        if (time > 0) {
            long currentTime = System.currentTimeMillis();
            long content = currentTime - time;
            if (content < MIN_TIME) {
                return "刚刚";
            } else if (content < HOUR_TIME) {
                return (content / MIN_TIME) + "分钟前";
            } else if (content < DAY_TIME) {
                // Integer division truncates: 150 minutes ago is 9,000,000 ms, and 9,000,000 /
                // 3,600,000 gives "2小时前".
                return (content / HOUR_TIME) + "小时前";
            } else if (content < 2 * DAY_TIME) {
                // Between 24 and 48 hours back the calendar decides: at or after yesterday's
                // midnight shows "昨天", otherwise the day count, which here is always 1, gives
                // "1天前".
                return afterYesterday(time) ? "昨天" : (content / DAY_TIME) + "天前";
            } else if (content < YEAR_TIME) {
                return (content / DAY_TIME) + "天前";
            }
            // Reached at 365 days or more; 800 days ago gives 69,120,000,000 / 31,536,000,000 = 2,
            // so "2年前".
            return (content / YEAR_TIME) + "年前";
        }
        return "刚刚";
    }

    /**
     * 计算时间差
     *
     * @param startDate    开始日期
     * @param endDate      结束日期
     * @param rangDateType rangDate 日期差距的类型 0: 相差秒数，1：相差分，2：相差小时 ,3 :相差天
     */
    public static long getDifference(Date startDate, Date endDate, int rangDateType) {
        long diffrence = 0;
        // Null on either side returns 0, which callers cannot tell apart from a real zero
        // difference.
        if (startDate == null || endDate == null)
            return 0;
        try {
            long statrTime = startDate.getTime();
            long endTime = endDate.getTime();
            long temp = 0;
            // Positive when endDate is later; a negative span stays negative because Java division
            // truncates toward zero, so -90 seconds in minutes gives -1.
            temp = endTime - statrTime;
            // Any rangDateType outside 0 to 3 leaves diffrence at 0. Example: a 25-hour span with
            // type 3 gives 90,000,000 / 86,400,000 = 1.
            if (rangDateType == 0) { // 相差秒数
                diffrence = temp / 1000;
            } else if (rangDateType == 1) { // 相差分
                diffrence = temp / (1000 * 60);
            } else if (rangDateType == 2) { // 相差小时
                diffrence = temp / (1000 * 60 * 60);
            } else if (rangDateType == 3) { // 相差天数
                diffrence = temp / (1000 * 60 * 60 * 24);
            }
            return diffrence;
        } catch (Exception e) {
            e.printStackTrace();
            return diffrence;
        }
    }

    /**
     * 将毫秒数解析为"x分x秒"格式（不足一小时的部分）
     *
     * @param milliSecond 指定的毫秒数
     */
    public static String parseMillisecone(long milliSecond) {
        String result_Date = null;
        try {
            // Whole days and whole hours are stripped before dividing, so only the minutes inside
            // the current hour remain; 3,725,000 ms (1 h 2 min 5 s) yields 2 here and 5 seconds on
            // the next line, giving "2分5秒". Negative input keeps Java's remainder sign and
            // produces negative parts.
            long minutes = (milliSecond % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60) / (1000 * 60);
            long second = ((milliSecond % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60) / 1000;
            result_Date = minutes + "分" + second + "秒";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result_Date;
    }

    /**
     * 将日期字符串格式化为 yyyy-MM-dd
     */
    public static String getyyyy_MM_dd(String date) {
        // StringFormatUtil.getDate turns the string into a Date, which the shared yyyy-MM-dd
        // formatter then renders without any time part.
        Date data = StringFormatUtil.getDate(date);
        return _yyyy_MM_dd.format(data);
    }

    /**
     * 将日期字符串格式化为 yyyy-MM-dd HH:mm:ss
     */
    public static String getyyyy_MM_dd_HH_mm_ss(String date) {
        // Same parsing route as getyyyy_MM_dd, but keeps the time to the second.
        Date data = StringFormatUtil.getDate(date);
        return yyyy_MM_dd_HH_mm_ss.format(data);
    }

    /**
     * 将时间戳格式化为 yyyy年MM月dd日 HH:mm
     */
    public static String getTimeDate(long currentTime) {
        // These three timestamp formatters accept any long, including zero or negatives, and
        // differ only in the separator pattern.
        Date date = new Date(currentTime);
        return yyyy_MM_dd_HH_mm1.format(date);
    }

    /**
     * 将时间戳格式化为 yyyy.MM.dd HH:mm
     */
    public static String getTimeDate1(long currentTime) {
        Date date = new Date(currentTime);
        return yyyy_MM_dd_HH_mm3.format(date);
    }

    /**
     * 将时间戳格式化为 yyyy-MM-dd HH:mm
     */
    public static String getTimeDate2(long currentTime) {
        Date date = new Date(currentTime);
        return yyyy_MM_dd_HH_mm.format(date);
    }

    /**
     * 消息列表格式显示的时间
     * 汇总显示按照时间显示
     */
    public static String getDetailDate(long dateTime) {
        // Non-positive timestamps return null rather than an empty string, so callers must handle
        // null.
        if (dateTime > 0) {
            long currentTime = System.currentTimeMillis();
            long content = currentTime - dateTime;
            // Any time less than a day ago, or any future time, lands here; a future time not
            // dated today shows "明天" plus HH:mm.
            if (content < DAY_TIME) {
                if (DateUtils.isToday(dateTime)) return "今天" + HH_mm.format(new Date(dateTime));
                return (content < 0 ? "明天" : "昨天") + HH_mm.format(new Date(dateTime));
            } else if (content < 2 * DAY_TIME) {
                if (afterYesterday(dateTime)) return "昨天" + HH_mm.format(new Date(dateTime));
                return MM_dd_HH_mm.format(new Date(dateTime));
            } else if (content < YEAR_TIME) {
                return MM_dd_HH_mm.format(new Date(dateTime));
            } else {
                return yyyy_MM_dd_HH_mm.format(new Date(dateTime));
            }
        }
        return null;
    }

    /**
     * 留言列表格式显示的时间
     * 格式规范
     */
    public static String getCommentDate(long dateTime) {
        // Unlike getDetailDate, every branch here is calendar based rather than elapsed-time
        // based.
        if (dateTime > 0) {
            // isToday must be tested first because afterYesterday also holds for any moment today,
            // which would otherwise be labelled "昨天".
            if (DateUtils.isToday(dateTime)) return "今天" + HH_mm.format(new Date(dateTime));
            else if (afterYesterday(dateTime)) {
                return "昨天" + HH_mm.format(new Date(dateTime));
            } else if (isThisYear(dateTime)) {
                return MM_dd_HH_mm.format(new Date(dateTime));
            } else {
                return yyyy_MM_dd_HH_mm.format(new Date(dateTime));
            }
        }
        return null;
    }

    /**
     * 学校生活列表格式显示的时间
     * 格式规范
     */
    public static String getSchoolLivelyDate(long dateTime) {
        if (dateTime > 0) {
            // The long is passed straight to format, which DateFormat accepts as a Number of epoch
            // milliseconds; today shows only the time, this year only month-day, older entries the
            // full date, with no prefix word.
            if (DateUtils.isToday(dateTime)) return HH_mm.format(dateTime);
            if (isThisYear(dateTime)) return MM_dd2.format(dateTime);
            return yyyy_MM_dd2.format(dateTime);
        }
        return null;
    }

    /**
     * 判断时间是否不早于昨天零点
     */
    public static boolean afterYesterday(long dateTime) {
        // Builds the threshold as yesterday's date at 00:00:00 in the default time zone: 24 hours
        // are subtracted from now, then hour, minute and second are reset while year, month and
        // day are kept.
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTimeInMillis(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
        dateCalendar.set(dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH), dateCalendar.get(Calendar.DATE), 0, 0, 0);
        // Any later moment, including today and future times, returns true.
        return dateTime >= dateCalendar.getTimeInMillis();
    }

    /**
     * 是否是今年
     */
    private static boolean isThisYear(long dateTime) {
        Calendar nowDate = Calendar.getInstance();
        // Only the YEAR fields are compared, so a moment on the last day of the previous year is
        // not this year even if it was an hour ago.
        Calendar oldDate = Calendar.getInstance();
        oldDate.setTimeInMillis(dateTime);
        return nowDate.get(Calendar.YEAR) == oldDate.get(Calendar.YEAR);
    }

    /**
     * 根据日期字符串，解析为相应的时间戳
     *
     * @param date         日期字符串
     * @param resultFormat 日期字符串的格式
     * @return 时间戳（秒）
     */
    public static String date2TimeStamp(String date, String resultFormat) {
        try {
            // The pattern is built on each call with the default locale; an unparseable string or
            // pattern is caught and yields an empty string instead of an exception.
            SimpleDateFormat sdf = new SimpleDateFormat(resultFormat);
            // Milliseconds are truncated to whole seconds; with a UTC default zone, "1970-01-02"
            // and "yyyy-MM-dd" give "86400".
            return String.valueOf(sdf.parse(date).getTime() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取我的课程的课程单独的时间显示规范
     */
    public static String getMyCourseDate(long dateTime) {
        if (dateTime > 0) {
            long currentTime = System.currentTimeMillis();
            long content = currentTime - dateTime;
            // Anything under 48 hours old, and any future time, gets month-day only; both outcomes
            // of the afterYesterday check produce the same string.
            if (content < DAY_TIME) {
                return MM_dd.format(new Date(dateTime));
            } else if (content < 2 * DAY_TIME) {
                return afterYesterday(dateTime) ? MM_dd.format(new Date(dateTime)) : MM_dd.format(new Date(dateTime));
            } else if (content < YEAR_TIME) {
                return yyyy_MM_dd.format(new Date(dateTime));
            } else {
                return yyyy_MM_dd.format(new Date(dateTime));
            }
        }
        return null;
    }

    /**
     * 获取我的课程列表的时间段显示
     */
    public static String getMyCourseListTimeInfo(long startTime, long endTime) {
        if (startTime > 0) {
            long currentTime = System.currentTimeMillis();
            // Measured from now toward the start, so a future start is positive and any past start
            // is negative.
            long content = startTime - currentTime;
            // These MM月dd日 strings ignore year and time, so "same day" below means the same month
            // and day; they match the pattern of getYesterdayDate and getTomorrowDate.
            String startMonth = MM_dd.format(new Date(startTime));
            String endMonth = MM_dd.format(new Date(endTime));
            //计算年差
            long year = content / YEAR_TIME;
            if (DateUtils.isToday(startTime)) {
                // Only a start and end on the same month-day get the "今天" time range; otherwise
                // just the two dates are shown.
                if (startMonth.equals(endMonth)) {
                    return "今天 " + hh_mm.format(new Date(startTime)) + " - " + hh_mm.format(new Date(endTime));
                }
                return MM_dd.format(new Date(startTime)) + " - " + MM_dd.format(new Date(endTime));
            } else if (afterYesterday(startTime)) {
                String yesterday = getYesterdayDate();
                String tomorrow = getTomorrowDate();
                if (startMonth.equals(tomorrow)) {
                    if (startMonth.equals(endMonth)) {
                        return "明天 " + hh_mm.format(new Date(startTime)) + " - " + hh_mm.format(new Date(endTime));
                    }
                    return MM_dd.format(new Date(startTime)) + " - " + MM_dd.format(new Date(endTime));
                } else if (startMonth.equals(yesterday)) {
                    if (startMonth.equals(endMonth)) {
                        return "昨天 " + hh_mm.format(new Date(startTime)) + " - " + hh_mm.format(new Date(endTime));
                    }
                    return MM_dd.format(new Date(startTime)) + " - " + MM_dd.format(new Date(endTime));
                }
                // Later days that are neither yesterday nor tomorrow show the date plus a time
                // range.
                if (startMonth.equals(endMonth)) {
                    return MM_dd.format(new Date(startTime)) + " " + hh_mm.format(new Date(startTime)) + " - " + hh_mm.format(new Date(endTime));
                }
                return MM_dd.format(new Date(startTime)) + " - " + MM_dd.format(new Date(endTime));
            } else if (year < 1) {
                if (startMonth.equals(endMonth)) {
                    return MM_dd_HH_mm1.format(new Date(startTime)) + " - " + hh_mm.format(new Date(endTime));
                } else {
                    return MM_dd.format(new Date(startTime)) + " - " + MM_dd.format(new Date(endTime));
                }
            } else {
                if (startMonth.equals(endMonth)) {
                    // The date and the start time are concatenated with no space between them.
                    return yyyy_MM_dd.format(new Date(startTime)) + hh_mm.format(new Date(startTime)) + " - " + hh_mm.format(new Date(endTime));
                } else {
                    // Only the start carries the year; the end shows month-day.
                    return yyyy_MM_dd.format(new Date(startTime)) + " - " + MM_dd.format(new Date(endTime));
                }
            }
        }
        return null;
    }


    /**
     * 获取我的课程简单的时间段显示
     */
    public static String getMyCourseJustDurationDate(long startTime, long endTime) {
        if (startTime > 0) {
            long currentTime = System.currentTimeMillis();
            // Measured from start to now, so a future start is negative and takes the short
            // month-day form; only starts at least 365 days in the past show years.
            long content = currentTime - startTime;
            if (content < YEAR_TIME) {
                return MM_dd.format(new Date(startTime)) + " - " + MM_dd.format(new Date(endTime));
            } else {
                return yyyy_MM_dd.format(new Date(startTime)) + " - " + yyyy_MM_dd.format(new Date(endTime));
            }
        }
        return null;
    }

    /**
     * 获取我的课程详情的课程单独的时间显示规范
     */
    public static String getMyCourseDetailTimeInfo(long startTime, long endTime) {
        if (startTime > 0) {
            long currentTime = System.currentTimeMillis();
            // Same branch structure as getMyCourseListTimeInfo; the differences lie in what some
            // branches print.
            long content = startTime - currentTime;
            String startMonth = MM_dd.format(new Date(startTime));
            String endMonth = MM_dd.format(new Date(endTime));
            //计算年差
            long year = content / YEAR_TIME;
            if (DateUtils.isToday(startTime)) {
                if (startMonth.equals(endMonth)) {
                    return "今天 " + hh_mm.format(new Date(startTime)) + " - " + hh_mm.format(new Date(endTime));
                }
                return MM_dd.format(new Date(startTime)) + " - " + MM_dd.format(new Date(endTime));
            } else if (DateUtil.afterYesterday(startTime)) {
                String yesterday = getYesterdayDate();
                String tomorrow = getTomorrowDate();
                if (startMonth.equals(tomorrow)) {
                    if (startMonth.equals(endMonth)) {
                        return "明天 " + hh_mm.format(new Date(startTime)) + " - " + hh_mm.format(new Date(endTime));
                    }
                    return MM_dd.format(new Date(startTime)) + " - " + MM_dd.format(new Date(endTime));
                } else if (startMonth.equals(yesterday)) {
                    if (startMonth.equals(endMonth)) {
                        return "昨天 " + hh_mm.format(new Date(startTime)) + " - " + hh_mm.format(new Date(endTime));
                    }
                    return MM_dd.format(new Date(startTime)) + " - " + MM_dd.format(new Date(endTime));
                }
                // Unlike the list variant, a later day in this branch shows dates only, even when
                // start and end share a day.
                return MM_dd.format(new Date(startTime)) + " - " + MM_dd.format(new Date(endTime));
            } else if (year < 1) {
                if (startMonth.equals(endMonth)) {
                    return MM_dd_HH_mm1.format(new Date(startTime)) + " - " + hh_mm.format(new Date(endTime));
                } else {
                    // Different days here keep the time on both ends, where the list variant shows
                    // dates only.
                    return MM_dd_HH_mm1.format(new Date(startTime)) + " - " + MM_dd_HH_mm1.format(new Date(endTime));
                }
            } else {
                if (startMonth.equals(endMonth)) {
                    return yyyy_MM_dd.format(new Date(startTime)) + hh_mm.format(new Date(startTime)) + " - " + hh_mm.format(new Date(endTime));
                } else {
                    // Different days a year or more ahead show full year, date and time on both
                    // ends.
                    return yyyy_MM_dd_HH_mm2.format(new Date(startTime)) + " - " + yyyy_MM_dd_HH_mm2.format(new Date(endTime));
                }
            }
        }
        return null;
    }

    /**
     * Compares year, month and day of month in the default time zone, so two times on the same
     * calendar day match regardless of hour; the chained checks stop at the first field that
     * differs.
     */
    public static boolean isSameDate(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        boolean isSameDate = isSameMonth && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
        return isSameDate;
    }

    /**
     * Calendar arithmetic keeps the previous day correct across month and year boundaries, and the
     * MM月dd日 pattern matches MM_dd so the course methods can compare strings directly.
     */
    public static String getYesterdayDate() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        return sdf.format(c.getTime());
    }

    /**
     * Mirror of getYesterdayDate one day forward, with the same pattern in the default locale.
     */
    public static String getTomorrowDate() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        return sdf.format(c.getTime());
    }

}
