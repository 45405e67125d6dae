/*
 * Integer codes for chat message types; MSG_TEXT is the default messageType in the chat message
 * records. The codes are not contiguous: 8, 10 and 12 through 15 have no constant, and the gift
 * notice uses a large separate value.
 */
package garneRio.EduYunClient.support.bean;

public class Constant_XMPPMsgType {

    /**
     * 标准数据：BODY：带有内容的文本数据
     **/
    public static final int MSG_TEXT = 0;
    /**
     * 标准图片
     **/
    public static final int MSG_IMAGE = 1;
    /**
     * 标准语音
     **/
    public static final int MSG_VOICE = 2;
    /**
     * 信息消息
     **/
    public static final int MSG_INFO = 3;
    /**
     * 标准视频
     **/
    public static final int MSG_VIDEO = 4;
    /**
     * 相册更新
     **/
    public static final int MSG_PHOTO_ALBUM_UPDATE = 5;
    /**
     * 相册评论
     **/
    public static final int MSG_PHOTO_ALBUM_COMMENT = 6;
    /**
     * 班级信息更新
     **/
    public static final int MSG_CLASS_INFORMATION_UPDATE = 7;
    /**
     * 网页分享
     **/
    public static final int MSG_WEB_SHARE = 9;
    /**
     * 频道直播消息通知
     **/
    public static final int MSG_LIVE = 11;
    /**
     * 系统赠送的礼品通知
     **/
    public static final int MSG_SYSTEM_GIFT = 16776961;

}
