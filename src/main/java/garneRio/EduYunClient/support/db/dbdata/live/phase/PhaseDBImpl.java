/*
 * Provides one shared data-access object for phase rows on top of PhaseDBHelper, and turns each
 * cursor row into a PhaseEntity for the generic base class.
 */
package garneRio.EduYunClient.support.db.dbdata.live.phase;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class PhaseDBImpl extends baseDAOImpl<PhaseEntity> {
    private static PhaseDBImpl phaseDB;
    private PhaseDBImpl(Context context) {
        super(new PhaseDBHelper(context));
    }

    /**
     * Creates the instance on the first call only; later calls return it and ignore their context.
     */
    public static PhaseDBImpl getInstance(Context context){
        if(phaseDB == null){
            phaseDB = new PhaseDBImpl(context);
        }
        return phaseDB;
    }

    @Override
    protected void ClassFromCursor(PhaseEntity model, Cursor cursor) throws IllegalAccessException {
        model.phase_id = cursor.getInt(cursor.getColumnIndex("phase_id"));
        model.name = cursor.getString(cursor.getColumnIndex("name"));
    }
}
