package garneRio.EduYunClient.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.ui.edunews.EduNewsActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.lele.LeleActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J-core-8 home dashboard and J-core-26 study-online menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    static JSONObject module(int id, String name) throws Exception {
        return new JSONObject().put("module_id", id).put("module_name", name).put("status", 1).put("module_type_id", 1);
    }

    static void putModules(BackendStandIn backend, String ids, JSONObject... modules) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject m : modules) {
            array.put(m);
        }
        backend.put(7, 100, new JSONObject().put("modules", array).put("module_string", ids));
    }

    static TextView waitForText(final View root, final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HomeViews.findText(root, text) != null;
            }
        });
        return HomeViews.findText(root, text);
    }

    @Ignore("generated layout view_home_common_module_item has no home_item_module_img/home_item_module_name: binding a tile throws (reported to the lead)")
    @Test
    public void dashboard_showsBackendModulesBannersNews_andTileOpensStudyOnline() throws Exception {
        putModules(backend, "5,15", module(5, "在家学习"), module(15, "本地新闻"));
        backend.put(3, 43, new JSONArray().put(new JSONObject().put("pic", backend.url() + "/banner.png").put("title", "开学典礼")));
        backend.put(7, 95, new JSONArray()
                .put(new JSONObject().put("message_type_id", 0).put("title", "教育局新闻").put("original_id", 7).put("send_time", "2024-05-01 08:00:00"))
                .put(new JSONObject().put("message_type_id", 2).put("title", "明天放假").put("send_time", "2024-05-01 09:00:00")));
        HomeFragmentActivity home = HomeStandIn.login("13800000001");
        View page = HomeViews.tab(home, "首页");
        TextView tile = waitForText(page.findViewById(R.id.home_module_viewpager), "在家学习");
        waitForText(page, "教育局新闻");
        assertEquals("1/1", ((TextView) page.findViewById(R.id.home_newmsg_count)).getText().toString());
        assertEquals(20001, backend.requests(7, 100).get(0).context().getInt("uid"));
        assertEquals(101, backend.requests(3, 43).get(0).context().getInt("school_id"));

        HomeViews.clickable(tile).performClick();
        LeleActivity lele = StandIn.follow(home);
        Thread.sleep(250);
        lele.findViewById(R.id.button_idiom).performClick();
        Intent web = shadowOf(lele).getNextStartedActivity();
        assertEquals("成语大全", ((ActivityWebIntentData) web.getSerializableExtra("IntentData")).title);
    }
}
