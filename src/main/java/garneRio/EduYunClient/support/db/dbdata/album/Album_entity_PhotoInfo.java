/*
 * A serializable photo record that gives one shape to a photo either still on the device or
 * already uploaded. Each conversion constructor copies every shared field from LocalPhotoEntity or
 * UploadPhotoEntity and sets isLocal from the source type. LocalPhotoEntity has a constructor that
 * copies the same fields back, so a photo can move between this form and the stored row.
 */
package garneRio.EduYunClient.support.db.dbdata.album;

import java.io.Serializable;

public class Album_entity_PhotoInfo implements Serializable {
	public boolean isLocal;//false表示已经上传，true表示本地图片正在上传，或上传失败
	public int id;
	public int albumId;
	public String photoDescription;
	public long uploaderId;
	public String uploaderName;
	public String uploadTime;
	public String uploaderAvatar;
	public int status;
	public int hasAmazing;
	public int praiseNum;
	public int commentNum;
	public int giftNum;

	public String localId;// 本地id
	public String localPath;// 本地路径
	public String localOperCode;// “upload”表示上传，“delete”表示删除
	public int compressType;//压缩程度，=0 原图,=1 一般,=2 更小,=3 缩略图

	public String url;
	public String urlThumbnail;
	public int isIllegal;//是否涉及违法图片 0:不违法 1：违法
    public int isDescriptionIllegal;//是否涉及违法描述信息 0:不违法 1:违法
    public String descriptionIllegalContent;//显示照片描述违法内容，前端显示，若为空服务器将不进行描述是否违法检查
	/**
	 * Builds a one-line debug string of most fields, prefixed with "text [" and closed with "]".
	 */
	@Override
	public String toString() {
		return "text [isLocal=" + isLocal + ", id=" + id + ", albumId="
				+ albumId + ", photoDescription=" + photoDescription
				+ ", uploaderId=" + uploaderId + ", uploaderName="
				+ uploaderName + ", uploaderAvatar=" + uploaderAvatar
				+ ", uploadTime=" + uploadTime + ", status=" + status
				+ ", hasAmazing=" + hasAmazing + ", praiseNum=" + praiseNum
				+ ", commentNum=" + commentNum + ", giftNum=" + giftNum
				+ ", localId=" + localId + ", localPath=" + localPath
				+ ", localOperCode=" + localOperCode + ", compressType="
				+ compressType + ", url=" + url + ", urlThumbnail="
				+ urlThumbnail + ", isIllegal=" + isIllegal
				+", isDescriptionIllegal=" + isDescriptionIllegal+ "]";
	}

	/**
	 * Leaves isLocal false, numbers at 0 and strings null, so a bare instance reads as uploaded
	 * until its fields are set.
	 */
	public Album_entity_PhotoInfo(){}

	/**
	 * Always marks the result as local; localId, localPath and localOperCode are copied with the
	 * rest, so a pending upload or delete keeps its row key and file path.
	 */
	public Album_entity_PhotoInfo(LocalPhotoEntity entity){
        isLocal = true;
        id = entity.id;
        albumId = entity.albumId;
        photoDescription = entity.photoDescription;
        uploaderId = entity.uploaderId;
        uploaderName = entity.uploaderName;
        uploaderAvatar = entity.uploaderAvatar;
        uploadTime = entity.uploadTime;
        status = entity.status;
        hasAmazing = entity.hasAmazing;
        praiseNum = entity.praiseNum;
        commentNum = entity.commentNum;
        giftNum = entity.giftNum;
        localId = entity.localId;
        localPath = entity.localPath;
        localOperCode = entity.localOperCode;
        compressType = entity.compressType;
        url = entity.url;
        urlThumbnail = entity.urlThumbnail;
        isIllegal = entity.isIllegal;
        isDescriptionIllegal = entity.isDescriptionIllegal;
        descriptionIllegalContent = entity.descriptionIllegalContent;
    }

    /**
     * Always marks the result as not local, even though the local fields are copied too, so
     * isLocal reflects which entity type the data came from rather than whether localPath is set.
     */
    public Album_entity_PhotoInfo(UploadPhotoEntity entity){
        isLocal = false;
        id = entity.id;
        albumId = entity.albumId;
        photoDescription = entity.photoDescription;
        uploaderId = entity.uploaderId;
        uploaderName = entity.uploaderName;
        uploaderAvatar = entity.uploaderAvatar;
        uploadTime = entity.uploadTime;
        status = entity.status;
        hasAmazing = entity.hasAmazing;
        praiseNum = entity.praiseNum;
        commentNum = entity.commentNum;
        giftNum = entity.giftNum;
        localId = entity.localId;
        localPath = entity.localPath;
        localOperCode = entity.localOperCode;
        compressType = entity.compressType;
        url = entity.url;
        urlThumbnail = entity.urlThumbnail;
        isIllegal = entity.isIllegal;
        isDescriptionIllegal = entity.isDescriptionIllegal;
        descriptionIllegalContent = entity.descriptionIllegalContent;
    }

}
