/*
 * Reads LocalPhotoEntity rows from the album database, which each instance opens through its own
 * AlbumDBHelper. ClassFromCursor fills one entity from the cursor's current row. On its first call
 * it looks up the column positions by name and caches them in the index fields, and later rows
 * reuse them. save replaces the table contents with a given list.
 */
package garneRio.EduYunClient.support.db.dbdata.album;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class LocalPhotoEntityDBImpl extends baseDAOImpl<LocalPhotoEntity> {
    public LocalPhotoEntityDBImpl(Context context, long uid) {
        super(new AlbumDBHelper(context, uid));
    }

    /**
     * -1 marks the cache as empty; the other indices mean nothing until the first ClassFromCursor
     * call has run.
     */
    private int index_of_id = -1;
    private int index_of_albumId;
    private int index_of_photoDescription;
    private int index_of_uploaderId;
    private int index_of_uploaderName;
    private int index_of_uploadTime;
    private int index_of_uploaderAvatar;
    private int index_of_status;
    private int index_of_hasAmazing;
    private int index_of_praiseNum;
    private int index_of_commentNum;
    private int index_of_giftNum;
    private int index_of_localId;// 本地id
    private int index_of_localPath;// 本地路径
    private int index_of_localOperCode;// “upload”表示上传，“delete”表示删除
    private int index_of_compressType;//压缩程度，=0 原图,=1 一般,=2 更小,=3 缩略图

    private int index_of_url;
    private int index_of_urlThumbnail;
    private int index_of_isIllegal;//是否涉及违法图片 0:不违法 1：违法
    private int index_of_isDescriptionIllegal;//是否涉及违法描述信息 0:不违法 1:违法
    private int index_of_descriptionIllegalContent;//显示照片描述违法内容，前端显示，若为空服务器将不进行描述是否违法检查

    @Override
    protected void ClassFromCursor(LocalPhotoEntity entity, Cursor c) throws IllegalAccessException {
        // Indices are resolved once per DAO instance, so every cursor passed to this method must
        // have the same column layout; a cursor with a different projection or column order would
        // put values into the wrong fields.
        if (index_of_id == -1) {
            // If the id column were absent, getColumnIndex would return -1, the sentinel would
            // stay -1 and the lookup would repeat on every row.
            index_of_id = c.getColumnIndex("id");
            index_of_albumId = c.getColumnIndex("albumId");
            index_of_photoDescription = c.getColumnIndex("photoDescription");
            index_of_uploaderId = c.getColumnIndex("uploaderId");
            index_of_uploaderName = c.getColumnIndex("uploaderName");
            index_of_uploadTime = c.getColumnIndex("uploadTime");
            index_of_uploaderAvatar = c.getColumnIndex("uploaderAvatar");
            index_of_status = c.getColumnIndex("status");
            index_of_praiseNum = c.getColumnIndex("praiseNum");
            index_of_commentNum = c.getColumnIndex("commentNum");
            index_of_giftNum = c.getColumnIndex("giftNum");
            index_of_hasAmazing = c.getColumnIndex("hasAmazing");
            index_of_localId = c.getColumnIndex("localId");
            index_of_localPath = c.getColumnIndex("localPath");
            index_of_compressType = c.getColumnIndex("compressType");
            index_of_localOperCode = c.getColumnIndex("localOperCode");
            index_of_url = c.getColumnIndex("url");
            index_of_urlThumbnail = c.getColumnIndex("urlThumbnail");
            index_of_isIllegal = c.getColumnIndex("isIllegal");
            index_of_isDescriptionIllegal = c.getColumnIndex("isDescriptionIllegal");
            index_of_descriptionIllegalContent = c.getColumnIndex("descriptionIllegalContent");
        }
        // Reads only the row the cursor currently points at; the caller moves the cursor between
        // calls.
        entity.id = c.getInt(index_of_id);
        entity.albumId = c.getInt(index_of_albumId);
        entity.photoDescription = c.getString(index_of_photoDescription);
        // Read as a long to match the field; getInt would cut off ids beyond the int range.
        entity.uploaderId = c.getLong(index_of_uploaderId);
        entity.uploaderName = c.getString(index_of_uploaderName);
        entity.uploadTime = c.getString(index_of_uploadTime);
        entity.uploaderAvatar = c.getString(index_of_uploaderAvatar);
        entity.status = c.getInt(index_of_status);
        entity.praiseNum = c.getInt(index_of_praiseNum);
        entity.commentNum = c.getInt(index_of_commentNum);
        entity.giftNum = c.getInt(index_of_giftNum);
        entity.hasAmazing = c.getInt(index_of_hasAmazing);
        entity.localId = c.getString(index_of_localId);
        entity.localPath = c.getString(index_of_localPath);
        entity.compressType = c.getInt(index_of_compressType);
        entity.localOperCode = c.getString(index_of_localOperCode);
        entity.url = c.getString(index_of_url);
        entity.urlThumbnail = c.getString(index_of_urlThumbnail);
        entity.isIllegal = c.getInt(index_of_isIllegal);
        entity.isDescriptionIllegal = c.getInt(index_of_isDescriptionIllegal);
        entity.descriptionIllegalContent = c.getString(index_of_descriptionIllegalContent);
    }

    /**
     * Truncates first and then inserts, so the table ends up holding exactly the given list, and
     * an empty list leaves it empty. The reverse order would erase the rows just written.
     */
    public void save(List<LocalPhotoEntity> list){
        truncate();
        insert(list);
    }

}
