/*
 * Converts Chinese text to pinyin with pinyin4j. One method gives the first letter of a name, the
 * other gives the whole string in lowercase pinyin without tones. Both methods write into one
 * shared static StringBuffer, clearing it at the start of each call, and return a String copy of
 * its contents.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class PinYinUtil {
    public static StringBuffer sb = new StringBuffer();

    public static String getPinYinFirstLetter(String name) {
        sb.setLength(0);
        // An empty string gives an empty result; only the first character is looked at.
        if (name.isEmpty()) {
            return "";
        }
        char ch = name.charAt(0);
        String[] pinyinStrings = PinyinHelper.toHanyuPinyinStringArray(ch);
        if (pinyinStrings != null) {
            // A character with pinyin readings yields the first letter of its first reading, so a
            // reading "zhang1" yields 'z'. A character with no reading is kept as it is.
            sb.append(pinyinStrings[0].charAt(0));
        } else {
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * 获取汉字串拼音，英文字符不变
     *
     * @param chinese 汉字串
     * @return 汉语拼音
     */
    public static String getPinYin(String chinese) {
        sb.setLength(0);
        char[] nameChar = chinese.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            // Characters up to 128 are appended unchanged. Above that the first reading is used,
            // and if the lookup throws, the stack trace is printed and that character is left out
            // of the result.
            if (nameChar[i] > 128) {
                try {
                    sb.append(PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat)[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                sb.append(nameChar[i]);
            }
        }
        return sb.toString();
    }
}
