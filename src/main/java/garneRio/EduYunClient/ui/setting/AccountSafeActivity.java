/*
 * Shows the signed-in account's security screen: its numeric id, a masked phone number and the
 * WeChat binding state, with rows that open the phone, login-password and pay-password screens.
 * All shown values come from the BaseData singleton and are reread by setData in onResume, so
 * changes made on the launched screens appear on return. Clicks go through the
 * double-click-guarded listener built in getUnDoubleClickListener. There the WeChat row either
 * unbinds through a server call after a confirm dialog or sends a WeChat SDK authorization
 * request, depending on whether BaseData.weixin is empty.
 */
package garneRio.EduYunClient.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.model.CheckUserExistsResult;
import garneRio.EduYunClient.model.UnbundingEntity;
import garneRio.EduYunClient.model.WeiXinInfoEntity;
import garneRio.EduYunClient.model.WeiXinUserInfoEntity;
import garneRio.EduYunClient.model.WeiXinUserInfoEntityDBImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.password.PasswordActivity;
import garneRio.EduYunClient.ui.password.PayPasswordActivity;
import garneRio.EduYunClient.ui.user.ResetphoneActivity;
import garneRio.EduYunClient.util.ListUtil;

/**
 * Description::账号与安全界面
 */
public class AccountSafeActivity extends BaseTitleActivity {
    /**
     * Bound in initView and filled in setData; onCreate runs initView before onResume calls
     * setData, so the views exist when they are written.
     */
    TextView userPhone;
    TextView userId;

