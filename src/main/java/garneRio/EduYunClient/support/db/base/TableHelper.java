package garneRio.EduYunClient.support.db.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TableHelper {
    public static void getColumns(SQLiteDatabase db, String tableName, @NonNull Set<String> columns, @NonNull Set<String> primarys) {
        // Both sets are emptied first and again on any error, so callers get empty sets both for
        // an empty name and for a table that cannot be read.
        columns.clear();
        primarys.clear();
        if (TextUtils.isEmpty(tableName))
            return;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("pragma table_info(" + tableName + ")", null);
            int namei = cursor.getColumnIndex("name");
            int pki = cursor.getColumnIndex("pk");
            while (cursor.moveToNext()) {
                String columnName = cursor.getString(namei);
                columns.add(columnName);
                if (cursor.getInt(pki) != 0) {
                    primarys.add(columnName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            columns.clear();
            primarys.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static boolean tableIsExist(SQLiteDatabase db, String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = "select count(*) from sqlite_master where type ='table' and name = ? ";
            // The name is trimmed and bound as a parameter; any query error is printed and
            // reported as not existing.
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * A class without db_table yields a null name, which the string overload answers with false.
     */
    public static <T> boolean tableIsExist(SQLiteDatabase db, Class<?> clazz) {
        String tableName = null;
        if (clazz.isAnnotationPresent(db_table.class))
            tableName = clazz.getAnnotation(db_table.class).name();
        return tableIsExist(db, tableName);
    }

    //根据表结构创建表
    public static <T> void createTablesByClasses(SQLiteDatabase db, Class<?>[] classes) {
        for (Class<?> tc : classes) {
            createTable(db, tc);
        }
    }

    public static <T> void dropTablesByClasses(SQLiteDatabase db, Class<?>[] classes) {
        for (Class<?> clazz : classes) {
            dropTable(db, clazz);
        }
    }

    public static Set<String> getAllTables(SQLiteDatabase db) {
        Set<String> tables = new HashSet<>();
        // android_metadata is the table Android keeps for the database locale, so it is left out
        // here and never dropped as an unknown table.
        Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name <> 'android_metadata'", null);
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        return tables;
    }

    public static <T> void createTable(SQLiteDatabase db, Class<T> clazz) {
        // Without db_table there is no table name, so this throws Error.
        if (!clazz.isAnnotationPresent(db_table.class))
            throw new Error("no table name");
        String tableName = clazz.getAnnotation(db_table.class).name();
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("CREATE TABLE ");
        strBuilder.append(tableName);
        strBuilder.append(" (");
        List<Field> fields = joinFields(clazz.getDeclaredFields(),
                ((Class<?>) clazz.getSuperclass()).getDeclaredFields());
        StringBuilder primarykeys = new StringBuilder();
        for (Field field : fields) {
            db_column columnObj = field.getAnnotation(db_column.class);
            strBuilder.append(columnObj.name());
            strBuilder.append(' ');
            strBuilder.append(getColumnType(field.getType()));
            if (field.isAnnotationPresent(db_primarykey.class)) {
                primarykeys.append(columnObj.name());
                primarykeys.append(", ");
            }
            strBuilder.append(", ");
        }
        // Each column is followed by a comma and space. With no keys only the final comma is
        // removed; with keys the key list loses its last comma and follows the columns, giving for
        // LocalVideo: CREATE TABLE LocalVideo (show_id BIGINT, local_path TEXT, primary
        // key(show_id )).
        if (primarykeys.length() == 0) {
            strBuilder.delete(strBuilder.length() - 2, strBuilder.length() - 1);
        } else {
            primarykeys.delete(primarykeys.length() - 2, primarykeys.length() - 1);
            strBuilder.append("primary key(");
            strBuilder.append(primarykeys);
            strBuilder.append(")");
        }
        strBuilder.append(")");

        db.execSQL(strBuilder.toString());
    }

    public static <T> void dropTable(SQLiteDatabase db, Class<T> clazz) {
        String tableName = null;
        if (clazz.isAnnotationPresent(db_table.class))
            tableName = clazz.getAnnotation(db_table.class).name();
        dropTable(db, tableName);
    }

    public static <T> void dropTable(SQLiteDatabase db, String tableName) {
        // A null or empty name does nothing, and IF EXISTS means dropping a missing table is not
        // an error.
        if (TextUtils.isEmpty(tableName))
            return;
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * Only numeric primitives, their wrappers and java.sql.Blob get their own types; every other
     * type, including String, boolean and byte[], becomes TEXT.
     */
    private static String getColumnType(Class<?> cl) {
        if (int.class == cl || Integer.class == cl)
            return "INTEGER";
        if (long.class == cl || Long.class == cl)
            return "BIGINT";
        if (float.class == cl || Float.class == cl)
            return "FLOAT";
        if (short.class == cl || Short.class == cl)
            return "INT";
        if (double.class == cl || Double.class == cl)
            return "DOUBLE";
        if (Blob.class == cl)
            return "BLOB";
        return "TEXT";
    }

    //根据父类子类取出全部的字段
    public static List<Field> joinFields(Field[] subFields, Field[] superFields) {
        // Keyed by column name in insertion order, so a subclass field wins over a superclass
        // field with the same column name, and fields without db_column are skipped.
        Map<String, Field> addfields = new LinkedHashMap<>();
        //1.addfields字段先赋值字类
        for (Field field : subFields) {
            if (!field.isAnnotationPresent(db_column.class))
                continue;
            addfields.put(field.getAnnotation(db_column.class).name(), field);
        }
        //2.找到父类字段
        for (Field field : superFields) {
            if (!field.isAnnotationPresent(db_column.class))
                continue;
            db_column columnObj = field.getAnnotation(db_column.class);
            if (!addfields.containsKey(columnObj.name())) {
                addfields.put(columnObj.name(), field);
            }
        }
        List<Field> fields = new ArrayList<>();
        for (Field field : addfields.values()) {
            // Key fields move to the front by insertion at index 0, so several key fields end up
            // in reverse of the order they were met.
            if (field.isAnnotationPresent(db_primarykey.class))
                fields.add(0, field);
            else
                fields.add(field);
        }
        return fields;
    }
}
