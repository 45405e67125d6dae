/*
 * Submits an approval action built from an OADetaIntentBean and reports the server's res and
 * reason. setSchoolOADateily assembles the request and sends it with a TcpClient. On any parseable
 * reply it hands an instance from the private constructor to the listener.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

public class OAPassEntity {
    public long res ;
    public String reason;

    private OAPassEntity(JSONObject object) {
        this.res = object.optLong("res");
        this.reason =object.optString("reason");
    }

    public static void setSchoolOADateily(Context context, IdentityBean identity, OADetaIntentBean oaDetaIntentBean, final OnResultListener<OAPassEntity> onResultListener) {
        JSONObject object = new JSONObject();
        // UserDateBean.updateAlldate is given the request object first; keys put below overwrite
        // any of the same name.
        UserDateBean.updateAlldate(object,identity);
        try {
            object.put("operate_type",oaDetaIntentBean.operate_type);
            JSONArray audits = new JSONArray();
            // Audits are sent in list order; an empty list sends an empty array.
            for (OAAuditSend send :oaDetaIntentBean.audits){
                JSONObject object2 = send.toJSON();
                audits.put(object2);
            }
            object.put("audits",audits);
            object.put("form_code",oaDetaIntentBean.form_code);
            // A null remark or form_code leaves that key out, since org.json's put removes the key
            // for a null value.
            object.put("remark",oaDetaIntentBean.remark);
            TcpClient tcpClient = new TcpClient(context, 4, 55, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context msgContext, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject res = new JSONObject(result.getContent());
                            // res is not checked, so a refusal still arrives as an entity, and the
                            // caller reads res and reason.
                            OAPassEntity oaPassEntity = new OAPassEntity(res);
                            onResultListener.onResult(oaPassEntity,null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Transport failure: a null entity with the raw content.
                        onResultListener.onResult(null,result.getContent());
                    }
                }
            });
            tcpClient.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
