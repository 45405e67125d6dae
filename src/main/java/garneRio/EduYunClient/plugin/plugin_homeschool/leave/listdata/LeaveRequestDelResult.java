/*
 * Sends a delete request for a leave record and reports the reply as a result object.
 * getLeaveRequestDelResultData puts id and leave_type into JSON and starts a TcpClient with it. In
 * the callback it either parses the content into res and err_msg or passes the failure text on.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

public class LeaveRequestDelResult {
    public int res;
    public String err_msg;


    /**
     * Missing keys give res 0 and an empty err_msg.
     */
    public LeaveRequestDelResult(JSONObject data){
        res=data.optInt("res");
        err_msg=data.optString("err_msg");
    }
    public static void getLeaveRequestDelResultData(Context context,int id, int leave_type, final OnResultListener<LeaveRequestDelResult> onResultListener){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("id",id);
            jsonObject.put("leave_type",leave_type);
            new TcpClient(context,21,69,jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // On success the listener gets the parsed result and an empty message;
                    // otherwise it gets null, with the result content as the message.
                    if(result.isSuccessed()){
                        try {
                            JSONObject jsonObject=new JSONObject(result.getContent());
                            LeaveRequestDelResult leaveRequestDelResult=new LeaveRequestDelResult(jsonObject);
                            onResultListener.onResult(leaveRequestDelResult,"");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        onResultListener.onResult(null,result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
