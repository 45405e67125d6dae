/*
 * Shows the marking system's exam-center web page in the inherited web view, logging in first when
 * no marking login key is stored. onCreate calls loginMarkSystem. With a stored key it builds the
 * home URL at once. Otherwise it sends an asynchronous login request, saves the returned key on
 * the shared BaseData, and then loads the same URL. Every failure path shows a message and
 * finishes the activity.
 */
package garneRio.EduYunClient.plugin.plugin_mark.ui;

import android.os.Bundle;
import android.text.TextUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_mark.data.LoginRequest;
import garneRio.EduYunClient.plugin.plugin_mark.data.UserResponse;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;
import garneRio.EduYunClient.plugin.plugin_mark.web.XXWebInterfaceData;

/**
 * 阅卷系统
 *
 */
public class MarkWorkHomeActivity  extends ElephantWebActivity{

    /**
     * Concatenates the server base with the uid, school_id and marking login key; for uid 42 and
     * school_id 7 the query reads ?uid=42&school_id=7&login_key= followed by the key.
     */
    private static String getHomeUrl(BaseData baseData, IdentityBean identityBean) {
        return MarkNetWorkUtils.SERVER_BASE+"examcenter/index.html#/?uid="+identityBean.uid+"&school_id="+identityBean.school_id+"&login_key="+baseData.login_key_mark;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginMarkSystem();
    }

    @Override
    public boolean isMustIntent() {
        return false;
    }

    /**
     * 阅卷登录失效（10001）：回到首页并清除阅卷登录 key
     */
    public void BackHomeActivity() {
        XXWebInterfaceData.BackHomeActivity(this);
    }

    private void loginMarkSystem() {
        final BaseData baseData = BaseData.getInstance(this);
        final IdentityBean identityBean = baseData.getIdentity();
        // A stored key, set after a successful login below, skips the network round trip; a null
        // or empty key falls through to a fresh login.
        if (!TextUtils.isEmpty(baseData.login_key_mark)) {
            final String homeUrl = getHomeUrl(baseData, identityBean);
            mWebView.loadUrl(homeUrl);
            return;
        }
        LoginRequest request = new LoginRequest();
        request.user_account = String.valueOf(identityBean.uid);
        request.school_id = String.valueOf(identityBean.school_id);
        request.app_version = 1001;

        // The loading indicator is dismissed on every exit below: success, each error branch,
        // onFailure and the catch.
        showLoad();
        Call<UserResponse> call;
        try {
            // The catch covers only exceptions thrown while obtaining the service or enqueueing;
            // errors during the request itself arrive in onFailure instead.
            call = EduYunClientApp.getInstance(this).getInternetService().login(0, request.school_id, request.user_account, request.pwd, request.app_version);
            call.enqueue(new Callback<UserResponse>() {
                @Override
                public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                    dismissLoad();
                    // Retrofit gives a null body for non-2xx replies, so that case is reported as
                    // a server error and the screen closes.
                    if (response.body() == null) {
                        showMessage("服务器异常，请稍后再试");
                        finish();
                        return;
                    }
                    if (response.body().error_code != 0) {//返回错误消息
                        showMessage(response.body().reason);
                        finish();
                        return;
                    }
                    UserResponse.UserInfo[] data = response.body().result.data;
                    if (data == null || data.length <=0) {
                        showMessage("获取用户信息失败");
                        finish();
                        return;
                    }
                    // Only the first user entry of the reply is used.
                    UserResponse.UserInfo userInfo = data[0];
                    BaseData baseData = BaseData.getInstance(MarkWorkHomeActivity.this);
                    IdentityBean identityBean = baseData.getIdentity();
                    // Saving the key on the shared BaseData lets the next opening of this screen
                    // take the fast path at the top of loginMarkSystem.
                    baseData.login_key_mark = userInfo.login_key;
                    String homeUrl = getHomeUrl(baseData, identityBean);
                    mWebView.loadUrl(homeUrl);
                }
                @Override
                public void onFailure(Call<UserResponse> call, Throwable t) {
                    dismissLoad();
                    showMessage("登录失败");
                    finish();
                }
            });
        } catch (Exception e) {
            dismissLoad();
            showMessage("网络异常");
            finish();
        }
    }


}
