/*
 * Reads and writes ModuleEntity rows through the generic DAO base, backed by the module settings
 * database.
 */
package garneRio.EduYunClient.db.module;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class ModuleEntityDBImpl extends baseDAOImpl<ModuleEntity> {
    private static ModuleEntityDBImpl moduleEntityDB;

    /**
     * Creates the instance on the first call, using that call's context, and returns the same
     * instance on every later call.
     */
    public static ModuleEntityDBImpl getInstance(Context context) {
        if (moduleEntityDB == null) {
            moduleEntityDB = new ModuleEntityDBImpl(context);
        }
        return moduleEntityDB;
    }

    private ModuleEntityDBImpl(Context context) {
        super(new ModuleDBHelper(context));
    }

    @Override
    protected void ClassFromCursor(ModuleEntity module, Cursor cursor) throws IllegalAccessException {
        module.module_id = cursor.getInt(cursor.getColumnIndex("module_id"));
        module.status = cursor.getInt(cursor.getColumnIndex("status"));
        module.module_name = cursor.getString(cursor.getColumnIndex("module_name"));
        module.module_url = cursor.getString(cursor.getColumnIndex("module_url"));
        module.module_index = cursor.getInt(cursor.getColumnIndex("module_index"));
        module.module_icon_url = cursor.getString(cursor.getColumnIndex("module_icon_url"));
        module.module_icon_down_url = cursor.getString(cursor.getColumnIndex("module_icon_down_url"));
        module.can_be_edit = cursor.getInt(cursor.getColumnIndex("can_be_edit"));
        module.has_new = cursor.getInt(cursor.getColumnIndex("has_new"));
        module.request = cursor.getString(cursor.getColumnIndex("request"));
    }
}
