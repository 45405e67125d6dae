/*
 * Sends an unbind request with id_type, uid and user as JSON to the server as main command 3, sub
 * command 54. A parsed reply reaches the listener as an UnbundingEntity with res and reason,
 * regardless of res. Unparseable or failed replies reach it as null plus the raw content, and only
 * when that content is non-empty.
 */
package garneRio.EduYunClient.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * Description: 规定接口解绑
 */
public class UnbundingEntity {
    public int res;
    public String reason;

    /**
     * Returns before the reply arrives. The listener may be null, and is never called if building
     * the JSON body throws.
     */
    public static void unBinding(Context mContext,int id_type, long uid,String user,final CheckUserExistsResult.OnNetWorkResultListener<UnbundingEntity> listener){
        JSONObject json = new JSONObject();
        try {
            json.put("id_type",id_type);
            json.put("uid",uid);
            json.put("user",user);
            // Replies are matched in the callback against this same command pair.
            TcpClient mTcpClient = new TcpClient(mContext,3, 54, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult mTcpResult) {
                    if(mTcpResult == null)
                        return;
                    if (mTcpResult.getMaincommond() == 3 && mTcpResult.getSubcommond() == 54) {
                        if (mTcpResult.isSuccessed()) {
                            try {
                                JSONObject jsonTmp = new JSONObject(mTcpResult.getContent());
                                UnbundingEntity unbundingEntity = new UnbundingEntity();
                                // With missing keys, res is 0 and reason is "". Callers decide
                                // success from res, since the entity is delivered either way.
                                unbundingEntity.res = jsonTmp.optInt("res");
                                unbundingEntity.reason = jsonTmp.optString("reason");
                                if (listener != null) {
                                    // The second argument duplicates the entity's reason field.
                                    listener.onResult(unbundingEntity,unbundingEntity.reason);
                                }
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                                if (listener != null && !StringFormatUtil.isStringEmpty(mTcpResult.getContent())) {
                                    // Non-JSON content is forwarded as text, but an empty body
                                    // yields no callback.
                                    listener.onResult(null,mTcpResult.getContent());
                                }
                            }
                        } else {
                            // For a failed TCP result the listener is skipped when the content is
                            // empty.
                            if (listener != null && !StringFormatUtil.isStringEmpty(mTcpResult.getContent())) {
                                listener.onResult(null,mTcpResult.getContent());
                            }
                        }
                    }
                }
            });
            mTcpClient.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
