/*
 * Runs a two-stage pay-password setup. The first stage requests an SMS code and checks it, and the
 * second stage collects and submits a new password. The uid extra decides the type value sent with
 * both code requests. Every TCP reply goes to tcpListener, which picks a response method by its
 * subcommand. The calls must run in order: request a code (5), check it (6), which reveals the
 * password layout and may replace uid, then submit the password (99). A main-looper Handler with
 * message 1111 drives the resend countdown on codeButton.
 */
package garneRio.EduYunClient.ui.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.ui.user.ResetphoneActivity;

/**
 * 支付密码
 */
public class PayPasswordActivity extends BaseTitleActivity {

    /**
     * Only one of these two layouts is shown at a time. They swap just once, when the code check
     * returns res 0.
     */
    LinearLayout passwordLayout, phoneLayout;
    TextView phoneText;
    Button codeButton, nextButton, finishButton;
    EditText codeEdit, firstPwd, secondPwd;
    BaseData bData;
    String phoneString, codeString;
    /**
     * Comes from the intent's "uid" extra and defaults to 0. A successful code check overwrites it
     * with the uid from the response, and that value is what the password request sends.
     */
    long uid;//账户id
    /**
     * This is 1 when the extra was absent or 0, and 2 otherwise. Both code requests send it
     * unchanged.
     */
    int type;

