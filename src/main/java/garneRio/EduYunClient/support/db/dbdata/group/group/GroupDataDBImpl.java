/*
 * Reads GroupData rows from the per-user database that UserDBHelper opens for a uid.
 * ClassFromCursor copies one row into a GroupData. getArray queries every column and builds one
 * GroupData per row through ClassFromCursor, keyed by class_id. getVersions reads only the id and
 * version pairs. dbHelper and tableName come from baseDAOImpl.
 */
package garneRio.EduYunClient.support.db.dbdata.group.group;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

public class GroupDataDBImpl extends baseDAOImpl<GroupData> {
    /**
     * Column positions cached on the first ClassFromCursor call; -1 means they have not been
     * looked up.
     */
    private int class_id_column_index = -1,
            user_identity_column_index = -1,
            mode_type_column_index = -1,
            version_column_index = -1;

    public GroupDataDBImpl(Context context, long uid) {
        super(new UserDBHelper(context, uid));
    }

    @Override
    protected void ClassFromCursor(GroupData dest, Cursor cursor) throws IllegalAccessException {
        // The positions are resolved once per instance, so cursors from getArray and any other
        // caller must share one column layout.
        if (class_id_column_index == -1) {
            class_id_column_index = cursor.getColumnIndex("class_id");
            user_identity_column_index = cursor.getColumnIndex("user_identity");
            mode_type_column_index = cursor.getColumnIndex("mode_type");
            version_column_index = cursor.getColumnIndex("version");
        }
        dest.class_id = cursor.getInt(class_id_column_index);
        dest.user_identity = cursor.getInt(user_identity_column_index);
        dest.mode_type = cursor.getInt(mode_type_column_index);
        dest.version = cursor.getLong(version_column_index);
    }

    /**
     * Loads all rows into a map keyed by class_id. On failure the error is printed and the rows
     * read so far are returned. The cursor and database are closed in the finally block.
     */
    public SparseArray<GroupData> getArray() {
        SparseArray<GroupData> result = new SparseArray<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Null column arguments select every column, which ClassFromCursor needs to find all
            // four indices.
            cursor = db.query(tableName, null, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                GroupData groupData = new GroupData();
                ClassFromCursor(groupData, cursor);
                result.put(groupData.class_id, groupData);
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

    /**
     * Follows the same pattern as getArray but reads only class_id and version, giving a class_id
     * to version map.
     */
    public SparseArray<Long> getVersions() {
        SparseArray<Long> result = new SparseArray<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("select class_id,version from " + tableName, null);
            while (cursor.moveToNext()) {
                result.put(cursor.getInt(0), cursor.getLong(1));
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
}
