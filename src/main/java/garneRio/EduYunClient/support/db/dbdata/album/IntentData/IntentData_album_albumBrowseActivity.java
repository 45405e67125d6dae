package garneRio.EduYunClient.support.db.dbdata.album.IntentData;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 相册列表页(Album_activity_albumBrowse)的 intent 数据，以 "IntentData" 传递
 */
public class IntentData_album_albumBrowseActivity extends EduYunIntentData {
    /** 相册类型：0 个人，1 班级/群组，2 网页进入 */
    public int albumType;
    /** 相册所属用户uid */
    public long targetUid;
    /** 相册所属用户名称 */
    public String targetName;
    /** 班级(群组)id */
    public int classId;
    /** 班级(群组)名称 */
    public String className;
    /** 当前用户在班级(群组)中的身份 */
    public int identity;
    /** 进入来源页面 */
    public int pageType;
    /** 是否为转载模式（选择目标相册） */
    public boolean isReproduce;
    /** 转载的相片id */
    public List<Integer> reproduceIds = new ArrayList<>();
    /** 转载相片的来源相册id */
    public int resourseAlbumId;
}
