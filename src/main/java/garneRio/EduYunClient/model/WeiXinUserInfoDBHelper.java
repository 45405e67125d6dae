/*
 * Configures a DBHelper whose only model class is WeiXinUserInfoEntity. The database name is
 * passed through the host interface's MD5 method before use.
 */
package garneRio.EduYunClient.model;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.impl.HostImpl;

public class WeiXinUserInfoDBHelper extends DBHelper {

    private static final String DB_NAME = "eduyunclient_db_weixin_user_info";
    private static final int DB_VERSION = 1;

    /**
     * Returned by getModelClasses as the single table the base helper manages.
     */
    private static final Class<?>[] clazz = {WeiXinUserInfoEntity.class};
    public WeiXinUserInfoDBHelper(Context context) {
        // Passes version 1 and null as the third argument.
        super(context,DB_VERSION,null, HostImpl.getHostInterface(context).MD5(DB_NAME));
    }

    @Override
    public Class<?>[] getModelClasses() {
        return clazz;
    }
}
