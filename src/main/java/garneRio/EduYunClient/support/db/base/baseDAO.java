/*
 * Declares the data-access operations a typed DAO offers over one model class: queries, raw SQL,
 * inserts, updates, replaces, deletes, counting and truncation. The find parameters mirror the
 * arguments of SQLiteDatabase.query apart from the table name.
 */
package garneRio.EduYunClient.support.db.base;

import java.util.List;

public interface baseDAO<T> {

    List<T> find(String[] columns, String selection, String[] selectionArgs,
                 String groupby, String having, String orderBy, String limit);

    List<T> find();

    boolean isTableNull();

    List<T> rawQuery(String sql, String[] params);

    void execSql(String sql, Object[] params);

    void update(T entity, String[] wherefields);

    void update(List<T> entities, String[] wherefields);

    void truncate();

    long insert(T entity);

    void insert(List<T> entities);

    void truncateAndInsert(List<T> entities);

    long getCount();

    long replace(T entity);

    void replace(List<T> entities);

    void delete(T entity);

    void delete(List<T> entities);


}
