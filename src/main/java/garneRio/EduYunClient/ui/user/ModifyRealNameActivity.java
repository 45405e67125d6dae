/*
 * Lets the user edit the stored real name and send it to the server. init fills the field from
 * BaseData and caps its input length. onClickRight closes at once when the trimmed text equals the
 * stored name. Otherwise updaterealname sends the name as a TcpClient 3/37 request, and
 * tcpListener stores and persists it when the reply code is 0.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ModifyRealNameActivity extends BaseTitleActivity {

    private EditText modifyEdit;

    /**
     * Handles only replies whose main and sub command are 3 and 37, the pair built in
     * updaterealname; any other result is ignored and leaves the loading indicator showing.
     */
    onTcpListener tcpListener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {

            if (result.getMaincommond() == 3
                    && result.getSubcommond() == 37) {
                dismissLoad();
                if (result.isSuccessed()) {
                    // On success the content is read as an integer code, where 0 means the name
                    // was saved and any other value shows the failure message.
                    int res = Integer.valueOf(result.getContent());
                    if (res == 0) {
                        showMessage("保存成功");
                        // The saved name comes from the result's extend value, the extra argument
                        // updaterealname passed to TcpClient, not from the edit field, which may
                        // have changed since.
                        BaseData.getInstance(ModifyRealNameActivity.this).realName = result.getExtend().toString();
                        BaseData.getInstance(ModifyRealNameActivity.this).SaveData();
                        finish();
                    } else {
                        showMessage("保存失败");
                    }
                } else {
                    showMessage(result.getContent());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
        init();
    }

    private void init() {
        modifyEdit = (EditText) findViewById(R.id.modify_edit);
        MTextUtil.setInputLength(modifyEdit, getResources().getInteger(R.integer.user_realname_length_max));
        if (!TextUtils.isEmpty(BaseData.getInstance(this).realName)) {
            modifyEdit.setText(BaseData.getInstance(this).realName);
            int len = BaseData.getInstance(this).realName.length();
            // Clamps the cursor to user_nickname_length_max; for example, a 30-character stored
            // name with a maximum of 20 puts the cursor at 20.
            len = len > getResources().getInteger(R.integer.user_nickname_length_max) ? getResources().getInteger(R.integer.user_nickname_length_max) : len;
            modifyEdit.setSelection(len);
        }
    }

    private void updaterealname(String realname) {
        // Rejects exactly one character; an empty string passes this check and is sent.
        if (realname.length() == 1) {
            showMessage("您设置的真实姓名过短！");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("val", realname);
            jsonObject.put("edit_type", 0);
            showLoad();
            TcpClient tcpClient = new TcpClient(this, 3, 37, jsonObject.toString(), realname, tcpListener);
            tcpClient.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("真实姓名");
        setDefaultBack();
        setTitleRight("保存");
    }

    @Override
    public void onClickRight() {
        String realName = modifyEdit.getText().toString().trim();
        // Equal to the stored name means there is nothing to send, so the activity closes with the
        // success message and no request.
        if (realName.equals(BaseData.getInstance(this).realName)){
            showMessage("保存成功");
            finish();
            return;
        }
        updaterealname(realName);
    }
}
