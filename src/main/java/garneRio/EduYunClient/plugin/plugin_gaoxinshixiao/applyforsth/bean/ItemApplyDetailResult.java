/*
 * Fetches the detail of one item application and holds the parsed reply. getApplyDetailResult
 * fills the body with identity fields through UserDateBean.updateAlldate, adds select_type and id,
 * and sends it with the codes 4 and 23. Unlike the add call, the reply's res is not checked here:
 * any valid JSON reply becomes a result passed with a null message. Callers must therefore read
 * res and reason themselves.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

public class ItemApplyDetailResult implements Serializable {
    public long res;
    public String reason;
    public int show_audit_mes;
    public String status_mes;
    public String item_name;
    public String addr;
    public String apply_from;
    public String tel;
    public String apply_reason;
    public String apply_number;
    public String create_time;
    public String cancel_time;
    public String audit_from;
    public String audit_status_mes;
    public String audit_remark;
    public String audit_time;
    public int select_type;


    /**
     * Package-private, so only this class builds it from a reply. A null object leaves every
     * string null and every number 0. Keys missing from the reply become empty strings or 0.
     */
    ItemApplyDetailResult(JSONObject jsonObject) {
        if (jsonObject != null) {
            res = jsonObject.optLong("res");
            reason = jsonObject.optString("reason");
            show_audit_mes = jsonObject.optInt("show_audit_mes");
            status_mes = jsonObject.optString("status_mes");
            item_name = jsonObject.optString("item_name");
            addr = jsonObject.optString("addr");
            apply_from = jsonObject.optString("apply_from");
            tel = jsonObject.optString("tel");
            apply_reason = jsonObject.optString("apply_reason");
            apply_number = jsonObject.optString("apply_number");
            create_time = jsonObject.optString("create_time");
            cancel_time = jsonObject.optString("cancel_time");
            audit_from = jsonObject.optString("audit_from");
            audit_status_mes = jsonObject.optString("audit_status_mes");
            audit_remark = jsonObject.optString("audit_remark");
            audit_time = jsonObject.optString("audit_time");
            // select_type is read back from the reply, so it can differ from the value sent in the
            // request.
            select_type = jsonObject.optInt("select_type");
        }
    }

    /**
     * select_type and id are sent exactly as given, with no range check.
     */
    public static void getApplyDetailResult(Context mContext, int select_type, int id, final OnResultListener<ItemApplyDetailResult> onResultListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Identity keys go in first. updateAlldate swallows its own JSONException, so a
            // failure there still lets the request be sent.
            UserDateBean.updateAlldate(jsonObject, BaseData.getInstance(mContext).getIdentity());
            jsonObject.put("select_type", select_type);
            jsonObject.put("id", id);

            TcpClient tcpClient = new TcpClient(mContext, 4, 23, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject resultObject = new JSONObject(tcpResult.getContent());
                            ItemApplyDetailResult itemApplyDetailResult = new ItemApplyDetailResult(resultObject);
                            // The message is always null on this path, even when the server's res
                            // shows an error.
                            onResultListener.onResult(itemApplyDetailResult, null);
                        } catch (JSONException e) {
                            // An unparsable reply prints a trace and the listener is not called.
                            e.printStackTrace();
                        }
                    } else {
                        // On a failed transport, the raw content is passed as the error message.
                        onResultListener.onResult(null, tcpResult.getContent());
                    }
                }
            });
            tcpClient.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
