/*
 * Stores and loads chat messages for one user, mapping ChatMessageInfo fields to and from columns
 * of the ChatMessageInfo table. Writes go through the base DAO insert methods after sendTime and
 * bSelf are copied into their stored long and int forms. Reads go through the overridden rawQuery,
 * which fills each field from the cursor, reverses those two conversions and sorts the rows by
 * sendTime. The query and delete helpers pick rows by sender, getter, group name, message type or
 * messageId. ClassFromCursor does the same column-to-field mapping but caches the column indexes
 * on the instance.
 */
package garneRio.EduYunClient.support.db.dbdata.chat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.support.bean.ChatMessageInfo;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

public class ChatMessageDBImpl extends baseDAOImpl<ChatMessageInfo> {
	/**
	 * The UserDBHelper built here from the context and user id is passed to the base DAO, and
	 * every query and delete below runs against the database it opens.
	 */
	public ChatMessageDBImpl(Context context, long userid) {
		super(new UserDBHelper(context, userid));
	}
	/**
	 * Column positions cached by ClassFromCursor, where -1 means not yet resolved; they are set
	 * once per instance, so every cursor given to ClassFromCursor on this instance must have the
	 * same column layout.
	 */
	int message_id_column_index=-1;
	int sender_name_column_index=-1;
	int getter_name_column_index=-1;
	int iSelf_column_index=-1;
	int messageType_column_index=-1;
	int sendTimeLong_column_index=-1;
	int content_column_index=-1;
	int audioLength_column_index=-1;
	int status_column_index=-1;
	int isAudioPlay_column_index=-1;
	int file_local_column_index=-1;
	int packetId_column_index=-1;
	int groupName_column_index=-1;
	int isSystem_column_index=-1;
	int msgResource_column_index=-1;
	int groupMsgId_column_index=-1;
	int shareId_column_index=-1;
	int shareTitle_column_index=-1;
	int shareImg_column_index=-1;
	int preview_column_index=-1;
	int albumName_column_index=-1;
	int albumId_column_index=-1;
	int pictureUrl_column_index=-1;
	int pictureId_column_index=-1;
	@Override
	protected void ClassFromCursor(ChatMessageInfo p, Cursor cursor) throws IllegalAccessException {
		// All indexes are resolved only on the first call, keyed off messageId still being -1; if
		// a cursor has no messageId column, getColumnIndex returns -1 and the lookup repeats on
		// every row.
		if(message_id_column_index==-1) {
            message_id_column_index = cursor.getColumnIndex("messageId");
            sender_name_column_index = cursor.getColumnIndex("senderName");
            getter_name_column_index = cursor.getColumnIndex("getterName");
            iSelf_column_index = cursor.getColumnIndex("iSelf");
            messageType_column_index = cursor.getColumnIndex("messageType");
            sendTimeLong_column_index = cursor.getColumnIndex("sendTimeLong");
            content_column_index = cursor.getColumnIndex("content");
            audioLength_column_index = cursor.getColumnIndex("audioLength");
            status_column_index = cursor.getColumnIndex("status");
            isAudioPlay_column_index = cursor.getColumnIndex("isAudioPlay");
            file_local_column_index = cursor.getColumnIndex("file_local");
            packetId_column_index = cursor.getColumnIndex("packetId");
            groupName_column_index = cursor.getColumnIndex("groupName");
            isSystem_column_index = cursor.getColumnIndex("isSystem");
            msgResource_column_index = cursor.getColumnIndex("msgResource");
            groupMsgId_column_index = cursor.getColumnIndex("groupMsgId");
            shareId_column_index = cursor.getColumnIndex("shareId");
            shareTitle_column_index = cursor.getColumnIndex("shareTitle");
            shareImg_column_index = cursor.getColumnIndex("shareImg");
            preview_column_index = cursor.getColumnIndex("preview");
            albumName_column_index = cursor.getColumnIndex("albumName");
            albumId_column_index = cursor.getColumnIndex("albumId");
            pictureUrl_column_index = cursor.getColumnIndex("pictureUrl");
            pictureId_column_index = cursor.getColumnIndex("pictureId");
        }
		// Unlike rawQuery below, no index is checked here, so the cursor must contain every listed
		// column.
		p.messageId = cursor.getLong(message_id_column_index);
		p.senderName = cursor.getString(sender_name_column_index);
		p.getterName = cursor.getString(getter_name_column_index);
		p.iSelf = cursor.getInt(iSelf_column_index);
		// Stored int to boolean: any nonzero iSelf, for example 1 or 2, gives bSelf true and 0
		// gives false; insert writes it back as 1 or 0.
		if (p.iSelf != 0) {
			p.bSelf = true;
		} else {
			p.bSelf = false;
		}
		p.messageType = cursor.getInt(messageType_column_index);
		p.sendTimeLong = cursor.getLong(sendTimeLong_column_index);
		// sendTime is refreshed from the stored long so it matches the value insert saved from
		// sendTime.getTime().
		p.sendTime.setTime(p.sendTimeLong);
		p.content = cursor.getString(content_column_index);
		p.audioLength = cursor.getString(audioLength_column_index);
		p.status = cursor.getInt(status_column_index);
		p.isAudioPlay = cursor.getInt(isAudioPlay_column_index);
		p.file_local = cursor.getString(file_local_column_index);
		p.packetId = cursor.getString(packetId_column_index);
		p.groupName = cursor.getString(groupName_column_index);
		p.isSystem = cursor.getInt(isSystem_column_index);
		p.msgResource = cursor.getInt(msgResource_column_index);
		p.groupMsgId = cursor.getLong(groupMsgId_column_index);
		p.shareId = cursor.getString(shareId_column_index);
		p.shareTitle = cursor.getString(shareTitle_column_index);
		p.shareImg = cursor.getString(shareImg_column_index);
		p.preview = cursor.getString(preview_column_index);
		p.albumName = cursor.getString(albumName_column_index);
		p.albumId = cursor.getString(albumId_column_index);
		p.pictureUrl = cursor.getString(pictureUrl_column_index);
		p.pictureId = cursor.getString(pictureId_column_index);
	}

