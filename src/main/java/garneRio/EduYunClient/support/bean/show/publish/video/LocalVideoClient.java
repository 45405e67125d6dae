/*
 * Opens the SQLite database that holds the LocalVideo table, with LocalVideo as its only model
 * class; the database file name is the MD5 of DB_NAME, computed by the host interface.
 */
package garneRio.EduYunClient.support.bean.show.publish.video;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 本地视频路径数据库
 */

public class LocalVideoClient extends DBHelper {
    private static final String DB_NAME = "eduyun_show_localvideo_db";
    /**
     * Raising this number makes DBHelper.onUpgrade compare and rebuild changed tables the next
     * time the database opens.
     */
    private static final int DB_VERSION = 2;
    private final static Class<?>[] clazz = {LocalVideo.class};

    public LocalVideoClient(Context context) {
        super(context, DB_VERSION, null, HostImpl.getHostInterface(context).MD5(DB_NAME));
    }

    @Override
    public Class<?>[] getModelClasses() {
        return clazz;
    }

}
