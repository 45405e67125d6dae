/*
 * One person's membership in one class, persisted to the MemberData table with the composite key
 * (uid, class_id) and linked to the shared person record through PersonDataReference. getShowName
 * prefers the group card, then the person's real name, then the person's own display name, and
 * finally the uid digits. getChar derives and caches an uppercase index letter from that name for
 * alphabetical grouping.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.text.TextUtils;

import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "MemberData")
public class MemberData extends PersonDataReference {

    public MemberData() {
    }

    public MemberData(long uid, int class_id, long version, String group_card, int user_identity, int type, int is_student) {
        this.uid = uid;
        this.class_id = class_id;
        this.version = version;
        this.group_card = group_card;
        this.user_identity = user_identity;
        this.type = type;
        this.is_student = is_student;
    }

    /**
     * Copies only the seven persisted fields. firstChar keeps its sentinel, so the copy computes
     * its own index letter.
     */
    public MemberData(MemberData data) {
        this.uid = data.uid;
        this.class_id = data.class_id;
        this.version = data.version;
        this.group_card = data.group_card;
        this.user_identity = data.user_identity;
        this.type = data.type;
        this.is_student = data.is_student;
    }

    @db_column(name = "uid")
    @db_primarykey
    public long uid;// 用户编号
    @db_column(name = "class_id")
    @db_primarykey
    public int class_id;
    @db_column(name = "version")
    public long version;
    @db_column(name = "group_card")
    public String group_card;
    @db_column(name = "user_identity")
    public int user_identity;
    @db_column(name = "type")
    public int type;
    @db_column(name = "is_student")
    public int is_student;

    /**
     * Within this class the cached letter is never reset. Later changes to group_card or to the
     * person's names after the first getChar call are not reflected.
     */
    public char firstChar = '1';// '1' 表示索引字母尚未计算

    @Override
    public long getUid() {
        return uid;
    }

    @Override
    public String getShowName() {
        // For example, an empty group card and a real name of "Li" give "Li".
        if (TextUtils.isEmpty(group_card)) {
            PersonData data = getPersonData();
            if (data == null) {
                // Without a person record the uid digits are shown, for example 10086 gives
                // "10086". getChar then yields '#', because '1' is neither a Han character nor
                // A-Z.
                return String.valueOf(uid);
            }
            if (TextUtils.isEmpty(data.real_name)) {
                return data.getShowName();
            } else {
                return data.real_name;
            }
        } else {
            return group_card;
        }
    }

    public char getChar() {
        if (firstChar == '1') {
            String showname = getShowName();
            if (TextUtils.isEmpty(showname)) {
                firstChar = '#';
                return firstChar;
            }
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
            format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
            // Covers the basic CJK ideograph range. It takes the first letter of the first pinyin
            // reading, so 张 gives "ZHANG1" and then 'Z'. A polyphonic character uses its first
            // listed reading. A lookup failure, including a null array, gives '#'.
            if (showname.charAt(0) >= 0x4E00 && showname.charAt(0) <= 0x9FA5) {
                try {
                    firstChar = PinyinHelper.toHanyuPinyinStringArray(showname.charAt(0), format)[0].charAt(0);
                } catch (Exception e) {
                    firstChar = '#';
                    e.printStackTrace();
                }
            } else if (showname.toUpperCase(Locale.getDefault()).charAt(0) >= 'A' && showname.toUpperCase(Locale.getDefault()).charAt(0) <= 'Z') {
                firstChar = showname.toUpperCase(Locale.getDefault()).charAt(0);
            } else {
                firstChar = '#';
            }
        }
        return firstChar;
    }

}
