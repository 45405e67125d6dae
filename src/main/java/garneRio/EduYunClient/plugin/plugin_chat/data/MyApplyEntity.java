package garneRio.EduYunClient.plugin.plugin_chat.data;

/**
 * Plain holder with no parsing; every field keeps its Java default until set by the caller.
 */
public class MyApplyEntity {
    public long from;
    public int apply_type;//申请类型
    public int apply_id;//申请单号
    public String name;
    public String course_name;//课程名
    public String apply_time;//申请预约时间
    public double price;//价格
    public int audit_status;//申请信息审核状态
    public String new_begin;//新约课开始时间
    public String new_end;//新约课结束时间
    public String old_begin;//原约课开始时间
    public String old_end;//原约课结束时间
    public String img;//头像图片
    public String img_thumbnail;//头像图片缩略图
    public String reason;//申请理由
    public String response;//回复
    public int order_id;//订单ID
}
