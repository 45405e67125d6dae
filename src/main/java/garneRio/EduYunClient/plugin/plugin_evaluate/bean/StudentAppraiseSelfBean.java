/*
 * Carries one student's term, report and evaluation texts, and offers three static requests that
 * send a JSON body over TcpClient under main command 29 with an evaluation sub-command. Each
 * request builds its payload, starts the client and reports back through OnNetRequestListener,
 * passing data as the first argument and an error message as the second. A null result is dropped
 * without calling the listener, and so is, in the commit and parent-query calls, a reply carrying
 * a different command pair. The query calls turn each element of a response array into an instance
 * through the JSON constructor.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class StudentAppraiseSelfBean {

    public long child_uid;
    public String term_name;// 学期
    public int report_id;
    public String child_name;// 学生姓名
    public String student_appraise_self_context; // 孩子自评内容
    public String genearch_appraise_context; // 家长评语内容

    public StudentAppraiseSelfBean() {
    }

    /**
     * Missing keys yield 0 for the ids and an empty string for the texts, so a partial record
     * still builds.
     */
    public StudentAppraiseSelfBean(JSONObject json) {
        child_uid = json.optLong("child_uid");
        term_name = json.optString("term_name");
        report_id = json.optInt("report_id");
        child_name = json.optString("child_name");
        student_appraise_self_context = json.optString("student_appraise_self_context");
        genearch_appraise_context = json.optString("genearch_appraise_context");
    }

    // 提交家长评语
    public static void genearchAppraise(final Context context, int report_id, long child_uid, String genearch_appraise_context, int user_type, final OnNetRequestListener<String> listener) {
        // Sends report_id, child_uid, the comment text and user_type; the reply's res field
        // decides the outcome: res 1 passes res_msg to the listener as the result, any other value
        // passes res_msg as the error.
        JSONObject object = new JSONObject();
        try {
            object.put("report_id", report_id);
            object.put("child_uid", child_uid);
            object.put("genearch_appraise_context", genearch_appraise_context);
            object.put("user_type", user_type);

            new TcpClient(context, 29, Sub_Evaluation.SUB_GENEARCH_APPRAISE_CHILD_COMMIT, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // A null result ends the call silently, so the listener gets no callback at
                    // all.
                    if (result == null) {
                        return;
                    }
                    // Replies for other commands are ignored, so only the matching commit reply
                    // reaches the listener.
                    if (result.getMaincommond() == 29 && result.getSubcommond() == Sub_Evaluation.SUB_GENEARCH_APPRAISE_CHILD_COMMIT) {
                        if (result.isSuccessed()) {
                            try {
                                JSONObject json = new JSONObject(result.getContent());
                                if (json.optInt("res") == 1) {
                                    listener.onRequest(json.optString("res_msg"), null);
                                } else {
                                    listener.onRequest(null, json.optString("res_msg"));
                                }
                            } catch (JSONException e) {
                                // A reply body that is not valid JSON is only logged; the listener
                                // is not called.
                                e.printStackTrace();
                            }
                        } else {
                            // On transport failure the raw content is handed over as the error
                            // text.
                            listener.onRequest(null, result.getContent());
                        }
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 查询家长评语
    public static void getGenearchAppraise(final Context context, long teacher_uid, int user_type, int class_id, final OnNetRequestListener<List<StudentAppraiseSelfBean>> listener) {
        // The teacher id goes out under the key uid alongside user_type and class_id; the reply's
        // genearchappeaise_list array becomes the result list.
        JSONObject object = new JSONObject();
        try {
            object.put("uid", teacher_uid);
            object.put("user_type", user_type);
            object.put("class_id", class_id);

            new TcpClient(context, 29, Sub_Evaluation.SUB_GENEARCH_APPRAISE_CHILD_QUERY, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result == null) {
                        return;
                    }
                    if (result.getMaincommond() == 29 && result.getSubcommond() == Sub_Evaluation.SUB_GENEARCH_APPRAISE_CHILD_QUERY) {
                        if (result.isSuccessed()) {
                            try {
                                JSONObject json = new JSONObject(result.getContent());
                                List<StudentAppraiseSelfBean> genearchAppraiseSelfBean = new ArrayList<>();
                                JSONArray list = json.optJSONArray("genearchappeaise_list");
                                // The null check sits in the loop condition, so a missing array
                                // yields an empty list rather than an error; for example an array
                                // of two objects yields two beans.
                                for (int i = 0; list != null && i < list.length(); i++) {
                                    StudentAppraiseSelfBean s = new StudentAppraiseSelfBean(list.optJSONObject(i));
                                    genearchAppraiseSelfBean.add(s);
                                }
                                // The listener receives the list, possibly empty, with a null
                                // error.
                                listener.onRequest(genearchAppraiseSelfBean, null);
                            } catch (JSONException e) {
                            }
                        } else {
                            listener.onRequest(null, result.getContent());
                        }
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 查询学生自评
    public static void getSelfAppraise(final Context context, long child_uid, int user_type, int class_id, final OnNetRequestListener<List<StudentAppraiseSelfBean>> listener) {
        // Same request shape as the parent query, but the child id is sent as uid and the reply
        // array is read from stuappraiseinfo_list.
        JSONObject object = new JSONObject();
        try {
            object.put("uid", child_uid);
            object.put("user_type", user_type);
            object.put("class_id", class_id);

            new TcpClient(context, 29, Sub_Evaluation.SUB_STUDENT_APPRAISE_SELF_QUERY, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Unlike the other two requests, this handler does not check the command pair.
                    if (result == null) {
                        return;
                    }
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            List<StudentAppraiseSelfBean> studentAppraiseSelfBean = new ArrayList<>();
                            JSONArray list = json.optJSONArray("stuappraiseinfo_list");
                            for (int i = 0; list != null && i < list.length(); i++) {
                                StudentAppraiseSelfBean s = new StudentAppraiseSelfBean(list.optJSONObject(i));
                                studentAppraiseSelfBean.add(s);
                            }
                            listener.onRequest(studentAppraiseSelfBean, null);
                        } catch (JSONException e) {
                            // Unparseable reply content is logged and no callback follows.
                            e.printStackTrace();
                        }
                    } else {
                        listener.onRequest(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
