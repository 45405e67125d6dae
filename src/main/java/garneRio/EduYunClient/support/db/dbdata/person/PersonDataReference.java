/*
 * Base for uid-keyed rows, looking up their PersonData in DBCache.personDataArray, or null when
 * unset.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import garneRio.EduYunClient.support.db.dbdata.DBCache;

public abstract class PersonDataReference {
    public abstract long getUid();

    public PersonData getPersonData() {
        return DBCache.personDataArray != null ? DBCache.personDataArray.get(getUid()) : null;
    }

    public abstract String getShowName();
}
