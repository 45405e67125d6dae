/*
 * Sends a combined login or binding request to the server as main command 3, sub command 52. The
 * request carries the account identity, phone, uid, code, a login flag and password. The reply
 * passes through two gates: the TCP-level success flag, then the res field inside the JSON. Only
 * res equal to 1 fills the entity, updates BaseData's user identity and gives the listener a
 * non-null entity. Every other outcome gives the listener null plus a reason or the raw content,
 * and only when that text is non-empty.
 */
package garneRio.EduYunClient.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * Description:  一键登陆网络接口
 */
public class OneBtnLoginEntity {
    /**
     * Holds the server status. Only the value 1 is treated as success, and the remaining fields
     * are left at their Java defaults unless res is 1.
     */
    public int res;
    public long uid;
    public String reason;
    public String token;
    public int user_type;
    public int school_id;
    public int class_id;
    public int grade_id;
    public long uid_child;
    public String school_name;
    public String class_remark;
    public String class_name;
    public String no_modules;
    public int has_class;
    public int has_course_test;
    /**
     * The listener is typed by CheckUserExistsResult's shared interface and may be null.
     */
    public static void oneWeiXinBtnLogin(Context mContext,

                                         int id_type,String user,long tel, long uid, String code,
                                         boolean is_login,String pwd,
                                         final CheckUserExistsResult.OnNetWorkResultListener<OneBtnLoginEntity> listener){
        // All seven keys are always sent, including pwd and code, even when the caller passes null
        // or empty values.
        JSONObject json = new JSONObject();
        try {
            json.put("id_type",id_type);
            json.put("user",user);
            json.put("tel",tel);
            json.put("uid",uid);
            json.put("code",code);
            // Sent as a JSON boolean, not a number.
            json.put("is_login",is_login);
            json.put("pwd",pwd);

            // The reply check below uses the same 3/52 pair.
            TcpClient mTcpClient = new TcpClient(mContext,3, 52, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult mTcpResult) {
                    if(mTcpResult == null)
                        return;
                    // Replies for other command pairs are ignored and no callback fires.
                    if (mTcpResult.getMaincommond() == 3 && mTcpResult.getSubcommond() == 52) {
                        if (mTcpResult.isSuccessed()) {
                            try {
                                JSONObject jsonTmp = new JSONObject(mTcpResult.getContent());
                                OneBtnLoginEntity loginEntity = new OneBtnLoginEntity();
                                loginEntity.res = jsonTmp.optInt("res");
                                // Example: a reply of {"res":0,"reason":"x"} skips the BaseData
                                // update and reaches the listener as (null, "x"). A reply of
                                // {"res":1} updates BaseData and delivers an entity with reason
                                // "".
                                if(loginEntity.res == 1){
                                    BaseData.getInstance(context).setUserIdentity(jsonTmp);
                                    loginEntity.uid = jsonTmp.optLong("uid");
                                    // Reason is also read on success, so the listener's second
                                    // argument is set in both branches.
                                    loginEntity.reason = jsonTmp.optString("reason");
                                    loginEntity.token = jsonTmp.optString("token");
                                    loginEntity.user_type = jsonTmp.optInt("user_type");
                                    loginEntity.school_id = jsonTmp.optInt("school_id");
                                    loginEntity.class_id = jsonTmp.optInt("class_id");
                                    loginEntity.grade_id = jsonTmp.optInt("grade_id");
                                    loginEntity.uid_child = jsonTmp.optLong("uid_child");
                                    loginEntity.school_name = jsonTmp.optString("school_name");
                                    loginEntity.class_remark = jsonTmp.optString("class_remark");
                                    loginEntity.class_name = jsonTmp.optString("class_name");
                                    loginEntity.no_modules = jsonTmp.optString("no_modules");
                                    loginEntity.has_class = jsonTmp.optInt("has_class");
                                    loginEntity.has_course_test = jsonTmp.optInt("has_course_test");
                                    if (listener != null) {
                                        // On success the second argument is the server reason,
                                        // possibly "", not null as in CheckUserExistsResult.
                                        listener.onResult(loginEntity,loginEntity.reason);
                                    }
                                }else {
                                    // Only reason is filled here, and the entity itself is not
                                    // passed on.
                                    loginEntity.reason = jsonTmp.optString("reason");
                                    // A rejection with an empty or missing reason produces no
                                    // callback at all.
                                    if (listener != null && !StringFormatUtil.isStringEmpty(loginEntity.reason)) {
                                        listener.onResult(null,loginEntity.reason);
                                    }
                                }

                            } catch (JSONException e2) {
                                e2.printStackTrace();
                                // Non-JSON content is forwarded verbatim as the error text.
                                if (listener != null && !StringFormatUtil.isStringEmpty(mTcpResult.getContent())) {
                                    listener.onResult(null,mTcpResult.getContent());
                                }
                            }
                        } else {
                            // A failed TCP result reaches the listener only when it carries
                            // non-empty content.
                            if (listener != null && !StringFormatUtil.isStringEmpty(mTcpResult.getContent())) {
                                listener.onResult(null,mTcpResult.getContent());
                            }
                        }
                    }
                }
            });
            // Nothing is sent before start is called.
            mTcpClient.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
