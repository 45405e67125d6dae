/*
 * Defines sub command codes for configuration. They cover class lists, the settings of a bound
 * watch terminal (family numbers, white list, emergency contacts, monitoring, alarms, silent
 * periods, fences, volume, wifi, power), followed people and friends, children and bindings,
 * school letters, reminders, live-class schedules and module settings. Values run from 1 to 116
 * with gaps and are grouped by topic, so a get and its matching set or add are often not next to
 * each other in the list.
 */
package garneRio.EduYunClient.net.commond;

public class Sub_Config {

    /**
     * GET_CLASS_INSCHOOL = 1 is the lowest value here, and 2 to 4 are not used in this table.
     */
    public static final int GET_CLASS_INSCHOOL = 1; //获取班级列表

    //终端操作
    public static final int GET_MT_FAMILY = 5; //get亲情号
    public static final int GET_MT_WHITE = 6; //get白名单
    public static final int GET_MT_EXIGENT = 7; //get紧急联系人
    public static final int GET_MT_MONITOR = 8; //get 定时监听
    public static final int UPDATE_MT_STATUS_HF = 19;  //更新状态
    /**
     * Alarm, silent period and fence pairs each put the add code one above the get code: 21/22,
     * 25/26 and 29/30.
     */
    public static final int ADD_MT_ALARM = 22; //添加闹钟
    public static final int GET_MT_ALARM = 21; //get闹钟
    public static final int GET_MT_SILENCE = 25; //get静音时间段
    public static final int ADD_MT_SILENCE = 26; //添加静音时间段
    public static final int GET_MT_FENCE = 29;//get电子围栏
    public static final int ADD_MT_FENCE = 30; //添加电子围栏
    /**
     * The add codes 14 to 17 follow the get codes 5 to 8 above in the same order (family, white
     * list, emergency contact, monitor), and each add is its get plus 9; for example,
     * GET_MT_FAMILY 5 goes with ADD_MT_FAMILY 14.
     */
    public static final int ADD_MT_FAMILY = 14;  //添加亲情号
    public static final int ADD_MT_WHITE = 15;//添加白名单
    public static final int ADD_MT_EXIGENT = 16; //添加紧急联系人
    public static final int ADD_MT_MONITOR = 17; //添加定时监听
    public static final int GET_MT_NOUPDATE = 33; //获取终端的标记
    public static final int GET_CHNOTICE = 52;      //获取校内信


    /**
     * BANNED_WATCH_OFF_GET = 86 pairs with BANNED_WATCH_OFF_SET = 85 further down, so here the get
     * is one above the set.
     */
    public static final int BANNED_WATCH_OFF_GET = 86; //禁止关机 获取功能

    public final static int SET_MT_FENCE_ALARM = 50;    //设置围栏报警


