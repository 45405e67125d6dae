/*
 * Holds a teacher's appraisal of one student and submits it to the server over TCP. commitAppraise
 * copies the top-level fields and each StudentKpiScore into a JSON request and sends it with
 * TcpClient. It reports the server's res_msg through OnNetRequestListener, in the first argument
 * when res equals 1 and in the second argument otherwise.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class TeacherAppraiseCommitBean implements Serializable {
    public long stu_uid; //学生Id
    public long login_uid;//登录者id
    public int user_type; //用户属性
    public List<StudentKpiScore> kpiscore_list; //分数，考核子项Id。
    public String teacher_appraise_context;//老师鉴定
    public String student_honors_context;//荣誉评优
    public int report_id;// 报告id
    public long type_id;//适当增减字段ID
    public long all_id;  //其他增减类型ID

    /**
     * One score for a KPI child item; equals treats two entries as the same when kpi_id,
     * course_name and kpi_child_id all match, ignoring kpi_score.
     */
    public class StudentKpiScore implements Serializable{
        public int kpi_id;//父项id
        public String course_name;//课程名称
        public String kpi_score; //分数
        public int kpi_child_id; //子项id

        @Override
        public boolean equals(Object obj) {
            boolean issame = false;
            if (obj != null) {
                if (obj == this) {
                    return true;
                }
                if (obj instanceof StudentKpiScore) {
                    StudentKpiScore s = (StudentKpiScore) obj;
                    // Calls equals on this entry's course_name, so it must be non-null; a null
                    // course_name on the other entry simply compares as unequal.
                    issame = this.kpi_id == s.kpi_id && this.course_name.equals(s.course_name) && this.kpi_child_id == s.kpi_child_id;
                }
            }
            return issame;
        }

    }

    public static void commitAppraise(final Context mContext, TeacherAppraiseCommitBean teacherAppraiseCommitBean, final OnNetRequestListener<String> listener) {
        JSONObject object = new JSONObject();
        try {
            object.put("stu_uid", teacherAppraiseCommitBean.stu_uid);
            object.put("login_uid", teacherAppraiseCommitBean.login_uid);
            object.put("user_type", teacherAppraiseCommitBean.user_type);
            JSONArray jsonArray = new JSONArray();
            // kpiscore_list must be non-null, and an empty list sends an empty array. Only kpi_id,
            // kpi_score and kpi_child_id are sent, so course_name never leaves the client.
            for (int i=0;i<teacherAppraiseCommitBean.kpiscore_list.size();i++){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("kpi_id",teacherAppraiseCommitBean.kpiscore_list.get(i).kpi_id);
                jsonObject.put("kpi_score",teacherAppraiseCommitBean.kpiscore_list.get(i).kpi_score);
                jsonObject.put("kpi_child_id",teacherAppraiseCommitBean.kpiscore_list.get(i).kpi_child_id);
                jsonArray.put(jsonObject);
            }
            object.put("kpiscore_list", jsonArray);
            object.put("teacher_appraise_context", teacherAppraiseCommitBean.teacher_appraise_context);
            object.put("student_honors_context", teacherAppraiseCommitBean.student_honors_context);
            object.put("report_id", teacherAppraiseCommitBean.report_id);
            object.put("type_id", teacherAppraiseCommitBean.type_id);
            object.put("all_id", teacherAppraiseCommitBean.all_id);
            TcpClient tcpClient = new TcpClient(mContext, 29, Sub_Evaluation.SUB_TEACHER_APPRAISE_COMMIT, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // Example: a reply {"res":1,"res_msg":"ok"} calls onRequest("ok", ""),
                            // while res 0 with res_msg "fail" calls onRequest("", "fail"); a
                            // missing res reads as 0 and counts as failure.
                            if (object.optInt("res") == 1) {
                                listener.onRequest(object.optString("res_msg"), "");
                            } else {
                                listener.onRequest("", object.optString("res_msg"));
                            }

                        } catch (JSONException e) {
                            // Reply text that cannot be parsed is only printed, and the listener
                            // is not called.
                            e.printStackTrace();
                        }

                    } else {
                        // A null first argument marks a transport failure, while an empty string
                        // marks a server rejection.
                        listener.onRequest(null, result.getContent());
                    }
                }
            });
            tcpClient.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
