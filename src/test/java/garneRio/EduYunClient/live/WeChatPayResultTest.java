/*
 * Checks that a WeChat Pay result reaches the course pay screen. The test buys a course through
 * the list, detail and order screens, then taps pay with no WeChat app installed, which only shows
 * a toast. It then starts WXPayEntryActivity with a built answer intent carrying errCode 0.
 * Finally it checks that the resulting broadcast makes the pay screen toast success and open the
 * pay result.
 */
package garneRio.EduYunClient.live;

import android.content.Intent;
import android.widget.ListView;

import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseListActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.PayActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.PayResultActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.wxapi.WXPayEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying a course order with WeChat Pay: WeChat answers by starting the app's
 * wxapi.WXPayEntryActivity (there is no WeChat app here, so its answer intent is built as the OpenSDK
 * reads it), whose broadcast reaches the pay screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatPayResultTest {

    /** The intent WeChat starts WXPayEntryActivity with when the payment ended with errCode. */
    private static Intent fromWeChat(int errCode) {
        // errCode 0 is the OpenSDK success code, and prepayId is filled in as well.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "p-1";
        return StandIn.fromWeChat(resp);
    }

    @Test
    public void weChatPaid_resultReachesPayScreen_opensPayResult() throws Exception {
        BackendStandIn backend = StandIn.backend();
        HomeFragmentActivity home = StandIn.login("13800000002");
        // Course list and detail answers come from CourseShopTest. The list answer is queued
        // before the live module opens, since the list loads when the module starts.
        backend.put(25, 28, new JSONArray(CourseShopTest.COURSES));
        SkipActivityUtil.startModule(home, 1, SkipActivityUtil.LIVE);
        CourseListActivity courses = StandIn.follow(home);
        ListView list = (ListView) courses.findViewById(R.id.lv_course);
        LiveHost.waitRows(list, 1);
        LiveHost.tapRow(list, 0);
        backend.put(25, 29, new JSONObject(CourseShopTest.DETAIL));
        CourseDetailActivity detail = StandIn.follow(courses);
        android.widget.TextView title = (android.widget.TextView) detail.findViewById(R.id.course_title_tv);
        StandIn.waitFor(() -> "奥数提高班".equals(title.getText().toString()));
        // The order answer with res 1 is queued before buying, with order_type 1 and price 100 for
        // the class course.
        backend.put(25, 26, new JSONObject("{\"res\":1,\"order_number\":\"LO-1\",\"order_type\":1,\"course_name\":\"奥数提高班\","
                + "\"total_price\":100,\"dis_price\":100,\"pay_price\":100,\"accpoint\":0,\"rate\":100,\"create_time\":\"" + LiveHost.now() + "\"}"));
        StandIn.tap(detail.findViewById(R.id.btn_buy_now));
        LiveHost.waitToast("生成订单成功!");
        PayActivity pay = StandIn.follow(detail);

        // WeChat Pay is the screen's default choice; with no WeChat app the user is told before any request
        StandIn.tap(pay.findViewById(R.id.btn_pay_now));
        assertEquals(pay.getString(R.string.weixin_no), ShadowToast.getTextOfLatestToast());
        // No 26/1 request was recorded, so the missing-WeChat check runs before any pay request is
        // sent.
        assertTrue(backend.requests(26, 1).isEmpty());

        // The activity is built as WeChat would start it after a successful payment, and it passes
        // the result to the open pay screen by broadcast.
        Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(0)).setup();
        // The broadcast and the pay screen's reaction are checked only after advancing.
        StandIn.advance(10);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        Intent result = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        // A successful payment starts PayResultActivity with type 1.
        assertEquals(1, result.getIntExtra("type", 0));
    }
}
