/*
 * Privacy screen with two switches that mirror BaseData's is_tel_published and is_receive_stranger
 * flags and save them on the server over TCP. Each toggle sends main command 22 with sub-command
 * 12 or 15, carrying 1 or 0 both in the JSON and as the extra value. The shared reply listener
 * stores that value in BaseData and saves it on success. On refusal or error it resets the switch
 * from the unchanged BaseData flag.
 */
package garneRio.EduYunClient.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class NotDisturbActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {

    private Switch settingTelPhoneButton;
    private Switch settingReceiverButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_disturb_setting);
        initView();
    }

    private void initView() {
        settingTelPhoneButton = (Switch) findViewById(R.id.setting_open_tel_phone_contact_button);
        settingReceiverButton = (Switch) findViewById(R.id.setting_receiver_message_button);
        BaseData baseData = BaseData.getInstance(this);
        // Any nonzero flag shows as checked. The listeners are attached only after the initial
        // state is set, so opening the screen sends no request.
        settingTelPhoneButton.setChecked(baseData.is_tel_published != 0);
        settingReceiverButton.setChecked(baseData.is_receive_stranger != 0);
        settingTelPhoneButton.setOnCheckedChangeListener(this);
        settingReceiverButton.setOnCheckedChangeListener(this);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("隐私/免打扰设置");
        setDefaultBack();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (compoundButton.getId()) {
            case R.id.setting_open_tel_phone_contact_button:
                requestTelPublish(checked);
                break;
            case R.id.setting_receiver_message_button:
                requestStrangerMessage(checked);
                break;
        }
    }

    /**
     * Replies with a main command other than 22, or with another sub-command, are ignored.
     */
    onTcpListener onTecplisner = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            if (result == null) return;
            if (result.getMaincommond() != 22) {
                return;
            }
            if (result.getSubcommond() == 12) {
                BaseData baseData = BaseData.getInstance(NotDisturbActivity.this);
                if (result.isSuccessed()) {
                    // Only a content of exactly 1 counts as accepted; for example 0 or 2 both take
                    // the failure branch.
                    if (Integer.valueOf(result.getContent()) == 1) {
                        // The extra value is the 1 or 0 sent with the request, so the saved flag
                        // matches what the user chose.
                        baseData.is_tel_published = (Integer) result.getExtend();
                        baseData.SaveData();
                        showMessage("设置成功");
                    } else {
                        // The listener is detached while reverting, so the programmatic setChecked
                        // sends no new request. The stored flag was not changed and still holds
                        // the last accepted state.
                        settingTelPhoneButton.setOnCheckedChangeListener(null);
                        settingTelPhoneButton.setChecked(baseData.is_tel_published != 0);
                        settingTelPhoneButton.setOnCheckedChangeListener(NotDisturbActivity.this);
                        showMessage("设置失败");
                    }
                } else {
                    settingTelPhoneButton.setOnCheckedChangeListener(null);
                    settingTelPhoneButton.setChecked(baseData.is_tel_published != 0);
                    settingTelPhoneButton.setOnCheckedChangeListener(NotDisturbActivity.this);
                    // The reply content is shown to the user as it came back.
                    showMessage(result.getContent());
                }
            } else if (result.getSubcommond() == 15) {
                BaseData baseData = BaseData.getInstance(NotDisturbActivity.this);
                if (result.isSuccessed()) {
                    if (Integer.valueOf(result.getContent()) == 1) {
                        // Same as for the phone switch: the 1 or 0 sent with the request becomes
                        // the stored flag.
                        baseData.is_receive_stranger = (Integer) result.getExtend();
                        baseData.SaveData();
                        showMessage("设置成功");
                    } else {
                        // Same revert pattern as the phone switch, driven by the unchanged
                        // is_receive_stranger flag.
                        settingReceiverButton.setOnCheckedChangeListener(null);
                        settingReceiverButton.setChecked(baseData.is_receive_stranger != 0);
                        settingReceiverButton.setOnCheckedChangeListener(NotDisturbActivity.this);
                        showMessage("设置失败");
                    }
                } else {
                    settingReceiverButton.setOnCheckedChangeListener(null);
                    settingReceiverButton.setChecked(baseData.is_receive_stranger != 0);
                    settingReceiverButton.setOnCheckedChangeListener(NotDisturbActivity.this);
                    showMessage(result.getContent());
                }
            }
        }
    };

    private void requestTelPublish(final boolean checked) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("is_published", checked ? 1 : 0);
            // checked becomes 1 or 0 in both the JSON field and the extra value that the reply
            // returns through getExtend().
            TcpClient tcpClient = new TcpClient(this, 22, 12, json.toString(), checked ? 1 : 0, onTecplisner);
            tcpClient.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestStrangerMessage(final boolean checked) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("is_receive", checked ? 1 : 0);
            // Same shape as requestTelPublish, with sub-command 15 and the is_receive field.
            TcpClient tcpClient = new TcpClient(this, 22, 15, json.toString(), checked ? 1 : 0, onTecplisner);
            tcpClient.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
