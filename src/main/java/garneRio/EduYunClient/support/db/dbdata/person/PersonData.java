/*
 * Holds one cached user profile row from the PersonData table and derives display names and sort
 * letters from it. getShowName and getRealName each pick the first non-empty of several name
 * fields, falling back to the uid as text. getChar turns the chosen name into one uppercase index
 * letter and stores it in firstChar, so the pinyin lookup runs once per object.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.support.util.PinyinUtil;

@db_table(name = "PersonData")
public class PersonData implements Serializable {
    private static final long serialVersionUID = 1L;
    @db_column(name = "uid")@db_primarykey
    public long uid;
    @db_column(name = "nick_name")
    public String nick_name;
    @db_column(name = "real_name")
    public String real_name;
    //头像
    @db_column(name = "img")
    public String img;
    @db_column(name = "img_thumbnail")
    public String img_thumbnail;

    //备注字段，不做数据库存储
    public String remark;

    @db_column(name = "tel")
   	public String tel;
    @db_column(name = "tel_published")
    public int tel_published;

    /**
     * 是否是服务号
     */
    @db_column(name = "isService")
    public int isService=0;

    /**
     * '1' marks a letter not yet computed. The first getChar call replaces it, and later calls
     * return the stored letter whatever isSortByReal they pass, so reset it to '1' to recompute
     * after a name changes or to switch between real and shown names.
     */
    public char firstChar='1';
    public Character realNameFirstUpperPingyin = null;//上次获取的拼音首字符（大写）

    @Override
    public boolean equals(Object o) {
        if (o instanceof PersonData) {
            PersonData temp = (PersonData) o;
            return uid == temp.uid;
        }
        return false;
    }

    /**
     * 获得用于显示排序的首字符
     * @param isSortByReal 排序是否用真实名字
     */
    public char getChar(boolean isSortByReal){
        if(firstChar=='1'){//如果首字母为默认值，请求获取一次
            String name;
            if(isSortByReal){
                name = getRealName();
            }else {
                name = getShowName();
            }
            if(TextUtils.isEmpty(name)){
                firstChar='#';
            }
            HanyuPinyinOutputFormat format=new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.UPPERCASE);// 大写
            format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);// 得用v的utf-8形式才能比较大小
            // Characters from U+4E00 to U+9FA5 go through pinyin4j and keep the initial of their
            // first reading, e.g. 张 gives ZHANG and so 'Z'. Anything else is uppercased and kept
            // only if it is A–Z, so "alice" gives 'A' and a uid fallback such as "10086" gives
            // '#'.
            if (name.charAt(0)>= 0x4E00 && name.charAt(0)<=0x9FA5){// 是汉字
                try {
                    firstChar=PinyinHelper.toHanyuPinyinStringArray(name.charAt(0),format)[0].charAt(0);
                } catch (Exception e) {
                    firstChar='#';
                    e.printStackTrace();
                }
            } else {
                if (name.toUpperCase(Locale.getDefault()).charAt(0) >= 'A' && name.toUpperCase(Locale.getDefault()).charAt(0) <= 'Z'){
                    firstChar=name.toUpperCase(Locale.getDefault()).charAt(0);
                } else {
                    firstChar ='#';
                }
            }
        }
        return firstChar;
    }
    public String getShowName() {
        // Priority is remark, then nick_name, then uid. E.g. an empty remark with nick_name "Tom"
        // gives "Tom", and both empty with uid 42 gives "42", so the result is never empty.
        return !TextUtils.isEmpty(remark)?remark: !TextUtils.isEmpty(nick_name)? nick_name: String.valueOf(uid);
    }

    public String getRealName() {
        // Same fallback chain with real_name first in place of remark, so this also never returns
        // an empty string.
        return TextUtils.isEmpty(real_name) ? (!TextUtils.isEmpty(nick_name)? nick_name: String.valueOf(uid)):real_name ;
    }

    public char getRealNameFirstUpperPingyin() {
        // The PinyinUtil result is computed once and kept; changing real_name afterwards does not
        // refresh it unless this field is set back to null.
        if(realNameFirstUpperPingyin == null) {//在内部缓存起来
            realNameFirstUpperPingyin = PinyinUtil.getUppFirstHanyuPingyin(getRealName());
        }
        return realNameFirstUpperPingyin;
    }
}
