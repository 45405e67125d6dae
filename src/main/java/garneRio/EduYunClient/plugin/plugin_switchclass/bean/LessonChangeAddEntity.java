/*
 * Collects the original cells and the one new cell of a lesson-change request. getAddLessonChange
 * then builds the request object and sends it through a TcpClient, passing the server's answer to
 * the listener. Identity fields come from BaseData, and the type-specific fields are added only
 * when request_type is 1.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectResultData;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class LessonChangeAddEntity {
    private ArrayList<ChoseTimeTable> original ;
    private ChoseTimeTable now ;

    /**
     * Either argument may be null, which leaves its field null. A non-null nowData must hold at
     * least one entry, and only the first one is kept.
     */
    public LessonChangeAddEntity(SelectResultData originalData, SelectResultData nowData){
        if(originalData != null){
            this.original =originalData.choseTimeTables;
        }
        if(nowData!=null){
            this.now = nowData.choseTimeTables.get(0);
        }
    }

    /**
     * 走请求申请调课
     *
     * @param context
     * @param request_type 请求调课类型(为1时才发送下列周次、科目、老师及末排信息)
     * @param begin_time 申请日期
     * @param original_id 审核调整内容批次ID
     * @param sep_week 申请周次
     * @param now_study_id 调课后的科目id
     * @param now_teacher_uid 调课后的老师id
     * @param last 是否末排课程
     * @param apply_reason 申请理由
     * @param listener 结果返回
     */
    public void getAddLessonChange(Activity context, int request_type,int begin_time,long original_id,int sep_week,int now_study_id,long now_teacher_uid,int last, String apply_reason, final OnNetRequestListener<Integer> listener){
        JSONObject sendObject = new JSONObject();
        try {
            BaseData baseData = BaseData.getInstance(context);
            sendObject.put("uid", baseData.uid);
            sendObject.put("school_id", baseData.getIdentity().school_id);
            sendObject.put("user_type", baseData.getIdentity().user_type);
            sendObject.put("class_id", baseData.getIdentity().class_id);
            sendObject.put("request_type", request_type);
            sendObject.put("begin_time", begin_time);
            sendObject.put("original_id", original_id);

            // The original key is always sent, as an empty array when there are no original cells;
            // the now key is left out when now is unset.
            JSONArray originalArray = new JSONArray();
            if(original!=null){
                for (ChoseTimeTable data: original){
                    originalArray.put(data.toJson());
                }
            }
            sendObject.put("original", originalArray);

            if(now != null){
                sendObject.put("now", now.toJson());
            }

            // For any other type only sep_week is sent, as 0, and the study, teacher and last keys
            // are left out.
            if(request_type == 1){
                sendObject.put("sep_week", sep_week);
                sendObject.put("now_study_id", now_study_id);
                sendObject.put("now_teacher_uid", now_teacher_uid);
                sendObject.put("last", last);
            }else{
                sendObject.put("sep_week", 0);
            }
            sendObject.put("apply_reason", apply_reason);
            // Sent with the values 21 and 95. On success the callback passes res and reason to the
            // listener, and on failure it passes null with the content. A null result or content
            // that fails to parse leads to no listener call.
            TcpClient tcpClient = new TcpClient(context, 21, 95, sendObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if(tcpResult == null)
                        return;
                    if(tcpResult.isSuccessed()){
                        try {
                            JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                            if(null != listener){
                                listener.onRequest(jsonObject.optInt("res"),jsonObject.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if(null != listener){
                            listener.onRequest(null,tcpResult.getContent());
                        }
                    }
                }
            });
            tcpClient.start();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
