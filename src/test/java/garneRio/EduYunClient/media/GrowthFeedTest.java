/*
 * Drives the growth feed and its detail screen. The first test scripts one video post for the
 * first page and waits until the adapter holds it. It then checks the paging fields of the 18/29
 * request and that the video shows both in the row and in the detail opened by tapping the text.
 * The second test starts GrowthDetailActivity directly, with and without an id, and checks that
 * only the start with an id reaches 18/23.
 */
package garneRio.EduYunClient.media;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthDetailActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The growth feed from the home tile HOME_GROW_LINE asks for the first page (18/29) and
 * lists its posts. A post's detail by id (the web page's goGrowthDetail) asks 18/23; no id
 * is caught before any request.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthFeedTest {

    /** The post is a video (grow_up_type 1, its size in its name): its video is seen in the feed and in the detail its text opens. */
    @Test
    public void growthTile_listsFirstPage() throws Exception {
        final BackendStandIn backend = StandIn.backend();
        Activity home = MediaHost.login("13800000001");
        backend.put(18, 29, new JSONObject("{\"list\":[{\"id\":71,\"context\":\"今天学会了跳绳\",\"uid_send\":20002,"
                + "\"nick_name\":\"小明妈妈\",\"create_time\":\"2026-12-01 10:00:00\",\"grow_up_type\":1,\"pic_url\":\""
                + backend.url() + "/v_640_360.mp4\"}],\"topics\":[]}"));
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.HOME_GROW_LINE);
        final GrowthActivity growth = StandIn.follow(home);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // growthAdapter is read directly; a count of one means the page has been parsed
                // into the list.
                return growth.growthAdapter.getCount() == 1;
            }
        });
        JSONObject sent = backend.requests(18, 29).get(0).context();
        assertEquals(20001, sent.getInt("uid"));
        // last_grow_up_id 0 marks the first page, and 10 posts per page are requested.
        assertEquals(0, sent.getInt("last_grow_up_id"));
        assertEquals(10, sent.getInt("page_size"));

        // With the single post, item 1 is its row.
        View row = StandIn.item((ListView) growth.findViewById(R.id.growth_listview), 1);
        StandIn.seen(row.findViewById(R.id.growth_item_video));
        // Tapping the post's text opens the detail for that post.
        StandIn.tap(row.findViewById(R.id.growth_item_content));
        GrowthDetailActivity detail = StandIn.follow(growth);
        StandIn.seen(detail.findViewById(R.id.growth_item_video));
    }

    @Test
    public void detailById_asksForThePost_andMissingIdIsCaught() throws Exception {
        final BackendStandIn backend = StandIn.backend();
        MediaHost.login("13800000001");
        // The id goes in as an int extra, and the detail screen asks 18/23 with it.
        Intent byId = new Intent(RuntimeEnvironment.getApplication(), GrowthDetailActivity.class).putExtra("id", 71);
        Robolectric.buildActivity(GrowthDetailActivity.class, byId).setup();
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backend.requests(18, 23).isEmpty();
            }
        });
        assertEquals(71, backend.requests(18, 23).get(0).context().getInt("id"));
        StandIn.waitFor(new Callable<Boolean>() {// the first screen's answer (none put in) comes first
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });

        // Without the id extra, the screen toasts and finishes during setup.
        GrowthDetailActivity none = Robolectric.buildActivity(GrowthDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GrowthDetailActivity.class)).setup().get();
        assertEquals("未传入参数", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
        // Still only one 18/23 request, so the missing id was caught before any request was made.
        assertEquals(1, backend.requests(18, 23).size());
    }
}
