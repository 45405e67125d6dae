/*
 * Per-user SQLite helper for recent teacher searches in the switch-class plugin; it registers
 * TeacherRecordBean as its only model class with the DBHelper base.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.db;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.DBHelper;

public class SearchTeacherRecordDBHelper extends DBHelper {

	private static final String DB_NAME="switch_class_search_teacher_db_";
	private static final int DB_VERSION=2;
	private static final Class<?> [] clazz=new Class<?>[]{
			TeacherRecordBean.class};
	
	SearchTeacherRecordDBHelper(Context context,long uid) {
		// Each user id gets its own database file, e.g. uid 42 opens
		// "switch_class_search_teacher_db_42", so one user's records never show up for another.
		super(context,DB_VERSION,null,DB_NAME+uid);
	}

	@Override
	public Class<?>[] getModelClasses() {
		return clazz;
	}

}
