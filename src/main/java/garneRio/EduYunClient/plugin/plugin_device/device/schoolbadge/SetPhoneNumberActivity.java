/*
 * Shows a device's SOS and center phone numbers and opens the screens that edit them. The launch
 * intent carries a PhoneNumberIntentData whose imei and counts fill the screen first.
 * getDeviceInfo then asks for fresh device data and overwrites the two counts with the reply, on
 * create and on every restart. The reply's entity is kept in deviceEntity, and the click handler
 * from getUnDoubleClickListener copies its numbers, plus the imei, into the intent for the chosen
 * edit screen.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.schoolbadge;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.device.entity.DeviceEntity;
import garneRio.EduYunClient.plugin.plugin_device.device.entity.intentdata.PhoneNumberIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 电话设置界面
 */
public class SetPhoneNumberActivity extends BaseTitleActivity {
    private TextView tv_sosphone_num;
    private TextView tv_centerphone_num;
     private PhoneNumberIntentData intentData;
     /**
      * Starts as a default instance so a tap before the first reply still has an object to read.
      * Each successful fetch replaces it.
      */
     private DeviceEntity deviceEntity=new DeviceEntity();
    @Override
    public void initTitle() {
        setTitleMiddle("电话设置");
        setDefaultBack();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_set_phonenumber);
        tv_sosphone_num = (TextView) findViewById(R.id.tv_sosphone_num);
        tv_centerphone_num = (TextView) findViewById(R.id.tv_centerphone_num);
        // getIntentData must run first because getDeviceInfo reads intentData.imei. The counts
        // from the intent are shown until the device reply overwrites them.
        getIntentData();
        getDeviceInfo();
        findViewById(R.id.set_sos_layout).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.set_centerphone_layout).setOnClickListener(mUnDoubleClickListener);
    }

    private void getIntentData() {
        // If the "IntentData" extra is missing, intentData is null and the next line throws.
        intentData = (PhoneNumberIntentData) getIntent().getSerializableExtra("IntentData");
        tv_sosphone_num.setText(intentData.sos_count);
        tv_centerphone_num.setText(intentData.center_count);
    }

    @Override
    protected void onRestart() {
        // Runs when returning from the edit screens, so numbers saved there show up here.
        super.onRestart();
        //重新加载数据
         getDeviceInfo();
    }
    /**
     * 获取设备电话号码
     */
    private void getDeviceInfo() {
        // When offline, only a message is shown, and the text views and deviceEntity keep their
        // old values.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        //发送命令
        DeviceEntity.getDeviceInfo(this, intentData.imei, new DeviceEntity.onDeviceInfoListener() {
            @Override
            public void onDeviceInfo(DeviceEntity entity, String error) {
                // Success means error is null. Any other value is shown to the user, and
                // deviceEntity is left unchanged.
                if (error == null && TextUtils.isEmpty(error)) {
                    deviceEntity = entity;
                    tv_sosphone_num.setText(entity.sos_count);
                    tv_centerphone_num.setText(entity.center_count);
                } else {
                    showMessage(error);
                }
            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                int id = v.getId();
                if (id == R.id.set_sos_layout) {
                        PhoneNumberIntentData data = new PhoneNumberIntentData();
                        // The SOS screen gets all three SOS numbers from the last fetched entity,
                        // not from the launch intent. The imei does come from the launch intent.
                        data.sos1 = deviceEntity.sos1;
                        data.sos2 = deviceEntity.sos2;
                        data.sos3 = deviceEntity.sos3;
                        data.imei = intentData.imei;
                        Intent intent = new Intent(SetPhoneNumberActivity.this, SetSOSPhoneNumberActivity.class);
                        intent.putExtra("IntentData", data);
                        startActivity(intent);
                } else if (id == R.id.set_centerphone_layout) {
                        PhoneNumberIntentData data = new PhoneNumberIntentData();
                        // The center screen gets only the center number and the imei.
                        data.center = deviceEntity.center;

                        data.imei = intentData.imei;
                        Intent intent = new Intent(SetPhoneNumberActivity.this, SetCenterPhoneNumberActivity.class);
                        intent.putExtra("IntentData", data);
                        startActivity(intent);
                }
            }
        };
    }
}
