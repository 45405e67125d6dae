/*
 * Converts between schedule values and display text. A string of day digits becomes a comma-joined
 * list of Chinese weekday labels, with shortcuts for every day, weekdays and weekend. Hour and
 * minute values go to and from zero-padded "HH:mm" text clamped to 23:59. All methods are static
 * and keep no state.
 */
package garneRio.EduYunClient.webView.util;

import android.text.TextUtils;

public class DataFormat {
    /**
     * Each digit 1 to 7 is tested with contains, so order and repeats in the input don't matter:
     * "31" and "113" both give 周一，周三. Other characters are ignored, and input with none of these
     * digits gives an empty string.
     */
    public static String getWeekString(String weekstr) {//1=周一
        if (TextUtils.isEmpty(weekstr)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        if (weekstr.contains("1")) {//周一
            builder.append("周一");
        }
        if (weekstr.contains("2")) {//周二
            // The builder is empty only until the first day is added, so the full-width comma goes
            // between labels and never in front of the first one.
            if (TextUtils.isEmpty(builder)) {
                builder.append("周二");
            } else {
                builder.append("，" + "周二");
            }
        }
        if (weekstr.contains("3")) {//周三
            if (TextUtils.isEmpty(builder)) {
                builder.append("周三");
            } else {
                builder.append("，" + "周三");
            }
        }
        if (weekstr.contains("4")) {//周四
            if (TextUtils.isEmpty(builder)) {
                builder.append("周四");
            } else {
                builder.append("，" + "周四");
            }
        }
        if (weekstr.contains("5")) {//周五
            if (TextUtils.isEmpty(builder)) {
                builder.append("周五");
            } else {
                builder.append("，" + "周五");
            }
        }
        if (weekstr.contains("6")) {//周六
            if (TextUtils.isEmpty(builder)) {
                builder.append("周六");
            } else {
                builder.append("，" + "周六");
            }
        }
        if (weekstr.contains("7")) {//周日
            if (TextUtils.isEmpty(builder)) {
                builder.append("周日");
            } else {
                builder.append("，" + "周日");
            }
        }
        String daystring = builder.toString();
        // Only these exact full sequences are replaced, so "12345" becomes 工作日 while "123456"
        // stays a six-day list.
        switch (daystring) {
            case "周一，周二，周三，周四，周五，周六，周日": {//每天
                daystring = "每天";
                break;
            }
            case "周一，周二，周三，周四，周五": {//工作日
                daystring = "工作日";
                break;
            }
            case "周六，周日": {//周末
                daystring = "周末";
                break;
            }
        }
        return daystring;
    }

    /**
     * Reads the int as HHMM: for 930, hour is 930/100 = 9 and minute is 930%100 = 30, giving
     * "09:30". An hour of 24 or more shows as 23, and a minute of 60 or more shows as 59.
     */
    public static String getTimeString(int houraa) {
        int hour = houraa / 100;
        String houstring = "";
        if (hour >= 24) {
            houstring += 23;
        } else if (hour >= 10) {
            houstring += hour;
        } else {
            houstring += "0" + hour;
        }
        houstring += "" + ":";
        int minu = houraa % 100;
        if (minu >= 60) {
            houstring += 59;
        } else if (minu >= 10) {
            houstring += minu;
        } else {
            houstring += "0" + minu;
        }
        return houstring;
    }

    /**
     * Parses the text before the first colon and clamps it to 0..23, so "25:10" gives 23. Empty
     * input, no colon, a leading colon or unparsable text all give 0.
     */
    public static int getHour(String time){
        if(TextUtils.isEmpty(time)){
            return 0;
        }
        int i = time.indexOf(":");
        if(i>0){
            String substring = time.substring(0, i);
            try {
                int a = Integer.parseInt(substring);
                if(a>=24){
                    return 23;
                }else if(a<0){
                    return 0;
                }
                return a;
            }catch (Exception e){
                return 0;
            }
        }
        return 0;
    }

    public static int getMin(String time){
        if(TextUtils.isEmpty(time)){
            return 0;
        }
        int i = time.indexOf(":");
        // The colon must be neither first nor last, so "12:" and ":30" give 0. Everything after
        // the first colon is parsed, so "10:30:00" fails to parse and also gives 0.
        if(i>0&&i<time.length()-1){
            String substring = time.substring(i + 1, time.length());
            try {
                int a = Integer.parseInt(substring);
                if(a>=60){
                    return 59;
                }else if(a<0){
                    return 0;
                }
                return a;
            }catch (Exception e){
                return 0;
            }
        }
        return 0;
    }

    /**
     * Uses the same padding and clamping as the HHMM overload but takes the parts separately. For
     * in-range input, getHour and getMin round-trip through it: "09:30" gives 9 and 30, which
     * format back to "09:30".
     */
    public static String getTimeString(int hour,int minu){
        String houstring = "";
        if (hour >= 24) {
            houstring += 23;
        } else if (hour >= 10) {
            houstring += hour;
        } else {
            houstring += "0" + hour;
        }
        houstring += "" + ":";
        if (minu >= 60) {
            houstring += 59;
        } else if (minu >= 10) {
            houstring += minu;
        } else {
            houstring += "0" + minu;
        }
        return houstring;
    }
}
