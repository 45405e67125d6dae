/*
 * Serves the bundled area database as lists of CityData. Each query builds SQL against
 * DistrictTable and hands it to rawQuery, which opens the database through openDB, turns each
 * cursor row into a CityData, then closes cursor and database. On first use openDB copies area.db
 * from the app assets and stamps it with DB_VERSION. Each call opens and closes its own
 * connection.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence.city;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CityDataDBImpl {
    private static final String DB_NAME = "area";
    private static final String DB_RESOURSE = "area.db";
    private static final String TABLE_NAME = "DistrictTable";
    private static final int DB_VERSION = 1;
    public static final ExecutorService DB_THREAD = Executors.newSingleThreadExecutor();

    Context context;

    public CityDataDBImpl(Context context) {
        this.context = context;
    }

    public List<CityData> getData() {
        String sql = "select * from " + TABLE_NAME;
        return rawQuery(sql, null);
    }

    public List<CityData> getCity() {
        // Selects cities by the type column matching the city label, not by grade.
        String sql = "select * from " + TABLE_NAME + " where type = ?";
        return rawQuery(sql, new String[]{"市"});
    }

    public List<CityData> getProvince() {
        // Provinces are the rows with grade 1. The number goes in as the string "1" because
        // rawQuery only binds a String array.
        String sql = "select * from " + TABLE_NAME + " where grade = ?";
        return rawQuery(sql, new String[]{String.valueOf(1)});
    }

    /**
     * Returns an empty list when the database can't be opened. On any exception it returns the
     * rows read so far. It never returns null.
     */
    private List<CityData> rawQuery(String sql, String[] args) {
        List<CityData> list = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = openDB();
            if (db != null) {
                cursor = db.rawQuery(sql, args);
                while (cursor.moveToNext()) {
                    CityData data = new CityData();
                    // Each column is looked up by name and copied only when present (index >= 0).
                    // A missing column leaves the field at its default of 0 or null.
                    int codex = cursor.getColumnIndex("code");
                    if (codex >= 0) {
                        data.code = cursor.getInt(codex);
                    }
                    int fathercodex = cursor.getColumnIndex("fathercode");
                    if (fathercodex >= 0) {
                        data.fathercode = cursor.getInt(fathercodex);
                    }
                    int namex = cursor.getColumnIndex("name");
                    if (namex >= 0) {
                        data.name = cursor.getString(namex);
                    }
                    int gradex = cursor.getColumnIndex("grade");
                    if (gradex >= 0) {
                        data.grade = cursor.getInt(gradex);
                    }
                    int typex = cursor.getColumnIndex("type");
                    if (typex >= 0) {
                        data.type = cursor.getString(typex);
                    }
                    list.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor and connection even when reading throws.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    private SQLiteDatabase openDB() {
        File databaseFile = context.getDatabasePath(DB_NAME);
        if (databaseFile.exists()) {
            SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            int version = result.getVersion();
            // For example, a copy still at version 0 fails the check against 1 and is deleted. The
            // recursive call then takes the copy branch, which stamps version 1, so the recursion
            // ends.
            if (version < DB_VERSION) {//数据库更新
                result.close();
                context.deleteDatabase(DB_NAME);
                return openDB();//重新初始化数据库
            } else {
                return result;
            }
        } else {
            try {
                databaseFile.getParentFile().mkdirs();
                databaseFile.createNewFile();
                // Streams the packaged asset into the new file 1024 bytes at a time. On an
                // IOException the method returns null, and rawQuery then returns no rows.
                InputStream open = context.getAssets().open(DB_RESOURSE);
                FileOutputStream dbStream = new FileOutputStream(databaseFile);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = open.read(buffer)) > 0) {
                    dbStream.write(buffer, 0, len);
                }
                dbStream.flush();
                dbStream.close();
                open.close();
            } catch (IOException e) {
                return null;
            }
            SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            result.setVersion(DB_VERSION);
            return result;
        }
    }
}
