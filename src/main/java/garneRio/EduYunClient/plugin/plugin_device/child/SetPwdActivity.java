/*
 * Screen where a password is typed twice and checked locally, then either handed back to the
 * caller or sent to the server for a child account. The uid_child extra decides which: 0 returns
 * the password through setResult, while any other value makes savePwd send its MD5 form over TCP
 * and react to the res code in the reply. The same value also chooses the title text.
 */
package garneRio.EduYunClient.plugin.plugin_device.child;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class SetPwdActivity extends BaseTitleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, and 0 later means the password is returned to the caller
        // rather than saved for a child account.
        uid_child = getIntent().getLongExtra("uid_child", 0);
        setContentView(R.layout.activity_set_pwd);

        pwdEdit = findViewById(R.id.pwd_edit);
        pwdEdits = findViewById(R.id.pwd_edit_too);

        findViewById(R.id.pwd_finish).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                checkPwd();
            }
        });
    }

    long uid_child;

    EditText pwdEdit;
    EditText pwdEdits;

    private void checkPwd() {
        // Both fields are trimmed, so surrounding spaces neither count toward the length nor
        // affect the equality check.
        String pwd = pwdEdit.getText().toString().trim();
        String pwds = pwdEdits.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showMessage("请填写密码！");
            return;
        }

        if (TextUtils.isEmpty(pwds)) {
            showMessage("请填写确认密码！");
            return;
        }

        // Only the confirmation's length is tested here, against a minimum of 6; the equality
        // check that follows makes the first field meet it too.
        if (pwds.length() < 6) {
            showMessage("输入长度为6~16位的密码！");
            return;
        }

        if (!pwd.equals(pwds)) {
            showMessage("两次密码不一致！");
            return;
        }

        // This check runs only after all the earlier checks pass, on the matching confirmation
        // value.
        if (StringFormatUtil.isEasyPwd(pwds)) {
            showMessage("密码过于简单，请重新设置");
            return;
        }

        // With no child account, the plain password goes back to the starting activity in the pwd
        // extra and the screen closes.
        if (uid_child == 0) {
            Intent intent = new Intent();
            intent.putExtra("pwd", pwds);
            setResult(RESULT_OK, intent);
            finish();
        } else
            savePwd(pwds);
    }

    private void savePwd(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("uid", uid_child);
            object.put("type", 2);
            // Only the MD5Encrypt form of the password is put in the request, alongside the
            // child's uid and type 2.
            object.put("pwd_new", mHostInterface.MD5Encrypt(pwd));
            showLoad();
            mHostInterface.startTcp(this, 3, 7, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The loader shown before the request is dismissed first, whatever the
                    // outcome.
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            int res = object.optInt("res");
                            // res 1 and -2 show a message and close. -1 shows a message and keeps
                            // the screen open for another try. Any other value closes with no
                            // message. A reply that isn't valid JSON is only logged.
                            switch (res) {
                                case 1:
                                    showMessage("设置成功");
                                    finish();
                                    break;
                                case -1:
                                    showMessage("设置失败");
                                    break;
                                case -2:
                                    showMessage("用户不存在");
                                    finish();
                                    break;
                                default:
                                    finish();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        showMessage(result.getContent());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        // The title reads as setting a password when uid_child is 0, and as changing one
        // otherwise.
        if (uid_child == 0)
            setTitleMiddle("设置登录密码");
        else
            setTitleMiddle("更改登录密码");
    }

}
