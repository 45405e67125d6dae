/*
 * Sends a vote for one item id together with the uid held by BaseData and wraps the res and reason
 * fields of the reply. getFielreviewVoteResult builds the request and starts a TcpClient. On
 * success it parses the reply with the constructor and passes the result to the listener with a
 * null error. On failure it passes a null result and the reply content.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

public class FielreviewVoteResult implements Serializable {
    public long res;
    public String reason;

    /**
     * A missing res reads as 0 and a missing reason as an empty string.
     */
    public FielreviewVoteResult(JSONObject jsonObj){
        res = jsonObj.optLong("res");
        reason=jsonObj.optString("reason");

    }
    public static void getFielreviewVoteResult(Context context, Long id,
                                         final OnResultListener<FielreviewVoteResult> onResultListener){
        JSONObject jsonObj=new JSONObject();
        try {
            jsonObj.put("id",id);
            // The uid is taken from BaseData for this context, not from a parameter.
            jsonObj.put("uid",BaseData.getInstance(context).uid);
            new TcpClient(context, 30, 15, jsonObj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if(result.isSuccessed()){
                        try {
                            JSONObject jsonObj = new JSONObject(result.getContent());
                            FielreviewVoteResult fielreviewVoteResult = new FielreviewVoteResult(jsonObj);
                            // Success pairs the parsed result with a null error.
                            onResultListener.onResult(fielreviewVoteResult,null);/*回调*/
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else
                        onResultListener.onResult(null,result.getContent());
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
