package garneRio.EduYunClient.support.db.dbdata.album.IntentData;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.db.dbdata.album.SelectClassInfo;
import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 转载时选择班级页(Album_activity_selectClass)的 intent 数据
 */
public class IntentData_album_selectClassActivity extends EduYunIntentData {
    /** 可选的班级 */
    public List<SelectClassInfo> classInfosList = new ArrayList<>();
    /** 是否为转载模式 */
    public boolean isReproduce;
    /** 转载的相片id */
    public List<Integer> reproduceIds = new ArrayList<>();
    /** 转载相片的来源相册id */
    public int resourceAlbumId;
}
