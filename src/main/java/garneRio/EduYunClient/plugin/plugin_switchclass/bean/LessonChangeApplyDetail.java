/*
 * Holds the details of one lesson-change request as read from a server reply;
 * requestLessonChangeDetail sends the query and builds the object from the reply. Reply keys map
 * to fields of the same name. The reply's now object becomes a ChoseTimeTable, and its original
 * array becomes a list of them. putJson writes back the new cell and the type-1 fields, the same
 * keys LessonChangeAddEntity sends when request_type is 1.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * 调课申请信息
 */
@SuppressWarnings("unused")
public class LessonChangeApplyDetail {
    public int request_id;
    public int request_type;
    public String request_type_name;
    public int begin_time;
    public String begin_date;
    public int last_week;
    public String original_obj;
    public String original_course;
    public long teacehr_uid;
    public String teacher_name;
    public int study_id;
    public String study_name;
    public String filter_name;
    public int sp_week;
    public int classroom_id;
    public int class_hour;
    public int week;
    public String apply_reason;
    public String audit_remark;
    public int status;//2 审核不通过
    public ChoseTimeTable now;
    public int sep_week;
    public int now_study_id;
    public long now_teacher_uid;
    public int last;
    public long original_id;
    /**
     * Null, not empty, when the reply has no original array or an empty one.
     */
    public List<ChoseTimeTable> original;

    /**
     * Leaves every field at its default value; only the private JSON constructor fills fields from
     * a reply.
     */
    public LessonChangeApplyDetail(){}

    /**
     * Private, so objects filled from a reply come only from requestLessonChangeDetail. String
     * fields stay null when their key is missing or JSON null, and numeric fields read as 0.
     */
    private LessonChangeApplyDetail(JSONObject objects) {
        status = objects.optInt("status");
        request_id = objects.optInt("request_id");
        request_type = objects.optInt("request_type");
        if (!objects.isNull("request_type_name")) {
            request_type_name = objects.optString("request_type_name");
        }
        begin_time = objects.optInt("begin_time");
        if (!objects.isNull("begin_date")) {
            begin_date = objects.optString("begin_date");
        }
        last_week = objects.optInt("last_week");
        if (!objects.isNull("original_obj")) {
            original_obj = objects.optString("original_obj");
        }
        if (!objects.isNull("original_course")) {
            original_course = objects.optString("original_course");
        }
        teacehr_uid = objects.optLong("teacehr_uid");
        if (!objects.isNull("teacher_name")) {
            teacher_name = objects.optString("teacher_name");
        }
        study_id = objects.optInt("study_id");
        if (!objects.isNull("study_name")) {
            study_name = objects.optString("study_name");
        }
        if (!objects.isNull("filter_name")) {
            filter_name = objects.optString("filter_name");
        }
        sp_week = objects.optInt("sp_week");
        classroom_id = objects.optInt("classroom_id");
        class_hour = objects.optInt("class_hour");
        week = objects.optInt("week");
        if (!objects.isNull("apply_reason")) {
            apply_reason = objects.optString("apply_reason");
        }
        if (!objects.isNull("audit_remark")) {
            audit_remark = objects.optString("audit_remark");
        }
        // A missing now object leaves now null, and putJson then skips that key.
        JSONObject json = objects.optJSONObject("now");
        if (json != null) {
            now=new ChoseTimeTable(json);
        }
        sep_week = objects.optInt("sep_week");
        now_study_id = objects.optInt("now_study_id");
        now_teacher_uid = objects.optLong("now_teacher_uid");
        last = objects.optInt("last");
        original_id = objects.optLong("original_id");

        JSONArray jsonArray = objects.optJSONArray("original");
        if (jsonArray != null) {
            int length = jsonArray.length();
            if (length > 0) {
                original = new ArrayList<>();
                for(int i = 0; i < length ; i++){
                    ChoseTimeTable item = new ChoseTimeTable(jsonArray.optJSONObject(i));
                    original.add(item);
                }
            }
        }
    }

    /**
     * Adds keys to the object passed in rather than building a new one, so a caller can merge them
     * into a request it already holds. Existing keys with the same names are replaced.
     */
    public void putJson(JSONObject json) throws JSONException {
        if(now != null){
            json.put("now", now.toJson());
        }
        json.put("sep_week", sep_week);
        json.put("now_study_id", now_study_id);
        json.put("now_teacher_uid", now_teacher_uid);
        json.put("last", last);
    }

    public static void requestLessonChangeDetail(Activity context, int request_id, final OnNetRequestListener<LessonChangeApplyDetail> listener){
        // Without a listener nothing is sent, since the reply would have nowhere to go.
        if(listener == null){
            return;
        }
        try {
            BaseData baseData = BaseData.getInstance(context);
            IdentityBean identityBean = baseData.getIdentity();
            JSONObject sendObject = new JSONObject();
            sendObject.put("uid", baseData.uid);
            sendObject.put("school_id", identityBean.school_id);
            sendObject.put("user_type", identityBean.user_type);
            sendObject.put("class_id", identityBean.class_id);
            sendObject.put("request_id", request_id);

            // Sent through the host interface with the values 21 and 93.
            HostImpl.getHostInterface(context).startTcp(context, 21, 93, sendObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject result = new JSONObject(tcpResult.getContent());
                            long res = result.optLong("res");
                            // The whole reply object is parsed as the detail, so its fields sit at
                            // the top level next to res; a res of 0 or less passes the reply's
                            // reason to the listener instead.
                            if (res > 0) {
                                //说明查询成功
                                LessonChangeApplyDetail bean = new LessonChangeApplyDetail(result);
                                listener.onRequest(bean,null);
                            } else {
                                listener.onRequest(null,result.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error reaches the listener as a null result with a fixed
                            // message, while LessonChangeAddEntity only prints such an error.
                            listener.onRequest(null,"json error");
                        }
                    }else {
                        listener.onRequest(null,tcpResult.getContent());
                    }
                }
            });

        } catch (JSONException e) {
            // Only building the query can fail here; the error is printed and nothing is sent.
            e.printStackTrace();
        }
    }
}
