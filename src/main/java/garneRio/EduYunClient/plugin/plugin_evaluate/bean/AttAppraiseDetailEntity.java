/*
 * Requests attendance appraisal details for one student over a begin and end range, using main
 * command 29 with SUB_ATT_APPRAISE_DETAIL and taking the login uid, class and school from
 * BaseData's current identity. The reply is parsed into per-course entries, a student list and six
 * counters for daily and room late, early and leave records. Text fields are assigned only when
 * their key is present and not JSON null, so otherwise they stay Java null instead of taking
 * optString's fallback.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * 考勤评价详情 实体类
 */
public class AttAppraiseDetailEntity {
    public long res;
    public String reason;
    public long stu_uid;
    public String stu_name;

    public String begin;
    public String end;
    public List<AttAppraiseCourse> course_list;
    public List<Student> stu_list;
    public int daily_late;
    public int daily_early;
    public int daily_leave;
    public int room_late;
    public int room_early;
    public int room_leave;

    public AttAppraiseDetailEntity(){}
    public AttAppraiseDetailEntity(JSONObject json){
        // res is read with optInt and widened to the long field; it is 0 when absent.
        res = json.optInt("res");
        // isNull is true both for a missing key and for an explicit JSON null, and optString would
        // turn the latter into the text "null".
        if(!json.isNull("reason")){
            reason = json.optString("reason");
        }
        stu_uid = json.optLong("stu_uid");
        if(!json.isNull("stu_name")){
            stu_name = json.optString("stu_name");
        }
        if(!json.isNull("begin")){
            begin = json.optString("begin");
        }
        if(!json.isNull("end")){
            end = json.optString("end");
        }
        // Both arrays are optional: a missing one leaves an empty list, never null.
        JSONArray jsonArray = json.optJSONArray("course_list");
        course_list = new ArrayList<>();
        if(jsonArray != null){
            for (int i = 0; i < jsonArray.length(); i++) {
                course_list.add(new AttAppraiseCourse(jsonArray.optJSONObject(i)));
            }
        }
        JSONArray jsonArray_stu = json.optJSONArray("stu_list");
        stu_list = new ArrayList<>();
        if(jsonArray_stu != null){
            for (int i = 0; i < jsonArray_stu.length(); i++) {
                stu_list.add(new Student(jsonArray_stu.optJSONObject(i)));
            }
        }
        // Counters default to 0 when the reply omits them.
        daily_late = json.optInt("daily_late");
        daily_early = json.optInt("daily_early");
        daily_leave = json.optInt("daily_leave");
        room_late = json.optInt("room_late");
        room_early = json.optInt("room_early");
        room_leave = json.optInt("room_leave");
    }
    /**
     * Inner class, so creating one outside this bean needs an enclosing AttAppraiseDetailEntity
     * instance; the no-argument constructor leaves every field null or 0.
     */
    public class Student{
        public long stu_uid;
        public String stu_name;
        public String img;
        public String img_thumbnail;

        public Student(){}
        public Student(JSONObject json){
            stu_uid = json.optLong("stu_uid");
            if(!json.isNull("stu_name")){
                stu_name = json.optString("stu_name");
            }
            if(!json.isNull("img")){
                img = json.optString("img");
            }
            if(!json.isNull("img_thumbnail")){
                img_thumbnail = json.optString("img_thumbnail");
            }
        }
    }

    /**
     * One course entry; name and course_type follow the same null rule as the outer text fields,
     * and the five int fields read as 0 when missing.
     */
    public class AttAppraiseCourse{
        public String name;
        public String course_type;
        public int course_enum;
        public int have_done;
        public int all;
        public int late;
        public int leave;

        public AttAppraiseCourse(JSONObject json){
            if(!json.isNull("name")){
                name = json.optString("name");
            }
            if(!json.isNull("course_type")) {
                course_type = json.optString("course_type");
            }
            course_enum = json.optInt("course_enum");
            have_done = json.optInt("have_done");
            all = json.optInt("all");
            late = json.optInt("late");
            leave = json.optInt("leave");

        }
    }


    /**
     * stu_uid, begin and end are sent as given. begin and end are put as strings, and a null
     * string leaves that key out of the body.
     */
    public static void getAttAppraiseDetails(final Activity context, int user_type,long stu_uid,String begin,String end, final OnNetRequestListener<AttAppraiseDetailEntity> onResultListener){
        JSONObject jsonObject = new JSONObject();
        try {
            // Each lookup calls BaseData.getInstance again. getIdentity() is dereferenced directly
            // for class_id and school_id, so the identity must be set before this call.
            jsonObject.put("uid", BaseData.getInstance(context).uid);//用户UID
            jsonObject.put("user_type",user_type);
            jsonObject.put("class_id", BaseData.getInstance(context).getIdentity().class_id);//班级ID
            jsonObject.put("school_id", BaseData.getInstance(context).getIdentity().school_id);//学校ID
            jsonObject.put("stu_uid",stu_uid);
            jsonObject.put("begin",begin);
            jsonObject.put("end",end);
            TcpClient loadNet = new TcpClient(context, 29, Sub_Evaluation.SUB_ATT_APPRAISE_DETAIL, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context cxt, TcpResult s) {
                    // Ignores a null result; unlike the list requests, the reply's command codes
                    // are not compared here.
                    if (s == null) {
                        return;
                    }
                    if (s.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(s.getContent().toString());
                            AttAppraiseDetailEntity result = new AttAppraiseDetailEntity(object);
                            onResultListener.onRequest(result, null);
                        } catch (JSONException e) {
                            // On a parse failure the exception is only printed and the listener is
                            // not called.
                            e.printStackTrace();
                        }
                    } else {
                        // Failure passes null and the reply content as error text.
                        onResultListener.onRequest(null, s.getContent());
                    }
                }
            });
            loadNet.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
