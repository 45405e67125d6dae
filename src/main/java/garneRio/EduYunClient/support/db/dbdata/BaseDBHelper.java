/*
 * Configures the app's database helper by giving the DBHelper base a database name, a schema
 * version and the table classes it works with. All of these values are fixed constants, and the
 * constructor only forwards them to the base.
 */
package garneRio.EduYunClient.support.db.dbdata;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.init.DataInit;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.impl.HostImpl;

public class BaseDBHelper extends DBHelper {
    private static final String DB_NAME = "eduyunclient_db";
    private static final int DB_VERSION = 2;

    //数据库表.class
    private static final Class<?>[] clazz = {BaseClass.class, ChildClassData.class,
            PersonData.class, DataInit.class};

    /**
     * The name passed to the base is the MD5 result of DB_NAME from the host interface, not the
     * literal string, so changing DB_NAME produces a different name.
     */
    public BaseDBHelper(Context context) {
        //这里的数据库名称用MD5码加个密
        super(context, DB_VERSION, null, HostImpl.getHostInterface(context).MD5(DB_NAME));
    }

    @Override
    public Class<?>[] getModelClasses() {
        // Returns the same static array to every caller, not a copy.
        return clazz;
    }
}
