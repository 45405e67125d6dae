/*
 * Walks the live-course shop under Robolectric: the course list opened from the home LIVE module,
 * a topic's child courses, search and sort, a course's detail and ordering it, paying by Alipay or
 * points, and the order list reached from LineCoachActivity. The helpers build on one another.
 * openCourses logs in and waits for the first row, openDetail taps that row and waits for the
 * title, and order taps buy and follows to PayActivity. Each backend reply is put just before the
 * step whose request needs it. PayTask's static test result is set per test and cleared in
 * tearDown.
 */
package garneRio.EduYunClient.live;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseListActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.FilterActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.PayActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.PayResultActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.SpecialCoursesActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.MyOrderActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.OrderDetailsActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course list from the home tile, a course's detail and order, paying it. */
@RunWith(RobolectricTestRunner.class)
public class CourseShopTest {
    /**
     * One course, id 901. Its name is also what openDetail waits for on the detail title.
     */
    static final String COURSES = "[{\"course_id\":901,\"name\":\"奥数提高班\",\"coursemode\":1,\"price\":100,\"disprice\":100,"
            + "\"lessoncount\":2,\"begintime\":\"2030-01-01 10:00:00\",\"endtime\":\"2030-02-01 10:00:00\"}]";
    /**
     * Detail reply for 901 with one teacher (id 77) and two sections. The order request carries
     * teacher_id 77 and a lessoncount that follows the section count: 2 here, and 0 once the list
     * is removed in courseDetail_withoutSectionList.
     */
    static final String DETAIL = "{\"course_id\":901,\"name\":\"奥数提高班\",\"coursemode\":1,\"price\":100,\"disprice\":100,"
            + "\"disstatus\":0,\"is_buy\":0,\"live_status\":0,\"grade_name\":\"三年级\",\"subject_name\":\"数学\","
            + "\"begintime\":\"2030-01-01 10:00:00\",\"endtime\":\"2030-02-01 10:00:00\","
            + "\"teacher_list\":[{\"teacher_id\":77,\"real_name\":\"王老师\",\"uid\":20009}],"
            + "\"course_section_list\":[{\"course_id\":901,\"lesson_order\":1,\"lesson_title\":\"第一课\"},"
            + "{\"course_id\":901,\"lesson_order\":2,\"lesson_title\":\"第二课\"}]}";
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    @After
    public void tearDown() {
        // Clearing the static result stops one test's Alipay outcome from reaching the next test.
        PayTask.setTestResult(null);
    }

    /**
     * The 25/28 reply is put before startModule so the list's first request finds it. Returns once
     * the list holds one row.
     */
    private CourseListActivity openCourses() throws Exception {
        HomeFragmentActivity home = StandIn.login("13800000002");
        backend.put(25, 28, new JSONArray(COURSES));
        SkipActivityUtil.startModule(home, 1, SkipActivityUtil.LIVE);
        CourseListActivity courses = StandIn.follow(home);
        LiveHost.waitRows((ListView) courses.findViewById(R.id.lv_course), 1);
        return courses;
    }

    private CourseDetailActivity openDetail() throws Exception {
        // Uses the full DETAIL reply, sections included.
        return openDetail(new JSONObject(DETAIL));
    }

    /**
     * Taps the first course and puts the given detail reply. Returns once the title shows the
     * course name, which means the 25/29 reply has been bound.
     */
    private CourseDetailActivity openDetail(JSONObject reply) throws Exception {
        CourseListActivity courses = openCourses();
        ListView list = (ListView) courses.findViewById(R.id.lv_course);
        LiveHost.tapRow(list, 0);
        // Put before follow, so the detail screen's 25/29 request finds this reply.
        backend.put(25, 29, reply);
        final CourseDetailActivity detail = StandIn.follow(courses);
        final TextView title = (TextView) detail.findViewById(R.id.course_title_tv);
        StandIn.waitFor(() -> "奥数提高班".equals(title.getText().toString()));
        return detail;
    }

