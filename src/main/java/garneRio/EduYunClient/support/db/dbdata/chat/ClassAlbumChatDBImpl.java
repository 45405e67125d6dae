/*
 * Keeps per-class album notify types in the ClassAlbumChat table of one user's database.
 * updateNotifyType stores a positive type, or deletes the class row for zero or less. getArray
 * reads every row into a SparseIntArray keyed by class_id, filling each entity through
 * ClassFromCursor.
 */
package garneRio.EduYunClient.support.db.dbdata.chat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import java.util.List;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

public class ClassAlbumChatDBImpl extends baseDAOImpl<ClassAlbumChat> {

	public ClassAlbumChatDBImpl(Context context, long userid) {
		super(new UserDBHelper(context, userid));
	}
	/**
	 * Column positions resolved on the first ClassFromCursor call and reused for every later
	 * cursor, so all cursors must share one column layout.
	 */
	int class_id_column_index = -1;
	int album_notify_type_index = -1;
	@Override
	protected void ClassFromCursor(ClassAlbumChat p, Cursor cursor) throws IllegalAccessException {
		if(class_id_column_index ==-1){
			class_id_column_index = cursor.getColumnIndex("class_id");
			album_notify_type_index = cursor.getColumnIndex("album_notify_type");
		}
		p.class_id = cursor.getInt(class_id_column_index);
		p.album_notify_type = cursor.getInt(album_notify_type_index);
	}

	/**
	 * 获取设置的相册免打扰
	 */
	public SparseIntArray getArray(){
		// Classes without a row are absent, so array.get(id) returns SparseIntArray's default 0
		// for them, the same value updateNotifyType turns into a delete.
		SparseIntArray array = new SparseIntArray();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// The database is opened per call and closed in finally; a failure is only printed,
			// and whatever was read before it is returned.
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("select * from " + tableName, null);
			while (cursor.moveToNext()) {
				ClassAlbumChat c = new ClassAlbumChat();
				ClassFromCursor(c,cursor);
				array.put(c.class_id,c.album_notify_type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return array;
	}

	/**更新班级消息通知类型*/
	public void updateNotifyType(int class_id,int album_notify_type){
			// The lookup binds class_id against the first primary-key column known to the base
			// DAO.
			List<ClassAlbumChat> info = rawQuery("select * from " + tableName + " where " + primarykeys.get(0)
					+ " = ?", new String[]{String.valueOf(class_id)});
			// Example: updateNotifyType(5, 2) with no row inserts (5, 2); a later
			// updateNotifyType(5, 0) deletes it, so the table holds only positive types. With no
			// row and a type of 0 or less, nothing is written.
			if (info == null || info.isEmpty()) {
				if(album_notify_type>0) {
					ClassAlbumChat c = new ClassAlbumChat();
					c.class_id = class_id;
					c.album_notify_type = album_notify_type;
					replace(c);
				}
			} else {
				ClassAlbumChat c = info.get(0);
				if(album_notify_type>0) {
					c.album_notify_type = album_notify_type;
					update(c, new String[]{"album_notify_type"});
				}else{
					delete(c);
				}
			}
	}
}
