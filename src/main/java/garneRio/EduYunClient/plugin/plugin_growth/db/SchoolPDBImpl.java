/*
 * Maps rows from the per-user growth database onto SchoolP objects for the generic DAO base. It
 * reads school_id, school_name and flag by column name and caches the column positions after the
 * first row.
 */
package garneRio.EduYunClient.plugin.plugin_growth.db;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class SchoolPDBImpl extends baseDAOImpl<SchoolP>{
	
	public SchoolPDBImpl(Context context, long uid) {
		super(new GrowthDBHelper(context, uid));
	}
	
	/**
	 * Column positions start at -1 and are looked up once, on the first row read. Every later
	 * cursor this instance reads must have the same column layout.
	 */
	private int school_id_column_index = -1;
	private int school_name_column_index = -1;
	private int flag_column_index = -1;
	
	@Override
	protected void ClassFromCursor(SchoolP pojo, Cursor cursor)
			throws IllegalAccessException {
		if(school_id_column_index == -1){
			school_id_column_index = cursor.getColumnIndex("school_id");
			school_name_column_index = cursor.getColumnIndex("school_name");
			flag_column_index = cursor.getColumnIndex("flag");
		}
		
        pojo.school_id = cursor.getInt(school_id_column_index);
        pojo.school_name = cursor.getString(school_name_column_index);
        pojo.flag = cursor.getInt(flag_column_index);
	}
}
