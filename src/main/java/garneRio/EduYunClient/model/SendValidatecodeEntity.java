/*
 * Asks the server to send a verification code to a phone number, using main command 3, sub command
 * 55 with a JSON body holding tel. The listener receives a SendValidatecodeEntity carrying res and
 * reason whenever the reply parses, whatever res says. Otherwise it receives null plus the raw
 * content.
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
 * Description: 发送验证码
 */
public class SendValidatecodeEntity {
    public int res;
    public String reason;
    /**
     * Returns at once and reports through the listener later. Callers must inspect res themselves,
     * because a parsed reply is delivered even when res signals rejection.
     */
    public static void sendVaildateCode(Context mContext, long tel,final CheckUserExistsResult.OnNetWorkResultListener<SendValidatecodeEntity> listener){
        JSONObject json = new JSONObject();
        try {
            json.put("tel",tel);
            // The callback accepts only replies tagged 3/55.
            TcpClient mTcpClient = new TcpClient(mContext,3, 55, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult mTcpResult) {
                    if(mTcpResult == null)
                        return;
                    if (mTcpResult.getMaincommond() == 3 && mTcpResult.getSubcommond() == 55) {
                        if (mTcpResult.isSuccessed()) {
                            try {
                                JSONObject jsonTmp = new JSONObject(mTcpResult.getContent());
                                SendValidatecodeEntity vCode = new SendValidatecodeEntity();
                                // Absent keys give res 0 and reason "" rather than an exception.
                                vCode.res = jsonTmp.optInt("res");
                                vCode.reason = jsonTmp.optString("reason");
                                if (listener != null) {
                                    // The reason is passed both inside the entity and as the
                                    // second argument.
                                    listener.onResult(vCode,vCode.reason);
                                }
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                                // This is reached when the content is not JSON. Empty content
                                // produces no callback.
                                if (listener != null && !StringFormatUtil.isStringEmpty(mTcpResult.getContent())) {
                                    listener.onResult(null,mTcpResult.getContent());
                                }
                            }
                        } else {
                            // Transport-level failure is also forwarded only when content is
                            // non-empty.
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
