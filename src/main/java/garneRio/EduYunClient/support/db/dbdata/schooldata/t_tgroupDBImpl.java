/*
 * Data-access object for the t_tgroup table in the per-uid database. The base class runs queries
 * and maps each row through ClassFromCursor into a t_tgroup. getVersions reads just the id and
 * version of every stored group into a SparseArray keyed by group id.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

public class t_tgroupDBImpl extends baseDAOImpl<t_tgroup> {
    /**
     * Cursor column positions are cached across calls, where -1 means not yet looked up.
     */
    private int school_id_column_index = -1;
    private int teacher_group_id_column_index = -1;
    private int name_column_index = -1;
    private int count_column_index =-1;
    private int version_column_index =-1;

    /**
     * Every instance builds its own UserDBHelper for the given uid.
     */
    public t_tgroupDBImpl(Context context,long uid){
        super(new UserDBHelper(context,uid));
    }

    @Override
    protected void ClassFromCursor(t_tgroup tgroup_instance, Cursor cursor) throws IllegalAccessException {
        // Only teacher_group_id's index is checked. Once it is set, all later cursors are assumed
        // to list their columns at the same positions as the first.
        if(teacher_group_id_column_index == -1){
            school_id_column_index = cursor.getColumnIndex("school_id");
            teacher_group_id_column_index = cursor.getColumnIndex("teacher_group_id");
            name_column_index = cursor.getColumnIndex("name");
            count_column_index = cursor.getColumnIndex("count");
            version_column_index = cursor.getColumnIndex("version");
        }
        tgroup_instance.school_id = cursor.getInt(school_id_column_index);
        tgroup_instance.teacher_group_id = cursor.getInt(teacher_group_id_column_index);
        tgroup_instance.name = cursor.getString(name_column_index);
        tgroup_instance.count = cursor.getInt(count_column_index);
        tgroup_instance.version = cursor.getLong(version_column_index);
    }

    /**
     * Returns group id to version for every stored teacher group. If the query fails, the error is
     * only printed and whatever was read is returned.
     */
    public SparseArray<Long> getVersions(){
        //老师群组的id和版本
        SparseArray<Long> sparseArrayLong = new SparseArray<Long>();
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = dbHelper.getReadableDatabase();
            // Fetches the first entry of the base class's primarykeys list and the version column,
            // with no filter, grouping or ordering.
            cursor = sqLiteDatabase.query(tableName,
                    new String[] {primarykeys.get(0),"version"},
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);
            while (cursor.moveToNext()){
                // The id is read as an int to fit SparseArray's key. A NULL version is read as 0.
                sparseArrayLong.put(cursor.getInt(0),cursor.getLong(1));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null)cursor.close();
            // The database is closed after every call, so each call reopens it through dbHelper.
            if(sqLiteDatabase != null)sqLiteDatabase.close();
        }
        // An empty table gives an empty map, not null.
        return sparseArrayLong;
    }
}