	/**清空表*/
	public void clearTab() {
		// Removes every message row, group and one-to-one alike, from this user's table.
		this.execSql("delete from ChatMessageInfo", null);
	}

	/**删除个人聊天记录*/
	public void deleteInfo(String senderName,String getterName) {
		// Only one-to-one rows (groupName null) with this exact sender and getter are removed;
		// rows with the two names swapped are kept.
		this.execSql("delete from ChatMessageInfo where groupName is null and senderName = ? and  getterName = ?", new String[]{String.valueOf(senderName), String.valueOf(getterName)});
	}

	/** *
	 * 删除单个消息
	 */
	public void deleteInfo(ChatMessageInfo chatMessageInfo) {
		// Matches on messageId alone and ignores the other fields of the passed object; the id is
		// written into the SQL text, not bound as an argument.
		this.execSql("delete from ChatMessageInfo where messageId  = '"+chatMessageInfo.messageId+"'", null);
	}

	/**删除群聊聊天记录*/
	public void deleteGroupInfo(String groupName,String getterName) {
		// Removes rows for this group and getter from any sender.
		this.execSql("delete from ChatMessageInfo where groupName = ? and getterName = ?", new String[]{String.valueOf(groupName), String.valueOf(getterName)});
	}

	/**
	 * 根据objectChatMessage 中senderName，getterName来删除验证消息
	 */
	public void deleteAddFriendInfo(ChatMessageInfo objectChatMessage) {
		// Limited to rows with messageType 3 for the given sender and getter; groupName is not
		// checked, so group and one-to-one rows both qualify.
		this.execSql("delete from ChatMessageInfo where senderName = ? and  getterName = ? and  messageType = 3", new String[]{String.valueOf(objectChatMessage.senderName), String.valueOf(objectChatMessage.getterName)});
	}

	public void deleteEnterGroupInfo(ChatMessageInfo objectChatMessage) {
		// Like deleteAddFriendInfo but for messageType 4, and the object's groupName must match as
		// well.
		this.execSql("delete from ChatMessageInfo where senderName = ? and  getterName = ? and  groupName = ? and  messageType = 4", new String[]{String.valueOf(objectChatMessage.senderName), String.valueOf(objectChatMessage.getterName), String.valueOf(objectChatMessage.groupName)});
	}

	public List<ChatMessageInfo> getChatMessageInfo() {
		// Every row of the table; rawQuery still returns them sorted by sendTime.
		String sql = "select * from ChatMessageInfo";
		return rawQuery(sql, null);
	}

	public List<ChatMessageInfo> getChatMessageInfo(String senderName, String getterName) {
		// One direction of a one-to-one conversation: rows from senderName to getterName that have
		// no group.
		String sql = "select * from ChatMessageInfo where groupName is null and senderName = ? and  getterName = ?";
		return rawQuery(sql, new String[]{String.valueOf(senderName), String.valueOf(getterName)});
	}

