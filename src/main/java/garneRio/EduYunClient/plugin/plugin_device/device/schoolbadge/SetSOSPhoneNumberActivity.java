/*
 * Edits up to three SOS phone numbers for one device and sends them in a single request. The
 * numbers and imei come from the "IntentData" extra set by the phone settings screen. The Save
 * button in the title bar calls SaveSOSPhone, which builds a JSON object from the three trimmed
 * fields and sends it with startTcp. The screen closes only when the reply's "res" is nonzero.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.schoolbadge;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.entity.intentdata.PhoneNumberIntentData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.EditTextWithIcon;

/**
 * 紧急号码设置
 */
public class SetSOSPhoneNumberActivity extends BaseTitleActivity {

    private EditTextWithIcon phonenumber1;
    private EditTextWithIcon phonenumber2;
    private EditTextWithIcon phonenumber3;
    private PhoneNumberIntentData intentData;

    @Override
    public void initTitle() {
        setTitleMiddle("紧急号码");
        setDefaultBack();
        setTitleRight("保存");
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // The title-bar Save button is the only way a save starts here.
        SaveSOSPhone();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_sos_phonenumber);
        phonenumber1 = (EditTextWithIcon) findViewById(R.id.phonenumber1);
        phonenumber2 = (EditTextWithIcon) findViewById(R.id.phonenumber2);
        phonenumber3 = (EditTextWithIcon) findViewById(R.id.phonenumber3);
        MTextUtil.wipe_Emoji(phonenumber1);
        MTextUtil.wipe_Emoji(phonenumber2);
        MTextUtil.wipe_Emoji(phonenumber3);
        getIntentData();
    }

    private void getIntentData() {
        intentData = (PhoneNumberIntentData) getIntent().getSerializableExtra("IntentData");
        phonenumber1.setText(intentData.sos1);
        phonenumber2.setText(intentData.sos2);
        phonenumber3.setText(intentData.sos3);
        // Puts the cursor at the end of the first number so typing appends to it.
        phonenumber1.setSelection(phonenumber1.getText().length());
    }

    /**
     * 保存紧急号码
     */
    private void SaveSOSPhone() {
        String phone1 = phonenumber1.getText().toString().trim();
        String phone2 = phonenumber2.getText().toString().trim();
        String phone3 = phonenumber3.getText().toString().trim();
        // Rejects only when all three are empty. For example, "138..." with two blanks passes, and
        // empty strings are sent for sos2 and sos3.
        if ((TextUtils.isEmpty(phone1)) && (TextUtils.isEmpty(phone2)) && (TextUtils.isEmpty(phone3))) {
            showMessage("请输入手机号码");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", intentData.imei);
            jsonObject.put("sos1", phone1);
            jsonObject.put("sos2", phone2);
            jsonObject.put("sos3", phone3);
            // The loading indicator shown here is dismissed as the first step of the callback, so
            // it ends on both the success and the failure paths.
            showLoad();
            // Sends the JSON string with the numeric arguments 28 and 2. The reply arrives in
            // onResult below.
            HostImpl.getHostInterface(this).startTcp(this, 28, 2,
                    jsonObject.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result.getContent());
                                    // The reply's "reason" is shown whatever the result. Only a
                                    // nonzero "res" closes the screen, so when res is 0 the user
                                    // stays and can edit again.
                                    showMessage(jsonObject.optString("reason"));
                                    if (jsonObject.optInt("res") != 0) {
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    // If the reply is not valid JSON, no message appears and the
                                    // screen stays open.
                                    e.printStackTrace();
                                }
                            } else {
                                // If the request fails, its content is shown as the message.
                                showMessage(result.getContent());
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
