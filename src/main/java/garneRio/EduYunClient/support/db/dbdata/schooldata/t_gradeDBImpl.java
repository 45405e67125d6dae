/*
 * Data-access object for the t_grade table in the per-uid database. The base class runs the
 * queries and calls ClassFromCursor to copy each row's columns into a t_grade.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

public class t_gradeDBImpl extends baseDAOImpl<t_grade> {
    /**
     * Cached cursor column positions, where -1 means not yet looked up.
     */
    private int school_id_column_index = -1;
    private int grade_id_column_index = -1;
    private int grade_name_column_index = -1;
    private int count_column_index =-1;

    public t_gradeDBImpl(Context context,long uid){
        super(new UserDBHelper(context,uid));
    }

    @Override
    protected void ClassFromCursor(t_grade grade_instance, Cursor cursor) throws IllegalAccessException {
        // Lookup runs only while grade_id's index is still unset. After that, every cursor is
        // assumed to share the first cursor's column layout.
        if(grade_id_column_index == -1){
            school_id_column_index = cursor.getColumnIndex("school_id");
            grade_id_column_index = cursor.getColumnIndex("grade_id");
            grade_name_column_index = cursor.getColumnIndex("grade_name");
            count_column_index = cursor.getColumnIndex("count");
        }
        grade_instance.school_id = cursor.getInt(school_id_column_index);
        grade_instance.grade_id = cursor.getInt(grade_id_column_index);
        grade_instance.grade_name = cursor.getString(grade_name_column_index);
        grade_instance.count = cursor.getInt(count_column_index);
    }
}
