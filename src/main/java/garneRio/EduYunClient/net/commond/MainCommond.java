/*
 * Lists the top-level command codes, numbered 1 to 30 without gaps, one for each functional area.
 * As the note below says, a main code only picks an area, and the operation itself comes from a
 * sub code. The Sub_ tables in this package reuse the same small numbers, so a sub value means
 * nothing without the main code sent with it.
 */
package garneRio.EduYunClient.net.commond;

/**
 * 服务器主要功能命令
 * 
 */
public class MainCommond {
	// 主要功能命令，内容由SUB_COMMOND决定
	public static final int MDM_SERVER_MSG = 1;
	public static final int MDM_CONLINE_MSG = 2;
	public static final int MDM_LOGIN_MSG = 3;
	public static final int MDM_ATTENDANCE_MSG = 4;
	public static final int MDM_HOMEWORK_MSG = 5;
	public static final int MDM_EXAM_MSG = 6;
	public static final int MDM_CONFIG_MSG = 7;
	public static final int MDM_SYLLABUS_MSG = 8; // 课程表
	public static final int MDM_ACTIVITY_MSG = 9; // 活动log
	public static final int MDM_NOTICE_MSG = 10;
	public static final int MDM_PHONE_MSG = 11;
	public static final int MDM_MESSAGE_MSG = 12;
	public static final int MDM_BIGDATA_MSG = 13;
	public static final int MDM_PUSH_MSG = 14;
	public static final int MDM_MAP_MSG = 15;
	public static final int MDM_ASKLEAVE_MSG = 16;
	public static final int MDM_QUEST_MSG = 17; // 调查问卷
	public static final int MDM_GROWUP_MSG = 18;
	public static final int MDM_VOICE_MSG = 19;
	public static final int MDM_CLASSCHAT_MSG = 20;
	public static final int MDM_HOME_SCHOOL_COM = 21; //家校沟通
	public static final int MDM_CONTACTS = 22; //通讯录
	public static final int MDM_ALBUM = 23; //相册
	public static final int MDM_CENTURY_SHOW = 24;  //世纪风采
	public static final int MDM_NETEASE_IM = 25;    //网易即时聊天通讯协议
	public static final int MDM_PAYABOUT = 26;  //缴费相关
	public static final int MDM_SCHOOLLIVE = 27;  //校园直播
	public static final int MDM_TERMINAL = 28;  //终端
	public static final int MDM_STUDENT_APPRAISE = 29;  //学生测评相关
	/**
	 * MDM_MOVIES = 30 is the highest value, so the next free main code in this table is 31.
	 */
	public static final int MDM_MOVIES = 30;  //影视
}
