/*
 * Robolectric tests that give the backend JSON replies keyed by two numbers, log in, and then
 * drive the home screen by taps, checking both what it shows and the requests it sent. Each test
 * sets its replies through HomeSteps.backendWith before logging in, finds views under the 首页 tab,
 * and waits for the asynchronous loads with waitFor or waitForText before asserting anything. The
 * recorded requests, read back through requests(a, b), show that the right uid, school_id or
 * user_type went out. One test keeps its own ActivityController so it can take the home screen
 * through pause, stop, restart and resume and check it again afterwards.
 */
package garneRio.EduYunClient.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.andview.refreshview.XRefreshView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_notice.EduNoticeDetailActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.home.UserSwitchIdentityActivity;
import garneRio.EduYunClient.ui.lele.LeleActivity;
import garneRio.EduYunClient.ui.module.ModuleClassifyActivity;

import static garneRio.EduYunClient.home.HomeSteps.click;
import static garneRio.EduYunClient.home.HomeSteps.module;
import static garneRio.EduYunClient.home.HomeSteps.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home dashboard (modules 7/100, banners 3/43, messages and news 7/95, a tile opening
 * its screen), switching identity from the home title, arranging the home
 * modules from the "更多" tile (7/101).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest {
    private static void putModules(BackendStandIn backend) throws Exception {
        // module_string "5,2,11" sets the home tiles and their order; module 15 is listed among
        // the modules but left out of module_string.
        backend.put(7, 100, new JSONObject().put("module_string", "5,2,11").put("modules", new JSONArray().put(module(5, "在家学习", 1))
                .put(module(15, "本地新闻", 2)).put(module(2, "学校通知", 1)).put(module(11, "家庭作业", 1))));
    }

    /** Logs in as the student 13800000005 (20005; course tests when courseTest is 1), with more replies put first. */
    private static HomeFragmentActivity studentHome(int courseTest, HomeSteps.Replies more) throws Exception {
        // The identity fields are built once and copied through new JSONObject(student.toString())
        // for each reply, so the login and profile replies can add their own fields without
        // changing the object that 7/76 returns.
        final JSONObject student = new JSONObject("{\"school_id\":101,\"class_id\":1001,\"grade_id\":1,\"user_type\":2,\"has_class\":1,"
                + "\"school_name\":\"实验小学\",\"class_name\":\"一年级1班\",\"class_remark\":\"一年级1班\"}").put("has_course_test", courseTest);
        HomeSteps.backendWith(b -> {
            more.put(b);
            // The three-argument put pairs a reply with a request context, so the log-in reply
            // (res 1, uid 20005, token) belongs to this account, and the 3/2 profile reply belongs
            // to uid 20005.
            b.put(3, 1, new JSONObject().put("user", "13800000005"), new JSONObject(student.toString()).put("res", 1).put("uid", 20005)
                    .put("token", "token-20005").put("reason", "登录成功"));
            b.put(3, 2, new JSONObject().put("uid", 20005), new JSONObject(student.toString()).put("real_name", "李同学").put("nick_name", "李同学")
                    .put("tel", "13800000005").put("gender", 1).put("is_validated", 1).put("firs_login", false));
            // The identity list holds only this identity, with user_type 2, so the home opens as a
            // student; later tests check this with isStudent and with the user_type 2 sent on
            // 7/102.
            b.put(7, 76, new JSONObject().put("uid", 20005), new JSONArray().put(student));
        });
        return StandIn.login("13800000005");
    }

    private static JSONObject news(int id, String title) throws Exception {
        // message_type_id 0 is the type that fills the news list; the dashboard test shows a type
        // 2 item going to the message flipper instead.
        return new JSONObject().put("message_type_id", 0).put("title", title).put("original_id", id).put("send_time", "2024-05-01 08:00:00");
    }

    private static View homePage(HomeFragmentActivity home) {
        return HomeSteps.tab(home, "首页");
    }

    /** The unread mark on the home tile named name. */
    private static View unreadDot(View pager, String name) {
        // The tile is found by its name text, and the unread view is looked up in that text's
        // parent, so the mark and the name must sit in the same tile layout.
        return ((View) StandIn.withText(pager, name).getParent()).findViewById(R.id.home_item_module_unread_count);
    }

    @Test
    public void dashboard_showsModulesBannersNews_tileOpensItsScreen() throws Exception {
        final BackendStandIn backend = HomeSteps.backendWith(b -> {
            putModules(b);
            // These unread counts give 学校通知 3 and 家庭作业 1, and no count to 在家学习; the checks at the
            // end of the test expect dots on exactly the first two.
            b.put(21, 3, new JSONObject().put("school_notice", 3).put("home_work", 1));
            b.put(3, 43, new JSONArray().put(new JSONObject().put("pic", "http://127.0.0.1:1/banner.png").put("title", "开学典礼")));
            // Of the two messages, the type 0 one is expected in the news list and the type 2 one
            // in the flipper, so each of them shows exactly one item.
            b.put(7, 95, new JSONArray()
                    .put(new JSONObject().put("message_type_id", 0).put("title", "教育局新闻").put("original_id", 7).put("send_time", "2024-05-01 08:00:00"))
                    .put(new JSONObject().put("message_type_id", 2).put("title", "明天放假").put("send_time", "2024-05-01 09:00:00")));
        });
        ShadowChoreographer.setFrameDelay(Duration.ZERO); // as StandIn.follow, keeping the controller to come back to home
        // The activity is built from the intent that the login screen started, instead of going
        // through StandIn.login, so the controller stays in hand for the lifecycle calls later on.
        ActivityController<HomeFragmentActivity> running = Robolectric.buildActivity(HomeFragmentActivity.class,
                shadowOf(StandIn.loginScreen("13800000001")).getNextStartedActivity()).setup();
        HomeFragmentActivity home = running.get();
        View page = homePage(home);
        TextView tile = waitForText(page.findViewById(R.id.home_module_viewpager), "在家学习");
        assertNotNull(StandIn.withText(page.findViewById(R.id.home_module_viewpager), "更多"));
        final ListView news = page.findViewById(R.id.home_edunews_list);
        // The count must be exactly 1, because only the type 0 message belongs in the news list.
        StandIn.waitFor(() -> news.getAdapter().getCount() == 1);
        waitForText(news, "教育局新闻");
        View newsPanel = page.findViewById(R.id.home_edunews); // the last of the page: no blank bars below it
        // The news panel's bottom is measured in its parent, so it must equal the parent's height
        // for the panel to end at the very bottom.
        assertEquals(((View) newsPanel.getParent()).getHeight(), newsPanel.getBottom());
        assertNotNull(StandIn.withText(page.findViewById(R.id.home_newmsg_Flipper), "明天放假"));
        // "1/1" is the position over the total for the flipper's single type 2 message.
        assertEquals("1/1", ((TextView) page.findViewById(R.id.home_newmsg_count)).getText().toString());
        // 20001 is the uid that the default login sends, the same one the arrangement and news
        // tests check.
        assertEquals(20001, backend.requests(7, 100).get(0).context().getInt("uid"));
        assertEquals(101, backend.requests(3, 43).get(0).context().getInt("school_id"));
        assertTrue(backend.requests(21, 3).size() > 0);

        StandIn.tap(tile);
        // Tapping module 5 opens LeleActivity, the screen HomeScreensTest also reaches from the
        // same tile.
        assertTrue(StandIn.follow(home) instanceof LeleActivity);
        // back on home, the unread counts (21/3) mark their tiles with a red dot; a tile with none has none
        running.pause().stop().restart().start().resume();
        // The pager is looked up again from the same page after the lifecycle cycle, before
        // waiting for the counts to come back.
        View pager = page.findViewById(R.id.home_module_viewpager);
        // Only the first dot is waited for, because the counts arrive asynchronously after resume;
        // the loop below then checks both tiles.
        StandIn.waitFor(() -> unreadDot(pager, "学校通知").isShown());
        for (String name : new String[]{"学校通知", "家庭作业"}) {
            View dot = unreadDot(pager, name);
            // isShown alone would pass for a view of zero size or one with no background, so the
            // size and the drawable are checked too.
            assertTrue(name, dot.isShown() && dot.getWidth() > 0 && dot.getHeight() > 0 && dot.getBackground() != null);
        }
        assertFalse(unreadDot(pager, "在家学习").isShown());
    }

    /** A message without send_time still shows; tapping a notice message opens the notice detail (-248). */
    @Test
    public void messageWithoutTime_shown_andOpensNoticeDetail() throws Exception {
        // The message has no send_time, and being type 2 it goes to the flipper; its original_id
        // 88 is the value checked on the started intent.
        HomeSteps.backendWith(b -> b.put(7, 95, new JSONArray()
                .put(new JSONObject().put("message_type_id", 2).put("title", "明天放假").put("original_id", 88).put("is_send", 0))));
        HomeFragmentActivity home = StandIn.login("13800000001");
        ViewFlipper flipper = homePage(home).findViewById(R.id.home_newmsg_Flipper);
        TextView title = waitForText(flipper, "明天放假");
        StandIn.tap(title);
        EduNoticeDetailActivity.class.getName();
        // getNextStartedActivity takes the intent that the tap started, so it can be checked for
        // its target class and extras.
        android.content.Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EduNoticeDetailActivity.class.getName(), next.getComponent().getClassName());
        // original_id 88 is passed as the long extra "IntentData"; the default of 0 would show if
        // the extra were missing.
        assertEquals(88L, next.getLongExtra("IntentData", 0));
    }

    /** The title (the school's name) opens the identity list; choosing the other identity reloads home for it. */
    @Test
    public void switchIdentity_fromTitle_homeReloadsForTheOtherSchool() throws Exception {
        // The identity list for uid 20001 holds schools 101 and 102; home first shows school 101,
        // as the title check below asserts.
        final BackendStandIn backend = HomeSteps.backendWith(b -> b.put(7, 76, new JSONObject().put("uid", 20001), new JSONArray()
                .put(new JSONObject("{\"school_id\":101,\"class_id\":1001,\"user_type\":0,\"has_class\":1,\"school_name\":\"实验小学\",\"class_name\":\"一年级1班\"}"))
                .put(new JSONObject("{\"school_id\":102,\"class_id\":2001,\"user_type\":0,\"has_class\":1,\"school_name\":\"第二中学\",\"class_name\":\"初一2班\"}"))));
        HomeFragmentActivity home = StandIn.login("13800000001");
        View page = homePage(home);
        TextView title = page.findViewById(R.id.text_title_middle);
        assertEquals("实验小学", title.getText().toString());
        click(title);
        UserSwitchIdentityActivity switchScreen = StandIn.follow(home);
        RecyclerView list = switchScreen.findViewById(R.id.identity_recycler);
        // Tapping the row for 第二中学 chooses school 102.
        HomeSteps.tapItem(list, "第二中学");
        assertTrue(switchScreen.isFinishing());
        // The identity in BaseData already holds school 102 here, before any clock advance.
        assertEquals(102, BaseData.getInstance(home).getIdentity().school_id);
        // The title only changes after the clock moves on, so 10 ms pass before it is checked.
        StandIn.advance(10);
        assertEquals("第二中学", title.getText().toString());
        // Every 7/100 request is searched, because earlier ones carry school 101; the wait only
        // passes once home asks for the modules of school 102.
        StandIn.waitFor(() -> {
            for (BackendStandIn.Request r : backend.requests(7, 100)) {
                if (r.context().optInt("school_id") == 102) return true;
            }
            return false;
        });
    }

    /**
     * The blank "更多" tile after the modules opens the module arrangement screen.
     * (Arranging and saving on that screen: ModuleArrangeTest.)
     */
    @Test
    public void moreTile_opensModuleArrangement() throws Exception {
        // putModules has the shape of HomeSteps.Replies, so it is passed as a method reference.
        HomeSteps.backendWith(HomeDashboardTest::putModules);
        HomeFragmentActivity home = StandIn.login("13800000001");
        View pager = homePage(home).findViewById(R.id.home_module_viewpager);
        waitForText(pager, "在家学习");
        // 更多 is the tile after the modules; its tap should start ModuleClassifyActivity, which is
        // checked through HomeSteps.nextStarted.
        StandIn.tap(StandIn.withText(pager, "更多"));
        assertEquals(ModuleClassifyActivity.class.getName(), HomeSteps.nextStarted(home));
    }

    /**
     * For a student: the student's modules (7/102) named in big_module_string fill the
     * home's module grid; each tile shows its name and opens its screen.
     */
    @Test
    public void student_bigModuleTilesShow_andOpenTheirScreens() throws Exception {
        // module_string is empty and big_module_string is "5,15", so for a student the two tiles
        // can only come from big_module_string.
        HomeFragmentActivity home = studentHome(0, b -> b.put(7, 102, new JSONObject().put("module_string", "").put("big_module_string", "5,15")
                .put("modules", new JSONArray().put(module(5, "在家学习", 1)).put(module(15, "本地新闻", 2)))));
        final BackendStandIn backend = BackendStandIn.shared();
        assertTrue(BaseData.getInstance(home).getIdentity().isStudent());
        // A student's tiles go into home_module_recycler, not into the viewpager used for the
        // other accounts.
        final RecyclerView grid = homePage(home).findViewById(R.id.home_module_recycler);
        // The adapter may still be null while loading, so it is checked before its count; 2 items
        // are expected, one for each id in big_module_string.
        StandIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        assertEquals(2, backend.requests(7, 102).get(0).context().getInt("user_type"));
        TextView studyName = waitForText(grid, "在家学习");
        View study = grid.findContainingItemView(studyName);
        // A drawable on the tile's image shows that the icon was bound, not only the name.
        assertNotNull(((android.widget.ImageView) study.findViewById(R.id.home_item_module_img)).getDrawable());
        // The item view for 本地新闻 is kept before leaving home, so it can be tapped again when the
        // test comes back.
        View news = grid.findContainingItemView(waitForText(grid, "本地新闻"));
        StandIn.tap(studyName);
        assertTrue(StandIn.follow(home) instanceof LeleActivity);
        Thread.sleep(250);
        StandIn.tap(news.findViewById(R.id.home_item_module_name));
        // Only that some screen was started is checked, not which one.
        assertNotNull(HomeSteps.nextStarted(home));
    }

    /** A student's pull to refresh reloads the news from the start (7/96 from 0): the news shown stays, the newer comes too. */
    @Test
    public void student_pullToRefresh_reloadsNewsFromTheStart() throws Exception {
        HomeFragmentActivity home = studentHome(0, b -> {
            // The reply paired with first_original_id 7 is an empty array, while the reply with no
            // context gives item 7, which is the first load of news.
            b.put(7, 96, new JSONObject().put("first_original_id", 7), new JSONArray());
            b.put(7, 96, new JSONArray().put(news(7, "教育局新闻")));
        });
        View page = homePage(home);
        ListView list = page.findViewById(R.id.home_edunews_list);
        waitForText(list, "教育局新闻");
        // This reply is paired with first_original_id 0, so 新学期通知 can only show if the refresh
        // asks again from the start.
        BackendStandIn.shared().put(7, 96, new JSONObject().put("first_original_id", 0),
                new JSONArray().put(news(8, "新学期通知")).put(news(7, "教育局新闻")));
        ((XRefreshView) page.findViewById(R.id.home_rfView)).startRefresh();
        waitForText(list, "新学期通知");
        // Item 7 still shows after the refresh, so the list holds the old item and the new one
        // together.
        assertNotNull(StandIn.withText(list, "教育局新闻"));
    }

    /** A student with course tests pulls to refresh while the pending-work request (3/48) fails: the refresh still ends. */
    @Test
    public void student_undoneWorkFails_pullToRefreshEnds() throws Exception {
        // courseTest 1 sets has_course_test, the case in which the pending-work request 3/48 is
        // made; here that request gets error 2 with a reason.
        HomeFragmentActivity home = studentHome(1, b -> b.putError(3, 48, 2, "服务器繁忙"));
        final XRefreshView refresh = homePage(home).findViewById(R.id.home_rfView);
        refresh.startRefresh();
        // This wait only passes once refreshing has cleared, so a failed 3/48 must still end the
        // pull to refresh.
        StandIn.waitFor(() -> !refresh.isRefreshing());
    }
}
