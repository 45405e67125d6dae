/*
 * Comparators for Chinese grade and class names. A grade's first character sets its stage: 幼, 小,
 * 初, 高 and 职 in that order, then any other character, then 其 last; names with the same first
 * character compare by their digits. compareGradeClassName splits names into text runs and digit
 * runs and ranks only names with exactly three text pieces and two non-zero numbers, placing all
 * other names after them. Each getInstance returns a new object with its own patterns and a
 * default-locale Collator.
 */
package garneRio.EduYunClient.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 年级名称排序，年级名称为：例如 高一 一年级 初中一年级
 */

public class ClassNameSortUtils {
    /**
     * Matches any single non-digit: splitting on it leaves the digit runs, and replacing with it
     * keeps only the digits.
     */
    private final Pattern patternUnnum=Pattern.compile("[^0-9]");
    /**
     * Matches any single digit: splitting on it leaves the text between digits.
     */
    private final Pattern patternNum=Pattern.compile("[0-9]");
    private final Collator collator = Collator.getInstance(Locale.getDefault());

    public static ClassNameSortUtils  getInstance(){
        return new ClassNameSortUtils();
    }

    private ClassNameSortUtils() {

    }

    /**
     * Lower weight sorts first; for example '初' (2) comes before '高' (3), and an unlisted first
     * character (98) falls between 职 and 其.
     */
    private static int getGradeCompareIndex(char c) {
        switch (c) {
            case '其': return 99;
            case '幼': return 0;
            case '小': return 1;
            case '初': return 2;
            case '高': return 3;
            case '职': return 4;
            default: return 98;
        }
    }

    public int compareGradeName(String name1, String name2) {
        // An empty name on either side counts as equal to anything.
        if(TextUtils.isEmpty(name1)||TextUtils.isEmpty(name2))
            return 0;
        char symbols1 = name1.charAt(0);
        int weight1 = getGradeCompareIndex(symbols1);
        char symbols2 = name2.charAt(0);
        int weight2 = getGradeCompareIndex(symbols2);
        if (weight1 == weight2) {
            if (symbols1 == symbols2) {//说明内容都是数字或都是其他
                // The digits are joined into one number, so "初2" against "初10" gives 2 - 10, which
                // is negative; a name without digits counts as 0.
                return getNumber(name1) - getNumber(name2);
            } else {
                // Reached only when both characters have the default weight 98; they are then
                // ordered by the locale collator.
                return collator.compare(String.valueOf(symbols1),
                        String.valueOf(symbols2));
            }
        } else {
            return weight1 - weight2;
        }
    }

    /**
     * 按年级标记排序
     * @param name1
     * @param name2
     * @return
     */
    private int compareGradeFlagStr(String name1, String name2) {
        // Same as compareGradeName except that an identical first character returns 0, leaving the
        // numbers to decide.
        if(TextUtils.isEmpty(name1)||TextUtils.isEmpty(name2))
            return 0;
        char symbols1 = name1.charAt(0);
        int weight1 = getGradeCompareIndex(symbols1);
        char symbols2 = name2.charAt(0);
        int weight2 = getGradeCompareIndex(symbols2);
        if (weight1 == weight2) {
            if (symbols1 == symbols2) {//说明内容都是数字或都是其他
                return 0;
            } else {
                return collator.compare(String.valueOf(symbols1),
                        String.valueOf(symbols2));
            }
        } else {
            return weight1 - weight2;
        }
    }

    public int compareClassName(String n1, String n2) {
        // Compares only the joined digits; for example, "3班" against "12班" gives -9.
        return getNumber(n1)-getNumber(n2);
    }

    /**
     * 只判断类似于这样的字符串，X级xxxx或xxxx学校X级X班
     * @param n1
     * @param n2
     * @return
     */
    public int compareGradeClassName(String n1, String n2) {
        if(TextUtils.isEmpty(n1)||TextUtils.isEmpty(n2))
            return 0;
        List<String> strings = getValidStrings(splitStringWithNum(n1));
        List<String> strings2 = getValidStrings(splitStringWithNum(n2));
        // For example "初中1级2班" splits on digits into "初中", "级", "班" (three pieces), and on
        // non-digits into the numbers 1 and 2, which are grade and class.
        if(strings.size()==3&&strings2.size()==3) {
            int compare = compareGradeFlagStr(strings.get(0),strings2.get(0));
            if(compare==0) {
                List<Integer> ints1 = getValidNums(splitNumString(n1));
                List<Integer> ints2 = getValidNums(splitNumString(n2));
                // Zero-valued number runs are dropped, so a name such as "初中0级1班" keeps only one
                // number and ranks after names with two.
                if (ints1.size()==2&&ints2.size()==2) {
                    int n1Grade = ints1.get(0);
                    int n2Grade = ints2.get(0);
                    if (n1Grade==n2Grade) {
                        return ints1.get(1)-ints2.get(1);
                    } else {
                        return n1Grade - n2Grade;
                    }
                }else{
                    // Only one side has both grade and class, so that side sorts first.
                    if(ints1.size()==2)
                        return -1;
                    else if(ints2.size()==2)
                        return 1;
                    else
                        return 0;
                }
            }else{
                return compare;
            }
        }else{
            // Names matching the three-piece shape sort before those that don't; two non-matching
            // names count as equal.
            if(strings.size()==3)
                return -1;
            else if(strings2.size()==3)
                return 1;
            else
                return 0;
        }
    }

    @NonNull
    private List<String> getValidStrings(String[] ns1) {
        List<String> strings = new ArrayList<>();
        if(ns1!=null)
            for(String n:ns1){
                if(!TextUtils.isEmpty(n))
                    strings.add(n);
            }
        return strings;
    }

    @NonNull
    private List<Integer> getValidNums(String[] indexs) {
        List<Integer> ints1 = new ArrayList<>();
        if(indexs!=null) {
            for (String n : indexs) {
                if (!TextUtils.isEmpty(n)) {
                    int num = 0;
                    // A run that fails to parse, such as one too long for an int, stays 0 and is
                    // dropped below.
                    try {
                        num = Integer.parseInt(n);
                    } catch (Exception e) {

                    }
                    if (num != 0)
                        ints1.add(num);
                }
            }
        }
        return ints1;
    }

    private String[] splitNumString(String n1) {
        return  patternUnnum.split(n1);
    }

    private String[] splitStringWithNum(String n1) {
        return  patternNum.split(n1);
    }

    private int getNumber(String name) {
        if(TextUtils.isEmpty(name))
            return 0;
        String numStr = patternUnnum.matcher(name).replaceAll("").trim();
        if(TextUtils.isEmpty(numStr))
            return 0;
        // A joined digit string beyond int range, such as ten or more digits, makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(numStr);
    }

}
