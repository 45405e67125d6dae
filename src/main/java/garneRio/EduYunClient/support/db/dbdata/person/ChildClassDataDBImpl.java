/*
 * Reads and deletes ChildClassData rows in the database opened through BaseDBHelper. The base DAO
 * runs each query and calls ClassFromCursor once per row to fill an object. The class-specific
 * queries wrap caller-supplied comma-separated id lists in IN clauses.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.List;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;

public class ChildClassDataDBImpl extends baseDAOImpl<ChildClassData> {
    /**
     * Column positions are filled in by ClassFromCursor from the first cursor it maps, and -1
     * means not yet resolved.
     */
    private int uid_child_column_index = -1;
    private int class_id_column_index = -1;
    private int uid_parent_column_index = -1;
    private int gereach_id_column_index = -1;
    private int class_remark_column_index = -1;
    private int nick_name_column_index = -1;
    private int real_name_column_index = -1;

    public ChildClassDataDBImpl(Context context) {
        super(new BaseDBHelper(context));
    }

    @Override
    protected void ClassFromCursor(ChildClassData childClassData, Cursor cursor) throws IllegalAccessException {
        // All positions are resolved together, checked through uid_child alone, and then reused
        // for every later cursor. Every query feeding this mapper must therefore return the same
        // column layout, which the select * queries here do.
        if (uid_child_column_index == -1) {
            uid_child_column_index = cursor.getColumnIndex("uid_child");
            class_id_column_index = cursor.getColumnIndex("class_id");
            uid_parent_column_index = cursor.getColumnIndex("uid_parent");
            gereach_id_column_index = cursor.getColumnIndex("gereach_id");

            class_remark_column_index = cursor.getColumnIndex("class_remark");
            nick_name_column_index = cursor.getColumnIndex("nick_name");
            real_name_column_index = cursor.getColumnIndex("real_name");
        }
        childClassData.uid_child = cursor.getLong(uid_child_column_index);
        childClassData.class_id = cursor.getInt(class_id_column_index);

        childClassData.uid_parent = cursor.getLong(uid_parent_column_index);
        childClassData.gereach_id = cursor.getInt(gereach_id_column_index);

        childClassData.class_remark = cursor.getString(class_remark_column_index);
        childClassData.nick_name = cursor.getString(nick_name_column_index);
        childClassData.real_name = cursor.getString(real_name_column_index);
    }

    /**
     * sb_ids goes verbatim into the IN clause, so it must already be a list such as 3,7,9. An
     * empty or null builder returns null rather than an empty list.
     */
    public List<ChildClassData> get(StringBuilder sb_ids) {
        if (TextUtils.isEmpty(sb_ids)) return null;
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append(tableName);
        sb.append(" where class_id in (");
        sb.append(sb_ids);
        sb.append(')');
        return rawQuery(sb.toString(), null);
    }

    /**
     * Removes rows whose parent is in sb_uid_parents and whose class is in sb_class_ids; for
     * example, parents 10,11 with class 3 delete every row pairing either parent with class 3. If
     * either list is empty, nothing is deleted. SQL errors are printed and swallowed, and the
     * database is closed in finally.
     */
    public void deleteChild(StringBuilder sb_class_ids, StringBuilder sb_uid_parents) {
        if (TextUtils.isEmpty(sb_class_ids) || TextUtils.isEmpty(sb_uid_parents)) return;
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ");
            sb.append(tableName);
            sb.append(" where uid_parent in (");
            sb.append(sb_uid_parents);
            sb.append(") and class_id in (");
            sb.append(sb_class_ids);
            sb.append(')');
            database.execSQL(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) database.close();
        }
    }

    /**
     * Matches on class_id only, so it removes every child row of the listed classes whatever the
     * parent.
     */
    public void deleteChild(StringBuilder sb) {
        if (TextUtils.isEmpty(sb)) return;
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            StringBuilder sql = new StringBuilder();
            sql.append("delete from ");
            sql.append(tableName);
            sql.append(" where class_id in (");
            sql.append(sb);
            sql.append(')');
            database.execSQL(sql.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) database.close();
        }
    }
}
