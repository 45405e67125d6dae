/*
 * Opens the module database for one login and supplies the filter used to pick rows by identity.
 * The database name is the host MD5 of a fixed prefix plus the login id, so each login id gets its
 * own database.
 */
package garneRio.EduYunClient.ui.module.bean;

import android.content.Context;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.impl.HostImpl;

class ModuleDBHelper extends DBHelper {
	private static final String DB_NAME = "eduyunclient_db_modules_";
	private static final int DB_VERSION = 2;
    static final String SELECTION_STRING = "school_id = ? and "
            + "class_id = ? and " + "user_type = ?";
    static final String WHERE_STRING = " where school_id = ? and "
            + "class_id = ? and " + "user_type = ?";
	/**
	 * Model classes handed to the DBHelper base through getModelClasses.
	 */
	private static final Class<?>[] clazz = { ModuleBean.class , ModuleConfigBean.class};
	public ModuleDBHelper(Context context, long login_id){
		super(context, DB_VERSION, null, HostImpl.getHostInterface(context).MD5(DB_NAME + login_id));
	}
	@Override
	public Class<?>[] getModelClasses() {
		return clazz;
	}
	/**
	 * Argument order matches the three placeholders in SELECTION_STRING: school_id, class_id,
	 * user_type.
	 */
	static String[] getSelectionArgs(IdentityBean iBean) {
		return new String[] {
                String.valueOf(iBean.school_id),
                String.valueOf(iBean.class_id),
                String.valueOf(iBean.user_type)
        };
	}
}
