/*
 * Provides one shared data-access object for grade rows on top of GradeDBHelper, and turns each
 * cursor row into a GradeEntity for the generic base class.
 */
package garneRio.EduYunClient.support.db.dbdata.live.grade;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class GradeDBImpl extends baseDAOImpl<GradeEntity> {
    private static GradeDBImpl gradeDB;
    private GradeDBImpl(Context context) {
        super(new GradeDBHelper(context));
    }

    /**
     * Creates the instance on the first call only; later calls return it and ignore their context.
     */
    public static GradeDBImpl getInstance(Context context){
        if(gradeDB == null){
            gradeDB = new GradeDBImpl(context);
        }
        return gradeDB;
    }

    @Override
    protected void ClassFromCursor(GradeEntity model, Cursor cursor) throws IllegalAccessException {
        model.grade_id = cursor.getInt(cursor.getColumnIndex("grade_id"));
        model.name = cursor.getString(cursor.getColumnIndex("name"));
        model.phase_id = cursor.getInt(cursor.getColumnIndex("phase_id"));
    }
}
