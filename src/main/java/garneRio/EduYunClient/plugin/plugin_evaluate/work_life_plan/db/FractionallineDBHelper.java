/*
 * Opens a separate database for each user by appending the uid to the name; it holds only the
 * FractionallineBean table, at schema version 2.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.db;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.DBHelper;

public class FractionallineDBHelper extends DBHelper {
	private static final Class<?>[] clazz = { FractionallineBean.class };
	private static final String DB_NAME = "fractionalline_db_";
	private static final int DB_VERSION = 2;

	FractionallineDBHelper(Context context, long uid) {
		super(context, DB_VERSION, null, DB_NAME + uid);
	}

	@Override
	public Class<?>[] getModelClasses() {
		return clazz;
	}
}
