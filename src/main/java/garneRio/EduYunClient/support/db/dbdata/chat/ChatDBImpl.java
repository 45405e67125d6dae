package garneRio.EduYunClient.support.db.dbdata.chat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserMsgHelper;

/**
 * DAO for ChatMsgInfo rows in the per-user chat database (UserMsgHelper).
 * Row convention shared by every writer: getterName is the owner's uid, senderName is the other
 * party of a single chat (whoever sent the message) or the member who spoke in a group, and
 * groupName is the class/circle/group id for group rows and null for single rows.
 */
public class ChatDBImpl extends baseDAOImpl<ChatMsgInfo> {

    /**
     * Single-chat rows have no group name; an empty string is treated the same as null.
     */
    private static final String SINGLE_WHERE = "(groupName is null or groupName = '')";

    public ChatDBImpl(Context context, long userid) {
        super(new UserMsgHelper(context, userid));
    }

    @Override
    protected void ClassFromCursor(ChatMsgInfo p, Cursor cursor) throws IllegalAccessException {
        super.ClassFromCursor(p, cursor);
        // Only iSelf and sendTimeLong are stored, so the in-memory twins are rebuilt from them.
        p.bSelf = p.iSelf != 0;
        // sendTime is reused rather than replaced, so a new ChatMsgInfo must already hold one.
        p.sendTime.setTime(p.sendTimeLong);
    }

    /**
     * Brings the stored twins in step before a write: a caller sets either bSelf (new messages)
     * or iSelf (rows copied from the old table), and either sendTime or sendTimeLong.
     */
    private static void prepare(ChatMsgInfo info) {
        // Either flag marks the message as the user's own. Afterwards bSelf and iSelf always
        // agree.
        if (info.bSelf || info.iSelf != 0) {
            info.bSelf = true;
            info.iSelf = 1;
            // A message the user sent himself is never unread.
            info.msg_unread = 0;
        } else {
            info.iSelf = 0;
        }
        // 0 counts as unset. A nonzero sendTimeLong, as on copied rows, wins over sendTime.
        if (info.sendTimeLong == 0) {
            info.sendTimeLong = info.sendTime.getTime();
        } else {
            info.sendTime.setTime(info.sendTimeLong);
        }
    }

    @Override
    public long insert(ChatMsgInfo object) {
        // A null message writes nothing and returns 0.
        if (object == null) {
            return 0;
        }
        prepare(object);
        return super.insert(object);
    }

    @Override
    public void insert(List<ChatMsgInfo> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        // Every element must be non-null, since prepare reads its fields.
        for (ChatMsgInfo info : dataList) {
            prepare(info);
        }
        super.insert(dataList);
    }

    /**
     * 删除单个消息
     */
    public void deleteInfo(ChatMsgInfo info) {
        if (info == null) {
            return;
        }
        // messageId alone picks the row, whatever conversation it is in.
        execSql("delete from ChatMsgInfo where messageId = ?", new Object[]{info.messageId});
    }

    /**
     * 删除与某人的单聊记录
     *
     * @param senderName 对方uid
     * @param getterName 自己的uid
     */
    public void deleteInfo(String senderName, String getterName) {
        // String.valueOf turns a null argument into the text "null", which never matches a SQL
        // NULL.
        execSql("delete from ChatMsgInfo where " + SINGLE_WHERE + " and senderName = ? and getterName = ?",
                new Object[]{String.valueOf(senderName), String.valueOf(getterName)});
    }

    /**
     * 删除群聊记录
     *
     * @param groupName 群号
     * @param getterName 自己的uid
     */
    public void deleteGroupInfo(String groupName, String getterName) {
        // groupName must equal the given value, so single-chat rows can never match.
        execSql("delete from ChatMsgInfo where groupName = ? and getterName = ?",
                new Object[]{String.valueOf(groupName), String.valueOf(getterName)});
    }

    /**
     * 单聊记录，按发送时间升序
     */
    public List<ChatMsgInfo> getMessageList(String senderName, String getterName) {
        // messageId breaks ties between rows sent in the same millisecond, so the order stays
        // stable.
        return rawQuery("select * from ChatMsgInfo where " + SINGLE_WHERE
                        + " and senderName = ? and getterName = ? order by sendTimeLong, messageId",
                new String[]{String.valueOf(senderName), String.valueOf(getterName)});
    }

