/*
 * Receives WeChat's response and rebroadcasts a payment result inside the app, then closes itself.
 * onCreate and onNewIntent both pass the delivered intent to the IWXAPI, which calls back onReq or
 * onResp; if the API does not handle the intent, the screen finishes at once.
 */
package garneRio.EduYunClient.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import garneRio.EduYunClient.AppKeyConfig;

/**
 * 微信支付结果回调页：把结果码以广播 "garneRio.EduYunClient.WXPay" 发给正在支付的页面（code：0 成功，-1 错误，-2 取消）
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String ACTION_WX_PAY = "garneRio.EduYunClient.WXPay";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, AppKeyConfig.WECHAT_ID);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After this, getIntent returns the newest intent instead of the one that first started
        // the activity.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are broadcast; any other response type just closes the screen below.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(ACTION_WX_PAY);
            // Restricting the broadcast to this package keeps it from reaching receivers in other
            // apps.
            intent.setPackage(getPackageName());
            // errCode is sent as a string, so receivers must read it with getStringExtra and get
            // text such as "-2".
            intent.putExtra("code", String.valueOf(resp.errCode));
            intent.putExtra("broadcastTime", System.currentTimeMillis());
            sendBroadcast(intent);
        }
        finish();
    }
}
