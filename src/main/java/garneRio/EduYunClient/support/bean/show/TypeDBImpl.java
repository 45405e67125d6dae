/*
 * Reads TypeID rows from the show database opened through ShowDataDBHelper. getArray runs a select
 * on the whole table and maps each row with ClassFromCursor into a SparseArray keyed by type_id.
 * ClassFromCursor looks up the column indexes on its first call and keeps them in fields for every
 * later row and query.
 */
package garneRio.EduYunClient.support.bean.show;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class TypeDBImpl extends baseDAOImpl<TypeID> {
    public TypeDBImpl(Context context) {
        super(new ShowDataDBHelper(context));
    }

    /**
     * -1 means the index has not been looked up yet. Caching it assumes that every later cursor
     * has the same column layout as the first one, which holds because getArray always runs select
     * *.
     */
    private int type_id_index = -1;
    private int type_name_index = -1;
    private int flag_select_index = -1;
    private int flag_publish_index = -1;
    @Override
    protected void ClassFromCursor(TypeID model, Cursor cursor) throws IllegalAccessException {
        // Only type_id_index is tested, because all four indexes are set together.
        if (type_id_index == -1){
            type_id_index = cursor.getColumnIndex("type_id");
            type_name_index = cursor.getColumnIndex("type_name");
            flag_select_index = cursor.getColumnIndex("flag_select");
            flag_publish_index = cursor.getColumnIndex("flag_publish");
        }
        model.type_id = cursor.getInt(type_id_index);
        model.type_name = cursor.getString(type_name_index);
        model.flag_select = cursor.getInt(flag_select_index);
        model.flag_publish = cursor.getInt(flag_publish_index);
    }

    /**
     * If an exception is thrown, it is logged and the rows read so far are returned, so the result
     * is never null. The cursor and the database are closed after every call.
     */
    public SparseArray<TypeID> getArray(){
        SparseArray<TypeID> arrays = new SparseArray<>();
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = this.dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.rawQuery("select * from "+ tableName,null);
            while (cursor.moveToNext()) {
                TypeID typeID = new TypeID();
                ClassFromCursor(typeID,cursor);
                // A later row with the same type_id replaces the earlier entry.
                arrays.put(typeID.type_id,typeID);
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
        return arrays;
    }
}
