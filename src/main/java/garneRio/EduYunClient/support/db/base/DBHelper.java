/*
 * Base SQLiteOpenHelper that creates and migrates tables from annotated model classes supplied by
 * a subclass. onCreate creates one table per model class. onUpgrade compares each existing table's
 * columns and primary keys with its class and, when they differ, renames the table, recreates it
 * and copies the rows across page by page before dropping the renamed copy. Tables in the database
 * that match no model class are dropped, and an optional listener receives progress from 0 to 100.
 */
package garneRio.EduYunClient.support.db.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DBHelper extends SQLiteOpenHelper {
    /**
     * Rows read per query and committed per transaction while copying a table during an upgrade.
     */
    private static final int PAGE_SIZE = 10000;
    private Class<?>[] modelClasses;
    private onUpgradeListener upListener;

    public interface onUpgradeListener {
        void progress(int progress);
    }

    protected DBHelper(Context context, int version, String pakageName, String dbName) {
        super(new db_Context(context, pakageName), dbName, null, version);
        // Runs during construction, before subclass instance fields are set, so an implementation
        // must return data that does not depend on them, as a static array does.
        modelClasses = getModelClasses();
    }

    public void setOnUpgradeListener(onUpgradeListener listener) {
        this.upListener = listener;
    }

    public abstract Class<?>[] getModelClasses();

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        TableHelper.createTablesByClasses(sqLiteDatabase, modelClasses);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        onUpgradeProgress(0);
        Set<String> tables = TableHelper.getAllTables(sqLiteDatabase);
        // Progress after each class is i/length*100, so with two classes the listener sees 0, 0,
        // 50 and then 100.
        for (int i = 0; i < modelClasses.length; ++i) {
            updateTable(sqLiteDatabase, modelClasses[i], tables);
            onUpgradeProgress((int) ((float) i / modelClasses.length * 100f));
        }
        //删除模型中已不存在的表
        for (String name : tables) {
            TableHelper.dropTable(sqLiteDatabase, name);
        }
        onUpgradeProgress(100);
    }

    private <T> void updateTable(SQLiteDatabase db, Class<T> clazz, Set<String> tables) {
        if (!clazz.isAnnotationPresent(db_table.class))
            return;
        String tableName = clazz.getAnnotation(db_table.class).name();
        if (tables.contains(tableName)) {
            List<Field> newfields = TableHelper.joinFields(clazz.getDeclaredFields(),
                    ((Class<?>) clazz.getSuperclass()).getDeclaredFields());
            if (needupate(db, tableName, newfields)) {
                String tempName = tableName + "_temp";
                // Renaming frees the name for the new definition; the old rows are then read back
                // from the temp table.
                db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tempName);
                TableHelper.createTable(db, clazz);
                Cursor c = null;
                boolean inPage = false;
                try {
                    // A fresh instance supplies default values for columns the old table lacks, so
                    // the model class needs an accessible no-argument constructor.
                    T data = clazz.newInstance();
                    Integer index;
                    Map<String, Integer> columns = new HashMap<>();
                    String select = "select * from " + tempName;
                    StringBuilder sb = new StringBuilder(select);
                    ContentValues values = new ContentValues();
                    int offset = 0;
                    while (true) {
                        if (sb.length() != select.length())
                            sb.delete(select.length(), sb.length());
                        sb.append(" limit ");
                        // The offset grows by PAGE_SIZE each page, for example limit 0,10000 then
                        // limit 10000,10000.
                        sb.append(offset++ * PAGE_SIZE);
                        sb.append(',');
                        sb.append(PAGE_SIZE);
                        if (c != null)
                            c.close();
                        db.beginTransaction();
                        // The flag records an open transaction so the finally block ends it if a
                        // page fails midway, which rolls that page back because it was never
                        // marked successful.
                        inPage = true;
                        c = db.rawQuery(sb.toString(), null);

                        int total = 0;
                        while (c.moveToNext()) {
                            ++total;
                            values.clear();
                            for (Field field : newfields) {
                                db_column columnObj = field.getAnnotation(db_column.class);
                                // Columns are matched by name and their cursor indexes are cached
                                // across pages; a negative index means the old table lacks the
                                // column, so the instance's field value is used, converted to
                                // text.
                                index = columns.get(columnObj.name());
                                if (index == null) {
                                    index = c.getColumnIndex(columnObj.name());
                                    columns.put(columnObj.name(), index);
                                }
                                if (index < 0) {
                                    Object value = field.get(data);
                                    if (value != null)
                                        values.put(columnObj.name(), value.toString());
                                } else {
                                    if (!c.isNull(index))
                                        values.put(columnObj.name(), c.getString(index));
                                }
                            }
                            db.insert(tableName, null, values);
                        }
                        db.setTransactionSuccessful();
                        db.endTransaction();
                        inPage = false;
                        // A short page ends the copy: 25000 rows are read as pages of 10000, 10000
                        // and 5000, while exactly 20000 rows need a third, empty page.
                        if (total != PAGE_SIZE)
                            break;
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    if (c != null) c.close();
                    if (inPage) db.endTransaction();
                }
                // The temp table is dropped only after all rows have been copied; a failure
                // aborts the upgrade instead.
                TableHelper.dropTable(db, tempName);
            }
            // Removing the name keeps onUpgrade from dropping this table afterwards.
            tables.remove(tableName);
        } else {
            //创建新的表
            TableHelper.createTable(db, clazz);
        }
    }

    //需要更新表定义
    private boolean needupate(SQLiteDatabase db, String tableName, List<Field> fields) {
        // Returns false only when the table's column names and its primary-key columns both match
        // the model exactly; a missing or extra column, a changed key, or columns that cannot be
        // read all ask for a rebuild. For LocalVideo, a table whose only key is show_id and whose
        // other column is local_path needs nothing.
        Set<String> columns = new HashSet<>();
        Set<String> primarys = new HashSet<>();
        TableHelper.getColumns(db, tableName, columns, primarys);
        //原表取不到字段时需要重建
        if (columns.size() == 0)
            return true;
        //先检查字段是否有变化
        for (Field field : fields) {
            db_column columnObj = field.getAnnotation(db_column.class);
            if (columns.contains(columnObj.name())) {
                columns.remove(columnObj.name());
            } else {
                return true;
            }
        }
        // Every model column matched, so any name left in the set is an extra column in the table.
        if (columns.size() == 0) {
            //取出主键
            List<String> priname = baseDAOImpl.getPrimarykeys(fields);
            if (priname != null) {
                //再检查主键
                for (String pri : priname) {
                    if (primarys.contains(pri)) {
                        primarys.remove(pri);
                    } else {
                        return true;
                    }
                }
            }
            // Leftover names are key columns the table has and the model does not; when priname is
            // null, any table key at all counts as leftover.
            if (primarys.size() == 0) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    private void onUpgradeProgress(int progress) {
        if (upListener != null) upListener.progress(progress);
    }
}
