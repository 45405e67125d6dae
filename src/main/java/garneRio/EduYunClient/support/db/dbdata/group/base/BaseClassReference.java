/*
 * Subclasses supply an id and a name; getBaseClass looks the id up in DBCache.classArray and
 * returns null when that is unset.
 */
package garneRio.EduYunClient.support.db.dbdata.group.base;

import garneRio.EduYunClient.support.db.dbdata.DBCache;

/**
 * 作用：从内存读取基础班级
 */
public abstract class BaseClassReference {

    public abstract int getClassId();

    public BaseClass getBaseClass() {
        return DBCache.classArray != null ? DBCache.classArray.get(getClassId()) : null;
    }

    public abstract String getClassName();
}
