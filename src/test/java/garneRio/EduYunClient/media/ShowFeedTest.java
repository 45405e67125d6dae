/*
 * Exercises the show module against queued backend replies. openFeed and openTabs log in, queue
 * the 24/x replies the show screen asks for, open it from the home tile and poll until the pager
 * has built its pages. The feed tests then act on the first row of the 最新 tab and check both the
 * row's refreshed views and the JSON bodies sent; 20001 is the uid those requests carry after
 * MediaHost.login. The push test builds PushInfoEntity from a string array and drives PushUtils
 * directly.
 */
package garneRio.EduYunClient.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_show.ShowActivity;
import garneRio.EduYunClient.plugin.plugin_show.fragment.FuncShowFragment;
import garneRio.EduYunClient.plugin.plugin_show.fragment.MyShowFragment;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.push.PushUtils;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The show screen from the home tile CENTURY_SHOW asks for its tabs (24/1) and pages one
 * per tab plus "my shows". A show push (type 40) with an id opens that show's detail, which
 * asks 24/4 for it; without an id it opens the list. A show row of the first tab (24/3)
 * is liked (24/8), its author followed (24/11), shared (the share pop) and given a gift (the mall).
 */
@RunWith(RobolectricTestRunner.class)
public class ShowFeedTest {
    /**
     * show_id 880 and author uid 20002 are what the like, follow and gift asserts look for;
     * amazing_times 5 with is_amazed 0 gives a like count that moves to 6, and is_attention 0
     * gives the +关注 label.
     */
    static final String SHOW = "{\"show_id\":880,\"order_id\":880,\"show_title\":\"跳绳\",\"uid\":20002,\"nick_name\":\"小明妈妈\","
            + "\"watch_times\":3,\"amazing_times\":5,\"upload_time\":\"2026-12-01 10:00:00\",\"gift_count\":1,\"is_amazed\":0,"
            + "\"is_attention\":0,\"pic_type\":0,\"pics\":[],\"share_count\":2}";

