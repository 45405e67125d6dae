/*
 * Configures the subject database for the base DBHelper: schema version 1, SubjectEntity as its
 * only model class, and a file name taken from the host interface's MD5 of a fixed prefix.
 */
package garneRio.EduYunClient.support.db.dbdata.live.subject;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.impl.HostImpl;

public class SubjectDBHelper extends DBHelper {
    private static final String DB_NAME = "eduyunclient_db_subject_";
    private static final int DB_VERSION = 1;
    private static final Class<?>[] clazz = {SubjectEntity.class};


    protected SubjectDBHelper(Context context) {
        super(context, DB_VERSION, null, HostImpl.getHostInterface(context).MD5(DB_NAME));
    }

    @Override
    public Class<?>[] getModelClasses() {
        return clazz;
    }
}
