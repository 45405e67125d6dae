/*
 * Sends an operation on a leave request over TCP and wraps the reply's res and reason.
 * getTeacherLeaveOperate reads the current identity from BaseData, adds the request id, operation
 * type and reason text, and starts a TcpClient. On success it passes the parsed result and its
 * reason to the listener. On failure it passes a null result and the reply content.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

public class TeacherLeaveOperateResult implements Serializable {
    public long res;
    public String reason;//失败原因

    public TeacherLeaveOperateResult(JSONObject json) {
        res = json.optLong("res");
        reason = json.optString("reason");
    }

    //tcp请求
    public static void getTeacherLeaveOperate(Context context,int id, int operate_type, String reason, final OnResultListener<TeacherLeaveOperateResult> onResultListener) {
        JSONObject body = new JSONObject();
        try {
            // Identity comes from BaseData here, while the detail request takes it as a parameter.
            IdentityBean identityBean = BaseData.getInstance(context).getIdentity();
            body.put("uid", identityBean.uid);
            body.put("school_id", identityBean.school_id);
            body.put("user_type", identityBean.user_type);
            body.put("class_id", identityBean.class_id);

            body.put("id", id);
            body.put("operate_type", operate_type);//		操作类型
            body.put("operate_reason", reason);//   理由

            TcpClient tcpClient = new TcpClient(context, 4, 30, body.toString(), new onTcpListener() {
                @Override
                public void onResult(Context con, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            json.optInt("res");
                            TeacherLeaveOperateResult teacherLeaveOperateResult = new TeacherLeaveOperateResult(json);
                            // Unlike the detail request, the result is passed on whatever res
                            // holds, so the caller must check res to tell success from refusal.
                            onResultListener.onResult(teacherLeaveOperateResult, teacherLeaveOperateResult.reason);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        onResultListener.onResult(null, result.getContent());
                    }
                }
            });
            tcpClient.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
