/*
 * Defines int codes for album and photo operations. They cover creating, editing and querying
 * albums, managing photos, comments, likes and reports, and tracking unread album messages. Values
 * run 1 to 19 without gaps, then jump to 23.
 */
package garneRio.EduYunClient.net.commond;

public class Sub_PhotoAlbum {

    public final static int CREATE_ALBUM = 1;//相册创建
    public final static int DROP_ALBUM = 2;//相册删除
    public final static int EDIT_ALBUM = 3;//相册编辑
    public final static int SELECT_ALBUMS = 4;// 查询相册：
    public final static int SELECT_USER_CLASS_LIST = 5;// 查询创建相册权限班级列表：
    public final static int ADD_PHOTOS = 6;//  添加相册照片
    public final static int DELETE_PHOTOS = 7;// 删除相册照片：
    public final static int SELECT_PHOTOS_LIST = 8;// 查询相册照片：
    public final static int SELECT_PHOTO_DETAIL = 9;//   查询相册照片详情
    public final static int TRANSFER_PHOTOS = 10;//转移相册接口
    public final static int EDIT_PHOTO = 11;//   编辑相片介绍
    public final static int PHOTO_COMMENT_ADD = 12;// 添加相片评论
    public final static int PHOTO_COMMENT_DELETE = 13;// 删除相片评论
    public final static int PHOTO_AMAZE_ADD = 14;//添加相片赞
    public final static int PHOTO_AMAZE_DELETE = 15;//删除相片赞
    public final static int PHOTO_ACCUSATION = 16;//举报相片
    public final static int ALBUM_NO_READ_LIST = 17;//全班消息列表添加相册item类型
    public final static int ALBUM_NO_READ_COUNT = 18;//查询相册消息未读信息数量
    public final static int ALBUM_NO_READ_CLEAR = 19;//清除消息未读信息
    /**
     * Codes 20 to 22 are unassigned, so this tutor background setting stands apart at 23.
     */
    public final static int ALBUM_HOME_TUTOR_SET_BACKGROUND = 23;//家教个人中心设置背景图

}
