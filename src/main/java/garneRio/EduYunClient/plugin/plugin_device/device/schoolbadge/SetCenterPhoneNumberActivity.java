/*
 * Screen for editing one device's center phone number, prefilled from the serializable
 * "IntentData" extra. The title's "保存" button runs SaveCenterPhone, which sends command 28 with
 * subtype 3, the imei and the trimmed number. The reply's reason is shown, and the screen closes
 * only when res equals 1.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.schoolbadge;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.entity.intentdata.PhoneNumberIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.EditTextWithIcon;

public class SetCenterPhoneNumberActivity extends BaseTitleActivity {
    private EditTextWithIcon center_phonenumber;
    private PhoneNumberIntentData intentData;

    @Override
    public void initTitle() {
        setTitleMiddle("中心号码");
        setDefaultBack();
        setTitleRight("保存");
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        SaveCenterPhone();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_center_phonenumber);
        findView();
        // Must run after findView, because it writes the received number into the field that
        // findView binds.
        getIntentData();
    }

    private void findView() {
        center_phonenumber = (EditTextWithIcon) findViewById(R.id.center_phonenumber);
        if (center_phonenumber != null) center_phonenumber.setFocusHideHint(false);
    }

    // 读取Intent传过来的值
    private void getIntentData(){
        // The extra is read without a null check, so the caller must supply "IntentData".
        intentData = (PhoneNumberIntentData)getIntent().getSerializableExtra("IntentData");
        center_phonenumber.setText(intentData.center);
        // Puts the cursor after the prefilled number.
        center_phonenumber.setSelection(center_phonenumber.getText().length());
    }

    private void SaveCenterPhone() {
        // The trimmed text is sent as it is, even when it is empty.
        String center = center_phonenumber.getText().toString().trim();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("imei", intentData.imei);
            jsonObject.put("center", center);
            showLoad();
            mHostInterface.startTcp(this, 28, 3, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult TcpReceipt) {
                    dismissLoad();
                    if (TcpReceipt.isSuccessed()) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(TcpReceipt.getContent());
                            // The reason is shown whatever res is, so an empty reason shows an
                            // empty message.
                            showMessage(jsonObject.optString("reason"));
                            if (jsonObject.optInt("res") == 1) {
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // When the TCP call fails, its raw content is shown as the error.
                        showMessage(TcpReceipt.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
