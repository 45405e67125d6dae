/*
 * Opens the show database holding the ShowDataCache, ShowData, PhaseID and TypeID tables. The file
 * name is the MD5 of the base name followed by the current uid, so each user gets a separate
 * database; for example, uid 42 hashes "eduyun_show_data_db_42".
 */
package garneRio.EduYunClient.support.bean.show;

import android.content.Context;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.impl.HostImpl;

public class ShowDataDBHelper extends DBHelper {

    private static final String DB_NAME = "eduyun_show_data_db_";

    private static final int DB_VERSION = 1;

    private static final Class<?>[] clazz = {
            ShowDataCache.class,
            ShowData.class,
            PhaseID.class,
            TypeID.class,
    };

    protected ShowDataDBHelper(Context context) {
        //每个用户一个数据库
        super(context, DB_VERSION, null, HostImpl
                .getHostInterface(context).MD5(DB_NAME + BaseData.getInstance(context).uid));
    }

    @Override
    public Class<?>[] getModelClasses() {
        return clazz;
    }
}
