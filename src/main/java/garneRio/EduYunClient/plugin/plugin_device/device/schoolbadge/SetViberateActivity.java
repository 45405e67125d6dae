/*
 * Lets the user pick a vibration sensitivity level for a device from a radio group. The current
 * level and the imei come from the "IntentData" extra. initView checks the matching button before
 * attaching the change listener. After that, each change goes through setOptions, which updates
 * the shared viberate field, and then SaveViberate sends that value at once. There is no Save
 * button and no loading indicator.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.schoolbadge;

import android.content.Context;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.entity.intentdata.PhoneNumberIntentData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class SetViberateActivity extends BaseTitleActivity {
    RadioGroup rgOption;
    RadioButton set_viberate_close,set_viberate_high,set_viberate_standard,set_viberate_low;
    /**
     * These values 0 to 3 are sent as "viberate". In initView, any other value from the intent is
     * shown as the low button.
     */
    static int VIBERATE_CLOSE = 0;//关闭震动
    static int VIBERATE_HIGH = 1;//高
    static int VIBERATE_STANDARD = 2;//标准
    static int VIBERATE_LOW = 3;//低
    int viberate;//震动灵敏度状态
    PhoneNumberIntentData intentData;
    @Override
    public void initTitle() {
        setTitleMiddle("设置震动灵敏度");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_viberate);
        getIntentData();
        initView();
    }

    private void getIntentData() {
        intentData = (PhoneNumberIntentData) getIntent().getSerializableExtra("IntentData");
        // Holds the level shown at start. setOptions later overwrites it on each change.
        viberate = intentData.viberate;

    }

    private void initView() {
        rgOption = (RadioGroup) findViewById(R.id.rgOption);
        set_viberate_close = (RadioButton) findViewById(R.id.set_viberate_close);
        set_viberate_high = (RadioButton) findViewById(R.id.set_viberate_high);
        set_viberate_standard = (RadioButton) findViewById(R.id.set_viberate_standard);
        set_viberate_low = (RadioButton) findViewById(R.id.set_viberate_low);
        // This button is checked before the listener is attached at the next step, so restoring
        // the saved level sends no request.
        if (viberate == VIBERATE_CLOSE){//如果是关闭
            set_viberate_close.setChecked(true);
        }else if (viberate == VIBERATE_HIGH){//高
            set_viberate_high.setChecked(true);
        }else if (viberate == VIBERATE_STANDARD){//标准
            set_viberate_standard.setChecked(true);
        }else {
            set_viberate_low.setChecked(true);
        }
        rgOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // setOptions must run first because SaveViberate is passed the field it updates.
                // For example, choosing "standard" sets viberate to 2, and 2 is then sent.
                setOptions(checkedId);
                SaveViberate(viberate);
            }
        });

    }

    /**
     * Unchecks all four buttons, then checks the one that matches. An id that matches none of the
     * first three maps to VIBERATE_LOW.
     */
    private void setOptions(int checkedId) {
        set_viberate_close.setChecked(false);
        set_viberate_high.setChecked(false);
        set_viberate_standard.setChecked(false);
        set_viberate_low.setChecked(false);
        if (checkedId == set_viberate_close.getId()) {

             viberate = VIBERATE_CLOSE;
            set_viberate_close.setChecked(true);
        } else if (checkedId == set_viberate_high.getId()) {
           viberate = VIBERATE_HIGH;
            set_viberate_high.setChecked(true);
        }else if (checkedId == set_viberate_standard.getId()) {
           viberate = VIBERATE_STANDARD;
            set_viberate_standard.setChecked(true);
        }else {
            viberate= VIBERATE_LOW;
            set_viberate_low.setChecked(true);
        }
    }
    /**
     * 保存震动灵敏度
     */
    private void SaveViberate(int viberate) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", intentData.imei);
            jsonObject.put("viberate", viberate);
            // Sends imei and level with the numeric arguments 28 and 4.
            HostImpl.getHostInterface(this).startTcp(this, 28, 4,
                    jsonObject.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            // The "reason" is shown only on a successful request. A failed request
                            // shows nothing, and the radio selection stays changed.
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result.getContent().toString());
                                    showMessage(jsonObject.optString("reason"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
