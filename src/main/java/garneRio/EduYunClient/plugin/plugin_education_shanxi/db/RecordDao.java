/*
 * Stores and reads the local search history through one shared RecordDBHelper. Callers get the
 * process-wide instance from getInstance, then add, delete or list rows of search_record, and each
 * call asks the helper for the writable database again.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class RecordDao {

    private RecordDBHelper dbHelper;
    private static RecordDao instance;
    private String table_search_record = "search_record";

    private RecordDao(Context context) {
        dbHelper = new RecordDBHelper(context, "search_record.db", null, 1);
    }

    /**
     * Synchronized so two threads cannot create two helpers; the first Context passed in is kept
     * and later ones are ignored.
     */
    public static synchronized RecordDao getInstance(Context context) {
        if (instance == null) {
            instance = new RecordDao(context);
        }
        return instance;
    }

    /**
     * Adds a row even when the same name is already stored, so the same name can appear more than
     * once in the list.
     */
    public void addSearchRecord(String name) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        db.insert(table_search_record, null, values);
    }

    public void delateSearchRecord(String name) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every row whose name equals the argument, so all copies of a repeated name go at
        // once.
        db.delete(table_search_record, "name = ?", new String[]{name});
    }

    public void delateAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from search_record";
        db.execSQL(sql);
    }

    public List<RecordBean> getSearchRecord() {
        List<RecordBean> list = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
        String sql = "select * from " + table_search_record;
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            RecordBean p = new RecordBean(name);
            list.add(p);
        }
        cursor.close();
        return list;
    }
}
