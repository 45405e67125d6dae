/*
 * Lets the user view and edit three phone-number lists for one device (up to five family numbers,
 * three emergency numbers and two care numbers), each row pairing an EditText with an
 * IdentityTextView label. onCreate binds the views, reads the DeviceData extra "device" and calls
 * getData, which requests the current lists over TCP and fills the rows in order. Tapping a label
 * opens SelectIdentityActivity with a slot index, and onActivityResult writes the chosen identity
 * back into that slot. The right title button runs checkTel and, only if it passes, save, which
 * sends every non-empty row back and closes the screen when the reply's res is 1.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_c;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.id.IdentityTextView;
import garneRio.EduYunClient.plugin.plugin_device.device.id.SelectIdentityActivity;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 手表 --电话号码设置
 */
public class TelSetCActivity extends BaseTitleActivity
{

    /**
     * Counters in the form "filled/max"; init sets them to 0/5, 0/3 and 0/2, and getData replaces
     * them with the lengths of the lists it receives.
     */
    TextView familyNum, exigentNum, careNum;
    /**
     * Edit and label fields are paired by suffix: familyEdit2 holds the number whose identity is
     * shown by familyIden2. getData, checkTel and save all walk the same pairs in the same order.
     */
    EditText familyEdit1, familyEdit2, familyEdit3, familyEdit4, familyEdit5;
    EditText exigentEdit1, exigentEdit2, exigentEdit3;
    EditText careEdit1, careEdit2;
    IdentityTextView familyIden1, familyIden2, familyIden3, familyIden4, familyIden5;
    IdentityTextView exigentIden1, exigentIden2, exigentIden3;
    IdentityTextView careIden1, careIden2;

    /**
     * Slot numbers 1 to 10 are unique across all three groups, so a single switch in
     * onActivityResult can route an identity to the right label. Because these are final ints set
     * to constant expressions, Java treats them as constants and allows them as case labels.
     */
    private final int FAMILY_INDEX_1 = 1, FAMILY_INDEX_2 = 2, FAMILY_INDEX_3 = 3, FAMILY_INDEX_4 = 4, FAMILY_INDEX_5 = 5,
            EXIGENT_INDEX_1 = 6, EXIGENT_INDEX_2 = 7, EXIGENT_INDEX_3 = 8,
            CARE_INDEX_1 = 9, CARE_INDEX_2 = 10;

