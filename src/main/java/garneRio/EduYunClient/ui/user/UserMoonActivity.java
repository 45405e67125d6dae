/*
 * Edits the user's signature: the field is prefilled with the stored remark and configured with a
 * limit of 30 and a size counter view. It is saved from the title's right button. Unchanged text
 * just closes the screen. Changed text is sent with sub-command 0x25 and edit_type 5, and a reply
 * of 0 updates the remark in BaseData, saves it and closes.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.util.InputLengthControler;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 个性签名
 */

public class UserMoonActivity extends BaseTitleActivity {
    private EditText moonEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood);
        init();
    }

    private void init() {
        moonEdit = findViewById(R.id.please_msg);
        TextView moodsize = findViewById(R.id.user_mood_size);
        MTextUtil.wipe_NewlineSign(moonEdit);
        InputLengthControler.config(moonEdit, 30, moodsize);
        // If the stored remark is null or empty the field stays blank.
        String remark = BaseData.getInstance(this).remark;
        if (!TextUtils.isEmpty(remark)) {
            moonEdit.setText(remark);
        }
    }

    private void updatemoon(final String moon) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("val", moon);
            jsonObject.put("edit_type", 5);//个性签名
            showLoad();
            // The trimmed text is also handed to TcpClient as an extra argument; on success the
            // remark is taken from result.getExtend() rather than from the field.
            new TcpClient(this, 3, 0x25, jsonObject.toString(), moon, new onTcpListener() {

                @Override
                public void onResult(Context c, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        // Content is an integer; only 0 counts as success, and any other value
                        // shows 更新失败.
                        int res = Integer.valueOf(result.getContent());
                        if (res == 0) {
                            showMessage("更新成功");
                            BaseData.getInstance(UserMoonActivity.this).remark = result.getExtend().toString();
                            BaseData.getInstance(UserMoonActivity.this).SaveData();
                            finish();
                        } else
                            showMessage("更新失败");
                    } else
                        showMessage(result.getContent());
                }
            }
            ).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("个性签名");
        setTitleRight("保存");
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        String moon = moonEdit.getText().toString().trim();
        // Compared after trimming; identical text closes with a success message and no request,
        // while a null stored remark never matches, so the text is sent to the server.
        if (moon.equals(BaseData.getInstance(this).remark)) {
            showMessage("保存成功");
            finish();
        } else
            updatemoon(moon);
    }
}
