/*
 * Data access for FractionallineBean rows in one user's database; it copies each cursor row into a
 * bean by column name.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.db;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class FractionallineDao extends baseDAOImpl<FractionallineBean> {
	public FractionallineDao(Context context, long uid) {
		super(new FractionallineDBHelper(context, uid));
	}

	/**
	 * Column positions are looked up on the first row and then cached, so later cursors given to
	 * this instance must have the same column layout.
	 */
	private int name_column_index = -1;
	private int time_column_index = -1;

	@Override
	protected void ClassFromCursor(FractionallineBean bean, Cursor cursor) throws IllegalAccessException {
		if (name_column_index == -1) {
			name_column_index = cursor.getColumnIndex("name");
			time_column_index = cursor.getColumnIndex("mtime");
		}
		bean.name = cursor.getString(name_column_index);
		bean.mtime = cursor.getLong(time_column_index);
	}

}
