/*
 * Drives the home-school hub under Robolectric. Each test first queues JSON replies on the
 * backend, then logs in, opens the hub module through SkipActivityUtil and follows the activity
 * that start produced. It then checks both the request bodies the screens sent and the views they
 * rendered. The hub asks 21/37 for per-class unread counts and shows them as badges, and 21/36
 * clears one module's counts. The teacher path also needs the school sync replies under 22, so
 * that DBCache holds the grade and class tree before the liveness tile lists it. Replies have to
 * be put before the login or tap that sends their request.
 */
package garneRio.EduYunClient.homeschool;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_homeschool.HomeSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.lively.LivelyActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.lively.LivelyDataActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.SchoolActivitiesActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home-school hub (unread badges, tiles) and the teacher's class liveness. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {
    /**
     * Created fresh for each test in setUp. Replies are registered by the two numbers passed to
     * put, and the requests recorded under the same pair are read back with Screens.sent or
     * requests.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // Obtained before any test step, so every reply can be registered ahead of the login that
        // sends the first requests.
        backend = StandIn.backend();
    }

    /**
     * Logs in with the account, starts the home-school module for the given user type and returns
     * the activity that start opened. The tests pass 1 for the parent account and 0 for the
     * teacher account.
     */
    private HomeSchoolActivity hub(String account, int userType) throws Exception {
        HomeFragmentActivity home = StandIn.login(account);
        SkipActivityUtil.startModule(home, userType, SkipActivityUtil.HOME_CHAT);
        return Screens.follow(home);
    }

    /**
     * Reads a badge as the screen shows it. A hidden TextView counts as empty, so a zero count
     * reads as "" whatever text the view still holds.
     */
    private static String badge(HomeSchoolActivity hub, int id) {
        TextView text = hub.findViewById(id);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    @Test
    public void parent_hubShowsBadgesAndTileOpensModule() throws Exception {
        // One class row for class 1001, with homework 2, active 1, notice 3 and exam 0. The four
        // badge checks below are made against these values.
        backend.put(21, 37, new JSONArray("[{\"school_id\":101,\"class_id\":1001,\"user_type\":1,"
                + "\"homework\":2,\"exam\":0,\"active\":1,\"todayleave\":0,\"notice\":3}]"));
        HomeSchoolActivity hub = hub("13800000002", 1);

        // The unread query must carry the logged-in parent's uid, 20002, and the type 1 passed to
        // hub.
        JSONObject asked = Screens.sent(backend, 21, 37).context();
        assertEquals(20002, asked.getLong("uid"));
        assertEquals(1, asked.getInt("type"));
        // The counts arrive asynchronously, so the test waits for the first badge and then reads
        // the others without waiting.
        StandIn.waitFor(() -> "2".equals(badge(hub, R.id.home_school_homework_msg_flag)));
        assertEquals("1", badge(hub, R.id.home_school_activity_msg_flag));
        assertEquals("3", badge(hub, R.id.home_school_notice_msg_flag));
        // exam is 0, so its badge is hidden and badge returns the empty string.
        assertEquals("", badge(hub, R.id.home_school_exam_msg_flag));
        // The liveness tile stays hidden for a parent; the teacher test checks that it shows.
        assertEquals(View.GONE, hub.findViewById(R.id.home_school_lively).getVisibility());

        // Only the started intent is checked; the activities screen itself is never followed or
        // run.
        StandIn.tap(hub.findViewById(R.id.home_school_activity));
        assertEquals(SchoolActivitiesActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void banner_readAllClearsTheModuleAndDropsBadges() throws Exception {
        // Only homework is set, so that single badge shows 2 until the clear succeeds.
        backend.put(21, 37, new JSONArray("[{\"school_id\":101,\"class_id\":1001,\"user_type\":1,\"homework\":2}]"));
        // The reply for the clear request, registered before the banner tap that sends it.
        backend.put(21, 36, new JSONObject("{\"res\":1}"));
        HomeSchoolActivity hub = hub("13800000002", 1);
        StandIn.waitFor(() -> "2".equals(badge(hub, R.id.home_school_homework_msg_flag)));

        // Taps the banner entry labelled 全部已读. The request must name the module type, the class
        // 1001 from the unread reply and the parent user type.
        Screens.clickText(hub.findViewById(R.id.homeschool_banner_view), "全部已读");
        JSONObject cleared = Screens.sent(backend, 21, 36).context();
        assertEquals(1, cleared.getInt("type"));
        assertEquals(1001, cleared.getInt("class_id"));
        assertEquals(1, cleared.getInt("user_type"));
        // Once the clear is answered, the homework badge is hidden again and reads as empty.
        StandIn.waitFor(() -> "".equals(badge(hub, R.id.home_school_homework_msg_flag)));
    }

    @Test
    public void teacher_livenessTileListsClassesAndAsksTheClassLiveness() throws Exception {
        // The school sync that follows the login: school 101 with grade 1 and class 1001.
        backend.put(22, 2, new JSONObject("{\"trans_type\":1,\"changes\":[]}"));
        // School 101 holds grade 1 with the single class 1001. The other 22 replies answer with
        // empty lists or no changes so that the sync can finish.
        backend.put(22, 3, new JSONArray("[{\"school_id\":101,\"school_name\":\"实验小学\",\"teacherGroup\":[],\"classGroup\":[{\"grade_id\":1,"
                + "\"grade_name\":\"一年级\",\"classes\":[{\"class_id\":1001,\"class_name\":\"1班\",\"version\":1}]}]}]"));
        backend.put(22, 6, new JSONArray());
        backend.put(22, 7, new JSONArray());
        backend.put(22, 22, new JSONObject("{\"trans_type\":1,\"grow_up_changes\":[]}"));
        backend.put(22, 25, new JSONArray());
        // Empty teacher and student lists; only the class_id that 21/71 is asked for is checked.
        backend.put(21, 71, new JSONObject("{\"teacher_list\":[],\"student_list\":[]}"));
        HomeSchoolActivity hub = hub("13800000001", 0);
        // The liveness screen lists classes from the synced grade tree, so the test waits until
        // DBCache holds school 101's entry.
        StandIn.waitFor(() -> DBCache.schoolGradeArray != null && DBCache.schoolGradeArray.get(101) != null);

        assertEquals(View.VISIBLE, hub.findViewById(R.id.home_school_lively).getVisibility());
        StandIn.tap(hub.findViewById(R.id.home_school_lively));
        LivelyActivity lively = Screens.follow(hub);
        ExpandableListView classes = lively.findViewById(R.id.student_list);
        // One group, the single grade from the sync reply.
        StandIn.waitFor(() -> classes.getExpandableListAdapter().getGroupCount() == 1);
        // Flat positions: the banner header, the grade, its first class.
        StandIn.tapItem(classes, 1);// the grade opens its classes
        // With the grade expanded, flat position 2 is class 1001; tapping it opens
        // LivelyDataActivity.
        StandIn.tapItem(classes, 2);
        LivelyDataActivity data = Screens.follow(lively);
        // The class screen asks 21/71 with the id of the class that was tapped.
        assertEquals(1001, Screens.sent(backend, 21, 71).context().getInt("class_id"));
        // Any of the recorded 7/116 requests may carry module_id 1002, so the stream searches them
        // all instead of taking the first one.
        StandIn.waitFor(() -> backend.requests(7, 116).stream().anyMatch(r -> r.context().optInt("module_id") == 1002));
    }
}
