/*
 * Maintains ShowDataCache rows, which list the show ids held under each func_id, in the per-user
 * show database; saveData replaces the whole list for one func_id.
 */
package garneRio.EduYunClient.support.bean.show;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class ShowCacheDBImpl extends baseDAOImpl<ShowDataCache> {
    private int show_id_index = -1;
    private int func_id_index = -1;

    public ShowCacheDBImpl(Context context) {
        super(new ShowDataDBHelper(context));
    }

    @Override
    protected void ClassFromCursor(ShowDataCache entity, Cursor cursor) throws IllegalAccessException {
        if (show_id_index == -1) {
            show_id_index = cursor.getColumnIndex("show_id");
            func_id_index = cursor.getColumnIndex("func_id");
        }
        entity.show_id = cursor.getLong(show_id_index);
        entity.func_id = cursor.getInt(func_id_index);
    }

    public void saveData(int func_id, List<ShowDataReference> dataList) {
        if (dataList != null) {
            List<ShowDataCache> list = new ArrayList<>();
            for (ShowDataReference reference : dataList) {
                // References whose show_id is 0 are left out of the saved list.
                if (reference.show_id != 0) {
                    list.add(new ShowDataCache(reference.show_id, func_id));
                }
            }
            // 保存数据,先清除后插入
            String sql = "delete from " + tableName + " where func_id = ?";
            // The delete and the insert run as two separate calls; a null dataList changes
            // nothing, while an empty one still runs the delete and clears that func_id's rows.
            execSql(sql, new String[]{String.valueOf(func_id)});
            insert(list);
        }
    }
}
