/*
 * Asks the server for a count tied to a show id and the current user, and parses the reply into
 * res, reason and amazingcount. getAmazingCount builds the request, hands it to a TcpClient and
 * reports through OngetAmazingCountListener once the client calls back.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;

public class AmazingCountResult {

    public long res;
    public String reason;
    public int amazingcount;

    /**
     * Missing keys read as 0 or an empty string, as optInt and optString allow.
     */
    private AmazingCountResult(JSONObject json){
        res = json.optInt("res");
        reason = json.optString("reason");
        amazingcount = json.optInt("amazingcount");
    }

    public static void getAmazingCount(Activity context,int showId, OngetAmazingCountListener ongetAmazingCountListener){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("show_id", showId);
            BaseData baseData = BaseData.getInstance(context);
            jsonObject.put("uid", baseData.uid);
            TcpClient client = new TcpClient(context, 30, 8, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    // On success the listener gets the parsed result and a null string; on failure
                    // it gets null and the raw reply text. If the reply text is not valid JSON,
                    // the exception is printed and the listener is not called.
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject obj = new JSONObject(tcpResult.getContent());
                            ongetAmazingCountListener.result(new AmazingCountResult(obj),null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ongetAmazingCountListener.result(null,tcpResult.getContent());
                    }

                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface OngetAmazingCountListener{
        void result(AmazingCountResult amazingCountResult,String str);
    }

}
