/*
 * Loads PhaseID rows from the per-user show database opened by ShowDataDBHelper. getArray reads
 * the whole table, maps each row through ClassFromCursor, and returns the rows keyed by phase_id.
 */
package garneRio.EduYunClient.support.bean.show;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class PhaseDBImpl extends baseDAOImpl<PhaseID> {

    /**
     * Column positions are resolved on the first mapped row and reused for every later cursor this
     * instance sees.
     */
    private int phase_id_index = -1;
    private int phase_name_index = -1;
    private int flag_select_index = -1;
    private int flag_publish_index = -1;

    public PhaseDBImpl(Context context) {
        super(new ShowDataDBHelper(context));
    }

    @Override
    protected void ClassFromCursor(PhaseID entity, Cursor cursor) throws IllegalAccessException {
        if (phase_id_index == -1) {
            phase_id_index = cursor.getColumnIndex("phase_id");
            phase_name_index = cursor.getColumnIndex("phase_name");
            flag_select_index = cursor.getColumnIndex("flag_select");
            flag_publish_index = cursor.getColumnIndex("flag_publish");
        }
        entity.phase_id = cursor.getInt(phase_id_index);
        entity.phase_name = cursor.getString(phase_name_index);
        entity.flag_select = cursor.getInt(flag_select_index);
        entity.flag_publish = cursor.getInt(flag_publish_index);
    }

    public SparseArray<PhaseID> getArray() {
        SparseArray<PhaseID> data = new SparseArray<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("select * from " + tableName, null);
            // Rows that share a phase_id overwrite one another, so the last one read wins.
            while (cursor.moveToNext()) {
                PhaseID entity = new PhaseID();
                ClassFromCursor(entity, cursor);
                data.put(entity.phase_id, entity);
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
        return data;
    }
}
