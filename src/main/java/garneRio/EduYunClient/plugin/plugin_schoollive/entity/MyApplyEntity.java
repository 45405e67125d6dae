/*
 * Loads the current user's application details (real name, ID card number and ID card photo) with
 * command 27 and MY_APPLY. getMyApply sends an empty JSON object, builds the entity from the reply
 * and reports it through onMyApply together with a status tag.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

public class MyApplyEntity {
    public String real_name;
    public String idcard;
    public String idcard_photo;

    /**
     * Private, so entities are only built from replies inside getMyApply. A null object leaves all
     * three fields null, and so does any key that is missing or holds JSON null.
     */
    private MyApplyEntity(JSONObject json) {
        if(json == null){
            return;
        }
        if (!json.isNull("real_name")) {
            real_name = json.optString("real_name");
        }
        if (!json.isNull("idcard")) {
            idcard = json.optString("idcard");
        }
        if (!json.isNull("idcard_photo")) {
            idcard_photo = json.optString("idcard_photo");
        }
    }

    public interface onMyApplyListener {
        /**
         * @param json           返回数据根据是否有错纬度转化成数据段
         * @param defeated_error TCP请求错误
         */
        void onMyApply(MyApplyEntity json, String defeated_error);
    }

    /**
     * 获取我的申请里面的申请信息
     */
    public static void getMyApply(final Activity activity,final onMyApplyListener listener) {
        if(listener == null){
            return;
        }
        // The request body is just "{}"; the server identifies whose application to return without
        // any parameters from here.
        HostImpl.getHostInterface(activity).startTcp(activity, 27, Sub_SchoolLive.MY_APPLY, new JSONObject().toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed()) {
                    try {
                        MyApplyEntity object = new MyApplyEntity(new JSONObject(result.getContent()));
                        // Success still passes a non-null status, "ok-json", so callers must test
                        // the entity for null rather than the string. Parse failures report
                        // "abnormal-json", and transport failures report "defeated_json" with the
                        // server content dropped.
                        listener.onMyApply(object,"ok-json");
                    } catch (JSONException e) {
                        listener.onMyApply(null,"abnormal-json");
                    }
                } else {
                    listener.onMyApply(null,"defeated_json");
                }
            }
        });
    }
}
