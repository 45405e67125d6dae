/*
 * Drives the classroom lesson check screens by starting them directly with
 * Robolectric.buildActivity. Each one is handed a ClassCheckHomepageEntity, built from the
 * logged-in identity, as its IntentData extra. Replies are put into the backend double per 21/x
 * command before a screen opens. loaded waits for the request and then for the screen's loading
 * flag to clear before any assertion. Pickers hand their choice back when the test replays the
 * picker's result intent into the filter's shadow. The tests cover filtering, paged lessons,
 * teacher and student search, detail counts and status tabs, a student's day record, and the
 * failure and refusal paths.
 */
package garneRio.EduYunClient.attendance;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingAttendanceParentAdminActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckHomepageEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckHomepageResult;
import garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics.ClassroomDetailActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics.ClassroomSelectActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics.SearchActivity;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

import static garneRio.EduYunClient.attendance.AttendanceStart.requested;
import static garneRio.EduYunClient.attendance.AttendanceStart.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Classroom lesson check (微班会). Nothing in the code opens ClassroomSelectActivity or
 * SearchActivity (their home list is missing), so after the login they are started as that host would,
 * with the request entity built from the logged-in identity.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomCheckTest {
    /**
     * One subject (数学, id 3, can_chose 1) with every other list empty. A test swaps in grades with
     * String.replace, which only works while the exact text "grade_list":[] stays in this
     * constant.
     */
    static final String FILTER = "{\"res\":1,\"grade_list\":[],\"select_type_list\":[],\"class_hour_list\":[],"
            + "\"sign_type_list\":[],\"subjects\":[{\"id\":3,\"name\":\"数学\",\"can_chose\":1}],\"teachers\":[]}";
    /**
     * The lists give 1 absent, 0 late, 1 leave and 2 normal out of should_count 4. These are the
     * banner numbers and tab sizes asserted later. A test replaces 30001 to give a student a uid
     * beyond int range.
     */
    static final String DETAIL = "{\"res\":1,\"att_name\":\"第2节\",\"subject_name\":\"数学\",\"teacher_name\":\"张老师\","
            + "\"att_time\":\"08:50\",\"title\":\"一年级1班\",\"sign_type\":1,\"select_type\":1,\"should_count\":4,"
            + "\"absent_list\":[{\"name\":\"小明\",\"student_uid\":30001}],\"late_list\":[],"
            + "\"leave_list\":[{\"name\":\"小红\",\"student_uid\":30002}],"
            + "\"normal_list\":[{\"name\":\"小刚\",\"student_uid\":30003},{\"name\":\"小丽\",\"student_uid\":30004}]}";

    /**
     * Created fresh for each test in setUp; shared by the helpers through their backend parameter.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /** The request entity the (missing) home list hands on, from the logged-in identity. */
    private static ClassCheckHomepageEntity entity(Activity host) {
        // Reads the identity the host activity's login stored, so the host must be created before
        // this is called.
        IdentityBean identity = BaseData.getInstance(host).getIdentity();
        ClassCheckHomepageEntity entity = new ClassCheckHomepageEntity();
        entity.uid = identity.uid;
        entity.school_id = identity.school_id;
        entity.class_id = identity.class_id;
        entity.user_type = identity.user_type;
        // A fixed date and a page size of 20; the paged lesson request later must carry page_size
        // 20.
        entity.date = "2024-03-05";
        entity.page_size = 20;
        return entity;
    }

    /**
     * Both waits are needed. The request alone can be seen before its reply is applied, and
     * isloading alone can read false before the request has started.
     */
    private static void loaded(final BackendStandIn backend, final BaseActivity screen, int command2) throws Exception {
        StandIn.waitFor(requested(backend, 21, command2));
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !screen.isloading();
            }
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) AttendanceStart.own(activity, id)).getText().toString();
    }

    private static <T extends Activity> T start(Class<T> cls, Activity host, ClassCheckHomepageEntity entity) {
        // setup() takes the activity through create, start and resume, so its first request has
        // already been sent when this returns.
        return Robolectric.buildActivity(cls, new Intent(host, cls).putExtra("IntentData", entity)).setup().get();
    }

    /** Taps the filter's field; returns the picker screen it opens. */
    private static Activity openPicker(Activity filter, int field) throws Exception {
        StandIn.tap(filter.findViewById(field));
        return AttendanceStart.follow(filter);
    }

    /** Confirms the picker (its title's right action) and hands its result back to the filter that opened it. */
    private static void confirmPicker(Activity filter, Activity picker) {
        // Tapping the title's right action makes the picker set its result intent. receiveResult
        // then delivers it to the filter as if it came back from the intent the filter started.
        StandIn.tap(((BaseTitleActivity) picker).getTitleBar().getRightView());
        shadowOf(filter).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    @Test
    public void filterBySubject_pagedLessons_teacherLessonDetail() throws Exception {
        backend.put(21, 88, new JSONObject(FILTER));
        backend.put(21, 87, new JSONObject("{\"res\":1,\"list\":[{\"order_id\":9,\"classroom_name\":\"一年级1班\","
                + "\"subject_name\":\"数学\",\"teacher_name\":\"张老师\",\"teacher_uid\":20001,\"date\":\"2024-03-05\",\"class_hour\":2}]}"));
        backend.put(21, 89, new JSONObject("{\"res\":1,\"teachers\":[{\"teacher_uid\":20001,\"name\":\"张老师\","
                + "\"class_hour\":2,\"date\":\"2024-03-05\",\"has_data\":1}]}"));
        backend.put(21, 90, new JSONObject(DETAIL));
        Activity host = AttendanceStart.teacherHost();

        // filter: subject picked on its own picker screen, then 查询
        ClassroomSelectActivity filter = start(ClassroomSelectActivity.class, host, entity(host));
        // The filter asks for its options (21/88) on start; the picker below lists their subjects.
        loaded(backend, filter, 88);
        Activity subjects = openPicker(filter, R.id.select_subject);
        // Ticks 数学, the only subject in FILTER.
        StandIn.tap(AttendanceStart.shown((RecyclerView) subjects.findViewById(R.id.recyclerView_moving_time_attendance), 0)
                .findViewById(R.id.select_main));
        confirmPicker(filter, subjects);
        assertEquals("数学", text(filter, R.id.select_subject));
        StandIn.tap(filter.findViewById(R.id.select_query));
        // 查询 puts the updated entity in the filter's result intent. Its subject_ids is the text of
        // the picked subject's id, 3.
        ClassCheckHomepageEntity query = (ClassCheckHomepageEntity) shadowOf(filter).getResultIntent().getSerializableExtra("IntentData");
        assertEquals("3", query.subject_ids);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 查询 also sends a second 21/88 request, which must carry subject_ids 3.
                return backend.requests(21, 88).size() == 2;
            }
        });
        assertEquals("3", backend.requests(21, 88).get(1).context().getString("subject_ids"));

        // the first page of lessons for that filter, as the home list asks for it
        final ClassCheckHomepageResult[] page = new ClassCheckHomepageResult[1];
        ClassCheckHomepageResult.getClassCheckHomeResult(host, query, new OnNetRequestListener<ClassCheckHomepageResult>() {
            @Override
            public void onRequest(ClassCheckHomepageResult result, String msg) {
                page[0] = result;
            }
        });
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page[0] != null;
            }
        });
        JSONObject sent = backend.requests(21, 87).get(0).context();
        assertEquals("3", sent.getString("subject_ids"));
        // A first page is asked for with last_order_id 0 and the entity's page_size of 20.
        assertEquals(0, sent.getLong("last_order_id"));
        assertEquals(20, sent.getInt("page_size"));
        assertEquals("张老师", page[0].list.get(0).teacher_name);

        // the lesson's teacher found by name opens the lesson's detail
        final SearchActivity search = start(SearchActivity.class, host, query);
        TextView edit = (TextView) search.findViewById(R.id.search_edit);
        // Typing 张 and pressing the keyboard action sends 21/89 with txt 张, as asserted below.
        StandIn.type(edit, "张");
        StandIn.pressKeyboardAction(edit);
        final RecyclerView teachers = (RecyclerView) search.findViewById(R.id.search_recycler);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return teachers.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("张", backend.requests(21, 89).get(0).context().getString("txt"));
        View teacher = StandIn.row(teachers, 0);
        // StandIn.seen is run on the row's text before the row is tapped.
        StandIn.seen(teacher.findViewById(R.id.search_item_text));
        StandIn.tap(teacher);
        // The teacher row has has_data 1, so the tap opens the detail. The row's teacher_uid 20001
        // and class_hour 2 are what 21/90 must carry.
        ClassroomDetailActivity detail = AttendanceStart.follow(search);
        loaded(backend, detail, 90);
        sent = backend.requests(21, 90).get(0).context();
        assertEquals(20001, sent.getLong("teacher_uid"));
        assertEquals(2, sent.getInt("class_hour"));
        // sign_type 1 in DETAIL must read 已签到.
        assertEquals("已签到", text(detail, R.id.tv_sign_in));
        // Each banner shows its list's length through integer_str: 1 absent, 0 late, 1 leave and 2
        // normal.
        assertEquals(detail.getString(R.string.integer_str, 1), text(detail, R.id.banner_number_absent));
        assertEquals(detail.getString(R.string.integer_str, 0), text(detail, R.id.banner_number_late));
        assertEquals(detail.getString(R.string.integer_str, 1), text(detail, R.id.banner_number_leave));
        assertEquals(detail.getString(R.string.integer_str, 2), text(detail, R.id.banner_number_normal));
        RecyclerView students = (RecyclerView) detail.findViewById(R.id.classcheck_detail_recycle);
        // Before any tab is picked, the list shows the absent students, so 小明 comes first.
        assertEquals("小明", ((TextView) row(students, 0).findViewById(R.id.tv_student_name)).getText().toString());
        // The normal tab switches the list to normal_list, whose two students start with 小刚.
        StandIn.tap(AttendanceStart.own(detail, R.id.banner_radio_normal));
        assertEquals(2, students.getAdapter().getItemCount());
        assertEquals("小刚", ((TextView) row(students, 0).findViewById(R.id.tv_student_name)).getText().toString());
        // 搜索: a student of the lesson found by name is seen and opens the child's lessons
        backend.put(21, 26, new JSONObject("{\"list\":[{\"uid\":30003,\"class_id\":1001,\"real_name\":\"小刚\",\"class_name\":\"一年级1班\"}]}"));
        Thread.sleep(250);
        StandIn.tap(AttendanceStart.own(detail, R.id.search_text_label));
        Activity studentSearch = AttendanceStart.follow(detail);
        edit = (TextView) studentSearch.findViewById(R.id.search_edit);
        StandIn.type(edit, "小刚");
        StandIn.pressKeyboardAction(edit);
        View found = StandIn.row((RecyclerView) studentSearch.findViewById(R.id.search_recycler), 0);
        StandIn.seen(found.findViewById(R.id.search_item_text));
        // A found student is labelled as real_name followed by class_name in parentheses.
        assertEquals("小刚(一年级1班)", ((TextView) found.findViewById(R.id.search_item_text)).getText().toString());
        StandIn.tap(found);
        // Unlike peek, getNextStartedActivity takes the intent off the queue.
        assertEquals(MovingAttendanceParentAdminActivity.class.getName(),
                shadowOf(studentSearch).getNextStartedActivity().getComponent().getClassName());
    }

    /** The classroom picker lists every grade of the filter, the last one too, and hands back its checked classroom. */
    @Test
    public void classroomPicker_lastGradeListedAndPicked() throws Exception {
        // Two grades, each with one classroom, so the last grade's row comes after the first
        // grade's rows.
        backend.put(21, 88, new JSONObject(FILTER.replace("\"grade_list\":[]", "\"grade_list\":[{\"grade_id\":1,\"grade_name\":\"一年级\","
                + "\"classrooms\":[{\"classroom_id\":11,\"classroom_name\":\"一年级1班\"}]},{\"grade_id\":2,\"grade_name\":\"二年级\","
                + "\"classrooms\":[{\"classroom_id\":21,\"classroom_name\":\"二年级1班\"}]}]")));
        Activity host = AttendanceStart.teacherHost();
        ClassroomSelectActivity filter = start(ClassroomSelectActivity.class, host, entity(host));
        loaded(backend, filter, 88);
        Activity rooms = openPicker(filter, R.id.select_classroom);
        // Position 2 must be the 二年级 row; the assertion below checks its name.
        View last = AttendanceStart.shown((RecyclerView) rooms.findViewById(R.id.manual_select_recycler), 2);
        assertEquals("二年级", text(last, R.id.select_text_parent));
        // Tapping the grade's own text checks that grade's classroom, which the filter then shows
        // as 二年级1班.
        StandIn.tap(last.findViewById(R.id.select_text_parent));
        confirmPicker(filter, rooms);
        assertEquals("二年级1班", text(filter, R.id.select_classroom));
    }

    /**
     * Overload for a row view rather than an activity; it reads a TextView inside the row by id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Error paths: the lesson detail's failed request (21/90) is shown with the empty label; a teacher without data does not open it. */
    @Test
    public void failedDetail_shownWithEmptyLabel_teacherWithoutData_staysOnSearch() throws Exception {
        // The detail request fails with code 3; the toast must show MESSAGE_PROMPT rather than
        // this text.
        backend.putError(21, 90, 3, "考勤服务暂不可用");
        // The only teacher has has_data 0 and a message, so tapping them must toast the message
        // instead of opening the detail.
        backend.put(21, 89, new JSONObject("{\"res\":1,\"message\":\"该老师本节课未考勤\",\"teachers\":[{\"teacher_uid\":20001,"
                + "\"name\":\"张老师\",\"has_data\":0}]}"));
        Activity host = AttendanceStart.teacherHost();
        ClassCheckHomepageEntity lesson = entity(host);
        ClassroomDetailActivity detail = start(ClassroomDetailActivity.class, host, lesson);
        loaded(backend, detail, 90);
        assertEquals(TcpClient.MESSAGE_PROMPT, ShadowToast.getTextOfLatestToast());
        assertTrue(AttendanceStart.noData(AttendanceStart.own(detail, R.id.classcheck_detail_nodata)));

        final SearchActivity search = start(SearchActivity.class, host, lesson);
        TextView edit = (TextView) search.findViewById(R.id.search_edit);
        StandIn.type(edit, "张");
        StandIn.pressKeyboardAction(edit);
        final RecyclerView teachers = (RecyclerView) search.findViewById(R.id.search_recycler);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return teachers.getAdapter().getItemCount() == 1;
            }
        });
        StandIn.tap(StandIn.row(teachers, 0));
        assertEquals("该老师本节课未考勤", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns null when nothing was started, which shows the search
        // screen stayed in place.
        assertTrue(shadowOf(search).getNextStartedActivity() == null);
    }

    /** A student of the lesson opens their record on the lesson's day; ← asks for the day before it. */
    @Test
    public void lessonStudentRecord_opensOnLessonDay_stepsFromIt() throws Exception {
        // 3000000001 is above the int maximum 2147483647. The uid must reach 21/39 intact, which
        // is checked with getLong.
        backend.put(21, 90, new JSONObject(DETAIL.replace("30001", "3000000001")));
        // A res -1 reply is enough for the record screen to finish loading; the test only checks
        // the dates it asks for.
        backend.put(21, 39, new JSONObject("{\"res\":-1}"));
        Activity host = AttendanceStart.teacherHost();
        ClassCheckHomepageEntity lesson = entity(host);
        // The record screen's first day comes from mDate, so the first 21/39 request carries
        // 2024-03-05.
        lesson.mDate = new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2024-03-05");
        ClassroomDetailActivity detail = start(ClassroomDetailActivity.class, host, lesson);
        loaded(backend, detail, 90);
        StandIn.tap(StandIn.row((RecyclerView) detail.findViewById(R.id.classcheck_detail_recycle), 0).findViewById(R.id.rl_name));
        Activity record = AttendanceStart.follow(detail);
        loaded(backend, (BaseActivity) record, 39);
        JSONObject sent = backend.requests(21, 39).get(0).context();
        assertEquals("2024-03-05", sent.getString("date"));
        assertEquals(3000000001L, sent.getLong("student_uid"));
        // The left arrow steps one day back, so the second request asks for 2024-03-04.
        StandIn.tap(record.findViewById(R.id.attendance_date_left));
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.requests(21, 39).size() == 2;
            }
        });
        assertEquals("2024-03-04", backend.requests(21, 39).get(1).context().getString("date"));
    }

    /** A lesson detail the server refuses (res 0, no lists) shows the server's reason. */
    @Test
    public void refusedDetail_showsReason() throws Exception {
        // A res 0 reply with no lists; only its reason should reach the user, as a toast.
        backend.put(21, 90, new JSONObject("{\"res\":0,\"reason\":\"本节课暂无考勤\"}"));
        Activity host = AttendanceStart.teacherHost();
        ClassroomDetailActivity detail = start(ClassroomDetailActivity.class, host, entity(host));
        loaded(backend, detail, 90);
        assertEquals("本节课暂无考勤", ShadowToast.getTextOfLatestToast());
    }

    /** With the lesson detail not loaded, 搜索 stays on the lesson. */
    @Test
    public void failedDetail_searchStaysOnLesson() throws Exception {
        backend.putError(21, 90, 3, "考勤服务暂不可用");
        Activity host = AttendanceStart.teacherHost();
        ClassroomDetailActivity detail = start(ClassroomDetailActivity.class, host, entity(host));
        loaded(backend, detail, 90);
        Thread.sleep(250);
        StandIn.tap(AttendanceStart.own(detail, R.id.search_text_label));
        // With the detail failed, tapping 搜索 must start no activity.
        assertTrue(shadowOf(detail).getNextStartedActivity() == null);
    }
}
