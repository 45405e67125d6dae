package garneRio.EduYunClient._enum;

/**
 * 客户有关模块的统计查看客户端常量
 */

public class UserModuleRecordEnum {

    /**
     * 消息通知
     */
    public static final int XIAOXI = 1000;

    /**
     * 请假条（老师端为假条）
     */
    public static final int QINGJIATIAO = 1001;

    /**
     * 活跃度
     */
    public static final int HUOYUEDU = 1002;

    /**
     * 考勤--课程
     */
    public static final int KAOQING_KECHENG = 1003;

    /**
     * 考勤--宿舍
     */
    public static final int KAOQING_SUSHE = 1004;

    /**
     * 考勤--教师日常
     */
    public static final int KAOQING_JIAOSHI_RICHANG = 1005;

    /**
     * 教师上课统计
     */
    public static final int JIAOSHISHANGKETONGJI = 1008;

    /**
     * 素质--报告单
     */
    public static final int SUZHI_BAOGAODAN = 1009;

    /**
     * 素质--志愿规划
     */
    public static final int SUZHI_ZHIYEGUIHUA = 1010;

    /**
     * 素质--综合评分
     */
    public static final int SUZHI_ZONGHEPINGFEN = 1011;

    /**
     * 素质--知识点
     */
    public static final int SUZHI_ZHISHIDIAN = 1012;

    /**
     * 素质--考勤
     */
    public static final int SUZHI_KAOQING = 1013;

    /**
     * 素质--学生自评
     */
    public static final int SUZHI_XUESHENGZIPING = 1014;

    /**
     * 素质--家长寄语
     */
    public static final int SUZHI_JIAZHANGJIYU = 1015;

    /**
     * 考勤--教师上课
     */
    public static final int KAOQING_JIAOSHI_SHANGKE = 1016;


    //云课堂部分

    /**
     * 作文锦集
     */
    public static final int ZUOWENJINJI = 1020;

    /**
     * 同步课程
     */
    public static final int  TONGBUKECHENG= 1019;

    /**
     * 古诗文
     */
    public static final int GUSHIWEN = 1021;

    /**
     * 智能作业
     */
    public static final int ZHINENGZUOYE = 1022;

    /**
     * 错题本
     */
    public static final int CUOTIBEN = 1023;

    /**
     * 直播公开课
     */
    public static final int ZHIBOGONGKAIKE = 1024;


    /**
     * 资源中心
     */
    public static final int ZIYUNZHONGXIN = 49;

}
