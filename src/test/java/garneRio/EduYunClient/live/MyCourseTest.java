package garneRio.EduYunClient.live;

import android.content.Intent;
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
import garneRio.EduYunClient.plugin.plugin_live.PlayVideoActivity;
import garneRio.EduYunClient.plugin.plugin_live.media.NEVideoView;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.CommentActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.CourseDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.MyCouseMainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J-live-5, J-live-6, J-live-8: the student's courses from the coach hub, a lesson's detail, its recording, rating it. */
@RunWith(RobolectricTestRunner.class)
public class MyCourseTest {
    static final String STUDENT = "{\"teacher_id\":0,\"status\":3,\"popup_status\":0}";
    static final String MY_COURSES = "[{\"course_id\":5101,\"course_summary_id\":61,\"course_name\":\"英语口语一对一\",\"coursetype\":3,\"price\":80,\"rate\":0,"
            + "\"live_status\":1,\"live_id\":88,\"teacher_name\":\"李老师\",\"start_time\":\"2030-01-01 10:00:00\","
            + "\"end_time\":\"2030-01-01 11:00:00\"}]";
    static final String DETAIL = "{\"uid\":20002,\"course_name\":\"英语口语一对一\",\"live_id\":88,\"live_status\":2,\"teacher_id\":77,"
            + "\"teacher_uid\":20009,\"teacher_name\":\"李老师\",\"rate\":-1,\"price\":80,\"start_time\":\"2030-01-01 10:00:00\","
            + "\"end_time\":\"2030-01-01 11:00:00\",\"record_url_board\":\"rtmp://stream.example/live/board.mp4\","
            + "\"record_url_camera\":\"rtmp://stream.example/live/camera.mp4\"}";
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    private CourseDetailsActivity openLesson() throws Exception {
        LineCoachActivity coach = LiveHost.openCoach(backend, "13800000002", STUDENT);
        backend.put(25, 3, new JSONArray(MY_COURSES));
        StandIn.tap(coach.findViewById(R.id.rl_my_course));
        MyCouseMainActivity mine = StandIn.follow(coach);
        ListView list = (ListView) mine.findViewById(R.id.Live_MyCourse_MainAct_List);
        LiveHost.waitRows(list, 1);
        assertEquals(3, backend.requests(25, 3).get(0).context().getInt("live_status"));
        LiveHost.tapRow(list, 0);
        backend.put(25, 59, new JSONObject(DETAIL));
        final CourseDetailsActivity detail = StandIn.follow(mine);
        final TextView name = (TextView) detail.findViewById(R.id.MyCourseDetailAct_CourseName);
        StandIn.waitFor(() -> "英语口语一对一".equals(name.getText().toString()));
        return detail;
    }

    @Test
    public void myCourses_listOpensOneToOneLessonDetail() throws Exception {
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
        Intent next = shadowOf(detail).peekNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(88, next.getIntExtra("live_id", 0));
        backend.put(25, 5, new JSONObject("{\"teacher_id\":77,\"live_id\":88,\"live_status\":2,"
                + "\"record_url_board\":\"rtmp://stream.example/live/board.mp4\","
                + "\"record_url_camera\":\"rtmp://stream.example/live/camera.mp4\"}"));
        PlayVideoActivity play = StandIn.follow(detail);
        final NEVideoView video = (NEVideoView) play.findViewById(R.id.video_view);
        final NEVideoView header = (NEVideoView) play.findViewById(R.id.header_view);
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
        StandIn.tap(comment.findViewById(R.id.four_star));
        Thread.sleep(250);
        backend.put(25, 50, new JSONObject("{\"res\":1,\"course_appraise\":{\"appraise_rate\":0.9}}"));
        StandIn.tap(comment.findViewById(R.id.btn_comment));
        LiveHost.waitToast("评价已成功");
        JSONObject sent = backend.requests(25, 50).get(0).context();
        assertEquals(4, sent.getInt("appraise_star"));
        assertEquals(3, sent.getInt("appraise_type"));
        assertEquals(77, sent.getInt("teacher_id"));
        assertEquals(2, sent.getInt("course_type"));
        assertEquals(android.view.View.GONE, comment.findViewById(R.id.btn_comment).getVisibility());
    }
}
