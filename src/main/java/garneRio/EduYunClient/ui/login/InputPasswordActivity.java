/*
 * Takes a password for the uid passed in the intent, logs in through the WeChat one-button login,
 * then loads the user's data and reacts to the outcome. The click handler hashes the password and
 * calls oneWeiXinBtnLogin. On success it stores the token, the uid and the hashed password, then
 * asks a Net_login instance for user data. logon, the Net_login.onLoginListener callback, picks
 * the final screen from a result code.
 */
package garneRio.EduYunClient.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.model.CheckUserExistsResult;
import garneRio.EduYunClient.model.OneBtnLoginEntity;
import garneRio.EduYunClient.model.WeiXinInfoEntity;
import garneRio.EduYunClient.net.Net_login;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.register.PerfectInfoActivity;

/**
 * 账户录入界面
 */
public class InputPasswordActivity extends BaseTitleActivity implements Net_login.onLoginListener {
    private long uid;
    private EditText mEdit_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_password);
        // Defaults to 0 when the extra is missing; BindingAccountActivity passes the uid it got
        // from the server.
        uid=getIntent().getLongExtra("uid",0);
        mEdit_number=findViewById(R.id.et_number);

        findViewById(R.id.btn_next).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.input_password));
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                String number=mEdit_number.getText().toString().trim();
                if (StringFormatUtil.isStringEmpty(number)){
                    showMessage(getResources().getString(R.string.please_input_password));
                }else if (number.length()<getResources().getInteger(R.integer.password_length_min)){
                    showMessage("输入长度为6~16位的密码！");
                }else {
                    // The password is MD5-hashed once, and that same hash is sent to the server,
                    // saved with the account and given to Net_login, so all three use the same
                    // value.
                    final String pwd = EduYunClientApp.MD5Encrypt(number);
                    showLoad();
                    // The WeChat profile stored in the weixin_login preferences under weixin_info
                    // supplies the openid for the login request.
                    WeiXinInfoEntity weiXinInfoEntity= (WeiXinInfoEntity) FrameSharePreferenceUtil.getObjectSpParams(InputPasswordActivity.this, "weixin_login","weixin_info");
                    OneBtnLoginEntity.oneWeiXinBtnLogin(InputPasswordActivity.this, 0, weiXinInfoEntity.getOpenid(), 0, uid,
                            "", EduYunClientApp.getInstance(InputPasswordActivity.this).getLoginStatus(),
                            pwd, new CheckUserExistsResult.OnNetWorkResultListener<OneBtnLoginEntity>() {
                                @Override
                                public void onResult(OneBtnLoginEntity entity, String message) {
                                    dismissLoad();
                                    // The token, the uid, the account name (the uid as text) and
                                    // the hashed password are all saved before requestUserData
                                    // runs; its outcome comes back through logon.
                                    if (entity!=null){
                                        showMessage(message);
                                        TcpClient.saveToken(InputPasswordActivity.this, entity.token);
                                        BaseData.getInstance(InputPasswordActivity.this).setUid(entity.uid);
                                        BaseData.getInstance(InputPasswordActivity.this).setAccount(entity.uid + "");
                                        BaseData.getInstance(InputPasswordActivity.this).SaveAccount(pwd);
                                        // Net_login is built with this activity, which implements
                                        // onLoginListener; password is set before requestUserData
                                        // is called.
                                        Net_login net_login = new Net_login(InputPasswordActivity.this);
                                        net_login.password = pwd;
                                        net_login.requestUserData(entity.uid);
                                    }else {
                                        showMessage(message);
                                    }
                                }
                            });
                }
            }
        };
    }

    /**
     * Handles the final login result. Code 0 opens HomeFragmentActivity and finishes this screen,
     * so back does not return here. Code 1 shows a data error and code 2 shows the message. Code 4
     * shows a dialog pointing to the forgot-password route when the message says the password is
     * too simple, and otherwise shows the message. Code 5 opens PerfectInfoActivity with login set
     * to true and keeps this screen. Any other code is ignored.
     */
    @Override
    public void logon(int code, String message) {
        switch (code){
            case 0://登录成功
                startActivity(new Intent(InputPasswordActivity.this, HomeFragmentActivity.class));
                finish();
                break;
            case 2:
                showMessage(message);
                break;
            case 4:
                if (message.contains("密码过于简单")) {
                    CommonDialogImpl.Build(InputPasswordActivity.this).setMessage("您的密码过于简单，请通过忘记密码修改密码后登录~").showLoginDialog();
                } else
                    showMessage(message);
                break;
            case 1://数据异常
                showMessage("数据异常");
                break;
            case 5:
                Intent intent = new Intent(InputPasswordActivity.this, PerfectInfoActivity.class);
                intent.putExtra("login", true);
                startActivity(intent);
                break;
        }
    }
}
