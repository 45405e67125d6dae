/*
 * Row of the t_member table linking one uid to a class, teacher group or school. A type code says
 * which kind of parent class_group_id refers to. Through PersonDataReference it resolves a display
 * name from the person data, and falls back to the uid.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import android.text.TextUtils;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDataReference;

@db_table( name = "t_member" )
public class t_member extends PersonDataReference {
    /**
     * Type codes stored in class_group. In schoolMemberSet, TYPE_TEACHER rows have class_group_id
     * matched against school ids.
     */
    public static final int TYPE_CLASS = 1;//当前的成员类型是班级
    public static final int TYPE_GROUP = 2;//当前的成员类型是老师群组
    public static final int TYPE_TEACHER = 3;//当前的成员是教师
    /**
     * The key is composite over uid, class_group_id and class_group, so one uid can have a row
     * under each parent it belongs to.
     */
    @db_primarykey
    @db_column( name = "uid" )
    public long uid;
    @db_primarykey
    @db_column(name = "class_group_id")
    public int class_group_id;//班级id或群组id
    @db_primarykey
    @db_column(name = "class_group")
    public int class_group;
    @db_column(name = "version")
    public long version;

    public t_member(){

    }

    /**
     * Copies the four column fields only. Any state held by the PersonDataReference base is not
     * copied.
     */
    public t_member(t_member tmember){
        uid = tmember.uid;
        class_group_id = tmember.class_group_id;
        class_group = tmember.class_group;
        version = tmember.version;
    }

    @Override
    public long getUid() {
        return uid;
    }

    /**
     * Prefers the person's real_name. If that is empty, it uses the person's own display name, and
     * if no PersonData is found, it uses the uid as text, for example "10086".
     */
    @Override
    public String getShowName() {
        PersonData personData = getPersonData();
        if(personData == null){
            return String.valueOf(uid);
        }else {
            //如果有真是姓名显示，没有用显示名
            if(TextUtils.isEmpty(personData.real_name)){
                return personData.getShowName();
            }else {
                return personData.real_name;
            }
        }
    }
}
