/*
 * Drives the sign-in screen: it reads a phone number or account id and a password, checks them
 * locally, and passes the hashed password to Net_login, whose result comes back through logon.
 * onCreate builds the screen through init, prefills the last saved account, and handles an intent
 * flagged with INTENT_REPEAT by showing a reason and clearing the saved password. One click
 * listener routes the buttons by view id to sign-in, registration, password recovery, the WeChat
 * authorization request or the password-visibility toggle. The loading indicator started in Login
 * is shared state: logon reacts only while it is still showing.
 */
package garneRio.EduYunClient.ui.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.Net_login;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.password.PasswordActivity;
import garneRio.EduYunClient.ui.register.PerfectInfoActivity;
import garneRio.EduYunClient.ui.register.RegisterActivity;

public class LoginActivity extends BaseActivity implements Net_login.onLoginListener {
    public static final String INTENT_REPEAT = "repeat";
    public static final String INTENT_REASON = "reason";

    private EditText usernameText;
    private EditText passwordText;
    private ImageButton usernameClear;
    private ImageButton displayPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏，虚拟导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // The status and navigation bars are made translucent before setContentView, so the
            // layout draws behind them, and the light status bar mode keeps its icons readable
            // over a light background.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//透明导航栏
            setLightStatusBar(true);
        }
        setContentView(R.layout.activity_login);
        init();
        Intent intent = getIntent();
        // A caller that sets INTENT_REPEAT shows a server-supplied INTENT_REASON if one is
        // present, otherwise a generic invalid-status message after removing the push alias; in
        // both cases the stored password is cleared, while the account is kept so it can still be
        // prefilled.
        if (intent.getBooleanExtra(INTENT_REPEAT, false)) {//用户在其他地方登录提示
            String reason = intent.getStringExtra(INTENT_REASON);
            if (TextUtils.isEmpty(reason)) {
                CloudPushService service = PushServiceFactory.getCloudPushService();
                service.removeAlias(null, null);//重复登录离线断开连接
                showMessage(getString(R.string.error_login_status_invalid));
            } else
                showMessage(reason);
            BaseData.getInstance(this).clearPwd();
        }
        TextView tv_version_code = (TextView) findViewById(R.id.version_code);
        tv_version_code.setText("v " + ((EduYunClientApp) getApplication()).getAppVersionName());
    }

    private void init() {
        TextView tvCustomerRelate = (TextView) findViewById(R.id.login_relate_customer);
        tvCustomerRelate.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//文字添下划线
        usernameText = (EditText) findViewById(R.id.Login_username);
        usernameClear = (ImageButton) findViewById(R.id.Login_username_clear);
        // The clear button is shown only while the username field holds text, so an empty field
        // never offers a useless clear action.
        usernameText.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0)
                    usernameClear.setVisibility(View.GONE);
                else
                    usernameClear.setVisibility(View.VISIBLE);
            }
        });
        // This listener is attached before passwordText is assigned, which is fine because the
        // callback only runs after init has finished.
        usernameText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_UP half of the Enter key press is handled, so a single press
                // does not run the check twice; returning true consumes the key whether the check
                // passes or fails.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    String username = usernameText.getText().toString()
                            .trim();
                    if (TextUtils.isEmpty(username)) {
                        showMessage("手机号不能为空");
                    } else {
                        //软键盘【->】键盘事件
                        passwordText.requestFocus();
                    }
                    return true;
                } else
                    return false;
            }
        });
        // The saved account is prefilled after the text watcher is attached, so a non-empty
        // account also makes the clear button visible right away.
        String account = BaseData.getInstance(this).getAccount();
        if (!TextUtils.isEmpty(account))
            usernameText.setText(account);
        usernameClear.setOnClickListener(mUnDoubleClickListener);
        passwordText = (EditText) findViewById(R.id.Login_password);
        displayPwd = (ImageButton) findViewById(R.id.login_display_password);
        passwordText.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0)
                    displayPwd.setVisibility(View.GONE);
                else
                    displayPwd.setVisibility(View.VISIBLE);
            }
        });
        passwordText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // An empty password consumes the Enter key with a prompt; a non-empty one calls
                // Login and then returns false, so the event still reaches the field's default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    String password = passwordText.getText().toString()
                            .trim();
                    if (TextUtils.isEmpty(password)) {
                        showMessage("请输入密码");
                        return true;
                    }
                    Login();
                }
                return false;
            }
        });
        displayPwd.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.Login_loginbutton).setOnClickListener(
                mUnDoubleClickListener);
        View loginReg = findViewById(R.id.Login_registerbutton);
        // When isGaoxinshixiao is true the register entry is made INVISIBLE rather than GONE, so
        // it keeps its place in the layout, and no click listener is attached.
        if (EduYunClientApp.isGaoxinshixiao()) {
            loginReg.setVisibility(View.INVISIBLE);
        } else {
            loginReg.setVisibility(View.VISIBLE);
            loginReg.setOnClickListener(mUnDoubleClickListener);
        }
        findViewById(R.id.Login_forgetpasswordbutton).setOnClickListener(mUnDoubleClickListener);
        //微信登录
        View wecharLayout = findViewById(R.id.iv_weixin_layout);
        // The WeChat entry follows the same rule as the register button, so both are hidden or
        // shown together.
        if (EduYunClientApp.isGaoxinshixiao()) {
            wecharLayout.setVisibility(View.INVISIBLE);
        } else {
            wecharLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_weixin).setOnClickListener(mUnDoubleClickListener);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty username, then empty
     * password, then a password shorter than the password_length_min resource. The length check
     * uses the trimmed text, so with a minimum of 6, the input "  abc12 " trims to 5 characters
     * and gets the generic account-or-password error without any network call.
     */
    private void Login() {
        String username = usernameText.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            showMessage("请输入手机号或守护号");
            return;
        }
        String password = passwordText.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showMessage("请输入密码");
            return;
        }
        if (password.length() < getResources().getInteger(
                R.integer.password_length_min)) {
            showMessage(getString(R.string.error_acc_or_pwd_wrong));
            return;
        }
        // The loading indicator must be shown before the request, because logon ignores any result
        // that arrives while it is not showing.
        showLoad();
        // The value handed to Net_login is the result of EduYunClientApp.MD5Encrypt, not the typed
        // text.
        password = EduYunClientApp.MD5Encrypt(password);
        Net_login net_login = new Net_login(this);
        net_login.beginLogin(username, password);
    }

    /**
     * Clicks are dispatched by view id through this override of BaseActivity's hook; each case
     * covers one of the views init wires to mUnDoubleClickListener.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {

            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.Login_loginbutton:
                        Login();
                        break;
                    case R.id.Login_registerbutton:
                        startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                        break;
                    case R.id.Login_forgetpasswordbutton:
                        Intent intent = new Intent(LoginActivity.this, PasswordActivity.class);
                        // isLogonUI tells PasswordActivity that it was opened from the sign-in
                        // screen.
                        intent.putExtra("isLogonUI",true);
                        startActivity(intent);
                        break;
                    case R.id.Login_username_clear:
                        usernameText.setText("");
                        break;
                    case R.id.iv_weixin:
                        // Network availability is checked before the confirm dialog is built, so
                        // no WeChat authorization is tried while offline.
                        if (!Utility.isNetworkAvailable(LoginActivity.this)) {
                            showMessage(LoginActivity.this.getResources().getString(R.string.address_error));
                            return;
                        }
                        CommonDialog.Build(LoginActivity.this).setMessage(LoginActivity.this.getResources().getString(R.string.open_weixin)).
                                setConfirm(LoginActivity.this.getResources().getString(R.string.open), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The request is sent only if WeChat is installed and its
                                        // supported API level is at least the SDK's own level;
                                        // otherwise a not-available message is shown. The result
                                        // of sendReq is not handled here.
                                        if (!(EduYunClientApp.wxapi.isWXAppInstalled() && EduYunClientApp.wxapi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.SDK_INT)) {
                                            showMessage(getString(R.string.weixin_no));
                                        } else {
                                            SendAuth.Req req = new SendAuth.Req();
                                            req.scope = "snsapi_userinfo";
                                            req.state = "wechat_sdk_demo_test";
                                            EduYunClientApp.wxapi.sendReq(req);
                                        }
                                    }
                                }).showconfirm();
                        break;
                    case R.id.login_display_password://切换明文密文
                        // The toggle compares the exact input type. Hidden means TYPE_CLASS_TEXT |
                        // TYPE_TEXT_VARIATION_PASSWORD (0x01 | 0x80 = 0x81); the visible branch
                        // sets 0x90 with no class bit, so the next tap fails the equality check
                        // and restores 0x81. Changing the input type moves the cursor, so both
                        // branches put it back at the end of the text.
                        if (passwordText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
// 显示
                            displayPwd.setImageResource(R.drawable.showpassword);
                            passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
// 设置光标
                            passwordText.setSelection(passwordText.getText().length());
                        } else {
                            displayPwd.setImageResource(R.drawable.hidepassword);
                            passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
// 隐藏
// 设置光标
                            passwordText.setSelection(passwordText.getText().length());
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void logon(int code, String desc) {
        // If the loading indicator has already been dismissed, the result is dropped entirely, so
        // a late reply cannot open the home screen or show a message.
        if (isloading()) {
            dismissLoad();
            // Code 0 opens the home screen and finishes this activity, so Back does not return to
            // sign-in. Codes 1, 2 and 4 only show messages. Code 5 opens PerfectInfoActivity with
            // login=true but keeps this activity underneath. Any other code just dismisses the
            // indicator.
            switch (code) {
                case 0:
                    startActivity(new Intent(this, HomeFragmentActivity.class));//登录成功
                    finish();
                    break;
                case 2:
                    showMessage(desc);
                    break;
                case 4:
                    // For code 4, a desc containing the too-simple-password phrase opens a login
                    // dialog that points the user to password recovery; any other code 4 desc is
                    // shown as a plain message.
                    if (desc.contains("密码过于简单"))
                        CommonDialogImpl.Build(this).setMessage("您的密码过于简单，请通过忘记密码修改密码后登录~").showLoginDialog();
                    else
                        showMessage(desc);
                    break;
                case 1://数据异常
                    showMessage("数据异常");
                    break;
                case 5:
                    Intent intent = new Intent(this, PerfectInfoActivity.class);
                    intent.putExtra("login", true);
                    startActivity(intent);
                    break;
            }
        }
    }
}
