package garneRio.EduYunClient.support.db.dbdata.album.Constant;

//图片上传状态管理
public class Constant_PhotoUploadStatus {
    /**
     * Status values 0 to 5 match the status comment on UploadPhotoEntity, so changing a value
     * changes the meaning of rows already stored.
     */
    public static final int STATUS_NONE = 0x00;//初始状态 上传状态对照照片：后续图片需要上传状态应该为0x00 跟随上一张照片的uploadId
    public static final int STATUS_WAIT_UPLOAD = 0x01;//等待上传：第一张图片显示为等待上传
    public static final int STATUS_FAILED = 0x02;//上传失败：第一张显示上传失败图标
    public static final int STATUS_UPLOADING = 0x03;//正在上传：第一张显示菊花转圈
    public static final int STATUS_UPLOAD_COMPLETE = 0x04;//上传完成：上传完成不需要显示 初始状态输入图片传递过来 uploadId应该为0x04（会对跟随他的照片重新设置为STATUS_WAIT_UPLOAD继续上传）
    public static final int STATUS_SYNC_COMPLETE = 0x05;//同步完成：状态数据被清空 显示正常图片URL或者本地文件 这种状态只有缓存图片状态会存在 其他不存在
}
