/*
 * Creates the SQLite schema for the search history. onCreate runs the first time the database file
 * is opened and builds one table with an autoincrement _id and a name column.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchRecordDBHelper extends SQLiteOpenHelper {

	/**
	 * 构造函数，创建数据库辅助类
	 * @param context 应用程序Context
	 * @param name 数据库名称
	 * @param factory 游标工厂
	 * @param version 数据库版本，不可小于1
	 */
	public SearchRecordDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql;
		// This table name must match table_search_record in SearchRecordDao, because every query
		// there uses that string.
		sql = "create table search_fiemreview_record(_id integer primary key autoincrement, name varchar(20));";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
