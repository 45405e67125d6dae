/*
 * Turns cursor rows into FilterData objects and opens the growth database of the user whose uid
 * the BaseData singleton holds when the constructor runs.
 */
package garneRio.EduYunClient.plugin.plugin_growth.db;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class FilterDataDBImpl extends baseDAOImpl<FilterData>{

    private int range_id_index = -1;
    private int range_index = -1;
    private int flag_family_index = -1;
    private int flag_identity_index = -1;

    @Override
    protected void ClassFromCursor(FilterData data, Cursor cursor) throws IllegalAccessException {
        // Column indices are resolved once per instance, on the first row, and then reused; this
        // assumes every cursor read by this instance has the same columns.
        if(range_id_index == -1){
            range_id_index = cursor.getColumnIndex("range_id");
            range_index = cursor.getColumnIndex("range");
            flag_family_index = cursor.getColumnIndex("flag_family");
            flag_identity_index = cursor.getColumnIndex("flag_identity");
        }

        data.range_id = cursor.getInt(range_id_index);
        data.range = cursor.getInt(range_index);
        data.flag_family = cursor.getInt(flag_family_index);
        data.flag_identity = cursor.getInt(flag_identity_index);
    }

    /**
     * Unlike the other DAOs used by GrowthDBImpl, this one takes no uid argument; it reads the uid
     * at construction, so it follows whichever user BaseData holds at that moment.
     */
    public FilterDataDBImpl(Context context) {
        super(new GrowthDBHelper(context, BaseData.getInstance(context).uid));
    }
}
