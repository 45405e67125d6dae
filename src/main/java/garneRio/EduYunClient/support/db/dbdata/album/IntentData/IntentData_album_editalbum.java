package garneRio.EduYunClient.support.db.dbdata.album.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 新建/编辑相册页(Album_activity_new)的 intent 数据，以 "IntentData_EditAlbum" 传递
 */
public class IntentData_album_editalbum extends EduYunIntentData {
    /** 0 新建相册，1 编辑相册 */
    public int edit_type;
    /** 编辑时为相册id；新建非个人相册时为班级id */
    public int album_id;
    /** 编辑时相册所属的班级id */
    public int class_id;
    /** 相册类型：0 个人，1 班级/群组，2 网页进入 */
    public int album_type;
    public String album_name;
    public String album_remark;
    /** 可见范围 */
    public int visible_type;
    /** 是否允许所有人上传：1 允许 */
    public int album_all_upload;
    /** 是否允许所有人转载：1 允许 */
    public int album_all_republish;
}
