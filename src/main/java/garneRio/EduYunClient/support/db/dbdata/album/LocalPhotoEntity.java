/*
 * A row type for photos kept on the device, mapped to the LocalPhotoEntity table by the db_table
 * and db_column annotations, with localId as the primary key. It can be built from an
 * Album_entity_PhotoInfo, taking every field except isLocal, which has no column here. Its
 * identity for equals and hashCode is localId alone.
 */
package garneRio.EduYunClient.support.db.dbdata.album;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "LocalPhotoEntity")
public class LocalPhotoEntity {
    @db_column(name = "id")
    public int id;
    @db_column(name = "albumId")
    public int albumId;
    @db_column(name = "photoDescription")
    public String photoDescription;
    @db_column(name = "uploaderId")
    public long uploaderId;
    @db_column(name = "uploaderName")
    public String uploaderName;
    @db_column(name = "uploaderAvatar")
    public String uploaderAvatar;
    @db_column(name = "uploadTime")
    public String uploadTime;
    @db_column(name = "status")
    public int status;
    @db_column(name = "hasAmazing")
    public int hasAmazing;
    @db_column(name = "praiseNum")
    public int praiseNum;
    @db_column(name = "commentNum")
    public int commentNum;
    @db_column(name = "giftNum")
    public int giftNum;
    /**
     * The primary key, unlike id, which carries no key annotation.
     */
    @db_primarykey
    @db_column(name = "localId")
    public String localId;// 本地id，唯一标示
    @db_column(name = "localPath")
    public String localPath;// 本地图片路径
    @db_column(name = "localOperCode")
    public String localOperCode;// “upload”表示上传，“delete”表示删除
    @db_column(name = "compressType")
    public int compressType;//压缩程度，=0 原图,=1 一般,=2 更小,=3 缩略图
    @db_column(name = "url")
    public String url;
    @db_column(name = "urlThumbnail")
    public String urlThumbnail;
    @db_column(name = "isIllegal")
    public int isIllegal;//是否涉及违法图片 0:不违法 1：违法
    @db_column(name = "isDescriptionIllegal")
    public int isDescriptionIllegal;//是否涉及违法描述信息 0:不违法 1:违法
    @db_column(name = "descriptionIllegalContent")
    public String descriptionIllegalContent;//显示照片描述违法内容，前端显示，若为空服务器将不进行描述是否违法检查

    public LocalPhotoEntity(){  }

    /**
     * A field-by-field copy that drops isLocal, so an Album_entity_PhotoInfo rebuilt from this row
     * gets isLocal from the constructor used.
     */
    public LocalPhotoEntity(Album_entity_PhotoInfo info){
        id = info.id;
        albumId = info.albumId;
        photoDescription = info.photoDescription;
        uploaderId = info.uploaderId;
        uploaderName = info.uploaderName;
        uploaderAvatar = info.uploaderAvatar;
        uploadTime = info.uploadTime;
        status = info.status;
        hasAmazing = info.hasAmazing;
        praiseNum = info.praiseNum;
        commentNum = info.commentNum;
        giftNum = info.giftNum;
        localId = info.localId;
        localPath = info.localPath;
        localOperCode = info.localOperCode;
        compressType = info.compressType;
        url = info.url;
        urlThumbnail = info.urlThumbnail;
        isIllegal = info.isIllegal;
        isDescriptionIllegal = info.isDescriptionIllegal;
        descriptionIllegalContent = info.descriptionIllegalContent;
    }

    /**
     * Two rows with localId "a" are equal even if their id or url differ; any other type,
     * including null, falls through to Object.equals and gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof LocalPhotoEntity) {
            return localId.equals(((LocalPhotoEntity) o).localId);
        }
        return super.equals(o);
    }

    /**
     * Agrees with equals by hashing only localId, with 0 for a null key, so sets and maps treat
     * rows with the same localId as one.
     */
    @Override
    public int hashCode() {
        return localId == null ? 0 : localId.hashCode();
    }
}
