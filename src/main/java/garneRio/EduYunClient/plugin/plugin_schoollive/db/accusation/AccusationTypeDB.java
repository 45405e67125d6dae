/*
 * Reads AccusationType rows from the current account's live database, turning each cursor row into
 * a model.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.db.accusation;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_schoollive.db.LiveDBHelper;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class AccusationTypeDB extends baseDAOImpl<AccusationType> {
    public AccusationTypeDB(Context context) {
        // Opens the helper for the uid of the account that is logged in now.
        super(new LiveDBHelper(context, BaseData.getInstance(context).uid));
    }

    /**
     * Column indexes are resolved on the first row and reused, with -1 meaning not yet looked up;
     * every cursor this instance reads must have the same column layout.
     */
    private int type_id = -1;
    private int name = -1;

    @Override
    protected void ClassFromCursor(AccusationType accusationType, Cursor cursor) throws IllegalAccessException {
        if (type_id == -1) {
            type_id = cursor.getColumnIndex("type_id");
            name = cursor.getColumnIndex("name");
        }
        accusationType.type_id = cursor.getInt(type_id);
        accusationType.name = cursor.getString(name);
    }
}
