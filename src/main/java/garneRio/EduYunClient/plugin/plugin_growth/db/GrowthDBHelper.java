/*
 * Gives the per-user growth database its version and name, and lists the four model classes stored
 * in it.
 */
package garneRio.EduYunClient.plugin.plugin_growth.db;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.impl.HostImpl;

public class GrowthDBHelper extends DBHelper {

    private static final int DB_VERSION = 2;
    private static final String DB_NAME = "eduyunclient_db_growth_range_";

    private static final Class<?>[] clazz = new Class<?>[]{FilterData.class,ClassSelectData.class,SchoolR.class,SchoolP.class};

    public GrowthDBHelper(Context context, long uid) {
        // The name comes from the host's MD5 call on the prefix plus the uid, so a different uid
        // always gives a different input string.
        super(context, DB_VERSION, null, HostImpl.getHostInterface(context).MD5(DB_NAME+uid));
    }

    @Override
    public Class<?>[] getModelClasses() {
        return clazz;
    }
}
