/*
 * Turns cursor rows into ClassSelectData objects and opens the growth database for the uid passed
 * in, through a GrowthDBHelper. Column positions are looked up once and reused for later rows.
 */
package garneRio.EduYunClient.plugin.plugin_growth.db;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class ClassSelectDataDBImpl extends baseDAOImpl<ClassSelectData> {

    private int class_id_column_index = -1;
    private int flag_list_column_index = -1;
    private int flag_publish_column_index = -1;

    @Override
    protected void ClassFromCursor(ClassSelectData data, Cursor cursor) throws IllegalAccessException {
        // Positions are resolved on the first row and cached in this instance, so every cursor
        // later read by the same instance must have the same column layout; when class_id is
        // absent, getColumnIndex gives -1 and the lookup is repeated on each row.
        if(class_id_column_index == -1){
            class_id_column_index = cursor.getColumnIndex("class_id");
            flag_list_column_index = cursor.getColumnIndex("flag_list");
            flag_publish_column_index = cursor.getColumnIndex("flag_publish");
        }
        data.class_id = cursor.getInt(class_id_column_index);
        data.flag_list = cursor.getInt(flag_list_column_index);
        data.flag_publish = cursor.getInt(flag_publish_column_index);
    }

    public ClassSelectDataDBImpl(Context context, long uid) {
        super(new GrowthDBHelper(context, uid));
    }
}
