/*
 * Runs a screen that confirms the phone number stored in BaseData with a 4-digit code, then
 * resumes a held request. The code button starts a countdown on itself and sends a TCP request (3,
 * 49) carrying the stored tel. The next button sends the typed code plus the commands of the
 * static currentTcp as request (3, 50). A result of 1 starts currentTcp and closes the screen, so
 * currentTcp must be set before this screen runs for anything to be resumed. The countdown is
 * driven by message 1111 on a main-looper Handler, and any failed code request cuts it short by
 * zeroing timeSec.
 */
package garneRio.EduYunClient.ui.validate;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ValidatecodeActivity extends BaseTitleActivity {
    EditText codeEdit;
    Button codeButton, nextButton;
    /**
     * Static, so it outlives any one activity instance. CheckCode reads its main and sub commands,
     * and it is started again after a successful validation.
     */
    public static TcpClient currentTcp;//当前tcp请求对象
    /**
     * Seconds left on the resend countdown. Setting it to 0 makes the next tick end the countdown
     * and re-enable the button.
     */
    int timeSec;//计时器秒数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validatecode);
        init();
    }

    /**
     * Overridden with no body and no super call, so the back key does not close this screen; only
     * the outcomes handled in CheckCode leave it.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        // Drops the static request when the screen is destroyed, so a later screen does not find
        // and replay it.
        if (currentTcp != null) {
            currentTcp = null;
        }
        super.onDestroy();
    }

    private void init() {
        codeEdit = findViewById(R.id.code_edit);
        codeButton = findViewById(R.id.code_button);
        nextButton = findViewById(R.id.next);
        codeButton.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // The timer is started before the request so the button is disabled at once. A
                // failed response sets timeSec to 0, and the next tick restores the button.
                startTimer();
                requestCode();
            }
        });
        nextButton.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                String code = codeEdit.getText().toString();
                // Any four characters pass. For example, "123" and "12345" are both rejected with
                // the prompt, and nothing is sent.
                if (TextUtils.isEmpty(code) || code.length() != 4) {
                    showMessage("请输入4位验证码");
                    return;
                }
                CheckCode(code);
            }
        });
    }

    private void requestCode() {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).tel);
            // Sends {"uid": tel} as command 3/49. The callback only reports the outcome; the
            // countdown already runs.
            new TcpClient(this, 3, 49, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            int res = json.optInt("res");
                            if (res == 1) {//发送验证码成功
                                showMessage("验证码发送成功");
                            } else {
                                timeSec = 0;
                                if (!json.isNull("reason")) {//有错误原因
                                    showMessage(json.getString("reason"));
                                }
                            }
                        } catch (JSONException e) {
                            // An unparsable reply also ends the countdown, but shows nothing to
                            // the user.
                            timeSec = 0;
                            e.printStackTrace();
                        }
                    } else {
                        timeSec = 0;
                        showMessage(result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void CheckCode(String code) {
        try {
            JSONObject json = new JSONObject();
            // Both commands stay 0 when no held request exists, and the server still gets the code
            // to check.
            int par_cmd = 0;
            int cmd = 0;
            if (currentTcp != null) {
                par_cmd = currentTcp.getMainCommond();
                cmd = currentTcp.getSubCommond();
            }
            json.put("par_cmd", par_cmd);
            json.put("cmd", cmd);
            json.put("tel", BaseData.getInstance(this).tel);
            json.put("validate_code", code);
            // The loading view is shown only after the JSON is built, and the callback dismisses
            // it first on every path, success or failure.
            showLoad();
            new TcpClient(this, 3, 50, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // A missing res defaults to 0 and so shows the expired message. Values
                            // outside -2..1 fall through the switch with no visible effect.
                            int res = json.optInt("res", 0);
                            switch (res) {
                                // -2 closes the screen without replaying the held request, and -1
                                // hands over to the login screen.
                                case -2:
                                    finish();
                                    break;
                                case -1:
                                    goLoginActivity();
                                    break;
                                case 0://验证码过期
                                    showMessage("验证码过期，请重新获取验证码！");
                                    break;
                                case 1:
                                    showMessage("验证通过");
                                    // Replays the request that needed validation, then closes.
                                    // This is the only path that starts currentTcp.
                                    if (currentTcp != null) {
                                        currentTcp.start();
                                    }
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
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startTimer() {
        codeButton.setEnabled(false);
        // The starting count comes from an integer resource, and each tick subtracts one second.
        timeSec = getResources().getInteger(R.integer.verificationcode_length1);
        codeButton.setTextColor(getResources().getColor(R.color.common_text_black_color));
        codeButton.setText(String.format(Locale.getDefault(), "%ds", timeSec));
        // The first tick is queued for one second later; each tick then queues the next.
        mHandler.sendEmptyMessageDelayed(1111, 1000);
    }

    /**
     * dispatchMessage is overridden directly, so every message on this handler passes here and
     * only what == 1111 is acted on.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 1111) {
                onLocalTimer();
            }
        }
    };

    /**
     * 定时器
     */
    private void onLocalTimer() {
        // Trace from 3: the button shows "3s", and ticks show 2s, 1s, 0s. The fourth tick sees 0,
        // re-enables the button and stops queuing.
        if (timeSec <= 0) {
            codeButton.setEnabled(true);
            codeButton.setText("重新获取");
            codeButton.setTextColor(getResources().getColor(R.color.app_common_color));
        } else {
            timeSec -= 1;
            codeButton.setText(String.format(Locale.getDefault(), "%ds", timeSec));
            mHandler.sendEmptyMessageDelayed(1111, 1000);
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("验证验证码");
    }
}
