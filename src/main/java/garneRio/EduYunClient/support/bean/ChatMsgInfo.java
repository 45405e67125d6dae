/*
 * Plain record for one chat message, mapped to the ChatMsgInfo table with messageId as its primary
 * key. It carries the same annotated columns as ChatMessageInfo, plus msg_unread, which is 1 on
 * every new instance. Callers set and read the public fields directly, and only fields with
 * db_column name a column.
 */
package garneRio.EduYunClient.support.bean;

import java.util.Date;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * 单聊功能类，用于存储聊天信息对象
 */
@db_table(name = "ChatMsgInfo")
public class ChatMsgInfo {
    @db_primarykey
    @db_column(name = "messageId")
    public long messageId = 0;
    @db_column(name = "senderName")
    public String senderName = "";
    @db_column(name = "getterName")
    public String getterName = "";
    /**
     * Has no db_column annotation; iSelf keeps the same flag as an int in an annotated column.
     */
    public boolean bSelf = false; // 是否是本人发的消息，false-表示是接收消息
    @db_column(name = "iSelf")
    public int iSelf = 0; // 是否是本人发的消息，0-表示是接收消息
    @db_column(name = "messageType")
    public int messageType = Constant_XMPPMsgType.MSG_TEXT;// 消息类型
    /**
     * Not annotated; it starts at construction time while sendTimeLong starts at 0, so the two
     * match only if a caller sets both.
     */
    public Date sendTime = new Date();// 当前时间
    @db_column(name = "sendTimeLong")
    public long sendTimeLong = 0;// 当前时间
    @db_column(name = "content")
    public String content = "";// 文字消息时存储文字，语音消息时存储语音文件名称
    /**
     * Stored as a string that defaults to "-1" rather than to an empty string.
     */
    @db_column(name = "audioLength")
    public String audioLength = "-1"; // 当前语音时长
    @db_column(name = "status")
    public int status = 0; // 发送状态
    @db_column(name = "isAudioPlay")
    public int isAudioPlay = 0; // 1-已经播放；0-还没有播放
    @db_column(name = "file_local")
    public String file_local = ""; // 图片、语音等消息时，文件的本地的存储地址
    @db_column(name = "packetId")
    public String packetId = ""; // 消息包编号 用来存储上报成功的消息
    /**
     * The only string field here that defaults to null instead of an empty string.
     */
    @db_column(name = "groupName")
    public String groupName = null; // 群聊时该字段用来存储传过来的群名称，其它时间为默认图片
    // 上面这个数据适用于群聊消息与普通消息

    @db_column(name = "isSystem")
    public int isSystem = 0;
    @db_column(name = "msgResource")
    public int msgResource = 0; // 1为家校之窗接收的消息 2为我发布的消息 3为朋友圈消息
    // 下面的字段保存群聊消息
    @db_column(name = "groupMsgId")
    public long groupMsgId = 0; // 群消息编号 用来更改消息状态
    // 下面的字段当有分享消息时存储该值
    @db_column(name = "shareId")
    public String shareId = "";
    @db_column(name = "shareTitle")
    public String shareTitle = "";
    @db_column(name = "shareImg")
    public String shareImg = "";
    @db_column(name = "preview")
    public String preview = "";
    // 下面为相册评论字段
    @db_column(name = "albumName")
    public String albumName = "";
    @db_column(name = "albumId")
    public String albumId = "";
    @db_column(name = "pictureUrl")
    public String pictureUrl = "";
    @db_column(name = "pictureId")
    public String pictureId = "";
    @db_column(name = "cg_msg_Type")
    public String cg_msg_Type = "";
    /**
     * Maps to the column msg_content, not to a column named after the field.
     */
    @db_column(name = "msg_content")
    public String cg_msg_content = "";
    @db_column(name = "cg_chat_type")
    public String cg_chat_type = "";
    /**
     * Every new instance starts at 1, so a message counts as unread until code sets this field to
     * another value.
     */
    @db_column(name = "msg_unread")
    public int msg_unread = 1;
}
