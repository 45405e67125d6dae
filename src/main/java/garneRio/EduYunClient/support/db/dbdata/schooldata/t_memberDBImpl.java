/*
 * Data-access object for the t_member table in the per-uid database. The base class runs queries
 * and maps each row with ClassFromCursor. Two helpers read the highest version among the teacher
 * rows of one parent id and list members by type code.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

public class t_memberDBImpl extends baseDAOImpl<t_member> {
    private int uid_column_index = -1;
    private int class_group_id_column_index = -1;
    private int class_group_column_index =-1;
    private int version_column_index =-1;
    public t_memberDBImpl(Context context,long uid){
        super(new UserDBHelper(context,uid));
    }

    @Override
    protected void ClassFromCursor(t_member member_instance, Cursor cursor) throws IllegalAccessException {
        // Column positions are looked up once, keyed on uid's index. Every later cursor must have
        // the same layout.
        if(uid_column_index == -1){
            uid_column_index = cursor.getColumnIndex("uid");
            class_group_id_column_index = cursor.getColumnIndex("class_group_id");
            class_group_column_index = cursor.getColumnIndex("class_group");
            version_column_index = cursor.getColumnIndex("version");
        }
        member_instance.uid = cursor.getLong(uid_column_index);
        member_instance.class_group_id = cursor.getInt(class_group_id_column_index);
        member_instance.class_group = cursor.getInt(class_group_column_index);
        member_instance.version = cursor.getLong(version_column_index);
    }

    /**
     * Returns the highest version among TYPE_TEACHER rows for the given parent id, or 0 when there
     * is none or the query fails.
     */
    public long getSchoolTeacherVersion(int class_group_id){
        long version = 0;
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = dbHelper.getReadableDatabase();
            // Both values are passed as bound arguments. Only the table name is concatenated into
            // the SQL.
            cursor = sqLiteDatabase.rawQuery("select max(version) from "+tableName+" where class_group_id = ? and class_group = ?",
                    new String[] {String.valueOf(class_group_id),String.valueOf(t_member.TYPE_TEACHER) });
            // An aggregate always yields one row, so this succeeds even when nothing matches. The
            // NULL max is then read as 0 by Android's SQLite cursor.
            if(cursor.moveToFirst()){
                 version = cursor.getLong(0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) cursor.close();
            if (sqLiteDatabase != null) sqLiteDatabase.close();
        }
        return version;
    }

    public List<t_member> getMembers(int class_group){
        // Filters on the type code alone, so rows of every parent of that kind are returned
        // together.
        return rawQuery("select * from "+tableName+" where class_group = ? ",new String[]{String.valueOf(class_group)});
    }
}
