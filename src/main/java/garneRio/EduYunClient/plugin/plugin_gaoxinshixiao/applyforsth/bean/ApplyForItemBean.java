/*
 * Holds one item application parsed from a JSON object and lets the caller change its status
 * locally after an action. Each field comes from the JSON key of the same name.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean;

import org.json.JSONObject;

public class ApplyForItemBean {
    public int id;
    public int order_id;
    public String apply_number;
    public String item_name;
    public String apply_from;
    public String tel;
    public String create_time;
    public int status;
    public String status_mes;

    public int button_status;

    /**
     * optInt and optString never throw, so a missing or mistyped key leaves 0 or an empty string
     * instead of failing.
     */
    public ApplyForItemBean(JSONObject jsonObject) {
        id = jsonObject.optInt("id");
        order_id = jsonObject.optInt("order_id");
        apply_number = jsonObject.optString("apply_number");
        item_name = jsonObject.optString("item_name");
        apply_from = jsonObject.optString("apply_from");
        tel = jsonObject.optString("tel");
        create_time = jsonObject.optString("create_time");
        status = jsonObject.optInt("status");
        status_mes = jsonObject.optString("status_mes");
        button_status = jsonObject.optInt("button_status");
    }

    /**
     * Maps select_type 0, 1 and 2 to status 3, 1 and 2 with matching status text, and sets
     * button_status to 0 in each case. Any other value leaves the bean unchanged. For example,
     * select_type 0 gives status 3.
     */
    public void updateStatus(int select_type) {
        switch (select_type) {
            case 0:
                status = 3;
                status_mes = "已取消";
                button_status = 0;
                break;
            case 1:
                status = 1;
                status_mes = "审核通过";
                button_status = 0;
                break;
            case 2:
                status = 2;
                status_mes = "审核不通过";
                button_status = 0;
                break;
        }
    }
}
