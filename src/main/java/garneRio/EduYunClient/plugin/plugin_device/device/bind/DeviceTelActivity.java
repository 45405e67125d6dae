/*
 * Asks for the device's phone number, checks it, and passes it on together with the device to
 * ChildrenActivity. The DeviceInfo arriving under "info" is forwarded unchanged, along with
 * tab=true and the trimmed number under "tel".
 */
package garneRio.EduYunClient.plugin.plugin_device.device.bind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity;
import garneRio.EduYunClient.support.bean.DeviceInfo;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

//填写设备手机号
public class DeviceTelActivity extends BaseTitleActivity {
    EditText telEdit;
    DeviceInfo info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_tel);
        // There is no null check here; whatever the extra holds, including null, is forwarded as
        // it is.
        info = getIntent().getParcelableExtra("info");
        init();
    }

    private void init() {
        telEdit = findViewById(R.id.tel_edit);
        findViewById(R.id.tel_next_button).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Trimmed first, so input made only of spaces counts as empty.
                String tel = telEdit.getText().toString().trim();
                if (TextUtils.isEmpty(tel)) {
                    showMessage("请输入手机号");
                    return;
                }
                // The format rule lives in StringFormatUtil.isMobileNumber; a number that fails it
                // keeps the user on this screen with a message.
                if (!StringFormatUtil.isMobileNumber(tel)) {
                    showMessage("请输入正确的手机号");
                    return;
                }
                Intent intent = new Intent(DeviceTelActivity.this, ChildrenActivity.class);
                intent.putExtra("tab", true);
                intent.putExtra("info", info);
                intent.putExtra("tel", tel);
                startActivity(intent);
            }
        });

    }

    @Override
    public void initTitle() {
        setTitleMiddle("填写设备手机号");
        setDefaultBack();
    }
}
