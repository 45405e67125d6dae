/*
 * RewardDBImpl is the data access object for RewardResult rows. It opens the shared per-user
 * AuthDBHelper database for the uid it is given.
 */
package garneRio.EduYunClient.support.db.dbdata.live.certification;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class RewardDBImpl extends baseDAOImpl<RewardResult> {

    private static RewardDBImpl rewardDB;

    private RewardDBImpl(Context context, long uid) {
        super(new AuthDBHelper(context, uid));
    }

    /**
     * Each call constructs a new instance with its own helper, and the static field is simply
     * replaced.
     */
    public static RewardDBImpl getInstance(Context context, long uid) {
        rewardDB = new RewardDBImpl(context, uid);
        return rewardDB;
    }

    @Override
    protected void ClassFromCursor(RewardResult rewardResult, Cursor cursor) throws IllegalAccessException {
        // All five columns must be present in the cursor, because no index is checked before
        // reading.
        rewardResult.audit_status = cursor.getInt(cursor.getColumnIndex("audit_status"));
        rewardResult.audit_time = cursor.getString(cursor.getColumnIndex("audit_time"));
        rewardResult.desc = cursor.getString(cursor.getColumnIndex("desc"));
        rewardResult.failure_reason = cursor.getString(cursor.getColumnIndex("failure_reason"));
        rewardResult.pic = cursor.getString(cursor.getColumnIndex("pic"));
    }
}
