/*
 * Sends a telephone-number check to the server over TcpClient as main command 3, sub command 53,
 * and reports the reply through the shared result listener. Parameters go into a JSON body. The
 * reply comes back asynchronously. A matching successful reply is parsed into a new entity, and
 * any other reply produces a null entity plus the raw content.
 */
package garneRio.EduYunClient.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class CheckTelExistsEntity {
    public long uid;
    public String message;
    public int res;

    /**
     * Returns right away. The listener learns the outcome later, or never if the reply is null,
     * has other commands, or is a failure with empty content.
     */
    public static void checkTelExists(Context mContext,long tel,int id_type,String user, final CheckUserExistsResult.OnNetWorkResultListener<CheckTelExistsEntity> listener){
        JSONObject json = new JSONObject();
        try {
            json.put("tel",tel);
            json.put("id_type",id_type);
            json.put("user",user);
            // The command pair given here must match the pair checked in the callback, or every
            // reply would be dropped.
            TcpClient mTcpClient = new TcpClient(mContext,3, 53, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult mTcpResult) {
                    if(mTcpResult == null)
                        return;
                    // Replies for any other command pair are ignored without calling the listener.
                    if (mTcpResult.getMaincommond() == 3 && mTcpResult.getSubcommond() == 53) {
                        if (mTcpResult.isSuccessed()) {
                            try {
                                JSONObject jsonTmp = new JSONObject(mTcpResult.getContent());
                                CheckTelExistsEntity checkEntity = new CheckTelExistsEntity();
                                // The opt getters fill absent keys with defaults, so a reply of {}
                                // yields uid 0, message "" and res 0 rather than an error.
                                checkEntity.uid = jsonTmp.optLong("uid");
                                checkEntity.message = jsonTmp.optString("message");
                                checkEntity.res = jsonTmp.optInt("res");
                                if (listener != null) {
                                    listener.onResult(checkEntity,null);
                                }
                            } catch (JSONException e2) {
                                // This is reached when the content is not a JSON object. The raw
                                // text then goes to the listener as the second argument.
                                e2.printStackTrace();
                                if (listener != null && !StringFormatUtil.isStringEmpty(mTcpResult.getContent())) {
                                    listener.onResult(null,mTcpResult.getContent());
                                }
                            }
                        } else {
                            if (listener != null && !StringFormatUtil.isStringEmpty(mTcpResult.getContent())) {
                                listener.onResult(null,mTcpResult.getContent());
                            }
                        }
                    }
                }
            });
            // No request is sent until start is called, so the listener stays idle if this line is
            // skipped.
            mTcpClient.start();
        } catch (JSONException e) {
            // If building the body throws, nothing is sent and the listener is never called.
            e.printStackTrace();
        }
    }
}
