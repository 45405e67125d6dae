/*
 * Summary of one statistics sheet: adds order_id and status, 0 if absent, to what SDEnum reads
 * from the same JSON.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics;

import org.json.JSONObject;

import garneRio.EduYunClient.bean.SDEnum;

public class ClassStatisticsBean extends SDEnum{

    public int order_id;
    public int status;

    public ClassStatisticsBean(JSONObject object){
        super(object);
        order_id=object.optInt("order_id");
        status=object.optInt("status");
    }
}
