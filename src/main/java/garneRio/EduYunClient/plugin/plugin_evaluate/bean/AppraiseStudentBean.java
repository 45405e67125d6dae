/*
 * Requests the grades, classes and appraisal types a login user can work with for a report type,
 * over main command 29 with SUB_STUDENT_APPRAISE_LIST. The reply is parsed into grade_list, where
 * each GradeAppraise holds its ClassAppraise entries, and into enum_list of AppraiseType values.
 * Unlike the other beans in this package, none of these types is Serializable, and the nested ones
 * are inner classes that need an enclosing AppraiseStudentBean.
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

public class AppraiseStudentBean {
    public List<GradeAppraise> grade_list;
    public List<AppraiseType> enum_list;
    /**
     * Both grade_list and enum_list must be present in the reply, because optJSONArray returns
     * null for a missing key and the loops call length() on the result directly.
     */
    public AppraiseStudentBean(JSONObject json){
        grade_list = new ArrayList<>();
        JSONArray array_grade = json.optJSONArray("grade_list");
        for(int i =0; i < array_grade.length(); i++){
            GradeAppraise gradeAppraise = new GradeAppraise(array_grade.optJSONObject(i));
            grade_list.add(gradeAppraise);
        }
        enum_list = new ArrayList<>();
        JSONArray array_enum = json.optJSONArray("enum_list");
        for(int i =0; i < array_enum.length(); i++){
            AppraiseType gradeAppraise = new AppraiseType(array_enum.optJSONObject(i));
            enum_list.add(gradeAppraise);
        }
    }
    public class AppraiseType{
        public int type_value;
        public String type_name;
        public AppraiseType(JSONObject json){
            type_value = json.optInt("type_value");
            type_name = json.optString("type_name");
        }
    }
    public class GradeAppraise{
        public int grade_id;
        public String grade_name;
        public List<ClassAppraise> class_list;
        /**
         * Each grade must carry a class_list array for the same reason; an empty array gives an
         * empty class list.
         */
        public GradeAppraise(JSONObject json){
            grade_id = json.optInt("grade_id");
            grade_name = json.optString("grade_name");
            class_list = new ArrayList<>();
            JSONArray array_class_list = json.optJSONArray("class_list");
            for(int i =0; i < array_class_list.length(); i++){
                ClassAppraise classAppraise = new ClassAppraise(array_class_list.optJSONObject(i));
                class_list.add(classAppraise);
            }
        }
    }

    /**
     * grade_id is read from each class entry as sent, not copied from the enclosing grade.
     */
    public class ClassAppraise{
        public int class_id;
        public String class_name;
        public int grade_id;
        public ClassAppraise(JSONObject json){
            class_id = json.optInt("class_id");
            class_name = json.optString("class_name");
            grade_id = json.optInt("grade_id");
        }
    }

    public static void getApprais(final Context context, long login_uid, int report_type, final OnNetRequestListener<AppraiseStudentBean> onResultListener){
        JSONObject jsonObject = new JSONObject();
        // If building the body throws, the empty catch below means nothing is sent and the
        // listener is never called.
        try {
            jsonObject.put("login_uid",login_uid);
            jsonObject.put("report_type",report_type);
            TcpClient loadNet = new TcpClient(context,29, Sub_Evaluation.SUB_STUDENT_APPRAISE_LIST,jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context cxt, TcpResult s) {
                    // A null result is ignored, and replies with other command codes are dropped
                    // without calling the listener.
                    if(s == null){
                        return;
                    }
                    if(s.getMaincommond() == 29 && s.getSubcommond() == Sub_Evaluation.SUB_STUDENT_APPRAISE_LIST){
                        if (s.isSuccessed()) {
                            // A parse failure is swallowed without logging, so the listener gets
                            // no call for that reply.
                            try {
                                JSONObject object = new JSONObject(s.getContent());
                                AppraiseStudentBean result = new AppraiseStudentBean(object);
                                onResultListener.onRequest(result,null);
                            } catch (JSONException e) {
                            }
                        }else{
                            onResultListener.onRequest(null,s.getContent());
                        }
                    }
                }
            });
            loadNet.start();
        } catch (JSONException e) {
        }
    }

}
