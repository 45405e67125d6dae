/*
 * DAO for CourseRecordBean, backed by the per-user CourseRecordDBHelper, that fills beans from
 * cursor rows by reading the name and mtime columns.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.db;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class CourseRecordDao extends baseDAOImpl<CourseRecordBean> {
	public CourseRecordDao(Context context,long uid) {
		super(new CourseRecordDBHelper(context,uid));
	}

	private int name_column_index = -1;
	private int time_column_index = -1;

	@Override
	protected void ClassFromCursor(CourseRecordBean t, Cursor cursor)
			throws IllegalAccessException {
		// Indexes are looked up on the first call and then reused, so every later cursor must have
		// the first cursor's column layout.
		if (name_column_index == -1) {
			name_column_index = cursor.getColumnIndex("name");
			time_column_index = cursor.getColumnIndex("mtime");
		}
		t.name = cursor.getString(name_column_index);
		t.mtime = cursor.getLong(time_column_index);
	}

}