    /** The show screen from its home tile, with one show by 小明妈妈 in the first tab's list (24/3 of func 1). */
    private static ListView openFeed(BackendStandIn backend) throws Exception {
        Activity home = MediaHost.login("13800000001");
        // the tab lists an earlier test's show screen left in memory, as leaving that screen clears them
        garneRio.EduYunClient.support.bean.show.ShowDBImpl.clearShowList();
        // Two tabs, so the pager holds three pages counting 我的; openFeed only looks at func_id 1.
        backend.put(24, 1, new JSONObject("{\"list\":[{\"func_id\":1,\"func_name\":\"最新\"},{\"func_id\":2,\"func_name\":\"关注\"}]}"));
        // Empty replies for 24/14 and 24/12, so those requests are answered with nothing to show.
        backend.put(24, 14, new JSONObject("{\"type_ids\":[],\"phase_ids\":[]}"));
        // This reply is tied to 24/3 requests whose body matches func_id 1, so the other tab gets
        // the empty list queued next.
        backend.put(24, 3, new JSONObject("{\"func_id\":1}"), new JSONObject("{\"list\":[" + SHOW + "]}"));
        backend.put(24, 3, new JSONObject("{\"list\":[]}"));// the 关注 tab: nobody followed yet
        backend.put(24, 12, new JSONObject("{\"list\":[]}"));
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.CENTURY_SHOW);
        final ShowActivity show = StandIn.follow(home);
        final ViewPager pager = (ViewPager) show.findViewById(R.id.func_viewpager);
        // A one-element array lets the anonymous Callable store the list it finds, since captured
        // locals must be final.
        final ListView[] list = new ListView[1];
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Children are scanned again on every poll because the pager adds pages as it
                // builds them; FuncShowFragment is tested as a child view here, and only the
                // func_id 1 page counts.
                for (int i = 0; i < pager.getChildCount(); i++) {
                    View page = pager.getChildAt(i);
                    if (page instanceof FuncShowFragment && ((FuncShowFragment) page).getFunc_id() == 1) {
                        list[0] = (ListView) page.findViewById(R.id.show_list_view);
                    }
                }
                // Polling goes on until the adapter holds exactly one row, the queued show, so a
                // list with no adapter yet or still empty keeps waiting.
                return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() == 1;
            }
        });
        return list[0];
    }

    /** The show screen from its home tile with the tabs 24/1 answers, once it pages them and "my shows" (3 pages). */
    private static ShowActivity openTabs(BackendStandIn backend, String tabs) throws Exception {
        Activity home = MediaHost.login("13800000001");
        backend.put(24, 1, new JSONObject(tabs));
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.CENTURY_SHOW);
        ShowActivity show = StandIn.follow(home);
        final ViewPager pager = (ViewPager) show.findViewById(R.id.func_viewpager);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three pages means the two tabs of the usual reply plus 我的; a tabs reply of any
                // other length never satisfies this wait.
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 3;
            }
        });
        return show;
    }

    @Test
    public void showRow_likeAndFollow_areSentAndShown() throws Exception {
        final BackendStandIn backend = StandIn.backend();
        final ListView list = openFeed(backend);
        View row = StandIn.item(list, 0);
        // 5 is amazing_times from SHOW.
        assertEquals("5", ((TextView) row.findViewById(R.id.show_item_zan_count)).getText().toString());
        // The like reply is queued before the tap, so the request the tap sends is answered.
        backend.put(24, 8, new JSONObject("{\"res\":1}"));
        StandIn.tap(row.findViewById(R.id.show_item_zan));
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The row is fetched again on every poll because the adapter may rebuild it after
                // the reply; the count view is a CheckBox whose checked state marks the like.
                CheckBox zan = (CheckBox) StandIn.item(list, 0).findViewById(R.id.show_item_zan_count);
                return "6".equals(zan.getText().toString()) && zan.isChecked();
            }
        });
        // The first 24/8 request must name the show and the liker's uid, not the author's.
        JSONObject liked = backend.requests(24, 8).get(0).context();
        assertEquals(880L, liked.getLong("show_id"));
        assertEquals(20001, liked.getInt("uid"));

        // Fetched again because the row view held from before the like may have been replaced.
        row = StandIn.item(list, 0);
        assertEquals("+关注", ((TextView) row.findViewById(R.id.show_item_follow)).getText().toString());
        backend.put(24, 11, new JSONObject("{\"res\":1}"));
        // The tap goes to the follow layout, not the label, to send 24/11.
        StandIn.tap(row.findViewById(R.id.show_item_follow_layout));
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "取消关注".equals(((TextView) StandIn.item(list, 0).findViewById(R.id.show_item_follow)).getText().toString());
            }
        });
        JSONObject followed = backend.requests(24, 11).get(0).context();
        // concern_uid is the author's uid 20002 from SHOW, while uid is the logged-in user.
        assertEquals(20002L, followed.getLong("concern_uid"));
        assertEquals(20001, followed.getInt("uid"));
    }

    @Test
    public void showRow_shareOpensThePop_andGiftTheMall() throws Exception {
        BackendStandIn backend = StandIn.backend();
        ListView list = openFeed(backend);
        View row = StandIn.item(list, 0);
        StandIn.tap(row.findViewById(R.id.show_item_share));
        // The share pop is a dialog, taken as the latest one shown.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        StandIn.tap(share.findViewById(R.id.share_wechat));
        // With no WeChat on the host, sharing to it ends in this toast, and the pop is expected
        // closed afterwards.
        MediaHost.waitToast("微信应用未安装或版本过低");// the host has no WeChat
        assertTrue(!share.isShowing());

        // The gift tap opens the mall page in WebViewActivity; its url must carry the show id as
        // original_id=880 and the author as receive_uids=20002.
        StandIn.tap(row.findViewById(R.id.show_item_gift));
        // The list's context is the show screen, whose started intents hold the mall.
        Activity show = (Activity) list.getContext();
        Intent mall = shadowOf(show).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), mall.getComponent().getClassName());
        ActivityWebIntentData data = (ActivityWebIntentData) mall.getSerializableExtra("IntentData");
        assertEquals("商城", data.title);
        assertTrue(data.url, data.url.contains("original_id=880") && data.url.contains("receive_uids=20002"));
    }

    @Test
    public void showTile_pagesTheBackendTabs() throws Exception {
        final BackendStandIn backend = StandIn.backend();
        ShowActivity show = openTabs(backend, "{\"list\":[{\"func_id\":1,\"func_name\":\"最新\"},{\"func_id\":2,\"func_name\":\"关注\"}]}");
        ViewPager pager = (ViewPager) show.findViewById(R.id.func_viewpager);
        // The tabs request 24/1 carries the logged-in uid.
        assertEquals(20001, backend.requests(24, 1).get(0).context().getInt("uid"));
        // 我的 with no shows of one's own says so
        StandIn.tap(StandIn.withText(show.findViewById(R.id.func_title_tablayout), "我的"));
        // Scans the pager's children for the 我的 page; MyShowFragment is tested as a child view
        // here as well.
        View mine = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            mine = pager.getChildAt(i) instanceof MyShowFragment ? pager.getChildAt(i) : mine;
        }
        final TextView none = (TextView) mine.findViewById(R.id.show_no_data_text);
        // isShown needs the view and every parent visible, so this waits until the 我的 page is
        // showing its empty state.
        StandIn.waitFor(() -> none.isShown());
        assertEquals("暂无数据", none.getText().toString());
    }

    @Test
    public void showTile_tabWithoutName_stillPagesTheTabs() throws Exception {
        // The second tab has no func_name; the test passes as long as openTabs still sees three
        // pages.
        openTabs(StandIn.backend(), "{\"list\":[{\"func_id\":1,\"func_name\":\"最新\"},{\"func_id\":3}]}");
    }

    @Test
    public void showPush_opensDetailById_orTheListWithoutOne() throws Exception {
        final BackendStandIn backend = StandIn.backend();
        Activity home = MediaHost.login("13800000001");
        // A type 40 push whose seventh field, 880, is the show id the opened detail must ask 24/4
        // for.
        PushUtils.goPushDetailActivity(home, new PushInfoEntity(new String[]{"40", "1", "101", "20001", "0", "0", "880", "1001"}));
        StandIn.follow(home);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the request matters here: its being sent proves the detail opened, whatever
                // the reply.
                return !backend.requests(24, 4).isEmpty();
            }
        });
        assertEquals(880L, backend.requests(24, 4).get(0).context().getLong("show_id"));

        // The same push with 0 in the show id field, and 2 in the second field, starts
        // ShowActivity instead; the started intent is checked without following it.
        PushUtils.goPushDetailActivity(home, new PushInfoEntity(new String[]{"40", "2", "101", "20001", "0", "0", "0", "1001"}));
        assertEquals(ShowActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
