/*
 * Reads RelationData rows from the per-user database opened through UserDBHelper for the given
 * uid. ClassFromCursor maps one cursor row onto a RelationData, get fetches a single row,
 * getFriendVersion finds the highest version among friend rows, and getRemarksArray loads remarks
 * for a set of ids. Each query method opens the database and closes both cursor and database in
 * finally. When a query throws, get returns null, getFriendVersion returns 0, and getRemarksArray
 * returns whatever remarks were read.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

public class RelationDBImpl extends baseDAOImpl<RelationData>{
	public RelationDBImpl(Context context,long uid) {super(new UserDBHelper(context, uid));}
	/**
	 * Column positions are looked up once, on the first row mapped, and then reused; -1 marks them
	 * as not yet resolved.
	 */
	private int uid_column_index=-1,friend_column_index=-1,relation_time_db_column_index=-1,status_column_index=-1,remark_column_index=-1,message_allowed_column_index=-1,view_allowed_column_index=-1,
			mode_type_column_index=-1,version_column_index=-1;
	
	@Override
	protected void ClassFromCursor(RelationData t, Cursor c)
			throws IllegalAccessException {
		// Later cursors must share the first cursor's column layout, as the select * query in get
		// does, or fields would be read from the wrong positions.
		if(uid_column_index==-1){
			uid_column_index=c.getColumnIndex("uid");
			friend_column_index=c.getColumnIndex("friend");
			relation_time_db_column_index=c.getColumnIndex("relation_time_db");
			status_column_index=c.getColumnIndex("status");
			remark_column_index=c.getColumnIndex("remark");
			message_allowed_column_index=c.getColumnIndex("message_allowed");
			view_allowed_column_index=c.getColumnIndex("view_allowed");
			mode_type_column_index=c.getColumnIndex("mode_type");
			version_column_index=c.getColumnIndex("version");
		}
		t.uid=c.getLong(uid_column_index);
		t.friend=c.getInt(friend_column_index);
		t.relation_time_db=c.getLong(relation_time_db_column_index);
		t.status=c.getInt(status_column_index);
		t.remark=c.getString(remark_column_index);
		t.message_allowed=c.getInt(message_allowed_column_index);
		t.view_allowed=c.getInt(view_allowed_column_index);
		t.mode_type=c.getInt(mode_type_column_index);
		t.version=c.getLong(version_column_index);
	}

	/**
	 * 获得联系人关系
	 */
    public RelationData get(long friendId){
		SQLiteDatabase database = null;
		Cursor cursor= null;
		try {
			database = dbHelper.getReadableDatabase();
			// The friend id is bound as a parameter and matched against the first primary-key
			// column; only the first matching row is mapped and returned.
			cursor = database.rawQuery("select * from "+tableName+" where " + primarykeys.get(0)+" = ?", new String[]{String.valueOf(friendId)});
			if (cursor.moveToFirst()) {
				RelationData t=new RelationData();
				ClassFromCursor(t,cursor);
				return t;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally{
			if (cursor != null)
				cursor.close();
			if(database != null)
				database.close();
		}
		return null;
    }

	public long getFriendVersion() {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = dbHelper.getReadableDatabase();
			// An aggregate query always yields one row, so moveToFirst succeeds even when no
			// friend rows exist. Rows whose friend is 0 are excluded from the maximum.
			cursor = database.rawQuery("select max(version) from " + tableName + " where friend <> 0", null);
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (database != null)
				database.close();
		}
		return 0l;
	}

	/**
	 * 获得指定id的备注数组
	 */
	public LongSparseArray<String> getRemarksArray(StringBuilder idsBuilder) {
		LongSparseArray<String> remarks = new LongSparseArray<>();
		// idsBuilder is placed inside the in(...) clause unchanged, so it must already be a
		// comma-separated id list such as "12,34". An empty builder returns an empty array without
		// opening the database.
		if (TextUtils.isEmpty(idsBuilder)) return remarks;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = dbHelper.getReadableDatabase();
			cursor = database.rawQuery(new StringBuilder().append("select ").append(primarykeys.get(0)).append(',').append("remark from ").append(tableName).append(" where ").append(primarykeys.get(0)).append(" in(").append(idsBuilder).append(')').toString(), null);
			while (cursor.moveToNext()) {
				long uid = cursor.getLong(0);
				String remark = cursor.getString(1);
				// Ids whose remark is null or empty are left out, so a missing key means no
				// remark.
				if (!TextUtils.isEmpty(remark)) {
					remarks.put(uid, remark);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (database != null)
				database.close();
		}
		return remarks;
	}
}
