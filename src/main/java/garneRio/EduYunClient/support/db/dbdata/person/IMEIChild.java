/*
 * Child record keyed by a device IMEI and linked to a person uid, with a display name resolved
 * through getShowName.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.text.TextUtils;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name="IMEIChild")
public class IMEIChild extends PersonDataReference {

    /**
     * uid is stored but is not part of the key, so each IMEI holds at most one row.
     */
    @db_column(name = "uid")
    public long uid;

    @db_column(name = "imei")
    @db_primarykey
    public String imei;

    @db_column(name = "remark")
    public String remark;

    @Override
    public long getUid() {
        return uid;
    }

    /**
     * Falls back in order: a non-empty remark, then the linked person's real_name, then nick_name,
     * and finally the IMEI itself. Empty strings count as missing.
     */
    @Override
    public String getShowName() {
        if(!TextUtils.isEmpty(remark))
            return remark;
        PersonData personData = getPersonData();
        if(personData!=null) {
            if (!TextUtils.isEmpty(personData.real_name))
                return personData.real_name;
            if (!TextUtils.isEmpty(personData.nick_name))
                return personData.nick_name;
        }
        return imei;
    }

}
