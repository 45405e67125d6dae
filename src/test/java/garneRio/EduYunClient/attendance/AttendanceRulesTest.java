/*
 * Runs the parent's online course selection end to end under Robolectric, plus the error and
 * refusal paths of two attendance screens. Each test first seeds the backend double with canned
 * JSON replies keyed by a command pair, then starts a module from a host activity. It follows each
 * started activity and polls with StandIn.waitFor until the reply has reached the views.
 * Assertions then read views, toasts and the request contexts the backend recorded. Every reply
 * must be put before the screen that asks for it opens, because the requests fire as soon as the
 * screen starts.
 */
package garneRio.EduYunClient.attendance;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.plugin.plugin_timetable.OnlineCourseListAcivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static garneRio.EduYunClient.attendance.AttendanceStart.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Online course selection (走班选课), and the rules and error paths the attendance jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceRulesTest {
    /**
     * Created fresh for each test in setUp; every put, putError and requests call in a test goes
     * through this one instance.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /**
     * Polls until the latest toast's text equals the given text. Calling equals on the expected
     * text means a missing toast (null) keeps the poll waiting instead of throwing.
     */
    private static void toast(final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void onlineCourseSelection_childThenEachArrangementScreen() throws Exception {
        // The reply has one child and an empty mod_list, yet the test below still expects a 走班选课
        // row at position 0 of the module list.
        backend.put(29, 34, new JSONObject("{\"childe_list\":[{\"student_uid\":30001,\"name\":\"小明\"}],\"mod_list\":[]}"));
        Activity host = AttendanceStart.parentHost();
        SkipActivityUtil.startModule(host, 1, SkipActivityUtil.CHOSE_CLASS_ONLINE);
        final Activity home = AttendanceStart.follow(host);
        // Waiting for the request first means the adapter poll below only has to wait for the
        // reply to be bound.
        StandIn.waitFor(AttendanceStart.requested(backend, 29, 34));
        final RecyclerView children = (RecyclerView) home.findViewById(R.id.online_class_children_reycler);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return children.getAdapter().getItemCount() == 1;
            }
        });
        View module = AttendanceStart.shown((RecyclerView) home.findViewById(R.id.online_class_module_reycler), 0);
        assertEquals("走班选课", ((TextView) module.findViewById(R.id.choose_class_module_name)).getText().toString());
        StandIn.tap(module);
        // peekNextStartedActivity leaves the intent queued, so the follow(home) further down can
        // still open the arrangement list.
        assertEquals(OnlineCourseListAcivity.class.getName(),
                shadowOf(home).peekNextStartedActivity().getComponent().getClassName());
        // the arrangements by status: 0 preview, 1 choosing, 2 result; each screen tips the min/max count and a course its chosen count (of the max, if any)
        // the school years: 2024 (year 1) holds the arrangements, 2025 (year 2) none yet
        String years = "\"school_year_list\":[{\"id\":1,\"name\":\"2024学年\"},{\"id\":2,\"name\":\"2025学年\"}]";
        // This put takes a request context ({"year_id":2}) as well as a reply. The end of the test
        // expects the 2025 pick to show the no-data layout, so this empty list is the reply meant
        // for year_id 2. The two-argument put after it serves the other 29/27 requests.
        backend.put(29, 27, new JSONObject("{\"year_id\":2}"), new JSONObject("{\"student_uid\":30001,\"year_id\":2,\"year_name\":\"2025学年\","
                + years + ",\"list\":[]}"));
        // All three rows share arrange_id 8 and differ only in status, so a row's position equals
        // its status in the loop below.
        backend.put(29, 27, new JSONObject("{\"student_uid\":30001,\"year_id\":1,\"year_name\":\"2024学年\"," + years
                + ",\"list\":[{\"arrange_id\":8,\"arrange_name\":\"高一选课\",\"status\":0},"
                + "{\"arrange_id\":8,\"status\":1},{\"arrange_id\":8,\"status\":2}]}"));
        // One 29/28 reply serves all three screens. max_choose_count 3 gives the tip ending in 3门.
        // 物理 (12 of 40) must read 已选12/40人, while 化学 has max 0 and must read 已选3人 with no maximum.
        // The key gourp_info_list is kept as spelled.
        backend.put(29, 28, new JSONObject("{\"res\":1,\"min_choose_count\":2,\"max_choose_count\":3,\"group_list\":[{\"group_id\":1,"
                + "\"min_group_choose_count\":1,\"max_group_choose_count\":2,\"gourp_info_list\":[{\"study_id\":5,\"study_name\":\"物理\","
                + "\"now_choose_count\":12,\"max_choose_count\":40,\"can_choose\":1},{\"study_id\":6,\"study_name\":\"化学\",\"now_choose_count\":3,"
                + "\"max_choose_count\":0,\"can_choose\":1}]},{\"group_id\":2,\"min_group_choose_count\":0,\"max_group_choose_count\":1,"
                + "\"gourp_info_list\":[{\"study_id\":9,\"study_name\":\"篮球\",\"now_choose_count\":1,\"max_choose_count\":0,\"can_choose\":1}]}]}"));
        final Activity arrangements = AttendanceStart.follow(home);
        final RecyclerView list = (RecyclerView) arrangements.findViewById(R.id.rec_course);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 3;
            }
        });
        // Indexed by status: the preview (0) and result (2) screens put the count tip in
        // tv_max_min, and the choosing screen (1) puts it in tv_course_tip.
        int[] tips = {R.id.tv_max_min, R.id.tv_course_tip, R.id.tv_max_min};
        for (int status = 0; status < 3; status++) {
            // Taps tv_result on the row at position status, so the three passes open the preview,
            // choosing and result screens in turn.
            StandIn.tap(AttendanceStart.shown(list, status).findViewById(R.id.tv_result));
            final Activity screen = AttendanceStart.follow(arrangements);
            final TextView tip = (TextView) AttendanceStart.own(screen, tips[status]);
            StandIn.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return tip.getText().length() > 0;
                }
            });
            Spanned text = (Spanned) tip.getText();
            assertTrue(text.toString(), text.toString().endsWith("3门"));
            // The tip must carry exactly two coloured spans, besides ending with the max count 3
            // followed by 门.
            assertEquals(2, text.getSpans(0, text.length(), ForegroundColorSpan.class).length);
            if (status > 0) {
                // The choosing screen lists groups in rec_course and the result screen in
                // rec_check_course. The first group's nested rec_child_course holds 物理 then 化学.
                RecyclerView courses = (RecyclerView) row((RecyclerView) AttendanceStart.own(screen, status == 1 ? R.id.rec_course : R.id.rec_check_course), 0)
                        .findViewById(R.id.rec_child_course);
                assertEquals("已选12/40人", ((TextView) row(courses, 0).findViewById(R.id.tv_choose_num)).getText().toString());
                assertEquals("已选3人", ((TextView) row(courses, 1).findViewById(R.id.tv_choose_num)).getText().toString());
                if (status == 1) {
                    // both groups are bound; a course of the first group sends the first group's id
                    RecyclerView groups = (RecyclerView) AttendanceStart.own(screen, R.id.rec_course);
                    assertEquals("篮球", ((TextView) row((RecyclerView) row(groups, 1).findViewById(R.id.rec_child_course), 0)
                            .findViewById(R.id.cb_course)).getText().toString());
                    // A fresh layout pass and a 100 ms clock advance leave attached rows in both
                    // the outer and nested lists. findViewByPosition returns null for a position
                    // with no attached view.
                    groups.requestLayout();
                    StandIn.advance(100);
                    RecyclerView first = (RecyclerView) groups.getLayoutManager().findViewByPosition(0).findViewById(R.id.rec_child_course);
                    // Ticking 物理 (study_id 5) in group 1 must send 29/29 with exactly those two
                    // ids.
                    StandIn.tap(first.getLayoutManager().findViewByPosition(0).findViewById(R.id.cb_course));
                    StandIn.waitFor(AttendanceStart.requested(backend, 29, 29));
                    JSONObject sent = backend.requests(29, 29).get(0).context();
                    assertEquals(1, sent.getInt("group_id"));
                    assertEquals(5, sent.getInt("study_id"));
                    // 完成, and 是 in the confirm dialog (a choice can't be changed later): the choice is handed in (29/33)
                    StandIn.tap(((garneRio.EduYunClient.ui.base.BaseTitleActivity) screen).getTitleBar().getRightView());
                    // The dialog's confirming 是 sits in the view with id cancel, so the test
                    // checks its text before tapping it.
                    TextView yes = (TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.cancel);
                    assertEquals("是", yes.getText().toString());
                    StandIn.tap(yes);
                    StandIn.waitFor(AttendanceStart.requested(backend, 29, 33));
                    assertEquals(8, backend.requests(29, 33).get(0).context().getInt("arrange_id"));
                }
            } else {
                // the preview cell colours the course's max count
                Spanned max = (Spanned) ((TextView) row((RecyclerView) row((RecyclerView) AttendanceStart.own(screen, R.id.rec_pre_course), 0)
                        .findViewById(R.id.rec_child_course), 0).findViewById(R.id.tv_choose_num)).getText();
                // Takes the first coloured span of the preview cell; its range must cover exactly
                // the text 40, the course's max count.
                ForegroundColorSpan coloured = max.getSpans(0, max.length(), ForegroundColorSpan.class)[0];
                assertEquals("40", max.subSequence(max.getSpanStart(coloured), max.getSpanEnd(coloured)).toString());
            }
        }
        // 2025学年, picked in the year pop, has no arrangements: the no-data line, and none of 2024's rows
        Thread.sleep(250);
        StandIn.tap(AttendanceStart.own(arrangements, R.id.rl_school_year));
        // The year picker is a PopupWindow, so it is read from the application shadow's latest
        // popup rather than from the activity.
        android.widget.PopupWindow pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Position 1 of lv_select is 2025学年, the second entry of school_year_list.
        StandIn.tap(AttendanceStart.shown((RecyclerView) pop.getContentView().findViewById(R.id.lv_select), 1));
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return arrangements.findViewById(R.id.nodata_layout).isShown();
            }
        });
        // Only the last 29/27 request is checked, since the list was requested for year 1 before
        // the pick.
        assertEquals(2, backend.requests(29, 27).get(backend.requests(29, 27).size() - 1).context().getInt("year_id"));
        assertTrue(StandIn.withText(arrangements.findViewById(R.id.nodata_layout), "暂无数据").isShown());
        // The 2024 rows may still be attached as children, so each one is checked for not being
        // shown rather than counting them.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue("a row of 2024 is shown", !list.getChildAt(i).isShown());
        }
    }

    /** With two children: the child picked in the children's bar is the one 走班选课 opens for. */
    @Test
    public void twoChildren_pickedChildOpensTheirArrangements() throws Exception {
        // Two children are returned, so the bar has a second row to pick.
        backend.put(29, 34, new JSONObject("{\"childe_list\":[{\"student_uid\":30001,\"name\":\"小明\"},"
                + "{\"student_uid\":30002,\"name\":\"小红\"}],\"mod_list\":[]}"));
        Activity host = AttendanceStart.parentHost();
        SkipActivityUtil.startModule(host, 1, SkipActivityUtil.CHOSE_CLASS_ONLINE);
        final Activity home = AttendanceStart.follow(host);
        final RecyclerView children = (RecyclerView) home.findViewById(R.id.online_class_children_reycler);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return children.getAdapter().getItemCount() == 2;
            }
        });
        // Position 1 is 小红 (30002), the second entry of childe_list.
        View second = AttendanceStart.shown(children, 1);
        assertEquals("小红", ((TextView) second.findViewById(R.id.child_item_name)).getText().toString());
        StandIn.tap(second);
        StandIn.tap(AttendanceStart.shown((RecyclerView) home.findViewById(R.id.online_class_module_reycler), 0));
        // The started activity's IntentData extra is a MoveChild. uid 30002, not the first child's
        // 30001, proves the tapped child was the one handed on.
        Object child = shadowOf(home).peekNextStartedActivity().getSerializableExtra("IntentData");
        assertEquals(30002, ((garneRio.EduYunClient.plugin.plugin_timetable.bean.MoveChild) child).student_uid);
    }

    /** The backend's error reply on the day's dorm swipes (21/20) is shown as the app's own prompt, not the backend's text. */
    @Test
    public void backendRefusals_areShown() throws Exception {
        // A normal 21/25 reply lets the screen get as far as the failing 21/20 request.
        backend.put(21, 25, new JSONObject(AttendanceJobsTest.CHILD));
        // putError with code 3 and a text; the toast must show TcpClient.MESSAGE_PROMPT instead of
        // that text.
        backend.putError(21, 20, 3, "考勤服务暂不可用");
        Activity host = AttendanceStart.parentHost();
        SkipActivityUtil.startModuleWithHomePage(host, SkipActivityUtil.ATTENDANCE_LIST_HOTEL, null);
        AttendanceStart.follow(host);
        toast(TcpClient.MESSAGE_PROMPT);
        // The dorm screen asks for the day's swipes with attendance_type 2.
        assertEquals(2, backend.requests(21, 20).get(0).context().getInt("attendance_type"));
    }

    /** J-9 from module 55 (考勤中心): the backend's refusal (res 0) shows its reason and hides the list. */
    @Test
    public void teacherPunchesRefused_reasonShownAndListEmpty() throws Exception {
        // A res 0 reply with a reason, so the screen should toast the reason and show no list.
        backend.put(21, 49, new JSONObject("{\"res\":0,\"reason\":\"未开通教师考勤\"}"));
        Activity home = AttendanceStart.teacherHost();
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.ATTENDANCE_CENTER);
        Activity entry = StandIn.follow(home);
        // Position 4 of the attendance centre's entry list is the J-9 entry the javadoc names.
        StandIn.tap(AttendanceStart.shown((RecyclerView) entry.findViewById(R.id.manual_select_recycler), 4));
        Activity own = StandIn.follow(entry);
        toast("未开通教师考勤");
        // The list must be GONE, not just empty, while the no-data label is shown in its place.
        assertEquals(View.GONE, own.findViewById(R.id.teacher_nomal_recycle).getVisibility());
        assertEquals("暂无数据", ((TextView) own.findViewById(R.id.attendance_teacher_nodata)).getText().toString());
        assertTrue(own.findViewById(R.id.attendance_teacher_nodata).isShown());
    }
}
