/*
 * Defines sub command codes for growth records: comments, likes, record queries by user, school or
 * class, adding and deleting records, unread notices and marking them read, visibility, and the
 * client signature check. Values are grouped by topic, not by number, and span 2 to 30.
 */
package garneRio.EduYunClient.net.commond;

/**
 * The values used are 2, 3, 6 to 9, 13, 14, 16, 17, 19, 20 and 22 to 30. The values 1, 4, 5, 10 to
 * 12, 15, 18 and 21 are free in this table.
 */
public class Sub_Growup {
    /** 查询评论 */
    public static final int COMMENT_SEL = 2;
    /** 删除评论 */
    public static final int COMMMET_DEL = 3;
    /** 谁可以看 */
    public static final int WHO_CAN_SEE = 28;
    /** 点赞 */
    public static final int GROW_UP_AMAZING = 7;
    /** 删除成长记录 */
    public static final int GROW_UP_DELETE = 6;
    /** 判断我是否已点赞 */
    public static final int GROW_UP_IS_AMAZED = 8;
    /** 取消点赞 */
    public static final int GROW_UP_AMZING_CANCEL = 9;
    /** 查询成长记录 */
    public static final int GROW_UP_SEL = 19;
    /** 成长记录 list */
    public static final int GROW_UP_SEL_BY_UID = 22;
    /** 返回成长记录详情页面信息 */
    public static final int GROW_UP_SEL_DETAIL = 23;
    /** 按学校班级查询成长记录 */
    public static final int GROW_UP_SEL_SCHOOLS_CLASSES_EXT = 29;
    /** 按用户查询成长记录 V3 */
    public static final int GROW_UP_SEL_BY_UID_V3_EXT = 30;
    /** 添加成长记录 */
    public static final int GROW_UP_ADD = 20;

    /** 返回一个未读状态以及消息总数    */
    public static final int GET_NO_READ_COUNT = 25;

    /** 获取未读列表 */
    public static final int GET_NO_READ_LIST = 26;
    /**
     * 获取成长动态通知的状态
     */
    public static final int GET_NO_READ_STATUS = 13;

    /**
     * 按通知类型获取成长动态通知的状态
     */
    public static final int GET_NO_READ_STATUS_BY_TYPE = 14;
    /**
     * 客户端签名校验
     */
    public static final int ClIENT_SIGN_CHECK = 17;
    /**
     * 全部标记为已读
     */
    public static final int CLEAR_ALL_UNREADED = 16;
    /**
     * 添加评论
     */
    public static final int COMMENT_ADD = 27;

    /** 获得我可以查看详情的信息get */
    public static final int GROW_UP_COUNT_ID_IMG = 24;

}
