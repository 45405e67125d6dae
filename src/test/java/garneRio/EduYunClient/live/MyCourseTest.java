/*
 * Follows a student from the coach hub into the course list and on to lesson details, the class
 * course home, the lesson calendar, the live and recorded players and the rating screen. STUDENT,
 * MY_COURSES and DETAIL are shared payloads that other tests in this package reuse, sometimes
 * edited, so changing their fields changes those tests too. Each test starts from a fresh
 * BackendStandIn, queues the reply a screen needs before the tap that opens it, and then checks
 * the request that screen sent through backend.requests. openLesson and classCourseHome hold the
 * two common paths: to a 1-to-1 lesson's detail and to a class course's home.
 */
package garneRio.EduYunClient.live;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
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
import garneRio.EduYunClient.chat.ChatServer;
import garneRio.EduYunClient.plugin.plugin_live.PlayVideoActivity;
import garneRio.EduYunClient.plugin.plugin_live.media.NEVideoView;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.CommentActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.CourseCalendarActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.CourseDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.CourseHomeActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.MyCouseMainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student's courses from the coach hub, a lesson's detail, its recording, rating it. */
@RunWith(RobolectricTestRunner.class)
public class MyCourseTest {
    /**
     * Passed to LiveHost.openCoach by the tests here and by MyCourseFilterTest and
     * MyCourseSearchTest.
     */
    static final String STUDENT = "{\"teacher_id\":0,\"status\":3,\"popup_status\":0}";
    /**
     * One 1-to-1 course (coursetype 3) whose course_summary_id 61 comes back as to1_time_id in the
     * detail request.
     */
    static final String MY_COURSES = "[{\"course_id\":5101,\"course_summary_id\":61,\"course_name\":\"英语口语一对一\",\"coursetype\":3,\"price\":80,\"rate\":0,"
            + "\"live_status\":1,\"live_id\":88,\"teacher_name\":\"李老师\",\"start_time\":\"2030-01-01 10:00:00\","
            + "\"end_time\":\"2030-01-01 11:00:00\"}]";
    /**
     * LiveMembersTest finds "live_status":2 in this text with a plain replace, so that exact
     * spelling, with no space after the colon, must stay.
     */
    static final String DETAIL = "{\"uid\":20002,\"course_name\":\"英语口语一对一\",\"live_id\":88,\"live_status\":2,\"teacher_id\":77,"
            + "\"teacher_uid\":20009,\"teacher_name\":\"李老师\",\"rate\":-1,\"price\":80,\"start_time\":\"2030-01-01 10:00:00\","
            + "\"end_time\":\"2030-01-01 11:00:00\",\"record_url_board\":\"rtmp://stream.example/live/board.mp4\","
            + "\"record_url_camera\":\"rtmp://stream.example/live/camera.mp4\"}";
    private BackendStandIn backend;

