/*
 * Parses a list of leave requests and fetches it over TCP. The caller builds the whole request
 * body, and getTeacherLeaveList sends it with TcpClient. When the call succeeds, the listener gets
 * a parsed TeacherLeaveListResult with a null message, and checking res and reason is left to the
 * caller. When the call fails, the listener gets a null result and the reply content.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

public class TeacherLeaveListResult {
    public long res;
    public String reason;//失败原因
    /**
     * Never null after construction, because it is created empty before the "list" array is read.
     */
    public List<TeacherLeaveList> list;

    public TeacherLeaveListResult(JSONObject json) {
        // A missing res reads as 0, and a missing reason as an empty string.
        res = json.optInt("res");
        reason = json.optString("reason");
        list = new ArrayList<>();
        JSONArray jsonArray = json.optJSONArray("list");
        if (jsonArray != null){
            JSONObject js = null;
            int length = jsonArray.length();
            // Entries keep the order of the reply array; each optJSONObject result goes straight
            // into the TeacherLeaveList constructor.
            for (int i = 0; i < length; i++) {
                js = jsonArray.optJSONObject(i);
                TeacherLeaveList leaveList = new TeacherLeaveList(js);
                list.add(leaveList);
            }
        }
    }

    /**
     * An inner class, so each entry is bound to the TeacherLeaveListResult that parsed it.
     */
    public class TeacherLeaveList{
        public int id;// id
        public int order_id;// 申请编号
        public String teacher_name;//申请人
        public String start_time;//开始时间
        public String end_time;//	结束时间
        public String leave_reason;//请假事由
        public int status;//申请状态
        public String status_mes;//请假状态
        public int uid;// 申请人id
        public String create_time;
        public String img;// 图片链接
        public String img_thumbnail;// 图片缩略图

        /**
         * Missing keys become 0 for the numeric fields and empty strings for the text fields.
         */
        public TeacherLeaveList(JSONObject json) {
            id = json.optInt("id");
            order_id = json.optInt("order_id");
            teacher_name = json.optString("teacher_name");
            start_time = json.optString("start_time");
            end_time = json.optString("end_time");
            leave_reason = json.optString("leave_reason");
            status = json.optInt("status");
            status_mes = json.optString("status_mes");
            uid = json.optInt("uid");
            create_time = json.optString("create_time");
            img = json.optString("img");
            img_thumbnail = json.optString("img_thumbnail");
        }
    }

    //tcp请求
    public static void getTeacherLeaveList(Context context, JSONObject body, final OnResultListener<TeacherLeaveListResult> onResultListener) {
            TcpClient tcpClient = new TcpClient(context, 4, 28, body.toString(), new onTcpListener() {
                @Override
                public void onResult(Context con, TcpResult result) {
                    if (result.isSuccessed()){
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            TeacherLeaveListResult teacherLeaveListResult = new TeacherLeaveListResult(json);
                            // The message is null here even when the reply carries a reason, so
                            // callers read res and reason from the result.
                            onResultListener.onResult(teacherLeaveListResult, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        onResultListener.onResult(null, result.getContent());
                    }
                }
            });
            tcpClient.start();
    }
}
