/*
 * Lists the int codes for sign-in, account, verification, terminal binding, school information and
 * message-setting operations described in the trailing comments. Each is a compile-time constant
 * that is inlined into the code referencing it. Values are mostly consecutive from 1, but they are
 * not declared in numeric order and the table ends with a lone 95. A switch or lookup keyed on
 * them has to list every value rather than test a range.
 */
package garneRio.EduYunClient.net.commond;

/**
 * 登录命令
 */
public class Sub_Logon {

    public final static int VERIFY_PASSWORD = 1;//登陆与验证密码
    public final static int GET_USERINFO = 2;//获取个人信息
    public final static int GET_USERMEMBERS = 3;//获取成员列表
    public final static int CHECK_TEL = 4;//检查账号正确性
    public final static int SEND_VILADATECODE = 5;//发送手机验证码
    public final static int CHECK_VILATECODE = 6;//检查手机验证
    public final static int EDIT_PWD = 7;//更新密码
    public final static int BIND_CARD = 8;//绑定号码
    public final static int SEARCH_SCHOOL_BY_NAME = 9;//根据学校名查找
    public final static int APPLICATION_CARD = 10;//申请区间号
    public final static int EDIT_NAME = 11;//修改姓名
    public final static int SET_PUSH_TYPE = 12;//设置电话号码推送类型
    public final static int SET_PUBLISH_TEL = 13;//设置保存手机号隐藏还是展示给其他用户
    public final static int GET_PUSH_SETTING = 14;//获取推送消息设置，电话号码展示
    public final static int GET_PUBLISH_TEL = 15;//获取电话号码展示
    public final static int GET_TEACHER_SCHOOL_INFO = 16;//  获取老师的学校信息：
    public final static int GET_TEACHER_CLASS_INFO = 17;//查询老师教的班级列表：
    public final static int GET_SCHOOL_COURSE = 18;//获取学校所加入的所有课信息列表：
    public final static int TERMINAL_BIND = 19;//绑定终端证书到学生身份
    public final static int EDIT_TERMINAL_BASE_INFO = 20;//修改基站信息
    public final static int GET_STUDENT_TERMINAL = 21;//获取与学生关联的设备
    public final static int TERMINAL_BASE_BIND = 22;//基站绑定
    public final static int DLE_TERMIN_BASE_BIND = 23;//删除基站绑定
    public final static int MADE_MT_BASE = 24;//获取基本信息
    public final static int GET_GENEARCH_SERVICE = 25;/*获取服务器域名*/
    public final static int GET_ENUM_SERVER_PAGER = 26;// 获取服务器配置：
    public final static int GET_MALL_ORDER_STATUS =27;//  获取商城登录信息：
    /**
     * Declared before GET_UPDATE_LOG_PAGER although its value, 29, is one higher; source order has
     * no effect on the values.
     */
    public final static int GET_VERSION_BY_OS = 29;//  根据操作系统类型获当前版本信息
    public final static int GET_UPDATE_LOG_PAGER = 28;/*获取更新日志列表*/
    public final static int EDIT_REGEST = 30;// 修改注册信息
    public final static int GET_LAST_NOTICE = 31;//获取学校最后发布的一条公告
    public final static int GET_LAST_MESSAGE = 32;//   获取im消息列表每个群组的最后一条消息：
    /**
     * Code 33 is skipped between GET_LAST_MESSAGE at 32 and this constant at 34.
     */
    public final static int ADD_USER_MES_SETTING = 34;//编辑是否静音接口：
    public final static int ADD_AGENT_MESSAGE = 35;//   im消息列表置顶接口：
    public final static int  COMPLETED_PROFILE = 36;//   获取姓名，学生昵称：
    public final static int EDIT_PROFILE = 37;//    编辑姓名，学生昵称：
    public final static int ACCUSATION = 38;//    一点通投诉:
    public final static int ADVERT_PAGE = 39;//学校广告接口
    public final static int SCAN_PERSON = 40;//  扫一扫逻辑
    public final static int GET_IMEI_CHILD_INFO = 41;//获取imei班级信息接口
    public final static int ADVERT_PAGE_SCHOOL_ID = 43;//根据学校ID获取学校广告
    public final static int PHONE_VERSION_RECORD = 44;//手机版本记录日志
    public final static int EDIT_PROFILE_V4 = 46;//    编辑姓名，学生昵称,家长编辑,新增账号编辑:
    /**
     * At 47 this follows EDIT_PROFILE_V4; 45 before it has no constant, and neither do 42 and 51
     * elsewhere in the table.
     */
    public final static int EDIT_CHILD_PROFILE_V4 = 47;
    public final static int CHILD_GET_UNDONE_PRACTICE = 48;//    家长端获取学生作业接口
    public final static int SECURITY_VALI_SEND = 49;//     安心答验证 发送
    public final static int SECURITY_VALI_CHECK = 50;//安心答 验证 校验
    /**
     * Code 51 is unassigned, so one-button sign-in follows SECURITY_VALI_CHECK at 50 with a gap.
     */
    public final static int ONE_BTN_LOGIN = 52;//     一键登录:
    public final static int CHECK_TEL_EXISTS = 53;//    手机号是否注册:
    public final static int UNBUNDING_AUTH = 54;//    解绑认证:
    public final static int SEND_VALIDATECODE_AUTH = 55;//    发送验证码:
    public final static int CHECK_USER_EXISTS = 56;//     用户是否存在
    /**
     * Far above the rest, which stop at 56; codes 57 through 94 have no constant in this class.
     */
    public final static int IS_USER_HOME_TUTOR = 95;//    是否注册家教身份:
}
