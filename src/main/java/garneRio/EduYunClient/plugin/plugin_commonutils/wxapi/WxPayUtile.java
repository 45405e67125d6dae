package garneRio.EduYunClient.plugin.plugin_commonutils.wxapi;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import garneRio.EduYunClient.AppKeyConfig;
import garneRio.EduYunClient.EduYunClientApp;

/**
 * 微信支付：把服务器下单得到的参数组成 PayReq 交给微信客户端。
 * 支付结果由 wxapi.WXPayEntryActivity 以广播通知支付页面。
 */
public class WxPayUtile {

    /**
     * 调起微信支付。未安装微信或版本不支持支付时提示并返回，订单保持未支付。
     *
     * @param appId        微信开放平台应用id，为空时用 AppKeyConfig.WECHAT_ID
     * @param partnerId    商户号
     * @param prepayId     预支付交易会话id
     * @param packageValue 扩展字段，为空时用 "Sign=WXPay"
     * @param nonceStr     随机串
     * @param timeStamp    时间戳(秒)
     * @param sign         服务器生成的签名
     */
    public void doPay(Context context, String appId, String partnerId, String prepayId, String packageValue,
                      String nonceStr, String timeStamp, String sign) {
        String wxAppId = TextUtils.isEmpty(appId) ? AppKeyConfig.WECHAT_ID : appId;
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(wxAppId);
        if (!api.isWXAppInstalled()) {
            EduYunClientApp.getInstance(context).showMessage("请先安装微信客户端");
            return;
        }
        if (api.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            EduYunClientApp.getInstance(context).showMessage("当前微信版本不支持支付");
            return;
        }
        PayReq req = new PayReq();
        req.appId = wxAppId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = TextUtils.isEmpty(packageValue) ? "Sign=WXPay" : packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        if (!api.sendReq(req)) {
            EduYunClientApp.getInstance(context).showMessage("调起微信支付失败");
        }
    }
}
