/*
 * Shows and saves four family numbers for the device in the "device" intent extra, tied by the
 * messages to keys 1 to 4 and by the sort values 1 to 4 to the stored entries. onCreate quits
 * without that DeviceData; otherwise it binds the four fields and fetches the stored list, filling
 * each field from the entry with the matching sort. The save button checks each non-blank field in
 * key order, then sends all four slots. A reply with res 2 closes the screen with RESULT_OK and
 * the count of filled keys in "number".
 */
package garneRio.EduYunClient.plugin.plugin_device.device.tel.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
 * 亲情号码
 */
public class FamilyTelActivity extends BaseTitleActivity {

    /**
     * From the "device" extra; its imei is sent in each request and in each saved entry.
     */
    DeviceData deviceData;
    EditText telEdit1;
    EditText telEdit2;
    EditText telEdit3;
    EditText telEdit4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_set_family_tel);
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        // Binding comes before the fetch, whose callback writes into telEdit1 to telEdit4.
        init();
        getFamilyTel();
    }

    private void init() {
        telEdit1 = findViewById(R.id.family_tel_edit1);
        telEdit2 = findViewById(R.id.family_tel_edit2);
        telEdit3 = findViewById(R.id.family_tel_edit3);
        telEdit4 = findViewById(R.id.family_tel_edit4);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.family_tel));
        setDefaultBack();
        setTitleRight("保存");
    }

    @Override
    public void onClickRight() {
        // An empty key is accepted and saved as blank; only the first invalid key is reported
        // before returning.
        String tel = telEdit1.getText().toString().trim();
        if (!tel.equals("") && !StringFormatUtil.isValidNumber(tel)) {
            showMessage("1号键输入正确的手机号码！");
            return;
        }
        String tel2 = telEdit2.getText().toString().trim();
        if (!tel2.equals("") && !StringFormatUtil.isValidNumber(tel2)) {
            showMessage("2号键输入正确的手机号码！");
            return;
        }
        String tel3 = telEdit3.getText().toString().trim();
        if (!tel3.equals("") && !StringFormatUtil.isValidNumber(tel3)) {
            showMessage("3号键输入正确的手机号码！");
            return;
        }
        String tel4 = telEdit4.getText().toString().trim();
        if (!tel4.equals("") && !StringFormatUtil.isValidNumber(tel4)) {
            showMessage("4号键输入正确的手机号码！");
            return;
        }
        saveFamilyTel();
    }

    //获取亲情号码数据
    private void getFamilyTel() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);

            showLoad();
            mHostInterface.startTcp(this, 7, 5, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONArray jsonArray = new JSONArray(result.getContent());
                            int number = jsonArray.length();
                            for (int index = 0; index < number; index++) {
                                JSONObject obj = jsonArray.getJSONObject(index);
                                // Null when tel is missing or JSON null, which leaves that key's
                                // field empty.
                                String tel = null;
                                if (!obj.isNull("tel"))
                                    tel = obj.optString("tel");
                                // getInt throws when sort is absent, which ends the loop in the
                                // catch below, so entries after it are not shown; a sort outside 1
                                // to 4 is ignored.
                                int sort = obj.getInt("sort");
                                // A repeated sort lets the later entry overwrite the earlier one.
                                if (sort == 1)
                                    telEdit1.setText(tel);
                                else if (sort == 2)
                                    telEdit2.setText(tel);
                                else if (sort == 3)
                                    telEdit3.setText(tel);
                                else if (sort == 4)
                                    telEdit4.setText(tel);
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
     * Filled-key count from the latest save, read inside its callback for the result intent.
     */
    int number = 0;

    //保存亲情号码数据
    private void saveFamilyTel() {
        try {
            // Cleared each time, because a failed save leaves the activity running and a retry
            // would otherwise keep counting up from the old total.
            number = 0;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            JSONArray jsonArray = new JSONArray();

            // Blank keys are still sent with their sort and id 0; with "13800000000" only in key
            // 3, the array has four entries and number becomes 1.
            String tel1 = telEdit1.getText().toString().trim();
            if (!tel1.equals(""))
                number++;
            JSONObject tel1Obj = new JSONObject();
            tel1Obj.put("id", 0);
            tel1Obj.put("imei", deviceData.imei);
            tel1Obj.put("tel", tel1);
            tel1Obj.put("sort", 1);
            jsonArray.put(tel1Obj);

            String tel2 = telEdit2.getText().toString().trim();
            if (!tel2.equals(""))
                number++;
            JSONObject tel2Obj = new JSONObject();
            tel2Obj.put("id", 0);
            tel2Obj.put("imei", deviceData.imei);
            tel2Obj.put("tel", tel2);
            tel2Obj.put("sort", 2);
            jsonArray.put(tel2Obj);

            String tel3 = telEdit3.getText().toString().trim();
            if (!tel3.equals(""))
                number++;
            JSONObject tel3Obj = new JSONObject();
            tel3Obj.put("id", 0);
            tel3Obj.put("imei", deviceData.imei);
            tel3Obj.put("tel", tel3);
            tel3Obj.put("sort", 3);
            jsonArray.put(tel3Obj);

            String tel4 = telEdit4.getText().toString().trim();
            if (!tel4.equals(""))
                number++;
            JSONObject tel4Obj = new JSONObject();
            tel4Obj.put("id", 0);
            tel4Obj.put("imei", deviceData.imei);
            tel4Obj.put("tel", tel4);
            tel4Obj.put("sort", 4);
            jsonArray.put(tel4Obj);

            // All four entries sit under "mt_family" beside the device imei.
            jsonObject.put("mt_family", jsonArray);

            showLoad();
            // The reply is expected to be a JSON object holding an integer res.
            mHostInterface.startTcp(this, 7, 14, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            int count = jsonObject.getInt("res");
                            // Only res 2 is treated as saved; anything else shows a failure and
                            // the screen stays open.
                            if (count == 2) {
                                showMessage("保存成功");
                                Intent intent = new Intent();
                                // The caller gets how many of the four keys now hold a number,
                                // from 0 to 4.
                                intent.putExtra("number", number);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                showMessage("保存失败");
                            }
                        } catch (Exception e) {
                            // A malformed reply ends here without any message to the user.
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            // Reached if building the request fails, in which case the loader has not been shown
            // yet.
            e.printStackTrace();
        }
    }
}
