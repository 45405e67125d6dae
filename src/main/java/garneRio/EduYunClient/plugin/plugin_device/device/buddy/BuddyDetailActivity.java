/*
 * Shows the details of one buddy passed in by Intent and lets the user save a new remark name for
 * it. onCreate requires both the "device" and "buddy" extras and finishes at once if either is
 * missing; init then fills the views. Pressing the right title button sends the remark over TCP.
 * On success it returns the new relation, with the list index, to the caller through setResult.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.buddy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class BuddyDetailActivity extends BaseTitleActivity {
    DeviceData deviceData;
    BuddyData buddyData;
    ImageView headImage;
    TextView nameText, nicknameText, genderText, birthText;
    EditText remarkEdit;
    /**
     * Position of the buddy in the caller's list, -1 when the extra is absent; it is only echoed
     * back in the result so the caller can update that row.
     */
    int index;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buddy_detail);
        Intent intent = getIntent();
        deviceData = intent.getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }

        buddyData = intent.getParcelableExtra("buddy");
        if (buddyData == null) {
            showMessage("学生数据null");
            finish();
            return;
        }
        index = intent.getIntExtra("index", -1);
        init();
    }

    private void init() {
        headImage = findViewById(R.id.detail_head);
        nameText = findViewById(R.id.detail_name);
        nicknameText = findViewById(R.id.detail_nickname);
        genderText = findViewById(R.id.detail_gender);
        birthText = findViewById(R.id.detail_birth);
        remarkEdit = findViewById(R.id.buddy_remark);

        FileCacheForImage.DisplayImage(buddyData.img, headImage, FileCacheForImage.Options.getDefaultHeadOptions(this));
        nameText.setText(buddyData.real_name);
        nicknameText.setText(buddyData.nick_name);
        genderText.setText(StringFormatUtil.getGenderString(buddyData.gender));
        // A null birth shows a fixed "not set" text instead of a formatted date.
        if (buddyData.birth == null)
            birthText.setText("未设置");
        else
            birthText.setText(StringFormatUtil.getDateString(buddyData.birth));
        remarkEdit.setText(buddyData.relation);

        // The title prefers the remark, then the nickname, then the real name; e.g. an empty
        // relation with a nickname set shows the nickname, and all three empty falls back to a
        // fixed label.
        if (!TextUtils.isEmpty(buddyData.relation))
            setTitleMiddle(buddyData.relation);
        else if (!TextUtils.isEmpty(buddyData.nick_name))
            setTitleMiddle(buddyData.nick_name);
        else if (!TextUtils.isEmpty(buddyData.real_name))
            setTitleMiddle(buddyData.real_name);
        else
            setTitleMiddle("小伙伴");
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleRight("保存");
    }

    @Override
    public void onClickRight() {
        String remark = remarkEdit.getText().toString();
        // An empty remark is rejected locally and no request is sent.
        if (TextUtils.isEmpty(remark)) {
            showMessage("请输入备注名");
            return;
        }
        setMark(remark);
    }

    private void setMark(final String relation) {
        try {
            JSONObject temp = new JSONObject();
            temp.put("friendid", buddyData.friendid);
            temp.put("imei", deviceData.imei);
            temp.put("relation", relation);
            showLoad();
            // Sends command 0x39 in group 7 with friendid, imei and relation as JSON. The relation
            // is also passed as the extra argument and is read back from getExtend as a String in
            // the callback, so the result carries the name that was sent.
            mHostInterface.startTcp(this, 7, 0x39, temp.toString(), relation, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        // The reply content is parsed as an integer state where 0 means success
                        // and any other value is reported as failure.
                        int state = Integer.parseInt(result.getContent());
                        if (state == 0) {
                            showMessage("备注成功");
                            Intent intent = new Intent();
                            intent.putExtra("relation", (String) result.getExtend());
                            intent.putExtra("index", index);
                            BuddyDetailActivity.this.setResult(RESULT_OK, intent);
                            BuddyDetailActivity.this.finish();
                        } else {
                            showMessage("备注失败");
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
