/*
 * A database row for one album photo, stored in the UploadPhotoEntity table through the db_table
 * and db_column annotations, holding its server id, album, uploader, counts, local file, upload
 * status and moderation flags. The two copying constructors build it from Album_entity_PhotoInfo
 * or LocalPhotoEntity with the same 21 fields, and UploadPhotoEntityDBImpl reads those columns
 * back, so a new column must be added in all three places. Identity goes by id alone, matching the
 * primary key.
 */
package garneRio.EduYunClient.support.db.dbdata.album;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "UploadPhotoEntity")
public class UploadPhotoEntity {

    /**
     * Leaves numbers at 0 and strings at null until a caller or the cursor mapper fills the
     * fields.
     */
    public UploadPhotoEntity() {
    }

    /**
     * Assigns the fields one by one; string fields end up sharing the same String objects as info.
     */
    public UploadPhotoEntity(Album_entity_PhotoInfo info) {
        this.id = info.id;
        this.albumId = info.albumId;
        this.photoDescription = info.photoDescription;
        this.uploaderId = info.uploaderId;
        this.uploaderName = info.uploaderName;
        this.uploaderAvatar = info.uploaderAvatar;
        this.uploadTime = info.uploadTime;
        this.status = info.status;
        this.hasAmazing = info.hasAmazing;
        this.praiseNum = info.praiseNum;
        this.commentNum = info.commentNum;
        this.giftNum = info.giftNum;
        this.localId = info.localId;
        this.localPath = info.localPath;
        this.localOperCode = info.localOperCode;
        this.compressType = info.compressType;
        this.url = info.url;
        this.urlThumbnail = info.urlThumbnail;
        this.isIllegal = info.isIllegal;
        this.isDescriptionIllegal = info.isDescriptionIllegal;
        this.descriptionIllegalContent = info.descriptionIllegalContent;
    }

    /**
     * Same field list as the Album_entity_PhotoInfo constructor; keep both in step when a column
     * changes.
     */
    public UploadPhotoEntity(LocalPhotoEntity entity) {
        this.id = entity.id;
        this.albumId = entity.albumId;
        this.photoDescription = entity.photoDescription;
        this.uploaderId = entity.uploaderId;
        this.uploaderName = entity.uploaderName;
        this.uploaderAvatar = entity.uploaderAvatar;
        this.uploadTime = entity.uploadTime;
        this.status = entity.status;
        this.hasAmazing = entity.hasAmazing;
        this.praiseNum = entity.praiseNum;
        this.commentNum = entity.commentNum;
        this.giftNum = entity.giftNum;
        this.localId = entity.localId;
        this.localPath = entity.localPath;
        this.localOperCode = entity.localOperCode;
        this.compressType = entity.compressType;
        this.url = entity.url;
        this.urlThumbnail = entity.urlThumbnail;
        this.isIllegal = entity.isIllegal;
        this.isDescriptionIllegal = entity.isDescriptionIllegal;
        this.descriptionIllegalContent = entity.descriptionIllegalContent;
    }

    /**
     * As primary key it also drives equals and hashCode, so two rows with the same id count as one
     * photo.
     */
    @db_column(name = "id")
    @db_primarykey
    public int id; //对应服务器的图片id

    @db_column(name = "albumId")
    public int albumId;//照片所属的相册id

    @db_column(name = "photoDescription")
    public String photoDescription;//照片描述

    @db_column(name = "uploaderId")
    public long uploaderId;//上传该照片用户的id

    @db_column(name = "uploaderName")
    public String uploaderName;

    @db_column(name = "uploaderAvatar")
    public String uploaderAvatar;

    @db_column(name = "uploadTime")
    public String uploadTime;

    /**
     * The six values match the STATUS_ constants in Constant_PhotoUploadStatus, 0x00 through 0x05.
     */
    @db_column(name = "status")
    public int status;//0：无上传记录 1：等待上传 2：上传失败 3：正在上传 4：上传完成 5：同步完成

    @db_column(name = "hasAmazing")
    public int hasAmazing;

    @db_column(name = "praiseNum")
    public int praiseNum;

    @db_column(name = "commentNum")
    public int commentNum;

    @db_column(name = "giftNum")
    public int giftNum;

    @db_column(name = "localId")
    public String localId;

    @db_column(name = "localPath")
    public String localPath;

    @db_column(name = "localOperCode")
    public String localOperCode; //uuid

    @db_column(name = "compressType")
    public int compressType;

    @db_column(name = "url")
    public String url;

    @db_column(name = "urlThumbnail")
    public String urlThumbnail;

    @db_column(name = "isIllegal")
    public int isIllegal;//图片是否违法 1-违法 0-合法 -1-未知

    //图片描述是否包含敏感信息 0-无敏感 1-存在敏感信息 -1-未知
    @db_column(name = "isDescriptionIllegal")
    public int isDescriptionIllegal;

    //图片描述为含敏感信息 “”为无敏感信息 未知表示等待审核
    @db_column(name = "descriptionIllegalContent")
    public String descriptionIllegalContent;

    /**
     * Only 1 counts as illegal: 0 and the unknown value -1 both return false.
     */
    public boolean isIllegal() {
        return isIllegal == 1;
    }

    /**
     * Two entities are equal when their ids match, whatever their local path or status. hashCode
     * goes by id too.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UploadPhotoEntity) {
            return id == ((UploadPhotoEntity) obj).id;
        }
        // Reached for null or another type; Object.equals then returns false, since obj cannot be
        // this.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Changing id while the entity sits in a HashSet or serves as a HashMap key leaves it
        // under its old hash.
        return id;
    }
}
