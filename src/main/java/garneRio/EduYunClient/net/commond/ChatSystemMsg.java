/*
 * Holds the int codes for chat system messages, grouped by topic: friend and chat room codes, gag
 * codes, class membership codes, and group and circle codes. Each is a static final compile-time
 * constant, so the compiler copies its value into every class that uses it, and those classes must
 * be rebuilt when a value changes.
 */
package garneRio.EduYunClient.net.commond;

/**
 * 系统消息命令，有些是用在sub_class_chat,有些用在sub_friend_chat中
 * 尽量用最大的命令再加
 */
public class ChatSystemMsg {
    /***发消息设置*/
    public final static int UPDATE_CLASS_SETTING_INFO = 9;
    public final static int CONFIRM_FRIEND = 15;    //同意好友/邀请入圈
    public final static int JOIN_CHATROOM = 11;     //聊天室设置
    public final static int DELETE_FRIEND = 24;     //删除好友/移除成员


    ///////////////////////////////////////////////////////
    public final static int GAG = 57;                             //禁言
    /**
     * GAG and RELIEVE_GAG, like LEAVE_CLASS = 19 and KICK_CLASS_MEMBER = 20 below, have the same
     * numbers as the like-named Sub_ClassChat constants. 58 is the largest value in this table.
     */
    public final static int RELIEVE_GAG = 58;                     //解禁
    public final static int LEAVE_CLASS = 19;    //退出班级(学生，家长)
    public final static int KICK_CLASS_MEMBER = 20;  //踢出班级成员

    //////////////////////////////////////////////////////
    public final static int JOIN_GROUP = 31;    //申请加入群
    public final static int DISSOLVE_GROUP = 32;    //解散群
    public final static int JOIN_CREATE_CIRCLES = 33;    //申请加入圈子/创建圈子
    public final static int KICK_GROUP_MEMBER = 34;    //踢出群成员
    public final static int LEAVE_GROUP = 35;    //离开群
    public final static int DISMISS_CLASS = 39;    //解散班级
    public final static int LEAVE_CIRCLE = 38;    //离开圈子
    public final static int KICK_CIRCLE_MEMBER = 41;    //踢出圈子成员

}
