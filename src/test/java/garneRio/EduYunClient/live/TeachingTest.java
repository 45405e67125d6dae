/*
 * Runs a certified teacher's side of the live module: publishing a class course through the
 * editor, price and syllabus screens, choosing grades for a one-to-one course, and browsing the
 * teaching centre and its calendar. Each test opens the coach screen with the TEACHER profile and
 * waits until the teacher-only entry is visible before tapping it. Backend answers are queued
 * ahead of the tap that sends the request. The recorded request is then read back to check the
 * fields the screens gathered along the way.
 */
package garneRio.EduYunClient.live;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_live.entity.PublishCouseEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.EduCenterClassCourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.EduCenterCourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.EduCenterMainActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.TeachingCalendarActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.publish.EdirSyllabusActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.publish.EditCourseActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.publish.EditCoursepriceActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.publish.IssuePassActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.publish.SelectClassesActivity;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A certified teacher publishes a class or one-to-one course; the teaching centre's course lists. */
@RunWith(RobolectricTestRunner.class)
public class TeachingTest {
    /**
     * Profile answer for openCoach as teacher 77. With it the publish and teaching-centre entries
     * become visible, and 77 is the teacher_id every publish and centre request is expected to
     * carry.
     */
    static final String TEACHER = "{\"teacher_id\":77,\"status\":1,\"popup_status\":2}";
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    @Test
    public void publishClassCourse_nameIntroPriceLesson_createsItAndOpensCentre() throws Exception {
        LineCoachActivity coach = LiveHost.openCoach(backend, "13800000001", TEACHER);
        // The publish entry appears only after the profile has loaded, so a tap made earlier would
        // hit a hidden view.
        StandIn.waitFor(() -> coach.findViewById(R.id.rl_publish_course).getVisibility() == View.VISIBLE);
        StandIn.tap(coach.findViewById(R.id.rl_publish_course));
        SelectClassesActivity select = StandIn.follow(coach);
        // Confirming with no mode chosen is refused with a toast, and the test stays on the select
        // screen.
        StandIn.tap(select.getTitleBar().getRightView());
        LiveHost.waitToast("请选择授课模式!");

        // The subject and grade wheels list the filter values stored by the course list; the class
        // course path then starts the editor with the draft SelectClassesActivity builds.
        PublishCouseEntity draft = new PublishCouseEntity();
        draft.grade_id = 3;
        draft.subject_id = 2;
        // The editor is started directly with the draft rather than by walking the select screen's
        // wheels, so the subject 2 and grade 3 set above reach the 25/19 request unchanged.
        EditCourseActivity edit = Robolectric.buildActivity(EditCourseActivity.class,
                new Intent(select, EditCourseActivity.class).putExtra("IntentData", draft)).setup().get();
        StandIn.type((EditText) edit.findViewById(R.id.et_name), "奥数提高班");
        StandIn.type((EditText) edit.findViewById(R.id.et_introduce), "十讲奥数");
        StandIn.type((EditText) edit.findViewById(R.id.et_target), "拿奖");
        // Name, introduction and target are filled in before confirming, which moves on to the
        // price screen.
        StandIn.tap(edit.getTitleBar().getRightView());
        EditCoursepriceActivity price = StandIn.follow(edit);
        // A single price of 100 is sent both as price and as disprice.
        StandIn.type((EditText) price.findViewById(R.id.et_price), "100");
        StandIn.tap(price.getTitleBar().getRightView());
        EdirSyllabusActivity syllabus = StandIn.follow(price);
        // Each tap adds one lesson block to ll_course. The first block is child 0, and its fields
        // become lessons[0] (lesson_title, begintime).
        StandIn.tap(syllabus.findViewById(R.id.add_expenence));
        View lesson = ((LinearLayout) syllabus.findViewById(R.id.ll_course)).getChildAt(0);
        StandIn.type((EditText) lesson.findViewById(R.id.et_name), "第一讲");
        StandIn.type((EditText) lesson.findViewById(R.id.et_start_time), "2030-01-01 10:00");
        StandIn.type((EditText) lesson.findViewById(R.id.et_end_time), "2030-01-01 11:00");
        // Confirming the syllabus opens a dialog. The 25/19 answer is queued before tapping that
        // dialog's confirm button, which is what sends the course.
        StandIn.tap(syllabus.getTitleBar().getRightView());
        backend.put(25, 19, new JSONObject("{\"res\":1}"));
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        // A res 1 answer from 25/19 makes the syllabus screen start IssuePassActivity.
        assertEquals(IssuePassActivity.class.getName(), LiveHost.waitStarted(syllabus));

        JSONObject sent = backend.requests(25, 19).get(0).context();
        assertEquals(77, sent.getInt("teacher_id"));
        assertEquals(2, sent.getInt("subject_id"));
        assertEquals(3, sent.getInt("grade_id"));
        assertEquals("奥数提高班", sent.getString("name"));
        assertEquals(100.0, sent.getDouble("price"), 0.001);
        assertEquals(100.0, sent.getDouble("disprice"), 0.001);
        assertEquals("第一讲", sent.getJSONArray("lessons").getJSONObject(0).getString("lesson_title"));
        assertEquals("2030-01-01 10:00", sent.getJSONArray("lessons").getJSONObject(0).getString("begintime"));

        IssuePassActivity issued = StandIn.follow(syllabus);
        // The check-course button opens the teaching centre for the same teacher, passing
        // teacher_id 77 as an extra.
        StandIn.tap(issued.findViewById(R.id.btn_check_course));
        Intent centre = shadowOf(issued).getNextStartedActivity();
        assertEquals(EduCenterMainActivity.class.getName(), centre.getComponent().getClassName());
        assertEquals(77, centre.getIntExtra("teacher_id", 0));
    }

