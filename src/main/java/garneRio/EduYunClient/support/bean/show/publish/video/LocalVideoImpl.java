/*
 * Reads and writes LocalVideo rows through the inherited DAO base, opened on a LocalVideoClient
 * database. Saving hands a bean to the inherited replace. A lookup runs a raw query by show_id,
 * maps the first row with ClassFromCursor, and deletes the row when its path is empty or the file
 * no longer exists, so a stale entry is removed the first time it is read.
 */
package garneRio.EduYunClient.support.bean.show.publish.video;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

/**
 * 本地视频路径存取
 */

public class LocalVideoImpl extends baseDAOImpl<LocalVideo> {
    public LocalVideoImpl(Context context) {
        super(new LocalVideoClient(context));
    }

    /**
     * Indexes are looked up from the first cursor mapped and reused for the life of this instance,
     * which assumes every cursor mapped here has the same column layout.
     */
    private int show_id_column_index = -1;
    private int local_path_column_index = -1;

    @Override
    protected void ClassFromCursor(LocalVideo bean, Cursor cursor) throws IllegalAccessException {
        if (show_id_column_index == -1) {//获取每一列的索引
            show_id_column_index = cursor.getColumnIndex("show_id");
            local_path_column_index = cursor.getColumnIndex("local_path");
        }

        bean.show_id = cursor.getLong(show_id_column_index);
        bean.local_path = cursor.getString(local_path_column_index);
    }

    /**
     * Clears and reuses the caller's builder, and binds the same one-element showIds array used by
     * the select, so the delete targets exactly the row that was read.
     */
    private void _delete(SQLiteDatabase db, StringBuilder sb, String[] showIds) {
        sb.delete(0, sb.length());
        sb.append("delete from ");
        sb.append(tableName);
        sb.append(" where show_id = ?");
        db.execSQL(sb.toString(), showIds);
    }

    public void saveLocalPath(long show_id, String local_path) {
        // A zero id or an empty path is ignored, so neither is ever stored.
        if (show_id == 0 || TextUtils.isEmpty(local_path)) {
            return;
        }
        LocalVideo localVideo = new LocalVideo();
        localVideo.show_id = show_id;
        localVideo.local_path = local_path;
        replace(localVideo);
    }

    public String getLocalPath(long show_id) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // A writable handle is needed because the lookup may delete the row.
            db = dbHelper.getWritableDatabase();
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ");
            sb.append(tableName);
            sb.append(" where show_id = ?");
            String[] showIds = {String.valueOf(show_id)};
            cursor = db.rawQuery(sb.toString(), showIds);
            if (cursor.moveToFirst()) {
                LocalVideo localVideo = new LocalVideo();
                ClassFromCursor(localVideo, cursor);
                if (TextUtils.isEmpty(localVideo.local_path)) {
                    _delete(db, sb, showIds);
                } else {
                    File file = new File(localVideo.local_path);
                    if (!file.exists()) {
                        _delete(db, sb, showIds);
                    } else {
                        return localVideo.local_path;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including one from the delete, is printed and the method returns null;
            // the finally block still closes the cursor and the database.
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return null;
    }

}
