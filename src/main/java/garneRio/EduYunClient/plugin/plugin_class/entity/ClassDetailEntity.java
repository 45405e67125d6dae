/*
 * Holds one class member as a list entry of type section or item, built from a MemberData record
 * and matched against search text. The MemberData constructor copies card, identity and person
 * details, and it looks up the bound children's names from the database cache by class id and uid.
 * contains then tests the search text against those copied fields.
 */
package garneRio.EduYunClient.plugin.plugin_class.entity;

import java.util.Locale;

import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class ClassDetailEntity {
    public static final int SECTION = 1;
    public static final int ITEM = 0;
    /**
     * Neither constructor sets this field, so it stays 0, which equals ITEM. SECTION has to be
     * assigned by the caller.
     */
    public int type;
    public long uid;

    public String groupName;
    public boolean is_student;
    public String markName;
    public int user_identity;//用户身份
    public String childrenName;//班级角色家长绑定的宝宝姓名
    public String realName;
    public String nickName;
    public String avatar;
    public String avatarThumbnai;
    public String tel;
    public String classId;
    public String className;
    public int searchType;

    public ClassDetailEntity()
    {
    }

    public ClassDetailEntity(MemberData data)
    {
        this.uid = data.uid;
        this.groupName = data.group_card;
        this.is_student = data.is_student!=0;
        // groupName and markName both take their value from group_card.
        this.markName = data.group_card;
        this.user_identity = data.user_identity;
        this.childrenName = DBCacheImpl.getClassParentChildrenNames(data.class_id,data.uid);
        this.realName = data.getPersonData().real_name;
        this.nickName = data.getPersonData().nick_name;
        this.avatar = data.getPersonData().img;
        this.avatarThumbnai = data.getPersonData().img_thumbnail;
        this.tel = data.getPersonData().tel;
    }

    /**
     * Name fields match case-insensitively using the default locale, while tel and uid match as
     * plain substrings. searchText must be non-null. For example "li" matches nickName "Li Ming",
     * and "234" matches uid 12345.
     */
    public boolean contains(String searchText)
    {
        if(!StringFormatUtil.isStringEmpty(this.groupName)&&this.groupName.toUpperCase(Locale.getDefault()).contains(searchText.toUpperCase(Locale.getDefault())))
        {
            return true;
        }
        if(!StringFormatUtil.isStringEmpty(this.realName)&&this.realName.toUpperCase(Locale.getDefault()).contains(searchText.toUpperCase(Locale.getDefault())))
        {
            return true;
        }
        if(!StringFormatUtil.isStringEmpty(this.nickName)&&this.nickName.toUpperCase(Locale.getDefault()).contains(searchText.toUpperCase(Locale.getDefault())))
        {
            return true;
        }
        if(!StringFormatUtil.isStringEmpty(this.markName)&&this.markName.toUpperCase(Locale.getDefault()).contains(searchText.toUpperCase(Locale.getDefault())))
        {
            return true;
        }
        if(!StringFormatUtil.isStringEmpty(this.tel)&&this.tel.contains(searchText))
        {
            return true;
        }
        if(new String(this.uid+"").contains(searchText))
        {
            return true;
        }
        return false;
    }
}