	public List<ChatMessageInfo> getChatGroupDetailInfo(String groupName,String getterName) {
		// Group rows for one group as received by getterName, from any sender.
		String sql = "select * from ChatMessageInfo where groupName = ? and  getterName = ?";
		return rawQuery(sql, new String[]{String.valueOf(groupName), String.valueOf(getterName)});
	}
	public List<ChatMessageInfo> getChatMessageInfo(String getterName) {
		// All rows addressed to getterName, both group and one-to-one.
		String sql = "select * from ChatMessageInfo where getterName = ?";
		return rawQuery(sql, new String[]{String.valueOf(getterName)});
	}

	/**
	 * 查询聊天记录，结果按发送时间升序排列
	 */
	@Override
	public List<ChatMessageInfo> rawQuery(String sql, String[] selectionArgs) {
		// Replaces the base query so any SELECT on this table works even when it returns only some
		// columns. Each column is looked up on every row, and a field is set only when its index
		// is 0 or more; otherwise it keeps the value a new ChatMessageInfo starts with. Failures
		// are caught and printed, so the method does not throw and returns the rows read before
		// the failure, sorted.
		List<ChatMessageInfo> result = new ArrayList<ChatMessageInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// The database is opened per call and closed in finally, so no connection is held
			// between calls.
			db = getDbHelper().getReadableDatabase();
			cursor = db.rawQuery(sql, selectionArgs);
			while (cursor.moveToNext()) {
				ChatMessageInfo chatMessageInfo = new ChatMessageInfo();
				int message_id_column_index = cursor.getColumnIndex("messageId");
				if (message_id_column_index >= 0) {
					chatMessageInfo.messageId = cursor.getLong(message_id_column_index);
				}
				int sender_name_column_index = cursor.getColumnIndex("senderName");
				if (sender_name_column_index >= 0) {
					chatMessageInfo.senderName = cursor.getString(sender_name_column_index);
				}
				int getter_name_column_index = cursor.getColumnIndex("getterName");
				if (getter_name_column_index >= 0) {
					chatMessageInfo.getterName = cursor.getString(getter_name_column_index);
				}
				int iSelf_column_index = cursor.getColumnIndex("iSelf");
				if (iSelf_column_index >= 0) {
					chatMessageInfo.iSelf = cursor.getInt(iSelf_column_index);
					// Any nonzero value counts as sent by self, the same rule as ClassFromCursor.
					if (chatMessageInfo.iSelf != 0) {
						chatMessageInfo.bSelf = true;
					}
					else {
						chatMessageInfo.bSelf = false;
					}
				}
				int messageType_column_index = cursor.getColumnIndex("messageType");
				if (messageType_column_index >= 0) {
					chatMessageInfo.messageType = cursor.getInt(messageType_column_index);
				}
				int sendTimeLong_column_index = cursor.getColumnIndex("sendTimeLong");
				if (sendTimeLong_column_index >= 0) {
					chatMessageInfo.sendTimeLong = cursor.getLong(sendTimeLong_column_index);
					// sendTime follows sendTimeLong only when that column is selected; without it,
					// the sort below compares the sendTime a new object starts with.
					chatMessageInfo.sendTime.setTime(chatMessageInfo.sendTimeLong);
				}
				int content_column_index = cursor.getColumnIndex("content");
				if (content_column_index >= 0) {
					chatMessageInfo.content = cursor.getString(content_column_index);
				}
				int audioLength_column_index = cursor.getColumnIndex("audioLength");
				if (audioLength_column_index >= 0) {
					chatMessageInfo.audioLength = cursor.getString(audioLength_column_index);
				}
				int status_column_index = cursor.getColumnIndex("status");
				if (status_column_index >= 0) {
					chatMessageInfo.status = cursor.getInt(status_column_index);
				}
				int isAudioPlay_column_index = cursor.getColumnIndex("isAudioPlay");
				if (isAudioPlay_column_index >= 0) {
					chatMessageInfo.isAudioPlay = cursor.getInt(isAudioPlay_column_index);
				}
				int file_local_column_index = cursor.getColumnIndex("file_local");
				if (file_local_column_index>= 0) {
					chatMessageInfo.file_local = cursor.getString(file_local_column_index);
				}
				int packetId_column_index = cursor.getColumnIndex("packetId");
				if (packetId_column_index >= 0) {
					chatMessageInfo.packetId = cursor.getString(packetId_column_index);
				}
				int groupName_column_index = cursor.getColumnIndex("groupName");
				if (groupName_column_index >= 0) {
					chatMessageInfo.groupName = cursor.getString(groupName_column_index);
				}
				int isSystem_column_index = cursor.getColumnIndex("isSystem");
				if (isSystem_column_index >= 0) {
					chatMessageInfo.isSystem = cursor.getInt(isSystem_column_index);
				}
				int msgResource_column_index = cursor.getColumnIndex("msgResource");
				if (msgResource_column_index >= 0) {
					chatMessageInfo.msgResource = cursor.getInt(msgResource_column_index);
				}
				int groupMsgId_column_index = cursor.getColumnIndex("groupMsgId");
				if (groupMsgId_column_index >= 0) {
					chatMessageInfo.groupMsgId = cursor.getLong(groupMsgId_column_index);
				}
				int shareId_column_index = cursor.getColumnIndex("shareId");
				if (shareId_column_index >= 0) {
					chatMessageInfo.shareId = cursor.getString(shareId_column_index);
				}
				int shareTitl_column_index = cursor.getColumnIndex("shareTitle");
				if (shareTitl_column_index >= 0) {
					chatMessageInfo.shareTitle = cursor.getString(shareTitl_column_index);
				}
				int shareImg_column_index = cursor.getColumnIndex("shareImg");
				if (shareImg_column_index >= 0) {
					chatMessageInfo.shareImg = cursor.getString(shareImg_column_index);
				}
				int preview_column_index = cursor.getColumnIndex("preview");
				if (preview_column_index >= 0) {
					chatMessageInfo.preview = cursor.getString(preview_column_index);
				}
				int albumName_column_index = cursor.getColumnIndex("albumName");
				if (albumName_column_index >= 0) {
					chatMessageInfo.albumName = cursor.getString(albumName_column_index);
				}
				int albumId_column_index = cursor.getColumnIndex("albumId");
				if (albumId_column_index >= 0) {
					chatMessageInfo.albumId = cursor.getString(albumId_column_index);
				}
				int pictureUrl_column_index = cursor.getColumnIndex("pictureUrl");
				if (pictureUrl_column_index >= 0) {
					chatMessageInfo.pictureUrl = cursor.getString(pictureUrl_column_index);
				}
				int pictureId_column_index = cursor.getColumnIndex("pictureId");
				if (pictureId_column_index >= 0) {
					chatMessageInfo.pictureId = cursor.getString(pictureId_column_index);
				}
				result.add(chatMessageInfo);
			}
		} catch (Exception e) {
			// Errors are only printed, so the caller gets a partial or empty list and cannot tell
			// it from a genuine result.
			e.printStackTrace();
		} finally {
			// The cursor is closed before the database, and both null checks cover a failure in
			// getReadableDatabase or rawQuery that leaves them unset.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		/**
		 * 对List进行排序
		 */
		if (!result.isEmpty()) {
			// Ascending by sendTime: rows at 3000, 1000 and 2000 come back as 1000, 2000, 3000.
			// Ties compare 0, and Collections.sort is stable, so equal times keep the order the
			// cursor returned them in.
			Collections.sort(result, new Comparator<ChatMessageInfo>() {
				@Override
				public int compare(ChatMessageInfo lhs, ChatMessageInfo rhs) {
					if (lhs.sendTime.after(rhs.sendTime)) {
						return 1;
					} else if (lhs.sendTime.before(rhs.sendTime)) {
						return -1;
					} else {
						return 0;
					}
				}
			});
		}
		return result;
	}

	@Override
	public void insert(List<ChatMessageInfo> dataList) {
		// A null or empty list returns before the base insert is reached.
		if(dataList == null || dataList.isEmpty()) {
			return;
		}
		for (ChatMessageInfo chatMessageInfo : dataList) {
			// The in-memory time and flag are copied into the stored columns first because
			// ClassFromCursor and rawQuery rebuild sendTime and bSelf only from sendTimeLong and
			// iSelf.
			chatMessageInfo.sendTimeLong = chatMessageInfo.sendTime.getTime();
			chatMessageInfo.iSelf = chatMessageInfo.bSelf ? 1 : 0;
		}
		super.insert(dataList);
	}
	
	@Override
	public long insert(ChatMessageInfo object) {
		if(object!=null){
			// Same conversion as the list insert; a null object returns 0 without touching the
			// database.
			object.sendTimeLong = object.sendTime.getTime();
			object.iSelf = object.bSelf ? 1 : 0;
			return super.insert(object);
		}
		return 0;
	}
}
