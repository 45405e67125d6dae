/*
 * Opens the live plugin's per-account database, which holds the AccusationType and HomePageTag
 * tables.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.db;

import android.content.Context;

import garneRio.EduYunClient.plugin.plugin_schoollive.db.accusation.AccusationType;
import garneRio.EduYunClient.plugin.plugin_schoollive.db.hometag.HomePageTag;
import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.impl.HostImpl;

public class LiveDBHelper extends DBHelper {
	private static final String DB_NAME = "eduyunclient_live_db_";
	private static final int DB_VERSION = 3;
	public LiveDBHelper(Context context, long uid) {
		// The database name comes from the host's MD5 call on the prefix joined with the uid, so
		// the name depends on the account.
		super(context.getApplicationContext(), DB_VERSION, null, HostImpl.getHostInterface(context).MD5(DB_NAME+uid));
	}
	/**
	 * These are the model classes that the base helper gets through getModelClasses.
	 */
	private static final Class<?>[] clazz={
		AccusationType.class,
			HomePageTag.class
	};
	@Override
	public Class<?>[] getModelClasses() {
		return clazz;
	}
}
