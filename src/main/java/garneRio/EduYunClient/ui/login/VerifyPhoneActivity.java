/*
 * Verifies the user's phone number with an SMS code and then finishes a WeChat-linked login.
 * onCreate reads the phone number and optional uid from the Intent and attaches one click listener
 * to both buttons, which tells them apart by view id. The code button asks the server to send a
 * code. On success it starts a one-second countdown that loops between
 * refreshUiForGetVerificationCode, mHandler and onLocalTimer through the shared timeSec field. The
 * next button sends the stored WeChat openid, uid and entered code. On success it saves the
 * session and calls requestUserData, whose outcome comes back through logon.
 */
package garneRio.EduYunClient.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.model.CheckUserExistsResult;
import garneRio.EduYunClient.model.OneBtnLoginEntity;
import garneRio.EduYunClient.model.SendValidatecodeEntity;
import garneRio.EduYunClient.model.WeiXinInfoEntity;
import garneRio.EduYunClient.net.Net_login;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.register.PerfectInfoActivity;

/**
 * 验证手机号界面
 */
public class VerifyPhoneActivity extends BaseTitleActivity implements Net_login.onLoginListener {
    private long tel;
    private EditText mEdit_code;
    private long uid;//uid存在，输入验证码登录
    private Button codeButton;

