/*
 * Data-access object for the t_class table, working on the per-uid database that UserDBHelper
 * opens. The base class drives the queries and calls ClassFromCursor once per row to fill each
 * t_class. getVersions reads only the id and version columns into a map, which callers can compare
 * against newer data.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

public class t_classDBImpl extends baseDAOImpl<t_class> {
    /**
     * Column positions are cached here the first time a cursor is mapped, and -1 means not looked
     * up yet.
     */
    private int school_id_column_index = -1;
    private int class_id_column_index = -1;
    private int grade_id_column_index = -1;
    private int class_name_single_column_index = -1;
    private int class_name_column_index =-1;
    private int class_remark_column_index =-1;
    private int count_column_index =-1;
    private int version_column_index =-1;

    public t_classDBImpl(Context context,long uid){
        super(new UserDBHelper(context,uid));
    }

    @Override
    protected void ClassFromCursor(t_class cls_instance, Cursor cursor) throws IllegalAccessException {
        // Only class_id's index is checked. Once it is set, every later cursor is assumed to have
        // the same column layout as the first one.
        if(class_id_column_index == -1){
            school_id_column_index = cursor.getColumnIndex("school_id");
            class_id_column_index = cursor.getColumnIndex("class_id");
            grade_id_column_index = cursor.getColumnIndex("grade_id");
            class_name_single_column_index = cursor.getColumnIndex("class_name_single");
            class_name_column_index = cursor.getColumnIndex("class_name");
            class_remark_column_index = cursor.getColumnIndex("class_remark");
            count_column_index = cursor.getColumnIndex("count");
            version_column_index = cursor.getColumnIndex("version");
        }
        // Each field is read at its cached position. A NULL string column gives a null field.
        cls_instance.school_id = cursor.getInt(school_id_column_index);
        cls_instance.class_id = cursor.getInt(class_id_column_index);
        cls_instance.grade_id = cursor.getInt(grade_id_column_index);
        cls_instance.class_name_single = cursor.getString(class_name_single_column_index);
        cls_instance.class_name = cursor.getString(class_name_column_index);
        cls_instance.class_remark = cursor.getString(class_remark_column_index);
        cls_instance.count = cursor.getInt(count_column_index);
        cls_instance.version = cursor.getLong(version_column_index);
    }

    /**
     * Maps each stored class id to its version. If the query fails, the error is only printed and
     * the entries read so far are returned.
     */
    public SparseArray<Long> getVersions(){
        //班级的id和版本
        SparseArray<Long> sparseArrayLong = new SparseArray<Long>();
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = dbHelper.getReadableDatabase();
            // Selects the first entry of the base class's primarykeys list together with the
            // version column. Only these two columns are fetched, so a row's other fields are
            // never loaded.
            cursor = sqLiteDatabase.query(tableName,
                    new String[] {primarykeys.get(0),"version"},
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);
            while (cursor.moveToNext()){
                // SparseArray keys are ints, matching class_id. If an id repeats, the last row
                // read wins.
                sparseArrayLong.put(cursor.getInt(0),cursor.getLong(1));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null)cursor.close();
            // The database is closed here as well, so each call opens its own connection through
            // dbHelper.
            if(sqLiteDatabase != null)sqLiteDatabase.close();
        }
        return sparseArrayLong;
    }
}
