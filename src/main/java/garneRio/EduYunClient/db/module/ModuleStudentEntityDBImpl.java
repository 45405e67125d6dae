/*
 * Reads and writes ModuleStudentEntity rows through the generic DAO base, using the same module
 * settings database as ModuleEntityDBImpl.
 */
package garneRio.EduYunClient.db.module;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class ModuleStudentEntityDBImpl extends baseDAOImpl<ModuleStudentEntity> {
    private static ModuleStudentEntityDBImpl moduleStudentEntityDB;

    /**
     * Lazily creates the single instance with the first caller's context, then returns that same
     * instance on every later call.
     */
    public static ModuleStudentEntityDBImpl getInstance(Context context) {
        if (moduleStudentEntityDB == null) {
            moduleStudentEntityDB = new ModuleStudentEntityDBImpl(context);
        }
        return moduleStudentEntityDB;
    }

    private ModuleStudentEntityDBImpl(Context context) {
        // Builds its own ModuleDBHelper instance, which resolves to the same database name as the
        // helper used for ModuleEntity.
        super(new ModuleDBHelper(context));
    }

    @Override
    protected void ClassFromCursor(ModuleStudentEntity module, Cursor cursor) throws IllegalAccessException {
        module.module_id = cursor.getInt(cursor.getColumnIndex("module_id"));
        module.status = cursor.getInt(cursor.getColumnIndex("status"));
        module.module_name = cursor.getString(cursor.getColumnIndex("module_name"));
        module.module_url = cursor.getString(cursor.getColumnIndex("module_url"));
        module.module_index = cursor.getInt(cursor.getColumnIndex("module_index"));
        module.module_icon_url = cursor.getString(cursor.getColumnIndex("module_icon_url"));
        module.module_icon_down_url = cursor.getString(cursor.getColumnIndex("module_icon_down_url"));
        module.can_be_edit = cursor.getInt(cursor.getColumnIndex("can_be_edit"));
        module.has_new = cursor.getInt(cursor.getColumnIndex("has_new"));
    }
}
