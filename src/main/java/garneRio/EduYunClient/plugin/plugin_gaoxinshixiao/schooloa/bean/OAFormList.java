/*
 * One entry of the form list, read with opt accessors; FORM_PAGE_SIZE is a constant 30 for callers
 * and is not used in this class.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class OAFormList implements Serializable {

    // {"form_id":1,–id
    // "order_id":1,
    // "form_name":"请假",
    // "is_common":1
    // },

    public int form_id;
    public int order_id;
    public String form_name;

    public OAFormList(JSONObject object) {
        this.form_id = object.optInt("form_id");
        this.order_id = object.optInt("order_id");
        this.form_name = object.optString("form_name");
    }

    public static final int FORM_PAGE_SIZE = 30;


}
