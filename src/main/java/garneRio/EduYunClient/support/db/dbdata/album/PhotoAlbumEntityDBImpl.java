/*
 * Maps cursor rows of the PhotoAlbumEntity table into entities, opening the album database through
 * a new AlbumDBHelper for each DAO. ClassFromCursor looks up all column positions by name on its
 * first call, stores them in the index fields and reuses them for later rows. save swaps the whole
 * table for a new list.
 */
package garneRio.EduYunClient.support.db.dbdata.album;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class PhotoAlbumEntityDBImpl extends baseDAOImpl<PhotoAlbumEntity> {

    public PhotoAlbumEntityDBImpl(Context context, long uid){
        super(new AlbumDBHelper(context, uid));
    }

    /**
     * These fields are public, so code outside the class can read or overwrite the cached
     * positions; -1 on index_of_id means they are not yet resolved.
     */
    public  int index_of_id = -1;
    public  int index_of_classId;
    public  int index_of_optSum;
    public  int index_of_giftSum;
    public  int index_of_photoSum;
    public  int index_of_albumType;
    public  int index_of_failurePhotoSum;
    public  int index_of_creatorId;
    public  int index_of_albumName;
    public  int index_of_describe;
    public  int index_of_reprintAuthority;
    public  int index_of_visualRange;
    public  int index_of_uploadAuthority;
    public  int index_of_endOperator;
    public  int index_of_operationTime;
    public  int index_of_creatorName;
    public  int index_of_createTime;
    public  int index_of_coverUploaderId;
    public  int index_of_coverUrl;
    public  int index_of_isCoverIllegal;
    public  int index_of_isIllegal;
    public  int index_of_illegalDescription;

    @Override
    protected void ClassFromCursor(PhotoAlbumEntity entity, Cursor c) throws IllegalAccessException {
        // One lookup per DAO instance: any cursor passed in later must share the first cursor's
        // column layout, because the cached positions are never refreshed.
        if (index_of_id == -1) {
            index_of_id = c.getColumnIndex("id");
            index_of_classId = c.getColumnIndex("classId");
            index_of_optSum = c.getColumnIndex("optSum");
            index_of_giftSum = c.getColumnIndex("giftSum");
            index_of_photoSum = c.getColumnIndex("photoSum");
            index_of_failurePhotoSum = c.getColumnIndex("failurePhotoSum");
            index_of_creatorId = c.getColumnIndex("creatorId");
            index_of_albumName = c.getColumnIndex("albumName");
            index_of_describe = c.getColumnIndex("describe");
            index_of_reprintAuthority = c.getColumnIndex("reprintAuthority");
            index_of_visualRange = c.getColumnIndex("visualRange");
            index_of_uploadAuthority = c.getColumnIndex("uploadAuthority");
            index_of_endOperator = c.getColumnIndex("endOperator");
            index_of_operationTime = c.getColumnIndex("operationTime");
            // Looked up and read at a different point than its field declaration; the order does
            // not matter because each value is fetched by its own cached index.
            index_of_albumType = c.getColumnIndex("albumType");
            index_of_creatorName = c.getColumnIndex("creatorName");
            index_of_createTime = c.getColumnIndex("createTime");
            index_of_coverUploaderId = c.getColumnIndex("coverUploaderId");
            index_of_coverUrl = c.getColumnIndex("coverUrl");
            index_of_isCoverIllegal = c.getColumnIndex("isCoverIllegal");
            index_of_isIllegal = c.getColumnIndex("isIllegal");
            index_of_illegalDescription = c.getColumnIndex("illegalDescription");
        }
        // Reads the current row only; moving the cursor is the caller's job.
        entity.id = c.getInt(index_of_id);
        entity.classId = c.getInt(index_of_classId);
        entity.optSum = c.getInt(index_of_optSum);
        entity.giftSum = c.getInt(index_of_giftSum);
        entity.photoSum = c.getInt(index_of_photoSum);
        entity.albumType = c.getInt(index_of_albumType);
        entity.failurePhotoSum = c.getInt(index_of_failurePhotoSum);
        // creatorId and coverUploaderId use getLong to match their long fields.
        entity.creatorId = c.getLong(index_of_creatorId);
        entity.albumName = c.getString(index_of_albumName);
        entity.describe = c.getString(index_of_describe);
        entity.reprintAuthority = c.getInt(index_of_reprintAuthority);
        entity.visualRange = c.getInt(index_of_visualRange);
        entity.uploadAuthority = c.getInt(index_of_uploadAuthority);
        entity.endOperator = c.getString(index_of_endOperator);
        entity.operationTime = c.getString(index_of_operationTime);
        entity.creatorName = c.getString(index_of_creatorName);
        entity.createTime = c.getString(index_of_createTime);
        entity.coverUploaderId = c.getLong(index_of_coverUploaderId);
        entity.coverUrl = c.getString(index_of_coverUrl);
        entity.isCoverIllegal = c.getInt(index_of_isCoverIllegal);
        entity.isIllegal = c.getInt(index_of_isIllegal);
        entity.illegalDescription = c.getString(index_of_illegalDescription);
    }

    /**
     * Clears the table and then inserts the list, so afterwards the table holds exactly these
     * albums, and an empty list leaves it empty. Swapping the two calls would delete the new rows.
     */
    public void save(List<PhotoAlbumEntity> list){
        truncate();
        insert(list);
    }

}
