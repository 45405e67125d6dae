/*
 * Keeps chat messages for one user in a separate database whose only model class is ChatMsgInfo.
 * When the base helper calls onCreate, super.onCreate runs first. A job on DBUtils.DB_THREAD then
 * reads every ChatMessageInfo through ChatMessageDBImpl, converts each one to a ChatMsgInfo and
 * stores the batch through ChatDBImpl. The context and uid are kept in fields because that job
 * builds both DAOs from them after the constructor has returned.
 */
package garneRio.EduYunClient.support.db.dbdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.support.bean.ChatMessageInfo;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatMessageDBImpl;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 单独存储聊天数据
 */
public class UserMsgHelper extends DBHelper {
    /**
     * Versioned independently of UserDBHelper, since this is a separate database with its own
     * single model class.
     */
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "eduyunclient_db_msg";

    private static final Class<?>[] clazz = {ChatMsgInfo.class};

    /**
     * Held so the deferred import can open the DAOs for the same user.
     */
    private Context sContext;
    private long mUid;

    public UserMsgHelper(Context context, long uid) {
        super(context, DB_VERSION, null, HostImpl.getHostInterface(context).MD5(DB_NAME + uid));
        this.sContext = context;
        this.mUid = uid;
    }

    @Override
    public Class<?>[] getModelClasses() {
        return clazz;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs before the import is scheduled, so whatever the base sets up for ChatMsgInfo is in
        // place before the job inserts.
        super.onCreate(db);
        //从用户数据库中原有的聊天记录导入
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                List<ChatMessageInfo> localList = new ChatMessageDBImpl(sContext, mUid).getChatMessageInfo();
                List<ChatMsgInfo> msgInfos = new ArrayList<>();
                // An empty source list leaves msgInfos empty, and the insert then receives an
                // empty list; three stored messages produce three ChatMsgInfo objects, copied
                // field for field.
                for (ChatMessageInfo info : localList) {
                    ChatMsgInfo msgInfo = new ChatMsgInfo();
                    msgInfo.messageId = info.messageId;
                    msgInfo.senderName = info.senderName;
                    msgInfo.getterName = info.getterName;
                    msgInfo.iSelf = info.iSelf;
                    msgInfo.messageType = info.messageType;
                    msgInfo.sendTime = info.sendTime;
                    msgInfo.sendTimeLong = info.sendTimeLong;
                    msgInfo.content = info.content;
                    msgInfo.audioLength = info.audioLength;
                    msgInfo.status = info.status;
                    msgInfo.isAudioPlay = info.isAudioPlay;
                    msgInfo.file_local = info.file_local;
                    msgInfo.packetId = info.packetId;
                    msgInfo.groupName = info.groupName;
                    msgInfo.isSystem = info.isSystem;
                    msgInfo.msgResource = info.msgResource;
                    msgInfo.groupMsgId = info.groupMsgId;
                    msgInfo.shareId = info.shareId;
                    msgInfo.shareTitle = info.shareTitle;
                    msgInfo.shareImg = info.shareImg;
                    msgInfo.preview = info.preview;
                    msgInfo.albumName = info.albumName;
                    msgInfo.albumId = info.albumId;
                    msgInfo.pictureUrl = info.pictureUrl;
                    msgInfo.pictureId = info.pictureId;
                    msgInfo.cg_msg_Type = info.cg_msg_Type;
                    msgInfo.cg_msg_content = info.cg_msg_content;
                    msgInfo.cg_chat_type = info.cg_chat_type;
                    // Not taken from the source: every imported message starts with an unread
                    // count of zero.
                    msgInfo.msg_unread = 0;
                    msgInfos.add(msgInfo);
                }
                // A single batch insert after the loop, into the ChatMsgInfo store of the same
                // uid.
                new ChatDBImpl(sContext, mUid).insert(msgInfos);
            }
        });
    }
}
