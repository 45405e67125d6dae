/*
 * Shows and saves four emergency numbers for the device passed in the "device" intent extra, where
 * slot N is the field telEditN and the entry whose sort is N. onCreate leaves at once without that
 * DeviceData; otherwise it binds the four fields and fetches the stored list, routing each
 * returned entry to its slot by sort. The right title button checks the slots in order and saves
 * only when every non-blank one is valid. The save always sends all four slots, blanks included,
 * and on res 2 returns RESULT_OK with the count of filled slots under "number".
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
 * 紧急号码
 */
public class ExigentTelActivity extends BaseTitleActivity {

    /**
     * Taken from the "device" extra; its imei is sent with each request and repeated in every
     * saved entry.
     */
    DeviceData deviceData;
    EditText telEdit1;
    EditText telEdit2;
    EditText telEdit3;
    EditText telEdit4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_set_exigent_tel);
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        // Fields are bound before the fetch starts, since its callback fills them.
        init();
        getExigentTel();
    }

    private void init() {
        telEdit1 = findViewById(R.id.exigent_tel_edit1);
        telEdit2 = findViewById(R.id.exigent_tel_edit2);
        telEdit3 = findViewById(R.id.exigent_tel_edit3);
        telEdit4 = findViewById(R.id.exigent_tel_edit4);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.exigent_tel));
        setDefaultBack();
        setTitleRight("保存");
    }

    @Override
    public void onClickRight() {
        String tel1 = telEdit1.getText().toString().trim();
        if (!tel1.equals("") && !StringFormatUtil.isValidNumber(tel1)) {
            showMessage("紧急号码1错误！");
            return;
        }
        String tel2 = telEdit2.getText().toString().trim();
        if (!tel2.equals("") && !StringFormatUtil.isValidNumber(tel2)) {
            showMessage("紧急号码2错误！");
            return;
        }
        String tel3 = telEdit3.getText().toString().trim();
        if (!tel3.equals("") && !StringFormatUtil.isValidNumber(tel3)) {
            showMessage("紧急号码3错误！");
            return;
        }
        String tel4 = telEdit4.getText().toString().trim();
        if (!tel4.equals("") && !StringFormatUtil.isValidNumber(tel4)) {
            showMessage("紧急号码4错误！");
            return;
        }
        saveExigentTel();
    }

    //获取紧急号码数据
    private void getExigentTel() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);

            showLoad();
            mHostInterface.startTcp(this, 7, 7, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONArray jsonArray = new JSONArray(result.getContent());
                            // This local shadows the field number and only bounds the loop over
                            // returned entries.
                            int number = jsonArray.length();
                            for (int index = 0; index < number; index++) {
                                JSONObject obj = jsonArray.getJSONObject(index);
                                // Null for a missing or JSON-null tel, which leaves that slot
                                // empty.
                                String tel = null;
                                if (!obj.isNull("tel"))
                                    tel = obj.optString("tel");
                                // optInt gives 0 when sort is absent, which matches no case, so
                                // such entries and any sort outside 1 to 4 are skipped; a repeated
                                // sort lets the later entry win.
                                int sort = obj.optInt("sort");
                                switch (sort){
                                    case 1:
                                        telEdit1.setText(tel);
                                        break;
                                    case 2:
                                        telEdit2.setText(tel);
                                        break;
                                    case 3:
                                        telEdit3.setText(tel);
                                        break;
                                    case 4:
                                        telEdit4.setText(tel);
                                        break;
                                }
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
     * Number of non-blank slots in the latest save, read by the save callback and handed to the
     * caller.
     */
    int number = 0;

    //保存紧急号码数据
    private void saveExigentTel() {
        try {
            // Reset on every save, because a failed save keeps the activity alive and a retry
            // would otherwise add to the earlier count.
            number = 0;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            JSONArray jsonArray = new JSONArray();

            // Every slot is sent even when blank, with id 0 and its fixed sort; for slots
            // "13800000000", "", "", "13900000000" the array holds four entries and number ends at
            // 2.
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

            // The four entries are wrapped under "mt_exigent" next to the device imei.
            jsonObject.put("mt_exigent", jsonArray);

            showLoad();
            mHostInterface.startTcp(this, 7, 16, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            int count = jsonObject.getInt("res");
                            // Only res equal to 2 counts as saved; other values show a failure and
                            // leave the fields for another try.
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
                            // A reply that is not JSON or lacks res ends here with no message to
                            // the user.
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            // If building the request fails, nothing is sent and the loader is never shown.
            e.printStackTrace();
        }
    }
}
