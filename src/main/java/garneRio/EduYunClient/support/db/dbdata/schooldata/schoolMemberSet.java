/*
 * Collects the uids of every member row that belongs to a school, teacher group or class stored in
 * the database that UserDBHelper opens for the given uid. Each table name is read from the
 * db_table annotation on its row class, so the SQL follows any rename made there. The three
 * membership kinds are joined by one SQL union, and the set is filled from the single column of
 * the resulting cursor.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

public class schoolMemberSet {
    /*
    * 学校下成员，班级群组的成员，老师群组的成员的并集
    * */
    public static Set<Long> getSchoolUids(Context cxt, long uid){
        // If anything fails, the exception is only printed, and the uids read up to that point are
        // returned. This may be an empty set.
        Set<Long> set = new HashSet<>();
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = new UserDBHelper(cxt,uid).getReadableDatabase();
            // Reading the name through the annotation keeps this query pointed at the same table
            // that the DAO classes write to.
            String s_table = t_school.class.getAnnotation(db_table.class).name();
            String c_table = t_class.class.getAnnotation(db_table.class).name();
            String t_table = t_tgroup.class.getAnnotation(db_table.class).name();
            String m_table = t_member.class.getAnnotation(db_table.class).name();
            String s_sql = "select school_id from "+s_table;
            String c_sql = "select class_id from "+c_table;
            String t_sql = "select teacher_group_id from "+t_table;
            // Each membership kind is paired with its own parent table. TYPE_TEACHER rows are
            // matched against school ids, TYPE_GROUP rows against teacher group ids, and
            // TYPE_CLASS rows against class ids. A member row whose parent id is not stored
            // locally is left out.
            String m1_sql = "select uid from "+m_table+" where class_group = "+t_member.TYPE_TEACHER+" and class_group_id in ("+s_sql+")";
            String m2_sql = "select uid from "+m_table+" where class_group = "+t_member.TYPE_GROUP+" and class_group_id in ("+t_sql+")";
            String m3_sql = "select uid from "+m_table+" where class_group = "+t_member.TYPE_CLASS+" and class_group_id in ("+c_sql+")";
            // Plain union drops duplicate uids across the three branches. For example, a uid that
            // is both a class member and a school teacher comes back once.
            String rawquerysql = m1_sql +" union " + m2_sql + " union "+ m3_sql;
            cursor = sqLiteDatabase.rawQuery(rawquerysql,null);
            while (cursor.moveToNext()){
                set.add(cursor.getLong(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the database it reads from.
            if(cursor != null)cursor.close();
            if(sqLiteDatabase != null)sqLiteDatabase.close();
        }
        return set;
    }
}
