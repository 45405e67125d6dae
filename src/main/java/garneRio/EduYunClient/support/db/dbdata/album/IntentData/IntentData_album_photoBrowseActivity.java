package garneRio.EduYunClient.support.db.dbdata.album.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 相册相片列表页(Album_activity_photoBrowse)的 intent 数据，以 "IntentData" 传递
 */
public class IntentData_album_photoBrowseActivity extends EduYunIntentData {
    /** 相册id */
    public int albumId;
    /** 相册类型：0 个人，1 班级/群组，2 网页进入 */
    public int albumType;
    /** 相册所属用户uid */
    public long targetUid;
    /** 班级(群组)id */
    public int classId;
    /** 班级(群组)名称 */
    public String classname;
    /** 当前用户在班级(群组)中的身份 */
    public int identity;
    /** 是否允许所有人上传相片 */
    public boolean canUploadPicture;
    /** 是否允许转载相片 */
    public boolean canProducePicture;
}
