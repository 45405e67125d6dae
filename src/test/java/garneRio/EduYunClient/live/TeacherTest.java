/*
 * Drives the live-course teacher page along two routes and checks both the requests it sends and
 * what it shows. Each test queues the backend answer for a request before the tap that triggers
 * it. It then follows the started activity and waits on a visible result. teacherPage is shared by
 * both routes: it queues the teacher answer with a chosen follow flag and returns the page once
 * the teacher's name has loaded.
 */
package garneRio.EduYunClient.live;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseListActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.PayActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.YorkActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.AttentionTeacherActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The teacher page reached from the followed-teachers list (follow / unfollow) and from the 1-to-1 tab (book slots). */
@RunWith(RobolectricTestRunner.class)
public class TeacherTest {
    /**
     * Teacher answer for the 25/7 request. The %d is filled with is_atten, so 1 opens the page
     * already followed and 0 opens it unfollowed. can_list offers one day with only the morning
     * open (can_m 1, can_a 0, can_n 0). The single esp entry ends on 9999-12-31, which the page
     * shows as an open-ended period.
     */
    static final String TEACHER = "{\"teacher_id\":77,\"uid\":20009,\"real_name\":\"王老师\",\"teaching_age\":5,"
            + "\"OTO_price\":80,\"time_span\":45,\"OTO_name\":\"英语口语\",\"is_atten\":%d,"
            + "\"can_list\":[{\"day\":\"2030-01-07 00:00:00\",\"can_m\":1,\"can_a\":0,\"can_n\":0}],"
            + "\"esp\":[{\"begin\":\"2010-09-01 00:00:00\",\"end\":\"9999-12-31 00:00:00\",\"desc\":\"北京师范大学\"}],"
            + "\"rs\":[{\"desc\":\"市优秀教师\"}]}";
    /**
     * Replaced for every test in setUp, so queued answers and recorded requests do not carry over
     * between tests.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /**
     * Called after the tap that starts the teacher page. It registers the 25/7 answer tied to the
     * fields {teacher_id:77} and follows the started page. It then blocks until the name view
     * shows the name from TEACHER, so callers can read the rest of the page without waiting again.
     */
    private TeacherDetailAcitivty teacherPage(android.app.Activity from, int atten) throws Exception {
        backend.put(25, 7, new JSONObject("{\"teacher_id\":77}"), new JSONObject(String.format(TEACHER, atten)));
        final TeacherDetailAcitivty page = StandIn.follow(from);
        final TextView name = (TextView) page.findViewById(R.id.teacher_name_tv);
        StandIn.waitFor(() -> "王老师".equals(name.getText().toString()));
        return page;
    }

    @Test
    public void followedTeachers_openTeacherPage_unfollowThenFollow() throws Exception {
        // Signs in with the student number and opens the coach screen. The 25/8 answer below must
        // be in place before the followed-teachers tap loads its list.
        LineCoachActivity coach = LiveHost.openCoach(backend, "13800000002", MyCourseTest.STUDENT);
        backend.put(25, 8, new JSONObject("{\"list\":[{\"id\":5,\"uid\":20009,\"teacher_id\":77,\"teacher_name\":\"王老师\","
                + "\"applause_rate\":0.9,\"subject_name\":\"英语\",\"grade_names\":\"三年级\"}]}"));
        StandIn.tap(coach.findViewById(R.id.rl_attention_teacher));
        AttentionTeacherActivity followed = StandIn.follow(coach);
        ListView list = (ListView) followed.findViewById(R.id.attent_list);
        LiveHost.waitRows(list, 1);
        // The list request carries uid 20002, while the teacher page opened from its row is
        // requested with the row's uid 20009, not its teacher_id 77.
        assertEquals(20002, backend.requests(25, 8).get(0).context().getLong("uid"));
        LiveHost.tapRow(list, 0);
        // With is_atten 1 the page starts in the followed state, so the first focus tap unfollows.
        final TeacherDetailAcitivty page = teacherPage(followed, 1);
        assertEquals(20009, LiveHost.lastSent(backend, 25, 7).getLong("uid"));

        backend.put(25, 10, new JSONObject("{\"res\":1}"));
        // Unfollowing goes out as 25/10. Once that is answered with res 1, the page swaps in the
        // rl_focus_no view.
        StandIn.tap(page.findViewById(R.id.rl_focus));
        StandIn.waitFor(() -> page.findViewById(R.id.rl_focus_no).getVisibility() == View.VISIBLE);
        assertEquals(77, backend.requests(25, 10).get(0).context().getInt("teacher_id"));
        Thread.sleep(250);
        backend.put(25, 9, new JSONObject("{\"res\":1}"));
        // The same rl_focus view now follows again: 25/9 is sent and the yellow focus icon comes
        // back.
        StandIn.tap(page.findViewById(R.id.rl_focus));
        StandIn.waitFor(() -> page.findViewById(R.id.iv_focus_yellow).getVisibility() == View.VISIBLE);
        assertEquals(77, backend.requests(25, 9).get(0).context().getInt("teacher_id"));
    }

