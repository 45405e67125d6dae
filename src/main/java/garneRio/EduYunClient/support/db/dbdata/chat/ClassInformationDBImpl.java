/*
 * Keeps per-class information notify types in the ClassInformationChat table of one user's
 * database. updateNotifyType stores a positive type, or deletes the class row when the type is
 * zero or less. getArray reads all rows into a SparseIntArray keyed by class_id, filling each
 * entity through ClassFromCursor.
 */
package garneRio.EduYunClient.support.db.dbdata.chat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import java.util.List;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

public class ClassInformationDBImpl extends baseDAOImpl<ClassInformationChat> {

	public ClassInformationDBImpl(Context context, long userid) {
		super(new UserDBHelper(context, userid));
	}

	int class_id_column_index = -1;
	/**
	 * Holds the column index of information_notify_type, not a notify type; like
	 * class_id_column_index, it is resolved once and reused for later cursors.
	 */
	int information_notify_type = -1;
	@Override
	protected void ClassFromCursor(ClassInformationChat p, Cursor cursor) throws IllegalAccessException {
		if(class_id_column_index ==-1){
			class_id_column_index = cursor.getColumnIndex("class_id");
			information_notify_type = cursor.getColumnIndex("information_notify_type");
		}
		p.class_id = cursor.getInt(class_id_column_index);
		p.information_notify_type = cursor.getInt(information_notify_type);
	}

	/**
	 * 获取设置的通知免打扰
	 */
	public SparseIntArray getArray(){
		// Classes without a row are missing from the array, so array.get(id) yields the default 0
		// for them, the same value updateNotifyType treats as delete.
		SparseIntArray array = new SparseIntArray();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// The database is opened per call and closed in finally; an error is only printed, and
			// the rows read so far are returned.
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("select * from " + tableName, null);
			while (cursor.moveToNext()) {
				ClassInformationChat c = new ClassInformationChat();
				ClassFromCursor(c,cursor);
				array.put(c.class_id,c.information_notify_type);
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

	/**
	 * 更新班级消息通知类型
	 */
	public void updateNotifyType(int class_id,int information_notify_type){
			// The lookup binds class_id against the first primary-key column known to the base
			// DAO.
			List<ClassInformationChat> info = rawQuery("select * from " + tableName + " where " + primarykeys.get(0)
					+ " = ?", new String[]{String.valueOf(class_id)});
			// Example: updateNotifyType(7, 1) with no row inserts (7, 1); updateNotifyType(7, 3)
			// then updates just the notify column; updateNotifyType(7, 0) deletes the row. With no
			// row and a type of 0 or less, nothing is written.
			if (info == null || info.isEmpty()) {
				if(information_notify_type>0) {
					ClassInformationChat c = new ClassInformationChat();
					c.class_id = class_id;
					c.information_notify_type = information_notify_type;
					replace(c);
				}
			} else {
				ClassInformationChat c = info.get(0);
				if(information_notify_type>0) {
					c.information_notify_type = information_notify_type;
					update(c, new String[]{"information_notify_type"});
				}else{
					delete(c);
				}
			}
	}
}
