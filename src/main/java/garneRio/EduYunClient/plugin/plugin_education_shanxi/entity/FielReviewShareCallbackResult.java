/*
 * Sends an item id together with the uid held by BaseData to the server and wraps the res and
 * reason fields of the reply. getFielReviewShareCallbackResult builds the request and starts a
 * TcpClient. On success the reply is parsed by the constructor and passed to the listener with a
 * null error. On failure the listener gets a null result and the reply content as the error.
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

public class FielReviewShareCallbackResult implements Serializable {
    public long res;
    public String reason;

    /**
     * A missing res reads as 0 and a missing reason as an empty string, following optLong and
     * optString.
     */
    public FielReviewShareCallbackResult(JSONObject jsonObj){
        res = jsonObj.optLong("res");
        reason=jsonObj.optString("reason");

    }
    public static void getFielReviewShareCallbackResult(Context context, Long id,
                                                 final OnResultListener<FielReviewShareCallbackResult> onResultListener){
        JSONObject jsonObj=new JSONObject();
        try {
            jsonObj.put("id",id);
            // The uid comes from BaseData for this context rather than from the caller.
            jsonObj.put("uid",BaseData.getInstance(context).uid);
            new TcpClient(context, 30, 17, jsonObj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if(result.isSuccessed()){
                        try {
                            JSONObject jsonObj = new JSONObject(result.getContent());
                            FielReviewShareCallbackResult fielReviewShareCallbackResult = new FielReviewShareCallbackResult(jsonObj);
                            // The error argument is null here, so a non-null result always pairs
                            // with a null error.
                            onResultListener.onResult(fielReviewShareCallbackResult,null);/*回调*/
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