    @Test
    public void oneToOneTab_teacherPage_bookSlot_ordersItAndOpensPay() throws Exception {
        HomeFragmentActivity home = StandIn.login("13800000002");
        // Opens the live module, which lands on the course list. The one-to-one rows come from the
        // 25/34 answer queued before switching tabs.
        SkipActivityUtil.startModule(home, 1, SkipActivityUtil.LIVE);
        CourseListActivity courses = StandIn.follow(home);
        backend.put(25, 34, new JSONArray("[{\"course_id\":610,\"name\":\"英语口语\",\"teacher_id\":77,\"teacher_uid\":20009,"
                + "\"real_name\":\"王老师\",\"price\":80}]"));
        StandIn.tap(courses.findViewById(R.id.radio_one_to_one));
        // Advances before the fragment is looked up by tag, so the tab's view exists when it is
        // read.
        StandIn.advance(10);
        View tab = courses.getSupportFragmentManager().findFragmentByTag("OneToOneFragment").getView();
        ListView list = (ListView) tab.findViewById(R.id.lv_course);
        LiveHost.waitRows(list, 1);
        LiveHost.tapRow(list, 0);
        // Here is_atten is 0. From the one-to-one tab, the 25/7 request carries the row's
        // course_id 610 as OTO_cource_id, and the page shows the book-now button.
        TeacherDetailAcitivty page = teacherPage(courses, 0);
        assertEquals(610, LiveHost.lastSent(backend, 25, 7).getInt("OTO_cource_id"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_york_now).getVisibility());
        StandIn.advance(10);
        View des = page.getSupportFragmentManager().findFragmentByTag("TeacherDesFragment").getView();
        // The day and each slot are read at child 1 of their rows. The can_list day 2030-01-07
        // 00:00:00 is shown as 01.07, can_m 1 as the reducible string and can_a 0 as the
        // irreducible one.
        assertEquals("01.07", ((TextView) ((ViewGroup) des.findViewById(R.id.ll_day)).getChildAt(1)).getText().toString());
        TextView morning = (TextView) ((ViewGroup) ((ViewGroup) des.findViewById(R.id.ll_m)).getChildAt(1)).getChildAt(0);
        assertEquals(page.getString(R.string.reducible), morning.getText().toString());
        assertTrue(morning.isShown());
        TextView afternoon = (TextView) ((ViewGroup) ((ViewGroup) des.findViewById(R.id.ll_a)).getChildAt(1)).getChildAt(0);
        assertEquals(page.getString(R.string.irreducible), afternoon.getText().toString());
        TextView eduName = (TextView) des.findViewById(R.id.tv_edu_name);
        assertEquals("北京师范大学", eduName.getText().toString());
        // The esp begin 2010-09-01 becomes 2010年09月, and the end 9999-12-31 is shown as 至今 rather
        // than as a date.
        assertEquals("2010年09月 至 至今", ((TextView) des.findViewById(R.id.tv_edu_time)).getText().toString());
        TextView honor = (TextView) des.findViewById(R.id.tv_rs);
        assertEquals("市优秀教师", honor.getText().toString());
        assertTrue(eduName.isShown());
        assertTrue(honor.isShown());

        // Two of today's slots, ids 301 and 302, answer the slot request made by the booking
        // screen.
        backend.put(25, 42, new JSONObject(LiveHost.slotsToday(301, 302)));
        StandIn.tap(page.findViewById(R.id.btn_york_now));
        YorkActivity york = StandIn.follow(page);
        RecyclerView slots = (RecyclerView) york.findViewById(R.id.course_recycleview);
        // Picks position 1, the second slot, so the order below must carry to1_time_id 302. The
        // slot request itself carried the page's teacher 77 and course 610.
        LiveHost.clickSlot(slots, 1);
        assertEquals(77, backend.requests(25, 42).get(0).context().getInt("teacher_id"));
        assertEquals(610, backend.requests(25, 42).get(0).context().getInt("cource_id"));

        backend.put(25, 26, new JSONObject("{\"res\":1,\"order_number\":\"LO-2\",\"order_type\":2,\"course_name\":\"英语口语\","
                + "\"total_price\":80,\"dis_price\":80,\"pay_price\":80,\"create_time\":\"" + LiveHost.now() + "\"}"));
        StandIn.tap(york.findViewById(R.id.york_pay_button));
        // The order answer with res 1 makes the booking screen start PayActivity.
        assertEquals(PayActivity.class.getName(), LiveHost.waitStarted(york));
        JSONObject sent = backend.requests(25, 26).get(0).context();
        assertEquals(2, sent.getInt("order_type"));
        assertEquals(77, sent.getInt("teacher_id"));
        // One slot ordered at the 80 price gives lessoncount 1 and order_total 80.0, under
        // order_type 2.
        assertEquals(1, sent.getInt("lessoncount"));
        assertEquals(80.0, sent.getDouble("order_total"), 0.001);
        assertEquals(302, sent.getJSONArray("course_List").getJSONObject(0).getInt("to1_time_id"));
        assertEquals(610, sent.getJSONArray("course_List").getJSONObject(0).getInt("to1_course_id"));
    }
}