    public final static int ADD_CARE = 38;  //添加感兴趣的人
    public final static int SEL_CARE = 43;  //获取列表感兴趣的人
    public final static int ADD_TERMINAL_BIND = 39;//绑定终端
    public final static int ADD_TERMINAL_BIND_TO_CHILD = 40;//绑定终端到孩子
    public final static int UNBIND_TERMINAL = 41;//解绑终端
    public final static int GET_ALL_TERMINAL = 45;//获取全部终端
    public final static int DEL_CHILD = 46;//删除孩子
    public final static int UPDATE_FRIEND = 57;//好友设置
    /**
     * DELETE_FRIEND is 56 here, while Sub_ClassChat uses 24 for the same name, because each table
     * is its own code space.
     */
    public final static int DELETE_FRIEND = 56;//删除好友
    public final static int GET_FRIENDS = 55;//获取关注人
    public final static int UPLOAD_HEAD_URL = 78;//上传头像url
    public final static int IS_INTERNET_PHONE_OPEN = 79;//获取开关有线电话状态
    public final static int VOLUME_SET = 80;//发送手表音量
    /**
     * The volume and wifi pairs run set first, then get: 80/81 and 82/83.
     */
    public final static int VOLUME_GET = 81;//获取手表音量
    public final static int WIFI_SET = 82;//设置手表wifi
    public final static int WIFI_GET = 83;//获取手表wifi
    public final static int MANDATORY_WATCH_OFF = 84;//开关手表关机
    public final static int BANNED_WATCH_OFF_SET = 85;//设置禁止本人关机
    /**
     * Codes 55 to 62 are spread over the list: friends take 55 to 58, remote power 59, friends
     * with classes 60, monitor start 61 and common contacts 62.
     */
    public final static int GET_COMMON_CARE = 62;//获取常用联系人
    /** 获得当前好友与班级 */
    public static final int SEL_CARE_WITH_CLASS = 60;
    /** 设置与好友的关联 */
    public static final int SET_RELATION = 58;
    /** 保存校内信 */
    public final static int SAVE_CHNOTICE = 51;
    /** 修改校内信 */
    public final static int UPDATE_CHNOTICE = 53;
    /** 删除校内信 */
    public final static int DELETE_CHNOTICE = 54;
    /** 新增 编辑 学生 */
    public final static int EDIT_CHILD_INFO = 42;
    /** 获取铃声模式 */
    public static final int GET_RING_PATTERN = 68;
    /** 设置铃声模式 */
    public static final int SET_RING_PATTERN = 63;
    /** 获取提醒事件列表 */
    public static final int GET_REMINDS = 64;
    /** 修改提醒事件列表 */
    public static final int UPD_REMINDS = 65;
    /** 添加提醒事件*/
    public static final int ADD_REMINDS = 66;
    /** 删除提醒事件*/
    public static final int DEL_REMINDS = 67;
    /** 设置iemi、尾号 */
    public static final int EDIT_IMEI_TEL = 69;
    /** 扫描终端 */
    public static final int SCAN_TERMINAL = 70;
    /** 查找手表 */
    public static final int FIND_WATCH = 71;
    /** 获取CDMA手表号码*/
    public static final int GET_CDMA_WATCH_TEL = 72;
    /** 设置CDMA手表号码*/
    public static final int SET_CDMA_WATCH_TEL = 73;
    /** 设置默认绑定的终端 */
    public static final int SET_IMEI_DEFAULT = 74;
    /** 获取家庭人数 */
    public final static int GET_FAMILY_COUNT = 49;
    /** 获取用户身份*/
    public static final int GET_USER_IDENTITY = 76;

    //校园直播
    /** 获取课程表 */
    public static final int GET_CHEDULE = 88;
    /** 添加课程表*/
    public static final int ADD_CHEDULE = 87;
    /** 编辑课程表 */
    public static final int EDIT_CHEDULE = 89;
    /** 删除课程表 */
    public static final int DEL_CHEDULE = 90;
    /** 设置禁止未接视频 */
    public static final int SET_NO_DISTURB = 91;
    /** 获取禁止未接视频 */
    public static final int GET_NO_DISTURB = 92;
    /** 获取家教标签列表*/
    public static final int GET_HOME_TUTOR_ENUM = 93;
    /** 筛选条件枚举 */
    public static final int GET_FILTER_ENUM = 94;
    /**
     * GET_HOME_PAGE_HOME_SCHOOL_MODULE = 95 has no description. Every value from 87 to 105 is used
     * once in this stretch, starting with the schedule codes 87 to 90. 106 to 114 are not used,
     * and GET_PUSH_WEBURL = 115 and RECORD_USER_MODULE = 116 are the two highest values in the
     * table.
     */
    public static final int GET_HOME_PAGE_HOME_SCHOOL_MODULE = 95;
    /** 获得用户剩余文章数 */
    public static final int GET_REST_OF_ARTICLE = 96;
    /** 成为紧急联系人*/
    public static final int SET_MODE_TO_EMERGENCY = 97;
    /** 获取正在使用的WIFI */
    public static final int GET_USING_WIFI = 98;
    /** 修改提现密码 */
    public static final int EDIT_PAY_PWD = 99;
    /** 获取模块配置 新版 */
    public static final int GET_MODULE_CONFIG = 100;
    /** 设置模块配置 新版 */
    public static final int SET_MODULE_CONFIG = 101;
    /** 记录用户模块 */
    public static final int RECORD_USER_MODULE = 116;
    /** 按学生获取模块配置 */
    public static final int GET_MODULE_CONFIG_BY_STUDENT = 102;
    /** 模块设置 测试版 */
    public static final int GET_MODULE_CONFIG_TEST = 103;
    /** 按学生获取模块配置 测试版 */
    public static final int GET_MODULE_CONFIG_BY_STUDENT_TEST = 104;
    /** 获取条款*/
    public static final int GET_PROTOCOLS = 105;
    /** 获得推送消息跳转H5的webUrL*/
    public static final int GET_PUSH_WEBURL = 115;

    /** 远程开关机 */
    public static final int REMOTE_START_OR_STOP = 59;
    /** 开启监听 */
    public static final int START_MONITOR = 61;
}
