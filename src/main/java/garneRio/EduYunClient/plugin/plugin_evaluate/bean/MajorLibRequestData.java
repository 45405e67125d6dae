package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

/**
 * Request fields for the major library calls; every filter defaults to 0, meaning it is not
 * applied.
 */
public class MajorLibRequestData {
    /*专业库访问--通讯请求字段（相当于请求数据集）*/
    public long uid;/*账号id*/
    public int school_id;/*学校id*/
    public int user_type;/*用户身份类型*/
    public int class_id;/*班级id*/
    /**
     * Paging cursor: 0 for the first page, then the last received order_id.
     */
    public int last_order_id;/*最后取得的数据项的id,第一次请求填入0*/
    public int page_size = 10;/*请求数据项的条数*/
    public int major_p_id = 0;/*专业一级id:0表示排除此项筛选*/
    public int major_s_id = 0;/*专业二级id:0表示排除此项筛选*/
    public int level_id = 0;/*专业等级id:0表示排除此项筛选*/
    public int area_id = 0;/*省份id:0表示排除此项筛选*/
    public int type_id = 0;/*分类id：0表示排除此项筛选*/
    public int attribute_id = 0;/*分类属性id:0表示排除此项筛选*/
}
