/*
 * Edits a device's whitelist of up to ten phone numbers held in ten fixed text fields. On create
 * it loads the stored entries through WhiteTelData.getWhiteTel and fills the fields in list order.
 * The title's save action checks every non-blank field with StringFormatUtil.isValidNumber and
 * stops at the first bad one. saveWhiteTel then sends only the non-blank fields as the full list
 * over TCP command 7/15. If the reply's res is 2, the screen returns the number of entries sent
 * under TelActivity.DATA_NUM with RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.tel.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.data.WhiteTelData;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * @Description: 设置白名单电话号码
 */
public class WhiteTelActivity extends BaseTitleActivity {
    /**
     * Field k shows list entry k-1 and is named "白名单k" in validation messages.
     */
    EditText telEdit1, telEdit2, telEdit3, telEdit4, telEdit5, telEdit6, telEdit7, telEdit8, telEdit9, telEdit10;
    DeviceData deviceData;
    /**
     * Count of non-blank fields in the most recent save request; it is returned to TelActivity,
     * which shows it as "number/10".
     */
    int number = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_set_white_tel);
        // The same "device" extra that TelActivity attaches when opening this screen.
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        init();
        getWhiteTel();
    }

    private void init() {
        telEdit1 = (EditText) findViewById(R.id.white_tel_edit1);
        telEdit2 = (EditText) findViewById(R.id.white_tel_edit2);
        telEdit3 = (EditText) findViewById(R.id.white_tel_edit3);
        telEdit4 = (EditText) findViewById(R.id.white_tel_edit4);
        telEdit5 = (EditText) findViewById(R.id.white_tel_edit5);
        telEdit6 = (EditText) findViewById(R.id.white_tel_edit6);
        telEdit7 = (EditText) findViewById(R.id.white_tel_edit7);
        telEdit8 = (EditText) findViewById(R.id.white_tel_edit8);
        telEdit9 = (EditText) findViewById(R.id.white_tel_edit9);
        telEdit10 = (EditText) findViewById(R.id.white_tel_edit10);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.white_tel));
        setDefaultBack();
        setTitleRight("保存");
    }

    /**
     * Each field is trimmed; a blank field is allowed and skipped, while a non-blank one must pass
     * isValidNumber. The first failure aborts the save with its slot number, for example field 3
     * holding "abc" gives "白名单3手机号码错误！" and nothing is sent.
     */
    @Override
    public void onClickRight() {
        String tel1 = telEdit1.getText().toString().trim();
        if (!tel1.equals("")) {
            if (!StringFormatUtil.isValidNumber(tel1)) {
                showMessage("白名单1手机号码错误！");
                return;
            }
        }
        String tel2 = telEdit2.getText().toString().trim();
        if (!tel2.equals("")) {
            if (!StringFormatUtil.isValidNumber(tel2)) {
                showMessage("白名单2手机号码错误！");
                return;
            }
        }
        String tel3 = telEdit3.getText().toString().trim();
        if (!tel3.equals("")) {
            if (!StringFormatUtil.isValidNumber(tel3)) {
                showMessage("白名单3手机号码错误！");
                return;
            }
        }
        String tel4 = telEdit4.getText().toString().trim();
        if (!tel4.equals("")) {
            if (!StringFormatUtil.isValidNumber(tel4)) {
                showMessage("白名单4手机号码错误！");
                return;
            }
        }
        String tel5 = telEdit5.getText().toString().trim();
        if (!tel5.equals("")) {
            if (!StringFormatUtil.isValidNumber(tel5)) {
                showMessage("白名单5手机号码错误！");
                return;
            }
        }
        String tel6 = telEdit6.getText().toString().trim();
        if (!tel6.equals("")) {
            if (!StringFormatUtil.isValidNumber(tel6)) {
                showMessage("白名单6手机号码错误！");
                return;
            }
        }
        String tel7 = telEdit7.getText().toString().trim();
        if (!tel7.equals("")) {
            if (!StringFormatUtil.isValidNumber(tel7)) {
                showMessage("白名单7手机号码错误！");
                return;
            }
        }
        String tel8 = telEdit8.getText().toString().trim();
        if (!tel8.equals("")) {
            if (!StringFormatUtil.isValidNumber(tel8)) {
                showMessage("白名单8手机号码错误！");
                return;
            }
        }
        String tel9 = telEdit9.getText().toString().trim();
        if (!tel9.equals("")) {
            if (!StringFormatUtil.isValidNumber(tel9)) {
                showMessage("白名单9手机号码错误！");
                return;
            }
        }
        String tel10 = telEdit10.getText().toString().trim();
        if (!tel10.equals("")) {
            if (!StringFormatUtil.isValidNumber(tel10)) {
                showMessage("白名单10手机号码错误！");
                return;
            }
        }
        // Runs only when all ten fields passed; it reads the fields again itself rather than
        // reusing these locals.
        saveWhiteTel();
    }

    /**
     * Shows the loader and asks for the stored whitelist. A null list means failure, and the error
     * text is shown. Otherwise entry i goes into field i+1; fields beyond the list's size keep
     * their current text, and entries past index 9 match no case and are not shown.
     */
    private void getWhiteTel() {
        showLoad();
        WhiteTelData.getWhiteTel(this, deviceData, new WhiteTelData.WhiteTelListener() {
            @Override
            public void result(List<WhiteTelData> list, String error) {
                dismissLoad();
                if (list == null) {
                    showMessage(error);
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        switch (i) {
                            case 0:
                                telEdit1.setText(list.get(i).tel);
                                break;
                            case 1:
                                telEdit2.setText(list.get(i).tel);
                                break;
                            case 2:
                                telEdit3.setText(list.get(i).tel);
                                break;
                            case 3:
                                telEdit4.setText(list.get(i).tel);
                                break;
                            case 4:
                                telEdit5.setText(list.get(i).tel);
                                break;
                            case 5:
                                telEdit6.setText(list.get(i).tel);
                                break;
                            case 6:
                                telEdit7.setText(list.get(i).tel);
                                break;
                            case 7:
                                telEdit8.setText(list.get(i).tel);
                                break;
                            case 8:
                                telEdit9.setText(list.get(i).tel);
                                break;
                            case 9:
                                telEdit10.setText(list.get(i).tel);
                                break;
                        }
                    }
                }
            }
        });

    }

    /**
     * Builds {"imei":…, "mt_white":[…]} with one object per non-blank field, in field order. Blank
     * slots are dropped, so filling fields 1 and 4 sends a two-element array and number 2. Leaving
     * every field blank sends an empty array with number 0.
     */
    private void saveWhiteTel() {
        try {
            // Reset first so that a retry after a failed save does not add to the previous count.
            number = 0;
            JSONObject object = new JSONObject();
            object.put("imei", deviceData.imei);
            JSONArray array = new JSONArray();
            JSONObject obj;
            String tel1 = telEdit1.getText().toString().trim();
            if (!tel1.equals("")) {
                obj = new JSONObject();
                // Each entry carries id 0, the device imei and empty phoneid and phonename; only
                // tel comes from the field.
                obj.put("id", 0);
                obj.put("imei", deviceData.imei);
                obj.put("tel", tel1);
                obj.put("phoneid", "");
                obj.put("phonename", "");
                array.put(obj);
                number++;
            }
            String tel2 = telEdit2.getText().toString().trim();
            if (!tel2.equals("")) {
                obj = new JSONObject();
                obj.put("id", 0);
                obj.put("imei", deviceData.imei);
                obj.put("tel", tel2);
                obj.put("phoneid", "");
                obj.put("phonename", "");
                array.put(obj);
                number++;
            }
            String tel3 = telEdit3.getText().toString().trim();
            if (!tel3.equals("")) {
                obj = new JSONObject();
                obj.put("id", 0);
                obj.put("imei", deviceData.imei);
                obj.put("tel", tel3);
                obj.put("phoneid", "");
                obj.put("phonename", "");
                array.put(obj);
                number++;
            }
            String tel4 = telEdit4.getText().toString().trim();
            if (!tel4.equals("")) {
                obj = new JSONObject();
                obj.put("id", 0);
                obj.put("imei", deviceData.imei);
                obj.put("tel", tel4);
                obj.put("phoneid", "");
                obj.put("phonename", "");
                array.put(obj);
                number++;
            }
            String tel5 = telEdit5.getText().toString().trim();
            if (!tel5.equals("")) {
                obj = new JSONObject();
                obj.put("id", 0);
                obj.put("imei", deviceData.imei);
                obj.put("tel", tel5);
                obj.put("phoneid", "");
                obj.put("phonename", "");
                array.put(obj);
                number++;
            }
            String tel6 = telEdit6.getText().toString().trim();
            if (!tel6.equals("")) {
                obj = new JSONObject();
                obj.put("id", 0);
                obj.put("imei", deviceData.imei);
                obj.put("tel", tel6);
                obj.put("phoneid", "");
                obj.put("phonename", "");
                array.put(obj);
                number++;
            }
            String tel7 = telEdit7.getText().toString().trim();
            if (!tel7.equals("")) {
                obj = new JSONObject();
                obj.put("id", 0);
                obj.put("imei", deviceData.imei);
                obj.put("tel", tel7);
                obj.put("phoneid", "");
                obj.put("phonename", "");
                array.put(obj);
                number++;
            }
            String tel8 = telEdit8.getText().toString().trim();
            if (!tel8.equals("")) {
                obj = new JSONObject();
                obj.put("id", 0);
                obj.put("imei", deviceData.imei);
                obj.put("tel", tel8);
                obj.put("phoneid", "");
                obj.put("phonename", "");
                array.put(obj);
                number++;
            }
            String tel9 = telEdit9.getText().toString().trim();
            if (!tel9.equals("")) {
                obj = new JSONObject();
                obj.put("id", 0);
                obj.put("imei", deviceData.imei);
                obj.put("tel", tel9);
                obj.put("phoneid", "");
                obj.put("phonename", "");
                array.put(obj);
                number++;
            }
            String tel10 = telEdit10.getText().toString().trim();
            if (!tel10.equals("")) {
                obj = new JSONObject();
                obj.put("id", 0);
                obj.put("imei", deviceData.imei);
                obj.put("tel", tel10);
                obj.put("phoneid", "");
                obj.put("phonename", "");
                array.put(obj);
                number++;
            }
            // The whole list is sent on each save, not just the fields that changed.
            object.put("mt_white", array);
            showLoad();
            // The loader shown just before is dismissed first in the callback, whatever the
            // outcome.
            mHostInterface.startTcp(this, 7, 15, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // Only res equal to 2 counts as saved; any other value shows "保存失败"
                            // and keeps the screen open with its edits. A reply without res makes
                            // getInt throw, which the catch below only logs.
                            if (object.getInt("res") == 2) {
                                showMessage("保存成功");
                                Intent i = new Intent();
                                // number is read when the reply arrives, which is still the count
                                // from the request built above.
                                i.putExtra(TelActivity.DATA_NUM, number);
                                setResult(RESULT_OK, i);
                                finish();
                            } else showMessage("保存失败");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A failed request shows the reply content and leaves the fields as typed,
                        // so the user can try again.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            // An error while building the JSON is only logged; in that case no request is sent.
            e.printStackTrace();
        }
    }

}
