/*
 * Opens the search_record.db SQLite file for RecordDao and creates its single table the first time
 * the file is opened.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecordDBHelper extends SQLiteOpenHelper {

    public RecordDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                   int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; _id grows automatically and name
        // holds the search text.
        db.execSQL("create table search_record(_id integer primary key autoincrement, name varchar(20));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