    /**
     * A one-to-one course takes several grades (MultiSelectDialog over the grades 25/4 stored):
     * ticking one greys out the grades of other phases, and the confirmed choice fills the field.
     */
    @Test
    public void publishOneToOne_gradeTicked_otherPhasesLocked_choiceShown() throws Exception {
        // Three grades: two in phase 1 and 初一 in phase 2, stored locally when the coach screen
        // loads.
        backend.put(25, 4, new JSONObject("{\"grade_list\":[{\"id\":1,\"name\":\"一年级\",\"phase_id\":1},"
                + "{\"id\":2,\"name\":\"二年级\",\"phase_id\":1},{\"id\":7,\"name\":\"初一\",\"phase_id\":2}]}"));
        LineCoachActivity coach = LiveHost.openCoach(backend, "13800000001", TEACHER);
        StandIn.waitFor(() -> coach.findViewById(R.id.rl_publish_course).getVisibility() == View.VISIBLE);
        StandIn.tap(coach.findViewById(R.id.rl_publish_course));
        SelectClassesActivity select = StandIn.follow(coach);
        // The grade dialog is built from what LocalDBUtils holds, so the test waits until all
        // three grades are stored before opening it.
        StandIn.waitFor(() -> LocalDBUtils.getGradeEntities().size() == 3);
        StandIn.tap(select.findViewById(R.id.et_course_model));
        // The one-to-one mode is chosen first, and the phase field is tapped only after it.
        LiveHost.clickDialogRow(select.getString(R.string.one_one));
        StandIn.tap(select.findViewById(R.id.et_course_phase));
        Dialog grades = ShadowDialog.getLatestDialog();
        // Checkboxes follow list order, so row 0 holds grade ids 1, 2 and 7, and its third box is
        // 初一.
        View row = ((LinearLayout) grades.findViewById(R.id.ll_parent)).getChildAt(0);
        CheckBox first = row.findViewById(R.id.cb_first);
        CheckBox third = row.findViewById(R.id.cb_third);
        assertEquals("初一", third.getText().toString());
        StandIn.tap(first);
        // Ticking the phase-1 grade 一年级 makes the phase-2 box unclickable, so grades of two phases
        // cannot be mixed.
        assertFalse(third.isClickable());
        StandIn.tap(grades.findViewById(R.id.comfirm_button));
        // Only the ticked grade's name is written back into the phase field.
        assertEquals("一年级", ((EditText) select.findViewById(R.id.et_course_phase)).getText().toString());
    }

