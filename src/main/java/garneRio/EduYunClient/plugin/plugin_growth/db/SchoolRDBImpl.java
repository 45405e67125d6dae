/*
 * Builds SchoolR objects from cursor rows of the growth database opened for the given user id, so
 * the base DAO can return typed results.
 */
package garneRio.EduYunClient.plugin.plugin_growth.db;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class SchoolRDBImpl extends baseDAOImpl<SchoolR> {

    public SchoolRDBImpl(Context context, long uid) {
        super(new GrowthDBHelper(context, uid));
    }

    private int school_id_column_index = -1;
    private int school_name_column_index = -1;
    private int flag_column_index = -1;

    @Override
    protected void ClassFromCursor(SchoolR pojo, Cursor cursor)
            throws IllegalAccessException {
        // Only school_id's index is tested, but all three indices are filled together, so one
        // check covers them. The cached values are reused for every later row and cursor handled
        // by this instance.
        if(school_id_column_index == -1){
            school_id_column_index = cursor.getColumnIndex("school_id");
            school_name_column_index = cursor.getColumnIndex("school_name");
            flag_column_index = cursor.getColumnIndex("flag");
        }
        pojo.school_id = cursor.getInt(school_id_column_index);
        pojo.school_name = cursor.getString(school_name_column_index);
        pojo.flag = cursor.getInt(flag_column_index);
    }
}
