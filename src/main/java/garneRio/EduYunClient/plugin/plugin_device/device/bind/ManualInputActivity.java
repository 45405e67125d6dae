/*
 * Lets the user type a device id instead of scanning it, looks the device up, and moves on to
 * DeviceInfoActivity when the device is free to bind. The button trims the text and calls
 * searchDevice. searchDevice shows a loading state and calls DeviceInfo.getDeviceInfo with this
 * activity as the listener. The answer comes back through result, which closes the loading state.
 * The title's right-hand icon switches to scanning instead.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.bind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.device.util.ScanUtil;
import garneRio.EduYunClient.support.bean.DeviceInfo;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

//手动输入
public class ManualInputActivity extends BaseTitleActivity implements DeviceInfo.onDeviceInfoListener {
    EditText edit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_input);
        init();
    }

    private void init() {
        edit = findViewById(R.id.input_edit);
        findViewById(R.id.button_device).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                String id = edit.getText().toString().trim();
                if (TextUtils.isEmpty(id)) {
                    showMessage(getString(R.string.device_manual_input_hint));
                    return;
                }
                searchDevice(id);
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle("手动输入");
        setDefaultBack();
        ImageView scan = new ImageView(this);
        scan.setImageResource(R.drawable.scan);
        setTitleRight(scan);
    }

    @Override
    public void onClickRight() {
        // Starts a scan through ScanUtil and then finishes this screen.
        ScanUtil.scanDevice(this);
        finish();
    }

    //查询设备
    private void searchDevice(String id) {
        // Guards callers other than the button, which already rejects an empty id.
        if (TextUtils.isEmpty(id))
            return;
        showLoad();
        DeviceInfo.getDeviceInfo(this, id, this);
    }

    @Override
    public void result(DeviceInfo info, String message) {
        dismissLoad();
        // A null info means the lookup gave no device; the screen stays open so the id can be
        // corrected and searched again, and the message argument is not shown.
        if (info == null) {
            showMessage("无法识别的设备");
        } else {
            // Any non-zero isbind counts as already bound; only 0 continues, and
            // DeviceInfoActivity then shows its next button because "show" is not set.
            if (info.isbind != 0) //被绑定
                showMessage("该设备已被绑定");
            else {//无绑定信息了
                Intent intent = new Intent(ManualInputActivity.this, DeviceInfoActivity.class);
                intent.putExtra("info", info);
                startActivity(intent);
            }
            // Runs for both a bound and a free device, so this screen closes once a device was
            // recognised.
            finish();
        }
    }
}
