/*
 * Drives phone-number sign-up as a chain of three TCP requests that all report to one listener,
 * which picks a handler by each result's subcommand. Tapping the code button validates the number
 * and asks the server to send a code. If that succeeds, a one-second Handler countdown disables
 * the button. Tapping complete validates every field and the agreement box, then sends the code
 * for checking, with the phone and raw password carried along as a Pair. A passing check starts
 * the register request, and a result above 1 opens the profile screen with the phone and password.
 */
package garneRio.EduYunClient.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class RegisterActivity extends BaseTitleActivity {
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText pwdEdit;
    private EditText confirmPwdEdit;
    private Button codeButton;
    CheckBox agreeBox;
    /**
     * Message code used both to schedule and to recognise countdown ticks; the Handler handles no
     * other code.
     */
    private static final int NOT_CLICKABLE = 101010;
    Handler mHandler;
    /**
     * Seconds left in the resend countdown. It is set from a resource when a code is sent and
     * drops by one per tick.
     */
    int timeSec;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Must run before any response can start the countdown, because
        // refreshUiForGetVerificationCode posts to mHandler.
        getmHandler();
        init();
    }

    private void init() {
        agreeBox = (CheckBox) findViewById(R.id.regester_img_check);
        phoneEdit = (EditText) findViewById(R.id.register_phone);
        codeEdit = (EditText) findViewById(R.id.please_enter_checkcode);
        pwdEdit = (EditText) findViewById(R.id.setting_password);
        confirmPwdEdit = (EditText) findViewById(R.id.please_confrim);
        codeButton = (Button) findViewById(R.id.register_next_step);
        // The three links and the code button share one debounced listener, which routes each
        // click by view id.
        findViewById(R.id.regester_text).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.register_cooperation).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.register_complete).setOnClickListener(mUnDoubleClickListener);
        codeButton.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Ids not listed here are ignored.
                switch (v.getId()) {
                    case R.id.register_next_step:
                        getVerificationCode(phoneEdit.getText().toString().trim());
                        break;
                    case R.id.regester_text:
                        ActivityWebIntentData activityWebIntentData = new ActivityWebIntentData();
                        //网络本地网站也可以直接载入本地文件，放在解析的路径/assets目录下
                        activityWebIntentData.url = "file:///android_asset/protocol.html";
                        activityWebIntentData.title="用户服务及隐私协议";
                        WebViewActivity.webActivity(RegisterActivity.this, activityWebIntentData);
                        break;
                    case R.id.register_cooperation:
                        Intent intent = new Intent();
                        intent.setClass(RegisterActivity.this,RegestercptionActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.register_complete:
                        // Only the phone and both passwords are passed in; register reads the code
                        // field itself.
                        register(phoneEdit.getText().toString().trim(), pwdEdit.getText().toString().trim(), confirmPwdEdit.getText().toString().trim());
                        break;
                }
            }
        };
    }

    /**
     * Rejects an empty number, then a malformed one, each with a message. Only a number that
     * passes both checks reaches the network.
     */
    private void getVerificationCode(String phone) {
        if (TextUtils.isEmpty(phone)) {
            showMessage("手机号码不能为空！");
            return;
        }
        if (!StringFormatUtil.isMobileNumber(phone)) {
            showMessage("请输入正确的手机号码！");
            return;
        }
        requestGetVerificationCode(phone);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one message shows. For
     * example, a 5-character password fails the length check before the confirm field is read. The
     * easy-password check uses confirmPwd, which equals pwd by that point.
     */
    private void register(String phone, String pwd, String confirmPwd) {
        if (TextUtils.isEmpty(phone)) {
            showMessage("手机号码不能为空！");
            return;
        }
        if (!StringFormatUtil.isMobileNumber(phone)) {
            showMessage("请输入正确的手机号码！");
            return;
        }
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showMessage("请填写验证码！");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            showMessage("请填写密码！");
            return;
        }
        // Bounds are inclusive: 6 and 16 characters pass, 5 and 17 do not.
        if (pwd.length() < 6 || pwd.length() > 16) {
            showMessage("输入长度为6~16位的密码！");
            return;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            showMessage("请填写确认密码！");
            return;
        }
        if (!pwd.equals(confirmPwd)) {
            showMessage("两次密码不一致！");
            return;
        }
        if (StringFormatUtil.isEasyPwd(confirmPwd)) {
            showMessage("密码过于简单，请重新设置");
            return;
        }
        if (!agreeBox.isChecked()) {
            showMessage("请确认您已同意用户服务及隐私协议");
            return;
        }
        // The password is not sent here; it travels only in the Pair until the code is accepted.
        requestCheckVerificationCode(phone, code, pwd);
    }

    private void requestGetVerificationCode(String phone) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", 0);
            object.put("tel", phone);
            object.put("type", 0);
            // The network check comes after the JSON is built, so an offline tap shows a message
            // and sends nothing.
            if (!Utility.isNetworkAvailable(this)) {
                showMessage("网络异常");
                return;
            }
            // 5 matches the listener case that routes to onResponseGetVerificationCode. No loading
            // dialog is shown for this request.
            new TcpClient(this, 3, 5, object.toString(), tcpListener).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestCheckVerificationCode(String phone, String verifyCode, String pwd) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", 0);
            object.put("tel", phone);
            object.put("validate_code", verifyCode);
            object.put("type", 0);
            if (!Utility.isNetworkAvailable(this)) {
                showMessage("网络异常");
                return;
            }
            showLoad();
            // The Pair is read back from the result's extend in onResponseCheckVerificationCode
            // and cast to the same type to start registration.
            new TcpClient(this, 3, 6, object.toString(), new Pair<>(phone, pwd), tcpListener).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestRegister(String phone, String pwd) {
        try {
            JSONObject object = new JSONObject();
            // tel is sent as a number, so parseLong depends on the earlier mobile-number check.
            // The password goes only through EduYunClientApp.MD5Encrypt.
            object.put("tel", Long.parseLong(phone));
            object.put("pwd", EduYunClientApp.MD5Encrypt(pwd));
            showLoad();
            new TcpClient(this, 3, 30, object.toString(), new Pair<>(phone, pwd), tcpListener).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * All three requests share this listener. dismissLoad runs on every result, then the
     * subcommand picks the handler; any other subcommand is ignored.
     */
    onTcpListener tcpListener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult tcpResult) {
            dismissLoad();
            switch (tcpResult.getSubcommond()) {
                case 5:
                    onResponseGetVerificationCode(tcpResult);
                    break;
                case 6:
                    onResponseCheckVerificationCode(tcpResult);
                    break;
                case 30:
                    onResponseRegister(tcpResult);
                    break;
            }
        }
    };

    /**
     * Builds a new Handler on each call and stores it in mHandler. Because it is created from
     * onCreate it uses the main thread's Looper and can update views. NOT_CLICKABLE messages reach
     * onLocalTimer after the default dispatch.
     */
    public Handler getmHandler() {
        mHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {
                    case NOT_CLICKABLE:
                        onLocalTimer();
                        break;
                }
            }
        };
        return mHandler;
    }

    /**
     * Each tick decrements and reschedules itself until timeSec is 0. Example: at 1 the tick shows
     * 0s and posts once more, and the next tick restores the button with retry text. The button
     * therefore shows 0s for one second.
     */
    private void onLocalTimer() {
        if (timeSec <= 0) {
            codeButton.setEnabled(true);
            codeButton.setTextColor(getResources().getColor(R.color.app_common_color));
            codeButton.setText("重新获取");
        } else {
            timeSec--;
            codeButton.setText(timeSec + "s");
            mHandler.sendEmptyMessageDelayed(NOT_CLICKABLE, 1000);
        }
    }

    private void onResponseCheckVerificationCode(TcpResult result) {
        try {
            JSONObject jsonObject = new JSONObject(result.getContent());
            // optInt yields 0 when res is absent, and 0 is the passing branch here.
            int res = jsonObject.optInt("res");
            if (res == 0) {//验证码验证通过
                try {
                    // Any failure in the cast or the register request is only logged, and the user
                    // stays on this screen.
                    Pair<String, String> extend = (Pair<String, String>) result.getExtend();
                    requestRegister(extend.first, extend.second);//接着向服务端请求注册
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (res < 0) {
                showMessage(jsonObject.optString("message"));
            } else {
                showMessage("验证码错误");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onResponseGetVerificationCode(TcpResult result) {
        try {
            JSONObject jsonObject = new JSONObject(result.getContent());
            int res = jsonObject.optInt("res");
            // Codes outside -3 to 1 fall through with no message. Only 1 starts the countdown.
            switch (res) {
                case -3://验证码发送失败
                    showMessage("验证码发送失败");
                    break;
                case -2://系统内已存在
                    showPhoneExists();
                    break;
                case -1:
                    showMessage("您的操作过于频繁，请稍候再试！");
                    break;
                case 0://没有数据
                    showMessage("该手机号不存在");
                    break;
                case 1:
                    refreshUiForGetVerificationCode();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onResponseRegister(TcpResult result) {
        // When isSuccessed is false, the content string itself is shown as the message.
        if (result.isSuccessed()) {
            try {
                // Content must parse as a plain number. For example, "-5" opens the phone-exists
                // dialog, while 0 or 1 reach the final other-error branch. Parse failures are only
                // logged.
                long res = Long.parseLong(result.getContent());
                if (res > 1) {
                    showMessage("注册成功");
                    Pair<String, String> pair = (Pair<String, String>) result.getExtend();
                    Intent intent = new Intent();
                    intent.putExtra("res", res);
                    intent.putExtra("phone", pair.first);
                    intent.putExtra("pwd", pair.second);
                    intent.setClass(RegisterActivity.this, PerfectInfoActivity.class);
                    startActivity(intent);
                    // finish removes this screen, so going back from the profile screen does not
                    // return to the sign-up form.
                    finish();
                } else if (res == -1) {
                    showMessage("当前无可用帐号发放");
                } else if (res == -2) {
                    showMessage("用户不存在");
                } else if (res == -3) {
                    showMessage("密码错误");
                } else if (res == -4) {
                    showMessage("账户被锁定");
                } else if (res == -5) {
                    showPhoneExists();
                } else if (res == -6) {
                    showMessage("电话号码已存在");
                } else if (res == -7) {
                    showMessage("电话号码非法");
                } else if (res == -8) {
                    showMessage("发送验证码错误");
                } else if (res == -9) {
                    showMessage("验证码验证错误");
                } else if (res == -10) {
                    showMessage("修改信息错误");
                } else if (res == -11) {
                    showMessage("邮箱已经存在");
                } else if (res == -12) {
                    showMessage("原始密码不匹配");
                } else if (res == -13) {
                    showMessage("授权已存在");
                } else if (res == -14) {
                    showMessage("不存在该应用授权");
                } else {
                    showMessage("其他错误");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showMessage(result.getContent());
        }
    }

    protected void refreshUiForGetVerificationCode() {
        // Locks the number while the countdown runs, so it stays the one the code was sent to.
        phoneEdit.setEnabled(false);
        codeButton.setEnabled(false);
        // Example: if the resource is 60, the button shows 60s now and 59s after the first tick a
        // second later.
        timeSec = getResources().getInteger(R.integer.verificationcode_length1);
        codeButton.setText(timeSec + "s");
        codeButton.setTextColor(getResources().getColor(R.color.common_text_black_color));
        mHandler.sendEmptyMessageDelayed(NOT_CLICKABLE, 1000);//启动计时器
    }

    private void showPhoneExists() {
        // Shared by the code-request -2 result and the register -5 result.
        CommonDialog.Build(this).setMessage("电话号码已存在").setClose("知道了", null).showclose();
    }

    @Override
    public void initTitle() {
        this.setTitleMiddle("注册");
        this.setDefaultBack();
    }
}
