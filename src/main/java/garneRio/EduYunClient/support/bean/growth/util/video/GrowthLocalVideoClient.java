/*
 * Opens the database holding the GrowthLocalVideo table, at version 2, under a file name produced
 * by the host interface's MD5 of a fixed base name; getModelClasses lists the one table it
 * manages.
 */
package garneRio.EduYunClient.support.bean.growth.util.video;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.impl.HostImpl;

public class GrowthLocalVideoClient extends DBHelper {
    private static final int DB_VERSION = 2;

    private static final String DB_NAME = "eduyun_growthlocalvideo_db";

    private static final Class<?>[] clazz = {
            GrowthLocalVideo.class,
    };

    public GrowthLocalVideoClient(Context context) {
        super(context, DB_VERSION, null, HostImpl.getHostInterface(context).MD5(DB_NAME));
    }

    @Override
    public Class<?>[] getModelClasses() {
        return clazz;
    }
}