    /** Today as yyyy-MM-dd, the day the calendars open on. */
    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    /**
     * The begin_time of the calendars' request (25/40, 25/48) that holds today: they ask for 61-day
     * windows from 1 January on.
     */
    static String todaysWindow() {
        java.util.Calendar first = java.util.Calendar.getInstance();
        // set(year, month, day) leaves the hour, minute, second and millisecond of now in place,
        // so first is 1 January at the current time of day; that offset cancels out in the
        // subtraction below.
        first.set(first.get(java.util.Calendar.YEAR), java.util.Calendar.JANUARY, 1);
        long window = 61 * 86400000L, from = first.getTimeInMillis();
        // Integer division rounds the time since 1 January down to whole 61-day windows: 130 days
        // in gives 130 / 61 = 2, so begin is 122 days after 1 January, the start of the third
        // window.
        long begin = from + (System.currentTimeMillis() - from) / window * window;
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(begin));
    }

    @Before
    public void setUp() throws Exception {
        // A new backend per test keeps queued replies and recorded requests apart.
        backend = StandIn.backend();
    }

    private CourseDetailsActivity openLesson() throws Exception {
        LineCoachActivity coach = LiveHost.openCoach(backend, "13800000002", STUDENT);
        backend.put(25, 3, new JSONArray(MY_COURSES));
        StandIn.tap(coach.findViewById(R.id.rl_my_course));
        MyCouseMainActivity mine = StandIn.follow(coach);
        ListView list = (ListView) mine.findViewById(R.id.Live_MyCourse_MainAct_List);
        LiveHost.waitRows(list, 1);
        // The first list load asks with live_status 3.
        assertEquals(3, backend.requests(25, 3).get(0).context().getInt("live_status"));
        LiveHost.tapRow(list, 0);
        // The detail reply is queued after the row tap but before follow, ready for the detail
        // screen's request when it starts.
        backend.put(25, 59, new JSONObject(DETAIL));
        final CourseDetailsActivity detail = StandIn.follow(mine);
        final TextView name = (TextView) detail.findViewById(R.id.MyCourseDetailAct_CourseName);
        StandIn.waitFor(() -> "英语口语一对一".equals(name.getText().toString()));
        return detail;
    }

    /**
     * The class course's home (25/44) from the student's course list: living holds the lessons on
     * now, eight recorded lessons are given already and one is to come.
     */
    private CourseHomeActivity classCourseHome(String living) throws Exception {
        LineCoachActivity coach = LiveHost.openCoach(backend, "13800000002", STUDENT);
        // Swapping coursetype 3 for 1 turns the single row into a class course.
        backend.put(25, 3, new JSONArray(MY_COURSES.replace("\"coursetype\":3", "\"coursetype\":1")));
        StandIn.tap(coach.findViewById(R.id.rl_my_course));
        MyCouseMainActivity mine = StandIn.follow(coach);
        ListView courses = (ListView) mine.findViewById(R.id.Live_MyCourse_MainAct_List);
        LiveHost.waitRows(courses, 1);
        JSONArray lived = new JSONArray();
        // Eight past lessons, with live_id 81 to 88, course_summary_id 61 to 68, and begintimes on
        // days 01 to 08 of the month.
        for (int i = 1; i <= 8; i++) {
            lived.put(new JSONObject().put("live_id", 80 + i).put("name", "第" + i + "课").put("begintime", "2029-12-0" + i + " 10:00:00")
                    .put("endtime", "2029-12-0" + i + " 11:00:00").put("time_span", 60).put("live_status", 2).put("course_summary_id", 60 + i));
        }
        // The one lesson in havent_live has course_summary_id 71, which the later detail request
        // carries; living is put in as given, so each test decides which lessons are on now.
        backend.put(25, 44, new JSONObject("{\"course_id\":5101,\"name\":\"英语班课\",\"teacher_name\":\"李老师\","
                + "\"begintime\":\"2029-12-01 10:00:00\",\"endtime\":\"2030-03-01 11:00:00\",\"subject_name\":\"英语\","
                + "\"havent_live\":[{\"live_id\":89,\"name\":\"第九课\",\"begintime\":\"2030-01-01 10:00:00\","
                + "\"endtime\":\"2030-01-01 11:00:00\",\"time_span\":60,\"live_status\":0,\"course_summary_id\":71}]}")
                .put("lived", lived).put("living", new JSONArray(living)));
        LiveHost.tapRow(courses, 0);
        return StandIn.follow(mine);
    }

    /**
     * For a class course: its row opens the course home (25/44), whose upcoming
     * lesson, under the course block, is tapped on the screen; the lesson's 我要退课 asks for the refund (25/57).
     */
    @Test
    public void classCourse_homeOpensUpcomingLesson_thenDropsIt() throws Exception {
        CourseHomeActivity home = classCourseHome("[]");
        ListView upcoming = (ListView) home.findViewById(R.id.CourseHomeAct_willLiveList);
        LiveHost.waitRows(upcoming, 1);
        backend.put(25, 59, new JSONObject(DETAIL).put("course_name", "第九课").put("live_status", 0).put("change_status", 0)
                .put("coursetype", 1).put("subject_name", "英语").toString());
        StandIn.tap(StandIn.item(upcoming, 0));
        // The clock is advanced past the pressed-state duration, which a list waits out before it
        // runs an item click.
        StandIn.advance(android.view.ViewConfiguration.getPressedStateDuration() + 10);
        CourseDetailsActivity lesson = StandIn.follow(home);
        final TextView name = (TextView) lesson.findViewById(R.id.MyCourseDetailAct_CourseName);
        StandIn.waitFor(() -> "第九课".equals(name.getText().toString()));
        JSONObject sent = backend.requests(25, 59).get(0).context();
        // to1_time_id is the upcoming lesson's course_summary_id 71, and course_type 1 goes out
        // for the class course.
        assertEquals(71, sent.getInt("to1_time_id"));
        assertEquals(1, sent.getInt("course_type"));

        // The refund reply is queued before 我要退课 is tapped; its refund_price 40 returns as the
        // double extra checked below.
        backend.put(25, 57, new JSONObject("{\"total_price\":80,\"total_score\":0,\"refund_price\":40,\"refund_score\":0}"));
        StandIn.tap(lesson.findViewById(R.id.MyCourseDetailAct_ChangeCourse));
        // LiveHost.waitStarted gives the started screen's full class name, which is compared as a
        // string.
        assertEquals("garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.NeedDropOutClassActivity", LiveHost.waitStarted(lesson));
        Intent drop = shadowOf(lesson).peekNextStartedActivity();
        assertEquals(71, drop.getIntExtra("course_summary_id", 0));
        assertTrue(drop.getBooleanExtra("is_class_course", false));
        assertEquals(40.0, drop.getDoubleExtra("refund_price", 0), 0.001);
    }

    /**
     * In a class course: the lesson on now (the course home's 上课, then 进入直播) opens the
     * player; a tap on the board video shows its controller, whose 举手 asks the teacher (25/23).
     */
    @Test
    public void classLiveLesson_boardTapShowsController_handUp() throws Exception {
        ChatServer.put(backend);
        CourseHomeActivity home = classCourseHome("[{\"live_id\":90,\"name\":\"第十课\",\"begintime\":\"2030-01-02 10:00:00\","
                + "\"endtime\":\"2030-01-02 11:00:00\",\"time_span\":60,\"live_status\":1,\"course_summary_id\":72}]");
        final android.view.View goLive = home.findViewById(R.id.CourseHomeAct_LiveLayout_GoLiveBtn);
        // The go-live button is waited on until it has a listener, which it gets only once the
        // course home reply with the living lesson has been applied.
        StandIn.waitFor(() -> goLive.hasOnClickListeners());
        backend.put(25, 59, new JSONObject(DETAIL).put("course_name", "第十课").put("live_id", 90).put("live_status", 1)
                .put("coursetype", 1).put("subject_name", "英语").toString());
        StandIn.tap(goLive);
        CourseDetailsActivity lesson = StandIn.follow(home);
        final TextView name = (TextView) lesson.findViewById(R.id.MyCourseDetailAct_CourseName);
        StandIn.waitFor(() -> "第十课".equals(name.getText().toString()));
        // The live-start replies are queued after the detail loads and before its go-live tap;
        // roomid 9002 returns later in the hand-up request.
        backend.put(25, 5, new JSONObject("{\"teacher_id\":77,\"live_id\":90,\"live_status\":0,\"roomid\":9002}"));
        backend.put(25, 1, new JSONObject("{\"accid\":\"s20002\"}"));
        backend.put(25, 21, new JSONObject("{\"list\":[{\"uid\":20009,\"nick_name\":\"李老师\",\"user_identity\":0}]}"));
        StandIn.tap(lesson.findViewById(R.id.MyCourseDetailAct_GoLiveBtn));
        PlayVideoActivity play = StandIn.follow(lesson);
        // Waiting for the members request makes sure the player has started its room before the
        // board is tapped.
        StandIn.waitFor(() -> backend.requests(25, 21).size() > 0);
        StandIn.tap(play.findViewById(R.id.video_view));
        // Advancing past the double-tap timeout lets through a tap that is held back to rule out a
        // second tap, and that tap is what shows the controller popup.
        StandIn.advance(android.view.ViewConfiguration.getDoubleTapTimeout() + 10);
        android.widget.PopupWindow controller = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(controller != null && controller.isShowing());
        backend.put(25, 23, new JSONObject("{\"res\":1}"));
        StandIn.tap(StandIn.withText(controller.getContentView(), "举手"));
        LiveHost.waitToast("举手成功");
        JSONObject sent = backend.requests(25, 23).get(0).context();
        assertEquals(90, sent.getInt("live_id"));
        // live_id 90 comes from the edited detail, and roomid 9002 from the (25, 5) reply, read
        // here as a long.
        assertEquals(9002, sent.getLong("roomid"));
    }

    /**
     * 上课日历 on the course screen (beside 录播课) opens the calendar; with two lessons
     * today in its answer (25/40) both show under it, and the one-to-one lesson opens its detail.
     */
    @Test
    public void courseCalendar_showsTodaysTwoLessons_opensOne() throws Exception {
        LineCoachActivity coach = LiveHost.openCoach(backend, "13800000002", STUDENT);
        backend.put(25, 3, new JSONArray(MY_COURSES));
        StandIn.tap(coach.findViewById(R.id.rl_my_course));
        MyCouseMainActivity mine = StandIn.follow(coach);
        String day = today();
        // Two replies are queued for (25, 40): the two lessons for requests whose begin_time is
        // todaysWindow(), and an empty array for any other window.
        backend.put(25, 40, new JSONObject().put("begin_time", todaysWindow()), new JSONArray()
                .put(new JSONObject().put("coursetype", 1).put("lesson_name", "奥数第一讲").put("course_id", 901)
                        .put("course_summary_id", 71).put("begintime", day + " 10:00:00").put("endtime", day + " 11:00:00"))
                .put(new JSONObject().put("coursetype", 3).put("lesson_name", "英语口语").put("to1_course_id", 5101)
                        .put("to1_time_id", 61).put("begintime", day + " 20:00:00").put("endtime", day + " 20:45:00")));
        backend.put(25, 40, new JSONArray());
        // Both labels are checked to pin down 上课日历 as the button beside 录播课.
        assertEquals("录播课", ((TextView) mine.findViewById(R.id.Live_MyCourse_MainAct_GoRecordingCourse)).getText().toString());
        TextView goCalendar = (TextView) mine.findViewById(R.id.Live_MyCourse_MainAct_GoCalendar);
        assertEquals("上课日历", goCalendar.getText().toString());
        StandIn.tap(goCalendar);
        CourseCalendarActivity calendar = StandIn.follow(mine);
        RecyclerView lessons = (RecyclerView) calendar.findViewById(R.id.course_recycleview);
        // coursetype 1 shows the lesson name with （班课）; coursetype 3 shows it with 1对1辅导, plus the
        // begin and end hours and minutes joined by two dashes.
        assertEquals("奥数第一讲（班课）", ((TextView) StandIn.row(lessons, 0).findViewById(R.id.course_remark)).getText().toString());
        View oneToOne = StandIn.row(lessons, 1);
        assertEquals("英语口语1对1辅导", ((TextView) oneToOne.findViewById(R.id.course_remark)).getText().toString());
        assertEquals("20:00--20:45", ((TextView) oneToOne.findViewById(R.id.course_time)).getText().toString());
        backend.put(25, 59, new JSONObject(DETAIL));
        StandIn.tap(oneToOne);
        CourseDetailsActivity detail = StandIn.follow(calendar);
        final TextView name = (TextView) detail.findViewById(R.id.MyCourseDetailAct_CourseName);
        StandIn.waitFor(() -> "英语口语一对一".equals(name.getText().toString()));
        JSONObject sent = backend.requests(25, 59).get(0).context();
        assertEquals(5101, sent.getInt("course_id"));
        // to1_course_id goes out as course_id and to1_time_id is passed on as is; coursetype 3 in
        // the list becomes course_type 2, the same as on the plain list path.
        assertEquals(61, sent.getInt("to1_time_id"));
        assertEquals(2, sent.getInt("course_type"));
    }

    @Test
    public void myCourses_listOpensOneToOneLessonDetail() throws Exception {
        // Only the detail request is checked here; openLesson has already checked the list request
        // and the course name.
        openLesson();
        JSONObject sent = backend.requests(25, 59).get(0).context();
        assertEquals(5101, sent.getInt("course_id"));
        assertEquals(61, sent.getInt("to1_time_id"));
        assertEquals(2, sent.getInt("course_type"));
    }

    @Test
    public void recordedLesson_playsTheRecordingStreams() throws Exception {
        CourseDetailsActivity detail = openLesson();
        StandIn.tap(detail.findViewById(R.id.MyCourseDetailAct_GoLiveBtn));
        // peekNextStartedActivity keeps the intent queued, so StandIn.follow can still open the
        // player.
        Intent next = shadowOf(detail).peekNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(88, next.getIntExtra("live_id", 0));
        // The (25, 5) reply is queued after the tap; with live_status 2 it carries the two
        // recording URLs that the board and head views are expected to load.
        backend.put(25, 5, new JSONObject("{\"teacher_id\":77,\"live_id\":88,\"live_status\":2,"
                + "\"record_url_board\":\"rtmp://stream.example/live/board.mp4\","
                + "\"record_url_camera\":\"rtmp://stream.example/live/camera.mp4\"}"));
        PlayVideoActivity play = StandIn.follow(detail);
        final NEVideoView video = (NEVideoView) play.findViewById(R.id.video_view);
        final NEVideoView header = (NEVideoView) play.findViewById(R.id.header_view);
        // Both URIs are awaited because the two views are set from the same reply.
        StandIn.waitFor(() -> video.getVideoURI() != null && header.getVideoURI() != null);
        assertEquals(88, backend.requests(25, 5).get(0).context().getInt("live_id"));
        assertEquals("rtmp://stream.example/live/board.mp4", video.getVideoURI().toString());
        assertEquals("rtmp://stream.example/live/camera.mp4", header.getVideoURI().toString());
    }

    @Test
    public void rateLesson_sendsStarsAndLocksThem() throws Exception {
        CourseDetailsActivity detail = openLesson();
        StandIn.tap(detail.findViewById(R.id.MyCourseDetailAct_Comment));
        CommentActivity comment = StandIn.follow(detail);
        // four_star gives appraise_star 4 in the request.
        StandIn.tap(comment.findViewById(R.id.four_star));
        Thread.sleep(250);
        // The rating reply is queued after the star tap and before submit, which is when the
        // request goes out.
        backend.put(25, 50, new JSONObject("{\"res\":1,\"course_appraise\":{\"appraise_rate\":0.9}}"));
        StandIn.tap(comment.findViewById(R.id.btn_comment));
        LiveHost.waitToast("评价已成功");
        JSONObject sent = backend.requests(25, 50).get(0).context();
        assertEquals(4, sent.getInt("appraise_star"));
        // appraise_type 3, teacher_id 77 from DETAIL and course_type 2 for the 1-to-1 lesson are
        // sent; after success the submit button is gone, so this screen cannot send a second
        // rating.
        assertEquals(3, sent.getInt("appraise_type"));
        assertEquals(77, sent.getInt("teacher_id"));
        assertEquals(2, sent.getInt("course_type"));
        assertEquals(android.view.View.GONE, comment.findViewById(R.id.btn_comment).getVisibility());
    }
}
