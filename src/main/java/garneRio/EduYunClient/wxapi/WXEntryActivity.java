/*
 * Takes the result of a WeChat authorization request and carries it through to an app login. On
 * success, onResp exchanges the returned code over HTTPS for an access token and openid and stores
 * them in shared preferences. getWeiXinUserInfo then fetches the WeChat profile and saves it to
 * the local database before handing off to oneBtnLogin. If no one is logged in, oneBtnLogin looks
 * up an account by openid; otherwise it binds the openid to the current account. Once a uid is
 * known, the token and uid are stored and Net_login requests the user data, whose outcome comes
 * back through logon.
 */
package garneRio.EduYunClient.wxapi;

import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import garneRio.EduYunClient.AppKeyConfig;
import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.model.CheckUserExistsResult;
import garneRio.EduYunClient.model.OneBtnLoginEntity;
import garneRio.EduYunClient.model.WeiXinInfoEntity;
import garneRio.EduYunClient.model.WeiXinUserInfoEntity;
import garneRio.EduYunClient.model.WeiXinUserInfoEntityDBImpl;
import garneRio.EduYunClient.net.NetUtils;
import garneRio.EduYunClient.net.Net_login;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.login.BindingAccountActivity;
import garneRio.EduYunClient.ui.register.PerfectInfoActivity;
import garneRio.EduYunClient.ui.setting.AccountSafeActivity;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler,Net_login.onLoginListener{
	
	
	@Override
	public void onResp(BaseResp resp) {
		// Only SENDAUTH responses are handled, and only the three listed error codes. Everything
		// else falls through to super.onResp with no action.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				EduYunClientApp.getInstance(this).showMessage("登录失败");
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				EduYunClientApp.getInstance(this).showMessage("微信认证失败");
				break;
			case BaseResp.ErrCode.ERR_OK:
				//发送成功
				String code = ((SendAuth.Resp) resp).code;
				// This request trades the code from the auth response, together with the app id
				// and secret, for an entity holding the access token and openid.
				NetUtils.okGet("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + AppKeyConfig.WECHAT_ID + "&secret="
						+ AppKeyConfig.WECHAT_SECRET + "&code=" + code
						+ "&grant_type=authorization_code", null, new Callback<WeiXinInfoEntity>() {
					@Override
					public WeiXinInfoEntity parseNetworkResponse(Response response, int i) throws Exception {
						WeiXinInfoEntity weiXinInfoEntity = null;
						// A non-2xx reply returns null, which onResponse ignores, so the flow
						// stops there without a message.
						if (response.isSuccessful()) {
							JSONObject weiXin = new JSONObject(response.body().string());
							weiXinInfoEntity = new WeiXinInfoEntity(weiXin);
						}
						return weiXinInfoEntity;
					}

					@Override
					public void onError(Call call, Exception e, int i) {
						// A network failure closes the activity without telling the user.
						finish();
					}

					@Override
					public void onResponse(WeiXinInfoEntity weiXinInfoEntity, int i) {
						if (weiXinInfoEntity != null) {
							//保存微信授权返回的数据至sp
							FrameSharePreferenceUtil.saveObjectToSp(WXEntryActivity.this, "weixin_login", "weixin_info", weiXinInfoEntity);
							// The value stored under this key is the time of saving in
							// milliseconds as a string, not the token itself.
							FrameSharePreferenceUtil.saveStringToSp(WXEntryActivity.this, "weixin_login", "weixin_access_token", System.currentTimeMillis()+"");
							getWeiXinUserInfo(weiXinInfoEntity);
						}
					}
				});
				break;
			}
		}
		super.onResp(resp);
	}

	/**
	 * 获得微信用户信息
	 * @param weiXinInfoEntity
	 */
	private void getWeiXinUserInfo(final WeiXinInfoEntity weiXinInfoEntity) {
		// Uses the token and openid from the first exchange. The entity is final so the callback
		// can pass it on to oneBtnLogin after the profile arrives.
		NetUtils.okGet("https://api.weixin.qq.com/sns/userinfo?access_token="+weiXinInfoEntity.getAccess_token()+"&openid="+weiXinInfoEntity.getOpenid(),null,new Callback<WeiXinUserInfoEntity>() {
			@Override
			public WeiXinUserInfoEntity parseNetworkResponse(Response response, int i) throws Exception {
				WeiXinUserInfoEntity weiXinUserInfoEntity = null;
				if (response.isSuccessful()) {
					JSONObject weiXinUser = new JSONObject(response.body().string());
							weiXinUserInfoEntity = new WeiXinUserInfoEntity(weiXinUser);
				}
				return weiXinUserInfoEntity;
			}

			@Override
			public void onError(Call call, Exception e, int i) {

			}

			@Override
			public void onResponse(WeiXinUserInfoEntity weiXinUserInfoEntity, int i) {
				if(weiXinUserInfoEntity!=null){
					// Tags the profile with whatever uid BaseData holds at this moment, before any
					// login below has run.
					weiXinUserInfoEntity.setUid(BaseData.getInstance(WXEntryActivity.this).uid);
					//将个人信息保存至数据库
					WeiXinUserInfoEntityDBImpl.getInstance(WXEntryActivity.this).delete(weiXinUserInfoEntity);
					WeiXinUserInfoEntityDBImpl.getInstance(WXEntryActivity.this).insert(weiXinUserInfoEntity);
					oneBtnLogin(weiXinInfoEntity);
				}
			}

		});
	}

	/**
	 * 微信查询openid
	 */
	private void oneBtnLogin(WeiXinInfoEntity w) {
		// The login status decides between looking up an account by openid and binding the openid
		// to the account that is already signed in.
		if (!EduYunClientApp.getInstance(this).getLoginStatus()) {
			//之前没有登录微信或者切换账号，直接通过openid验证是否存在用户
			//checkuser，通过openid
			checkUser(w);
		} else {
			//之前已经成功登陆，可以绑定微信
			//微信checkuser，微信openid、0，本机uid、手机号、验证码
			OneBtnLoginEntity.oneWeiXinBtnLogin(this, 0, w.getOpenid(), 0, BaseData.getInstance(this).uid, "", EduYunClientApp.getInstance(this).getLoginStatus(), "", new CheckUserExistsResult.OnNetWorkResultListener<OneBtnLoginEntity>() {
				@Override
				public void onResult(OneBtnLoginEntity result, String message) {
					EduYunClientApp.getInstance(WXEntryActivity.this).showMessage(message);
					if (result == null)
						return;
					// The status is read again when the result arrives. The not-logged-in branch
					// therefore runs only if the status changed while the request was pending.
					if (EduYunClientApp.getInstance(WXEntryActivity.this).getLoginStatus()) {
						// A res of 1 writes the WeChat app id into BaseData's weixin field. The
						// account safety screen opens whatever res is.
						if (result.res == 1) {
							BaseData.getInstance(WXEntryActivity.this).weixin = AppKeyConfig.WECHAT_ID;
						}
						Intent intent = new Intent(WXEntryActivity.this, AccountSafeActivity.class);
						startActivity(intent);
					} else {
						// Same sequence as in checkUser: save the token, set the uid and an
						// account string made from it, then request the user data, whose outcome
						// reaches logon.
						TcpClient.saveToken(WXEntryActivity.this, result.token);
						BaseData.getInstance(WXEntryActivity.this).setUid(result.uid);
						BaseData.getInstance(WXEntryActivity.this).setAccount(result.uid + "");
						new Net_login(WXEntryActivity.this).requestUserData(result.uid);
					}
				}
			});
		}
	}

	private void checkUser(WeiXinInfoEntity weiXinInfoEntity) {
		CheckUserExistsResult.CheckUserIsExist(this,0,weiXinInfoEntity.getOpenid(),new CheckUserExistsResult.OnNetWorkResultListener<CheckUserExistsResult>() {
			@Override
			public void onResult(CheckUserExistsResult result, String message) {
				if (result != null) {
					// A positive uid means the openid already has an account and is logged in.
					// Zero sends the user to bind one. A negative uid does nothing.
					if (result.uid > 0) {
						TcpClient.saveToken(WXEntryActivity.this, result.token);
						BaseData.getInstance(WXEntryActivity.this).setUid(result.uid);
						BaseData.getInstance(WXEntryActivity.this).setAccount(result.uid + "");
						new Net_login(WXEntryActivity.this).requestUserData(result.uid);
					} else if (result.uid == 0) {
						Intent intent = new Intent(WXEntryActivity.this, BindingAccountActivity.class);
						startActivity(intent);
					}
				} else {
					// A null result means the check failed, so only its message is shown.
					EduYunClientApp.getInstance(WXEntryActivity.this).showMessage(message);
				}
			}
		});
	}

	@Override
	public void logon(int res, String msg) {
		// Handles codes 0, 1, 2, 4 and 5; any other res is ignored. Only code 0 finishes this
		// activity.
		switch (res) {
			case 0:
				startActivity(new Intent(this, HomeFragmentActivity.class));
				finish();
				break;
			case 4:
				// A code-4 message mentioning a too-simple password opens a dialog pointing the
				// user to password recovery. Other code-4 messages are shown as they are.
				if (msg.contains("密码过于简单")) {
					CommonDialogImpl.Build(WXEntryActivity.this).setMessage("您的密码过于简单，" +
							"请通过忘记密码修改密码后登录~").showLoginDialog();
				} else
					EduYunClientApp.getInstance(WXEntryActivity.this).showMessage(msg);
				break;
			case 2:
				EduYunClientApp.getInstance(WXEntryActivity.this).showMessage(msg);
				break;
			case 1:
				EduYunClientApp.getInstance(this).showMessage("数据异常");
				break;
			case 5:
				//完善信息
				Intent intent = new Intent(WXEntryActivity.this, PerfectInfoActivity.class);
				// PerfectInfoActivity is started with a boolean login extra set to true, and this
				// activity stays open behind it.
				intent.putExtra("login",true);
				startActivity(intent);
				break;
		}
	}
}
