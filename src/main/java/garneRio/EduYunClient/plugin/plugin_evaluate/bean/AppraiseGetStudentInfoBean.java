/*
 * Requests the students available for appraisal, grouped by grade and class, over main command 29
 * with SUB_STUDENT_APPRAISE_DETAIL_LIST, and parses the reply into StudentCollection groups of
 * StudentAppraise entries. The reply callback ignores a null result and any reply whose command
 * codes differ from this request's. It then hands either the parsed bean, or null with the reply
 * content as error, to onRequest.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import java.io.Serializable;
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

/**
 * 获取学生信息table内容
 */
public class AppraiseGetStudentInfoBean implements Serializable {

    /**
     * Leaves student_list null; only the JSON constructor creates the list.
     */
    public AppraiseGetStudentInfoBean(){}
    /**
     * Expects a student_list array in the reply. optJSONArray returns null when it is missing, and
     * length() is then called on null, throwing a NullPointerException that the JSONException
     * handler in the callback does not catch.
     */
    public AppraiseGetStudentInfoBean(JSONObject json){
        student_list = new ArrayList<>();
        JSONArray jsonArray = json.optJSONArray("student_list");
        for(int i = 0; i < jsonArray.length(); i++){
            student_list.add(new StudentCollection(jsonArray.optJSONObject(i)));
        }
    }
    public List<StudentCollection> student_list;

    /**
     * Static nested, so it carries no reference to an outer bean. count comes from the reply and
     * is not derived from student_list's size, so the two can differ.
     */
    public static class StudentCollection implements Serializable{
        public String grade_class_name;
        public int count;
        public List<StudentAppraise> student_list;

        public StudentCollection(JSONObject json){
            grade_class_name = json.optString("grade_class_name");
            count = json.optInt("count");
            student_list = new ArrayList<>();
            JSONArray jsonArray = json.optJSONArray("student_list");
            for(int i = 0; i < jsonArray.length(); i++){
                student_list.add(new StudentAppraise(jsonArray.optJSONObject(i)));
            }
        }
    }

    /**
     * A separate type from AppraiseFormResult.StudentAppraise even though the fields match, so
     * objects of one cannot be passed where the other is expected.
     */
    public static class StudentAppraise implements Serializable{
        public long uid;
        public String real_name;
        public int class_id;
        public StudentAppraise(JSONObject json){
            uid = json.optLong("uid");
            real_name = json.optString("real_name");
            class_id = json.optInt("class_id");
        }
    }

    public static void getAppraiseGetStudent(final Context context, int grade_id, int class_id, int is_appraise, int report_type, int school_id, long login_uid, final OnNetRequestListener<AppraiseGetStudentInfoBean> onResultListener){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("grade_id",grade_id);
            jsonObject.put("class_id",class_id);
            jsonObject.put("is_appraise",is_appraise);
            jsonObject.put("report_type",report_type);
            jsonObject.put("school_id",school_id);
            jsonObject.put("login_uid",login_uid);
            TcpClient loadNet = new TcpClient(context,29, Sub_Evaluation.SUB_STUDENT_APPRAISE_DETAIL_LIST,jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context cxt, TcpResult s) {
                    if(s == null){
                        return;
                    }
                    // Checks both command codes so that a reply meant for another request is
                    // dropped without calling the listener.
                    if(s.getMaincommond() == 29 && s.getSubcommond() == Sub_Evaluation.SUB_STUDENT_APPRAISE_DETAIL_LIST){
                        if (s.isSuccessed()) {
                            try {
                                JSONObject object = new JSONObject(s.getContent());
                                AppraiseGetStudentInfoBean result = new AppraiseGetStudentInfoBean(object);
                                onResultListener.onRequest(result,null);
                            } catch (JSONException e) {
                                // A reply that is not valid JSON is only logged, and the listener
                                // gets no call.
                                e.printStackTrace();
                            }
                        }else{
                            onResultListener.onRequest(null,s.getContent());
                        }
                    }
                }
            });
            loadNet.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
