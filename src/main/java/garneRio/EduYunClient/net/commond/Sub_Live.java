/*
 * Declares a flat table of public static final int codes, one per live-room, course, order,
 * teacher and call operation named in the trailing comments. Each value is a compile-time
 * constant, so Java copies it into every class that uses it, and changing a number needs those
 * classes recompiled too. Values climb from 1 to 72 with gaps. The same numbers recur in sibling
 * classes of this package with other meanings, so a code names an operation only together with
 * this class.
 */
package garneRio.EduYunClient.net.commond;

/**
 * 直播服务
 */
public class Sub_Live {

    /**
     * Codes start at 1; no constant in this class uses 0.
     */
    public static final int GET_NE_USERINFO = 1;//获取网易服务器用户信息
    public static final int APPLY_FOR_LIVE = 2;//申请开通直播（多少钱之类的提示）
    public static final int GET_LIVES = 3;//"按条件搜索直播列表"
    public static final int GET_FILTER_ENUM = 4;//筛选功能，获取标签的"付费类型"枚举
    public static final int GET_LIVE_DETAIL = 5;//获取直播间基本信息.
    public static final int SEEK_LIVE = 6;//查询实时直播信息
    public static final int GET_TEACHER_DETAIL = 7;//根据教师id获取教师详情
    public static final int GET_MY_TEACHERS = 8;//获取"我的老师"列表
    public static final int PAY_ATTENTION_TO_TEACHER = 9;//关注老师
    public static final int CANCEL_ATTENTION_TO_TEACHER = 10;//取消关注
    public static final int MY_ORDERS = 11;//我的订单列表
    public static final int BUY_LIVE = 12;//购买直播间
    public static final int START_ANSWER = 13;//"开始答题/抽奖"
    public static final int IS_ROOM_ANSWERING = 14;//判断直播间是否正在答题中
    public static final int ANSWER = 15;//答题
    public static final int END_ANSWER = 16;//结束答题
    public static final int START_LIVE = 17;//开始直播
    public static final int END_LIVE = 18;//结束直播
    public static final int CREATE_LIVE = 19;//创建pc端的直播（生成直播地址列表）
    public static final int DELETE_LIVE = 20;//删除pc端的直播
    public static final int GET_ROOM_MEMBER = 21;//获取直播间成员详情
    public static final int GET_CHAT_RECORD = 22;//获取直播历史群聊消息
    public static final int HAND_UP = 23;//举手
    /**
     * Numbering jumps from 23 to 26 here, and later skips 27, 32, 33, 49, 64, 66 and 68. The codes
     * are therefore not a dense range, and they cannot be used directly as array positions.
     */
    public static final int GET_ORDER_NUMBER = 26;//订单编号生成规则
    public static final int GET_COURSE = 28;//   获取课程首页
    public static final int COURSE_DETAIL = 29;//课程详情
    public static final int CREATE_LIVE_OTO = 30;//创建一次性直播
    public static final int GET_CHILD_COURSE = 31;//获取小孩选课资源列表
    public static final int GET_ONE2ONE_COURSE = 34;//通过溢课获取当天一对一直播
    public static final int SEEK_ONE2ONE_COURSE = 35;//查询一对一课程
    public static final int GET_ORDER_DETAIL = 36;//获取订单详情
    public static final int SEEK_MY_LIVES = 37;//查询"我的直播课"
    public static final int GET_RECORD_COURSE = 38;//获取回看课程列表
    public static final int SEEK_RECORD_COURSE = 39;// 查询回看课程：
    public static final int GET_COURSE_CALENDAR = 40;//获取课程日历接口
    public static final int GET_TEACHER_SALES_COURSE = 41;//查询老师在售课程
    public static final int GET_TEACHER_OTO_CALENDAR = 42;//获取老师“一对一课”日历
    public static final int GET_COURSE_CENTER = 43;//   获取双师公开课首页
    public static final int GET_MY_COURSE_DETAIL = 44;//  获取我的线上课详情：
    public static final int GET_PUBLISH_COURSE = 45;//获取双师发布过的课程列表：
    public static final int GET_BUY_DETAIL = 46;//获取购买线上课记录：
    public static final int SEEK_MY_COURSE = 47;// 查询“我的线上课”列表
    /**
     * Shares its trailing description with GET_COURSE_CALENDAR but carries a separate value, 48
     * against 40, so the two are distinct codes.
     */
    public static final int GET_COURSE_TEACHCALENDAR = 48;//获取课程日历接口
    public static final int SET_COURSE_APPRAISE = 50;//设置课程评价
    public static final int GET_COURSE_APPRAISE = 51;//获取课程评价
    public static final int APPLY_FOR_CHANGE_OTO = 52;//申请退换课
    public static final int GET_MY_APPLY = 53;//直播申请
    public static final int APPLY_FOR_REFUND = 54;//申请免责退款
    public static final int CANCEL_ORDER = 55;//不花钱的取消订单
    public static final int GET_UNPAY_ORDER_DETAIL = 56;//不花钱的取消订单的退款情况
    public static final int GET_REFUND_DETAIL = 57;//根据订单id查询退款记录
    public static final int UPLOAD_SHOW_VIDEO = 58;//上传直播视频
    public static final int GET_MY_DETAIL_COURSE = 59;//查询明细课程
    public static final int GET_COURSE_CENTER_DETAIL = 60;//查询双师课程首页的直播课详情
    public static final int GET_COURSE_CENTER_FINISHED = 61;//查询已经下课的双师直播课详情
    public static final int GET_MY_COURSE_CENTER_DETAIL = 62;//查询个人详情
    public static final int GET_ADVERT = 63;//获取广告列表（无论只有一个还是多个都使用列表）
    /**
     * From here the values step by two, 65 and then 67, before running on at 69, 70, 71 and 72.
     */
    public static final int BOARD_CAST_CA_STATUS = 65;//请求广播老师ca认证籍过
    public static final int BOARD_CAST_MOBILE_CA_STATUS = 67;//请求广播老师号码修改认证结果
    public static final int PUSH_VOLTE = 69;//开通volte
    public static final int PUSH_CLOSE_VOLTE = 70;//关闭volte
    public static final int ENTER_LIVE = 71;//进入直播间进行msgserver登陆
    /**
     * At 72, QUIT_LIVE is the highest code in this class.
     */
    public static final int QUIT_LIVE = 72;//退出直播

}
