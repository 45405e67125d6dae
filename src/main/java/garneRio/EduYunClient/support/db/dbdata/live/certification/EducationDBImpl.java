/*
 * EducationDBImpl is the data access object for EducationSpResult rows. It uses the same per-user
 * AuthDBHelper database as AuthDBImpl and RewardDBImpl, so all three read from one file for a
 * given uid.
 */
package garneRio.EduYunClient.support.db.dbdata.live.certification;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class EducationDBImpl extends baseDAOImpl<EducationSpResult> {

    private static EducationDBImpl educationDB;

    private EducationDBImpl(Context context, long uid) {
        super(new AuthDBHelper(context, uid));
    }

    /**
     * This creates a fresh instance on every call and overwrites the static field, the same
     * pattern as AuthDBImpl.
     */
    public static EducationDBImpl getInstance(Context context, long uid) {
        educationDB = new EducationDBImpl(context, uid);
        return educationDB;
    }

    @Override
    protected void ClassFromCursor(EducationSpResult educationSpResult, Cursor cursor) throws IllegalAccessException {
        // All six columns must exist in the cursor, because no index is checked before reading.
        educationSpResult.begin = cursor.getString(cursor.getColumnIndex("begin"));
        educationSpResult.end = cursor.getString(cursor.getColumnIndex("end"));
        educationSpResult.desc = cursor.getString(cursor.getColumnIndex("desc"));
        educationSpResult.audit_status = cursor.getInt(cursor.getColumnIndex("audit_status"));
        educationSpResult.audit_time = cursor.getString(cursor.getColumnIndex("audit_time"));
        educationSpResult.failure_reason = cursor.getString(cursor.getColumnIndex("failure_reason"));
    }
}
