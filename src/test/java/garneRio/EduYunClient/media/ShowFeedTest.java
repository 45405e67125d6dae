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
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;

/** J-media-12: the show screen from the home tile CENTURY_SHOW asks for its tabs (24/1) and pages one per tab plus "my shows". */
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
}
