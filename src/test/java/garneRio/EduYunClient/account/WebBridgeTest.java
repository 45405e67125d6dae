package garneRio.EduYunClient.account;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebViewClient;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import garneRio.EduYunClient.AppKeyConfig;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;
import garneRio.EduYunClient.ui.setting.WebTestActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.webView.WebViewActivity;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeWebView;
import garneRio.EduYunClient.wxapi.WXPayEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An H5 page in WebViewActivity and its JS bridge, paying inside it, and
 * the partner page opened with the encrypted login. Robolectric runs no page script, so the page's
 * side of the bridge is played here: it loads (onPageFinished), sends its queue as the bridge
 * script does (yy://return/_fetchQueue/&lt;encoded JSON&gt;), and reads what native code sends back
 * (the evaluated _handleMessageFromNative / javascript: calls).
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    @Before
    public void setUp() throws Exception {
        // Called for its setup only; no test here reads requests back from the backend.
        StandIn.backend();
    }

    /** The teacher opens 课堂检测 (module 4) from home: an asset page in WebViewActivity. */
    private WebViewActivity openClassTest() throws Exception {
        HomeFragmentActivity home = StandIn.login("13800000001");
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.CLASSROOM_TEST);
        WebViewActivity web = StandIn.follow(home);
        final BridgeWebView view = (BridgeWebView) web.findViewById(R.id.base_webview);
        // the page loads once the H5 package (html.zip) is unzipped on the copy thread
        StandIn.waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        String url = shadowOf(view).getLastLoadedUrl();
        // The page gets the signed-in uid 20001 as a query parameter. The URL is the assertion
        // message, so a mismatch shows what was loaded.
        assertTrue(url, url.startsWith("file:///android_asset/homeclasstest/teacherindex.html?uid=20001"));
        assertNotNull(web.getAssets().open("homeclasstest/teacherindex.html"));
        // Robolectric never finishes loading a page on its own, so the callback a real load would
        // give is fired by hand.
        client(web).onPageFinished(view, url);
        // the page has the height left below the progress bar, and no 重新加载 under it; the web view
        // gets no frame on this host (WebView.setFrame goes to the browser engine, which the host
        // lacks), so its room is its measured height
        StandIn.advance(10);
        View progress = web.findViewById(R.id.base_base_web_view_progress);
        assertTrue(view.isShown());
        // The web view fills whatever is left below the progress bar. For example, a parent 800
        // high with the progress bottom at 8 must leave the view measured at 792.
        assertEquals(((View) view.getParent()).getHeight() - progress.getBottom(), view.getMeasuredHeight());
        // Guards against the equality holding only because both sides are 0.
        assertTrue(view.getMeasuredHeight() > 0);
        assertFalse(web.findViewById(R.id.webview_no_network_layout).isShown());
        return web;
    }

    private static BridgeWebView view(Activity web) {
        return (BridgeWebView) web.findViewById(R.id.base_webview);
    }

    private static WebViewClient client(Activity web) {
        return shadowOf(view(web)).getWebViewClient();
    }

    /** The page calls handlerName with data (callbackId set when it wants an answer), as the bridge script sends it. */
    private static void pageCalls(Activity web, String handlerName, String data, String callbackId) throws Exception {
        JSONObject message = new JSONObject().put("handlerName", handlerName).put("data", data);
        // Without a callbackId the call expects no reply; the pay handlers rely on this and report
        // through javascript: URLs instead.
        if (callbackId != null) {
            message.put("callbackId", callbackId);
        }
        // The queue is always a JSON array, even when it holds one message.
        String queue = new JSONArray().put(message).toString();
        assertTrue(client(web).shouldOverrideUrlLoading(view(web), "yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8")));
    }

    @Test
    public void assetPage_bridgeAnswersGetUserInfo() throws Exception {
        WebViewActivity web = openClassTest();
        pageCalls(web, "getUserInfo", "", "cb_1_1");
        String js = shadowOf(view(web)).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("WebViewJavascriptBridge._handleMessageFromNative("));
        // The reply is passed as a quoted JS string, e.g.
        // _handleMessageFromNative("{\"responseId\":\"cb_1_1\",...}"). JSONTokener unquotes it
        // before the inner JSON is parsed.
        String quoted = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'));
        JSONObject answer = new JSONObject((String) new org.json.JSONTokener(quoted).nextValue());
        assertEquals("cb_1_1", answer.getString("responseId"));
        // responseData is itself a JSON string, so it is parsed a second time.
        JSONObject user = new JSONObject(answer.getString("responseData"));
        assertEquals(20001, user.getLong("uid"));
        assertEquals(101, user.getInt("school_id"));
        assertEquals(0, user.getInt("user_type"));
    }

    @Test
    public void unknownHandlerOrYyNavigation_consumedWithoutAnswer() throws Exception {
        WebViewActivity web = openClassTest();
        String before = shadowOf(view(web)).getLastEvaluatedJavascript();
        pageCalls(web, "noSuchHandler", "{}", "cb_2_1");
        // An unknown handler gets no reply even though a callbackId was sent: the last evaluated
        // script is unchanged.
        assertEquals(before, shadowOf(view(web)).getLastEvaluatedJavascript());
        // the page's "queue has messages" signal makes native fetch the queue
        assertTrue(client(web).shouldOverrideUrlLoading(view(web), "yy://__QUEUE_MESSAGE__/"));
        assertEquals("WebViewJavascriptBridge._fetchQueue();", shadowOf(view(web)).getLastEvaluatedJavascript());
    }

    /** The page starts a download that no installed app opens (a script's blob: address): it is dropped and the page stays. */
    @Test
    public void pageDownloadNoAppOpens_pageStays() throws Exception {
        WebViewActivity web = openClassTest();
        // With checkActivities on, starting an intent that no activity resolves throws. The
        // download path must therefore handle that case rather than crash the screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(view(web)).getDownloadListener().onDownloadStart("blob:file:///5f1c", "", "attachment", "application/pdf", 10);
        assertFalse(web.isFinishing());
    }

    @Test
    public void alipayInPage_unpaidResultGivenToPage() throws Exception {
        final WebViewActivity web = openClassTest();
        // The pay string goes in under payParameter, with no callbackId; the result comes back as
        // a loaded javascript: URL.
        pageCalls(web, "startAlipay", new JSONObject().put("payParameter", "app_id=1&biz_content=x").toString(), null);
        // The pay result arrives asynchronously, so the test polls for the GetAliPayResult load.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String url = shadowOf(view(web)).getLastLoadedUrl();
                return url != null && url.startsWith("javascript: GetAliPayResult(");
            }
        });
        String url = shadowOf(view(web)).getLastLoadedUrl();
        // The argument here is a bare JSON object, not a quoted string, so it is parsed directly,
        // unlike bridge replies.
        JSONObject result = new JSONObject(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')));
        // The page receives the SDK's resultStatus as given; on this device it is 6001.
        assertEquals("6001", result.getString("resultStatus"));
    }

    /** WeChat's signing certificate, as the OpenSDK checks the installed WeChat against it. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302"
            + "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355"
            + "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564"
            + "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f"
            + "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17"
            + "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f"
            + "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
            + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047"
            + "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504"
            + "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13"
            + "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
            + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355"
            + "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c"
            + "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
            + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e"
            + "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /** A WeChat app that takes pay requests (its pay screen named as WeChat names it in its manifest). */
    private static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        // The declared OpenSDK version is PAY_SUPPORTED_SDK_INT, so the SDK treats this WeChat as
        // able to take pay requests.
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.PAY_SUPPORTED_SDK_INT);
        // The pay entry class named here becomes the component of the intent the SDK starts.
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    @Test
    public void weixinPayInPage_callbackBroadcastGivesOrderToPage() throws Exception {
        WebViewActivity web = openClassTest();
        // WeChat is installed after the page is open but before the pay call, because the SDK
        // checks for it when paying.
        installWeChat();
        // prepay_id, nonce_str and sign are passed into the PayReq. out_trade_no only comes back
        // in the result; body, total_fee and notify_url are not checked.
        pageCalls(web, "startWeiXinPay", new JSONObject().put("sign", "s").put("body", "书本").put("total_fee", "100")
                .put("notify_url", "n").put("out_trade_no", "T20001").put("nonce_str", "r").put("prepay_id", "p").toString(), null);
        // the pay request handed to WeChat's pay screen
        Intent toWeChat = shadowOf(web).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        PayReq req = new PayReq();
        // fromBundle reads the extras in the same layout the SDK wrote them, so each PayReq field
        // can be compared.
        req.fromBundle(toWeChat.getExtras());
        // appId and partnerId come from AppKeyConfig, not from the page's data.
        assertEquals(AppKeyConfig.WECHAT_ID, req.appId);
        assertEquals(AppKeyConfig.WECHAT_PARTNER_ID, req.partnerId);
        assertEquals("p", req.prepayId);
        assertEquals("r", req.nonceStr);
        assertEquals("s", req.sign);
        assertEquals("Sign=WXPay", req.packageValue);
        // WeChat answers the pay request by starting WXPayEntryActivity, which broadcasts the result
        Intent broadcast = new Intent(WXPayEntryActivity.ACTION_WX_PAY).setPackage(web.getPackageName())
                .putExtra("code", "-2").putExtra("broadcastTime", System.currentTimeMillis());
        web.sendBroadcast(broadcast);
        // The broadcast is delivered on the main looper, so time is advanced before the page load
        // is read.
        StandIn.advance(10);
        assertEquals("javascript: GetWeiXinPayResult(\"T20001\")", shadowOf(view(web)).getLastLoadedUrl());
        assertEquals("订单号：T20001", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void partnerModule_postsEncryptedLogin() throws Exception {
        HomeFragmentActivity home = StandIn.login("13800000001");
        ModuleBean module = new ModuleBean();
        // The module is built by hand: KEYDOM_HEALTH with a request URL and no server lookup.
        module.module_id = SkipActivityUtil.KEYDOM_HEALTH;
        module.module_name = "健康检测";
        module.request = "http://health.example/h5/login";
        SkipActivityUtil.startModuleWithWeb(home, module);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WebTestActivity.class.getName(), next.getComponent().getClassName());
        // The partner URL is passed as IntentData, and the form body to post is passed as
        // intent_data_push.
        assertEquals("http://health.example/h5/login", next.getStringExtra("IntentData"));
        String post = next.getStringExtra("intent_data_push");
        assertTrue(post, post.startsWith("channelId=YOUR_CHANNEL_ID&keyValue="));
        // "keyValue=" is 9 characters, so the value after it is URL-decoded and then
        // Base64-decoded (NO_WRAP) into the raw cipher bytes.
        byte[] cipher = Base64.decode(URLDecoder.decode(post.substring(post.indexOf("keyValue=") + 9), "UTF-8"), Base64.NO_WRAP);
        // a 2048-bit key encrypts the login JSON in blocks of 245 bytes, each giving 256 bytes
        assertTrue(cipher.length > 0 && cipher.length % 256 == 0);
    }
}