    /**
     * The centre lists the teacher's courses and opens one; its 授课日历, with two lessons
     * today in the answer (25/48), shows both under the calendar and opens the class lesson's detail.
     */
    @Test
    public void teachingCentre_listsOwnCourses_opensOne_andCalendarLessons() throws Exception {
        LineCoachActivity coach = LiveHost.openCoach(backend, "13800000001", TEACHER);
        StandIn.waitFor(() -> coach.findViewById(R.id.rl_teach_center).getVisibility() == View.VISIBLE);
        // Course 901 has live_status 0 and lands in the current list, while 902 has live_status 2
        // and lands in the completed list. This answer is queued before the centre entry is
        // tapped.
        backend.put(25, 43, new JSONObject("{\"has_published\":1,\"list\":["
                + "{\"course_id\":901,\"name\":\"奥数提高班\",\"coursetype\":1,\"live_status\":0,\"price\":100,\"begintime\":\"2030-01-01 10:00:00\",\"endtime\":\"2030-02-01 11:00:00\",\"subject_name\":\"数学\"},"
                + "{\"course_id\":902,\"name\":\"英语口语\",\"coursetype\":3,\"live_status\":2,\"price\":80,\"course_summary_id\":61,\"begintime\":\"2020-01-01 10:00:00\",\"endtime\":\"2020-01-01 10:45:00\",\"student_name\":\"小明\"}]}"));
        StandIn.tap(coach.findViewById(R.id.rl_teach_center));
        EduCenterMainActivity centre = StandIn.follow(coach);
        ListView current = (ListView) centre.findViewById(R.id.Live_EduCenter_MainAct_List);
        LiveHost.waitRows(current, 1);
        LiveHost.waitRows((ListView) centre.findViewById(R.id.Live_EduCenter_MainAct_CompleteCourse_List), 1);
        JSONObject sent = backend.requests(25, 43).get(0).context();
        assertEquals(77, sent.getInt("teacher_id"));
        // The centre asks for its first page with live_status 3 and page_index 1.
        assertEquals(3, sent.getInt("live_status"));
        assertEquals(1, sent.getInt("page_index"));

        LiveHost.tapRow(current, 0);
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(EduCenterClassCourseDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(901, next.getIntExtra("courseId", 0));
        // A class course (coursetype 1) opens the class detail screen with its course_id as
        // courseId and class_course_type 1.
        assertEquals(1, next.getIntExtra("class_course_type", 0));

        String day = MyCourseTest.today();
        // The lesson answer for today is tied to teacher 77 and MyCourseTest.todaysWindow(). Its
        // class lesson at 10:00 and one-to-one lesson at 20:00 become calendar rows 0 and 1. A
        // second, empty 25/48 answer is registered as well.
        backend.put(25, 48, new JSONObject().put("teacher_id", 77).put("begin_time", MyCourseTest.todaysWindow()), new JSONArray()
                .put(new JSONObject().put("course_type", 1).put("display_name", "奥数提高班 第一讲").put("course_id", 901)
                        .put("course_summary_id", 71).put("begin_time", day + " 10:00:00").put("end_time", day + " 11:00:00"))
                .put(new JSONObject().put("course_type", 2).put("display_name", "英语口语 小明").put("to1_course_id", 902)
                        .put("to1_time_id", 61).put("begin_time", day + " 20:00:00").put("end_time", day + " 20:45:00")));
        backend.put(25, 48, new JSONArray());
        StandIn.tap(centre.findViewById(R.id.Live_EduCenter_MainAct_GoCalendar));
        TeachingCalendarActivity calendar = StandIn.follow(centre);
        RecyclerView lessons = (RecyclerView) calendar.findViewById(R.id.course_recycleview);
        assertEquals("英语口语 小明", ((TextView) StandIn.row(lessons, 1).findViewById(R.id.course_remark)).getText().toString());
        View first = StandIn.row(lessons, 0);
        assertEquals("奥数提高班 第一讲", ((TextView) first.findViewById(R.id.course_remark)).getText().toString());
        // A begin of 10:00:00 and an end of 11:00:00 are cut to hours and minutes and joined with
        // two dashes.
        assertEquals("10:00--11:00", ((TextView) first.findViewById(R.id.course_time)).getText().toString());
        // The lesson detail answer is queued before tapping the row that requests it.
        backend.put(25, 60, new JSONObject("{\"course_id\":901,\"name\":\"奥数提高班 第一讲\",\"live_status\":0,\"coursetype\":1,\"price\":100}")
                .put("begintime", day + " 10:00:00").put("endtime", day + " 11:00:00"));
        StandIn.tap(first);
        EduCenterCourseDetailActivity lesson = StandIn.follow(calendar);
        final TextView name = (TextView) lesson.findViewById(R.id.EduCenter_CourseDetailAct_CourseName);
        StandIn.waitFor(() -> "奥数提高班 第一讲".equals(name.getText().toString()));
        sent = backend.requests(25, 60).get(0).context();
        assertEquals(901, sent.getInt("course_id"));
        assertEquals(71, sent.getInt("course_summary_id"));
        // The request takes course_id 901, course_summary_id 71 and course_type 1 from the tapped
        // calendar row.
        assertEquals(1, sent.getInt("course_type"));
    }
}
