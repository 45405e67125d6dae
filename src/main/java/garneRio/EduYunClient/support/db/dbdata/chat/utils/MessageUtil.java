package garneRio.EduYunClient.support.db.dbdata.chat.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;

/**
 * 本地聊天消息的已读状态与清理
 */
public class MessageUtil {

    /**
     * 将与某人的单聊消息全部标为已读
     *
     * @param targetId 对方uid
     */
    public static void updateSingleMsgRead(Context context, final String targetId) {
        markRead(context, targetId, false);
    }

    /**
     * 将某个群（班级、家庭圈、群组）的消息全部标为已读
     *
     * @param groupId 群号
     */
    public static void updateGroupMsgRead(Context context, final String groupId) {
        markRead(context, groupId, true);
    }

    private static void markRead(Context context, final String id, final boolean group) {
        final Context appContext = context.getApplicationContext();
        final long uid = BaseData.getInstance(appContext).uid;
        // Memory first, so a screen reading the counts right after this call sees them cleared.
        List<ChatMsgInfo> cached = ChatUtils.getCachedMessageList(id, group);
        if (cached != null) {
            for (ChatMsgInfo info : cached) {
                info.msg_unread = 0;
            }
        }
        if (DBCache.unreadCount != null) {
            DBCache.unreadCount.remove(id);
        }
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                ChatDBImpl chatDB = new ChatDBImpl(appContext, uid);
                if (group) {
                    chatDB.updateGroupRead(id, String.valueOf(uid));
                } else {
                    chatDB.updateSingleRead(id, String.valueOf(uid));
                }
            }
        });
    }

    /**
     * 清空当前用户的全部聊天记录（设置-清除缓存）。Runs the delete on the calling thread, which
     * is the database thread for the existing caller; the caches are cleared on the main thread.
     */
    public static void clearData(Context context) {
        long uid = BaseData.getInstance(context).uid;
        new ChatDBImpl(context, uid).truncate();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ChatUtils.clearOccasionMessage();
                if (DBCache.unreadCount != null) {
                    DBCache.unreadCount.clear();
                }
            }
        });
    }
}
