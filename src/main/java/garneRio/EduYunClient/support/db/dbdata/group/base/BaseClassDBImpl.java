/*
 * Reads and writes BaseClass rows through the baseDAOImpl base class, using a BaseDBHelper. Every
 * write path first calls writeformat on each object so that imgs reaches the imgs_db column.
 * ClassFromCursor maps each column back and ends with readformat so the list is rebuilt. Both
 * insert overloads hand off to the base replace rather than an insert. Extra queries read one
 * class by id, several by an id list, and the mute state of every row.
 */
package garneRio.EduYunClient.support.db.dbdata.group.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.util.List;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;

/**
 * 作用：群组-班级管理-基础班级db操作
 */

public class BaseClassDBImpl extends baseDAOImpl<BaseClass> {
    /**
     * Cursor column positions are looked up on the first ClassFromCursor call, with -1 meaning not
     * yet looked up. Later cursors must present the columns at the same positions, because the
     * lookup never runs again.
     */
    private int class_id_column_index = -1;
    private int class_type_column_index = -1;
    private int name_column_index = -1;
    private int class_remark_column_index = -1;
    private int creator_column_index = -1;
    private int create_date_db_column_index = -1;
    private int news_column_index = -1;
    private int chatroom_user_count_column_index = -1;
    private int imgs_db_column_index = -1;
    private int class_addr_column_index = -1;
    private int creator_name_column_index = -1;
    private int creator_tel_column_index = -1;
    private int topic_column_index = -1;
    private int is_gag_column_index = -1;

    public BaseClassDBImpl(Context context) {
        super(new BaseDBHelper(context));
    }

    @Override
    protected void ClassFromCursor(BaseClass bc, Cursor cursor) throws IllegalAccessException {
        // Only class_id's index is tested; all fourteen indexes are set together in this block.
        if (class_id_column_index == -1) {
            class_id_column_index = cursor.getColumnIndex("class_id");
            class_type_column_index = cursor.getColumnIndex("class_type");
            name_column_index = cursor.getColumnIndex("name");
            class_remark_column_index = cursor.getColumnIndex("class_remark");
            creator_column_index = cursor.getColumnIndex("creator");
            create_date_db_column_index = cursor.getColumnIndex("create_date_db");
            news_column_index = cursor.getColumnIndex("news");
            chatroom_user_count_column_index = cursor.getColumnIndex("chatroom_user_count");
            imgs_db_column_index = cursor.getColumnIndex("imgs_db");
            class_addr_column_index = cursor.getColumnIndex("class_addr");
            creator_name_column_index = cursor.getColumnIndex("creator_name");
            creator_tel_column_index = cursor.getColumnIndex("creator_tel");
            topic_column_index = cursor.getColumnIndex("topic");
            is_gag_column_index = cursor.getColumnIndex("is_gag");
        }
        bc.class_id = cursor.getInt(class_id_column_index);
        bc.class_type = cursor.getInt(class_type_column_index);
        bc.name = cursor.getString(name_column_index);
        bc.class_remark = cursor.getString(class_remark_column_index);
        bc.creator = cursor.getLong(creator_column_index);
        bc.create_date_db = cursor.getLong(create_date_db_column_index);
        bc.news = cursor.getString(news_column_index);
        bc.chatroom_user_count = cursor.getInt(chatroom_user_count_column_index);
        bc.imgs_db = cursor.getString(imgs_db_column_index);
        bc.class_addr = cursor.getString(class_addr_column_index);
        bc.creator_name = cursor.getString(creator_name_column_index);
        bc.creator_tel = cursor.getString(creator_tel_column_index);
        bc.topic = cursor.getString(topic_column_index);
        bc.is_gag = cursor.getInt(is_gag_column_index);
        // Must run after imgs_db is assigned above, since it parses that text into imgs.
        bc.readformat();
    }

    @Override
    public long insert(BaseClass bc) {
        // A null object returns -1 without touching the database.
        if (bc == null) return -1;
        // Without this step, imgs_db would keep whatever text it held before, and the saved row
        // would not match imgs.
        bc.writeformat();
        return super.replace(bc);
    }

    @Override
    public void insert(List<BaseClass> lists) {
        // A null or empty list is a no-op. Elements must be non-null, since each one gets
        // writeformat before the single batch replace.
        if (lists == null || lists.isEmpty()) return;
        for (BaseClass bc : lists) {
            bc.writeformat();
        }
        super.replace(lists);
    }

    @Override
    public long replace(BaseClass bc) {
        if (bc == null) return -1;
        bc.writeformat();
        return super.replace(bc);
    }

    @Override
    public void replace(List<BaseClass> lists) {
        if (lists == null || lists.isEmpty()) return;
        for (BaseClass bc : lists) {
            bc.writeformat();
        }
        super.replace(lists);
    }

    @Override
    public void update(BaseClass bc, String[] limit_columns) {
        if (bc == null) return;
        // writeformat runs even when limit_columns leaves out imgs_db; the column list is passed
        // to the base update unchanged.
        bc.writeformat();
        super.update(bc, limit_columns);
    }

    @Override
    public void update(List<BaseClass> lists, String[] limit_columns) {
        if (lists == null || lists.isEmpty()) return;
        for (BaseClass bc : lists) {
            bc.writeformat();
        }
        super.update(lists, limit_columns);
    }

    /**
     * get the class with class_id.
     *
     * @param class_id read condition.
     */
    public BaseClass get(int class_id) {
        // Opens a readable database and queries by the bound class_id argument, mapping only the
        // first row. It returns null when nothing matches or any exception occurs, and the finally
        // block closes the cursor and database on every path.
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            cursor = database.query(tableName, null, "class_id = ?", new String[]{String.valueOf(class_id)}, null, null, null, null);
            if (cursor.moveToFirst()) {
                BaseClass bc = new BaseClass();
                ClassFromCursor(bc, cursor);
                return bc;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }
        return null;
    }

    public List<BaseClass> get(StringBuilder condition) {
        // The condition is spliced into the SQL text, not bound, so it must be comma-separated
        // ids, e.g. "3,7,9" giving "... where class_id in (3,7,9)". A null or empty builder
        // returns null without a query.
        if (TextUtils.isEmpty(condition)) return null;
        return rawQuery("select * from " + tableName + " where class_id in (" + condition + ')', null);
    }

    public SparseIntArray getGags(){
        // Maps each class_id to its is_gag value. On an exception it returns whatever rows were
        // read so far, possibly an empty array, never null.
        SparseIntArray gags = new SparseIntArray();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            cursor = database.rawQuery("select class_id,is_gag from "+tableName,null);
            while (cursor.moveToNext()){
                gags.put(cursor.getInt(0),cursor.getInt(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }
        return gags;
    }
}
