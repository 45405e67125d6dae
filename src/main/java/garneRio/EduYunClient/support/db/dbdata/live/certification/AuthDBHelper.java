/*
 * AuthDBHelper opens a separate database for each user that holds the teacher detail, education
 * and reward tables. The file name is the host's MD5 of a fixed prefix plus the uid, and schema
 * version 2 is passed to the base helper.
 */
package garneRio.EduYunClient.support.db.dbdata.live.certification;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.support.impl.HostImpl;

public class AuthDBHelper extends DBHelper {
    private final static int DB_VERSION = 2;
    /**
     * These three model classes are the tables that this database exposes through getModelClasses.
     */
    private static final Class<?>[] clazz = {TeacherDetailEntity.class, EducationSpResult.class, RewardResult.class};
    private final static String DB_NAME = "eduyunclient_db_certification_";

    protected AuthDBHelper(Context context, long uid) {
        super(context, DB_VERSION, null, HostImpl.getHostInterface(context).MD5(DB_NAME + uid));
    }

    @Override
    public Class<?>[] getModelClasses() {
        return clazz;
    }
}
