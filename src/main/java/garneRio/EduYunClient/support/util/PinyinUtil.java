/*
 * Maps a string's first character to an uppercase index letter for alphabetical grouping.
 * Characters in the common CJK block go through pinyin4j's lookup, Latin letters are uppercased,
 * and anything else becomes '#'. getFirstUppChar answers only for Chinese and gives null
 * otherwise.
 */
package garneRio.EduYunClient.support.util;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Locale;

/**
 * 汉字拼音首字母
 */
public class PinyinUtil {

    /**
     * 是否为常用汉字（\u4e00-\u9fa5）
     */
    public static boolean isChineseChar(char c) {
        // Only this block counts; ideographs outside it are treated as non-Chinese.
        return c >= '\u4e00' && c <= '\u9fa5';
    }

    /**
     * 首字为汉字时返回其拼音首字母（大写），否则为 null
     */
    public static Character getFirstUppChar(String str) {
        if (TextUtils.isEmpty(str) || !isChineseChar(str.charAt(0))) {
            return null;
        }
        return getPinyinFirstUpper(str.charAt(0));
    }

    /**
     * 排序用的首字母（大写）：汉字取拼音首字母，英文字母取其大写，其余为 '#'
     */
    public static char getUppFirstHanyuPingyin(String str) {
        if (TextUtils.isEmpty(str)) {
            return '#';
        }
        char c = str.charAt(0);
        if (isChineseChar(c)) {
            Character first = getPinyinFirstUpper(c);
            return first != null ? first : '#';
        }
        char upper = Character.toUpperCase(c);
        // Characters whose uppercase falls outside A to Z, such as digits or accented letters, map
        // to '#'.
        return upper >= 'A' && upper <= 'Z' ? upper : '#';
    }

    /**
     * 多音字取第一个读音；查不到拼音时为 null
     */
    private static Character getPinyinFirstUpper(char c) {
        String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyins == null || pinyins.length == 0 || pinyins[0].isEmpty()) {
            return null;
        }
        // Locale.ENGLISH keeps the uppercasing independent of the device language.
        return pinyins[0].toUpperCase(Locale.ENGLISH).charAt(0);
    }
}
