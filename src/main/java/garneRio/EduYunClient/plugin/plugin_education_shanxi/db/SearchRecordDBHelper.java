/*
 * Opens a SQLite database named by the given uid, so each uid gets its own file holding one
 * search_record table of names.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchRecordDBHelper extends SQLiteOpenHelper {
    public SearchRecordDBHelper(Context context, String uid,
                               SQLiteDatabase.CursorFactory factory, int version){
        super(context,uid, factory,version);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String sql="create table search_record(_id integer primary key autoincrement, "
                + "name varchar(20));";
        sqLiteDatabase.execSQL(sql);
    }

    /**
     * Version changes run this empty body, so the table stays as first created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