    /**
     * Opens the detail and puts a successful order reply (res 1, order LO-1) with create_time from
     * LiveHost.now(). Waits for the success toast before following to PayActivity.
     */
    private PayActivity order() throws Exception {
        CourseDetailActivity detail = openDetail();
        backend.put(25, 26, new JSONObject("{\"res\":1,\"order_number\":\"LO-1\",\"order_type\":1,\"course_name\":\"奥数提高班\","
                + "\"total_price\":100,\"dis_price\":100,\"pay_price\":100,\"accpoint\":0,\"rate\":100,\"create_time\":\"" + LiveHost.now() + "\"}"));
        StandIn.tap(detail.findViewById(R.id.btn_buy_now));
        LiveHost.waitToast("生成订单成功!");
        return StandIn.follow(detail);
    }

    @Test
    public void courseList_fromLiveTile_showsCards_andOpensDetail() throws Exception {
        CourseListActivity courses = openCourses();
        // The first list request asks for grade 0, subject 0 and page 1.
        JSONObject sent = backend.requests(25, 28).get(0).context();
        assertEquals(0, sent.getInt("grade_id"));
        assertEquals(0, sent.getInt("subject_id"));
        assertEquals(1, sent.getInt("page_index"));
        ListView list = (ListView) courses.findViewById(R.id.lv_course);
        // The card is built straight from the adapter, so the check does not depend on which list
        // children are laid out.
        View card = list.getAdapter().getView(0, null, list);
        assertEquals("奥数提高班", ((TextView) card.findViewById(R.id.course_title_tv)).getText().toString());
        LiveHost.tapRow(list, 0);
        // Tapping the row records the intent for CourseDetailActivity with course_id 901.
        android.content.Intent next = shadowOf(courses).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(901, next.getIntExtra("course_id", -1));
    }

    /** A topic's child courses: a row last showing a course with a teacher, reused for a course with none, shows no teacher. */
    @Test
    public void specialCourses_reusedRow_showsNoTeacherOfTheCourseBefore() throws Exception {
        HomeFragmentActivity home = StandIn.login("13800000002");
        // Template slots are the id, the name and a tail that is either a teacher_list or empty.
        // Course 901 gets teacher 王老师, 902 none.
        String course = "{\"course_id\":%d,\"name\":\"%s\",\"price\":100,\"disprice\":100,\"begintime\":\"2030-01-01 10:00:00\",\"endtime\":\"2030-02-01 10:00:00\"%s}";
        backend.put(25, 31, new JSONArray("[" + String.format(course, 901, "奥数提高班", ",\"teacher_list\":[{\"teacher_id\":77,\"real_name\":\"王老师\"}]")
                + "," + String.format(course, 902, "奥数基础班", "") + "]"));
        SpecialCoursesActivity topic = org.robolectric.Robolectric.buildActivity(SpecialCoursesActivity.class,
                new android.content.Intent(home, SpecialCoursesActivity.class).putExtra("course_id", 900)).setup().get();
        ListView list = (ListView) topic.findViewById(R.id.course_rv);
        LiveHost.waitRows(list, 2);
        // Row 0 is built fresh and then passed back as the convertView for row 1. The no-teacher
        // check therefore runs on a reused view.
        View row = list.getAdapter().getView(0, null, list);
        assertNotNull(StandIn.withText(row, "王老师"));
        row = list.getAdapter().getView(1, row, list);
        assertEquals("奥数基础班", ((TextView) row.findViewById(R.id.course_title_tv)).getText().toString());
        assertNull(StandIn.withText(row, "王老师"));
    }

    @Test
    public void search_oneToOne_showsNoListOnOpening_andFirstCardWhole() throws Exception {
        CourseListActivity courses = openCourses();
        backend.put(25, 34, new JSONArray("[{\"course_id\":610,\"name\":\"英语口语\",\"teacher_id\":77,\"teacher_uid\":20009,"
                + "\"real_name\":\"王老师\",\"price\":80}]"));
        // The one-to-one tab is picked before the filter opens. The search then fills
        // search_lv_oto from the 25/34 reply.
        StandIn.tap(courses.findViewById(R.id.radio_one_to_one));
        StandIn.tap(courses.findViewById(R.id.iv_filter));
        FilterActivity filter = StandIn.follow(courses);
        // Before any search, neither result list is shown.
        assertFalse(filter.findViewById(R.id.search_lv).isShown());
        assertFalse(filter.findViewById(R.id.search_lv_oto).isShown());
        EditText key = (EditText) filter.findViewById(R.id.search_et);
        StandIn.type(key, "英语");
        // The keyboard action submits the typed key.
        StandIn.pressKeyboardAction(key);
        ListView list = (ListView) filter.findViewById(R.id.search_lv_oto);
        LiveHost.waitRows(list, 1);
        View card = StandIn.item(list, 0);
        // The card's full laid-out height must match the height StandIn.seen reports, so the first
        // card is shown whole.
        assertEquals(card.getHeight(), StandIn.seen(card).height());
    }

