/*
 * Stores the days of a week as one int with a bit per day, bits 1 to 7, and converts it to display
 * text and to a digit code and back. Bit 0 is not used, so all seven days sum to 254. getWeekCode
 * and parseWeekCode are inverses for values built only from the WEEK_ constants: WEEK_1|WEEK_6
 * (132) encodes to "16" and parses back to 132.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.util;

import android.text.TextUtils;

public class WeekUtil {
    /**
     * Sunday holds the lowest bit, but the digit code and display text list it last, as 7.
     */
    public static final int WEEK_0 = 1 << 1;//周日
    public static final int WEEK_1 = 1 << 2;//周一
    public static final int WEEK_2 = 1 << 3;//周二
    public static final int WEEK_3 = 1 << 4;//周三
    public static final int WEEK_4 = 1 << 5;//周四
    public static final int WEEK_5 = 1 << 6;//周五
    public static final int WEEK_6 = 1 << 7;//周六

    public static String getWeekStr(int week) {
        // Only the exact value 254 gives "每天"; a value with extra bits set, such as 255, falls
        // through and lists all seven names.
        if (week == (WEEK_0 + WEEK_1 + WEEK_2 + WEEK_3 + WEEK_4 + WEEK_5 + WEEK_6)) {
            return "每天";
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            // Days are appended Monday-first, each followed by a full-width comma; 132 becomes
            // "周一，周六".
            if ((week & WEEK_1) > 0) {
                stringBuilder.append("周一");
                stringBuilder.append('，');
            }
            if ((week & WEEK_2) > 0) {
                stringBuilder.append("周二");
                stringBuilder.append('，');
            }
            if ((week & WEEK_3) > 0) {
                stringBuilder.append("周三");
                stringBuilder.append('，');
            }
            if ((week & WEEK_4) > 0) {
                stringBuilder.append("周四");
                stringBuilder.append('，');
            }
            if ((week & WEEK_5) > 0) {
                stringBuilder.append("周五");
                stringBuilder.append('，');
            }
            if ((week & WEEK_6) > 0) {
                stringBuilder.append("周六");
                stringBuilder.append('，');
            }
            if ((week & WEEK_0) > 0) {
                stringBuilder.append("周日");
                stringBuilder.append('，');
            }
            // Drops the trailing comma; a value with none of the day bits returns "".
            if (!TextUtils.isEmpty(stringBuilder)) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            return stringBuilder.toString();
        }
    }

    public static String getWeekCode(int week) {
        StringBuilder stringBuilder = new StringBuilder();
        if ((week & WEEK_1) > 0) {
            stringBuilder.append('1');
        }
        if ((week & WEEK_2) > 0) {
            stringBuilder.append('2');
        }
        if ((week & WEEK_3) > 0) {
            stringBuilder.append('3');
        }
        if ((week & WEEK_4) > 0) {
            stringBuilder.append('4');
        }
        if ((week & WEEK_5) > 0) {
            stringBuilder.append('5');
        }
        if ((week & WEEK_6) > 0) {
            stringBuilder.append('6');
        }
        if ((week & WEEK_0) > 0) {
            stringBuilder.append('7');
        }
        return stringBuilder.toString();
    }

    /**
     * Each digit 1-6 adds that day's bit and 7 adds Sunday's; "67" gives 128+2 = 130. Repeated
     * digits count once and other characters are ignored.
     */
    public static int parseWeekCode(String weekcode) {
        if (TextUtils.isEmpty(weekcode))
            return 0;
        int week = 0;
        if (weekcode.contains("1")) {
            week += WeekUtil.WEEK_1;
        }
        if (weekcode.contains("2")) {
            week += WeekUtil.WEEK_2;
        }
        if (weekcode.contains("3")) {
            week += WeekUtil.WEEK_3;
        }
        if (weekcode.contains("4")) {
            week += WeekUtil.WEEK_4;
        }
        if (weekcode.contains("5")) {
            week += WeekUtil.WEEK_5;
        }
        if (weekcode.contains("6")) {
            week += WeekUtil.WEEK_6;
        }
        if (weekcode.contains("7")) {
            week += WeekUtil.WEEK_0;
        }
        return week;
    }
}
