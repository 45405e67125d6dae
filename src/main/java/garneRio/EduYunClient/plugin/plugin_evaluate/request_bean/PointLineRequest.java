package garneRio.EduYunClient.plugin.plugin_evaluate.request_bean;

/**
 * Request parameters: an id plus province and type filters, both defaulting to 0.
 */
public class PointLineRequest {
    public long id;
    public int province_id =0;
    public int type_id=0;
}