    @Test
    public void search_filterWithCoursesAfterNone_showsCardsWithoutNoCourseLine() throws Exception {
        // An empty course array is tied to a 25/28 context with sort_type 3, the sort the
        // position-1 choice below brings up. The first load still gets COURSES from openCourses.
        backend.put(25, 28, new JSONObject("{\"sort_type\":3}"), new JSONArray());
        CourseListActivity courses = openCourses();
        StandIn.tap(courses.findViewById(R.id.iv_filter));
        FilterActivity filter = StandIn.follow(courses);
        EditText key = (EditText) filter.findViewById(R.id.search_et);
        StandIn.type(key, "奥数");
        StandIn.pressKeyboardAction(key);
        ListView list = (ListView) filter.findViewById(R.id.search_lv);
        LiveHost.waitRows(list, 1);
        View none = filter.findViewById(R.id.tv_no_course);
        // Going to no courses and then back to courses checks that the no-course line hides again
        // once cards return.
        sortBy(filter, 1); // 好评优先: no course
        StandIn.waitFor(none::isShown);
        sortBy(filter, 2); // 价格从低到高: the course again
        StandIn.waitFor(list::isShown);
        StandIn.seen(StandIn.item(list, 0));
        assertFalse("没有符合筛选条件的课程 shown beside the cards", none.isShown());
    }

    @Test
    public void classTab_filterWithNoCourse_showsNoCourseLine() throws Exception {
        backend.put(25, 28, new JSONObject("{\"sort_type\":3}"), new JSONArray());
        CourseListActivity courses = openCourses();
        // The list's parent stands for the class tab, and it is searched for the no-course line's
        // text.
        View tab = (View) courses.findViewById(R.id.lv_course).getParent();
        // On the first load the class tab has courses, so the line must not show.
        assertFalse("没有符合筛选条件的课程 shown beside the cards", courses.findViewById(R.id.tv_no_course).isShown());
        sortBy(courses, 1); // 好评优先: no course
        StandIn.waitFor(courses.findViewById(R.id.tv_no_course)::isShown);
        TextView none = StandIn.withText(tab, "没有符合筛选条件的课程");
        assertNotNull("the class tab shows no 没有符合筛选条件的课程 line", none);
        StandIn.seen(none);
    }

    /** Picks the sort popup's choice at position on the search screen or a course-list tab (its guard takes taps 200 ms apart). */
    private void sortBy(Activity filter, int position) throws Exception {
        // Sleeping past the 200 ms guard keeps a second sortBy call's tap from being dropped.
        Thread.sleep(250);
        StandIn.tap(filter.findViewById(R.id.sort_rb));
        // A 10 ms advance lets the popup show before the latest popup is fetched.
        StandIn.advance(10);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LiveHost.tapRow((ListView) pop.getContentView().findViewById(R.id.lv_select), position);
    }

    @Test
    public void courseDetail_order_sendsCourseAndOpensPay() throws Exception {
        PayActivity pay = order();
        // The detail request asked for the tapped course 901.
        assertEquals(901, backend.requests(25, 29).get(0).context().getInt("course_id"));
        JSONObject sent = backend.requests(25, 26).get(0).context();
        // The order carries the detail's type, teacher and section count. order_total is read as a
        // double and compared within 0.001, and course_List holds the course id.
        assertEquals(1, sent.getInt("order_type"));
        assertEquals(77, sent.getInt("teacher_id"));
        assertEquals(2, sent.getInt("lessoncount"));
        assertEquals(100.0, sent.getDouble("order_total"), 0.001);
        assertEquals(901, sent.getJSONArray("course_List").getJSONObject(0).getInt("course_id"));
        assertEquals("奥数提高班", ((TextView) pay.findViewById(R.id.pay_title_tv)).getText().toString());
    }

