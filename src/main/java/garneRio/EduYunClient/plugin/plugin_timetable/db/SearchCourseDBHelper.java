/*
 * Database helper for SearchCourseBean rows at schema version 2, with one database per user: uid
 * 42 gives search_course_db_42.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.db;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.DBHelper;

public class SearchCourseDBHelper extends DBHelper {
    /**
     * The only model class this helper reports.
     */
    private static final Class<?>[] clazz = {SearchCourseBean.class};
    private static final String DB_NAME = "search_course_db_";
    private static final int DB_VERSION = 2;

    SearchCourseDBHelper(Context context,long uid) {
        super(context, DB_VERSION, null, DB_NAME+uid);
    }

    @Override
    public Class<?>[] getModelClasses() {
        return clazz;
    }


}
