/*
 * A bottom-sheet dialog hosts a bridged WebView that runs a payment page and passes payment steps
 * between that page and native pay SDKs. The page calls registered bridge handlers to report a
 * points purchase, start WeChat pay through CommonUtilsManager, start Alipay through PayTask on a
 * worker thread, or close the dialog. Results go back into the page as javascript: URLs:
 * GetWeiXinPayResult from a broadcast receiver and GetAliPayResult from a Handler. show registers
 * the receiver and dismiss unregisters it. Only the (Context, String) constructor sets mUrl and
 * mContext, which onCreate and the handlers read.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.alipay.PayResult;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeHandler;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeWebView;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.CallBackFunction;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.DefaultHandler;

public class PayDialog extends AlertDialog {
    /**
     * A separate callback from Dialog's own dismiss listener. It is invoked only when the page
     * reports a successful module 1 purchase, just before dismiss.
     */
    private OnDismissListener listener;
    private BridgeWebView webView;
    /**
     * broadcastTime of the last WeChat broadcast handled; any broadcast with an equal or older
     * time is ignored.
     */
    private long lastPayInfoTime = 0;
    private PayReceiver payReceiver;

    public PayDialog(@NonNull Context context, String url) {
        super(context);
        this.mUrl = url;
        this.mContext = context;
    }

    @Override
    public void show() {
        super.show();
        // One receiver object is reused, but it is registered again on every show.
        if (payReceiver == null) {
            payReceiver = new PayReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        // This action string must match the one used by the sender of the WeChat pay broadcast.
        intentFilter.addAction("garneRio.EduYunClient.WXPay");
        getContext().registerReceiver(payReceiver, intentFilter);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The receiver is cleared after unregistering, so a later dismiss without a new show(),
        // for example when a bridge handler dismisses twice, skips the unregister.
        if (payReceiver != null) {
            getContext().unregisterReceiver(payReceiver);
            payReceiver = null;
        }
    }

    public PayDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public PayDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay);
        webView = findViewById(R.id.base_webview);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        //设置对话框的位置
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The sheet is full width, half the screen high and anchored to the bottom, with a slide
        // animation and a transparent window background.
        params.height = ScreenlUtil.getScreenHeight(mContext) / 2;
        params.windowAnimations = R.style.anim_slide_begin_bottom;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(0));

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Disabling the cache makes each opening load the payment page fresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The constructor only registers bridge handlers on the view, so the instance is not kept.
        new JsInterfaceObject(webView);
        webView.loadUrl(mUrl);
        // Calls the page function setScreen with the view's measured width and height, passed as
        // quoted strings.
        webView.loadUrl("javascript: setScreen('" + webView.getMeasuredWidth() + "','" + webView.getMeasuredHeight() + "')");
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.listener = listener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private String mUrl;
    private Context mContext;

    class JsInterfaceObject {
        public JsInterfaceObject(WebView webView) {
            // Handlers are registered only on a BridgeWebView; for any other WebView the
            // constructor does nothing.
            if (webView instanceof BridgeWebView) {
                ((BridgeWebView) webView).setDefaultHandler(new DefaultHandler());

                ((BridgeWebView) webView).registerHandler("payResult", new BridgeHandler() {
                    @Override
                    public void handler(String s, CallBackFunction callBackFunction) {
                        int status;
                        int module;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // optInt returns 0 for missing keys, so a payload without module 1 is
                            // ignored. Module 1 with status 1 counts as success; any other status
                            // shows a failure message.
                            status = jsonObject.optInt("status");
                            module = jsonObject.optInt("module");
                            if (module == 1) {
                                if (status == 1) {
                                    listener.onDismiss();
                                    dismiss();
                                } else {
                                    HostImpl.getHostInterface(mContext).showMessage("积分购买失败");
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                ((BridgeWebView) webView).registerHandler("startWeiXinPay", new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // getString throws JSONException for any missing key, so payment
                            // starts only when all seven fields are present; otherwise the
                            // exception is just printed.
                            String sign = jsonObject.getString("sign");
                            String partnerId = jsonObject.getString("body");
                            String amount = jsonObject.getString("total_fee");
                            String callbackId = jsonObject.getString("notify_url");
                            String out_trade_no = jsonObject.getString("out_trade_no");
                            String nonceString = jsonObject.getString("nonce_str");
                            String prepayId = jsonObject.getString("prepay_id");
                            // Kept so that PayReceiver can pass the trade number back to the page.
                            weixin_tran_no = out_trade_no;    //保存微信交易号，针对页面回调
                            CommonUtilsManager.doPay(mContext, amount, callbackId, partnerId, out_trade_no, nonceString, prepayId, sign);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                ((BridgeWebView) webView).registerHandler("startAlipay", new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // The payParameter string is handed to payV2 unchanged.
                            String payUrl = jsonObject.getString("payParameter");
                            payV2(payUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                ((BridgeWebView) webView).registerHandler("jsredirect", new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // A missing close key counts as false.
                            boolean close = jsonObject.optBoolean("close", false);
                            if (close) {
                                PayDialog.this.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }
    }

    public String weixin_tran_no;

    public class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored unless the host's top activity is this dialog's context, so
            // only the foreground payment page reacts. A null or empty activity list skips the
            // check.
            List<Activity> activities = HostImpl.getHostInterface(mContext).getActivities();
            if (activities != null && activities.size() > 0) {
                Activity lastActivity = activities.get(activities.size() - 1);
                if (lastActivity != mContext) return;
            }
            if (intent.getAction().equals("garneRio.EduYunClient.WXPay")) {
                long broadcastTime = intent.getLongExtra("broadcastTime", 0);
                // lastPayInfoTime starts at 0, so a broadcast without the extra (which reads as 0)
                // is dropped. A second broadcast with the same time as the first is dropped too.
                if (broadcastTime <= lastPayInfoTime) return;
                lastPayInfoTime = broadcastTime;

                // If startWeiXinPay never ran, weixin_tran_no is null and the page receives the
                // text 'null'.
                webView.loadUrl("javascript: GetWeiXinPayResult('" + weixin_tran_no + "')");
            }
        }
    }

    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler aliPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by payV2. Its memo, result and resultStatus go
                    // to GetAliPayResult as a JSON object literal.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("memo", payResult.getMemo());
                        jsonObject.put("result", payResult.getResult());
                        jsonObject.put("resultStatus", payResult.getResultStatus());
                        webView.loadUrl("javascript: GetAliPayResult(" + jsonObject.toString() + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };


    /**
     * payV2 blocks until the user finishes, so it runs on a new thread. mContext must be an
     * Activity, or the cast throws ClassCastException.
     */
    public void payV2(final String data) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) mContext);
                Map<String, String> result = alipay.payV2(data, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Sends the result through aliPayHandler so the WebView is touched on the
                // handler's thread.
                aliPayHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
