/*
 * Shows and saves the single care number for the device handed over in the launching intent's
 * "device" extra. onCreate stops early without that DeviceData; otherwise it binds the edit field
 * and fetches the stored number, and the reply fills the field. The right title button validates
 * the entry and sends it as a one-element array. Only a reply with res equal to 2 ends the screen,
 * returning RESULT_OK with a "number" extra of 1 if a number was saved or 0 if it was cleared.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.tel.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 关心号码
 */
public class CareTelActivity extends BaseTitleActivity {

    /**
     * Read from the "device" extra in onCreate; its imei goes into every request and entry built
     * here.
     */
    DeviceData deviceData;
    EditText telEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_set_care_tel);
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        // init must run before getCareTel, because the fetch callback writes into telEdit.
        init();
        getCareTel();
    }

    private void init() {
        telEdit = findViewById(R.id.care_tel_edit);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.care_tel));
        setDefaultBack();
        setTitleRight("保存");
    }

    @Override
    public void onClickRight() {
        String tel = telEdit.getText().toString().trim();
        // A blank entry skips validation and is saved as it is, which clears the care number with
        // status 0.
        if (TextUtils.isEmpty(tel)) {
            saveCareTel();
            return;
        }
        if (!StringFormatUtil.isValidNumber(tel)) {
            showMessage("手机号码错误！");
            return;
        }
        saveCareTel();
    }

    //获取关心号码数据
    private void getCareTel() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);

            showLoad();
            mHostInterface.startTcp(this, 7, 8, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONArray jsonArray = new JSONArray(result.getContent());
                            int number = jsonArray.length();
                            for (int index = 0; index < number; index++) {
                                JSONObject obj = jsonArray.getJSONObject(index);
                                // Stays null when the key is missing or JSON null, and
                                // setText(null) leaves the field empty.
                                String tel = null;
                                if (!obj.isNull("tel"))
                                    tel = obj.optString("tel");
                                // Each array element overwrites the field, so with several entries
                                // the last one's number is shown.
                                telEdit.setText(tel);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else
                        showMessage(result.getContent());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by saveCareTel before sending and read by its callback to tell the caller whether a
     * number is stored.
     */
    int number = 0;

    //保存关心号码数据
    private void saveCareTel() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            JSONArray jsonArray = new JSONArray();

            String tel = telEdit.getText().toString().trim();
            // For "13800000000" this gives 1 and for an empty field it gives 0; the same test sets
            // status below.
            number=tel.equals("")?0:1;
            JSONObject numObj = new JSONObject();
            numObj.put("id", 0);
            numObj.put("imei", deviceData.imei);
            numObj.put("tel", tel);
            numObj.put("status",tel.equals("")?0:1);
            numObj.put("sort", 0);
            jsonArray.put(numObj);

            jsonObject.put("mt_stmonitor", jsonArray);

            showLoad();
            mHostInterface.startTcp(this, 7, 17, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            int count = jsonObject.getInt("res");
                            // Any res other than 2 shows a failure and keeps the screen open so
                            // the user can retry; a reply that is not JSON or lacks res only
                            // prints the stack trace.
                            if (count == 2) {
                                showMessage("保存成功");
                                Intent intent = new Intent();
                                intent.putExtra("number", number);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                showMessage("保存失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
