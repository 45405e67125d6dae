/*
 * Reads HomePageTag rows from the current account's live database, mapping each cursor row into a
 * tag.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.db.hometag;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_schoollive.db.LiveDBHelper;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class HomePageTagDB extends baseDAOImpl<HomePageTag> {
    public HomePageTagDB(Context mContext) {
        super(new LiveDBHelper(mContext, BaseData.getInstance(mContext).uid));
    }

    private int id = -1;
    private int name = -1;

    @Override
    protected void ClassFromCursor(HomePageTag tag, Cursor cursor) throws IllegalAccessException {
        // Column indexes are looked up once, on the first row, and reused for every later row this
        // instance reads.
        if (id == -1) {
            id = cursor.getColumnIndex("id");
            name = cursor.getColumnIndex("name");
        }
        tag.id = cursor.getInt(id);
        tag.name = cursor.getString(name);
    }
}
