/*
 * Reads ShowPublishData rows from the per-user database opened by ShowPublishDBHelper.
 * ClassFromCursor copies one row into a model by column name and caches the column indexes on its
 * first call. getPublishDatas loads every row whose is_del is 0, and getDate loads one row by its
 * key. Each query opens the readable database and closes the cursor and the database in finally,
 * so no handle stays open between calls.
 */
package garneRio.EduYunClient.support.bean.show.publish;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class ShowPublishDBImpl extends baseDAOImpl<ShowPublishData> {
    public ShowPublishDBImpl(Context context) {
        super(new ShowPublishDBHelper(context));
    }

    /**
     * -1 means the index has not been looked up yet. The indexes are resolved together from the
     * first cursor and reused afterwards. This is safe because both queries use select * on the
     * same table.
     */
    private int key_index = -1;
    private int show_id_index = -1;
    private int is_del_index = -1;
    private int pic_type_index = -1;
    private int type_ids_index = -1;
    private int phase_ids_index = -1;
    private int show_title_index = -1;
    private int list_index = -1;
    private int pics_index = -1;
    private int addr_index = -1;
    private int create_time_index = -1;
    @Override
    protected void ClassFromCursor(ShowPublishData model, Cursor cursor) throws IllegalAccessException {
        // Only key_index is tested, because all eleven indexes are assigned together.
        if (key_index == -1){
            key_index = cursor.getColumnIndex("key");
            show_id_index = cursor.getColumnIndex("show_id");
            is_del_index = cursor.getColumnIndex("is_del");
            pic_type_index = cursor.getColumnIndex("pic_type");
            type_ids_index = cursor.getColumnIndex("type_ids");
            phase_ids_index = cursor.getColumnIndex("phase_ids");
            show_title_index = cursor.getColumnIndex("show_title");
            list_index = cursor.getColumnIndex("list");
            pics_index = cursor.getColumnIndex("pics");
            addr_index = cursor.getColumnIndex("addr");
            create_time_index = cursor.getColumnIndex("create_time");
        }
        model.key = cursor.getString(key_index);
        model.show_id = cursor.getLong(show_id_index);
        model.is_del = cursor.getInt(is_del_index);
        model.pic_type = cursor.getInt(pic_type_index);
        model.type_ids = cursor.getString(type_ids_index);
        model.phase_ids = cursor.getString(phase_ids_index);
        model.show_title = cursor.getString(show_title_index);
        model.list = cursor.getString(list_index);
        model.pics = cursor.getString(pics_index);
        model.addr = cursor.getString(addr_index);
        model.create_time = cursor.getLong(create_time_index);
    }

    /**
     * Rows with a nonzero is_del are left out. If an exception is thrown, it is logged and the
     * rows read so far are returned, so the caller always gets a list, possibly empty, never null.
     */
    public List<ShowPublishData> getPublishDatas(){
        List<ShowPublishData> list = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = this.dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.rawQuery("select * from "+ tableName + " where is_del = 0",null);
            while (cursor.moveToNext()) {
                ShowPublishData publishData = new ShowPublishData();
                ClassFromCursor(publishData,cursor);
                list.add(publishData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return list;
    }

    /**
     * A null or empty key returns null without opening the database. When no row matches, or a
     * query error is logged, the result is also null. Because key is the table's primary key, at
     * most one row can match, and only the first row is read.
     */
    public ShowPublishData getDate(String key){
        if (TextUtils.isEmpty(key)){
            return null;
        }
        ShowPublishData data = null;
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = this.dbHelper.getReadableDatabase();
            // The key is passed as a bound argument, not concatenated into the SQL, so quotes in
            // the key cannot change the query.
            cursor = sqLiteDatabase.rawQuery("select * from "+ tableName + " where key = ?",new String[]{key});
            if (cursor.moveToFirst()) {
                data = new ShowPublishData();
                ClassFromCursor(data,cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return data;
    }
}
