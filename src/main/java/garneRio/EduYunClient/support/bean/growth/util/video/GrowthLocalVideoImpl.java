/*
 * Reads and writes GrowthLocalVideo rows through the database opened by GrowthLocalVideoClient.
 * ClassFromCursor maps a cursor row onto an entity. getLocalPath uses it to return a stored path
 * only while the file still exists, and otherwise deletes the row through _delete. saveLocalPath
 * stores a new path.
 */
package garneRio.EduYunClient.support.bean.growth.util.video;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class GrowthLocalVideoImpl extends baseDAOImpl<GrowthLocalVideo> {
    /**
     * Column positions are looked up on the first mapped row and then reused, so every cursor
     * passed in must have the same column layout.
     */
    private int uid_column_index = -1;
    private int growth_id_column_index = -1;
    private int local_path_column_index = -1;

    public GrowthLocalVideoImpl(Context context) {
        super(new GrowthLocalVideoClient(context));
    }

    @Override
    protected void ClassFromCursor(GrowthLocalVideo entity, Cursor cursor) throws IllegalAccessException {
        if (uid_column_index == -1) {
            uid_column_index = cursor.getColumnIndex("uid");
            growth_id_column_index = cursor.getColumnIndex("growth_id");
            local_path_column_index = cursor.getColumnIndex("local_path");
        }
        entity.uid = cursor.getLong(uid_column_index);
        entity.growth_id = cursor.getInt(growth_id_column_index);
        entity.local_path = cursor.getString(local_path_column_index);
    }

    public void saveLocalPath(long uid, int growth_id, String local_path) {
        // Same guard as the cache layer: a zero uid, a non-positive id or an empty path is
        // ignored.
        if (uid == 0 || growth_id <= 0 || TextUtils.isEmpty(local_path))
            return;
        GrowthLocalVideo entity = new GrowthLocalVideo();
        entity.uid = uid;
        entity.growth_id = growth_id;
        entity.local_path = local_path;
        replace(entity);
    }

    public String getLocalPath(long uid, int growth_id) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // A writable handle is needed because a stale row may be deleted in the same call; the
            // handle is closed in finally.
            db = dbHelper.getWritableDatabase();
            StringBuilder sql = new StringBuilder();
            sql.append("select * from ");
            sql.append(tableName);
            sql.append(" where uid = ? and growth_id = ?");
            String[] str = {String.valueOf(uid), String.valueOf(growth_id)};
            cursor = db.rawQuery(sql.toString(), str);
            if (cursor.moveToFirst()) {
                GrowthLocalVideo video = new GrowthLocalVideo();
                ClassFromCursor(video, cursor);
                // A row with an empty path, or one pointing at a file that no longer exists, is
                // deleted and null is returned; exceptions are printed and also yield null.
                if (TextUtils.isEmpty(video.local_path) || !new File(video.local_path).exists()) {
                    _delete(db, sql, str);
                } else {
                    return video.local_path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null)
                db.close();
        }
        return null;
    }

    private void _delete(SQLiteDatabase db, StringBuilder sql, String[] str) {
        // The builder that held the select is cleared and reused, and the same uid and growth_id
        // arguments bind to the delete.
        sql.delete(0, sql.length());
        sql.append("delete from ");
        sql.append(tableName);
        sql.append(" where uid = ? and growth_id = ?");
        db.execSQL(sql.toString(), str);
    }
}
