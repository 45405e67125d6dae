/*
 * Checks whether a user exists by sending id_type and user as JSON to the server as main command
 * 3, sub command 56. A successful reply is parsed into a CheckUserExistsResult. Before the
 * listener is called, the same reply JSON is handed to BaseData's setUserIdentity, so shared
 * account data is updated even when no listener is given. The file also declares
 * OnNetWorkResultListener, the two-argument callback that the other request entities in this
 * package reuse for their own result types.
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
 * Description: 我的登录网络请求
 */
public class CheckUserExistsResult {
    /**
     * These fields are copied from the same-named reply keys. Numeric fields default to 0 and
     * strings to "" when a key is absent.
     */
    public long uid;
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
     * Runs asynchronously and returns before the reply arrives. The listener may be null, in which
     * case only the BaseData update takes effect.
     */
    public static void CheckUserIsExist(Context mContext, int id_type, final String user, final OnNetWorkResultListener<CheckUserExistsResult>  listener){

        JSONObject json = new JSONObject();
        try {
            json.put("id_type",id_type);
            json.put("user",user);
            // The reply is matched against this same 3/56 pair in the callback.
            TcpClient mTcpClient = new TcpClient(mContext,3, 56, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult mTcpResult) {
                    if(mTcpResult == null)
                        return;
                    // A non-null reply for a different command pair is silently dropped.
                    if (mTcpResult.getMaincommond() == 3 && mTcpResult.getSubcommond() == 56) {
                        if (mTcpResult.isSuccessed()) {
                            try {
                                JSONObject jsonTmp = new JSONObject(mTcpResult.getContent());
                                // This runs before any field is read, so a parse failure here
                                // skips both the BaseData update and the listener's success call.
                                BaseData.getInstance(context).setUserIdentity(jsonTmp);
                                CheckUserExistsResult checkUserIsExistsEntity = new CheckUserExistsResult();
                                // optLong is used for uid and uid_child, which hold 64-bit ids,
                                // while the other numeric fields use optInt.
                                checkUserIsExistsEntity.uid = jsonTmp.optLong("uid");
                                checkUserIsExistsEntity.token = jsonTmp.optString("token");
                                checkUserIsExistsEntity.user_type = jsonTmp.optInt("user_type");
                                checkUserIsExistsEntity.school_id = jsonTmp.optInt("school_id");
                                checkUserIsExistsEntity.class_id = jsonTmp.optInt("class_id");
                                checkUserIsExistsEntity.grade_id = jsonTmp.optInt("grade_id");
                                checkUserIsExistsEntity.uid_child = jsonTmp.optLong("uid_child");
                                checkUserIsExistsEntity.school_name = jsonTmp.optString("school_name");
                                checkUserIsExistsEntity.class_remark = jsonTmp.optString("class_remark");
                                checkUserIsExistsEntity.class_name = jsonTmp.optString("class_name");
                                checkUserIsExistsEntity.no_modules = jsonTmp.optString("no_modules");

                                checkUserIsExistsEntity.has_class = jsonTmp.optInt("has_class");
                                checkUserIsExistsEntity.has_course_test = jsonTmp.optInt("has_course_test");
                                if (listener != null) {
                                    listener.onResult(checkUserIsExistsEntity, null);
                                }
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                                // Unparseable content is only forwarded when it is non-empty, so
                                // an empty body gives no callback here.
                                if (listener != null && !StringFormatUtil.isStringEmpty(mTcpResult.getContent())) {
                                    listener.onResult(null, mTcpResult.getContent());
                                }
                            }
                        } else if (listener != null) {
                            // Unlike the parse-error path, this failure path calls the listener
                            // even when the content is empty or null.
                            listener.onResult(null, mTcpResult.getContent());
                        }
                    }
                }
            });
            // Starts the request. The callback above fires only after this.
            mTcpClient.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers get (entity, null) or (entity, reason) on success, and (null, text) on failure. A
     * non-null first argument is how success is detected.
     */
    public interface OnNetWorkResultListener<T> {
        void onResult(T  param1, String  param2);
    }

}
