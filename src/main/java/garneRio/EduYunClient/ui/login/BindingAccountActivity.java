/*
 * Collects a phone or account number, asks the server through checkTelExists whether it is
 * registered for binding under the WeChat app id, and routes to the next step. The click handler
 * checks the field, shows a loading indicator and sends the request. Its callback either shows the
 * server message, asks the user to confirm first, or goes straight to nextBindStep. nextBindStep
 * picks the next screen from the input length and the returned uid.
 */
package garneRio.EduYunClient.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import garneRio.EduYunClient.AppKeyConfig;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.model.CheckTelExistsEntity;
import garneRio.EduYunClient.model.CheckUserExistsResult;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class BindingAccountActivity extends BaseTitleActivity {
    private EditText mEt_number;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_account);
        mEt_number=findViewById(R.id.et_number);
        findViewById(R.id.btn_next).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.binding_account));
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Declared final so the asynchronous callback and the confirm dialog's click
                // handler can pass the same trimmed text to nextBindStep.
                final String number=mEt_number.getText().toString().trim();
                if (StringFormatUtil.isStringEmpty(number)){
                    showMessage(getResources().getString(R.string.please_input));
                }else {
                    final Long numberValue= Long.valueOf(number);
                    // The loading indicator stays up until the callback runs, which dismisses it
                    // first on both the null and non-null paths.
                    showLoad();
                    CheckTelExistsEntity.checkTelExists(BindingAccountActivity.this, numberValue,
                            0, AppKeyConfig.WECHAT_ID, new CheckUserExistsResult.OnNetWorkResultListener<CheckTelExistsEntity>() {
                                @Override
                                public void onResult(final CheckTelExistsEntity entity, String message) {
                                    dismissLoad();
                                    // A null entity means no result came back, so the listener's
                                    // own message is shown instead.
                                    if (entity != null) {
                                        // A res of 0 stops the flow and shows the server message;
                                        // any other value continues the binding.
                                        if (entity.res == 0) {
                                            showMessage(entity.message);
                                        } else {
                                            // When the server sent a non-empty message, the user
                                            // must tap confirm in the dialog before moving on;
                                            // with no message the flow continues at once.
                                            if (!StringFormatUtil.isStringEmpty(entity.message)){
                                                CommonDialog.Build(BindingAccountActivity.this).setMessage(entity.message)
                                                        .setConfirm(BindingAccountActivity.this.getResources().getString(R.string.comfirm), new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                nextBindStep(number,entity);
                                                            }
                                                        }).showconfirm();
                                            }else {
                                                nextBindStep(number,entity);
                                            }
                                        }
                                    } else {
                                        showMessage(message);
                                    }
                                }
                            });
                }
            }
        };
    }
    /**
     * Routes by the raw input. Exactly 11 characters is treated as a phone number and anything
     * else as another account identifier. A uid of 0 always opens VerifyPhoneNoRegisterActivty
     * with the text as tel. For 11 characters, a positive uid opens VerifyPhoneActivity with tel
     * and uid, and a negative uid opens nothing. For other lengths, any non-zero uid opens
     * InputPasswordActivity with only the uid; for example, an 8-digit input that returns uid 57
     * sends uid 57.
     */
    private void nextBindStep(String number,CheckTelExistsEntity entity){
        if (number.length() == 11) {//输入的是手机号码
            if (entity.uid == 0) {//未注册
                Intent intent = new Intent(BindingAccountActivity.this, VerifyPhoneNoRegisterActivty.class);
                intent.putExtra("tel", number);
                startActivity(intent);
            } else if (entity.uid > 0) {//已注册
                Intent intent = new Intent(BindingAccountActivity.this, VerifyPhoneActivity.class);
                intent.putExtra("tel", number);
                intent.putExtra("uid", entity.uid);
                startActivity(intent);
            }
        } else {
            if (entity.uid == 0) {//未注册
                Intent intent = new Intent(BindingAccountActivity.this, VerifyPhoneNoRegisterActivty.class);
                intent.putExtra("tel", number);
                startActivity(intent);
            } else {
                Intent intent = new Intent(BindingAccountActivity.this, InputPasswordActivity.class);
                intent.putExtra("uid", entity.uid);
                startActivity(intent);
            }
        }
    }
}
