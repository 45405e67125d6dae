/*
 * Opens the nearby tutoring map from the home screen's module entry, with the phone's fix held at
 * 30.66,104.06 through LOCATION_PROPERTY. Tests check the 15/10 list request, the count line built
 * from its reply, and the apply entry that the 15/11 answer enables. find walks the view tree for
 * a text, so a test can wait until the apply action appears before tapping it.
 */
package garneRio.EduYunClient.device;

import garneRio.EduYunClient.StandIn;
import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.LocationClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEduMapActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Nearby tutors and institutions from the "就近辅导" module: the list around the
 * position (15/10), the user's own entry (15/11) offering the apply page.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyEduTest {
    /**
     * Two entries: type 1 counts as an institution and type 0 as a teacher, giving the one and one
     * of the count line.
     */
    private static final String EDU = "[{\"id\":501,\"uid\":20031,\"name\":\"星光培训\",\"type\":1,\"lat\":30.661,\"lng\":104.061,"
            + "\"distence\":300,\"tel\":\"02880000001\",\"education_address\":\"人民南路3号\",\"medals\":[]},"
            + "{\"id\":502,\"uid\":20032,\"name\":\"王老师\",\"type\":0,\"sex\":1,\"year\":5,\"lat\":30.662,\"lng\":104.062,"
            + "\"distence\":800,\"tel\":\"13900000041\",\"education_address\":\"锦里小区\",\"medals\":[]}]";

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = DeviceHost.backend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fix stays set for every test in the class and is cleared in tearDown.
        System.setProperty(LocationClient.LOCATION_PROPERTY, "30.66,104.06");
    }

    @After
    public void tearDown() {
        System.clearProperty(LocationClient.LOCATION_PROPERTY);
    }

    private NbEduMapActivity nearby() throws Exception {
        HomeFragmentActivity home = DeviceHost.parent();
        // The module is entered as from the home screen, then the screen it started is taken.
        SkipActivityUtil.startModule(home, 1, SkipActivityUtil.NEAR_TUTOR);
        return DeviceHost.open(home);
    }

    @Test
    public void listAroundThePosition_counted_thenApplyPageOpened() throws Exception {
        backend.put(15, 10, new JSONArray(EDU));
        backend.put(15, 11, new JSONObject("{\"is_it\":0}"));
        final NbEduMapActivity nearby = nearby();
        final TextView count = nearby.findViewById(R.id.neighboredu_map_list_btn);
        // The count reads one institution and one teacher from EDU.
        DeviceHost.waitFrames(() -> "范围内机构1个，老师1位，点击查看更多".contentEquals(count.getText()));
        JSONObject asked = backend.requests(15, 10).get(0).context();
        assertEquals(30.66, asked.getDouble("self_lat"), 1e-9);
        assertEquals(104.06, asked.getDouble("self_lng"), 1e-9);
        // radius 2000 and filter_type 2 go with the position, which comes from the phone's fix,
        // not from the list's reply.
        assertEquals(2000, asked.getInt("radius"));
        assertEquals(2, asked.getInt("filter_type"));

        final String apply = nearby.getString(R.string.Edu_Apply);
        // The apply action shows only after 15/11 answers is_it 0, so the view tree is polled for
        // its text.
        DeviceHost.waitFrames(() -> find(nearby.getWindow().getDecorView(), apply) != null);
        assertEquals(20002, backend.requests(15, 11).get(0).context().getLong("uid"));
        StandIn.tapRight(nearby);
        Intent web = shadowOf(nearby).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        ActivityWebIntentData data = (ActivityWebIntentData) web.getSerializableExtra("IntentData");
        // The apply page gets uid 20002 and type=0 in its query string.
        assertEquals("file:///android_asset/training/trainingcenterchoose.html?uid=20002&type=0", data.url);
    }

    /** The backend refuses the list: its error reply is shown (as the common prompt), no rows counted. */
    @Test
    public void listRefused_messageShown() throws Exception {
        // Error code 2 with a message. The screen shows the common prompt, not the backend's own
        // text.
        backend.putError(15, 10, 2, "服务繁忙");
        backend.put(15, 11, new JSONObject("{\"is_it\":-1}"));
        NbEduMapActivity nearby = nearby();
        DeviceHost.waitToast(garneRio.EduYunClient.net.TcpClient.MESSAGE_PROMPT);
        // The empty line uses 家教 where the filled one says 老师, so each string is checked exactly
        // as written.
        assertEquals("范围内机构0个，家教0个，点击查看更多",
                ((TextView) nearby.findViewById(R.id.neighboredu_map_list_btn)).getText().toString());
    }

    static View find(View view, String text) {
        // Depth-first and pre-order: a view is matched before its children, the first TextView
        // whose whole text equals the target wins, and null comes back when none does.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
