/*
 * Searches students by a key over TCP and returns them as StudentAppraiseInfoBean records.
 * queryStudent sends student_key, operation_type, login_uid and user_type with main command 29 and
 * SUB_TEACHER_SEARCH_SUTDENT_BY_NAME. The callback acts only on a non-null result whose main and
 * sub command match the request. The query_list array becomes beans with uid, name, class and
 * report id, handed to the listener with null; a failed request passes null and the reply content.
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

public class StudentAppraiseInfoBean implements Serializable {

    public long stu_uid;
    public String stu_name;
    public int class_id;
    public int report_id; //报告Id

    /**
     * Leaves stu_uid, class_id and report_id at 0 and stu_name null.
     */
    public StudentAppraiseInfoBean(){}
    public StudentAppraiseInfoBean(JSONObject object){
        stu_uid = object.optLong("stu_uid");
        stu_name = object.optString("stu_name");
        class_id = object.optInt("class_id");
        report_id = object.optInt("report_id");
    }
    public static void queryStudent(Context context, String student_key, int operation_type,
                                    long login_uid, long user_type, final OnNetRequestListener<List<StudentAppraiseInfoBean>> listener){
        JSONObject json = new JSONObject();
        try {
            json.put("student_key", student_key);
            json.put("operation_type", operation_type);
            json.put("login_uid", login_uid);
            json.put("user_type",user_type);

            TcpClient client = new TcpClient(context, 29, Sub_Evaluation.SUB_TEACHER_SEARCH_SUTDENT_BY_NAME, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // A null result returns silently, so the listener gets no call in that case.
                    if(result == null){
                        return;
                    }
                    // Replies carrying any other command pair are dropped, so the listener only
                    // ever sees this search's result.
                    if(result.getMaincommond() == 29 && result.getSubcommond() ==  Sub_Evaluation.SUB_TEACHER_SEARCH_SUTDENT_BY_NAME){
                        if(result.isSuccessed()){
                            JSONObject object;
                            try {
                                object = new JSONObject(result.getContent());
                                List<StudentAppraiseInfoBean> infoBeans = new ArrayList<>();
                                JSONArray array = object.optJSONArray("query_list");
                                // A reply without query_list yields an empty list.
                                for(int i = 0; array != null && i < array.length() ; i++){
                                    infoBeans.add(new StudentAppraiseInfoBean(array.optJSONObject(i)));
                                }
                                listener.onRequest(infoBeans,null);
                            } catch (JSONException e) {
                                // Invalid JSON is printed, and no callback follows.
                                e.printStackTrace();
                            }
                        }else {
                            listener.onRequest(null,result.getContent());
                        }
                    }

                }
            });
            client.start();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
