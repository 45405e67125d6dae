/*
 * Keeps a search-history list of names in an SQLite table through one shared instance. getInstance
 * builds the SearchRecordDBHelper once. Each method then opens the writable database and adds a
 * row, deletes rows by name, clears the table, or reads every row into SearchRecordBean objects.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 对搜索历史记录列表的数据库操作的封装
 */
public class SearchRecordDao {
    private SearchRecordDBHelper dbHelper;
    /**
     * Created on the first getInstance call, so the Context passed then is the one kept and later
     * contexts are ignored.
     */
    private static SearchRecordDao instance;
    /**
     * Must equal the table name created in SearchRecordDBHelper.onCreate.
     */
    private String table_search_record = "search_fiemreview_record";

    private SearchRecordDao(Context context){
        dbHelper = new SearchRecordDBHelper(context,"search_fiemreview_record.db",null,1);
    }

    /**
     * Synchronized so that two first calls at the same moment still build only one instance and
     * one helper.
     */
    public static synchronized  SearchRecordDao getInstance(Context context){
        if(instance==null){
            instance =  new SearchRecordDao(context);
        }
        return instance;
    }

    //添加搜索历史记录列表
    public void addSearchRecord(String name){
        // There is no uniqueness check: adding the same name twice makes two rows, and
        // delateSearchRecord then removes both, since it matches every row with that name.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name",name);
        //insert方法属于sqliteDatabase类,第一个参数是表名，第二个参数的作用是当第三个参数为null时，是否插入空行,执行成功时，返回插入行的行号，否则返回-1
        db.insert(table_search_record,null,cv);
    }

    //根据点击删除单条record
    public void delateSearchRecord(String name){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //delete第一个参数是表名,第二个是where子句，?占位符用第三个参数value数组中的值代替，多个占位符的值用逗号隔开，第三个参数是占位符将要被替换的值
        //假如第二个参数为null，则会删除表中所有数据，返回值是int，表示收到影响的行数
        db.delete(table_search_record,"name = ?",new String[]{name});
    }

    //删除全部
    public void delateAll(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String deleteSQL = "delete from " + table_search_record;
        db.execSQL(deleteSQL);
    }

    //获取所有的record
    public List<SearchRecordBean> getSearchRecord(){
        //此处声明的List实际上返回的是ArrayList类型
        List<SearchRecordBean> list = new ArrayList<SearchRecordBean>();
        // The query has no ORDER BY, so rows come back in the order SQLite returns them, and each
        // row becomes a bean holding only its name.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //cmd是代表查询的sql语句
        String cmd = "select * from " +table_search_record ;
        //sqlite会把查询后的结果存在cursor里面
        Cursor cursor = db.rawQuery(cmd,null);
        //moveToNext()的功能是游标移动到下一行。游标在查询结果表的开始位置为一行记录之前，在结果表的末尾记录为一行之后，
        //moveToPrevious()的功能是游标从当前行移动到上一行，如果游标在第一行或查询结果为空，将返回false。

        while(cursor.moveToNext()){
            String name = cursor.getString(cursor.getColumnIndex("name"));
            list.add(new SearchRecordBean(name));
        }
        cursor.close();
        return  list;
    }
}
