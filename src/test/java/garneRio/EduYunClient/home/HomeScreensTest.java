/*
 * Robolectric tests that log in with modules 5 and 15 on home, then reach other screens by taps as
 * a user would, and check those screens' views and the backend requests they make. setUp gives the
 * backend its 7/100 reply and logs in before each test, and it leaves backend and home in fields
 * that every test uses. openModule is the shared path from a home tile to the screen it starts.
 * Tests that need more replies add them to backend after setUp, before they open the screen that
 * asks for them.
 */
package garneRio.EduYunClient.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.ui.edunews.EduNewsActivity;
import garneRio.EduYunClient.ui.lele.LeleActivity;
import garneRio.EduYunClient.ui.login.LoginActivity;
import garneRio.EduYunClient.ui.setting.NewSettingActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens of the home area reached by touch from the home screen after a real log-in: a module
 * tile of the home page, or 我的 → 设置.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    /**
     * Replaced in setUp before each test; the tests add replies to it and read its recorded
     * requests.
     */
    private BackendStandIn backend;
    private HomeFragmentActivity home;

    @Before
    public void setUp() throws Exception {
        // module_string "5,15" puts both tiles on home, so each test can open either one.
        backend = HomeSteps.backendWith(b -> b.put(7, 100, new JSONObject().put("module_string", "5,15").put("modules",
                new JSONArray().put(HomeSteps.module(5, "在家学习", 1)).put(HomeSteps.module(15, "本地新闻", 2)))));
        home = StandIn.login("13800000001");
    }

    /** Taps the home page's module tile named name and returns the screen it opens. */
    private <T extends android.app.Activity> T openModule(String name) throws Exception {
        // Waits for the tile's text, because the modules load asynchronously after log-in.
        View pager = HomeSteps.tab(home, "首页").findViewById(R.id.home_module_viewpager);
        StandIn.tap(HomeSteps.waitForText(pager, name));
        // T is inferred from the caller's variable, so a screen of another type fails with
        // ClassCastException at that assignment.
        return StandIn.follow(home);
    }

    /** Module 5 opens the study-online menu; its idiom entry opens the partner H5 page (module 21). */
    @Test
    public void studyOnline_module5_idiomOpensPartnerPage() throws Exception {
        LeleActivity lele = openModule("在家学习");
        StandIn.tap(lele.findViewById(R.id.button_idiom));
        // The idiom button starts a web screen whose ActivityWebIntentData is serialized under
        // "IntentData".
        Intent web = shadowOf(lele).getNextStartedActivity();
        ActivityWebIntentData data = (ActivityWebIntentData) web.getSerializableExtra("IntentData");
        assertEquals("成语大全", data.title);
        // Two 7/116 requests are awaited, and the second one is the request checked for module_id
        // 21.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.requests(7, 116).size() == 2;
            }
        });
        assertEquals(21, backend.requests(7, 116).get(1).context().getInt("module_id"));
    }

    /**
     * Module 15 opens education news; the backend's tabs show and the first tab's articles are asked for;
     * a tab without banners shows its first article right under the tabs.
     */
    @Test
    public void eduNews_module15_showsTabsAndAsksForArticles() throws Exception {
        // Tabs 3 and 4 come with sort 1 and 2, so tab 3 (校园新闻) comes first and is the one whose
        // articles are asked for.
        backend.put(21, 6, new JSONObject().put("can_publish", 0).put("list", new JSONArray()
                .put(new JSONObject().put("id", 3).put("name", "校园新闻").put("sort", 1))
                .put(new JSONObject().put("id", 4).put("name", "教育资讯").put("sort", 2))));
        // Only article_type_id 4 gets an article; any other 21/5 request gets the empty list on
        // the next line, which leaves tab 3 with none.
        backend.put(21, 5, new JSONObject().put("article_type_id", 4),
                new JSONObject().put("list", new JSONArray().put(new JSONObject().put("id", 9).put("title", "开学第一课"))));
        backend.put(21, 5, new JSONObject().put("list", new JSONArray()));
        backend.put(21, 4, new JSONObject().put("list", new JSONArray()));
        final EduNewsActivity news = openModule("本地新闻");
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first 21/5 request shows that the tabs were built and the first tab has
                // begun to load.
                return !backend.requests(21, 5).isEmpty();
            }
        });
        assertNotNull(StandIn.withText(news.findViewById(R.id.eduNewsAct_tab), "校园新闻"));
        assertEquals(3, backend.requests(21, 5).get(0).context().getInt("article_type_id"));
        assertEquals(20001, backend.requests(21, 6).get(0).context().getInt("uid"));
        // the tab without articles says so
        final View none = news.findViewById(R.id.eduNewsAct_EmptyDateView);
        // The empty view comes from tab 3's empty article list.
        StandIn.waitFor(() -> none.isShown());
        assertNotNull(StandIn.withText(none, "暂无数据"));
        // the other tab has no banners: its first article shows whole, right under the tabs
        final View window = news.getWindow().getDecorView(), tabs = news.findViewById(R.id.eduNewsAct_tab);
        final View pages = news.findViewById(R.id.eduNewsAct_mainPager);
        StandIn.tap(StandIn.withText(tabs, "教育资讯"));
        // the pager slides to the tab's page as the screen draws frames (the host draws none itself)
        final Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Each step moves 16 ms (one frame) and draws; for tab 4, the second page, the pager's
        // scrollX reaches its width, for example 1080 for a width of 1080.
        StandIn.waitFor(() -> {
            StandIn.advance(16);
            window.draw(screen);
            return pages.getScrollX() == pages.getWidth();
        });
        // The article's parent is taken as the whole item, so its height can be compared with its
        // visible part.
        View article = (View) HomeSteps.waitForText(window, "开学第一课").getParent();
        int[] tabsAt = new int[2];
        tabs.getLocationInWindow(tabsAt);
        Rect seen = new Rect();
        // The visible height equals the full height, so no part of the article is clipped.
        assertTrue(article.getGlobalVisibleRect(seen) && seen.height() == article.getHeight());
        // The article's visible top meets the tabs' bottom in window coordinates, so there is no
        // gap between them.
        assertEquals(tabsAt[1] + tabs.getHeight(), seen.top);
    }

    /** 我的 → 设置 → log out → confirm: the login screen opens and the app is logged out. */
    @Test
    public void settings_logout_opensLoginAndClearsStatus() throws Exception {
        // The 我的 label switches tabs; 100 ms pass so the tab's page is in place before its setting
        // view is looked up.
        HomeSteps.click(StandIn.withText(home.getWindow().getDecorView(), "我的"));
        StandIn.advance(100);
        HomeSteps.click(HomeSteps.tab(home, "我的").findViewById(R.id.setting));
        NewSettingActivity setting = StandIn.follow(home);
        StandIn.tap(setting.findViewById(R.id.setting_exit_button));
        // The dialog is the most recent one, the one the exit button opened.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView logout = StandIn.withText(dialog, "退出登录");
        StandIn.tap(logout);
        // peekNextStartedActivity leaves the intent in place, so StandIn.follow(setting) further
        // down can still open the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).peekNextStartedActivity().getComponent().getClassName());
        // Log-in status is already false right after confirming, before the login screen is
        // opened.
        assertFalse(((EduYunClientApp) RuntimeEnvironment.getApplication()).getLoginStatus());
        // the login screen shows the saved account with its clear button
        LoginActivity login = StandIn.follow(setting);
        assertTrue(login.findViewById(R.id.Login_username_clear).isShown());
    }
}
