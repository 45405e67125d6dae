/*
 * Converts schedule values between stored codes and display text: a weekday digit string becomes
 * Chinese day names, and hour and minute numbers become zero-padded "HH:MM" text. getHour and
 * getMin go the other way, pulling clamped numbers out of "HH:MM" text, so their results can be
 * fed back into the two-argument getTimeString.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.util;

import android.text.TextUtils;

public class DataFormat {
    /**
     * Digits 1 to 7 stand for Monday to Sunday and are tested with contains(), so input order and
     * repeats don't matter and output is always Monday-first: "71" and "17" both give "周一，周日".
     * Other characters are ignored, so input without any digit 1-7 yields "".
     */
    public static String getWeekString(String week) {
        if (TextUtils.isEmpty(week)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (week.contains("1")) {
            sb.append("周一");
        }
        if (week.contains("2")) {
            // An empty builder means this is the first day found, so no leading full-width comma
            // is added.
            if (TextUtils.isEmpty(sb)) {
                sb.append("周二");
            } else {
                sb.append("，周二");
            }
        }
        if (week.contains("3")) {
            if (TextUtils.isEmpty(sb)) {
                sb.append("周三");
            } else {
                sb.append("，周三");
            }
        }
        if (week.contains("4")) {
            if (TextUtils.isEmpty(sb)) {
                sb.append("周四");
            } else {
                sb.append("，周四");
            }
        }
        if (week.contains("5")) {
            if (TextUtils.isEmpty(sb)) {
                sb.append("周五");
            } else {
                sb.append("，周五");
            }
        }
        if (week.contains("6")) {
            if (TextUtils.isEmpty(sb)) {
                sb.append("周六");
            } else {
                sb.append("，周六");
            }
        }
        if (week.contains("7")) {
            if (TextUtils.isEmpty(sb)) {
                sb.append("周日");
            } else {
                sb.append("，周日");
            }
        }
        String s = sb.toString();
        // Exact whole-list matches collapse to one word: all seven days give "每天", 1 to 5 give
        // "工作日", and 6 with 7 give "周末".
        switch (s) {
            case "周一，周二，周三，周四，周五，周六，周日":
                return "每天";
            case "周一，周二，周三，周四，周五":
                return "工作日";
            case "周六，周日":
                return "周末";
            default:
                return s;
        }
    }

    /**
     * hhmm packs the time as hour*100+minute, so 930 gives "09:30"; hours over 23 become 23 and
     * minutes over 59 become 59, so 2575 gives "23:59".
     */
    public static String getTimeString(int hhmm) {
        String s = "";
        int hour = hhmm / 100;
        int min = hhmm % 100;
        if (hour >= 24) {
            s += (23);
        } else if (hour >= 10) {
            s += hour;
        } else {
            s += ("0" + hour);
        }
        s += ":";
        if (min >= 60) {
            s += (59);
        } else if (min >= 10) {
            s += min;
        } else {
            s += ("0" + min);
        }
        return s;
    }

    public static int getHour(final String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        // With no colon, or a colon at index 0, there is no hour part and 0 is returned; "08:30"
        // parses "08" to 8.
        final int index = time.indexOf(":");
        if (index > 0) {
            final String substring = time.substring(0, index);
            final int parseInt;
            try {
                parseInt = Integer.parseInt(substring);
            } catch (final Exception e) {
                return 0;
            }
            if (parseInt >= 24) {
                return 23;
            }
            if (parseInt < 0) {
                return 0;
            }
            return parseInt;
        }
        return 0;
    }

    public static int getMin(final String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        final int index = time.indexOf(":");
        // At least one character must follow the colon, so "12:" returns 0, while "8:5" gives 5.
        if (index > 0 && index < time.length() - 1) {
            final String substring = time.substring(index + 1, time.length());
            final int parseInt;
            try {
                parseInt = Integer.parseInt(substring);
            } catch (final Exception e) {
                return 0;
            }
            if (parseInt >= 60) {
                return 59;
            }
            if (parseInt < 0) {
                return 0;
            }
            return parseInt;
        }
        return 0;
    }

    public static String getTimeString(final int hour, final int minute) {
        String s = "";
        if (hour >= 24) {
            s += (23);
        } else if (hour >= 10) {
            s += hour;
        } else {
            s += ("0" + hour);
        }
        s += ":";
        if (minute >= 60) {
            s += (59);
        } else if (minute >= 10) {
            s += minute;
        } else {
            s += ("0" + minute);
        }
        return s;
    }
}