    /**
     * Created in onCreate through getmHandler(). startTimer and shownoEditPwdDialog use it without
     * a null check, so it must exist before any click.
     */
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password);
        // This must run before init() wires the buttons, because a code reply can call startTimer,
        // which posts to mHandler.
        this.getmHandler();
        Intent intent = getIntent();
        uid = intent.getLongExtra("uid", 0);
        // A zero uid is treated as "no account given" and selects type 1.
        if (uid == 0) type = 1;
        else type = 2;
        init();
    }

    private void init() {
        //手机加载界面
        phoneLayout = (LinearLayout) this.findViewById(R.id.phone_layout);
        //密码加载界面
        passwordLayout = (LinearLayout) this.findViewById(R.id.password_layout);
        //界面赋值
        phoneText = (TextView) this.findViewById(R.id.tel_edit);//手机号
        codeEdit = (EditText) this.findViewById(R.id.code_edit);//获取验证码编辑框
        firstPwd = (EditText) this.findViewById(R.id.first_password);//密码编辑框
        secondPwd = (EditText) this.findViewById(R.id.second_password);//确认密码编辑框
        //按钮组件
        codeButton = (Button) this.findViewById(R.id.code_button);//获取验证码
        nextButton = (Button) this.findViewById(R.id.next);//确定(获取验证码界面)
        finishButton = (Button) this.findViewById(R.id.finish);//完成设置(密码设置界面)

        codeButton.setOnClickListener(mUnDoubleClickListener);
        nextButton.setOnClickListener(mUnDoubleClickListener);
        finishButton.setOnClickListener(mUnDoubleClickListener);

        codeEdit.addTextChangedListener(this.watcher);
        // Starts disabled because the watcher only fires after the first edit.
        nextButton.setEnabled(false);
        setData();
    }

    private void setData() {
        bData = BaseData.getInstance(PayPasswordActivity.this);
        if (!bData.tel.equals("0")) {
            // Masks the fourth to seventh characters. For example, "13812345678" has
            // substring(3,7) "1234", so it shows "138****5678". The number needs at least 7
            // characters.
            String fuzzy = bData.tel.replace(bData.tel.substring(3, 7), "****");
            phoneText.setText(fuzzy);
        } else {
            // When tel is the literal "0", the account's uid is shown instead of a phone number.
            phoneText.setText(bData.uid + "");
        }
    }

    private void requestGetVerificationCode() {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("tel", bData.tel);
            json.put("type", type);
            // No loading indicator is shown for this request, so its response method does not call
            // dismissLoad.
            TcpClient task = new TcpClient(this, 3, 5, json.toString(), tcpListener);
            task.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestCheckVerificationCode() {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("tel", bData.tel);
            json.put("validate_code", codeString);
            json.put("type", type);
            // Paired with the dismissLoad at the top of onNetworkResponseCheckVerificationCode.
            showLoad();
            TcpClient task = new TcpClient(this, 3, 6, json.toString(), tcpListener);
            task.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestEditPayPassword(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            // Only the MD5 digest of the trimmed password goes into the request body.
            String md5pwd = EduYunClientApp.MD5Encrypt(pwd);
            json.put("pwd", md5pwd);
            showLoad();
            // Subcommand 99 is routed by tcpListener to onNetworkResponseEditPayPassword, which
            // calls dismissLoad for the showLoad above.
            TcpClient task = new TcpClient(this, 7, 99, json.toString(), tcpListener);
            task.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证界面文本监听
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // One watcher serves all three fields. Every edit re-reads all of them, so both
            // buttons are re-evaluated whichever field changed. Text is trimmed, so spaces alone
            // count as empty.
            String code = codeEdit.getText().toString().trim();
            String firstnum = firstPwd.getText().toString().trim();
            String secondnum = secondPwd.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                nextButton.setBackgroundResource(R.drawable.selector_common_button_3);
                nextButton.setEnabled(false);
            } else {
                nextButton.setBackgroundResource(R.drawable.selector_common_button_2);
                nextButton.setEnabled(true);
            }
            if (TextUtils.isEmpty(firstnum) || TextUtils.isEmpty(secondnum)) {
                finishButton.setBackgroundResource(R.drawable.selector_common_button_3);
                finishButton.setEnabled(false);
            } else {
                finishButton.setBackgroundResource(R.drawable.selector_common_button_2);
                finishButton.setEnabled(true);
            }
        }
    };


    /**
     * on network requested
     */
    onTcpListener tcpListener = new onTcpListener() {

        @Override
        public void onResult(Context context, TcpResult result) {
            // Replies with any other subcommand are ignored.
            switch (result.getSubcommond()) {
                case 5:
                    onNetworkResponseGetVerification(result);
                    break;
                case 99:
                    onNetworkResponseEditPayPassword(result);
                    break;
                case 6:
                    onNetworkResponseCheckVerificationCode(result);
                    break;
            }
        }
    };

    public Handler getmHandler() {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                // Only 1111 counts as a countdown tick, and other message codes are passed through
                // without effect.
                if (msg.what == 1111) {
                    onLocalTimer();
                }
            }
        };
        return mHandler;
    }

    int timeSec;

    private void startTimer() {
        codeButton.setEnabled(false);
        // Each tick lowers the count by one second. If the resource were 3, the button would show
        // 3s, 2s, 1s and 0s, and one second later it would be enabled again as "重新获取".
        timeSec = getResources().getInteger(R.integer.verificationcode_length1);
        codeButton.setTextColor(getResources().getColor(R.color.common_text_black_color));
        codeButton.setText(timeSec + "s");
        mHandler.sendEmptyMessageDelayed(1111, 1000);
    }

    private void onLocalTimer() {
        // Setting timeSec to 0 elsewhere ends the countdown on the next pending tick without
        // removing the message.
        if (timeSec <= 0) {
            codeButton.setEnabled(true);
            codeButton.setText("重新获取");
            codeButton.setTextColor(getResources().getColor(R.color.app_common_color));
        } else {
            timeSec--;
            codeButton.setText(timeSec + "s");
            mHandler.sendEmptyMessageDelayed(1111, 1000);
        }
    }

    private void onNetworkResponseEditPayPassword(TcpResult result) {
        dismissLoad();
        if (result.isSuccessed()) {
            try {
                JSONObject jobj = new JSONObject(result.getContent());
                // A missing "res" reads as 0 and shows the server's "reason". Every branch
                // finishes the activity, but a failed transport result keeps it open.
                int flag = jobj.optInt("res");
                switch (flag) {
                    case 0:
                        showMessage(jobj.optString("reason"));
                        finish();
                        break;
                    case 1:
                        showMessage("修改成功");
                        finish();
                        break;
                    default:
                        finish();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showMessage(result.getContent());
        }
    }

    /**
     * 验证验证码
     */
    private void onNetworkResponseCheckVerificationCode(TcpResult result) {
        dismissLoad();
        if (result.isSuccessed()) {
            try {
                JSONObject jobj = new JSONObject(result.getContent());
                // A missing "res" defaults to 3, which falls into the "wrong code" branch.
                int flag = jobj.optInt("res", 3);
                if (flag == 0) {
                    // The uid returned by the server replaces the one from the intent and is sent
                    // with the later password request.
                    uid = jobj.optLong("uid", 0);
                    phoneLayout.setVisibility(View.GONE);
                    // The watcher moves from the code field to the two password fields, so
                    // nextButton stops reacting once its layout is hidden.
                    codeEdit.removeTextChangedListener(watcher);
                    passwordLayout.setVisibility(View.VISIBLE);
                    firstPwd.addTextChangedListener(watcher);
                    secondPwd.addTextChangedListener(watcher);
                    finishButton.setEnabled(false);
                    setTitleMiddle("设置支付密码");
                } else if (flag < 0) {
                    showMessage(jobj.optString("message"));
                } else {
                    showMessage("验证码错误");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            showMessage(result.getContent());
        }
    }

    /**
     * 获取验证码
     */
    private void onNetworkResponseGetVerification(TcpResult result) {
        if (result.isSuccessed()) {
            try {
                JSONObject jobj = new JSONObject(result.getContent());
                // A missing "res" defaults to -3 and reaches the default branch.
                int flag = jobj.optInt("res", -3);
                // The countdown starts for every non-zero flag, including errors. Branch -4 then
                // cancels it, and the default branch sets timeSec to 0 so the next tick restores
                // the button. Only flag 0 never starts it.
                if (flag != 0) {
                    startTimer();
                }
                switch (flag) {
                    case -4:
                        shownoEditPwdDialog();
                        break;
                    case -1:
                        showMessage("您的操作过于频繁，请稍候再试！");
                        break;
                    case 0:
                        showMessage("该手机号不存在");
                        break;
                    case 1:
                        showMessage("验证码发送成功");
                        break;
                    default:
                        timeSec = 0;
                        showMessage("验证码发送失败");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // If a countdown is already running, this ends it at its next tick. If none is
            // running, it has no visible effect.
            timeSec = 0;
            showMessage(result.getContent());
        }
    }

    private void shownoEditPwdDialog() {
        codeButton.setEnabled(true);
        codeButton.setText("获取验证码");
        codeButton.setTextColor(getResources().getColor(R.color.app_common_color));
        // Removes the pending tick so the countdown cannot overwrite the restored label.
        mHandler.removeMessages(1111);
        // The cancel listener is empty. Only the confirm button navigates, opening
        // ResetphoneActivity.
        CommonDialogImpl.Build(PayPasswordActivity.this).setMessage("您的守护号还未绑定手机号而且没有绑定家长，暂不能进行验证哟~").setCancel("返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).setConfirm("去绑定手机", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PayPasswordActivity.this, ResetphoneActivity.class));
            }
        }).showconfirm();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Routes clicks by view id. The buttons use mUnDoubleClickListener rather than
                // calling this directly.
                switch (v.getId()) {
                    case R.id.next:
                        checkVerificationCode();
                        break;
                    case R.id.code_button:
                        getVerificationCode();
                        break;
                    case R.id.finish:
                        editPassword();
                        break;
                }
            }
        };
    }

    /**
     * 设置新密码
     */
    private void editPassword() {
        String firstPassword = firstPwd.getText().toString().trim();
        String secondPassword = secondPwd.getText().toString().trim();
        if (TextUtils.isEmpty(firstPassword)) {
            showMessage("请填写密码！");
        } else if (TextUtils.isEmpty(secondPassword)) {
            showMessage("请填写确认密码！");
        } else if (secondPassword.length() != getResources().getInteger(R.integer.password_length_min)) {
            showMessage("输入长度必须为6位的密码！");
        } else if (!firstPassword.equals(secondPassword)) {
            showMessage("两次密码不一致！");
        } else if (StringFormatUtil.isEasyPwd(secondPassword)) {
            showMessage("密码过于简单，请重新设置");
        } else {
            requestEditPayPassword(secondPassword);
        }
    }

    /**
     * 验证验证码
     */
    private void checkVerificationCode() {
        codeString = codeEdit.getText().toString();
        // Unlike the watcher, this text is not trimmed, so surrounding spaces count toward the
        // required length. The message assumes the resource equals 4.
        if (TextUtils.isEmpty(codeString) || codeString.length() != getResources().getInteger(R.integer.verificationcode_length)) {
            showMessage("请输入4位验证码");
        } else {
            requestCheckVerificationCode();
        }
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        requestGetVerificationCode();
    }

    @Override
    public void initTitle() {
        // This title is replaced with "设置支付密码" once the code check succeeds.
        setTitleMiddle("验证手机号");
        setDefaultBack();
    }
}
