/*
 * Defines the device database for one user. The file name is the MD5 of the base name joined with
 * the uid, so each account gets its own database. It holds the DeviceData and ChildBean models at
 * schema version 1.
 */
package garneRio.EduYunClient.plugin.plugin_device.db;

import android.content.Context;

import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.impl.HostImpl;

class DeviceDBHelper extends DBHelper {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "eduyun_device_db";
    private static final Class<?>[] clazz = {DeviceData.class, ChildBean.class};

    DeviceDBHelper(Context context, long uid) {
        super(context,DB_VERSION,null, HostImpl.getHostInterface(context).MD5(DB_NAME + uid));
    }

    @Override
    public Class<?>[] getModelClasses() {
        return clazz;
    }
}
