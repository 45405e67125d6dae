/*
 * Orders contact records: first by the uppercase pinyin initial of the real name, with the '#'
 * group last, then by the real name one character at a time. In that name comparison a non-Chinese
 * character sorts before a Chinese one, and two characters of the same kind are ordered by a
 * Chinese-locale Collator. Empty names sort first, and a name that is a prefix of a longer one
 * sorts before it.
 */
package garneRio.EduYunClient.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.text.Collator;
import java.util.Locale;

import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.util.PinyinUtil;

/**
 * 通讯录排序
 */
public class ComparatorUtils {

    /**
     * One static collator is shared by every comparison.
     */
    private static final Collator collator_china = Collator.getInstance(Locale.CHINA);

    /**
     * 人物资料按拼音比较
     *
     * @return
     */
    public static int comparePersonDataUserName(PersonData data1, PersonData data2) {
        char c1 = data1.getRealNameFirstUpperPingyin();
        char c2 = data2.getRealNameFirstUpperPingyin();
        if (c1 == c2) {
            return compareUserName(data1.getRealName(), data2.getRealName());
        }
        // The '#' group sorts after all others whatever its character code, while other initials
        // compare by character code.
        if (c1 == '#') {//c1 大
            return 1;
        }
        if (c2 == '#') {
            return -1;
        }
        return String.valueOf(c1).compareTo(String.valueOf(c2));
    }

    public static int compareUserName(String s1, String s2) {
        // Null or empty names sort before non-empty ones, and two empty names are equal.
        if (TextUtils.isEmpty(s1)) {
            if (TextUtils.isEmpty(s2)) {
                return 0;
            }
            return -1;
        } else {
            if (TextUtils.isEmpty(s2)) {
                return 1;
            }
            return ComparatorUtils._compareUserName(s1, s2);
        }
    }

    /** 0,如果两方字符串相等
     *  负数或1，第一个字符串小于第二个字符串  正数 或1 第一个字符串大于第二个字符
     * @param first
     * @param second
     * @return
     */
    private static int _compareUserName(@NonNull String first, @NonNull String second) {
        int len1 = first.length();
        int len2 = second.length();
        int lim = Math.min(len1, len2);
        int k = 0;
        while (k < lim) {
            char c1 = first.charAt(k);
            char c2 = second.charAt(k);
            int cval = compareUserNameChar(c1,c2);
            if (cval != 0) {
                return cval;
            }
            k++;
        }
        // When one name is a prefix of the other, the length difference decides; for example "张"
        // against "张三" gives -1.
        return len1 - len2;
    }

    private static int compareUserNameChar(char c1, char c2) {
        if(PinyinUtil.isChineseChar(c1)){
            if(PinyinUtil.isChineseChar(c2)){
                return ComparatorUtils.collator_china.compare(String.valueOf(c1), String.valueOf(c2));
            }else{
                // A Chinese character sorts after a non-Chinese one; for example 'a' against '张'
                // gives -1.
                return 1;
            }
        }else{
            if(PinyinUtil.isChineseChar(c2)){
                return -1;
            }else{
                return ComparatorUtils.collator_china.compare(String.valueOf(c1), String.valueOf(c2));
            }
        }
    }


}
