/*
 * DataInitDBImpl reads DataInit rows through the shared BaseDBHelper. get looks a row up by uid
 * and turns it into an object with ClassFromCursor. Each column is copied only if the cursor
 * contains it.
 */
package garneRio.EduYunClient.support.db.dbdata.init;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;

public class DataInitDBImpl extends baseDAOImpl<DataInit> {

    public DataInitDBImpl(Context context) {
        super(new BaseDBHelper(context));
    }

    @Override
    protected void ClassFromCursor(DataInit dataInit, Cursor cursor) throws IllegalAccessException {
        // getColumnIndex returns -1 for a column the cursor lacks. Such a field then keeps its
        // default, which is 0 or DATA_INIT_NULL.
        int index = cursor.getColumnIndex("uid");
        if (index >= 0) {
            dataInit.uid = cursor.getLong(index);
        }
        index = cursor.getColumnIndex("data_school");
        if (index >= 0)
            dataInit.data_school = cursor.getInt(index);
        index = cursor.getColumnIndex("data_class");
        if (index >= 0)
            dataInit.data_class = cursor.getInt(index);
        index = cursor.getColumnIndex("data_circle");
        if (index >= 0)
            dataInit.data_circle = cursor.getInt(index);
        index = cursor.getColumnIndex("data_group");
        if (index >= 0)
            dataInit.data_group = cursor.getInt(index);
        index = cursor.getColumnIndex("data_friend");
        if (index >= 0)
            dataInit.data_friend = cursor.getInt(index);
    }

    /**
     * get returns null both when no row matches and when an exception is thrown, so callers cannot
     * tell "absent" apart from "error".
     */
    public DataInit get(long uid) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // The uid is passed as a bound argument rather than pasted into the SQL.
            String sql = "select * from " + tableName + " where uid = ?";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});
            // Only the first row is read. Because uid is the primary key, there is at most one
            // row.
            if (cursor.moveToFirst()) {
                DataInit dataInit = new DataInit();
                ClassFromCursor(dataInit, cursor);
                return dataInit;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block closes the cursor before the database on every path, including the
            // early return inside the try.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return null;
    }
}