    @Test
    public void courseDetail_withoutSectionList_orderIsMade() throws Exception {
        JSONObject reply = new JSONObject(DETAIL);
        reply.remove("course_section_list");
        CourseDetailActivity detail = openDetail(reply);
        backend.put(25, 26, new JSONObject("{\"res\":1,\"order_number\":\"LO-1\",\"order_type\":1,\"course_name\":\"奥数提高班\","
                + "\"total_price\":100,\"dis_price\":100,\"pay_price\":100,\"accpoint\":0,\"rate\":100,\"create_time\":\"" + LiveHost.now() + "\"}"));
        StandIn.tap(detail.findViewById(R.id.btn_buy_now));
        LiveHost.waitToast("生成订单成功!");
        // With no section list the order still goes out, and its lessoncount is 0.
        assertEquals(0, backend.requests(25, 26).get(0).context().getInt("lessoncount"));
    }

    @Test
    public void pay_unpaidOrderNotLoaded_backLeaves() throws Exception {
        // A student opens the coach screen, which leads to the order list.
        LineCoachActivity coach = LiveHost.openCoach(backend, "13800000002", MyCourseTest.STUDENT);
        backend.put(25, 11, new JSONArray("[{\"id\":1,\"order_number\":\"LO-1\",\"course_name\":\"奥数提高班\",\"order_status\":0,"
                + "\"operate_status\":0,\"order_total\":100,\"order_time\":\"2030-01-01 10:00:00\"}]"));
        // 25/56 answers with error code 3, so the PayActivity opened from the unpaid order never
        // gets its order loaded.
        backend.putError(25, 56, 3, "订单服务暂不可用");
        StandIn.tap(coach.findViewById(R.id.rl_my_order));
        MyOrderActivity orders = StandIn.follow(coach);
        ListView list = (ListView) orders.findViewById(R.id.order_list);
        LiveHost.waitRows(list, 1);
        LiveHost.tapRow(list, 0);
        PayActivity pay = StandIn.follow(orders);
        StandIn.waitFor(() -> !backend.requests(25, 56).isEmpty());
        // A real sleep plus a short advance lets the error reply be handled before back is
        // pressed. Back must still finish the screen.
        Thread.sleep(300);
        StandIn.advance(10);
        pay.onBackPressed();
        assertTrue(pay.isFinishing());
    }

    private void payByAlipay(PayActivity pay) throws Exception {
        // The first child of the payment radio group is expected to be the Alipay choice.
        RadioButton alipay = (RadioButton) ((RadioGroup) pay.findViewById(R.id.ali_pay_rg)).getChildAt(0);
        assertEquals("支付宝", alipay.getText().toString());
        StandIn.tap(alipay);
        // The sign reply for 26/1 is put after choosing Alipay and before the pay tap that sends
        // the request.
        backend.put(26, 1, new JSONObject("{\"res\":1,\"sign_str\":\"signed-order\"}"));
        StandIn.tap(pay.findViewById(R.id.btn_pay_now));
    }

    @Test
    public void pay_alipayPaid_confirmsWithServer_andOpensResult() throws Exception {
        PayActivity pay = order();
        Map<String, String> paid = new HashMap<>();
        // resultStatus 9000 is the paid result. It is passed on unchanged in the 26/3
        // confirmation.
        paid.put("resultStatus", "9000");
        paid.put("result", "ok");
        paid.put("memo", "");
        PayTask.setTestResult(paid);
        backend.put(26, 3, new JSONObject("{\"operationStatus\":1,\"message\":\"已支付\"}"));
        payByAlipay(pay);
        // LiveHost.waitStarted returns the class name of the activity PayActivity starts next.
        assertEquals(PayResultActivity.class.getName(), LiveHost.waitStarted(pay));
        JSONObject sent = backend.requests(26, 1).get(0).context();
        assertEquals("LO-1", sent.getString("order_number"));
        // Alipay is sent as pay_type 1.
        assertEquals(1, sent.getInt("pay_type"));
        assertEquals("9000", backend.requests(26, 3).get(0).context().getString("resultStatus"));
    }

