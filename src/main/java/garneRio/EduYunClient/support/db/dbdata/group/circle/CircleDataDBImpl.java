/*
 * Reads CircleData rows from the per-user database that UserDBHelper opens for the given uid.
 * ClassFromCursor copies one cursor row into a CircleData. getVersions runs its own query to map
 * each class_id to its stored version. The dbHelper and tableName it uses come from baseDAOImpl.
 */
package garneRio.EduYunClient.support.db.dbdata.group.circle;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

public class CircleDataDBImpl extends baseDAOImpl<CircleData> {
    /**
     * Column positions cached from the first cursor seen; -1 means they have not been looked up
     * yet.
     */
    private int class_id_column_index = -1,
            user_identity_column_index = -1,
            mode_type_column_index = -1,
            version_column_index = -1;

    public CircleDataDBImpl(Context context, long uid) {
        super(new UserDBHelper(context, uid));
    }

    @Override
    protected void ClassFromCursor(CircleData dest, Cursor cursor) throws IllegalAccessException {
        // The lookup runs once per DAO instance, so every later cursor must have the same column
        // layout as the first.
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
     * Returns class_id to version for all rows. If the query fails, the error is printed and only
     * the ids read so far are returned, possibly none. The cursor and database are closed in every
     * case.
     */
    public SparseArray<Long> getVersions() {
        SparseArray<Long> sparseArray = new SparseArray<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("select class_id,version from " + tableName, null);
            while (cursor.moveToNext()) {
                sparseArray.put(cursor.getInt(0), cursor.getLong(1));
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
        return sparseArray;
    }
}
