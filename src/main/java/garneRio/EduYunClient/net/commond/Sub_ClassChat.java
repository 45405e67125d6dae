/*
 * Defines sub command codes for the class feature: friends and chat rooms, applications and
 * invitations, class and school membership, group and circle membership, privacy and message
 * settings, and gagging. Members are listed by topic rather than by value, and the numbers span 1
 * (CREATE_ROOM) to 59 (JOIN_CLASS_APPLY_V4) with gaps. Older and newer forms of an operation keep
 * separate values, as with GET_PERSON_INFO = 22 and GET_PERSON_INFO_V3 = 52. Several constants
 * have the same name and value as in ChatSystemMsg, such as CONFIRM_FRIEND = 15, LEAVE_CLASS = 19
 * and GAG = 57, so a change to one of them has a counterpart there to check.
 */
package garneRio.EduYunClient.net.commond;

/**
 * 班级功能
 *
 */
public class Sub_ClassChat {
	/**
	 * 确认好友
	 */
	public final static int CONFIRM_FRIEND = 15;
	/** 删除好友 */
	public final static int DELETE_FRIEND = 24;
	/** 扫描聊天室二维码 */
	public final static int SCAN_CHATROOM_QRCODE = 5;
	/** 搜索人 */
	public final static int SEARCH_PEARSON = 23;
	/** 修改个人权限状态 */
	public final static int SET_MODE_TYPE = 3;
	/** 修改用户身份 */
	public final static int SET_USER_IDENTITY = 4;
	/** 修改好友备注 */
	public final static int SET_REMARK = 27;
	/** 获取班级学生列表 */
	public final static int GET_CLASS_STUDENT = 30;
	/** 获取未绑定的班级 */
	public final static int GET_MY_UNBIND_CLASSES = 34;
	/** 创建聊天室 */
	public final static int CREATE_ROOM = 1;
	/** 加入聊天室/设置聊天室 */
	public final static int JION_CHATROOM = 11;
	/** 设置学生备注 */
	public static final int SET_STUDENT_REMARK = 29;

	/** 申请加入班级 */
	public final static int JOIN_CLASS_APPLY = 12;
	/** 申请加入好友 */
	public final static int JOIN_FRIEND_APPLY = 13;
	/** 获得加入好友/班级申请 */
	public final static int GET_APPLY = 14;
	/** 确认邀请 */
	public final static int CONFIRM_INVITE = 18;
	/** 邀请加入班级 */
	public final static int INVITE_CLASS = 16;
	/** 添班提交审核 */
	public final static int JOIN_CLASS_APPLY_V4 = 59;

	/** 解散班级 */
	public static final int DISMISS_CLASS = 39;
	/** 获得IP地址 */
	public static final int GET_IP = 21;
	/** 查询人的资料/群资料*/
	public static final int GET_PERSON_INFO = 22;
	/** 查询人的资料V3/群资料*/
	public static final int GET_PERSON_INFO_V3 = 52;
	/** 获取班级系统功能设置信息 */
	public final static int GET_CLASS_SETTING_INFO = 8;
	/** 踢出班级成员 */
	public final static int KICK_CLASS_MEMBER = 20;
	/** 扫码申请加入学校 */
	public static final int SCAN_SCHOOL_QRCODE = 26;
	/** 班级申请加入学校 */
	public static final int CLASS_JOIN_SCHOOL_APPLY = 28;
	/** 离开班级(学生，家长) */
	public final static int LEAVE_CLASS = 19;
	/** 注册，搜索班级调用*/
	public static final int SEARCH = 24;
	/** 编辑班级信息 */
	public static final int UPDATE_CLASS_SETTING_INFO = 9;

	/** 邀请圈子成员，老师/ */
	public static final int INVITE_CIRCLES = 35;
	/** OA班级成员列表V3 */
	public static final int GET_ONE_CLASS_STUDENTH = 49;
	/** 设置消息允许状态 ，（消息設爲免打扰狀態）*/
	public static final int SET_MESSAGE_ALLOWED = 31;    //消息設爲免打扰狀態

	/** 申请加圈 */
	public static final int JOIN_CREATE_CIRCLES = 33;
	/**
	 * DISSOLVE_GROUP = 32 has no Javadoc, unlike its neighbours, but it matches
	 * ChatSystemMsg.DISSOLVE_GROUP. ChatSystemMsg.JOIN_GROUP = 31 has no like-named constant in
	 * this table.
	 */
	public static final int DISSOLVE_GROUP = 32;    //解散群
	/** 校园圈-离开学校圈 */
	public static final int LEAVE_SCHOOL = 36;

	/** 踢出群成员 */
	public static final int KICK_GROUP_MEMBER = 33;

	/** 离开圈子 */
	public static final int LEAVE_CIRCLE = 38;
	/** 获取陌生人屏蔽设置 */
	public final static int GET_STRANGER_SHIELD = 50;
	/** 清空申请和邀请 */
	public final static int CLEAR_APPLY_INVITE = 42;
	/** 退出群 */
	public static final int LEAVE_GROUP = 35;
	/** 踢出圈子成员 */
	public static final int KICK_CIRCLE_MEMBER = 41;
	/** 好友外群设置 */
	public static final int SET_PERSON_MODE_TYPE = 43;
	/** 班级短信开关 */
	public static final int CLASS_SMS_SWITCH = 48;
	/** 查询亲密度 */
	public static final int CLOSENESS_SEL = 47;
	/** 修改陌生人屏蔽设置 */
	public static final int CHANGE_STRANGER_SHIELD = 51;

	/**
	 * 解禁禁言
	 */
	public static final int RELIEVE_GAG = 58;
	/** 禁言*/
	public static final int GAG = 57;

}
