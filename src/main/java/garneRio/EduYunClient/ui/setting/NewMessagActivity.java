/*
 * Lets the user turn new-message push on or off on the server and keep local vibration and sound
 * preferences. The push flag is fetched over TCP with main command 3, sub-command 14 the first
 * time the screen opens. It is kept in the static bPush, so later visits reuse it without a
 * request. Toggling the push switch sends sub-command 12 with the wanted state as the extra value.
 * The shared listener onTecplisner applies the reply, and the two local switches are enabled only
 * while push is on.
 */
package garneRio.EduYunClient.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class NewMessagActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {

    Switch vibrationSwitch;
    Switch voiceSwitch;
    Switch pushSwitch;

    /**
     * Static, so the values outlive the activity; bPush stays null until a server reply has been
     * parsed, and initView uses that to decide whether to fetch.
     */
    public static Boolean voicePush;
    public static Boolean vibPush;
    public static Boolean bPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message);
        initView();
    }

    private void initView() {
        voiceSwitch = (Switch) findViewById(R.id.setting_voice_switch_button);
        // The saved preference is only read here; the switch itself is set from it in checkSwitch,
        // once bPush is known.
        voicePush = EduYunClientApp.getInstance(this).getPushVoiceSetting();
        voiceSwitch.setOnCheckedChangeListener(this);
        vibrationSwitch = (Switch) findViewById(R.id.setting_vibration_switch_button);
        vibPush = EduYunClientApp.getInstance(this).getPushVibrationSetting();
        vibrationSwitch.setOnCheckedChangeListener(this);
        pushSwitch = (Switch) findViewById(R.id.setting_new_msg_switch_button);
        pushSwitch.setOnCheckedChangeListener(this);
        if (bPush == null) {//null表示还未请求过
            getPushset();
        } else {
            // Already known from an earlier visit, so the state is shown at once without another
            // request.
            SetPushSwitch();
        }
    }

    /**
     * Handles replies to both requests sent from this screen; a reply with any other main command
     * or sub-command is ignored.
     */
    onTcpListener onTecplisner = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            if (result == null) return;
            if (result.getMaincommond() != 3) {
                return;
            }
            if (result.getSubcommond() == 14) {
                if (result.isSuccessed()) {
                    try {
                        JSONObject json = new JSONObject(result.getContent());
                        // Any nonzero "getting" value counts as push on, e.g. 2 gives true and 0
                        // gives false.
                        bPush = json.getInt("getting") != 0;
                        SetPushSwitch();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (result.getSubcommond() == 12) {
                // The extra value is the checked flag that SetPush handed to TcpClient, so the
                // reply carries the state the user asked for.
                boolean checked = (Boolean) result.getExtend();
                if (result.isSuccessed()) {
                    // A nonzero content means the server accepted. Both local switches then follow
                    // the push state: turning push off also unchecks vibration and sound, saves
                    // them as off and disables them.
                    if (Integer.parseInt(result.getContent()) != 0) {
                        showMessage("设置成功");
                        bPush = checked;
                        vibrationSwitch.setChecked(checked);
                        EduYunClientApp.getInstance(NewMessagActivity.this).savePushVibrationSetting(checked);
                        voiceSwitch.setChecked(checked);
                        EduYunClientApp.getInstance(NewMessagActivity.this).savePushVoiceSetting(checked);
                        setEnable(bPush);
                    } else {
                        // On refusal or error the switches are reset from bPush, which still holds
                        // the last accepted state, so the push switch flips back.
                        SetPushSwitch();
                        showMessage("设置失败");
                    }
                } else {
                    SetPushSwitch();
                    showMessage(result.getContent());
                }
            }
        }
    };

    private void getPushset() {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);

            TcpClient tcpClient = new TcpClient(this, 3, 14, json.toString(), onTecplisner);
            tcpClient.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void SetPush(final boolean checked) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("getting", checked ? 1 : 0);

            // The checked flag travels with the request as the extra value and comes back through
            // result.getExtend().
            TcpClient tcpClient = new TcpClient(this, 3, 12, json.toString(), checked, onTecplisner);
            tcpClient.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until bPush is known, so it is safe to call before the first reply.
     */
    private void SetPushSwitch() {
        if (bPush != null) {
            // The listener is detached while setting the state, so this programmatic change does
            // not fire onCheckedChanged and send another update request.
            pushSwitch.setOnCheckedChangeListener(null);
            pushSwitch.setChecked(bPush);
            pushSwitch.setOnCheckedChangeListener(this);
            checkSwitch();
        }
    }

    private void checkSwitch() {
        vibrationSwitch.setChecked(vibPush);
        voiceSwitch.setChecked(voicePush);
        setEnable(bPush);
    }

    private void setEnable(boolean bPush) {
        vibrationSwitch.setEnabled(bPush);
        voiceSwitch.setEnabled(bPush);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("新消息设置");
        setDefaultBack();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (compoundButton.getId()) {
            case R.id.setting_new_msg_switch_button:
                SetPush(checked);
                break;
            case R.id.setting_vibration_switch_button:
                EduYunClientApp.getInstance(this).savePushVibrationSetting(checked);
                break;
            case R.id.setting_voice_switch_button:
                EduYunClientApp.getInstance(this).savePushVoiceSetting(checked);
                break;
        }
    }
}
