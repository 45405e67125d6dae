/*
 * Reads and writes PersonData rows in the database opened by BaseDBHelper. Rows are mapped by
 * ClassFromCursor with column indexes cached on first use. The class offers lookup by a single
 * uid, lookup by a caller-built uid list into a LongSparseArray, a List or a uid-to-nickname map,
 * and a transactional bulk replace. Each method opens and closes its own database handle and
 * prints exceptions instead of throwing. Callers receive null, an empty result or a partial result
 * on failure.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;

public class PersonDBImpl extends baseDAOImpl<PersonData> {

    public PersonDBImpl(Context context) {
        super(new BaseDBHelper(context));
    }

    /**
     * These are resolved once per instance from the first cursor and reused, as in MemberDBImpl.
     */
    private int uid_column_index = -1, nick_name_column_index = -1, real_name_column_index = -1, img_column_index = -1, img_thumbnail_column_index = -1, tel_column_index = -1, tel_published_column_index = -1, isService_column_index = -1;

    @Override
    protected void ClassFromCursor(PersonData entity, Cursor cursor) throws IllegalAccessException {
        // 第一次确定列的位置，后面就直接读指定位置
        if (uid_column_index == -1) {
            uid_column_index = cursor.getColumnIndex("uid");
            nick_name_column_index = cursor.getColumnIndex("nick_name");
            real_name_column_index = cursor.getColumnIndex("real_name");
            img_column_index = cursor.getColumnIndex("img");
            img_thumbnail_column_index = cursor.getColumnIndex("img_thumbnail");
            tel_column_index = cursor.getColumnIndex("tel");
            tel_published_column_index = cursor.getColumnIndex("tel_published");
            isService_column_index = cursor.getColumnIndex("isService");
        }

        entity.uid = cursor.getLong(uid_column_index);
        entity.nick_name = cursor.getString(nick_name_column_index);
        entity.real_name = cursor.getString(real_name_column_index);
        entity.img = cursor.getString(img_column_index);
        entity.img_thumbnail = cursor.getString(img_thumbnail_column_index);
        entity.tel = cursor.getString(tel_column_index);
        entity.tel_published = cursor.getInt(tel_published_column_index);
        entity.isService = cursor.getInt(isService_column_index);
    }

    /**
     * Returns the first row whose uid matches. It returns null when no row matches or when any
     * step throws.
     */
    public PersonData get(Long uid) {
        PersonData entity = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            StringBuilder sql = new StringBuilder();
            sql.append("select * from ");
            sql.append(tableName);
            sql.append(" where ");
            sql.append("uid");
            sql.append(" = ?");
            cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(uid)});
            if (cursor.moveToFirst()) {
                entity = new PersonData();
                ClassFromCursor(entity, cursor);
            }
        } catch (Exception e) {
            // Any error discards a partially filled entity, so callers never see half-read data.
            entity = null;
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return entity;
    }

    /**
     * Upserts every entry in one transaction. An exception skips setTransactionSuccessful, so the
     * whole batch rolls back. One ContentValues instance is reused across rows.
     */
    public void replace(LongSparseArray<PersonData> personDatas) {
        if (personDatas == null || personDatas.size() == 0) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            int size = personDatas.size();
            for (int i = 0; i < size; i++) {
                setContentValues(personDatas.valueAt(i), values, null);
                // SQLite's replace removes any row that conflicts on a unique key and then inserts
                // the new values.
                db.replace(tableName, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (db != null) {
                // endTransaction commits only if the transaction was marked successful and
                // otherwise rolls back. It must run before close.
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Takes uids as comma-separated text, for example "5,9" gives "uid in (5,9)". The result is
     * keyed by uid. Ids without a row are simply absent, and an error mid-read returns the rows
     * read so far.
     */
    public LongSparseArray<PersonData> getArray(StringBuilder uids) {
        LongSparseArray<PersonData> array = new LongSparseArray<>();
        if (!TextUtils.isEmpty(uids)) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                StringBuilder sql = new StringBuilder();
                sql.append("select * from ").append(tableName).append(" where uid in (").append(uids).append(')');
                cursor = db.rawQuery(sql.toString(), null);
                PersonData entity;
                while (cursor.moveToNext()) {
                    entity = new PersonData();
                    ClassFromCursor(entity, cursor);
                    array.put(entity.uid, entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
        return array;
    }

    /**
     * Same query as getArray but kept as a list in cursor order. Null or empty input gives an
     * empty list, not null.
     */
    public List<PersonData> getPersonDatas(StringBuilder uids) {
        List<PersonData> array = new ArrayList<>();
        if (!TextUtils.isEmpty(uids)) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                StringBuilder sql = new StringBuilder();
                sql.append("select * from ").append(tableName).append(" where uid in (").append(uids).append(')');
                cursor = db.rawQuery(sql.toString(), null);
                PersonData entity;
                while (cursor.moveToNext()) {
                    entity = new PersonData();
                    ClassFromCursor(entity, cursor);
                    array.add(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
        return array;
    }

    public LongSparseArray<String> getNicknamesArray(StringBuilder uids) {
        LongSparseArray<String> array = new LongSparseArray<>();
        if (!TextUtils.isEmpty(uids)) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                StringBuilder sql = new StringBuilder();
                // Selects the first primary-key column and nick_name. The loop below relies on
                // this order, with column 0 as the uid and column 1 as the name.
                sql.append("select ").append(primarykeys.get(0)).append(',').append("nick_name").append(" from ").append(tableName).append(" where ").append(primarykeys.get(0)).append(" in(").append(uids).append(')');
                cursor = db.rawQuery(sql.toString(), null);
                while (cursor.moveToNext()) {
                    long uid = cursor.getLong(0);
                    String name = cursor.getString(1);
                    // Empty or null nicknames are left out, so a missing uid in the result means
                    // either no row or no nickname.
                    if (!TextUtils.isEmpty(name)) {
                        array.put(uid, name);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
        return array;
    }
}
