/*
 * Records whether a class has new information (notifyType) in two places: the shared in-memory map
 * DBCache.classInfoNotifyType, updated on the calling thread, and the database row for the
 * logged-in user, written by a task queued on DBUtils.DB_THREAD.
 */
package garneRio.EduYunClient.support.db.dbdata.chat.utils;

import android.content.Context;
import android.util.SparseIntArray;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.chat.ClassInformationDBImpl;

/**
 * 班级资讯提醒相关的工具类
 */
public class ClassInformationUtils {

    /**
     * 更新班级资讯提醒类型，1 表示有新的班级资讯，0 表示已查看
     */
    public static void updateNotifyType(final Context context, final int classid, final int notifyType) {
        // Same order as AlbumUtils: the cache changes at once, the row is written later on
        // DB_THREAD.
        if (DBCache.classInfoNotifyType == null) {
            DBCache.classInfoNotifyType = new SparseIntArray();
        }
        // A later call for the same classid overwrites the earlier value in the map.
        DBCache.classInfoNotifyType.put(classid, notifyType);
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // The uid is read when the task runs, not when it is queued, so the row is written
                // for whichever user is logged in at that moment.
                long uid = BaseData.getInstance(context).uid;
                new ClassInformationDBImpl(context, uid).updateNotifyType(classid, notifyType);
            }
        });
    }
}
