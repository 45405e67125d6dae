/*
 * Lets the user link or change the account's phone number in three server round trips: request a
 * code, verify it, then submit the number. Taps on the code and finish buttons check the input and
 * send JSON requests through TcpClient with main command 3. Every reply comes back to the one
 * tcpListener, which branches on the sub-command (5 send code, 6 verify, 0x25 update) and starts
 * the next step. telString is shared between the steps, so the number that received the code is
 * the one verified and saved. A Handler on the main looper drives the resend countdown, lowering
 * timeSec once a second.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Context;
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

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ResetphoneActivity extends BaseTitleActivity {
    /**
     * Created by getmHandler() in onCreate; startTime() posts to it, so it has to exist before any
     * code button tap.
     */
    Handler mHandler;
    /**
     * Number accepted by the code button or by the finish check; sent as tel when verifying and as
     * val when updating, and written to the account on success.
     */
    String telString;
    /**
     * Seconds left on the resend countdown; the handler stops at zero or below, so setting it to 0
     * from a reply ends the countdown at the next tick.
     */
    int timeSec;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button codeButton;
    private Button finishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_phone);
        // The handler is built before init() wires the buttons, because the code button's click
        // path calls startTime(), which posts to mHandler.
        getmHandler();
        init();
    }

    private void init() {
        phoneEdit = findViewById(R.id.tel_edit);
        codeEdit = findViewById(R.id.code_edit);
        codeButton = findViewById(R.id.code_button);
        finishButton = findViewById(R.id.finish);

        codeButton.setOnClickListener(mUnDoubleClickListener);
        finishButton.setOnClickListener(mUnDoubleClickListener);

        // Stays disabled until the watcher sees text.
        finishButton.setEnabled(false);

        phoneEdit.addTextChangedListener(watcher);
        codeEdit.addTextChangedListener(watcher);

        // The title reads 更改手机号 unless the stored tel is "0", in which case it reads 关联手机号.
        if (!BaseData.getInstance(this).tel.equals("0")) {
            setTitleMiddle("更改手机号");
        } else
            setTitleMiddle("关联手机号");
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    /**
     * Shared by both fields and looks only at the text that just changed, so the finish button
     * follows whichever field was edited last; for example, clearing the code field disables it
     * even while the phone field is filled.
     */
    TextWatcher watcher = new MTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s.toString())) {
                finishButton.setBackgroundResource(R.drawable.selector_common_button_2);
                finishButton.setEnabled(true);
            } else {
                finishButton.setBackgroundResource(R.drawable.selector_common_button_3);
                finishButton.setEnabled(false);
            }
        }
    };

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                if (v.getId() == R.id.code_button) {
                    telString = phoneEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(telString)) {
                        showMessage("请输入手机号");
                        return;
                    } else if (!StringFormatUtil.isMobileNumber(telString)) {
                        showMessage("请输入正确的手机号");
                        return;
                    }
                    // The countdown starts before the request goes out, so the button is locked
                    // while waiting; a failed reply or res -2 sets timeSec to 0 so the next tick
                    // unlocks it.
                    startTime();
                    getCode(telString);
                } else if (v.getId() == R.id.finish) { // 完成
                    // A valid number already captured by the code button is kept, so the number
                    // verified is the one the code went to; the phone field is also disabled after
                    // a successful send. Otherwise the field is read and checked again here.
                    if (!StringFormatUtil.isMobileNumber(telString)) {
                        telString = phoneEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(telString)) {
                            showMessage("请输入手机号");
                            return;
                        } else if (!StringFormatUtil.isMobileNumber(telString)) {
                            showMessage("请输入正确的手机号");
                            return;
                        }
                    }
                    String codeString = codeEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(codeString)) {
                        showMessage("验证码不能为空");
                        return;
                    } else if (codeString.length() != getResources().getInteger(R.integer.verificationcode_length)) {
                        showMessage("请输入4位验证码");
                        return;
                    }
                    vilateCode(codeString);
                }
            }
        };
    }

    /**
     * 发送验证码
     */
    private void getCode(String phones) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("tel", phones);
            jsonObject.put("type", 3);
            // Sub-command 5; the reply arrives in tcpListener's 0x05 branch. No loading indicator
            // is shown for this request.
            new TcpClient(this, 3, 5, jsonObject.toString(), tcpListener)
                    .start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证验证码
     *
     * @param code
     */
    private void vilateCode(String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("tel", telString);
            jsonObject.put("validate_code", code);
            jsonObject.put("type", 3);
            // Loading stays visible through verification and, on success, through the update that
            // follows; only the 0x25 reply or a failed verification dismisses it.
            showLoad();
            new TcpClient(this, 3, 6, jsonObject.toString(), tcpListener)
                    .start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更改电话号码
     */
    private void updatePhone() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("val", telString);
            // edit_type 4 is sent with sub-command 37 (0x25); the signature screen uses the same
            // sub-command with edit_type 5.
            jsonObject.put("edit_type", 4);
            showLoad();
            new TcpClient(this, 3, 37, jsonObject.toString(), tcpListener).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    onTcpListener tcpListener = new onTcpListener() {

        @Override
        public void onResult(Context c, TcpResult result) {
            if (result == null)
                return;
            if (result.getMaincommond() == 0x03)
                if (result.getSubcommond() == 0x25) {// 更新登录信息
                    dismissLoad();
                    if (result.isSuccessed()) {
                        // Content is a bare integer: 0 saves the new number into the account and
                        // goes to login, -1 to -3 show a reason, and any other value shows
                        // nothing.
                        int res = Integer.valueOf(result.getContent());
                        if (res == 0) {
                            showMessage("修改成功");
                            BaseData.getInstance(ResetphoneActivity.this).UpdateAccount(telString);
                            goLoginActivity();
                        } else if (res == -1) {
                            showMessage("修改失败");
                        } else if (res == -2) {
                            showMessage("电话号码已存在");
                        } else if (res == -3) {
                            showMessage("不支持的修改类型");
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                } else if (result.getSubcommond() == 0x05) {// 获取验证码
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonresult
                                    = new JSONObject(result.getContent());
                            // A reply without res defaults to -3, which matches no branch, so
                            // nothing is shown and the countdown keeps running.
                            int code = jsonresult.optInt("res", -3);
                            if (code == 1) { // 发送成功
                                // Locks the number that the code was sent to, keeping it equal to
                                // telString for verification.
                                phoneEdit.setEnabled(false);
                                showMessage("验证码已发送，请注意查收");
                            } else if (code == -2) {
                                // Ends the countdown early so the user can enter another number
                                // and request again.
                                timeSec = 0;
                                showMessage("该手机号已注册，请重新输入");
                            } else if (code == -1) {
                                showMessage("操作太频繁，请在倒计时完成后再获取验证码");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        timeSec = 0;
                        showMessage(result.getContent());
                    }
                } else if (result.getSubcommond() == 0x06) {// 验证验证码
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonresult
                                    = new JSONObject(result.getContent());
                            // The default of 3 makes a reply without res count as a wrong code.
                            int code = jsonresult.optInt("res", 3);
                            if (code == 0) {// 修改手机号
                                // Loading is left on here; the update's 0x25 reply dismisses it.
                                updatePhone();
                            } else if (code < 0) {// 查询到的错误信息
                                dismissLoad();
                                String message = jsonresult.optString("message");
                                showMessage(message);
                            } else {
                                dismissLoad();
                                showMessage("验证码错误");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        dismissLoad();
                        showMessage(result.getContent());
                    }
                }
        }
    };

    public Handler getmHandler() {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                if (msg.what == NOT_CLICKABE) {

                    // Example with a resource value of 3: startTime shows 3s, then ticks show 2s,
                    // 1s and 0s, and the next tick finds 0 and shows 重新获取, about four seconds
                    // after the tap.
                    if (timeSec <= 0) {
                        codeButton.setEnabled(true);
                        codeButton.setText("重新获取");
                        codeButton.setTextColor(getResources().getColor(R.color.app_common_color));
                    } else {
                        timeSec = timeSec - 1;
                        codeButton.setText(timeSec + "s");
                        mHandler.sendEmptyMessageDelayed(NOT_CLICKABE, 1000);
                    }
                }
            }
        };
        return mHandler;
    }

    private void startTime() {
        codeButton.setEnabled(false);
        // The countdown length comes from an integer resource, and the first tick is posted one
        // second later.
        timeSec = getResources().getInteger(R.integer.verificationcode_length1);
        codeButton.setTextColor(getResources().getColor(R.color.common_text_black_color));
        codeButton.setText(timeSec + "s");
        mHandler.sendEmptyMessageDelayed(NOT_CLICKABE, 1000);
    }

    /**
     * Message what value for countdown ticks; the handler acts only on messages carrying it.
     */
    private static final int NOT_CLICKABE = 101010;
}
