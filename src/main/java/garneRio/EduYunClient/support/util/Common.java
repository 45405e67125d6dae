/*
 * Holds shared constants: teacher certification status codes, preference and intent keys, message
 * codes for video compression and upload, and one shared mutable TeacherDetailEntity.
 */
package garneRio.EduYunClient.support.util;

import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;

public class Common {

    public static final int TEACHER_FAIL = 2;
    public static final int TEACHER_PASS = 1;//认证通过
    public static final int TEACHER_NO = 3;
    public static final int WEI_XIN = 0;
    public static final String SPNAME = "teacher";
    public static final String STATUS = "status";
    public static final String AUTH_INTENT = "auth";
    public static final String PIC_INTENT = "pic";
    public static final String VIDEO_INTENT = "show_video";
    public static final String HONOR_INTENT = "honor";
    public static final String TEACHER_ID = "teacher_id";
    public static final String POPUP_STATUS = "popup_status";

    public static final String WEIXIN_INFO = "weixin_info";// 微信用户信息
    public static final String WEIXIN_ACCESS_TOKEN_TIME = "weixin_access_token";
    /**
     * This is a single static instance shared by every caller, so whatever one screen writes here
     * is what the next one reads.
     */
    public static TeacherDetailEntity authEntity = new TeacherDetailEntity();

    /**
     * These three codes are consecutive values and must stay distinct from one another.
     */
    public static final int COMMPRESS_VIDEO_SUCCESS = 303317920;// 视频压缩成功
    public static final int COMMPRESS_VIDEO_FAIL = 303317921;// 视频压缩失败
    public static final int UPLOAD_VIDEO = 303317922;// 视频上传状态获取


    public static final String WEIXIN_LOGIN = "weixin_login";//微信登录标记

}
