/*
 * Reads the stored module configuration row for one identity out of a per-login module database.
 * The constructor binds a ModuleDBHelper for the given login id. getModuleConfigBean queries the
 * table with that helper's school, class and user-type filter. ClassFromCursor then copies the
 * matched row's columns into a ModuleConfigBean.
 */
package garneRio.EduYunClient.ui.module.bean;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class ModuleConfigBeanDBImpl extends baseDAOImpl<ModuleConfigBean> {
	/**
	 * Cached column indexes. school_id starting at -1 marks them as unresolved, so the first
	 * ClassFromCursor call looks up all six indexes once and later rows reuse them.
	 */
	private int school_id = -1;
    private int class_id;
	private int user_type;
    private int wangke_pic;
    private int module_string;
    private int big_module_string;

	public ModuleConfigBeanDBImpl(Context mContext, long login_id) {
		super(new ModuleDBHelper(mContext, login_id));
	}

	@Override
	protected void ClassFromCursor(ModuleConfigBean bean, Cursor cursor) {
		if(school_id == -1){
			school_id = cursor.getColumnIndex("school_id");
			class_id = cursor.getColumnIndex("class_id");
			user_type = cursor.getColumnIndex("user_type");
            wangke_pic = cursor.getColumnIndex("wangke_pic");
            module_string = cursor.getColumnIndex("module_string");
            big_module_string = cursor.getColumnIndex("big_module_string");
		}
		bean.school_id = cursor.getInt(school_id);
		bean.class_id = cursor.getInt(class_id);
		bean.user_type = cursor.getInt(user_type);
        bean.wangke_pic = cursor.getString(wangke_pic);
        bean.module_string = cursor.getString(module_string);
        bean.big_module_string = cursor.getString(big_module_string);
	}

	/**
	 * Returns only the first matching row. It returns null when no row matches or when the query
	 * throws, and the cursor and database are closed in both cases.
	 */
	public ModuleConfigBean getModuleConfigBean(IdentityBean identity) {
		ModuleConfigBean bean = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query(tableName, null, ModuleDBHelper.SELECTION_STRING,
					ModuleDBHelper.getSelectionArgs(identity), null, null, null, null);
			while (cursor.moveToNext()) {
				ModuleConfigBean config = new ModuleConfigBean();
				ClassFromCursor(config, cursor);
				bean = config;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return bean;
	}
}
