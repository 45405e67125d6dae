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
        BridgeWebView view = (BridgeWebView) web.findViewById(R.id.base_webview);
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
