/*
 * Integer codes shared by the item-claim screens, in four groups: the list screen mode (own
 * records or audits), the list tab filter, an item's status and the operation sent to the server.
 * Values repeat across groups, for example 0 is both the pending filter and the cancel operation,
 * so a code only has meaning within its group.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth;

/**
 * 数据常量配置
 */
public class ApplyForSthConfig {
    public static final int APPLYFORSTH_AC_LIST_RECORD = 0;         //物品申领记录
    public static final int APPLYFORSTH_AC_LIST_EXAMINE = 1;        //物品申领审核

    public static final int APPLYFORSTH_LIST_EXAMINE_ING = 0;    //审核中
    public static final int APPLYFORSTH_LIST_EXAMINE_END = 1;    //已审结
    public static final int APPLYFORSTH_LIST_EXAMINE_ALL = 99;   //全部物品


    public static final int APPLYFORSTH_STATUS_WAIT = 0;    //待审核
    public static final int APPLYFORSTH_STATUS_AGREE = 1;    //已同意
    public static final int APPLYFORSTH_STATUS_DISAGREE = 2; //不同意
    public static final int APPLYFORSTH_STATUS_CANCEL = 3;    //取消申请

    /**
     * The agree (1) and disagree (2) operations have the same numbers as the agree and disagree
     * statuses.
     */
    public static final int APPLYFORSTH_OPERATE_CANCEL = 0;    //取消申请
    public static final int APPLYFORSTH_OPERATE_AGREE = 1;    //同意
    public static final int APPLYFORSTH_OPERATE_DISAGREE = 2; //拒绝
    public static final int APPLYFORSTH_OPERATE_ADD = 3;    //添加物品
}
