/*
 * Wraps the application context so that databases opened through it live as files under the
 * directory mDir instead of the default database folder. getDatabasePath builds the file path and
 * creates any missing parent folders. Both openOrCreateDatabase overloads open that path directly.
 * When mDir is null or empty, all three methods defer to the wrapped context.
 */
package garneRio.EduYunClient.support.db.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;

public class db_Context extends ContextWrapper{
    String mDir;
    public db_Context(Context base, String dir) {
        // Since the base is the application context, getBaseContext() in the fallbacks below
        // returns it.
        super(base.getApplicationContext());
        mDir = dir;
    }

    /** Resolves the database file inside mDir, creating parent directories when needed */
    @Override
    public File getDatabasePath(String name){
        if(TextUtils.isEmpty(mDir)){
            return getBaseContext().getDatabasePath(name);
        }
        File result;
        // Avoids a doubled separator: "/data/x/" + "a.db" and "/data/x" + "a.db" both give
        // "/data/x/a.db".
        if (mDir.lastIndexOf(File.separatorChar) == mDir.length() - 1) {
        	result = new File(mDir + name);
        } else {
        	result = new File(mDir + File.separator + name);
        }
        if (!result.exists()) {
        	result.getParentFile().mkdirs();
        }
        return result;
    }
    
    /** Open a database (calls getDatabasePath(String)).
     *  This method is used by SQLiteOpenHelper*/
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,SQLiteDatabase.CursorFactory factory){
        if(TextUtils.isEmpty(mDir)){
            return getBaseContext().openOrCreateDatabase(name, mode, factory);
        }
        // mode is ignored on this path; the file is opened at the custom location with default
        // flags.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @TargetApi(11)
	@Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,DatabaseErrorHandler errorHandler){
        if(TextUtils.isEmpty(mDir)){
            return getBaseContext().openOrCreateDatabase(name, mode, factory, errorHandler);
        }
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), factory, errorHandler);
    }
}
