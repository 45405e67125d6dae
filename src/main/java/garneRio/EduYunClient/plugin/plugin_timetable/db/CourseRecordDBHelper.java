/*
 * Database helper for CourseRecordBean rows at schema version 2, with a separate database per
 * user: uid 42 gives the name time_search_table_course_db_42.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.db;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.DBHelper;

public class CourseRecordDBHelper extends DBHelper {
    /**
     * The only model class this helper reports.
     */
    private static final Class<?>[] clazz = {CourseRecordBean.class};
    private static final String DB_NAME = "time_search_table_course_db_";
    private static final int DB_VERSION = 2;

    CourseRecordDBHelper(Context context,long uid) {
        super(context, DB_VERSION, null, DB_NAME+uid);
    }

    @Override
    public Class<?>[] getModelClasses() {
        return clazz;
    }


}
