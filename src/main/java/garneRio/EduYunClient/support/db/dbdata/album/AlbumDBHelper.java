/*
 * Defines the album database helper with schema version 8 and three model classes, for local
 * photos, uploaded photos and albums, which the DBHelper base receives through getModelClasses;
 * the album DAOs shown here each construct their own instance.
 */
package garneRio.EduYunClient.support.db.dbdata.album;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.impl.HostImpl;

public class AlbumDBHelper extends DBHelper {
    private static final int DB_VERSION = 8;
    private static final String DB_NAME = "eduyunclient_db_album_";

    private static final Class<?>[] clazz = {LocalPhotoEntity.class, UploadPhotoEntity.class, PhotoAlbumEntity.class};

    public AlbumDBHelper(Context context, long uid) {
        super(context, DB_VERSION, null, HostImpl.getHostInterface(context).MD5(DB_NAME));
    }

    @Override
    public Class<?>[] getModelClasses() {
        return clazz;
    }
}
