/*
 * Plain holder for the five fields that getItemApplyAddResult copies into the add request JSON.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean;

public class ItemApplyAddRequest {
    //申请物品名称
    public String item_name;
    //地址
    public String addr;
    //申请人
    public String apply_from;
    //手机号
    public String tel;
    //申请理由
    public String apply_reason;
}
