/*
 * Formats numbers and codes as display text. Money and ratios are rounded HALF_UP through
 * BigDecimal, integers from 0 to 9999 become Chinese numerals built from the digit and unit
 * tables, education codes become names, and a URL yields its last path segment. Every method is
 * static and keeps no state.
 */
package garneRio.EduYunClient.support.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额、数字和学历等显示文字
 */
public class MyTextUtil {

    /**
     * Indexed by digit value 0 to 9.
     */
    private static final String[] CHINESE_DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    /**
     * Indexed by place, from 0 for ones to 3 for thousands, which is why numToUpper stops at 9999.
     */
    private static final String[] CHINESE_UNITS = {"", "十", "百", "千"};

    /**
     * 保留两位小数（四舍五入）的文字，如 12.5 得 "12.50"
     */
    public static String double2TwoDecimal(double value) {
        // BigDecimal.valueOf goes through Double.toString, so 2.675 rounds to "2.68" rather than
        // following the binary value down. toPlainString avoids exponent notation.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 保留两位小数（四舍五入）的数值
     */
    public static double double2TwoDecimalDouble(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * a / b，保留 scale 位小数（四舍五入）；b 为 0 时结果为 0
     */
    public static double div(double a, double b, int scale) {
        if (b == 0) {
            return 0;
        }
        // The quotient is rounded to scale digits during the division itself; with scale 2, 1 / 3
        // gives 0.33.
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 数字的中文写法，如 1 得 "一"，10 得 "十"，21 得 "二十一"，105 得 "一百零五"（支持到 9999）
     */
    public static String numToUpper(int num) {
        if (num == 0) {
            return CHINESE_DIGITS[0];
        }
        if (num < 0) {
            return "负" + numToUpper(-num);
        }
        if (num > 9999) {
            // Past four digits the unit table has no entry, so the Arabic digits are returned
            // instead.
            return String.valueOf(num);
        }
        String digits = String.valueOf(num);
        int length = digits.length();
        StringBuilder sb = new StringBuilder();
        boolean pendingZero = false;
        for (int i = 0; i < length; i++) {
            int d = digits.charAt(i) - '0';
            int unit = length - 1 - i;
            if (d == 0) {
                // A zero only records that a 零 is owed, and only once something has been written.
                // A run of zeros emits one 零, and trailing zeros emit none. For 105 this writes
                // 一百, sets the flag on the 0, then writes 零五.
                pendingZero = sb.length() > 0;
                continue;
            }
            if (pendingZero) {
                sb.append(CHINESE_DIGITS[0]);
                pendingZero = false;
            }
            // 十到十九读作"十"、"十一"……，不读"一十"
            if (!(d == 1 && unit == 1 && sb.length() == 0)) {
                sb.append(CHINESE_DIGITS[d]);
            }
            // The unit is still appended when a leading 1 was skipped, so 12 becomes 十二.
            sb.append(CHINESE_UNITS[unit]);
        }
        return sb.toString();
    }

    /**
     * 学历代码对应的名称：1 博士，2 硕士，3 本科，4 大专，9 其他；未知代码为空串
     */
    public static String getEdu(int education) {
        switch (education) {
            case 1:
                return "博士";
            case 2:
                return "硕士";
            case 3:
                return "本科";
            case 4:
                return "大专";
            case 9:
                return "其他";
            default:
                return "";
        }
    }

    /**
     * 从图片地址中取出文件名（最后一个 "/" 之后的部分）；没有 "/" 时原样返回
     */
    public static String spritPicName(String url) {
        if (url == null) {
            return null;
        }
        // Without a slash lastIndexOf gives -1 and the +1 makes the substring start at 0. A URL
        // ending in "/" gives an empty string.
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
