/*
 * Turns course start and end times, given as strings, Dates or a MyCourseBean, into display text
 * for course lists, course details and teacher education records. Most methods parse each string
 * with StringFormatUtil.getDate and format the resulting Date. The list and detail methods go
 * further: they re-format the Date as a date-time string, convert it back through
 * DateUtil.date2TimeStamp, multiply the number by 1000 and hand both values to a DateUtil
 * time-info formatter. The relative-label methods compare the start against the current clock, so
 * their output changes with when they are called. The class holds no state.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.utils;

import android.text.format.DateUtils;

import java.util.Date;

import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseBean;
import garneRio.EduYunClient.support.util.DateUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 描述：课程信息处理
 */

public class MyCourseInfoUtils {

    /**
     * Builds list text as an optional live-status prefix, then the time range from
     * DateUtil.getMyCourseListTimeInfo, then an optional duration suffix; isAttache true drops
     * both the prefix and the suffix.
     */
    public static String getCourseInfoText(MyCourseBean t, boolean isAttache) {
        StringBuilder time = new StringBuilder();
        if (!isAttache) {
            //直播状态标识
            int liveStatus = t.getLive_status();
            // Only live_status 0 and 1 add a label; any other value adds nothing and the text
            // starts with the time range.
            switch (liveStatus) {
                case 0:
                    time.append("").append("等待开课  ");
                    break;
                case 1:
                    time.append("").append("正在上课  ");
                    break;
            }
        }
        //拼接日期（年月日）
        String startTime = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(t.getStart_time()));
        String endTime = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(t.getEnd_time()));
        // The value from date2TimeStamp is a string, so Long.parseLong throws
        // NumberFormatException if it is not numeric; the product with 1000 is what
        // getMyCourseListTimeInfo receives for both start and end.
        time.append(DateUtil.getMyCourseListTimeInfo(Long.parseLong(DateUtil.date2TimeStamp(startTime, "yyyy-MM-dd HH:mm:ss")) * 1000, Long.parseLong(DateUtil.date2TimeStamp(endTime, "yyyy-MM-dd HH:mm:ss")) * 1000));

        // time_span is appended as it is, so a null field shows as "null分钟".
        if (!isAttache)
            time.append(" ").append(t.time_span).append("分钟 ");

        return time.toString();
    }

    /**
     * Same range-plus-duration text as getCourseInfoText, but from raw strings, with no status
     * prefix, and the duration is always appended.
     */
    public static String getCourseNoHeadTypeInfoText(String startTimeStr,
                                                     String endTimeStr,
                                                     String time_span) {
        StringBuilder time = new StringBuilder();

        //拼接日期（年月日）
        String startTime = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(startTimeStr));
        String endTime = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(endTimeStr));
        time.append(DateUtil.getMyCourseListTimeInfo(Long.parseLong(DateUtil.date2TimeStamp(startTime, "yyyy-MM-dd HH:mm:ss")) * 1000, Long.parseLong(DateUtil.date2TimeStamp(endTime, "yyyy-MM-dd HH:mm:ss")) * 1000));

        time.append(" ").append(time_span).append("分钟 ");
        return time.toString();
    }

    /**
     * Variant of getCourseInfoText: only live_status 1 yields a prefix, and type 2 suppresses it
     * even when isAttache is false; the duration suffix still depends only on isAttache.
     */
    public static String getCourseInfoTextForEduCenter(MyCourseBean t, boolean isAttache, int type) {
        StringBuilder time = new StringBuilder();
        if (!isAttache && type != 2) {
            //直播状态标识
            int liveStatus = t.getLive_status();
            switch (liveStatus) {
                case 1:
                    time.append("").append("正在上课  ");
                    break;
            }
        }
        //拼接日期（年月日）
        String startTime = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(t.getStart_time()));
        String endTime = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(t.getEnd_time()));
        time.append(DateUtil.getMyCourseListTimeInfo(Long.parseLong(DateUtil.date2TimeStamp(startTime, "yyyy-MM-dd HH:mm:ss")) * 1000, Long.parseLong(DateUtil.date2TimeStamp(endTime, "yyyy-MM-dd HH:mm:ss")) * 1000));

        if (!isAttache)
            time.append(" ").append(t.time_span).append("分钟 ");

        return time.toString();
    }

    /**
     * Returns the detail-style range from DateUtil.getMyCourseDetailTimeInfo using the same parse,
     * re-format and timestamp round trip as the list methods.
     */
    public static String getClassCourseDurationTime(String startTime, String endTime) {
        String startTimeStr = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(startTime));
        String endTimeStr = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(endTime));
        return DateUtil.getMyCourseDetailTimeInfo(Long.parseLong(DateUtil.date2TimeStamp(startTimeStr, "yyyy-MM-dd HH:mm:ss")) * 1000, Long.parseLong(DateUtil.date2TimeStamp(endTimeStr, "yyyy-MM-dd HH:mm:ss")) * 1000);
    }

    /**
     * Formats a range as "start - end". When both ends fall on the same date, the start gets a
     * relative label and the end shows only its clock time. Otherwise both ends show full dates if
     * either is outside the current year, and MM_dd if both are inside it.
     */
    public static String getClassCourseTime(String startTime, String endTime) {
        String desStart;
        String desEnd;
        Date startDate = StringFormatUtil.getDate(startTime);
        Date endDate = StringFormatUtil.getDate(endTime);
        long startTimelong = startDate.getTime();
        long endTimelong = endDate.getTime();
        Date nowDate = new Date();
        if (DateUtil.isSameDate(startDate, endDate)) {
            // startToNow is negative for a future start, so every future start on the same date
            // enters the first branch. Example: now 10:00, course from 20:00 to 21:30 yesterday
            // gives 14h, not today, in the past and under 24h, so the result is "昨天  20:00 -
            // 21:30".
            long startToNow = System.currentTimeMillis() - startTimelong;
            if (startToNow < 24 * 3600 * 1000) {
                if (DateUtils.isToday(startTimelong)) {
                    desStart = "今天" + "  " + DateUtil.HH_mm.format(startDate);
                } else if (startTimelong < nowDate.getTime() && Math.abs(nowDate.getTime() - startTimelong) < 24 * 3600 * 1000) {
                    desStart = "昨天" + "  " + DateUtil.HH_mm.format(startDate);
                } else if (Math.abs(startTimelong - nowDate.getTime()) < 24 * 3600 * 1000) {
                    desStart = "明天" + "  " + DateUtil.HH_mm.format(startDate);
                } else
                    desStart = DateUtil.MM_dd_HH_mm1.format(startDate);
            } else if (startToNow < 365L * 24 * 3600 * 1000) {
                desStart = DateUtil.MM_dd_HH_mm1.format(startDate);
            } else
                desStart = DateUtil.yyyy_MM_dd_HH_mm2.format(startDate);

            desEnd = DateUtil.HH_mm.format(endDate);
        } else {
            // Date.getYear is compared with the current Date, so this is a calendar-year check for
            // each end, not a span length check.
            if (startDate.getYear() != nowDate.getYear() || endDate.getYear() != nowDate.getYear()) {
                //不同一天，且有时间不在今年
                desStart = DateUtil.yyyy_MM_dd_HH_mm2.format(startDate);
                desEnd = DateUtil.yyyy_MM_dd_HH_mm2.format(endDate);
            } else {
                //同在今年
                desStart = StringFormatUtil.MM_dd.format(startDate);
                desEnd = StringFormatUtil.MM_dd.format(endDate);
            }
        }
        return desStart + " - " + desEnd;
    }

    /**
     * Same logic as getClassCourseTime; the only difference is that the same-year, different-day
     * branch keeps the hour and minute through MM_dd_HH_mm.
     */
    public static String getCourseDetailTime(String startTime, String endTime) {
        String desStart;
        String desEnd;
        Date startDate = StringFormatUtil.getDate(startTime);
        Date endDate = StringFormatUtil.getDate(endTime);
        long startTimelong = startDate.getTime();
        long endTimelong = endDate.getTime();
        Date nowDate = new Date();
        if (DateUtil.isSameDate(startDate, endDate)) {
            long startToNow = System.currentTimeMillis() - startTimelong;
            if (startToNow < 24 * 3600 * 1000) {
                if (DateUtils.isToday(startTimelong)) {
                    desStart = "今天" + "  " + DateUtil.HH_mm.format(startDate);
                } else if (startTimelong < nowDate.getTime() && Math.abs(nowDate.getTime() - startTimelong) < 24 * 3600 * 1000) {
                    desStart = "昨天" + "  " + DateUtil.HH_mm.format(startDate);
                } else if (Math.abs(startTimelong - nowDate.getTime()) < 24 * 3600 * 1000) {
                    desStart = "明天" + "  " + DateUtil.HH_mm.format(startDate);
                } else
                    desStart = DateUtil.MM_dd_HH_mm1.format(startDate);
            } else if (startToNow < 365L * 24 * 3600 * 1000) {
                desStart = DateUtil.MM_dd_HH_mm1.format(startDate);
            } else
                desStart = DateUtil.yyyy_MM_dd_HH_mm2.format(startDate);

            desEnd = DateUtil.HH_mm.format(endDate);
        } else {
            if (startDate.getYear() != nowDate.getYear() || endDate.getYear() != nowDate.getYear()) {
                //不同一天，且有时间不在今年
                desStart = DateUtil.yyyy_MM_dd_HH_mm2.format(startDate);
                desEnd = DateUtil.yyyy_MM_dd_HH_mm2.format(endDate);
            } else {
                //同在今年
                desStart = StringFormatUtil.MM_dd_HH_mm.format(startDate);
                desEnd = StringFormatUtil.MM_dd_HH_mm.format(endDate);
            }
        }
        return desStart + " - " + desEnd;
    }

    /**
     * Formats the start with getyyyy_mmString and the end with getDateHHMMString, joined by " - ".
     */
    public static String getyyyy_mmTime(Date startDate, Date endDate) {
        String desStart = StringFormatUtil.getyyyy_mmString(startDate);
        String desEnd = StringFormatUtil.getDateHHMMString(endDate);
        return desStart + " - " + desEnd;
    }

    /**
     * Joins the start and end, each formatted by getDateyyyyMMString, with " 至 ".
     */
    public static String getTeacherEduTime(String startTime, String endTime) {
        String desStart;
        String desEnd;
        Date startDate = StringFormatUtil.getDate(startTime);
        Date endDate = StringFormatUtil.getDate(endTime);
        desStart = StringFormatUtil.getDateyyyyMMString(startDate);
        desEnd = StringFormatUtil.getDateyyyyMMString(endDate);

        return desStart + " 至 " + desEnd;
    }

    /**
     * An endTime containing "9999" is shown as "至今" and is never parsed; a null endTime throws
     * NullPointerException at contains before the start is formatted.
     */
    public static String getTeacherEduTTime(String startTime, String endTime) {
        String desStart;
        String desEnd;
        Date startDate = StringFormatUtil.getDate(startTime);
        if (endTime.contains("9999"))
            desEnd = "至今";
        else {
            Date endDate = StringFormatUtil.getDate(endTime);
            desEnd = StringFormatUtil.getDateyyyyMMString(endDate);
        }
        desStart = StringFormatUtil.getDateyyyyMMString(startDate);

        return desStart + " 至 " + desEnd;
    }

    /**
     * Returns one MM-dd string when both ends share a date, so a one-day course does not show the
     * same day twice.
     */
    public static String getTeacheClassCourseTime(String startTime, String endTime) {
        String desStart;
        String desEnd;
        Date startDate = StringFormatUtil.getDate(startTime);
        Date endDate = StringFormatUtil.getDate(endTime);

        if (DateUtil.isSameDate(startDate, endDate))
            return StringFormatUtil.getDateMMddString(startDate);
        desStart = StringFormatUtil.getDateMMddString(startDate);
        desEnd = StringFormatUtil.getDateMMddString(endDate);
        return desStart + " - " + desEnd;
    }

    public static String getyyyyMMTime(String time) {
        return StringFormatUtil.getDateyyyyMMString(StringFormatUtil.getDate(time));
    }

    public static String getyyyy_MMTime(String time) {
        return StringFormatUtil.getDateyyyy_MMString(StringFormatUtil.getDate(time));
    }

    /**
     * String overload: parses both strings and round-trips them through date2TimeStamp before
     * calling getMyCourseDetailTimeInfo.
     */
    public static String getCourseDetailInfoText(String startTimeStr, String endTimeStr) {
        //拼接日期（年月日）
        String startTime = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(startTimeStr));
        String endTime = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(endTimeStr));
        return DateUtil.getMyCourseDetailTimeInfo(Long.parseLong(DateUtil.date2TimeStamp(startTime, "yyyy-MM-dd HH:mm:ss")) * 1000, Long.parseLong(DateUtil.date2TimeStamp(endTime, "yyyy-MM-dd HH:mm:ss")) * 1000);
    }

    /**
     * Date overload: passes the epoch milliseconds from Date.getTime straight to
     * getMyCourseDetailTimeInfo, with no string round trip.
     */
    public static String getCourseDetailInfoText(Date startDate, Date endDate) {
        return DateUtil.getMyCourseDetailTimeInfo(startDate.getTime(), endDate.getTime());
    }
}
