/*
 * Queries students' self-appraisals over TCP and parses the reply into
 * StudentAppraiseSelfQueryResult. getStudentAppraiseSelfQueryResult takes uid from BaseData and
 * user type and class from its identity. It adds the caller's type_id and sends the request with
 * main command 29 and SUB_STUDENT_APPRAISE_SELF_QUERY. The reply gives a type name,
 * StudentAppraiseSelfInfo entries with child, report, term and text, and SDEnum type options. Both
 * lists start empty and stay so when their array is missing.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

public class StudentAppraiseSelfQueryResult implements Serializable {
    public String type_name;
    public List<StudentAppraiseSelfInfo> stuappraiseinfo_list=new ArrayList<>();
    public List<SDEnum> type_list=new ArrayList<>();

    /**
     * Each array is read on its own: a missing stuappraiseinfo_list or type_list leaves just that
     * list empty, and entries keep reply order.
     */
    public StudentAppraiseSelfQueryResult(JSONObject object){
        type_name=object.optString("type_name");
        JSONArray stuappraiseinfo_listJA=object.optJSONArray("stuappraiseinfo_list");
        if(stuappraiseinfo_listJA!=null){
            for(int i=0,length=stuappraiseinfo_listJA.length();i<length;i++){
                JSONObject stuappraiseinfo_listJO= stuappraiseinfo_listJA.optJSONObject(i);
                StudentAppraiseSelfInfo studentAppraiseSelfInfo=new StudentAppraiseSelfInfo(stuappraiseinfo_listJO);
                stuappraiseinfo_list.add(studentAppraiseSelfInfo);
            }
        }
        JSONArray type_listJA=object.optJSONArray("type_list");
        if(type_listJA!=null){
            for(int i=0,length=type_listJA.length();i<length;i++){
                JSONObject type_listJO=type_listJA.optJSONObject(i);
                SDEnum sdEnum=new SDEnum(type_listJO);
                type_list.add(sdEnum);
            }
        }
    }
    public static void getStudentAppraiseSelfQueryResult(Context context,int type_id,final OnResultListener<StudentAppraiseSelfQueryResult> onResultListener){
        JSONObject jsonObject=new JSONObject();
        try {
            // No school_id is sent here, unlike the point-line and school-library requests.
            jsonObject.put("uid", BaseData.getInstance(context).uid);
            jsonObject.put("user_type", BaseData.getInstance(context).getIdentity().user_type);
            jsonObject.put("class_id",BaseData.getInstance(context).getIdentity().class_id);
            jsonObject.put("type_id",type_id);

            TcpClient client = new TcpClient(context,29, Sub_Evaluation.SUB_STUDENT_APPRAISE_SELF_QUERY, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if(result!=null&&result.isSuccessed()){
                        try{
                            JSONObject jsonObject1=new JSONObject(result.getContent());
                            StudentAppraiseSelfQueryResult studentAppraiseSelfQueryResult=new StudentAppraiseSelfQueryResult(jsonObject1);
                            // Unlike the other loaders, success also passes the raw reply text as
                            // the second argument. A non-null second value therefore does not mean
                            // failure; check the first argument instead.
                            onResultListener.onResult(studentAppraiseSelfQueryResult,result.getContent());
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }else {
                        // A null result reaches the listener as null and null; a failed one as
                        // null and the reply content.
                        onResultListener.onResult(null,result==null?null:result.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Non-static and Serializable, so each entry holds a reference to its enclosing result, which
     * is written out along with it.
     */
    public class StudentAppraiseSelfInfo implements Serializable{
        public long child_uid;
        public String child_name;
        public int report_id;
        public String term_name;
        public String student_appraise_self_context;

        public StudentAppraiseSelfInfo(JSONObject object){
            child_uid=object.optLong("child_uid");
            child_name=object.optString("child_name");
            report_id=object.optInt("report_id");
            term_name=object.optString("term_name");
            student_appraise_self_context=object.optString("student_appraise_self_context");
        }
    }
}
