/*
 * Reads and writes ModuleBean rows through the base DAO, using a ModuleDBHelper built for the
 * given id. Rows are grouped by the school, class and user type of an identity. updateModules
 * replaces one identity's rows by deleting them and then inserting the new list. getModules reads
 * that identity's rows back into a list. ClassFromCursor maps each cursor row onto a bean, looking
 * up the column indexes only on its first call.
 */
package garneRio.EduYunClient.ui.module.bean;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;

/**
 * 功能    ：本地模块表数据辅助类
 */

public class ModuleBeanDBImpl extends baseDAOImpl<ModuleBean> {
    /**
     * These fields hold cursor column indexes, not values; school_id starting at -1 marks that the
     * indexes have not been looked up yet.
     */
    private int school_id = -1;
    private int class_id;
    private int user_type;
    private int module_id;
    private int status;
    private int module_name;
    private int module_url;
    private int module_index;
    private int module_icon_url;
    private int module_icon_down_url;
    private int can_be_edit;
    private int has_new;
    private int request;
    private int module_type_id;
    private int module_type_name;


    public ModuleBeanDBImpl(Context context, long _id) {
        super(new ModuleDBHelper(context, _id));
    }

    @Override
    protected void ClassFromCursor(ModuleBean moduleBean, Cursor cursor) {
        // Indexes are looked up once per DAO instance and reused for every later cursor, which
        // relies on each cursor listing its columns in the same order, as the all-columns query in
        // getModules does.
        if (school_id == -1) {
            school_id = cursor.getColumnIndex("school_id");
            class_id = cursor.getColumnIndex("class_id");
            user_type = cursor.getColumnIndex("user_type");
            module_id = cursor.getColumnIndex("module_id");
            status = cursor.getColumnIndex("status");
            module_name = cursor.getColumnIndex("module_name");
            module_url = cursor.getColumnIndex("module_url");
            module_index = cursor.getColumnIndex("module_index");
            module_icon_url = cursor.getColumnIndex("module_icon_url");
            module_icon_down_url = cursor.getColumnIndex("module_icon_down_url");
            can_be_edit = cursor.getColumnIndex("can_be_edit");
            has_new = cursor.getColumnIndex("has_new");
            request = cursor.getColumnIndex("request");
            module_type_id = cursor.getColumnIndex("module_type_id");
            module_type_name = cursor.getColumnIndex("module_type_name");
        }
        moduleBean.school_id = cursor.getInt(school_id);
        moduleBean.class_id = cursor.getInt(class_id);
        moduleBean.user_type = cursor.getInt(user_type);
        moduleBean.module_id = cursor.getInt(module_id);
        moduleBean.status = cursor.getInt(status);
        moduleBean.module_name = cursor.getString(module_name);
        moduleBean.module_url = cursor.getString(module_url);
        moduleBean.module_index = cursor.getInt(module_index);
        moduleBean.module_icon_url = cursor.getString(module_icon_url);
        moduleBean.module_icon_down_url = cursor.getString(module_icon_down_url);
        moduleBean.can_be_edit = cursor.getInt(can_be_edit);
        moduleBean.has_new = cursor.getInt(has_new);
        moduleBean.request = cursor.getString(request);
        moduleBean.module_type_id = cursor.getInt(module_type_id);
        moduleBean.module_type_name = cursor.getString(module_type_name);
    }

    public void updateModules(IdentityBean identity, List<ModuleBean> modules) {
        // Deleting first means modules absent from the new list disappear for this identity
        // instead of lingering beside the inserted ones.
        String sql = "delete from " + tableName + " where school_id = ? and class_id = ? and user_type = ?";
        execSql(sql, ModuleDBHelper.getSelectionArgs(identity));
        insert(modules);
    }

    @NonNull
    public List<ModuleBean> getModules(IdentityBean identity) {
        List<ModuleBean> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // The three placeholders take their values, in order, from the array getSelectionArgs
            // builds from the identity; a null column list selects every column for
            // ClassFromCursor.
            cursor = db.query(tableName, null, "school_id = ? and class_id = ? and user_type = ?", ModuleDBHelper.getSelectionArgs(identity), null, null, null, null);
            getListFromCursor(list, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before its database, and both are closed on success and on
            // failure.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return list;
    }
}
