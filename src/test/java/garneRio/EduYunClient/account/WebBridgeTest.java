package garneRio.EduYunClient.account;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-core-22 an H5 page in WebViewActivity and its JS bridge, J-core-23 paying inside it, J-core-24
 * the partner page opened with the encrypted login. Robolectric runs no page script, so the page's
 * side of the bridge is played here: it loads (onPageFinished), sends its queue as the bridge
 * script does (yy://return/_fetchQueue/&lt;encoded JSON&gt;), and reads what native code sends back
 * (the evaluated _handleMessageFromNative / javascript: calls).
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    @Before
    public void setUp() throws Exception {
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
        assertTrue(url, url.startsWith("file:///android_asset/homeclasstest/teacherindex.html?uid=20001"));
        assertNotNull(web.getAssets().open("homeclasstest/teacherindex.html"));
        client(web).onPageFinished(view, url);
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
        if (callbackId != null) {
            message.put("callbackId", callbackId);
        }
        String queue = new JSONArray().put(message).toString();
        assertTrue(client(web).shouldOverrideUrlLoading(view(web), "yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8")));
    }

    @Test
    public void assetPage_bridgeAnswersGetUserInfo() throws Exception {
        WebViewActivity web = openClassTest();
        pageCalls(web, "getUserInfo", "", "cb_1_1");
        String js = shadowOf(view(web)).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("WebViewJavascriptBridge._handleMessageFromNative("));
        String quoted = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'));
        JSONObject answer = new JSONObject((String) new org.json.JSONTokener(quoted).nextValue());
        assertEquals("cb_1_1", answer.getString("responseId"));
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
        assertEquals(before, shadowOf(view(web)).getLastEvaluatedJavascript());
        // the page's "queue has messages" signal makes native fetch the queue
        assertTrue(client(web).shouldOverrideUrlLoading(view(web), "yy://__QUEUE_MESSAGE__/"));
        assertEquals("WebViewJavascriptBridge._fetchQueue();", shadowOf(view(web)).getLastEvaluatedJavascript());
    }

    @Test
    public void alipayInPage_unpaidResultGivenToPage() throws Exception {
        final WebViewActivity web = openClassTest();
        pageCalls(web, "startAlipay", new JSONObject().put("payParameter", "app_id=1&biz_content=x").toString(), null);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String url = shadowOf(view(web)).getLastLoadedUrl();
                return url != null && url.startsWith("javascript: GetAliPayResult(");
            }
        });
        String url = shadowOf(view(web)).getLastLoadedUrl();
        JSONObject result = new JSONObject(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')));
        assertEquals("6001", result.getString("resultStatus"));
    }

    @Test
    public void weixinPayInPage_callbackBroadcastGivesOrderToPage() throws Exception {
        WebViewActivity web = openClassTest();
        pageCalls(web, "startWeiXinPay", new JSONObject().put("sign", "s").put("body", "书本").put("total_fee", "100")
                .put("notify_url", "n").put("out_trade_no", "T20001").put("nonce_str", "r").put("prepay_id", "p").toString(), null);
        // WeChat answers the pay request by starting WXPayEntryActivity, which broadcasts the result
        Intent broadcast = new Intent(WXPayEntryActivity.ACTION_WX_PAY).setPackage(web.getPackageName())
                .putExtra("code", "-2").putExtra("broadcastTime", System.currentTimeMillis());
        web.sendBroadcast(broadcast);
        StandIn.advance(10);
        assertEquals("javascript: GetWeiXinPayResult(\"T20001\")", shadowOf(view(web)).getLastLoadedUrl());
        assertEquals("订单号：T20001", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void partnerModule_postsEncryptedLogin() throws Exception {
        HomeFragmentActivity home = StandIn.login("13800000001");
        ModuleBean module = new ModuleBean();
        module.module_id = SkipActivityUtil.KEYDOM_HEALTH;
        module.module_name = "健康检测";
        module.request = "http://health.example/h5/login";
        SkipActivityUtil.startModuleWithWeb(home, module);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WebTestActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://health.example/h5/login", next.getStringExtra("IntentData"));
        String post = next.getStringExtra("intent_data_push");
        assertTrue(post, post.startsWith("channelId=YOUR_CHANNEL_ID&keyValue="));
        byte[] cipher = Base64.decode(post.substring(post.indexOf("keyValue=") + 9), Base64.NO_WRAP);
        // a 2048-bit key encrypts the login JSON in blocks of 245 bytes, each giving 256 bytes
        assertTrue(cipher.length > 0 && cipher.length % 256 == 0);
    }
}
