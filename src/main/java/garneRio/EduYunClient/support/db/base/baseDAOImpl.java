/*
 * Maps entity objects of type T to rows of one SQLite table by reflection, for insert, replace,
 * update, delete and query. The constructor takes T from the subclass's generic superclass, the
 * table name from db_table, and the key column names from fields marked db_primarykey. Writes copy
 * field values into ContentValues through setContentValues. Update and delete then move the key
 * columns out of those values and into a WHERE clause through setprimarykeys. Reads turn each
 * cursor row into a new T through getListFromCursor and ClassFromCursor. Each method that touches
 * the database opens it from dbHelper, closes it in finally, and catches exceptions instead of
 * throwing them.
 */
package garneRio.EduYunClient.support.db.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class baseDAOImpl<T> implements baseDAO<T> {
	
	protected DBHelper dbHelper;
	protected Class<T> clazz;
	protected String tableName;
	protected List<Field> allFields;
	/**
	 * Key column names in allFields order. setprimarykeys pairs position i here with position i of
	 * the WHERE arguments, so this order matters. When the list is empty, replace and update
	 * return without writing.
	 */
	protected final List<String> primarykeys = new ArrayList<String>();
	
	@SuppressWarnings("unchecked")
	public baseDAOImpl(DBHelper dbHelper){
		this.dbHelper = dbHelper;
		
		// super.getClass() is the runtime class, so this works only when that class directly
		// extends baseDAOImpl with a concrete type, e.g. class UserDAO extends baseDAOImpl<User>.
		// A plain new baseDAOImpl<User>(h) has Object as its generic superclass, and the cast
		// throws ClassCastException.
		ParameterizedType pt = (ParameterizedType) super.getClass().getGenericSuperclass();
		clazz = (Class<T>) pt.getActualTypeArguments()[0];
		
		// Without db_table, tableName stays null.
		if (clazz.isAnnotationPresent(db_table.class)) {
			this.tableName = clazz.getAnnotation(db_table.class).name();
		}

		// Only fields declared on T and on its direct superclass are mapped; fields further up the
		// hierarchy are not seen.
		allFields = TableHelper.joinFields(clazz.getDeclaredFields(),clazz.getSuperclass().getDeclaredFields());
		primarykeys.clear();
		List<String> pks = getPrimarykeys(allFields);
		if (pks != null) {
			primarykeys.addAll(pks);
		}
	}
	
	public SQLiteOpenHelper getDBHelper(){
		return dbHelper;
	}
	
	/**
	 * Returns null for a null or empty list. Otherwise it returns the db_column names of the key
	 * fields in list order, which may be an empty list. A key field must also carry db_column,
	 * because its name is read without a null check.
	 */
	public static List<String> getPrimarykeys(List<Field> allFields) {
		if (allFields == null || allFields.size() <= 0) return null;
		List<String> pks = new ArrayList<String>();
		for (Field field : allFields) {
			if (field.isAnnotationPresent(db_primarykey.class)) {
				pks.add(field.getAnnotation(db_column.class).name());
			}
		}
		return pks;
	}

	/** 插入一行数据 */
	@Override
	public long insert(T t) {
		// Every non-null field is written. The result is the new row id, or -1 if the insert or
		// the reflection step fails.
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// 3。创建ContentValues来穿入数据
			ContentValues values = new ContentValues();
			setContentValues(t, values,null);
			return db.insert(tableName, null, values);
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return -1;
	}
	
	/** 插入多行数据 */
	@Override
	public void insert(List<T> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// One ContentValues is reused for all rows; setContentValues clears it first, so no
			// column carries over from one row to the next. A thrown exception skips
			// setTransactionSuccessful, so endTransaction rolls back all rows.
			// SQLiteDatabase.insert reports a failed row as -1 without throwing, so that row is
			// skipped and the rest still commit.
			ContentValues values = new ContentValues();
			for (T t : list) {
				setContentValues(t, values,null);
				db.insert(tableName, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}

	}
	
	/** 替换插入一行数据 */
	@Override
	public long replace(T t) {
		// Entities with no key columns get -1 before the database is opened.
		if (primarykeys.isEmpty()) {
			return -1;
		}
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// 3。创建ContentValues来穿入数据
			ContentValues values = new ContentValues();
			setContentValues(t, values,null);
			// SQLite REPLACE deletes any row that clashes on a key or unique column and inserts
			// the new one. Columns left out because their field was null therefore take their
			// defaults instead of keeping their old values.
			return db.replace(tableName, null, values);
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return -1;
	}

	/** 替换插入多行数据 */
	@Override
	public void replace(List<T> list) {
		if (primarykeys.isEmpty()) {
			return;
		}
		if (list == null || list.isEmpty()) {
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			for (T t : list) {
				setContentValues(t, values,null);
				db.replace(tableName, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}

	}
	
	/**
	 * Moves the first primaryCount key columns out of values into ids and builds a matching WHERE
	 * clause, so an update matches on the keys instead of rewriting them. For keys id and uid the
	 * builder holds "id = ? and uid = ? and ". Deleting from length-5 to length-1 drops " and" and
	 * leaves "id = ? and uid = ? ". A key whose field was null is absent from values, so toString
	 * throws NullPointerException. A primaryCount of 0 makes the trim throw
	 * StringIndexOutOfBoundsException.
	 */
	private String setprimarykeys(String[] ids, ContentValues values,int primaryCount){
		StringBuilder where = new StringBuilder();
		for (int i = 0; i < primaryCount; i++) {
			String primarykey = primarykeys.get(i);
			where.append(primarykey);
			where.append(" = ?");
			where.append(" and ");
			ids[i] = values.get(primarykey).toString();
			values.remove(primarykey);
		}
		where.delete(where.length() - 5, where.length() - 1);
		return where.toString();
	}
	
	/**
	 * Null or empty columns give null, which setContentValues reads as "write every field".
	 */
	private Set<String> getSelection(String[] columns){
		Set<String> selection = null;
		if (columns != null && columns.length > 0) {
			selection = new HashSet<String>();
			Collections.addAll(selection, columns);
		}
		return selection;
	}
	
	/**
	 * Turns the key names into a set, so delete copies only key columns into values.
	 */
	private Set<String> getSelection(List<String> primarykeys){
		Set<String> selection = null;
		if (primarykeys != null && primarykeys.size() > 0) {
			selection = new HashSet<String>();
			for (String columns : primarykeys) {
				selection.add(columns);
			}
		}
		return selection;
	}

	/** 修改单行数据 */
	@Override
	public void update(T t,String[] columns) {
		// columns names the non-key columns to write; key columns are always copied and then moved
		// into the WHERE clause. Null columns writes every non-null field. A null field is never
		// written, so update cannot set a column to NULL.
		if (primarykeys.isEmpty() || t == null) {
			return;
		}
		SQLiteDatabase db = null;
		try {
			//1。得到数据库对象
			db = dbHelper.getWritableDatabase();
			//3。创建ContentValues来穿入数据
			ContentValues values = new ContentValues();
			setContentValues(t, values, getSelection(columns));
			int count = primarykeys.size();//主键个数
			String[] ids = new String[count]; //主键值，在where和数组中循环添加
			StringBuilder where = new StringBuilder();
			where.append(setprimarykeys(ids, values, count));
			db.update(tableName, values, where.toString(), ids);
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/** 刷新多行数据 */
	@Override
	public void update(List<T> list,String[] columns) {
		if (primarykeys.isEmpty()) {
			return;
		}
		if (list == null || list.isEmpty()) {
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			int count = primarykeys.size();
			// ids is shared by all rows; setprimarykeys overwrites every one of its count slots
			// for each entity.
			String[] ids = new String[count]; //主键值，在where和数组中循环添加
			ContentValues values = new ContentValues();
			Set<String> selection = getSelection(columns);
			for (T t : list) {
				setContentValues(t, values, selection);
				//创建ContentValues来穿入数据
				StringBuilder where = new StringBuilder();
				where.append(setprimarykeys(ids, values, count)); //主键作为where条件的判断
				db.update(tableName, values, where.toString(), ids);
			}
			// Reached only if no row threw; otherwise endTransaction rolls back every update in
			// the batch.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}

	}

	public SQLiteOpenHelper getDbHelper() {
		return dbHelper;
	}

	/** 删除一行数据 */
	@Override
	public void delete(T t) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// Only key columns are needed. With no key columns, setprimarykeys throws on the empty
			// clause and the catch leaves the table unchanged.
			setContentValues(t, values, getSelection(primarykeys));
			int count = primarykeys.size();
			String[] ids = new String[count];
			StringBuilder where = new StringBuilder();
			where.append(setprimarykeys(ids,values,count));
			db.delete(tableName, where.toString(), ids);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/** 删除多行数据 */
	@Override
	public void delete(List<T> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// All deletes share one transaction, so an exception on any entity rolls back the
			// deletes made before it.
			db.beginTransaction();
			int count = primarykeys.size();
			Set<String> selection = getSelection(primarykeys);
			String[] ids = new String[count];
			ContentValues values = new ContentValues();
			for (T t : list) {
				setContentValues(t, values, selection);
				StringBuilder where = new StringBuilder();
				where.append(setprimarykeys(ids, values, count));
				db.delete(tableName, where.toString(), ids);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}

		}

	}

	/** 执行原始SQL查询 */
	@Override
	public List<T> rawQuery(String sql, String[] selectionArgs) {
		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, selectionArgs);
			// The list is filled in place, so if mapping fails partway the rows mapped so far are
			// still returned. Columns are looked up by their db_column names.
			getListFromCursor(list,cursor);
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
		return list;
	}

	/** 查询所有数据 */
	@Override
	public List<T> find() {
		// All-null arguments select every column of every row of tableName.
		return find(null, null, null, null, null, null, null);
	}

	/** 条件查询数据 */
	@Override
	public List<T> find(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query(tableName, columns, selection, selectionArgs, groupBy,
					having, orderBy, limit);
			getListFromCursor(list,cursor);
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

		return list;
	}
	
	/** 转换 */
	protected void getListFromCursor(List<T> list, Cursor cursor) throws IllegalAccessException, InstantiationException{
		while (cursor.moveToNext()) {
			// newInstance needs an accessible no-argument constructor on T. Otherwise it throws,
			// and the caller keeps only the rows collected so far.
			T t = clazz.newInstance();
			ClassFromCursor(t, cursor);
			list.add(t);
		}
	}
	
	
	protected void ClassFromCursor(T t,Cursor cursor) throws IllegalAccessException{
		
		for (Field field : allFields) {
			
			db_column dbColumn = field.getAnnotation(db_column.class);
			
			field.setAccessible(true);// 设置对私有变量的访问
			
			Class<?> filedClazz = field.getType();
			
			// getColumnIndex returns -1 when the cursor lacks this column, e.g. when find was
			// given a narrower columns array.
			int index = cursor.getColumnIndex(dbColumn.name());
			
			//获取值
			if (int.class == filedClazz || Integer.class == filedClazz) {
				field.set(t, cursor.getInt(index));
			} else if (String.class == filedClazz) {
				field.set(t, cursor.getString(index));
			} else if (long.class == filedClazz || Long.class == filedClazz) {
				field.set(t, cursor.getLong(index));
			} else if (float.class == filedClazz || Float.class == filedClazz) {
				field.set(t, cursor.getFloat(index));
			} else if (short.class == filedClazz || Short.class == filedClazz) {
				field.set(t, cursor.getShort(index));
			} else if (double.class == filedClazz || Double.class == filedClazz) {
				field.set(t, cursor.getDouble(index));
			} else if (byte[].class == filedClazz) {
				field.set(t, cursor.getBlob(index));
			} else if (char.class == filedClazz) {
				// A char is read from text, and its first character is used. A null or empty value
				// leaves the field unchanged.
				String c = cursor.getString(index);
				if (c != null && c.length() > 0) {
					field.set(t, c.charAt(0));
				}
			}
		}
	}

	/** 清空表 */
	@Override
	public void truncate() {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.execSQL("delete from " + tableName);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/** 清空表再添加 */
	@Override
	public void truncateAndInsert(List<T> list) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// This delete runs before beginTransaction, so it commits on its own. If an insert
			// then throws, the inserts roll back but the table stays empty.
			db.execSQL("delete from " + tableName);
			db.beginTransaction();
			
            if (list != null && list.size() > 0) {
    			ContentValues values = new ContentValues();
    			for (T t : list) {
    				setContentValues(t, values, null);
    				db.insert(tableName, null, values);
    			}
    			// With a null or empty list the transaction is never marked successful.
    			// endTransaction rolls back a transaction that did nothing, and the table is left
    			// cleared.
    			db.setTransactionSuccessful();
            }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * t对象放进values对象
	 */
	protected void setContentValues(T t, ContentValues values,Set<String> selection)
			throws IllegalAccessException {
		// Clearing first lets callers reuse one ContentValues across rows. Each value is stored as
		// its toString() text, and null fields are omitted, so an insert leaves those columns at
		// their defaults.
		values.clear();
		if (selection == null || selection.size() == 0) {
			for (Field field : allFields) {
				db_column dbColumn = field.getAnnotation(db_column.class); //得到字段
				field.setAccessible(true);// 设置对私有变量的访问
				Object object = field.get(t);// 得到字段上的值
				
				if (object != null) {
					values.put(dbColumn.name(), object.toString());
				}
			}
		} else{
			for (Field field : allFields) {
				db_column dbColumn = field.getAnnotation(db_column.class); //得到字段
				field.setAccessible(true);// 设置对私有变量的访问
				Object object = field.get(t);// 得到字段上的值
			
				// Key fields pass even when they are not in selection, because setprimarykeys
				// needs their values for the WHERE clause.
				if (object != null && (field.isAnnotationPresent(db_primarykey.class) || selection.contains(dbColumn.name()))) {
					values.put(dbColumn.name(), object.toString());
				}
					
			}
		}
		
	}

	@Override
	public void execSql(String sql, Object[] bindArgs) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// A null bindArgs goes to the one-argument execSQL, because the overload that takes
			// bindings rejects null.
			if (bindArgs == null) {
				db.execSQL(sql);
			} else {
				db.execSQL(sql, bindArgs);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	@Override
	public long getCount() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("select count(*) from " + tableName, null);
			cursor.moveToFirst();
			return cursor.getLong(0);
		} catch (Exception e) {
			// Any failure, including a missing table, reads as 0 and is not logged.
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	@Override
	public boolean isTableNull() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			// limit 0,1 applies to the single aggregate row, so count(*) still counts the whole
			// table. A query error reports the table as empty.
			cursor = db.rawQuery("select count(*) from " + tableName + " limit 0,1", null);
			cursor.moveToFirst();
			return cursor.getLong(0) == 0;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

}
