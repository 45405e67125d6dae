/*
 * Handles a phone number that is not yet registered, reached after a WeChat login. The screen
 * masks the number, requests an SMS code and runs a one-second countdown on mHandler. It then
 * submits the code, an MD5 password and the stored WeChat openid in one request. On success it
 * saves the token, uid, account and password and asks Net_login for user data. logon(), the
 * onLoginListener callback, routes the result codes that come back. getmHandler() must run before
 * any countdown, because refreshUiForGetVerificationCode and onLocalTimer both post to mHandler.
 */
package garneRio.EduYunClient.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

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
 * 验证手机未注册的情况下
 */
public class VerifyPhoneNoRegisterActivty extends BaseTitleActivity implements Net_login.onLoginListener {

    /**
     * Parsed from the "tel" intent extra. Used both for masking the number on screen and as the
     * target of the code and login requests.
     */
    private Long tel;

    private ImageButton ib_pwd;
    private TextView mTextView;
    private EditText mEdit_pwd;
    private EditText mEdit_code;
    // true while the password is hidden; the field starts hidden (textPassword), so the eye's first tap shows it
    private boolean display_pwd = true;
    private Button codeButton;

    int timeSec;//倒计时秒数
    /**
     * The message code the countdown posts to itself. dispatchMessage only reacts to this value.
     */
    private static final int NOT_CLICKABLE = 101010;
    /**
     * Created in onCreate by getmHandler(). A countdown started before then would hit a null
     * handler.
     */
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone_no_register);
        // Runs first so mHandler exists before any click can start the countdown.
        getmHandler();
        tel = Long.valueOf(getIntent().getStringExtra("tel"));//手机号
        findViewById(R.id.btn_next).setOnClickListener(mUnDoubleClickListener);
        codeButton = (Button) findViewById(R.id.register_next_step);
        mTextView = (TextView) findViewById(R.id.textView);
        String num = String.valueOf(tel);
        // Assumes an 11-digit number. For 13812345678, telHead is "138" and substring(7,11) gives
        // telTail "5678", which fill the binding_phone_tip format. A shorter number makes
        // substring throw.
        String telHead = num.substring(0, 3);
        String telTail = num.substring(7, 11);
        mTextView.setText(getResources().getString(R.string.binding_phone_tip, telHead, telTail));
        ib_pwd = (ImageButton) findViewById(R.id.iv_password);
        mEdit_code = (EditText) findViewById(R.id.please_enter_checkcode);
        mEdit_pwd = (EditText) findViewById(R.id.please_enter_password);
        ib_pwd.setOnClickListener(mUnDoubleClickListener);
        codeButton.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.verify_phone));
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // One listener serves three views: the submit button, the password eye and the get-code
        // button. UnDoubleClickListenerEx filters repeated taps.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_next://下一步
                        String code = mEdit_code.getText().toString().trim();
                        final String pwd = mEdit_pwd.getText().toString().trim();
                        if (StringFormatUtil.isStringEmpty(code)) {
                            showMessage(getResources().getString(R.string.please_verification_code));//请输入验证码
                            return;
                        }
                        if (StringFormatUtil.isStringEmpty(pwd)) {
                            showMessage(getResources().getString(R.string.please_input_password));//请输入密码
                            return;
                        }
                        // Rejects passwords shorter than the password_length_min resource, after
                        // the empty checks have passed.
                        if (pwd.length() < getResources().getInteger(R.integer.password_length_min)) {
                            showMessage("输入长度为6~16位的密码！");
                            return;
                        }
                        showLoad();
                        // Only the MD5 digest is sent and stored. The plain password never leaves
                        // this method.
                        final String pwd_str = EduYunClientApp.MD5Encrypt(pwd);
                        // Reads the WeChat profile saved under the weixin_login / weixin_info
                        // keys. Its openid is sent with the phone, code and login status.
                        WeiXinInfoEntity info = (WeiXinInfoEntity) FrameSharePreferenceUtil.getObjectSpParams(VerifyPhoneNoRegisterActivty.this, "weixin_login", "weixin_info");
                        OneBtnLoginEntity.oneWeiXinBtnLogin(VerifyPhoneNoRegisterActivty.this, 0, info.getOpenid(), tel, 0, code, EduYunClientApp.getInstance(VerifyPhoneNoRegisterActivty.this).getLoginStatus(), pwd_str, new CheckUserExistsResult.OnNetWorkResultListener<OneBtnLoginEntity>() {
                            @Override
                            public void onResult(OneBtnLoginEntity result, String reason) {
                                dismissLoad();
                                // A non-null result means the account was bound. The token and uid
                                // must be saved before requestUserData so the follow-up request
                                // can use them.
                                if (result != null) {
                                    showMessage(reason);
                                    TcpClient.saveToken(VerifyPhoneNoRegisterActivty.this, result.token);
                                    BaseData.getInstance(VerifyPhoneNoRegisterActivty.this).setUid(result.uid);
                                    BaseData.getInstance(VerifyPhoneNoRegisterActivty.this).setAccount(result.uid + "");
                                    //保存账号密码
                                    BaseData.getInstance(VerifyPhoneNoRegisterActivty.this).SaveAccount(pwd_str);
                                    // Passing this activity as the listener makes the outcome
                                    // arrive in logon(). login.password is set before the request
                                    // is made.
                                    Net_login login = new Net_login(VerifyPhoneNoRegisterActivty.this);
                                    login.password = pwd_str;
                                    login.requestUserData(result.uid);
                                } else {
                                    showMessage(reason);
                                }
                            }
                        });
                        break;
                    case R.id.iv_password:
                        // Flips between the two text variations and swaps the eye icon to match.
                        if (!display_pwd) {
                            display_pwd = true;
                            mEdit_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            ib_pwd.setBackgroundResource(R.drawable.hidepassword);
                            // Moves the cursor back to the end, since changing the input type can
                            // reset the selection.
                            mEdit_pwd.setSelection(mEdit_pwd.getText().length());
                        } else {
                            display_pwd = false;
                            mEdit_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            ib_pwd.setBackgroundResource(R.drawable.showpassword);
                            mEdit_pwd.setSelection(mEdit_pwd.getText().length());
                        }
                        break;
                    case R.id.register_next_step:
                        // Sends the code to the number passed in from the previous screen, not to
                        // anything typed here.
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
                // The server reason is always shown, even when the result is null. The res switch
                // may then show a second, more specific message.
                showMessage(reason);
                dismissLoad();
                if (result != null) {
                    // Only res 1 starts the countdown, and -2 opens a dialog. Any res value not
                    // listed shows only the reason.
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
        // Disables the button so no second code request can start while counting down.
        // onLocalTimer re-enables it when the count runs out.
        codeButton.setEnabled(false);
        timeSec = getResources().getInteger(R.integer.verificationcode_length1);
        codeButton.setText(timeSec + "s");
        codeButton.setTextColor(getResources().getColor(R.color.common_text_black_color));
        // The first tick comes one second later. Each tick re-posts itself until timeSec reaches
        // 0.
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
        mHandler = new Handler() {
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                // super.dispatchMessage runs first, then only NOT_CLICKABLE messages advance the
                // countdown.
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
        // If the resource were 3, the button shows 3s, 2s, 1s, 0s one second apart. On the next
        // tick it is re-enabled as "重新获取", so the full cycle takes timeSec+1 ticks.
        if (timeSec > 0) {
            timeSec -= 1;
            codeButton.setText(timeSec + "s");
            mHandler.sendEmptyMessageDelayed(NOT_CLICKABLE, 1000);
        } else {
            codeButton.setEnabled(true);
            codeButton.setTextColor(getResources().getColor(R.color.app_common_color));
            codeButton.setText("重新获取");
        }
    }

    @Override
    public void logon(int result, String reason) {
        // Result codes not listed here, such as 3, are ignored without any message.
        switch (result) {
            case 0://登录成功
                // finish() removes this screen, so back from home does not return to verification.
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
                // Code 4 opens the forgot-password dialog only when the reason text matches.
                // Otherwise the reason is shown as a plain message.
                if (reason.contains("密码过于简单")) {
                    CommonDialogImpl.Build(VerifyPhoneNoRegisterActivty.this).setMessage("您的密码过于简单，请通过忘记密码修改密码后登录~").showLoginDialog();
                } else {
                    showMessage(reason);
                }
                break;
            case 5:
                // login=true tells PerfectInfoActivity it was opened from the login flow. This
                // screen is not finished, so back returns here.
                Intent perfectIntent = new Intent(this, PerfectInfoActivity.class);
                perfectIntent.putExtra("login", true);
                startActivity(perfectIntent);
                break;
        }
    }
}
