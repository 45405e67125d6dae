package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

/**
 * Constants for detail-screen states, field styles and footer actions.
 */
public class OADetailyType {

//    $contron_type 0 标题,
//    1文本框,
//    2数字区间,
//    3下拉框,
//    4时间日期,
//    5时间点,
//    6时间区间,
//    7图片,
//    8多行文本,
//    9单项选择,
//    10多项选择,
//    11照抄主题,
//    12照抄正文,
//    13复制单元格,
//    14源表单,
//    15源值

//    1:ote("仅允许一个人审批") ;
//    2:join("经办人") ;
//    3:_leader("上级") ;
//    4:_dept("本部门自定义人员") ;
//    5:_part("本部门全部人员") ;
//    6:_custom("自定义人员") ;
//    7:_wfUser("某个人") ;
//    8:_global_leader("全局领导") ;
//    9:_cls("本班级/同年级其他班级) ;
//    10:_ycls("本年级/同年级的其他领导班负责人") ;
//    11:_xy("本校/同学段的其他领导") ;
//    12:_all_leader("所有领导");
//    * 1：允许申请人选填
//    * 2：申请人在”不超过超过200字”后面选填
//    * 3：申请人在”年-月-日 至 年-月-日，共        天/时“的“共        ”后面选填
//    * 4：老师在”审批“后面选填
//    * 5：老师在”                                                       审批“选填


    //审批显示状态
    //审批状态：0，审批中，1，审核通过，2，审核不通过,3,已取消

    public static final int STATU_FOR_EXAMINE_ON = 0;
    /**
     * These must match the status codes in OAApplyDetailResult.status.
     */
    public static final int STATU_FOR_EXAMINE_PASS = 1;
    public static final int STATU_FOR_EXAMINE_NOT_PASS = 2;
    public static final int STATU_FOR_EXAMINE_CANCLE = 3;
    //文本框的显示样式
    public static final int ONE_LINE_TEXT = 17;
    public static final int MORE_LINE_TEXT = 18;
    public static final int CHECK_BOX_TEXT = 19;//复选框
    public static final int PHONE_AUDIO = 20;
    public static final int PHONE_PICTURE = 21;
    public static final int HAVE_FILE = 22;
    //表单底部显示
    /*select_type:
    0 只显示取消
    1 显示审批
    2 什么都不显示
    4 .修改选中经办人
    */
    public static final int SELECT_TYPE_SHOW_CANCLE = 0;//只显示取消
    /**
     * These mirror OAApplyDetailResult.select_type; 3 is not used.
     */
    public static final int SELECT_TYPE_SHOW_EXAMINE = 1;//显示审批
    public static final int SELECT_TYPE_SHOW_NOTHING = 2;//什么不都显示
    public static final int SELECT_TYPE_UPDATE = 4;//修改选中经办人


}
