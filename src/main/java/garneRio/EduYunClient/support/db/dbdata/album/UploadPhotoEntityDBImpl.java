/*
 * Maps rows of the UploadPhotoEntity table, reached through an AlbumDBHelper built for one user,
 * into UploadPhotoEntity objects and replaces the table contents in bulk. ClassFromCursor looks up
 * column indexes once, on its first call, and keeps them in fields for every later row and query
 * on the same instance, so all cursors it sees need the same column layout. save empties the table
 * before inserting, so afterwards the table holds only the given list.
 */
package garneRio.EduYunClient.support.db.dbdata.album;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class UploadPhotoEntityDBImpl extends baseDAOImpl<UploadPhotoEntity> {


    /**
     * -1 marks the index cache as not yet filled; the other index fields are meaningless until the
     * first ClassFromCursor call sets them.
     */
    private int index_of_id = -1;
    private int index_of_albumId;
    private int index_of_photoDescription;
    private int index_of_uploaderId;
    private int index_of_uploaderName;
    private int index_of_uploadTime;
    private int index_of_uploaderAvatar;
    private int index_of_status;
    private int index_of_praiseNum;
    private int index_of_commentNum;
    private int index_of_giftNum;
    private int index_of_hasAmazing;
    private int index_of_localId;
    private int index_of_localPath;
    private int index_of_compressType;
    private int index_of_localOperCode;
    private int index_of_url;
    private int index_of_urlThumbnail;
    private int index_of_isIllegal;
    private int index_of_isDescriptionIllegal;
    private int index_of_descriptionIllegalContent;

    public UploadPhotoEntityDBImpl(Context context, long userId) {
        super(new AlbumDBHelper(context, userId));
    }

    @Override
    protected void ClassFromCursor(UploadPhotoEntity obj, Cursor cursor) throws IllegalAccessException {
        int i = index_of_id;
        // Fetching indexes by name once instead of per row avoids a lookup for each of the 21
        // columns on every row; for example, a 100-row cursor does 21 lookups, not 2100.
        if (i == -1) {
            // getColumnIndex returns -1 for a missing column, so without an id column the sentinel
            // survives and the lookup repeats on the next call.
            i = cursor.getColumnIndex("id");
            index_of_id = i;
            index_of_albumId = cursor.getColumnIndex("albumId");
            index_of_photoDescription = cursor.getColumnIndex("photoDescription");
            index_of_uploaderId = cursor.getColumnIndex("uploaderId");
            index_of_uploaderName = cursor.getColumnIndex("uploaderName");
            index_of_uploadTime = cursor.getColumnIndex("uploadTime");
            index_of_uploaderAvatar = cursor.getColumnIndex("uploaderAvatar");
            index_of_status = cursor.getColumnIndex("status");
            index_of_praiseNum = cursor.getColumnIndex("praiseNum");
            index_of_commentNum = cursor.getColumnIndex("commentNum");
            index_of_giftNum = cursor.getColumnIndex("giftNum");
            index_of_hasAmazing = cursor.getColumnIndex("hasAmazing");
            index_of_localId = cursor.getColumnIndex("localId");
            index_of_localPath = cursor.getColumnIndex("localPath");
            index_of_compressType = cursor.getColumnIndex("compressType");
            index_of_localOperCode = cursor.getColumnIndex("localOperCode");
            index_of_url = cursor.getColumnIndex("url");
            index_of_urlThumbnail = cursor.getColumnIndex("urlThumbnail");
            index_of_isIllegal = cursor.getColumnIndex("isIllegal");
            index_of_isDescriptionIllegal = cursor.getColumnIndex("isDescriptionIllegal");
            index_of_descriptionIllegalContent = cursor.getColumnIndex("descriptionIllegalContent");
        }
        obj.id = cursor.getInt(i);
        obj.albumId = cursor.getInt(index_of_albumId);
        obj.photoDescription = cursor.getString(index_of_photoDescription);
        // uploaderId is a long, so getLong reads the full 64-bit value, which an int could not
        // hold.
        obj.uploaderId = cursor.getLong(index_of_uploaderId);
        obj.uploaderName = cursor.getString(index_of_uploaderName);
        obj.uploadTime = cursor.getString(index_of_uploadTime);
        obj.uploaderAvatar = cursor.getString(index_of_uploaderAvatar);
        obj.status = cursor.getInt(index_of_status);
        obj.praiseNum = cursor.getInt(index_of_praiseNum);
        obj.commentNum = cursor.getInt(index_of_commentNum);
        obj.giftNum = cursor.getInt(index_of_giftNum);
        obj.hasAmazing = cursor.getInt(index_of_hasAmazing);
        obj.localId = cursor.getString(index_of_localId);
        obj.localPath = cursor.getString(index_of_localPath);
        obj.compressType = cursor.getInt(index_of_compressType);
        obj.localOperCode = cursor.getString(index_of_localOperCode);
        obj.url = cursor.getString(index_of_url);
        obj.urlThumbnail = cursor.getString(index_of_urlThumbnail);
        // The moderation flags keep -1 as read, so isIllegal() stays false for unknown images.
        obj.isIllegal = cursor.getInt(index_of_isIllegal);
        obj.isDescriptionIllegal = cursor.getInt(index_of_isDescriptionIllegal);
        obj.descriptionIllegalContent = cursor.getString(index_of_descriptionIllegalContent);
    }

    public void save(List<UploadPhotoEntity> list) {
        // Truncating first makes save a full replacement: saving an empty list leaves the table
        // empty, and inserting before truncating would erase the new rows.
        truncate();//先清空表
        insert(list);//插入
    }
}