    /**
     * 群聊记录，按发送时间升序
     */
    public List<ChatMsgInfo> getGroupMessageList(String groupName, String getterName) {
        return rawQuery("select * from ChatMsgInfo where groupName = ? and getterName = ? order by sendTimeLong, messageId",
                new String[]{String.valueOf(groupName), String.valueOf(getterName)});
    }

    /**
     * 会话列表：每个单聊对象和每个群各取最后一条消息，最新的在前
     */
    public List<ChatMsgInfo> getConversationList(String getterName) {
        // SQLite takes the bare columns from the row that holds the max.
        return rawQuery("select *, max(sendTimeLong) from ChatMsgInfo where getterName = ? group by case when "
                        + SINGLE_WHERE + " then 's' || senderName else 'g' || groupName end order by sendTimeLong desc",
                new String[]{String.valueOf(getterName)});
    }

    /**
     * 将单聊未读消息置为已读
     */
    public void updateSingleRead(String senderName, String getterName) {
        // Rows already read are left out, so they are not rewritten.
        execSql("update ChatMsgInfo set msg_unread = 0 where " + SINGLE_WHERE
                        + " and senderName = ? and getterName = ? and msg_unread <> 0",
                new Object[]{String.valueOf(senderName), String.valueOf(getterName)});
    }

    /**
     * 将群聊未读消息置为已读
     */
    public void updateGroupRead(String groupName, String getterName) {
        execSql("update ChatMsgInfo set msg_unread = 0 where groupName = ? and getterName = ? and msg_unread <> 0",
                new Object[]{String.valueOf(groupName), String.valueOf(getterName)});
    }

    /**
     * 是否已存有同一个消息包（离线消息或聊天室历史消息重复推送时使用）
     */
    public boolean hasPacket(String packetId, String senderName, String groupName, String getterName) {
        String sql;
        String[] args;
        if (groupName == null || groupName.length() == 0) {
            // An empty group name takes the single-chat path, matching how SINGLE_WHERE treats ''.
            sql = "select count(*) from ChatMsgInfo where " + SINGLE_WHERE + " and packetId = ? and senderName = ? and getterName = ?";
            args = new String[]{String.valueOf(packetId), String.valueOf(senderName), String.valueOf(getterName)};
        } else {
            sql = "select count(*) from ChatMsgInfo where groupName = ? and packetId = ? and senderName = ? and getterName = ?";
            args = new String[]{groupName, String.valueOf(packetId), String.valueOf(senderName), String.valueOf(getterName)};
        }
        // A failed query returns 0, so the packet counts as not stored.
        return queryLong(sql, args) > 0;
    }

    /**
     * 群里最后一条消息的时间，没有消息时为0
     */
    public long getLastGroupMessageTime(String groupName, String getterName) {
        // max() over no rows is NULL, which queryLong turns into 0.
        return queryLong("select max(sendTimeLong) from ChatMsgInfo where groupName = ? and getterName = ?",
                new String[]{String.valueOf(groupName), String.valueOf(getterName)});
    }

    /**
     * 各会话的未读消息数，单聊以对方uid为键，群聊以群号为键
     */
    public Map<String, Integer> getUnreadCount(Context context) {
        Map<String, Integer> result = new HashMap<>();
        // The logged-in uid is used, not the userid this DAO was opened with.
        String getterName = String.valueOf(BaseData.getInstance(context).uid);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Own messages (iSelf 1) never count. Single chats are keyed by senderName, groups by
            // groupName.
            cursor = db.rawQuery("select case when " + SINGLE_WHERE + " then senderName else groupName end as conversation, count(*)"
                            + " from ChatMsgInfo where getterName = ? and iSelf = 0 and msg_unread <> 0 group by conversation",
                    new String[]{getterName});
            while (cursor.moveToNext()) {
                String key = cursor.getString(0);
                // Rows whose key column is null are skipped.
                if (key != null) {
                    result.put(key, cursor.getInt(1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    private long queryLong(String sql, String[] args) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, args);
            // No row, a NULL value or an error all give 0.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return 0;
    }
}
