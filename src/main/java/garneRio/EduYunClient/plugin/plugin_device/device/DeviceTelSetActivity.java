/*
 * Lets the user change the phone number stored for the device passed in the "device" extra. The
 * activity finishes at once if that extra is missing. Otherwise the save button trims and checks
 * the input and skips the network when the number is unchanged. A changed number goes to the
 * server through startTcp; on success the new number is returned as the "tel" result extra and the
 * device list is refreshed.
 */
package garneRio.EduYunClient.plugin.plugin_device.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class DeviceTelSetActivity extends BaseTitleActivity {
    private EditText modifyEdit;

    DeviceData deviceData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_tel_set);
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        init();
    }

    private void init() {
        modifyEdit = findViewById(R.id.modify_edit);
        if (!TextUtils.isEmpty(deviceData.tel)) {
            modifyEdit.setText(deviceData.tel);
            // Puts the caret after the current text but never past index 11, so a 13-character
            // number leaves it at 11 while a 5-character one leaves it at 5.
            modifyEdit.setSelection(Math.min(deviceData.tel.length(), 11));
        }
    }

    /**
     * The number is passed both in the JSON body and as the extend object, so the callback can
     * read back exactly what was sent through result.getExtend().
     */
    private void modifyTel(String tel) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            jsonObject.put("tel", tel);
            showLoad();
            mHostInterface.startTcp(this, 7, 69, jsonObject.toString(), tel, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        int code = Integer.parseInt(result.getContent());
                        // The reply content is a numeric code: 1 means stored, -1 means the number
                        // is already used by something else, and any other value is a general
                        // failure.
                        if (code == 1) {
                            showMessage("修改成功");
                            Intent intent = new Intent();
                            intent.putExtra("tel", result.getExtend().toString());
                            setResult(RESULT_OK, intent);
                            // Refreshes the device list before finishing so the list shows the new
                            // number when the user returns to it.
                            DeviceListActivity.updatedevicelist(DeviceTelSetActivity.this);
                            finish();
                        } else if (code == -1) {
                            showMessage("该手机号已存在，请重新设置");
                        } else {
                            showMessage("修改失败");
                        }
                    } else {
                        // A failed transport shows the result content text, so the same field
                        // carries either the code or an error message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("修改设备手机号");
        setDefaultBack();
        setTitleRight("保存");
    }

    /**
     * The checks run in order: empty, then number format, then unchanged; only input that passes
     * all three reaches modifyTel.
     */
    @Override
    public void onClickRight() {
        String tel = modifyEdit.getText().toString().trim();
        if (TextUtils.isEmpty(tel)) {
            showMessage("请输入手机号");
            return;
        }
        if (!StringFormatUtil.isMobileNumber(tel)) {
            showMessage("请输入正确的手机号");
            return;
        }
        // An unchanged number is treated as saved and closes the screen without a request, and in
        // that case no result extra is set.
        if (tel.equals(deviceData.tel)) {
            showMessage("保存成功");
            finish();
            return;
        }
        modifyTel(tel);
    }
}