    /**
     * Holds either the no_weixin text or the bound account's nickname; the unbind callback also
     * resets it directly instead of waiting for onResume.
     */
    private TextView mTv_weixin_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        initView();
    }

    private void initView() {
        userId = (TextView) findViewById(R.id.user_id);
        userPhone = (TextView) findViewById(R.id.setting_user_phone);
        mTv_weixin_state = (TextView) findViewById(R.id.tv_weixin_state);//微信的绑定状态

        // All four rows share the inherited mUnDoubleClickListener, and each id registered here
        // has a matching case in getUnDoubleClickListener.
        findViewById(R.id.rl_weixin).setOnClickListener(mUnDoubleClickListener);//微信绑定或者解除绑定

        findViewById(R.id.modify_tel).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.modify_pwd).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.modify_pwd_pay).setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Reads BaseData afresh on every call, so repeated calls from onResume always reflect its
     * current fields.
     */
    private void setData(){
        BaseData baseData = BaseData.getInstance(this);
        userId.setText("守护号： " + baseData.uid);

        // A blank tel or the value "0" counts as no linked phone, so the row shows a prompt
        // instead of a number.
        if (TextUtils.isEmpty(baseData.tel.trim()) || baseData.tel.trim().equals("0") || (baseData.tel.trim().length()<0))  {
            userPhone.setText("关联手机号");
        }else{
            // Masks the characters at indices 3 to 6: for 13812345678, substring(3, 7) is 1234 and
            // the result is 138****5678; substring needs a tel at least 7 characters long.
            String changeTel = baseData.tel.replace(baseData.tel.substring(3, 7), "****");//手机号的显示
            userPhone.setText(changeTel);
        }


        if(baseData.id_userType==2){//该类用户不显示支付密码
            findViewById(R.id.modify_pwd_pay).setVisibility(View.GONE);
            // The v_item1 and v_item2 views are hidden together with the pay-password row.
            findViewById(R.id.v_item1).setVisibility(View.GONE);
            findViewById(R.id.v_item2).setVisibility(View.GONE);
        }
        if (StringFormatUtil.isStringEmpty(baseData.weixin)) {//未绑定
            mTv_weixin_state.setText(getResources().getString(R.string.no_weixin));
        } else {
            // Loads every cached WeiXinUserInfoEntity row and shows the nickname of the first row
            // whose uid matches the current user; if none matches, the label keeps its previous
            // text.
            List<WeiXinUserInfoEntity> weiXinUserInfoEntityList = WeiXinUserInfoEntityDBImpl.getInstance(this).rawQuery("select *from WeiXinUserInfoEntity ", null);
            if (!ListUtil.isEmpty(weiXinUserInfoEntityList)) {
                for (int i = 0; i < weiXinUserInfoEntityList.size(); i++) {
                    WeiXinUserInfoEntity weiXinUserInfoEntity = weiXinUserInfoEntityList.get(i);
                    if (weiXinUserInfoEntity.getUid() == baseData.uid) {
                        mTv_weixin_state.setText(weiXinUserInfoEntity.getNickname());
                        break;
                    }
                }
            }
        }

    }

    @Override
    public void initTitle() {
        setTitleMiddle("账号与安全");
        setDefaultBack();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate picks up a changed phone number or WeChat
        // binding after returning from the screens this activity starts.
        setData();
    }


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.modify_tel:
                        startActivity(new Intent(AccountSafeActivity.this, ResetphoneActivity.class));
                        break;
                    case R.id.modify_pwd:
                        // Unlike the same row in AccountSecurityActivity, this intent also sets
                        // isLogonUI to false.
                        startActivity(new Intent(AccountSafeActivity.this, PasswordActivity.class).putExtra("uid", BaseData.getInstance(AccountSafeActivity.this).uid).putExtra("isLogonUI", false));
                        break;
                    case R.id.modify_pwd_pay:
                        startActivity(new Intent(AccountSafeActivity.this, PayPasswordActivity.class).putExtra("uid", BaseData.getInstance(AccountSafeActivity.this).uid));
                        break;

                    case R.id.rl_weixin://微信绑定和解除绑定
                        // Both binding and unbinding need the network, so the check runs before
                        // either branch.
                        if (!Utility.isNetworkAvailable(AccountSafeActivity.this)) {
                            showMessage(getResources().getString(R.string.address_error));
                            return;
                        }
                        if (!StringFormatUtil.isStringEmpty(BaseData.getInstance(AccountSafeActivity.this).weixin)) {//已经绑定解除绑定
                            CommonDialog.Build(AccountSafeActivity.this).setTitle(getResources().getString(R.string.exit_logon)).setMessage(getResources().getString(R.string.exit_weixin)).setConfirm(getResources().getString(R.string.comfirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The openid sent for unbinding is read from the object stored
                                    // under weixin_info in the weixin_login preferences, not from
                                    // BaseData.
                                    final WeiXinInfoEntity weiXinInfoEntity = (WeiXinInfoEntity) FrameSharePreferenceUtil.getObjectSpParams(AccountSafeActivity.this, "weixin_login", "weixin_info");
                                    // showLoad is paired with the dismissLoad call at the start of
                                    // onResult.
                                    showLoad();
                                    UnbundingEntity.unBinding(AccountSafeActivity.this, 0, BaseData.getInstance(AccountSafeActivity.this).uid, weiXinInfoEntity.getOpenid(), new CheckUserExistsResult.OnNetWorkResultListener<UnbundingEntity>() {
                                        @Override
                                        public void onResult(UnbundingEntity result, String errMsg) {
                                            dismissLoad();
                                            // The server message is shown whatever the outcome;
                                            // only a non-null result with res 1 clears
                                            // BaseData.weixin and resets the label.
                                            showMessage(errMsg);
                                            if(result != null && result.res == 1){
                                                BaseData.getInstance(AccountSafeActivity.this).weixin = "";
                                                mTv_weixin_state.setText(getResources().getString(R.string.no_weixin));
                                            }

                                        }
                                    });
                                }
                            }).showconfirm();
                        } else {
                            // Authorization is requested only when WeChat is installed and its
                            // supported API level is at least the SDK's Build.SDK_INT; otherwise
                            // the weixin_no message is shown.
                            if (EduYunClientApp.wxapi.isWXAppInstalled() && EduYunClientApp.wxapi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.SDK_INT) {
                                final SendAuth.Req req = new SendAuth.Req();
                                req.scope = "snsapi_userinfo";
                                req.state = "wechat_sdk_demo_test";
                                // sendReq only dispatches the request; nothing here handles the
                                // reply, and the label changes only when a later onResume rereads
                                // BaseData.
                                EduYunClientApp.wxapi.sendReq(req);
                            } else {
                                showMessage(getString(R.string.weixin_no));
                            }
                        }
                        break;
                }
            }
        };
    }
}
