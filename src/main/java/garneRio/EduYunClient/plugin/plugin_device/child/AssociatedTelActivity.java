/*
 * Links a phone number to a child account through three server requests in sequence. Tapping the
 * code button checks the typed number, starts a 90-second countdown on the button and asks the
 * server for a verification code. Tapping finish checks for a 4-digit code and has the server
 * validate it; on success the number is submitted as the child's associated phone. telString
 * carries the number from the code request into both later requests. timeSec is shared by the
 * countdown handler and the code-request callback, which zeroes it to end the countdown early.
 */
package garneRio.EduYunClient.plugin.plugin_device.child;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class AssociatedTelActivity extends BaseTitleActivity {
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button codeButton;
    /**
     * Read from the "uid_child" intent extra; 0 means the extra was missing and the screen closes
     * in onCreate.
     */
    long uid_child;
    private static final int NOT_CLICKABE = 101010;
    /**
     * Seconds left on the countdown; the handler decrements it, and getCode's failure branches set
     * it to 0 so the next tick re-enables the button.
     */
    int timeSec;
    /**
     * Set on each code-button tap and reused by the finish button while it still passes
     * isMobileNumber.
     */
    String telString;//请求验证码的手机号
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid_child = getIntent().getLongExtra("uid_child",0);
        // Without a child id no later request can target a child, so the screen closes; the return
        // skips setContentView and init, so no view lookups run.
        if(uid_child==0){
            finish();
            showMessage("uid_child 0");
            return;
        }
        setContentView(R.layout.activity_associcated_tel);
        init();
    }

    private void init() {
        phoneEdit = (EditText) findViewById(R.id.tel_edit);
        codeEdit = (EditText) findViewById(R.id.code_edit);
        codeButton = (Button) findViewById(R.id.code_button);
        codeButton.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.finish_button).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("关联手机号");
    }

    /**
     * Sends the logged-in user's uid and the number; the response's res picks the message. A
     * missing res defaults to -3, which matches no branch, so nothing is shown. On -2 or a failed
     * request timeSec is zeroed, so the next countdown tick restores the button for another try.
     */
    private void getCode(String tel){
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("tel",tel);
            object.put("type",3);
            mHostInterface.startTcp(this, 3, 5, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if(result.isSuccessed()){
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            int res = json.optInt("res",-3);
                            if (res == 1) {//1验证码发送请注意查收
                                showMessage("验证码已发送，请注意查收");
                            }else if (res ==-2) {//该手机号已注册，请重新输入
                                timeSec = 0;
                                showMessage("该手机号已注册，请重新输入");
                            }else if (res == -1) {// 操作太频繁，请在倒计时完成后再获取验证码
                                showMessage("操作太频繁，请在倒计时完成后再获取验证码");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }else{
                        timeSec = 0;
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates against telString, not the current field text. res 0 chains straight into
     * updatePhone without dismissing the loading view, because updatePhone shows its own and
     * dismisses it in its callback. A negative res shows the server's message. A positive res,
     * including the default 3 when res is absent, is reported as a wrong code.
     */
    private void vilateCode(String code){
        try {
            JSONObject object = new JSONObject();
            object.put("uid",BaseData.getInstance(this).uid);
            object.put("tel", telString);
            object.put("validate_code",code);
            object.put("type",3);
            showLoad();
            mHostInterface.startTcp(this, 3, 6, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if(result.isSuccessed()){
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            int res = json.optInt("res",3);
                            if(res==0){
                                updatePhone();
                            }else if(res<0){
                                dismissLoad();
                                showMessage(json.optString("message"));
                            }else{
                                dismissLoad();
                                showMessage("验证码错误");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        dismissLoad();
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the child's uid, not the logged-in user's, with telString as val. The response body is
     * parsed as a plain integer rather than JSON. 0 shows success and closes the screen, -1 to -3
     * show their errors, and any other value shows nothing.
     */
    private void updatePhone(){
        try {
            JSONObject object = new JSONObject();
            object.put("uid",uid_child);
            object.put("val", telString);
            object.put("edit_type", 4);//关联手机
            showLoad();
            mHostInterface.startTcp(this, 3, 37, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if(result.isSuccessed()){
                        int res = Integer.valueOf(result.getContent());
                        if(res==0){
                            showMessage("关联成功");
                            finish();
                        }else if(res==-1){
                            showMessage("关联失败");
                        }else if(res==-2) {
                            showMessage("电话号码已存在");
                        }else if(res==-3){
                            showMessage("不支持的修改类型");
                        }
                    }else{
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each NOT_CLICKABE message either re-enables the button when timeSec is zero or below, or
     * decrements it, shows the new value and posts itself again one second later. Starting from
     * 90, the button shows 89s after one second and 0s after 90 seconds. It becomes enabled again
     * one second after that, which ends the chain.
     */
    Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == NOT_CLICKABE) {//不可点击
                if(timeSec<=0){
                    codeButton.setEnabled(true);
                    codeButton.setText("重新获取");
                    codeButton.setTextColor(getResources().getColor(R.color.app_common_color));
                }else{
                    timeSec--;
                    codeButton.setText(String.format(Locale.getDefault(),"%ds",timeSec));
                    mHandler.sendEmptyMessageDelayed(NOT_CLICKABE,1000);
                }
            }
        }
    };

    /**
     * The button is disabled first so no second tick chain can start while one is running; the
     * first tick is posted one second later.
     */
    private void startTime() {
        codeButton.setEnabled(false);
        timeSec = 90;
        codeButton.setTextColor(getResources().getColor(R.color.common_text_black_color));
        codeButton.setText(String.format(Locale.getDefault(),"%ds",timeSec));
        mHandler.sendEmptyMessageDelayed(NOT_CLICKABE, 1000);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()){
                    case R.id.code_button://验证码
                        // The number is re-read on every tap, and the countdown starts before the
                        // request, so the button stays locked while the response is pending.
                        telString = phoneEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(telString)) {
                            showMessage("请输入手机号");
                            return;
                        } else if (!StringFormatUtil.isMobileNumber(telString)) {
                            showMessage("请输入正确的手机号");
                            return;
                        }
                        startTime();
                        getCode(telString);
                        break;
                    case R.id.finish_button:
                        // A number that already passed the code request is kept, so editing the
                        // field afterwards does not change what gets validated. The field is read
                        // and checked again only when telString is not yet a valid number.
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
                        String code = codeEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(code)) {
                            showMessage("验证码不能为空");
                            return;
                        } else if (code.length() != 4) {
                            showMessage("请输入4位验证码");
                            return;
                        }
                        vilateCode(code);
                        break;
                }
            }
        };
    }
}
