package garneRio.EduYunClient.plugin.plugin_evaluate.request_bean;

/**
 * Request parameters for a school list: area, type, level and attribute filters default to 0, with
 * paging by page_size (default 10) and last_order_id.
 */
public class SchoolLibRequest {
    public int class_id;
    public int area_id=0;
    public int type_id=0;
    public int level_id=0;
    public int attribute_id=0;
    public int page_size=10;
    public int last_order_id;
    public int id;
    public int school_id;
    public long uid;
    public int user_type;
}
