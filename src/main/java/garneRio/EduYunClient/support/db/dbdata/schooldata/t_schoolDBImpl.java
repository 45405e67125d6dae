/*
 * Data-access object for the t_school table in the per-uid database. The base class runs the
 * queries and calls ClassFromCursor to fill each t_school from a row.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

public class t_schoolDBImpl extends baseDAOImpl<t_school> {
    /**
     * Cached column positions, where -1 means not looked up yet.
     */
    private int school_id_column_index = -1;
    private int school_name_column_index = -1;
    private int count_column_index =-1;

    public t_schoolDBImpl(Context context,long uid){
        super(new UserDBHelper(context,uid));
    }

    @Override
    protected void ClassFromCursor(t_school school_instance, Cursor cursor) throws IllegalAccessException {
        // Looked up once, keyed on school_id's index. Later cursors must match the first cursor's
        // layout.
        if(school_id_column_index == -1){
            school_id_column_index = cursor.getColumnIndex("school_id");
            school_name_column_index = cursor.getColumnIndex("school_name");
            count_column_index = cursor.getColumnIndex("count");
        }
        school_instance.school_id = cursor.getInt(school_id_column_index);
        school_instance.school_name = cursor.getString(school_name_column_index);
        school_instance.count = cursor.getInt(count_column_index);
    }
}
