/*
 * Robolectric tests that drive the live-course screens from the coach screen into the two course
 * searches, one for my courses and one for recorded courses. Each test registers canned JSON
 * answers on the backend object, keyed by two numbers and sometimes by fields of the request body.
 * It then moves from activity to activity with the StandIn and LiveHost helpers, following each
 * started activity. It checks both what the screens show and the bodies the screens sent.
 */
package garneRio.EduYunClient.live;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.CourseDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.CourseHomeActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.MyCourseSearchActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.MyCouseMainActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.RecordCourseActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.RecordCourseSearchActivity;

import static org.junit.Assert.assertEquals;

/** Searching my courses by keyword from the "my courses" screen, two pages of results, a result opening its detail. */
@RunWith(RobolectricTestRunner.class)
public class MyCourseSearchTest {

    /**
     * Builds one course row. course_summary_id and live_id are both derived as id - 5000, so
     * course 5201 gets 201 and course 5101 gets 101.
     */
    private static JSONObject course(int id, int type, String name) throws Exception {
        return new JSONObject().put("course_id", id).put("course_summary_id", id - 5000).put("course_name", name)
                .put("coursetype", type).put("price", 80).put("rate", 0).put("live_status", 0).put("live_id", id - 5000).put("teacher_name", "李老师")
                .put("start_time", "2030-01-01 10:00:00").put("end_time", "2030-01-01 11:00:00");
    }

    @Test
    public void searchMyCourses_pagesAndOpensTheDetail() throws Exception {
        BackendStandIn backend = StandIn.backend();
        JSONArray page1 = new JSONArray();
        // Ten courses, 5201 to 5210, fill page one exactly. The page size sent is 10 (checked
        // below), and a full page is what gives load-more a second page to ask for.
        for (int i = 0; i < 10; i++) {
            page1.put(course(5201 + i, 1, "英语班课" + i));
        }
        // This answer only matches a 25/3 request whose body holds this seek_key and page_index.
        // The key typed below is " 英语 " with spaces around it, so the ten rows only arrive if the
        // sent key equals "英语" as written here.
        backend.put(25, 3, new JSONObject("{\"seek_key\":\"英语\",\"page_index\":1}"), page1);
        // Page two holds a single course of type 3, id 5101, which is the row tapped later.
        backend.put(25, 3, new JSONObject("{\"seek_key\":\"英语\",\"page_index\":2}"),
                new JSONArray().put(course(5101, 3, "英语口语一对一")));
        LineCoachActivity coach = LiveHost.openCoach(backend, "13800000002", MyCourseTest.STUDENT);
        // This 25/3 answer has no request fields, and it feeds the my-courses list opened by the
        // next tap.
        backend.put(25, 3, new JSONArray(MyCourseTest.MY_COURSES));
        StandIn.tap(coach.findViewById(R.id.rl_my_course));
        MyCouseMainActivity mine = StandIn.follow(coach);
        // The main list must show its row before the title bar's right view is tapped to open the
        // search.
        LiveHost.waitRows((ListView) mine.findViewById(R.id.Live_MyCourse_MainAct_List), 1);

        StandIn.tap(mine.getTitleBar().getRightView());
        MyCourseSearchActivity search = StandIn.follow(mine);
        EditText key = (EditText) search.findViewById(R.id.Edu_NoticeSearchAct_Ed);
        StandIn.type(key, " 英语 ");
        StandIn.pressKeyboardAction(key);
        ListView list = (ListView) search.findViewById(R.id.Live_MyCourse_SearchAct_List);
        // Pressing the keyboard action runs the search, and this waits for the ten page-one rows.
        LiveHost.waitRows(list, 10);
        // Besides the key, the search body carries the student's uid 20002, live_status 3, and
        // page_size as the string "10" rather than a number.
        JSONObject sent = LiveHost.lastSent(backend, 25, 3);
        assertEquals(20002, sent.getInt("uid"));
        assertEquals(3, sent.getInt("live_status"));
        assertEquals("10", sent.getString("page_size"));

        ((XRefreshView) search.findViewById(R.id.Live_MyCourse_SearchAct_XRefreshView)).startLoadMore();
        // Load-more appends rather than replaces, so the list grows from 10 to 11 rows and the
        // last request asks for page_index 2.
        LiveHost.waitRows(list, 11);
        assertEquals(2, LiveHost.lastSent(backend, 25, 3).getInt("page_index"));

        // Row index 10 is the eleventh row, the only page-two course (5101).
        LiveHost.tapRow(list, 10);
        backend.put(25, 59, new JSONObject(MyCourseTest.DETAIL));
        CourseDetailsActivity detail = StandIn.follow(search);
        final TextView name = (TextView) detail.findViewById(R.id.MyCourseDetailAct_CourseName);
        StandIn.waitFor(() -> "英语口语一对一".equals(name.getText().toString()));
        // The detail request carries the tapped page-two course's id, 5101, not an id from page
        // one.
        assertEquals(5101, LiveHost.lastSent(backend, 25, 59).getInt("course_id"));
    }

