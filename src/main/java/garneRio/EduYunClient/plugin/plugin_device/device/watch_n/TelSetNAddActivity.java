/*
 * Edits one phone contact entry for a device and hands it back to the caller as an activity
 * result. The form is prefilled from an optional TelEntity passed in under "tel", and the identity
 * label is picked through SelectIdentityActivity. The number and short number are checked before
 * the updated entity is returned. The launching intent must carry a DeviceData under "device", or
 * the screen closes at once. "index" passes unchanged to both the identity picker and the result,
 * so the caller can tell which slot was edited. Request code 11 ties selectIdentity to
 * onActivityResult.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_n;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.device.id.IdentityTextView;
import garneRio.EduYunClient.plugin.plugin_device.device.id.SelectIdentityActivity;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class TelSetNAddActivity extends BaseTitleActivity {
    DeviceData deviceData;
    /**
     * Null when adding a new entry, in which case one is created on save; otherwise the passed-in
     * instance is modified and sent back.
     */
    TelSetNActivity.TelEntity telEntity;
    /**
     * Slot index from the caller, defaulting to 0; it is never changed here, only forwarded.
     */
    int type_index;

    IdentityTextView identity;
    EditText number;
    EditText short_tel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_set_add);
        // Views are bound before the intent is read, so the prefill below can write into them.
        init();

        Intent intent = getIntent();
        deviceData = intent.getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        type_index = intent.getIntExtra("index",0);
        telEntity = intent.getParcelableExtra("tel");
        if(telEntity!=null){
            if(TextUtils.isEmpty(telEntity.remark)){
                identity.clearIdentity();
            }else{
                identity.setIdentity(telEntity.remark);
            }
            number.setText(telEntity.tel);
            // A short number of 0 means none is set, so the field is left empty rather than
            // showing 0.
            if(telEntity.short_number==0){
                short_tel.setText(null);
            }else{
                short_tel.setText(String.valueOf(telEntity.short_number));
            }
        }
    }

    private void init(){
        identity = findViewById(R.id.phone_item_identity);
        identity.setOnClickListener(mUnDoubleClickListener);
        number = findViewById(R.id.phone_item_number);
        short_tel = findViewById(R.id.phone_item_short_number);
        findViewById(R.id.edit_finish).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("电话号码设置");
        setDefaultBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                // Matches the request code used in selectIdentity; other codes, and results
                // without RESULT_OK, are ignored.
                case 11:
                    if (data != null) {
                        String identityValue = data.getStringExtra("identity");
                        identity.setIdentity(identityValue);
                    }
                    break;
            }
        }
    }

    private void selectIdentity(){
        Intent intent = new Intent(this,SelectIdentityActivity.class);
        intent.putExtra("device",deviceData);
        intent.putExtra("index",type_index);
        // The current label is passed to the picker only when one is set.
        String identity_value = identity.getText().toString();
        if(!TextUtils.isEmpty(identity_value)) {
            intent.putExtra("identity", identity_value);
        }
        startActivityForResult(intent, 11);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.phone_item_identity:
                        selectIdentity();
                        break;
                    case R.id.edit_finish:
                        String phone = number.getText().toString().trim();
                        String short_number = short_tel.getText().toString().trim();
                        // At least one of the two fields must be filled; a phone number, when
                        // present, must also pass the mobile-number check.
                        if(TextUtils.isEmpty(phone) && TextUtils.isEmpty(short_number)){
                            showMessage("电话号码和集团短号必须填一个");
                            return;
                        }
                        if(!TextUtils.isEmpty(phone) && !StringFormatUtil.isMobileNumber(phone)){
                            showMessage("请输入正确的手机号");
                            return;
                        }
                        // An empty short field becomes 0, the same value that means no short
                        // number when prefilling. For example, an empty phone with short field "0"
                        // parses to 0 and is rejected below, while a valid phone with an empty
                        // short field saves short_number 0.
                        long short_number_value = 0;
                        if(!TextUtils.isEmpty(short_number)){
                            short_number_value = Long.parseLong(short_number);
                        }
                        if(TextUtils.isEmpty(phone) && short_number_value==0){
                            showMessage("请输入正确的集团短号");
                            return;
                        }
                        if(telEntity==null){
                            telEntity = new TelSetNActivity.TelEntity();
                        }
                        telEntity.remark = identity.getText().toString();
                        telEntity.tel = phone;
                        telEntity.short_number = short_number_value;
                        Intent intent = new Intent();
                        // The edited entity and the unchanged index go back under the same keys
                        // the caller used to send them.
                        intent.putExtra("tel",telEntity);
                        intent.putExtra("index",type_index);
                        setResult(RESULT_OK,intent);
                        finish();
                        break;
                }
            }
        };
    }


}
