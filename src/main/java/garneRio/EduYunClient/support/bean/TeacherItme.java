/*
 * Describes one teacher contact, and chooses the name to display, the index letter it is grouped
 * under, and whether it matches a search. getChar derives its letter from getShowName and caches
 * it in firstChar, using '1' to mean not yet computed. A Chinese first character becomes the
 * uppercase first letter of its first pinyin reading through pinyin4j, and a Latin letter is
 * uppercased. Anything else becomes '#'. contains compares names without regard to case, and the
 * phone number and uid as plain substrings.
 */
package garneRio.EduYunClient.support.bean;

import android.text.TextUtils;

import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 老师Item
 */
public class TeacherItme {
    public long uid;//老师id
    public int change_mode;//老师状态
    public String real_name;//老师名字
    public String nick_name;//老师名字
    public String group_card;//班级名片
    public String img;
    public String img_thumbnail;
    public String tel; //手机号
    public int tel_published; // 是否公开了手机号
    public String remark; //备注名
    public long version;
    public int user_identity;//老师身份类型0老师1校长
    public int class_id;//班级或者部门
    public int type;//身份

    /**
     * Once getChar has replaced '1', later calls return this cached letter even if they pass a
     * different divider.
     */
    public char firstChar = '1';

    /**
     * The group card wins. Without a divider the uid is used, otherwise the divider's real name.
     * If that is empty, this recurses on the divider, which then returns its own group card or
     * its uid.
     */
    public String getShowName(TeacherItme divider) {
        if (!TextUtils.isEmpty(group_card)) {//班群名片
            return group_card;
        } else if (divider == null) {//是否为空 分组依据是否为空
            return String.valueOf(uid);
        } else if (!TextUtils.isEmpty(divider.real_name)) {//真实姓名
            return divider.real_name;
        } else {
            // With no group card and an empty divider real name, this returns the divider's group
            // card if it has one, otherwise the divider's uid as text.
            return divider.getShowName(null);
        }
    }

    /**
     * 在联系人中显示的首字母
     */
    public char getChar(TeacherItme divider) {//分组依据 分割
        if (firstChar == '1') {//默认为1
            String name = getShowName(divider);
            if (TextUtils.isEmpty(name)) {
                firstChar = '#';
            }
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
            format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
            // The range 0x4E00 to 0x9FA5 is the main block of CJK unified ideographs, which is the
            // case the existing comment marks as Chinese characters.
            if ((name.charAt(0) >= 0x4E00 && name.charAt(0) <= 0x9FA5))// 汉字
            {
                try {
                    // A character with several readings gives several strings, and [0] takes the
                    // first one. Any exception from the lookup falls back to '#'.
                    firstChar = PinyinHelper.toHanyuPinyinStringArray(name.charAt(0), format)[0].charAt(0);
                } catch (Exception e) {
                    firstChar = '#';
                    e.printStackTrace();
                }
            } else if (name.toUpperCase(Locale.getDefault()).charAt(0) >= 'A'
                    && name.toUpperCase(Locale.getDefault()).charAt(0) <= 'Z') {
                firstChar = name.toUpperCase(Locale.getDefault()).charAt(0);
            } else {
                firstChar = '#';
            }
        }
        return firstChar;
    }

    /**
     * 搜索信息中指定匹配值（真实姓名名nick_name  昵称tel  电话）
     */
    public boolean contains(String matchedValue) {
        // matchedValue must be non-null, because it is uppercased here before any check. Both
        // sides are uppercased in the default locale, so "li" matches "LI".
        if (!StringFormatUtil.isStringEmpty(real_name) &&
                real_name.toUpperCase(Locale.getDefault()).contains(matchedValue.toUpperCase(Locale.getDefault())))
            return true;
        if (!StringFormatUtil.isStringEmpty(nick_name) &&
                nick_name.toUpperCase(Locale.getDefault()).contains(matchedValue.toUpperCase(Locale.getDefault())))
            return true;
        // The phone number and uid are compared without changing case. For example, uid 1024
        // matches the search "02".
        if (!StringFormatUtil.isStringEmpty(tel) && tel.contains(matchedValue))
            return true;
        String uidStr = new String("" + uid);
        if (uidStr.contains(matchedValue))
            return true;
        return false;
    }

}
