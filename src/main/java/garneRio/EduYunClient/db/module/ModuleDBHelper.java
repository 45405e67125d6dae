/*
 * Configures the helper for the module settings database, which declares both module entity tables
 * at schema version 2.
 */
package garneRio.EduYunClient.db.module;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.impl.HostImpl;

public class ModuleDBHelper extends DBHelper {
    //创建表类名称
    private static final Class<?>[] clazz = {ModuleEntity.class,ModuleStudentEntity.class};

    //数据库版本号
    private static final int DB_VERSION = 2;
    //数据库名称
    private static final String DB_NAME = "eduyunclient_db_module_setting_";

    public ModuleDBHelper(Context context) {
        // The database file name is the MD5 result of the fixed name prefix, computed through the
        // host interface for this context.
        super(context, DB_VERSION, null, HostImpl.getHostInterface(context).MD5(DB_NAME));
    }

    @Override
    public Class<?>[] getModelClasses() {
        return clazz;
    }
}