    @Test
    public void pay_alipayUnpaid_staysWithoutCallback() throws Exception {
        // No PayTask result is set here. After signing, no 26/3 confirmation is sent and no result
        // screen opens.
        PayActivity pay = order();
        payByAlipay(pay);
        StandIn.waitFor(() -> !backend.requests(26, 1).isEmpty());
        // The sleep and advance give any late callback time to show up before the checks.
        Thread.sleep(300);
        StandIn.advance(10);
        assertTrue(backend.requests(26, 3).isEmpty());
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void pay_points_sendsPayType4_andOpensResult() throws Exception {
        PayActivity pay = order();
        // Paying with points needs only res 1 from 26/1, with no sign string.
        backend.put(26, 1, new JSONObject("{\"res\":1}"));
        StandIn.tap(pay.findViewById(R.id.rb_integral));
        StandIn.tap(pay.findViewById(R.id.btn_pay_now));
        assertEquals(PayResultActivity.class.getName(), LiveHost.waitStarted(pay));
        // Points are sent as pay_type 4, against 1 for Alipay.
        assertEquals(4, backend.requests(26, 1).get(0).context().getInt("pay_type"));
    }

    @Test
    public void myOrders_fromCoach_showsUnpaidPaidAndRefundedRowsWithIcons() throws Exception {
        LineCoachActivity coach = LiveHost.openCoach(backend, "13800000002", MyCourseTest.STUDENT);
        // The template's slots are id, order_status and operate_status. The three rows are unpaid
        // (0,0), paid (1,0) and refunded (1,1).
        String row = "{\"id\":%d,\"course_name\":\"奥数提高班\",\"order_status\":%d,\"operate_status\":%d,\"order_total\":100,"
                + "\"order_time\":\"2030-01-01 10:00:00\",\"pay_time\":\"2030-01-01 10:05:00\"}";
        backend.put(25, 11, new JSONArray("[" + String.format(row, 1, 0, 0) + "," + String.format(row, 2, 1, 0) + "," + String.format(row, 3, 1, 1) + "]"));
        StandIn.tap(coach.findViewById(R.id.rl_my_order));
        MyOrderActivity orders = StandIn.follow(coach);
        ListView list = (ListView) orders.findViewById(R.id.order_list);
        LiveHost.waitRows(list, 3);
        // Each title, whatever its status, carries exactly one ImageSpan icon.
        for (int i = 0; i < 3; i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_orderName);
            assertEquals(1, ((Spanned) title.getText()).getSpans(0, title.length(), ImageSpan.class).length);
        }

        // The paid order (not refunded, operate_status 0) opens its details (25/36) without the refund part.
        backend.put(25, 36, new JSONObject("{\"order_number\":\"LO-1\",\"order_type\":1,\"course_id\":901,\"course_name\":\"奥数提高班\","
                + "\"subject_name\":\"数学\",\"teacher_name\":\"李老师\",\"order_status\":1,\"operate_status\":0,\"unit_price\":100,"
                + "\"order_total\":100,\"amount\":0,\"order_pay_type_name\":\"微信\",\"begintime\":\"2030-01-01 10:00:00\","
                + "\"endtime\":\"2030-01-01 11:00:00\",\"pay_time\":\"2030-01-01 10:05:00\",\"back_time\":\"2030-01-01 10:05:00\"}"));
        // Row 1 is the paid order that has not been refunded.
        LiveHost.tapRow(list, 1);
        OrderDetailsActivity details = StandIn.follow(orders);
        final TextView teacher = (TextView) details.findViewById(R.id.order_teacher);
        // The teacher name showing means the 25/36 reply has been bound.
        StandIn.waitFor(() -> "李老师".equals(teacher.getText().toString()));
        TextView payType = (TextView) details.findViewById(R.id.payment_type);
        assertEquals("微信", payType.getText().toString());
        // Payment type and price show for a paid order.
        assertTrue(payType.isShown());
        assertTrue(details.findViewById(R.id.payment_price).isShown());
        // The refund type and refund time stay hidden for operate_status 0.
        assertFalse(details.findViewById(R.id.back_type).isShown());
        assertFalse(details.findViewById(R.id.refund_datetime).isShown());
    }
}
