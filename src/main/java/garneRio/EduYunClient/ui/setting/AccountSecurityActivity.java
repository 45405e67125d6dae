/*
 * Shows a short account security screen with two rows: one opens ResetphoneActivity to change the
 * phone number and one opens PasswordActivity for the current uid. Both rows share the inherited
 * double-click-guarded listener, and the switch returned by getUnDoubleClickListener routes each
 * click by view id.
 */
package garneRio.EduYunClient.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.password.PasswordActivity;
import garneRio.EduYunClient.ui.user.ResetphoneActivity;

public class AccountSecurityActivity extends BaseTitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        init();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("帐号安全");
        setDefaultBack();
    }

    private void init() {
        // Each id registered here needs a matching case in the switch below, or its clicks do
        // nothing.
        findViewById(R.id.modify_tel).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.modify_pwd).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.modify_tel:
                        startActivity(new Intent(AccountSecurityActivity.this, ResetphoneActivity.class));
                        break;
                    case R.id.modify_pwd:
                        // Sends only the uid; AccountSafeActivity's version of this intent also
                        // sets isLogonUI to false.
                        startActivity(new Intent(AccountSecurityActivity.this, PasswordActivity.class).putExtra("uid", BaseData.getInstance(AccountSecurityActivity.this).uid));
                        break;
                }
            }
        };
    }
}
