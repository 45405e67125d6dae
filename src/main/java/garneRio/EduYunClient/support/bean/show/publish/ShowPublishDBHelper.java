/*
 * Database helper for the ShowPublishData table, with one database for each signed-in user. The
 * value passed to the base DBHelper is DB_NAME plus the current uid, run through the host's MD5,
 * so different accounts get different values. The helper sets version 1 and registers
 * ShowPublishData as its model class.
 */
package garneRio.EduYunClient.support.bean.show.publish;

import android.content.Context;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.impl.HostImpl;

public class ShowPublishDBHelper extends DBHelper {
    protected ShowPublishDBHelper(Context context) {
        super(context, DB_VERSION, null, HostImpl.getHostInterface(context).MD5(DB_NAME + BaseData.getInstance(context).uid));
    }

    private static final String DB_NAME = "eduyun_show_publish_db_";
    /**
     * 声明数据库版本
     */
    private static final int DB_VERSION = 1;

    /**
     * getModelClasses returns this array, which lists only ShowPublishData.
     */
    private static final Class<?>[] clazz = {ShowPublishData.class};

    @Override
    public Class<?>[] getModelClasses() {
        return clazz;
    }
}
