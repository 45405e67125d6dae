/*
 * Stores search history in its own SQLite database, one row per SearchKeyBean. Reads and bulk
 * deletes are scoped to the user id and activity class name, which the constructor takes from the
 * given activity. getSearchKeys and clearSearchKeys filter on that pair, while insert, update and
 * delete come from the base class. ClassFromCursor turns each result row into a bean.
 */
package garneRio.EduYunClient.ui.searchsample;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class SearchKeyDao extends baseDAOImpl<SearchKeyBean> {
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "edu_search_keys_db";
    private static final Class<?>[] clazz = {SearchKeyBean.class};

    private String mActivityName;
    private long mUID;

    /**
     * Uses the full class name of the activity, so each concrete search screen keeps a separate
     * history under the same user.
     */
    public static String getActivityDBName(Activity activity) {
        return activity.getComponentName().getClassName();
    }

    public SearchKeyDao(Activity activity) {
        // The helper is given the application context, not the activity itself.
        super(new SearchKeyDBHelper(activity.getApplication()));
        mActivityName = getActivityDBName(activity);
        mUID = BaseData.getInstance(activity).uid;
    }

    private static class SearchKeyDBHelper extends DBHelper {
        SearchKeyDBHelper(Context context) {
            super(context, DB_VERSION, null, DB_NAME);
        }

        @Override
        public Class<?>[] getModelClasses() {
            return clazz;
        }
    }

    /**
     * Cursor column indexes, -1 until the first row is read. They are looked up once per DAO
     * instance and reused for later rows and queries, since every query reads the same table with
     * select *.
     */
    private int key = -1;
    private int uid = -1;
    private int activity = -1;
    private int timemillis = -1;

    @Override
    protected void ClassFromCursor(SearchKeyBean result, Cursor cs) throws IllegalAccessException {
        if (key == -1) {
            key = cs.getColumnIndex("key");
            uid = cs.getColumnIndex("uid");
            activity = cs.getColumnIndex("activity");
            timemillis = cs.getColumnIndex("timemillis");
        }
        result.key = cs.getString(key);
        result.uid = cs.getLong(uid);
        result.activity = cs.getString(activity);
        result.timemillis = cs.getLong(timemillis);
    }

    public List<SearchKeyBean> getSearchKeys() {
        ArrayList<SearchKeyBean> results = new ArrayList<>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getWritableDatabase();
            // Selects all four columns because ClassFromCursor reads each of them. uid is bound as
            // text through whereArgs.
            String sql = "select * from " + tableName + " where uid = ? and activity = ?";
            String[] whereArgs = {String.valueOf(mUID), mActivityName};
            cursor = database.rawQuery(sql, whereArgs);
            getListFromCursor(results, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != database) {
                database.close();
            }
        }
        return results;
    }

    /**
     * Deletes this user's and activity's rows before inserting the given list, so stored terms
     * left out of the list are gone afterwards.
     */
    public void updateSearchKeys(List<SearchKeyBean> searchKeys) {
        clearSearchKeys();
        insert(searchKeys);
    }

    public void clearSearchKeys() {
        String sql = "delete from " + tableName + " where uid = ? and activity = ?";
        String[] whereArgs = {String.valueOf(mUID), mActivityName};
        // Removes only rows for this user and activity; other screens and users keep their
        // history.
        execSql(sql, whereArgs);
    }

}
