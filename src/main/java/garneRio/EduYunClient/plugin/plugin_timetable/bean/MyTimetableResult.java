/*
 * Builds a personal timetable request from a RequestData, sends it through TcpClient and turns the
 * JSON reply into a MyTimetableResult for an OnResultListener. getTimeTableData is the entry
 * point. It copies every RequestData field into a JSON body and starts the client. On success it
 * passes the parsed reply to the private JSON constructor, which fills the scalar fields with opt*
 * reads and the four lists from their arrays. The listener gets the object and its reason text on
 * success, or null and the raw content on failure.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeTableBean;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

public class MyTimetableResult implements Serializable {
    public long res;
    public String reason;
    /**
     * Every list field is created at declaration, so all four are non-null even after the no-arg
     * constructor or a reply that lacks the array. The JSON constructor only appends to them.
     */
    public List<LessonChangeTimeTableBean.LessonChangeTimeTable> table =new ArrayList<>();
    public int time_id;
    public String time_name;
    public int term_id;
    public String term_name;
    public List<SDEnum> time_list=new ArrayList<>();
    public List<SDEnum> term_list=new ArrayList<>();
    public long student_uid;
    public int can_b;
    public int can_f;
    public List<MoveChild> children_list=new ArrayList<>();
    public String class_name;

    /**
     * Leaves numbers at 0, strings null and the lists empty.
     */
    public MyTimetableResult() {
    }

    /**
     * Private, so getTimeTableData is the only place that builds an instance from JSON. Missing
     * scalar keys fall back to opt* defaults, 0 for numbers and an empty string for text, so a
     * reply of only {"res":0} gives zeroed fields and empty lists.
     */
    private MyTimetableResult(JSONObject result) {
        res=result.optLong("res");
        reason=result.optString("reason");
        time_id=result.optInt("time_id");
        time_name=result.optString("time_name");
        term_id=result.optInt("term_id");
        term_name=result.optString("term_name");
        student_uid=result.optLong("student_uid");
        can_b=result.optInt("can_b");
        can_f=result.optInt("can_f");
        class_name = result.optString("class_name");
        // optJSONArray returns null when the key is absent or is not an array, so this check skips
        // that list instead of failing. The same pattern repeats for time_list, term_list and
        // children_list.
        JSONArray jsonArray = result.optJSONArray("table");
        if (jsonArray!=null){
            int length = jsonArray.length();
            for (int i = 0; i<length; i++){
                // Elements are read with optJSONObject, so an entry that is not an object reaches
                // the bean constructor as null instead of throwing here.
                JSONObject optJSONObject = jsonArray.optJSONObject(i);
                LessonChangeTimeTableBean.LessonChangeTimeTable lessonChangeTimeTable = new LessonChangeTimeTableBean. LessonChangeTimeTable(optJSONObject);
                table.add(lessonChangeTimeTable);
            }
        }
        JSONArray jsonArray2 = result.optJSONArray("time_list");
        if (jsonArray2!=null){
            int length = jsonArray2.length();
            for (int i = 0; i<length; i++){
                JSONObject optJSONObject = jsonArray2.optJSONObject(i);
                SDEnum sdEnum=new SDEnum(optJSONObject);
                time_list.add(sdEnum);
            }
        }
        JSONArray jsonArray3 = result.optJSONArray("term_list");
        if (jsonArray3!=null){
            int length = jsonArray3.length();
            for (int i = 0; i<length; i++){
                JSONObject optJSONObject = jsonArray3.optJSONObject(i);
                SDEnum sdEnum=new SDEnum(optJSONObject);
                term_list.add(sdEnum);
            }
        }
        JSONArray jsonArray4 = result.optJSONArray("children_list");
        if (jsonArray4!=null){
            int length = jsonArray4.length();
            for (int i = 0; i<length; i++){
                JSONObject optJSONObject = jsonArray4.optJSONObject(i);
                MoveChild sdEnum=new MoveChild(optJSONObject);
                children_list.add(sdEnum);
            }
        }
    }

    /**
     * The listener is called from the onTcpListener callback that start() registers, not from this
     * method directly.
     */
    public static void getTimeTableData(Context context, RequestData data, final OnResultListener<MyTimetableResult> onResultListener){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("uid",data.uid);
            jsonObject.put("school_id",data.school_id);
            jsonObject.put("user_type",data.user_type);
            jsonObject.put("class_id",data.class_id);
            jsonObject.put("student_uid",data.student_uid);//孩子
            jsonObject.put("time_id",data.time_id);
            jsonObject.put("term_id",data.term_id);
            jsonObject.put("f_or_b",data.f_or_b);
            // The body carries every RequestData field, so the defaults (f_or_b = 1 and zero
            // student, time and term ids) are sent unless the caller changes them. The reply comes
            // back in onResult.
            new TcpClient(context, 29, Sub_Evaluation.SUB_MY_TIMETABLE, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // On success the content is parsed as JSON. If parsing throws, the exception
                    // is only printed and onResult is not called.
                    if (result.isSuccessed()){
                        try {
                            JSONObject jsonObject=new JSONObject(result.getContent());
                            MyTimetableResult myTimetableResult=new MyTimetableResult(jsonObject);
                            onResultListener.onResult(myTimetableResult,myTimetableResult.reason);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // On transport failure the listener receives null, with the raw content in
                        // place of a reason, so listeners must null-check the result before
                        // reading it.
                        onResultListener.onResult(null,result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            // If building the body throws, no request is started and the listener is never called.
            e.printStackTrace();
        }
    }
}
