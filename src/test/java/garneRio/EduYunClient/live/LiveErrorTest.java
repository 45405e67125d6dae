/*
 * Drives the live module's failure paths end to end through the UI. Each test logs in through
 * StandIn and puts the backend replies, keyed by command and sub-command, before the tap or screen
 * start that sends the matching request. It then follows the started activity and waits for the
 * toast, the request count or the dialog it expects. The backend is shared through StandIn, so a
 * reply put here answers whichever screen asks next.
 */
package garneRio.EduYunClient.live;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseListActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Error paths of the live jobs: the backend's error reply shown, a stale course on ordering (res -3), an unpaid 1-to-1 order cancelled. */
@RunWith(RobolectricTestRunner.class)
public class LiveErrorTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /**
     * Logs in as the parent account and opens the live module as user type 1. The 25/28 course
     * reply is put before startModule because the list screen asks for it as soon as it opens.
     */
    private CourseListActivity courses() throws Exception {
        HomeFragmentActivity home = StandIn.login("13800000002");
        backend.put(25, 28, new JSONArray(CourseShopTest.COURSES));
        SkipActivityUtil.startModule(home, 1, SkipActivityUtil.LIVE);
        return StandIn.follow(home);
    }

    @Test
    public void followedTeachers_backendError_isShown() throws Exception {
        LineCoachActivity coach = LiveHost.openCoach(backend, "13800000002", MyCourseTest.STUDENT);
        // Put before the tap so that the followed-teachers screen's 25/8 request gets an error
        // reply carrying this message.
        backend.putError(25, 8, 2, "服务器繁忙");
        StandIn.tap(coach.findViewById(R.id.rl_attention_teacher));
        // The screen has to be created here, or its request is never sent.
        StandIn.follow(coach);
        // The backend's message is shown in debug builds, a fixed network prompt otherwise.
        boolean debug = garneRio.EduYunClient.EduYunClientApp.getInstance(coach).isDebug();
        LiveHost.waitToast(debug ? "服务器繁忙" : garneRio.EduYunClient.net.TcpClient.MESSAGE_PROMPT);
    }

    @Test
    public void orderStaleCourse_showsReason_andReloadsDetail() throws Exception {
        CourseListActivity courses = courses();
        ListView list = (ListView) courses.findViewById(R.id.lv_course);
        LiveHost.waitRows(list, 1);
        LiveHost.tapRow(list, 0);
        // Put before follow because the detail screen requests 25/29 when it is created.
        backend.put(25, 29, new JSONObject(CourseShopTest.DETAIL));
        CourseDetailActivity detail = StandIn.follow(courses);
        final TextView title = (TextView) detail.findViewById(R.id.course_title_tv);
        StandIn.waitFor(() -> "奥数提高班".equals(title.getText().toString()));
        // The order reply 25/26 with res -3 should produce the outErrMsg toast and a reload of the
        // detail, with no payment screen started.
        backend.put(25, 26, new JSONObject("{\"res\":-3,\"outErrMsg\":\"课程价格已变动\"}"));
        StandIn.tap(detail.findViewById(R.id.btn_buy_now));
        LiveHost.waitToast("课程价格已变动");
        // Two detail requests: the first comes from opening the screen, the second from the reload
        // after the failed order.
        StandIn.waitFor(() -> backend.requests(25, 29).size() == 2);
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void teacherPage_unpaidOrder_cancelSendsOrderNumber() throws Exception {
        CourseListActivity courses = courses();
        backend.put(25, 34, new JSONArray("[{\"course_id\":610,\"name\":\"英语口语\",\"teacher_id\":77,\"teacher_uid\":20009,\"price\":80}]"));
        StandIn.tap(courses.findViewById(R.id.radio_one_to_one));
        // Lets the tab switch's fragment transaction run, so that findFragmentByTag finds the
        // 1-to-1 fragment.
        StandIn.advance(10);
        View tab = courses.getSupportFragmentManager().findFragmentByTag("OneToOneFragment").getView();
        ListView list = (ListView) tab.findViewById(R.id.lv_course);
        LiveHost.waitRows(list, 1);
        LiveHost.tapRow(list, 0);
        // Answers only a 25/7 request for teacher 77 with TeacherTest's profile (format argument
        // 0). The added have_unpaid 1 and order_number LO-9 make the page raise the unpaid-order
        // dialog.
        backend.put(25, 7, new JSONObject("{\"teacher_id\":77}"), new JSONObject(String.format(TeacherTest.TEACHER, 0))
                .put("have_unpaid", 1).put("order_number", "LO-9"));
        TeacherDetailAcitivty page = StandIn.follow(courses);
        // The dialog only appears after the teacher reply reaches the main looper, so the test
        // waits for it.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog unpaid = ShadowDialog.getLatestDialog();
        assertEquals("你有一个待支付的订单", ((TextView) unpaid.findViewById(R.id.message)).getText().toString());
        backend.put(25, 55, new JSONObject("{\"res\":1}"));
        StandIn.tap(unpaid.findViewById(R.id.cancel));
        LiveHost.waitToast("订单取消成功!");
        // The cancel request must carry the order number from the teacher reply and uid 20002.
        JSONObject sent = backend.requests(25, 55).get(0).context();
        assertEquals("LO-9", sent.getString("order_number"));
        assertEquals(20002, sent.getLong("uid"));
    }
}
