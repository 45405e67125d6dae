package garneRio.EduYunClient.support.db.dbdata.album.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 相片详情页(Album_activity_photoDetail)的 intent 数据
 */
public class IntentData_album_photoDetailActivity extends EduYunIntentData {
    /** 相片id */
    public int photoId;
    /** 相册类型：0 个人，1 班级/群组，2 网页进入 */
    public int albumType;
    /** 班级(群组)id */
    public int classId;
    /** 班级(群组)名称 */
    public String className;
    /** 当前用户在班级(群组)中的身份 */
    public int identity;
    /** 是否由相片详情列表进入 */
    public boolean fromDetailList;
}
