/*
 * Lets a user send a join request with a verification message to a class or a group. pageIdentify
 * 1 chooses class wording and any other value chooses group wording. onCreate reads the intent
 * data, starts isDissolve to check that the target still exists, then sets up the input and its
 * character counter. On confirm, a null bean shows a not-found message. Otherwise class_type 2
 * sends a TCP request (22/30) answered by request_join_listener, and other types go through
 * ClassNetRequest.requestJoinClass. Both success paths reach sendSuccess, which closes the earlier
 * join screens and finishes this one once its dialog is dismissed.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.ClassNetRequest;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterApplyIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

public class ClassUserEnterApplyActivity extends BaseTitleActivity {
    private ActivityClassUserEnterApplyIntentData intentData;
    private int pageIdentify;
    private TextView contentCount;
    private TextView confirm;
    private EditText content;
    /**
     * bean starts non-null, so a confirm made before isDissolve answers goes ahead with the join;
     * the answer may set it to null to mark the target missing.
     */
    NetworkRequest.ScanChatroomQrcodeBean bean = new NetworkRequest.ScanChatroomQrcodeBean();
    /**
     * A non-empty reason from the check is shown in place of the generic not-found message.
     */
    String reason = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_user_enter_apply);
        getIntentData();
        isDissolve();
        init();
    }

    public void getIntentData() {
        intentData = (ActivityClassUserEnterApplyIntentData) getIntent().getSerializableExtra("IntentData");
        // Without the extra, pageIdentify is 0 and the group wording is used.
        pageIdentify = getIntent().getIntExtra("pageIdentify", 0);
    }

    private void init() {
        contentCount = findViewById(R.id.class_user_enter_apply_content_count);
        confirm = findViewById(R.id.class_user_enter_apply_confirm);
        confirm.setOnClickListener(mUnDoubleClickListener);
        content = findViewById(R.id.class_user_enter_apply_content);
        if (pageIdentify == 1) {
            content.setHint(getString(R.string.class_user_enter_apply_content_hint));
        } else {
            content.setHint("请输入您的验证信息");
        }
        content.addTextChangedListener(new MyTextWatcher());
    }

    private void isDissolve() {
        NetworkRequest.scanChatroomQrcode(this, intentData.classID, true, new NetworkRequest.onScanChatroomQrcodeListener() {
            @Override
            public void result(final NetworkRequest.ScanChatroomQrcodeBean scan, final String rea, boolean reload) {
                // The results are posted to the UI thread, where the click handler later reads
                // bean and reason.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bean = scan;
                        reason = rea;
                    }
                });
            }
        });
    }


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {

            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_user_enter_apply_confirm:
                        if (bean != null) {//如果查不到，提示不存在或已解散
                            // Only class_type 2 uses the TCP request with request_join_listener;
                            // every other type uses ClassNetRequest.
                            if (intentData.class_type == 2) {
                                requestGroupClass();
                            } else {
                                requestJoinClass();
                            }
                        } else {
                            if (TextUtils.isEmpty(reason)) {
                                if (pageIdentify == 1) {
                                    showMessage("该班级不存在或已解散");
                                } else {
                                    showMessage("该群组不存在或已解散");
                                }
                            } else {
                                showMessage(reason);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

        };
    }

    private void requestJoinClass() {
        showLoad();
        // Sends the typed message and intentData.childIDs; on failure the returned data string is
        // shown as the error.
        ClassNetRequest.requestJoinClass(this, intentData.classID, content.getText().toString(), intentData.childIDs, new onRequestListener() {
            @Override
            public void onResult(boolean result, String data) {
                dismissLoad();
                if (result) {
                    sendSuccess();
                } else {
                    showMessage(data);
                }
            }
        });
    }

    final onTcpListener request_join_listener = new onTcpListener() {

        @Override
        public void onResult(Context context, TcpResult result) {
            dismissLoad();
            // A failed TCP result shows the server's content; a successful one is decoded by
            // showResult.
            if (!result.isSuccessed()) {
                showMessage(result.getContent());
                return;
            }
            showResult(result.getContent());

        }

    };

    private void requestGroupClass() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            // Falls back to nick_name when realName is null.
            object.put("name", BaseData.getInstance(this).realName != null ? BaseData.getInstance(this).realName : BaseData.getInstance(this).nick_name);
            // If the text were null, org.json's put would drop the "message" key rather than store
            // null.
            object.put("message", content.getText() != null ? content.getText().toString() : null);
            object.put("class_id", intentData.classID);
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 22, 30, object.toString(), request_join_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendSuccess() {
        // Closes the earlier screens of the join flow, so going back does not return into them;
        // this activity closes only when the dialog is dismissed.
        ActivityListUtil.finishActivity(this, ClassUserEnterBindChildActivity.class);
        ActivityListUtil.finishActivity(this, ClassUserEnterSearchResultActivity.class);
        ActivityListUtil.finishActivity(this, ClassUserEnterIdentityActivity.class);
        ActivityListUtil.finishActivity(this, ClassUserEnterSearchActivity.class);
        String text;
        if (pageIdentify == 1)
            text = "您的加入请求已发送给班级管理员，请耐心等待对方同意";
        else text = "您的加入请求已发送给群组管理员，请耐心等待对方同意";
        CommonDialog.Build(this).setTitle("提交成功").setMessage(text).setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        }).showclose();
    }

    private void showResult(String result) {
        // The content is read as an integer code: 0 shows a failure, 1 runs sendSuccess, and other
        // codes give no feedback.
        int res = Integer.parseInt(result);
        switch (res) {
            case 0:
                showMessage("申请失败");
                break;
            case 1:
                sendSuccess();
                break;
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.class_user_enter_apply));
        setDefaultBack();
    }

    class MyTextWatcher extends MTextWatcher {
        /**
         * Read from resources when the watcher is built in init, after the activity is created.
         */
        final int MAX_COUNT = getResources().getInteger(R.integer.class_user_enter_apply_content_max_count);

        @Override
        public void afterTextChanged(Editable s) {
            // With a maximum of 100 and 30 characters typed, the counter reads "还可以输入70个字".
            int count = s.length();
            if (count == 0) {
                // An empty field shows the fixed allowance string from resources instead of a
                // computed count.
                contentCount.setText(getString(R.string.class_user_enter_apply_coutent_allow_count));
            } else {
                contentCount.setText("还可以输入" + (MAX_COUNT - count) + "个字");
            }
        }

    }

}
