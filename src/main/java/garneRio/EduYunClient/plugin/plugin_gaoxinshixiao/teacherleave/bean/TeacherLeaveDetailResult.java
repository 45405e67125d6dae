/*
 * Parses the detail of one leave request from JSON and fetches it over TCP. getTeacherLeaveDetail
 * builds a request body from the caller's identity plus the request id and select type, then sends
 * it with TcpClient. On reply it either reports failure with a message or builds a
 * TeacherLeaveDetailResult. That constructor also turns each entry of "audits" into an
 * AuditDetail. Results reach the caller only through the OnResultListener.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

public class TeacherLeaveDetailResult implements Serializable {
    public String audit_name;// 直接领导
    public String time_span;// 时长
    public String type_name;// 请假类型
    public String imgs;// 照片
    public String suffix;// 照片后缀
    /**
     * Starts empty and is only appended to, so a reply without "audits" gives an empty list rather
     * than null.
     */
    public List<AuditDetail> audits = new ArrayList<>();
    public long res;
    public String reason;//失败原因
    public String teacher_name;
    public String start_time;
    public String end_time;
    public String leave_reason;
    public int select_type;

    /**
     * Missing keys fall back to the org.json defaults: an empty string for text and 0 for numbers.
     */
    public TeacherLeaveDetailResult(JSONObject json) throws JSONException {
        audit_name = json.optString("audit_name");
        time_span = json.optString("time_span");
        type_name = json.optString("type_name");
        imgs = json.optString("imgs");
        suffix = json.optString("suffix");
        // This local array shadows the field of the same name, which is why the loop adds to
        // this.audits.
        JSONArray audits = json.optJSONArray("audits");
        if (audits != null) {
            for (int i = 0, size = audits.length(); i < size; i++) {
                // getJSONObject throws if an entry is not an object, and the JSONException leaves
                // the constructor.
                AuditDetail auditDetail = new AuditDetail(audits.getJSONObject(i));
                this.audits.add(auditDetail);
            }
        }
        res = json.optLong("res");
        reason = json.optString("reason");

        teacher_name = json.optString("teacher_name");
        start_time = json.optString("start_time");
        end_time = json.optString("end_time");
        leave_reason = json.optString("leave_reason");
        select_type = json.optInt("select_type");
    }

    /**
     * An inner class rather than a static one, so each instance is tied to the
     * TeacherLeaveDetailResult that built it.
     */
    public class AuditDetail implements Serializable {
        public int status;// 状态 0 ：待审核
        public String audit_name;// 直接领导
        public String audit_from;// 负责人:张三
        public String audit_status_mes;// 审核通过
        public String audit_remark;// 备注
        public String audit_time;// 审核时间

        public AuditDetail(JSONObject json) {
            status = json.optInt("status");
            audit_name = json.optString("audit_name");
            audit_from = json.optString("audit_from");
            audit_status_mes = json.optString("audit_status_mes");
            audit_remark = json.optString("audit_remark");
            audit_time = json.optString("audit_time");
        }
    }

    //tcp请求
    public static void getTeacherLeaveDetail(Context context, IdentityBean identityBean, int id, int selectType, final OnResultListener<TeacherLeaveDetailResult> onResultListener) {
        JSONObject body = new JSONObject();
        try {
            // The caller's identity fields go first, then the request id and the select type.
            body.put("uid", identityBean.uid);
            body.put("school_id", identityBean.school_id);
            body.put("user_type", identityBean.user_type);
            body.put("class_id", identityBean.class_id);
            body.put("id", id);
            body.put("select_type", selectType);
            TcpClient tcpClient = new TcpClient(context, 4, 29, body.toString(), new onTcpListener() {
                @Override
                public void onResult(Context con, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // A missing res reads as 0. So a reply such as {"reason":"x"} takes
                            // the failure branch, giving a null result and "x" as the message,
                            // while res 1 builds the full object.
                            if (json.optInt("res") <= 0) {
                                onResultListener.onResult(null, json.optString("reason"));
                            } else {
                                TeacherLeaveDetailResult teacherLeaveDetailResult = new TeacherLeaveDetailResult(json);
                                onResultListener.onResult(teacherLeaveDetailResult, teacherLeaveDetailResult.reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On a failed call the reply content is passed on as the message.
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