    /**
     * Seconds left before the code button is re-enabled; only refreshUiForGetVerificationCode sets
     * it and only onLocalTimer lowers it.
     */
    int timeSec;//倒计时秒数
    /**
     * The countdown messages use this value as their what field, so the handler can tell them
     * apart from any other message.
     */
    private static final int NOT_CLICKABLE = 101010;
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        // The handler is created before any countdown can start, because
        // refreshUiForGetVerificationCode posts to mHandler without a null check.
        getmHandler();
        // Long.valueOf throws NumberFormatException when the "tel" extra is missing or not
        // numeric, so the caller must always pass it as a digit string.
        tel = Long.valueOf(getIntent().getStringExtra("tel"));
        // Defaults to 0 when the caller passes no uid, and is forwarded unchanged to the login
        // request.
        uid = getIntent().getLongExtra("uid", 0);
        findViewById(R.id.btn_next).setOnClickListener(mUnDoubleClickListener);
        mEdit_code = (EditText) findViewById(R.id.please_enter_checkcode);
        codeButton = (Button) findViewById(R.id.register_next_step);
        codeButton.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.verify_phone));//验证手机号
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_next:
                        // The code is trimmed, so input made only of spaces counts as empty and no
                        // request is sent.
                        String code = mEdit_code.getText().toString().trim();
                        if (StringFormatUtil.isStringEmpty(code)) {
                            showMessage(getResources().getString(R.string.please_verification_code));//请输入验证码
                            return;
                        }
                        showLoad();
                        // The WeChat profile is read back from shared preferences under the
                        // "weixin_login" file and "weixin_info" key; only its openid is used here.
                        WeiXinInfoEntity info = (WeiXinInfoEntity) FrameSharePreferenceUtil.getObjectSpParams(VerifyPhoneActivity.this, "weixin_login", "weixin_info");
                        OneBtnLoginEntity.oneWeiXinBtnLogin(VerifyPhoneActivity.this, 0, info.getOpenid(), 0, uid, code, EduYunClientApp.getInstance(VerifyPhoneActivity.this).getLoginStatus(), "", new CheckUserExistsResult.OnNetWorkResultListener<OneBtnLoginEntity>() {
                            @Override
                            public void onResult(OneBtnLoginEntity result, String reason) {
                                dismissLoad();
                                if (result != null) {
                                    showMessage(reason);
                                    // The token, uid and account are stored before requestUserData
                                    // runs, so that later requests can read them; the result of
                                    // that request arrives in logon.
                                    TcpClient.saveToken(VerifyPhoneActivity.this, result.token);
                                    BaseData.getInstance(VerifyPhoneActivity.this).setUid(result.uid);
                                    BaseData.getInstance(VerifyPhoneActivity.this).setAccount(result.uid + "");
                                    new Net_login(VerifyPhoneActivity.this).requestUserData(result.uid);
                                } else {
                                    // On failure the loading view is already dismissed above, so
                                    // the user can edit the code and try again.
                                    showMessage(reason);
                                }
                            }
                        });
                        break;
                    case R.id.register_next_step:
                        // The code is always sent to the number passed in the Intent, not to
                        // anything the user typed on this screen.
                        requestGetVerificationCode(tel);
                        break;
                }
            }
        };
    }

    /**
     * 请求获取验证码
     *
     * @param phone 手机号
     */
    private void requestGetVerificationCode(long phone) {
        showLoad();
        SendValidatecodeEntity.sendVaildateCode(this, phone, new CheckUserExistsResult.OnNetWorkResultListener<SendValidatecodeEntity>() {
            @Override
            public void onResult(SendValidatecodeEntity result, String reason) {
                // The server's reason is shown first for every reply, even a null one, so a known
                // res code can put a second message on top of it.
                showMessage(reason);
                dismissLoad();
                if (result != null) {
                    // Only res 1 starts the countdown; res values outside 1 to -3 show only the
                    // reason.
                    switch (result.res) {
                        case 1:
                            refreshUiForGetVerificationCode();
                            break;
                        case 0:
                            showMessage("该手机号不存在");
                            break;
                        case -1:
                            showMessage("您的操作过于频繁，请稍候再试！");
                            break;
                        case -2:
                            showPhoneExists();
                            break;
                        case -3:
                            showMessage("验证码发送失败");
                            break;
                    }
                }
            }
        });
    }


    /**
     * 获取验证码按钮状态修改，并开始启动定时器
     */
    protected void refreshUiForGetVerificationCode() {
        codeButton.setEnabled(false);
        // Example: if the resource value is 60, the button shows "60s" and the first tick comes
        // one second later.
        timeSec = getResources().getInteger(R.integer.verificationcode_length1);
        codeButton.setText(timeSec + "s");
        codeButton.setTextColor(getResources().getColor(R.color.common_text_black_color));
        mHandler.sendEmptyMessageDelayed(NOT_CLICKABLE, 1000);
    }

    /*
    电话号码已存在弹窗
     */
    private void showPhoneExists() {
        CommonDialog.Build(this).setMessage("电话号码已存在").setClose("知道了", null).showclose();
    }

    /*
   Handler获取的方法
    */
    public Handler getmHandler() {
        // The handler is built with the no-argument constructor, so it is tied to the looper of
        // the thread that calls getmHandler, here the main thread from onCreate.
        mHandler = new Handler() {
            public void dispatchMessage(Message msg) {
                // The countdown check runs after super.dispatchMessage, so a message still reaches
                // its normal handling before a tick is processed.
                super.dispatchMessage(msg);
                if (msg.what == NOT_CLICKABLE) {
                    onLocalTimer();
                }
            }
        };
        return mHandler;
    }

    /*
    开始计时
     */
    private void onLocalTimer() {
        // Trace from 2: ticks show "1s" and then "0s", and the next tick takes the else branch. So
        // a start value of N keeps the button disabled for N+1 seconds.
        if (timeSec > 0) {
            timeSec -= 1;
            codeButton.setText(timeSec + "s");
            // Each tick posts the next one, so exactly one countdown message is pending until
            // timeSec reaches 0.
            mHandler.sendEmptyMessageDelayed(NOT_CLICKABLE, 1000);
        } else {
            codeButton.setEnabled(true);
            codeButton.setTextColor(getResources().getColor(R.color.app_common_color));
            codeButton.setText("重新获取");
        }
    }

    @Override
    public void logon(int result, String reason) {
        // Result values 3 and any other unlisted value are ignored, so the user stays on this
        // screen.
        switch (result) {
            case 0://登录成功
                startActivity(new Intent(this, HomeFragmentActivity.class));
                finish();
                break;
            case 1://接口返回的数据不正常
                showMessage("数据异常");
                break;
            case 2://登录异常
                showMessage(reason);
                break;
            case 4://密码过于简单
                // Code 4 opens the dialog only when the reason mentions a simple password; any
                // other reason is shown as a plain message.
                if (reason.contains("密码过于简单")) {
                    CommonDialogImpl.Build(VerifyPhoneActivity.this).setMessage("您的密码过于简单，请通过忘记密码修改密码后登录~").showLoginDialog();
                } else {
                    showMessage(reason);
                }
                break;
            case 5:
                // Unlike code 0, this opens the profile-completion screen without calling finish,
                // so this activity stays on the back stack.
                Intent perfectIntent = new Intent(this, PerfectInfoActivity.class);
                perfectIntent.putExtra("login", true);
                startActivity(perfectIntent);
                break;
        }
    }
}
