/*
 * DAO for TeacherRecordBean rows in the per-user search database. The baseDAOImpl base runs the
 * queries, and this class maps each cursor row back into a bean.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.db;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class TeacherRecordDao extends baseDAOImpl<TeacherRecordBean> {

    private int name_column_index = -1;
    private int time_column_index = -1;

    public TeacherRecordDao(Context context, long uid) {
        // The uid picks which per-user database file this DAO reads and writes.
        super(new SearchTeacherRecordDBHelper(context, uid));
    }

    @Override
    protected void ClassFromCursor(TeacherRecordBean object, Cursor c) throws IllegalAccessException {
        // Column indexes are looked up once, on the first row, and then reused. This assumes every
        // cursor passed to this DAO has the same column layout.
        if (name_column_index == -1) {
            name_column_index = c.getColumnIndex("name");
            time_column_index = c.getColumnIndex("mtime");
        }
        object.name = c.getString(name_column_index);
        object.mtime = c.getLong(time_column_index);
    }
}
