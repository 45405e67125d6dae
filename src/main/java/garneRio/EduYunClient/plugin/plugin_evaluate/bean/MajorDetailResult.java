/*
 * Requests the detail of one major and wraps the reply's res, reason, h5 and request fields. The
 * static call takes uid, school, user type and class from the current identity in BaseData, adds
 * the major ids from a MajorRequest, and sends them through TcpClient. A reply whose res is above
 * zero becomes a MajorDetailResult passed to the listener with its reason; otherwise the listener
 * receives null and the raw reply text.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.MajorRequest;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

public class MajorDetailResult implements Serializable {
    /**
     * res : 结果码(大于0表示成功)
     * reason : 错误原因或success
     *
     */

    public long res;
    public String reason;
    public String h5;
    public String request;

    /**
     * Missing keys give res 0 and empty strings; only replies with positive res reach this
     * constructor from the request below.
     */
    public MajorDetailResult(JSONObject jsonObject){
        this.res = jsonObject.optLong("res");
        this.reason = jsonObject.optString("reason");
        this.h5 = jsonObject.optString("h5");
        this.request =  jsonObject.optString("request");
    }

    /*专业库--专业详情--通讯*/
    public static void getMajorDetailResult(Context context, MajorRequest majorRequest, OnResultListener<MajorDetailResult> onResultListener) {
        JSONObject json = new JSONObject();
        // The BaseData instance is fetched once and its identity read for each of the four account
        // fields.
        BaseData baseData = BaseData.getInstance(context);
        try {
            json.put("uid", baseData.uid);/*账号ID*/
            json.put("school_id", baseData.getIdentity().school_id);/*学校id*/
            json.put("user_type", baseData.getIdentity().user_type);/*用户类型*/
            json.put("class_id", baseData.getIdentity().class_id);/*班级id*/

            json.put("major_p_id", majorRequest.major_p_id);/*专业一级博id*/
            json.put("major_s_id", majorRequest.major_s_id);/*专业二级id*/
            json.put("major_id", majorRequest.major_id);/*专业id，和上面个id不能同时为0*/
            json.put("school_lib_id", majorRequest.school_lib_id);

            TcpClient client = new TcpClient(context, 29, Sub_Evaluation.SUB_MAJOR_DETAIL, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            // An empty reply body returns without calling the listener, so the
                            // caller gets no callback in that case.
                            if (TextUtils.isEmpty(result.getContent())) {
                                return;
                            }
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            // The gate reads res from the raw reply: res 1 builds the result,
                            // while 0 or -3 sends null and the full reply text instead.
                            int requestResult = jsonObject.optInt("res");
                            if (requestResult > 0) {
                                MajorDetailResult queryResult = new MajorDetailResult(jsonObject);
                                onResultListener.onResult(queryResult, queryResult.reason);
                            } else {
                                onResultListener.onResult(null, result.getContent());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        onResultListener.onResult(null, result.getContent());
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