    /**
     * Read in onCreate from the "device" extra. getData and save send its imei, and selectIdentity
     * passes the whole object on to SelectIdentityActivity.
     */
    DeviceData deviceData;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_set_c);
        // init only looks up views and needs no device data, so it can run before the extra is
        // checked.
        init();
        deviceData = getIntent().getParcelableExtra("device");
        // Without device data there is no imei to query, so the screen closes and the return keeps
        // getData from running.
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        getData();
    }

    /**
     * Binds every view once and registers the same click listener on all ten identity labels. Each
     * label id registered here has a case in the switch in getUnDoubleClickListener.
     */
    private void init()
    {
        familyNum = (TextView) findViewById(R.id.family_tel_num);
        // The counters start at zero so the screen is consistent if the load fails or returns no
        // lists.
        familyNum.setText("0/5");
        exigentNum = (TextView) findViewById(R.id.exigent_tel_num);
        exigentNum.setText("0/3");
        careNum = (TextView) findViewById(R.id.care_tel_num);
        careNum.setText("0/2");
        familyEdit1 = (EditText) findViewById(R.id.family_tel_edit1);
        familyEdit2 = (EditText) findViewById(R.id.family_tel_edit2);
        familyEdit3 = (EditText) findViewById(R.id.family_tel_edit3);
        familyEdit4 = (EditText) findViewById(R.id.family_tel_edit4);
        familyEdit5 = (EditText) findViewById(R.id.family_tel_edit5);
        familyIden1 = (IdentityTextView) findViewById(R.id.family_tel_identity_1);
        familyIden2 = (IdentityTextView) findViewById(R.id.family_tel_identity_2);
        familyIden3 = (IdentityTextView) findViewById(R.id.family_tel_identity_3);
        familyIden4 = (IdentityTextView) findViewById(R.id.family_tel_identity_4);
        familyIden5 = (IdentityTextView) findViewById(R.id.family_tel_identity_5);
        familyIden1.setOnClickListener(mUnDoubleClickListener);
        familyIden2.setOnClickListener(mUnDoubleClickListener);
        familyIden3.setOnClickListener(mUnDoubleClickListener);
        familyIden4.setOnClickListener(mUnDoubleClickListener);
        familyIden5.setOnClickListener(mUnDoubleClickListener);
        exigentEdit1 = (EditText) findViewById(R.id.exigent_tel_edit1);
        exigentEdit2 = (EditText) findViewById(R.id.exigent_tel_edit2);
        exigentEdit3 = (EditText) findViewById(R.id.exigent_tel_edit3);
        exigentIden1 = (IdentityTextView) findViewById(R.id.exigent_tel_identity_1);
        exigentIden2 = (IdentityTextView) findViewById(R.id.exigent_tel_identity_2);
        exigentIden3 = (IdentityTextView) findViewById(R.id.exigent_tel_identity_3);
        exigentIden1.setOnClickListener(mUnDoubleClickListener);
        exigentIden2.setOnClickListener(mUnDoubleClickListener);
        exigentIden3.setOnClickListener(mUnDoubleClickListener);
        careEdit1 = (EditText) findViewById(R.id.care_tel_edit1);
        careEdit2 = (EditText) findViewById(R.id.care_tel_edit2);
        careIden1 = (IdentityTextView) findViewById(R.id.care_tel_identity_1);
        careIden2 = (IdentityTextView) findViewById(R.id.care_tel_identity_2);
        careIden1.setOnClickListener(mUnDoubleClickListener);
        careIden2.setOnClickListener(mUnDoubleClickListener);

    }

    /**
     * Requests the device's current numbers with its imei and fills the three groups from the
     * reply. The work finishes in the callback, not when this method returns.
     */
    private void getData()
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            showLoad();
            // Sent with 72 as the second code (save uses 73), with a JSON body holding only the
            // imei. The reply arrives in onResult below.
            mHostInterface.startTcp(this, 7, 72, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result)
                {
                    // The loading indicator is dismissed first, so it also goes away when the call
                    // fails or the content does not parse.
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // getJSONArray throws if the key is missing. The catch below then
                            // skips every later list, so a reply without "mt_family" leaves all
                            // three groups at their initial state.
                            JSONArray jsonArray = json.getJSONArray("mt_family");
                            int length = jsonArray.length();
                            // The counter shows the received length; for example, two entries give
                            // "2/5".
                            familyNum.setText(length + "/5");
                            for (int i = 0; i < length; i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // tel and iden stay null when the key holds JSON null. Without the
                                // isNull guard, optString would turn that null into the text
                                // "null".
                                String tel = null, iden = null;
                                if (!object.isNull("tel")) {
                                    tel = object.optString("tel");
                                }
                                if (!object.isNull("remark")) {
                                    iden = object.optString("remark");
                                }
                                // The index picks the row, so entry 0 goes to the first row.
                                // Entries past index 4 match no branch and are not placed in any
                                // field.
                                if (i == 0) {
                                    familyEdit1.setText(tel);
                                    // An empty or missing remark clears the label instead of
                                    // setting an empty identity.
                                    if (TextUtils.isEmpty(iden)) {
                                        familyIden1.clearIdentity();
                                    } else {
                                        familyIden1.setIdentity(iden);
                                    }
                                } else if (i == 1) {
                                    familyEdit2.setText(tel);
                                    if (TextUtils.isEmpty(iden)) {
                                        familyIden2.clearIdentity();
                                    } else {
                                        familyIden2.setIdentity(iden);
                                    }
                                } else if (i == 2) {
                                    familyEdit3.setText(tel);
                                    if (TextUtils.isEmpty(iden)) {
                                        familyIden3.clearIdentity();
                                    } else {
                                        familyIden3.setIdentity(iden);
                                    }
                                } else if (i == 3) {
                                    familyEdit4.setText(tel);
                                    if (TextUtils.isEmpty(iden)) {
                                        familyIden4.clearIdentity();
                                    } else {
                                        familyIden4.setIdentity(iden);
                                    }
                                } else if (i == 4) {
                                    familyEdit5.setText(tel);
                                    if (TextUtils.isEmpty(iden)) {
                                        familyIden5.clearIdentity();
                                    } else {
                                        familyIden5.setIdentity(iden);
                                    }
                                }
                            }
                            // Same handling as the family list, with three rows and a "/3"
                            // counter.
                            jsonArray = json.getJSONArray("mt_exigent");
                            length = jsonArray.length();
                            exigentNum.setText(length + "/3");
                            for (int i = 0; i < length; i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String tel = null, iden = null;
                                if (!object.isNull("tel")) {
                                    tel = object.optString("tel");
                                }
                                if (!object.isNull("remark")) {
                                    iden = object.optString("remark");
                                }
                                if (i == 0) {
                                    exigentEdit1.setText(tel);
                                    if (TextUtils.isEmpty(iden)) {
                                        exigentIden1.clearIdentity();
                                    } else {
                                        exigentIden1.setIdentity(iden);
                                    }
                                } else if (i == 1) {
                                    exigentEdit2.setText(tel);
                                    if (TextUtils.isEmpty(iden)) {
                                        exigentIden2.clearIdentity();
                                    } else {
                                        exigentIden2.setIdentity(iden);
                                    }
                                } else if (i == 2) {
                                    exigentEdit3.setText(tel);
                                    if (TextUtils.isEmpty(iden)) {
                                        exigentIden3.clearIdentity();
                                    } else {
                                        exigentIden3.setIdentity(iden);
                                    }
                                }
                            }
                            // The care rows come from "mt_stmonitor", the same key save writes
                            // them back under, with two rows and a "/2" counter.
                            jsonArray = json.getJSONArray("mt_stmonitor");
                            length = jsonArray.length();
                            careNum.setText(length + "/2");
                            for (int i = 0; i < length; i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String tel = null, iden = null;
                                if (!object.isNull("tel")) {
                                    tel = object.optString("tel");
                                }
                                if (!object.isNull("remark")) {
                                    iden = object.optString("remark");
                                }
                                if (i == 0) {
                                    careEdit1.setText(tel);
                                    if (TextUtils.isEmpty(iden)) {
                                        careIden1.clearIdentity();
                                    } else {
                                        careIden1.setIdentity(iden);
                                    }
                                } else if (i == 1) {
                                    careEdit2.setText(tel);
                                    if (TextUtils.isEmpty(iden)) {
                                        careIden2.clearIdentity();
                                    } else {
                                        careIden2.setIdentity(iden);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure here is only logged, so the fields filled before it
                            // keep their values.
                            e.printStackTrace();
                        }
                    } else {
                        // On a failed call the result content itself is shown as the message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the screen title, the default back action and a right-hand "完成" button whose click
     * reaches onClickRight.
     */
    @Override
    public void initTitle()
    {
        setTitleMiddle("电话号码");
        setDefaultBack();
        setTitleRight("完成");
    }

    /**
     * Saving happens only after validation passes. checkTel shows its own message for the first
     * bad field.
     */
    @Override
    public void onClickRight()
    {
        if (checkTel()) {
            save();
        }
    }

    /**
     * Returns false at the first bad field after showing a message naming it, and true when every
     * field passes. Empty fields are skipped, non-empty ones must pass
     * StringFormatUtil.isValidNumber, and family and emergency numbers must be unique across both
     * groups.
     */
    private boolean checkTel()
    {
        // Collects the accepted family and emergency numbers so later fields can be checked for
        // repeats against them.
        Set<String> telSet = new HashSet<>();
        //亲情号码
        String tel = familyEdit1.getText().toString().trim();
        // Fields are trimmed before the empty and duplicate checks, so " 123" and "123" count as
        // the same number.
        if (!TextUtils.isEmpty(tel)) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                showMessage("亲情号码1错误！");
                return false;
            } else {
                telSet.add(tel);
            }
        }
        tel = familyEdit2.getText().toString().trim();
        if (!TextUtils.isEmpty(tel)) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                showMessage("亲情号码2错误！");
                return false;
            } else if (telSet.contains(tel)) {
                showMessage("亲情号码2重复设置");
                return false;
            } else {
                telSet.add(tel);
            }
        }
        tel = familyEdit3.getText().toString().trim();
        if (!TextUtils.isEmpty(tel)) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                showMessage("亲情号码3错误！");
                return false;
            } else if (telSet.contains(tel)) {
                showMessage("亲情号码3重复设置");
                return false;
            } else {
                telSet.add(tel);
            }
        }
        tel = familyEdit4.getText().toString().trim();
        if (!TextUtils.isEmpty(tel)) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                showMessage("亲情号码4错误！");
                return false;
            } else if (telSet.contains(tel)) {
                showMessage("亲情号码4重复设置");
                return false;
            } else {
                telSet.add(tel);
            }
        }
        tel = familyEdit5.getText().toString().trim();
        if (!TextUtils.isEmpty(tel)) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                showMessage("亲情号码5错误！");
                return false;
            } else if (telSet.contains(tel)) {
                showMessage("亲情号码5重复设置");
                return false;
            } else {
                telSet.add(tel);
            }
        }
        //紧急号码
        tel = exigentEdit1.getText().toString().trim();
        // The emergency numbers are checked against the same set, so an emergency number equal to
        // any family number is rejected as a repeat.
        if (!TextUtils.isEmpty(tel)) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                showMessage("紧急号码1错误！");
                return false;
            } else if (telSet.contains(tel)) {
                showMessage("紧急号码1重复设置");
                return false;
            } else {
                telSet.add(tel);
            }
        }
        tel = exigentEdit2.getText().toString().trim();
        if (!TextUtils.isEmpty(tel)) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                showMessage("紧急号码2错误！");
                return false;
            } else if (telSet.contains(tel)) {
                showMessage("紧急号码2重复设置");
                return false;
            } else {
                telSet.add(tel);
            }
        }
        tel = exigentEdit3.getText().toString().trim();
        if (!TextUtils.isEmpty(tel)) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                showMessage("紧急号码3错误！");
                return false;
            } else if (telSet.contains(tel)) {
                showMessage("紧急号码3重复设置");
                return false;
            } else {
                telSet.add(tel);
            }
        }
        //关心号码
        telSet.clear();
        // Care numbers are only checked for format. The set was just cleared and nothing is added,
        // so they may repeat each other or any other number.
        tel = careEdit1.getText().toString().trim();
        if (!TextUtils.isEmpty(tel) && !StringFormatUtil.isValidNumber(tel)) {
            showMessage("关心号码1错误！");
            return false;
        }
        tel = careEdit2.getText().toString().trim();
        if (!TextUtils.isEmpty(tel) && !StringFormatUtil.isValidNumber(tel)) {
            showMessage("关心号码2错误！");
            return false;
        }
        // Reached only when every non-empty field has a valid number and there are no repeats
        // among the eight family and emergency fields.
        return true;
    }

    /**
     * Returns the label's displayed text, which save sends as the row's remark.
     */
    private String getIdentityText(TextView textView)
    {
        return textView.getText().toString();
    }

    /**
     * Builds one request holding the imei and the three lists, then sends it. Only non-empty rows
     * are included, and each list's sort values run from 1 with no gaps. It assumes checkTel has
     * already passed, since it does not validate again.
     */
    private void save()
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            //亲情号码
            int n = 1;
            // n is the next sort value and advances only when a row is added. If only family
            // fields 1 and 3 are filled, they are sent with sort 1 and 2.
            JSONArray familyArray = new JSONArray();
            String tel = familyEdit1.getText().toString().trim();
            String iden = getIdentityText(familyIden1);
            // An empty number drops the whole row, including any identity chosen for it.
            if (!tel.equals("")) {
                JSONObject object = new JSONObject();
                // Every row is sent with id 0 and repeats the imei from the top-level object.
                object.put("id", 0);
                object.put("imei", deviceData.imei);
                object.put("tel", tel);
                object.put("sort", n++);
                // The remark is whatever text the label currently shows.
                object.put("remark", iden);
                familyArray.put(object);
            }
            tel = familyEdit2.getText().toString().trim();
            iden = getIdentityText(familyIden2);
            if (!tel.equals("")) {
                JSONObject object = new JSONObject();
                object.put("id", 0);
                object.put("imei", deviceData.imei);
                object.put("tel", tel);
                object.put("sort", n++);
                object.put("remark", iden);
                familyArray.put(object);
            }
            tel = familyEdit3.getText().toString().trim();
            iden = getIdentityText(familyIden3);
            if (!tel.equals("")) {
                JSONObject object = new JSONObject();
                object.put("id", 0);
                object.put("imei", deviceData.imei);
                object.put("tel", tel);
                object.put("sort", n++);
                object.put("remark", iden);
                familyArray.put(object);
            }
            tel = familyEdit4.getText().toString().trim();
            iden = getIdentityText(familyIden4);
            if (!tel.equals("")) {
                JSONObject object = new JSONObject();
                object.put("id", 0);
                object.put("imei", deviceData.imei);
                object.put("tel", tel);
                object.put("sort", n++);
                object.put("remark", iden);
                familyArray.put(object);
            }
            tel = familyEdit5.getText().toString().trim();
            iden = getIdentityText(familyIden5);
            if (!tel.equals("")) {
                JSONObject object = new JSONObject();
                object.put("id", 0);
                object.put("imei", deviceData.imei);
                object.put("tel", tel);
                object.put("sort", n++);
                object.put("remark", iden);
                familyArray.put(object);
            }
            // The key matches the one getData reads, so a saved list comes back in the same order
            // on the next load.
            jsonObject.put("mt_family", familyArray);
            //紧急号码
            n = 1;
            // The emergency rows get their own array, and n is set back to 1 just before it, so
            // this list also numbers from 1.
            JSONArray exigentArray = new JSONArray();
            tel = exigentEdit1.getText().toString().trim();
            iden = getIdentityText(exigentIden1);
            if (!tel.equals("")) {
                JSONObject object = new JSONObject();
                object.put("id", 0);
                object.put("imei", deviceData.imei);
                object.put("tel", tel);
                object.put("sort", n++);
                object.put("remark", iden);
                exigentArray.put(object);
            }
            tel = exigentEdit2.getText().toString().trim();
            iden = getIdentityText(exigentIden2);
            if (!tel.equals("")) {
                JSONObject object = new JSONObject();
                object.put("id", 0);
                object.put("imei", deviceData.imei);
                object.put("tel", tel);
                object.put("sort", n++);
                object.put("remark", iden);
                exigentArray.put(object);
            }
            tel = exigentEdit3.getText().toString().trim();
            iden = getIdentityText(exigentIden3);
            if (!tel.equals("")) {
                JSONObject object = new JSONObject();
                object.put("id", 0);
                object.put("imei", deviceData.imei);
                object.put("tel", tel);
                object.put("sort", n++);
                object.put("remark", iden);
                exigentArray.put(object);
            }
            jsonObject.put("mt_exigent", exigentArray);
            //关心号码
            n = 1;
            // The care list also restarts n at 1 and goes out under "mt_stmonitor".
            JSONArray careArray = new JSONArray();
            tel = careEdit1.getText().toString().trim();
            iden = getIdentityText(careIden1);
            if (!tel.equals("")) {
                JSONObject object = new JSONObject();
                object.put("id", 0);
                object.put("imei", deviceData.imei);
                object.put("tel", tel);
                // Only care rows carry a status field, always set to 1.
                object.put("status", 1);
                object.put("sort", n++);
                object.put("remark", iden);
                careArray.put(object);
            }
            tel = careEdit2.getText().toString().trim();
            iden = getIdentityText(careIden2);
            if (!tel.equals("")) {
                JSONObject object = new JSONObject();
                object.put("id", 0);
                object.put("imei", deviceData.imei);
                object.put("tel", tel);
                object.put("status", 1);
                object.put("sort", n++);
                object.put("remark", iden);
                careArray.put(object);
            }
            jsonObject.put("mt_stmonitor", careArray);
            // The indicator is shown only after the body is fully built, so an exception while
            // building it reaches the outer catch without leaving an indicator up.
            showLoad();
            // Uses the same first code as getData with 73 as the second. The outcome is decided
            // from the reply's content in the callback.
            mHostInterface.startTcp(this, 7, 73, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result)
                {
                    // Dismissed before anything else, so the indicator goes away on success,
                    // failure and parse errors alike.
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // optInt yields 0 when "res" is missing or not a number, which is
                            // reported as a failed save.
                            int res = json.optInt("res");
                            if (res == 1) {
                                showMessage("保存成功");
                                // The screen closes only on res 1. After any other outcome the
                                // user's edits stay on screen for another try.
                                finish();
                            } else {
                                showMessage("保存失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A failed call shows the result content as the message and keeps the
                        // screen open.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions from building the JSON body are only logged, and no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Receives the identity chosen in SelectIdentityActivity and sets it on the label for the slot
     * that was sent there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 11 matches the one selectIdentity uses. Cancelled or unrelated results are
        // ignored.
        if (resultCode == RESULT_OK && requestCode == 11) {
            if (data != null) {
                // -1 is the fallback when no index comes back. It matches no case, so nothing
                // changes.
                int index = data.getIntExtra("index", -1);
                String identity = data.getStringExtra("identity");
                // Each slot constant maps to one label, such as EXIGENT_INDEX_2 (7) to
                // exigentIden2. An unknown index falls through with no effect.
                switch (index) {
                    case FAMILY_INDEX_1:
                        // The identity is set as received, even when the extra is missing and the
                        // value is null.
                        familyIden1.setIdentity(identity);
                        break;
                    case FAMILY_INDEX_2:
                        familyIden2.setIdentity(identity);
                        break;
                    case FAMILY_INDEX_3:
                        familyIden3.setIdentity(identity);
                        break;
                    case FAMILY_INDEX_4:
                        familyIden4.setIdentity(identity);
                        break;
                    case FAMILY_INDEX_5:
                        familyIden5.setIdentity(identity);
                        break;
                    case EXIGENT_INDEX_1:
                        exigentIden1.setIdentity(identity);
                        break;
                    case EXIGENT_INDEX_2:
                        exigentIden2.setIdentity(identity);
                        break;
                    case EXIGENT_INDEX_3:
                        exigentIden3.setIdentity(identity);
                        break;
                    case CARE_INDEX_1:
                        careIden1.setIdentity(identity);
                        break;
                    case CARE_INDEX_2:
                        careIden2.setIdentity(identity);
                        break;
                }
            }
        }
    }

    /**
     * Opens the identity picker for one slot. It passes the device and the slot index, and
     * onActivityResult uses that index to find the label.
     */
    private void selectIdentity(int index)
    {
        Intent intent = new Intent(this, SelectIdentityActivity.class);
        intent.putExtra("device", deviceData);
        intent.putExtra("index", index);
        // The request code must stay equal to the 11 checked in onActivityResult, or the chosen
        // identity is dropped.
        startActivityForResult(intent, 11);
    }

    /**
     * Supplies the click handler for the identity labels. Each handled view id maps to the slot
     * constant for its row.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener()
    {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v)
            {
                // Ids not listed here match no case and are ignored. Each label id from init
                // appears exactly once, so each tap opens the picker for its own row.
                switch (v.getId()) {
                    case R.id.family_tel_identity_1:
                        selectIdentity(FAMILY_INDEX_1);
                        break;
                    case R.id.family_tel_identity_2:
                        selectIdentity(FAMILY_INDEX_2);
                        break;
                    case R.id.family_tel_identity_3:
                        selectIdentity(FAMILY_INDEX_3);
                        break;
                    case R.id.family_tel_identity_4:
                        selectIdentity(FAMILY_INDEX_4);
                        break;
                    case R.id.family_tel_identity_5:
                        selectIdentity(FAMILY_INDEX_5);
                        break;
                    case R.id.exigent_tel_identity_1:
                        selectIdentity(EXIGENT_INDEX_1);
                        break;
                    case R.id.exigent_tel_identity_2:
                        selectIdentity(EXIGENT_INDEX_2);
                        break;
                    case R.id.exigent_tel_identity_3:
                        selectIdentity(EXIGENT_INDEX_3);
                        break;
                    case R.id.care_tel_identity_1:
                        selectIdentity(CARE_INDEX_1);
                        break;
                    case R.id.care_tel_identity_2:
                        selectIdentity(CARE_INDEX_2);
                        break;
                }
            }
        };
    }
}