    /** A class course found on 录播课's search opens its course home, whose top block leads to the class course. */
    @Test
    public void searchRecordCourses_classCourseOpensItsCourse() throws Exception {
        BackendStandIn backend = StandIn.backend();
        LineCoachActivity coach = LiveHost.openCoach(backend, "13800000002", MyCourseTest.STUDENT);
        backend.put(25, 3, new JSONArray(MyCourseTest.MY_COURSES));
        StandIn.tap(coach.findViewById(R.id.rl_my_course));
        MyCouseMainActivity mine = StandIn.follow(coach);
        // An empty 25/38 answer lets the recorded-course screen open with no rows before its
        // search is opened.
        backend.put(25, 38, new JSONArray());
        StandIn.tap(mine.findViewById(R.id.Live_MyCourse_MainAct_GoRecordingCourse));
        RecordCourseActivity record = StandIn.follow(mine);
        StandIn.tap(record.getTitleBar().getRightView());
        RecordCourseSearchActivity search = StandIn.follow(record);
        // One class course, course_id 901 with coursetype 1, is the only search hit.
        backend.put(25, 39, new JSONArray().put(new JSONObject().put("course_id", 901).put("course_summary_id", 71)
                .put("course_name", "奥数班课").put("live_type", 1).put("coursetype", 1).put("price", 80).put("rate", 0).put("teacher_name", "李老师")
                .put("start_time", "2030-01-01 10:00:00").put("end_time", "2030-01-01 11:00:00")));
        EditText key = (EditText) search.findViewById(R.id.record_Search);
        StandIn.type(key, "奥数");
        StandIn.pressKeyboardAction(key);
        ListView list = (ListView) search.findViewById(R.id.search_List);
        LiveHost.waitRows(list, 1);
        // The 25/44 course-home answer has empty havent_live, living and lived lists, so only the
        // course header has content to wait for.
        backend.put(25, 44, new JSONObject().put("name", "奥数班课").put("course_id", 901).put("teacher_name", "李老师")
                .put("begintime", "2030-01-01 10:00:00").put("endtime", "2030-01-01 11:00:00")
                .put("havent_live", new JSONArray()).put("living", new JSONArray()).put("lived", new JSONArray()));
        LiveHost.tapRow(list, 0);
        CourseHomeActivity home = StandIn.follow(search);
        final TextView name = (TextView) home.findViewById(R.id.CourseHomeAct_CourseName);
        StandIn.waitFor(() -> "奥数班课".equals(name.getText().toString()));
        StandIn.tap(home.findViewById(R.id.CourseHomeAct_TopCourseLayout));
        // The top block of the course home starts CourseDetailActivity, and waitStarted returns
        // the started class name.
        assertEquals(CourseDetailActivity.class.getName(), LiveHost.waitStarted(home));
    }
}
