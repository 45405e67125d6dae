/*
 * Walks from login through the 我的 tab and its school-live row to MyLiveActivity,
 * MyEarningsActivity and the WebViewActivity shop, then plays the page's side of the JS bridge by
 * hand. One canned 27/27 answer feeds both the centre (anchor_room_id, my_gain) and the shop path
 * (mall_web). pageAsksNetConnected is called twice, before and after the active network is
 * cleared, so the handler must read the network state at each call.
 */
package garneRio.EduYunClient.schoollive;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.MyEarningsActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.MyLiveActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.webView.WebViewActivity;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My school-live centre: my earnings (27/27 my_gain) → the gift shop, an asset page in
 * WebViewActivity whose bridge answers "isNetConnected" from the device's network state
 * (net.NetUtils). The page's side of the bridge is played as account/WebBridgeTest does.
 */
@RunWith(RobolectricTestRunner.class)
public class EarningsShopTest {

    @Test
    public void earnings_openShop_pageAsksNetworkState() throws Exception {
        BackendStandIn backend = StandIn.backend();
        backend.put(27, 27, new JSONObject("{\"fans_count\":0,\"concern_count\":0,\"audio_count\":0,\"anchor_room_id\":66,"
                + "\"apply_status\":1,\"my_gain\":40,\"mall_web\":\"/mall/productlist.html\",\"protocol\":\"http://127.0.0.1/p.html\"}"));
        HomeFragmentActivity home = LiveHost.login("13800000001");
        StandIn.tap(LiveHost.find(home.getWindow().getDecorView(), "我的"));
        // Gives the tab switch 100 ms of scheduler time before the 我的 fragment's view is looked
        // up.
        StandIn.advance(100);
        StandIn.tap(home.getSupportFragmentManager().findFragmentByTag("我的").getView().findViewById(R.id.school_live));
        final MyLiveActivity my = LiveHost.follow(home);
        // The room-ID tip showing 66 marks the 27/27 answer as applied.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "房间ID：66".contentEquals(((TextView) my.findViewById(R.id.tv_status_tip)).getText());
            }
        });

        StandIn.tap(my.findViewById(R.id.my_earnings));
        MyEarningsActivity earnings = LiveHost.follow(my);
        // my_gain 40 is shown as 40积分.
        assertEquals("40积分", ((TextView) earnings.findViewById(R.id.tv_jifen)).getText().toString());
        StandIn.tap(earnings.findViewById(R.id.btn_goshopping));
        WebViewActivity web = LiveHost.follow(earnings);
        final BridgeWebView view = web.findViewById(R.id.base_webview);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(view).getLastLoadedUrl() != null;
            }
        });
        assertEquals("file:///android_asset/mall/productlist.html", shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // onPageFinished is called by hand because Robolectric's WebView loads no page and so
        // never calls it itself.
        client.onPageFinished(view, shadowOf(view).getLastLoadedUrl());

        assertEquals("true", pageAsksNetConnected(view, client, "cb_1_1"));
        ConnectivityManager connectivity = (ConnectivityManager) web.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the second answer must be false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("false", pageAsksNetConnected(view, client, "cb_1_2"));
    }

    /** The page calls "isNetConnected" as the bridge script sends it, and reads the answer native code evaluates. */
    private static String pageAsksNetConnected(BridgeWebView view, WebViewClient client, String callbackId) throws Exception {
        String queue = new JSONArray().put(new JSONObject().put("handlerName", "isNetConnected").put("data", "")
                .put("callbackId", callbackId)).toString();
        assertTrue(client.shouldOverrideUrlLoading(view, "yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8")));
        String js = shadowOf(view).getLastEvaluatedJavascript();
        // The answer is the JS string literal between the first '(' and the last ')' of the
        // evaluated script. JSONTokener reads it into a Java string, which is then parsed as the
        // response object carrying responseId and responseData.
        String quoted = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'));
        JSONObject answer = new JSONObject((String) new org.json.JSONTokener(quoted).nextValue());
        assertEquals(callbackId, answer.getString("responseId"));
        return answer.getString("responseData");
    }
}
