package garneRio.EduYunClient.plugin.plugin_commonutils.wxapi;

import android.content.Context;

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
     * 参数按调用方(H5 页面、课程支付、校园直播)传入的顺序；appId 与商户号取自 AppKeyConfig。
     *
     * @param totalFee   金额(未用)
     * @param notifyUrl  回调地址(未用)
     * @param body       商品描述(未用)
     * @param outTradeNo 商户订单号(未用)
     * @param nonceStr   随机串
     * @param prepayId   预支付交易会话id
     * @param sign       服务器生成的签名
     */
    public void doPay(Context context, String totalFee, String notifyUrl, String body, String outTradeNo,
                      String nonceStr, String prepayId, String sign) {
        String wxAppId = AppKeyConfig.WECHAT_ID;
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        // The app id is registered before the client checks and before the request is sent.
        api.registerApp(wxAppId);
        if (!api.isWXAppInstalled()) {
            EduYunClientApp.getInstance(context).showMessage("请先安装微信客户端");
            return;
        }
        // Clients below this API level cannot handle a PayReq.
        if (api.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            EduYunClientApp.getInstance(context).showMessage("当前微信版本不支持支付");
            return;
        }
        PayReq req = new PayReq();
        req.appId = wxAppId;
        req.partnerId = AppKeyConfig.WECHAT_PARTNER_ID;
        req.prepayId = prepayId;
        // Fixed package value for WeChat app payment requests.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr;
        // Seconds since the epoch, as a string.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.sign = sign;
        // false only means the request was not handed to WeChat. The payment result arrives later
        // through WXPayEntryActivity.
        if (!api.sendReq(req)) {
            EduYunClientApp.getInstance(context).showMessage("调起微信支付失败");
        }
    }
}
