/*
 * Runs the login sequence over TcpClient: command 3 sub-command 1 checks the account and MD5
 * password, and its reply saves the token, uid, account and identity before sub-command 2 fetches
 * the profile. Each reply comes back through onResult, which routes it by sub-command. After the
 * profile is stored, the identity list is loaded, the app is marked as logged in, a push alias is
 * registered, and logon receives the final code. The account and password fields carry the values
 * given to beginLogin into these later steps.
 */
package garneRio.EduYunClient.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.account.IdentityBeanDB;

/**
 * 登录：验证账号密码（3/1），保存token和账号，再获取个人信息（3/2）和身份列表，完成后通知 logon：
 * 0 登录成功，1 数据异常，2 失败（message 为服务器的原因），4 密码过于简单等需提示的情况，5 个人资料未完善
 */
public class Net_login implements onTcpListener {
    /**
     * Receives the outcome; the code values are listed on the class.
     */
    public interface onLoginListener {
        void logon(int code, String message);
    }

    /**
     * 已加密（MD5）的密码，登录成功后保存到账号中
     */
    public String password;
    private String account;
    /**
     * Used as the Context for requests and storage; the constructor makes it the same object as
     * listener.
     */
    private final Activity mActivity;
    private final onLoginListener listener;

    /**
     * The intersection bound forces the caller to pass one object that is both the Activity and
     * the listener.
     */
    public <T extends Activity & onLoginListener> Net_login(T activity) {
        mActivity = activity;
        listener = activity;
    }

    /**
     * 用本地保存的账号密码登录
     */
    public void beginLogin() {
        BaseData baseData = BaseData.getInstance(mActivity);
        String acc = baseData.getAccount();
        String pwd = baseData.getPassword();
        // Missing saved credentials end with code 2 and no network request.
        if (TextUtils.isEmpty(acc) || TextUtils.isEmpty(pwd)) {
            listener.logon(2, "请登录");
            return;
        }
        beginLogin(acc, pwd);
    }

    /**
     * @param account  手机号或守护号
     * @param password MD5后的密码
     */
    public void beginLogin(String account, String password) {
        this.account = account;
        this.password = password;
        try {
            JSONObject json = new JSONObject();
            json.put("user", account);
            json.put("pwd", password);
            // Sub-command 1 of command 3; its reply goes through onResult to onVerifyPassword.
            new TcpClient(mActivity, 3, 1, json.toString(), this).start();
        } catch (Exception e) {
            e.printStackTrace();
            listener.logon(1, null);
        }
    }

    /**
     * 获取个人信息和身份列表，完成登录
     */
    public void requestUserData(long uid) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            // uid is attached as the request's extra value, which onResult reads back with
            // getExtend to know whose data arrived.
            new TcpClient(mActivity, 3, 2, json.toString(), uid, this).start();
        } catch (Exception e) {
            e.printStackTrace();
            listener.logon(1, null);
        }
    }

    @Override
    public void onResult(Context c, TcpResult result) {
        // A failed request reports code 2 with the result's content as the message, whichever step
        // it was.
        if (!result.isSuccessed()) {
            listener.logon(2, result.getContent());
            return;
        }
        if (result.getSubcommond() == 1) {
            onVerifyPassword(result.getContent());
        } else if (result.getSubcommond() == 2) {
            // The cast relies on requestUserData having attached a long as the extra.
            onUserData((Long) result.getExtend(), result.getContent());
        }
    }

    private void onVerifyPassword(String content) {
        JSONObject json;
        try {
            json = new JSONObject(content);
        } catch (Exception e) {
            listener.logon(1, null);
            return;
        }
        int res = json.optInt("res");
        // Example: res 4 reports code 4 with the server's reason, while res 0 or 3 reports code 2.
        if (res != 1) {//1成功，4密码过于简单，其他为失败原因
            listener.logon(res == 4 ? 4 : 2, json.optString("reason"));
            return;
        }
        long uid = json.optLong("uid");
        // The token, uid and account are saved before the profile request, so they stay stored
        // even if sub-command 2 later fails.
        TcpClient.saveToken(mActivity, json.optString("token"));
        BaseData baseData = BaseData.getInstance(mActivity);
        baseData.setUid(uid);
        baseData.setAccount(account);
        baseData.setUserIdentity(json);
        baseData.SaveAccount(password);
        requestUserData(uid);
    }

    private void onUserData(final long uid, final String content) {
        final BaseData baseData = BaseData.getInstance(mActivity);
        // password is empty when requestUserData runs on an object whose beginLogin was never
        // called, and SaveAccount is then skipped.
        if (!TextUtils.isEmpty(password)) {
            baseData.SaveAccount(password);
        }
        baseData.setUid(uid);
        baseData.Saveuid();
        baseData.SaveData(content);
        // The identity list arrives by callback, and logon is only called from inside it, after
        // the identities are set.
        IdentityBeanDB.getUserIdentity(mActivity, uid, new IdentityBean.onIdentityBeansListener() {
            @Override
            public void onIdentityBeans(List<IdentityBean> beans, String error) {
                // Falls back to a single identity parsed from the profile JSON; if that JSON
                // cannot be parsed, code 1 is reported and the login status is never set.
                if (beans == null || beans.isEmpty()) {//没有身份列表时使用个人信息中的当前身份
                    beans = new ArrayList<>();
                    try {
                        beans.add(new IdentityBean(new JSONObject(content)));
                    } catch (Exception e) {
                        listener.logon(1, null);
                        return;
                    }
                }
                baseData.setIdentity(beans, true);
                EduYunClientApp.getInstance(mActivity).setLoginStatus(true);
                // The uid as a string is registered as this device's push alias.
                PushServiceFactory.getCloudPushService().addAlias(String.valueOf(uid), null);
                // Code 5 instead of 0 when the profile is incomplete; both follow a completed
                // login.
                listener.logon(baseData.isDataPerfected() ? 0 : 5, null);
            }
        });
    }
}
