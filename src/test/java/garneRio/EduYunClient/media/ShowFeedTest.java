package garneRio.EduYunClient.media;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_show.ShowActivity;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.push.PushUtils;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-media-12: the show screen from the home tile CENTURY_SHOW asks for its tabs (24/1) and pages one
 * per tab plus "my shows". J-media-13: a show push (type 40) with an id opens that show's detail, which
 * asks 24/4 for it; without an id it opens the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowFeedTest {

    @Test
    public void showTile_pagesTheBackendTabs() throws Exception {
        final BackendStandIn backend = StandIn.backend();
        Activity home = MediaHost.login("13800000001");
        backend.put(24, 1, new JSONObject("{\"list\":[{\"func_id\":1,\"func_name\":\"最新\"},{\"func_id\":2,\"func_name\":\"关注\"}]}"));
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.CENTURY_SHOW);
        ShowActivity show = StandIn.follow(home);
        final ViewPager pager = (ViewPager) show.findViewById(R.id.func_viewpager);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 3;
            }
        });
        assertEquals(20001, backend.requests(24, 1).get(0).context().getInt("uid"));
    }

    @Test
    public void showPush_opensDetailById_orTheListWithoutOne() throws Exception {
        final BackendStandIn backend = StandIn.backend();
        Activity home = MediaHost.login("13800000001");
        PushUtils.goPushDetailActivity(home, new PushInfoEntity(new String[]{"40", "1", "101", "20001", "0", "0", "880", "1001"}));
        StandIn.follow(home);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backend.requests(24, 4).isEmpty();
            }
        });
        assertEquals(880L, backend.requests(24, 4).get(0).context().getLong("show_id"));

        PushUtils.goPushDetailActivity(home, new PushInfoEntity(new String[]{"40", "2", "101", "20001", "0", "0", "0", "1001"}));
        assertEquals(ShowActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
