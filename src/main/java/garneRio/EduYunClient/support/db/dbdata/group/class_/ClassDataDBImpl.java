/*
 * Reads ClassData rows from the per-user database that UserDBHelper opens for a uid.
 * ClassFromCursor, an override from baseDAOImpl, copies one row into a ClassData. getVersions
 * queries only the id and version columns to give each class's stored version. dbHelper and
 * tableName come from baseDAOImpl.
 */
package garneRio.EduYunClient.support.db.dbdata.group.class_;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

public class ClassDataDBImpl extends baseDAOImpl<ClassData> {

    /**
     * Cached positions for the nine columns; -1 marks them as not yet looked up.
     */
    private int class_id_column_index = -1,
            user_identity_column_index = -1,
            mode_type_column_index = -1,
            school_id_column_index = -1,
            school_name_column_index = -1,
            vali_status_column_index = -1,
            service_type_column_index = -1,
            is_solid_school_column_index = -1,
            version_column_index = -1;

    public ClassDataDBImpl(Context context, long uid) {
        super(new UserDBHelper(context, uid));
    }

    @Override
    protected void ClassFromCursor(ClassData dest, Cursor cursor) throws IllegalAccessException {
        // Only class_id's index is tested, so all nine are resolved together on the first call and
        // then reused. Later cursors must share the first cursor's column layout.
        if (class_id_column_index == -1) {
            class_id_column_index = cursor.getColumnIndex("class_id");
            user_identity_column_index = cursor.getColumnIndex("user_identity");
            mode_type_column_index = cursor.getColumnIndex("mode_type");
            school_id_column_index = cursor.getColumnIndex("school_id");
            school_name_column_index = cursor.getColumnIndex("school_name");
            vali_status_column_index = cursor.getColumnIndex("vali_status");
            service_type_column_index = cursor.getColumnIndex("service_type");
            is_solid_school_column_index = cursor.getColumnIndex("is_solid_school");
            version_column_index = cursor.getColumnIndex("version");
        }
        dest.class_id = cursor.getInt(class_id_column_index);
        dest.user_identity = cursor.getInt(user_identity_column_index);
        dest.mode_type = cursor.getInt(mode_type_column_index);
        dest.school_id = cursor.getInt(school_id_column_index);
        // school_name is the only text column and is read with getString; the other columns are
        // ints, and version is a long.
        dest.school_name = cursor.getString(school_name_column_index);
        dest.vali_status = cursor.getInt(vali_status_column_index);
        dest.service_type = cursor.getInt(service_type_column_index);
        dest.is_solid_school = cursor.getInt(is_solid_school_column_index);
        dest.version = cursor.getLong(version_column_index);
    }

    /**
     * Maps each class_id to its version from a two-column query. On any exception the stack trace
     * is printed and the map holds only the rows read before the failure, possibly none. The
     * cursor and database are closed either way. A repeated class_id keeps the last row's version.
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
