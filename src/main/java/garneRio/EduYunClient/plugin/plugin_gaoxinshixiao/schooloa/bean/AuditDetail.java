/*
 * Holds one approval step read from a JSON object; opt accessors turn a missing key into 0 for
 * status or an empty string for text, so parsing never throws.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class AuditDetail implements Serializable {

//    "status": 1,
//    "audit_name": "此步骤负责人",
//    "audit_from": "委托代办人1",
//    "audit_remark": "同意",
//    "audit_time": "2018-09-23 10:07:40"

    public int status;//当前节点审批状态，0：审批中，1：通过，2：不通过
    public String audit_name;
    public String audit_from;
    /**
     * Read like the other text fields although the sample above lacks it; absent, it is an empty
     * string.
     */
    public String audit_status_mes;
    public String audit_remark;
    public String audit_time;

    public AuditDetail(JSONObject object) {
        status = object.optInt("status");
        audit_name = object.optString("audit_name");
        audit_from = object.optString("audit_from");
        audit_status_mes = object.optString("audit_status_mes");
        audit_remark = object.optString("audit_remark");
        audit_time = object.optString("audit_time");
    }
}
