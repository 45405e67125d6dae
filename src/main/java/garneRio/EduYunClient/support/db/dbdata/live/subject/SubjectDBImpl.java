/*
 * Provides one shared data-access object for subject rows on top of SubjectDBHelper, and turns
 * each cursor row into a SubjectEntity for the generic base class.
 */
package garneRio.EduYunClient.support.db.dbdata.live.subject;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class SubjectDBImpl extends baseDAOImpl<SubjectEntity> {
    private static SubjectDBImpl subjectDB;
    private SubjectDBImpl(Context context) {
        super(new SubjectDBHelper(context));
    }

    /**
     * Creates the instance on the first call only; later calls return it and ignore their context.
     */
    public static SubjectDBImpl getInstance(Context context){
        if(subjectDB == null){
            subjectDB = new SubjectDBImpl(context);
        }
        return subjectDB;
    }

    @Override
    protected void ClassFromCursor(SubjectEntity model, Cursor cursor) throws IllegalAccessException {
        model.subject_id = cursor.getInt(cursor.getColumnIndex("subject_id"));
        model.name = cursor.getString(cursor.getColumnIndex("name"));
        model.phase_ids = cursor.getString(cursor.getColumnIndex("phase_ids"));
    }
}
