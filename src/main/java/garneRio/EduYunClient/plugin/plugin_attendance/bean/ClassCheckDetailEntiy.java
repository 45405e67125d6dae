/*
 * Fetches and holds the detail of one class attendance record: summary fields plus four student
 * lists (absent, late, on leave, normal). getClassCheckDetail copies the lookup keys from a
 * ClassCheckHomepageEntity into a JSON request and sends it through TcpClient. When the matching
 * reply arrives, the JSONObject constructor parses it. The listener gets the parsed object only
 * when res is positive, and otherwise gets null with an error text. The result comes back only
 * through the listener; the method itself returns nothing.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveStudent;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class ClassCheckDetailEntiy implements Serializable {
    /**
     * Reply status. getClassCheckDetail treats any value above 0 as success, so a missing res,
     * which optLong reads as 0, counts as failure.
     */
    public long res;
    /**
     * Error text that getClassCheckDetail hands to the listener when res is not positive.
     */
    public String reason;
    public String att_name;  //考勤名称
    public String subject_name;  //科目名称
    public String teacher_name; //老师姓名
    public String att_time;  //考勤时间串
    public String title; //列表上部分显示信息
    public int sign_type;  //课程类型
    public int select_type;  //签到类型
    public int should_count; //应到总数
    public List<AttMoveStudent> absent_list; //旷到名单
    public List<AttMoveStudent> late_list;  //迟到名单
    public List<AttMoveStudent> leave_list; //请假名单
    public List<AttMoveStudent> normal_list; //正常签到名单

    public ClassCheckDetailEntiy(){}
    /**
     * A list key that is missing leaves that list empty: optJSONArray returns null for it, and the
     * loop is then skipped.
     */
    public ClassCheckDetailEntiy(JSONObject jsonObject){
        res = jsonObject.optLong("res");
        reason = jsonObject.optString("reason");
        att_name = jsonObject.optString("att_name");
        subject_name = jsonObject.optString("subject_name");
        teacher_name = jsonObject.optString("teacher_name");
        att_time = jsonObject.optString("att_time");
        title = jsonObject.optString("title");
        sign_type = jsonObject.optInt("sign_type");
        select_type = jsonObject.optInt("select_type");
        should_count = jsonObject.optInt("should_count");

        absent_list = new ArrayList<>();
        JSONArray jsonArray = jsonObject.optJSONArray("absent_list");
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            AttMoveStudent data = new AttMoveStudent(jsonArray.optJSONObject(i));
            absent_list.add(data);
        }

        late_list = new ArrayList<>();
        jsonArray = jsonObject.optJSONArray("late_list");
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            AttMoveStudent data = new AttMoveStudent(jsonArray.optJSONObject(i));
            late_list.add(data);
        }

        leave_list = new ArrayList<>();
        jsonArray = jsonObject.optJSONArray("leave_list");
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            AttMoveStudent data = new AttMoveStudent(jsonArray.optJSONObject(i));
            leave_list.add(data);
        }

        normal_list = new ArrayList<>();
        jsonArray = jsonObject.optJSONArray("normal_list");
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            AttMoveStudent data = new AttMoveStudent(jsonArray.optJSONObject(i));
            normal_list.add(data);
        }
    }

    /**
     * Sends only uid, school_id, class_id, user_type, date, class_hour and teacher_uid from
     * entity, which must be non-null; its other filter fields are not used by this request.
     */
    public static void getClassCheckDetail(final Context context, final ClassCheckHomepageEntity entity, final OnNetRequestListener<ClassCheckDetailEntiy> listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", entity.uid);  //用户id
            jsonObject.put("school_id", entity.school_id);  //用户所属学校
            jsonObject.put("class_id", entity.class_id);   //班级id
            jsonObject.put("user_type", entity.user_type);  //用户身份
            jsonObject.put("date", entity.date);  //考勤日期
            jsonObject.put("class_hour", entity.class_hour);  //第几节课
            jsonObject.put("teacher_uid", entity.teacher_uid);   //老师id

            // The request is addressed by the command pair 21/90, and the reply handler checks for
            // the same pair before it parses anything.
            new TcpClient(context, (short) 21, (short) 90, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context tcpContext, TcpResult tcpResult) {
                    // A null result ends the callback without notifying the listener.
                    if (tcpResult == null) return;
                    if (tcpResult.getMaincommond() == 21 && tcpResult.getSubcommond() == 90) {
                        if (tcpResult.isSuccessed()) {
                            try {
                                JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                                // The whole reply is parsed before res is checked, so the failure
                                // branch can read reason from the same object.
                                ClassCheckDetailEntiy homepageResult = new ClassCheckDetailEntiy(jsonObject);
                                if (homepageResult.res>0){
                                    listener.onRequest(homepageResult, null);
                                }else {
                                    listener.onRequest(null, homepageResult.reason);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // When the transport reports failure, its content string is passed on
                            // as the error text.
                            listener.onRequest(null, tcpResult.getContent());
                        }
                    }
                }
            }).start();
        } catch (JSONException e) {

        }
    }
}
