/*
 * Exercises the quality-evaluation hub and every screen it opens under Robolectric, as a teacher
 * (account 13800000001, user type 0) and as a parent (account 13800000002, user type 1). Each test
 * starts from a backend primed by serve with EvalHost's shared students, grades and report-form
 * fixtures, then adds or overrides answers keyed by two numbers. It opens the hub through
 * EvalHost.hub and follows taps from screen to screen with StandIn. Assertions check both what
 * each screen shows and what it sent, read back from the backend's recorded requests through sent
 * or requests. The criteria and courses helpers build JSON arrays of a chosen length so that lists
 * outgrow the screen.
 */
package garneRio.EduYunClient.evaluate;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_evaluate.AttendanceEvaluationActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.AttendanceEvaluationDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.AwardsActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.ParentsMessageActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.QualityEvaluationActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.QualityEvaluationHomeActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.SelfEvaluationActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.StudentReportActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.SubjectAssessmentActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.SubjectAssessmentDataActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.TeacherCommentActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.GradeListActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.GradeListDetailsActivity;

import static garneRio.EduYunClient.evaluate.EvalHost.FORM;
import static garneRio.EduYunClient.evaluate.EvalHost.GRADES;
import static garneRio.EduYunClient.evaluate.EvalHost.STUDENTS;
import static garneRio.EduYunClient.evaluate.EvalHost.sent;
import static garneRio.EduYunClient.evaluate.EvalHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quality-evaluation hub (home tile 33) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class QualityEvaluationTest {
    /**
     * Tests that call serve or StandIn.backend() again replace this field, and every later put,
     * sent or requests call uses that newest instance.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // The default report form; a test needing a different report calls serve again, which
        // builds a new backend in place of this one.
        serve(FORM);
    }

    /** A fresh backend that answers with the class's students (29/10), the grades (29/9) and form as the report (29/1). */
    private void serve(String form) throws Exception {
        backend = StandIn.backend();
        backend.put(29, 10, new JSONObject(STUDENTS));
        backend.put(29, 9, new JSONObject(GRADES));
        // The form is parsed here, so a test's string edits to FORM must still be valid JSON; a
        // replace whose target text is absent leaves FORM unchanged without any error.
        backend.put(29, 1, new JSONObject(form));
    }

    /** Opens the hub as account and taps its entry; returns the screen the entry leads to. */
    private static <T extends Activity> T open(String account, int userType, int entry) throws Exception {
        QualityEvaluationHomeActivity hub = EvalHost.hub(account, userType);
        StandIn.tap(hub.findViewById(entry));
        // T is inferred from the caller's variable, so each test states by its declared type which
        // screen the entry is expected to reach.
        return StandIn.follow(hub);
    }

    /** The teacher's report card, from the class's students to one student's report. */
    @Test
    public void reportCard_teacherPicksStudent_showsReport() throws Exception {
        // a report whose KPI holds four criteria: it outgrows the screen
        serve(FORM.replace("\"child_list\":[]", "\"child_list\":" + criteria(4)));
        // For the teacher the parent-only entries (message and self-evaluation) are hidden.
        QualityEvaluationHomeActivity hub = EvalHost.hub("13800000001", 0);
        assertEquals(View.GONE, hub.findViewById(R.id.ll_parents_message).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.ll_student_evaluating).getVisibility());
        StandIn.tap(hub.findViewById(R.id.ll_student_report));
        StudentReportActivity report = StandIn.follow(hub);
        // Opening the report entry also sends a 7/116 request carrying module_id 1009, besides the
        // student-list request.
        assertEquals(1009, sent(backend, 7, 116).context().getInt("module_id"));
        JSONObject asked = sent(backend, 29, 10).context();
        assertEquals(0, asked.getInt("class_id"));
        // The report card asks for students with report_type 1; the scoring list asks with 0 and
        // the assessment and attendance lists with 3, so report_type is what separates these
        // screens' requests.
        assertEquals(1, asked.getInt("report_type"));
        assertEquals(101, asked.getInt("school_id"));

        ExpandableListView classes = (ExpandableListView) report.findViewById(R.id.rec_class);
        assertEquals(View.VISIBLE, classes.getVisibility());
        StandIn.tapItem(classes, 0);// the class opens its students
        // With the class at row 0 expanded, row 1 is its first student, whose name is shown
        // followed by the uid in full-width parentheses.
        View row = StandIn.item(classes, 1);
        assertEquals("小明（30001）", text(row, R.id.tv_name));
        // The tap goes to the row's rl_all area, which is what opens the report.
        StandIn.tap(row.findViewById(R.id.rl_all));
        GradeListDetailsActivity details = StandIn.follow(report);
        // waitText blocks until the asynchronous report answer has filled the name, so the 29/1
        // request is surely recorded before it is read.
        EvalHost.waitText(details, R.id.tv_name, "小明");
        JSONObject form = sent(backend, 29, 1).context();
        assertEquals(30001, form.getInt("stu_uid"));
        // The report card sends operation_type 0, while the scoring screen sends the same 29/1
        // request with 1.
        assertEquals(0, form.getInt("operation_type"));
        assertEquals("2024上期末", text(details, R.id.tv_grade));
        assertEquals("很努力", text(details, R.id.tv_teacher_appraise_context));
        assertEquals("良好", text(details, R.id.tv_all_result));
        // The report scrolls below its title: the KPI row and its last criterion, the honours line and the teacher's comment are seen.
        View kpi = StandIn.row((RecyclerView) details.findViewById(R.id.elv_firstlist), 0);
        StandIn.seen(kpi);
        assertEquals("品德(30分)", text(kpi, R.id.tv_first_name));
        // Index 3 is the last of the four criteria that serve put into the KPI, named 指标3 by
        // criteria.
        View last = StandIn.row((RecyclerView) kpi.findViewById(R.id.el_two), 3);
        StandIn.seen(last);
        assertEquals("指标3(10分)", text(last, R.id.tv_two_name));
        StandIn.seen(details.findViewById(R.id.tv_student_honors_context));
        StandIn.seen(details.findViewById(R.id.tv_teacher_appraise_context));
    }

    /**
     * Builds n criteria with ids 50 onward, names 指标0 to 指标(n-1), weight 10, point 8 and one child
     * each; for n = 4 the ids are 50 to 53. A comma goes before every item but the first, so n = 0
     * gives [].
     */
    private static String criteria(int n) {
        StringBuilder list = new StringBuilder("[");
        for (int i = 0; i < n; i++) {
            list.append(i == 0 ? "" : ",").append("{\"kpi_child_id\":").append(50 + i).append(",\"kpi_child_name\":\"指标").append(i)
                    .append("\",\"kpi_weight\":10,\"get_point\":\"8\",\"child_list\":[{\"content\":\"内容\",\"point\":\"10\",\"method\":\"观察\"}]}");
        }
        return list.append("]").toString();
    }

    /** Scoring a student, then the comment and the awards, which commits 29/3. */
    @Test
    public void scoring_commentThenAwards_commitsAppraisal() throws Exception {
        // The scoring entry asks for the student list with report_type 0.
        QualityEvaluationActivity list = open("13800000001", 0, R.id.ll_quality_evaluation);
        assertEquals(0, sent(backend, 29, 10).context().getInt("report_type"));
        // The select_arrow inside the first row, not the row itself, opens that student's scoring
        // screen.
        StandIn.tap(StandIn.row((RecyclerView) list.findViewById(R.id.rec_student), 0).findViewById(R.id.select_arrow));
        GradeListActivity grade = StandIn.follow(list);
        // The shown text joins term and name with a tab, so the expected string must keep it.
        EvalHost.waitText(grade, R.id.tv_grade, "2024上期末\t小明");
        assertEquals(1, sent(backend, 29, 1).context().getInt("operation_type"));

        // Here the right-hand action moves on to the comment step instead of committing anything.
        StandIn.tapRight(grade);
        TeacherCommentActivity comment = StandIn.follow(grade);
        // The comment field starts out holding the form's saved teacher comment.
        assertEquals("很努力", text(comment, R.id.et_comment));
        StandIn.type((EditText) comment.findViewById(R.id.et_comment), "进步很大");
        StandIn.tapRight(comment);
        AwardsActivity awards = StandIn.follow(comment);
        StandIn.type((EditText) awards.findViewById(R.id.et_comment), "三好学生");
        // The commit answer is primed just before the last tap, which is the step that sends 29/3.
        backend.put(29, 3, new JSONObject("{\"res\":1,\"res_msg\":\"提交成功\"}"));
        StandIn.tapRight(awards);
        EvalHost.waitToast("提交成功");
        // The single commit carries what all three screens gathered: the typed comment, the typed
        // honours and the KPI score taken from the form.
        JSONObject commit = sent(backend, 29, 3).context();
        assertEquals(30001, commit.getInt("stu_uid"));
        assertEquals(9, commit.getInt("report_id"));
        assertEquals("进步很大", commit.getString("teacher_appraise_context"));
        assertEquals("三好学生", commit.getString("student_honors_context"));
        JSONObject score = commit.getJSONArray("kpiscore_list").getJSONObject(0);
        assertEquals(5, score.getInt("kpi_id"));
        // The score is sent as the string 8 taken from the form's get_point, not as a number.
        assertEquals("8", score.getString("kpi_score"));
        // After committing, the flow starts the scoring list again.
        assertEquals(QualityEvaluationActivity.class.getName(),
                shadowOf(awards).getNextStartedActivity().getComponent().getClassName());
    }

    /** Scoring a student whose KPI is graded by a choice (kpi_type 3) that already holds an option: the row shows that option. */
    @Test
    public void scoring_choiceKpiWithOption_showsOption() throws Exception {
        // The replace turns the KPI into kpi_type 3 with choices split by a bar, and its saved
        // point becomes one of those choices instead of a number.
        serve(FORM.replace("\"show_edit\":1,\"get_point\":\"8\"",
                "\"kpi_type\":3,\"choose_item\":\"优秀|良好\",\"show_edit\":1,\"get_point\":\"优秀\""));
        QualityEvaluationActivity list = open("13800000001", 0, R.id.ll_quality_evaluation);
        StandIn.tap(StandIn.row((RecyclerView) list.findViewById(R.id.rec_student), 0).findViewById(R.id.select_arrow));
        GradeListActivity grade = StandIn.follow(list);
        EvalHost.waitText(grade, R.id.tv_grade, "2024上期末\t小明");
        View kpi = StandIn.row((RecyclerView) grade.findViewById(R.id.elv_firstlist), 0);
        StandIn.seen(kpi.findViewById(R.id.tv_result));
        // The row shows the saved choice text where a numeric KPI would show a score.
        assertEquals("优秀", ((android.widget.TextView) kpi.findViewById(R.id.tv_result)).getText().toString());
    }

    /** A parent saves the self-evaluation (29/4 → 29/5) and the parent's message (29/6 → 29/7). */
    @Test
    public void parent_savesSelfEvaluation_andMessage() throws Exception {
        // Load answers (29/4, 29/6) and save answers (29/5, 29/7) are all primed up front, since
        // both screens are opened from the same hub in turn.
        backend.put(29, 4, new JSONObject("{\"type_name\":\"语文\",\"type_list\":[{\"id\":2,\"name\":\"语文\"}],"
                + "\"stuappraiseinfo_list\":[{\"child_uid\":30001,\"child_name\":\"小明\",\"report_id\":9,\"term_name\":\"2024上\"}]}"));
        backend.put(29, 5, new JSONObject("{\"res\":1,\"res_msg\":\"自评已保存\"}"));
        backend.put(29, 6, new JSONObject("{\"type_name\":\"语文\",\"type_list\":[{\"id\":2,\"name\":\"语文\"}],"
                + "\"genearchappeaise_list\":[{\"child_uid\":30001,\"child_name\":\"小明\",\"report_id\":9,\"term_name\":\"2024上\"}]}"));
        backend.put(29, 7, new JSONObject("{\"res\":1,\"res_msg\":\"寄语已保存\"}"));
        QualityEvaluationHomeActivity hub = EvalHost.hub("13800000002", 1);

        StandIn.tap(hub.findViewById(R.id.ll_student_evaluating));
        SelfEvaluationActivity self = StandIn.follow(hub);
        EvalHost.waitText(self, R.id.tv_name, "小明");
        StandIn.type((EditText) self.findViewById(R.id.et_comment), "我很认真");
        StandIn.tapRight(self);
        EvalHost.waitToast("自评已保存");
        JSONObject saved = sent(backend, 29, 5).context();
        assertEquals(30001, saved.getInt("child_uid"));
        assertEquals(9, saved.getInt("report_id"));
        assertEquals("我很认真", saved.getString("student_appraise_self_context"));
        // A successful save finishes the screen, leaving the hub in place to open the message
        // entry from.
        assertTrue(self.isFinishing());

        StandIn.tap(hub.findViewById(R.id.ll_parents_message));
        ParentsMessageActivity message = StandIn.follow(hub);
        EvalHost.waitText(message, R.id.tv_name, "小明");
        StandIn.type((EditText) message.findViewById(R.id.et_comment), "继续加油");
        StandIn.tapRight(message);
        EvalHost.waitToast("寄语已保存");
        JSONObject words = sent(backend, 29, 7).context();
        assertEquals(30001, words.getInt("child_uid"));
        // The message save carries the account's user type 1 along with the child's uid.
        assertEquals(1, words.getInt("user_type"));
        assertEquals("继续加油", words.getString("genearch_appraise_context"));
        assertTrue(message.isFinishing());
    }

    /** A parent switches the self-evaluation to a subject whose entry has no saved comment: the first subject's comment is not kept and sent for it. */
    @Test
    public void parent_selfEvaluation_otherSubjectWithoutComment_sendsItsOwn() throws Exception {
        // Both answers share this subject list, so the picker shows 语文 at row 0 and 数学 at row 1.
        String types = "\"type_list\":[{\"id\":2,\"name\":\"语文\"},{\"id\":3,\"name\":\"数学\"}],";
        // The three-argument put pairs a request holding type_id 3 with the 数学 answer, apart from
        // the plain answer used for the first load; only the 数学 answer carries report_id 10, which
        // the save must send.
        backend.put(29, 4, new JSONObject("{\"type_id\":3}"), new JSONObject("{\"type_name\":\"数学\"," + types
                + "\"stuappraiseinfo_list\":[{\"child_uid\":30001,\"child_name\":\"小明\",\"report_id\":10,\"term_name\":\"2024上\"}]}"));
        backend.put(29, 4, new JSONObject("{\"type_name\":\"语文\"," + types
                + "\"stuappraiseinfo_list\":[{\"child_uid\":30001,\"child_name\":\"小明\",\"report_id\":9,\"term_name\":\"2024上\","
                + "\"student_appraise_self_context\":\"语文很认真\"}]}"));
        backend.put(29, 5, new JSONObject("{\"res\":1,\"res_msg\":\"自评已保存\"}"));
        SelfEvaluationActivity self = open("13800000002", 1, R.id.ll_student_evaluating);
        // The first load shows the 语文 entry's saved comment in the field.
        EvalHost.waitText(self, R.id.et_comment, "语文很认真");
        StandIn.tap(self.findViewById(R.id.tv_subject));
        android.widget.PopupWindow picker = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        StandIn.tap(StandIn.row((RecyclerView) picker.getContentView().findViewById(R.id.lv_select), 1));
        // Picking a subject sends a second 29/4 request.
        StandIn.waitFor(() -> backend.requests(29, 4).size() == 2);
        EvalHost.waitText(self, R.id.tv_subject, "数学");
        // Pending work is settled before the field is read, so an old comment written back after
        // the label changes would still be caught.
        EvalHost.settle();
        assertEquals("", text(self, R.id.et_comment));
        StandIn.tapRight(self);
        EvalHost.waitToast("自评已保存");
        JSONObject saved = sent(backend, 29, 5).context();
        // report_id 10 and type_id 3 come from the 数学 answer, and the empty context shows the 语文
        // comment was not carried over.
        assertEquals(10, saved.getInt("report_id"));
        assertEquals(3, saved.getInt("type_id"));
        assertEquals("", saved.getString("student_appraise_self_context"));
    }

    /** The teacher picks a student from the assessment list and sees the student's knowledge points. */
    @Test
    public void subjectAssessment_teacherOpensStudentData() throws Exception {
        // Two subjects with one knowledge point each; the second subject and its point are what
        // the scroll check below reaches.
        backend.put(29, 12, new JSONObject("{\"stu_uid\":30001,\"stu_name\":\"小明\",\"stu_list\":[{\"stu_uid\":30001,\"stu_name\":\"小明\"}],"
                + "\"list\":[{\"subject_id\":1,\"subject_name\":\"数学\",\"question_num\":10,\"list\":[{\"knowledge_name\":\"加法\",\"knowledge_question_num\":3,\"master_level\":\"良好\"}]},"
                + "{\"subject_id\":2,\"subject_name\":\"语文\",\"question_num\":5,\"list\":[{\"knowledge_name\":\"拼音\",\"knowledge_question_num\":2,\"master_level\":\"优秀\"}]}],"
                + "\"study_sw_analysis\":\"均衡\",\"study_result_analysis\":\"稳定\"}"));
        SubjectAssessmentActivity assessment = open("13800000001", 0, R.id.ll_subject_assessment);
        JSONObject asked = sent(backend, 29, 10).context();
        // This list asks for students with is_appraise 3 and for grades with report_type 3.
        assertEquals(3, asked.getInt("is_appraise"));
        assertEquals(3, sent(backend, 29, 9).context().getInt("report_type"));
        final ExpandableListView students = (ExpandableListView) assessment.findViewById(R.id.assessment_ex_list);
        // The list adapter is filled asynchronously; a single group means the one class from the
        // fixture has arrived.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return students.getExpandableListAdapter() != null && students.getExpandableListAdapter().getGroupCount() == 1;
            }
        });
        StandIn.tapItem(students, 0);// the class opens its students
        // With the class open, row 1 is its first student.
        StandIn.tapItem(students, 1);
        SubjectAssessmentDataActivity data = StandIn.follow(assessment);
        JSONObject points = sent(backend, 29, 12).context();
        assertEquals(30001, points.getInt("stu_uid"));
        assertEquals(1001, points.getInt("stu_class_id"));
        assertEquals("小明", text(data, R.id.text_student_name));
        final ViewPager pages = (ViewPager) data.findViewById(R.id.view_pager_knowllege);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages.getAdapter().getCount() == 3;
            }
        });
        // The knowledge page fills the screen below the tabs: the first subject opened, the second
        // subject's row is still on the screen, and opening it shows its knowledge point. Frames
        // come 16 ms apart here, as a display gives them: the list scrolls the opened group's
        // points into view, and at StandIn.follow's zero frame delay that scroll never ends.
        ExpandableListView knowledge = null;
        // Several pages may be attached at once, so the one on the screen is chosen by isShown; if
        // more than one were shown, the last would win.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View list = pages.getChildAt(i).findViewById(R.id.assessment_ex_list);
            if (list != null && list.isShown()) knowledge = (ExpandableListView) list;
        }
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        StandIn.tapItem(knowledge, 0);
        // Expanding group 0 puts its point 加法 at row 1 and pushes the second subject's header down
        // to row 2.
        assertEquals("加法", text(StandIn.item(knowledge, 1), R.id.ex_list_child));
        assertEquals("语文", text(StandIn.item(knowledge, 2), R.id.ex_list_graed));
        // Tapping row 2 expands group 1, whose point then sits at row 3.
        StandIn.tapItem(knowledge, 2);
        assertTrue(knowledge.isGroupExpanded(1));
        View second = StandIn.item(knowledge, 3);
        assertEquals("拼音", text(second, R.id.ex_list_child));
        StandIn.tap(second);
    }

    /** The teacher opens a student's attendance evaluation. */
    @Test
    public void attendanceEvaluation_teacherOpensStudentDetails() throws Exception {
        // courses(12) makes the course list taller than the screen, so its last row needs
        // scrolling.
        backend.put(29, 11, new JSONObject("{\"stu_uid\":30001,\"stu_name\":\"小明\",\"begin\":\"2024-03-01\",\"end\":\"2024-03-31\","
                + "\"daily_late\":2,\"daily_early\":1,\"daily_leave\":0,\"room_late\":0,\"room_early\":0,\"room_leave\":3,"
                + "\"stu_list\":[{\"stu_uid\":30001,\"stu_name\":\"小明\"}],\"course_list\":" + courses(12) + "}"));
        AttendanceEvaluationActivity list = open("13800000001", 0, R.id.ll_att_evaluation);
        // The attendance list asks for students with report_type 3.
        assertEquals(3, sent(backend, 29, 10).context().getInt("report_type"));
        StandIn.tap(StandIn.row((RecyclerView) list.findViewById(R.id.recyclerView), 0).findViewById(R.id.rl_all));
        AttendanceEvaluationDetailsActivity details = StandIn.follow(list);
        EvalHost.waitText(details, R.id.tv_student_name, "小明");
        assertEquals(30001, sent(backend, 29, 11).context().getLong("stu_uid"));
        // Counts are shown with a 次 suffix: daily_late 2 gives 2次 and room_leave 3 gives 3次.
        assertEquals("2次", text(details, R.id.tv_daily_belate));
        assertEquals("3次", text(details, R.id.tv_dorm_leave));
        assertEquals("2024-03-01", text(details, R.id.tv_begin_time));
        // The screen scrolls below its title: the course list, the range and the counts are all in reach.
        RecyclerView courses = (RecyclerView) details.findViewById(R.id.recycler_att);
        assertEquals("课程0", text(StandIn.row(courses, 0), R.id.tv_subject));
        StandIn.seen(StandIn.row(courses, 0));
        courses.scrollToPosition(11);// the user scrolls the list down to its last course
        StandIn.seen(StandIn.row(courses, 11));
        for (int id : new int[]{R.id.tv_daily_belate, R.id.tv_daily_leave, R.id.tv_daily_leaveearly,
                R.id.tv_dorm_belate, R.id.tv_dorm_leave, R.id.tv_dorm_leaveearly}) {
            StandIn.tap(details.findViewById(id));// the user scrolls to each count (a label: the tap does nothing)
        }
        // Each date field opens a popup that must be showing; its confirm button takes the date
        // the popup holds.
        for (int id : new int[]{R.id.tv_begin_time, R.id.tv_end_time}) {
            StandIn.tap(details.findViewById(id));// the date pop, kept as it opens
            android.widget.PopupWindow dates = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(dates.isShowing());
            StandIn.tap(dates.getContentView().findViewById(R.id.timepop_comfirm_button));
        }
        StandIn.tap(details.findViewById(R.id.iv_seach));
        // Search sends a second 29/11 request, which must carry the dates now shown in the two
        // fields.
        StandIn.waitFor(() -> backend.requests(29, 11).size() == 2);
        JSONObject again = backend.requests(29, 11).get(1).context();
        assertEquals(text(details, R.id.tv_begin_time), again.getString("begin"));
        assertEquals(text(details, R.id.tv_end_time), again.getString("end"));
    }

    /** The server gives no date range and the teacher taps search without picking dates: the screen asks for them and stays. */
    @Test
    public void attendanceEvaluation_noRange_searchAsksForDates() throws Exception {
        // The answer has no begin or end, so both date fields stay unset.
        backend.put(29, 11, new JSONObject("{\"stu_uid\":30001,\"stu_name\":\"小明\",\"course_list\":[],"
                + "\"stu_list\":[{\"stu_uid\":30001,\"stu_name\":\"小明\"}]}"));
        AttendanceEvaluationActivity list = open("13800000001", 0, R.id.ll_att_evaluation);
        StandIn.tap(StandIn.row((RecyclerView) list.findViewById(R.id.recyclerView), 0).findViewById(R.id.rl_all));
        AttendanceEvaluationDetailsActivity details = StandIn.follow(list);
        EvalHost.waitText(details, R.id.tv_student_name, "小明");
        StandIn.tap(details.findViewById(R.id.iv_seach));
        EvalHost.waitToast("请选择开始时间和截止时间");
        // Only the first load was sent: the search is refused on the screen without any request.
        assertEquals(1, backend.requests(29, 11).size());
        assertTrue(!details.isFinishing());
    }

    /**
     * Builds n courses named 课程0 onward, each with have_done 3 of all 10, one late and no leave; n
     * = 12 gives 课程0 to 课程11, which are the first and last rows checked above.
     */
    private static String courses(int n) {
        StringBuilder list = new StringBuilder("[");
        for (int i = 0; i < n; i++) {
            list.append(i == 0 ? "" : ",").append("{\"name\":\"课程").append(i).append("\",\"have_done\":3,\"all\":10,\"late\":1,\"leave\":0}");
        }
        return list.append("]").toString();
    }

    /** A parent with two children opens the student picker and picks the other child. */
    @Test
    public void attendanceEvaluation_parentPicksOtherChild() throws Exception {
        // Two children are listed, and the screen opens on the first one, 30001.
        backend.put(29, 11, new JSONObject("{\"stu_uid\":30001,\"stu_name\":\"小明\",\"course_list\":[],"
                + "\"stu_list\":[{\"stu_uid\":30001,\"stu_name\":\"小明\"},{\"stu_uid\":30002,\"stu_name\":\"小红\"}]}"));
        // For a parent the attendance entry goes straight to the details screen, with no class
        // list before it.
        AttendanceEvaluationDetailsActivity details = open("13800000002", 1, R.id.ll_att_evaluation);
        EvalHost.waitText(details, R.id.tv_student_name, "小明");
        StandIn.tap(details.findViewById(R.id.iv_select_student));
        assertEquals(View.VISIBLE, details.findViewById(R.id.layout_select_child).getVisibility());
        // The picker's list is laid out on the screen with room for its rows, and the user taps the second row.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView children = (RecyclerView) details.findViewById(R.id.rv_select_child);
        RecyclerView.ViewHolder second = children.findViewHolderForAdapterPosition(1);
        assertTrue("the picker's second row is laid out", second != null);
        StandIn.seen(second.itemView);// the picker's rows show
        assertEquals("小红", text(second.itemView, R.id.child_name));
        StandIn.tap(second.itemView);
        // Picking a child hides the picker and reloads the data with the chosen child's uid.
        assertEquals(View.GONE, details.findViewById(R.id.layout_select_child).getVisibility());
        StandIn.waitFor(() -> backend.requests(29, 11).size() == 2);
        assertEquals(30002, backend.requests(29, 11).get(1).context().getLong("stu_uid"));
    }

    /** A parent's hub has no scoring entry, and the report card goes straight to the child's report; the backend's error is shown. */
    @Test
    public void parent_reportCard_routesToChildReport_andErrorShown() throws Exception {
        // A new empty backend replaces the one from setUp, so the report request gets only the
        // error.
        backend = StandIn.backend();
        backend.putError(29, 1, 7, "no report");
        QualityEvaluationHomeActivity hub = EvalHost.hub("13800000002", 1);
        assertEquals(View.GONE, hub.findViewById(R.id.ll_quality_evaluation).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.ll_parents_message).getVisibility());
        StandIn.tap(hub.findViewById(R.id.ll_student_report));
        GradeListDetailsActivity details = StandIn.follow(hub);
        // The toast shows the client's fixed MESSAGE_PROMPT rather than the backend's error text.
        EvalHost.waitToast(garneRio.EduYunClient.net.TcpClient.MESSAGE_PROMPT);
        // The last 29/1 request is read, as more than one may have been sent.
        JSONObject asked = backend.requests(29, 1).get(backend.requests(29, 1).size() - 1).context();
        assertEquals(1, asked.getInt("user_type"));
        assertEquals(1001, asked.getInt("class_id"));
        // The parent asks by class_id 1001 with stu_uid 0.
        assertEquals(0, asked.getInt("stu_uid"));
        // After the error nothing is filled in.
        assertEquals("", text(details, R.id.tv_name));
    }

    /** A parent's report card whose report has no KPI part (a health-only report) still shows the child's report. */
    @Test
    public void parent_reportCard_withoutKpiReport_showsReport() throws Exception {
        backend = StandIn.backend();
        JSONObject form = new JSONObject(FORM);
        // Only kpi_report is removed, so the name and term still load while the KPI list stays
        // empty.
        form.remove("kpi_report");
        backend.put(29, 1, form);
        GradeListDetailsActivity details = open("13800000002", 1, R.id.ll_student_report);
        EvalHost.waitText(details, R.id.tv_name, "小明");
        assertEquals("2024上期末", text(details, R.id.tv_grade));
        assertEquals(0, ((RecyclerView) details.findViewById(R.id.elv_firstlist)).getAdapter().getItemCount());
    }

    /** A parent with two children switches child on the knowledge-point screen: the chosen child's data is asked for, its pages replace the first child's, and a subject picked there is asked for that child. */
    @Test
    public void subjectAssessment_parentSwitchesChild_asksForThatChild() throws Exception {
        // The answer keyed by stu_uid 30002 carries a subject_list; the plain answer serves the
        // first load for 30001.
        backend.put(29, 12, new JSONObject("{\"stu_uid\":30002}"), new JSONObject("{\"stu_uid\":30002,\"stu_name\":\"小红\",\"list\":[{\"subject_id\":1,\"subject_name\":\"数学\",\"question_num\":10,\"list\":[]}],\"study_result_analysis\":\"小红的历次成绩\","
                + "\"subject_list\":[{\"id\":2,\"name\":\"语文\"}],\"stu_list\":[{\"stu_uid\":30001,\"stu_name\":\"小明\"},{\"stu_uid\":30002,\"stu_name\":\"小红\"}]}"));
        backend.put(29, 12, new JSONObject("{\"stu_uid\":30001,\"stu_name\":\"小明\",\"list\":[],\"study_result_analysis\":\"小明的历次成绩\","
                + "\"stu_list\":[{\"stu_uid\":30001,\"stu_name\":\"小明\"},{\"stu_uid\":30002,\"stu_name\":\"小红\"}]}"));
        SubjectAssessmentDataActivity data = open("13800000002", 1, R.id.ll_subject_assessment);
        sent(backend, 29, 12);
        // For a parent with two children the change marker next to the head is shown, and tapping
        // the head opens the child picker.
        assertEquals(View.VISIBLE, data.findViewById(R.id.imageView_change_head).getVisibility());
        StandIn.tap(data.findViewById(R.id.imageView_head));
        android.widget.PopupWindow picker = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView children = (RecyclerView) picker.getContentView().findViewById(R.id.child_list_recycler_pop);
        // Row 1 of the picker is the second child, 小红.
        StandIn.tap(StandIn.row(children, 1));
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.requests(29, 12).size() == 2;
            }
        });
        assertEquals(30002, backend.requests(29, 12).get(1).context().getLong("stu_uid"));
        assertEquals("小红", text(data, R.id.text_student_name));
        // The pager's second page (历次成绩对比) now shows the second child's history.
        final ViewPager pages = (ViewPager) data.findViewById(R.id.view_pager_knowllege);
        // Every attached history WebView's last URL is collected, and the list must be exactly the
        // second child's analysis string, so a page still holding 小明's history keeps the wait
        // going.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> shown = new ArrayList<>();
                for (int i = 0; i < pages.getChildCount(); i++) {
                    View history = pages.getChildAt(i).findViewById(R.id.student_data_history);
                    if (history != null) shown.add(shadowOf((WebView) history).getLastLoadedUrl());
                }
                return shown.equals(Collections.singletonList("小红的历次成绩"));
            }
        });
        // A subject pick on the new knowledge page asks for the picked child, not the first one.
        View subjectPick = null;
        // The subject button of the page on the screen is used; if none is shown, the pager's own
        // findViewById supplies the first match instead.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View left = pages.getChildAt(i).findViewById(R.id.assessment_layout_left);
            if (left != null && left.isShown()) subjectPick = left;// the page on the screen
        }
        StandIn.tap(subjectPick != null ? subjectPick : pages.findViewById(R.id.assessment_layout_left));
        RecyclerView subjects = (RecyclerView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_recycle);
        // Row 0 of the popup is 语文 with id 2 from the second child's subject_list, hence
        // subject_id 2 is expected together with stu_uid 30002.
        StandIn.tap(StandIn.row(subjects, 0).findViewById(R.id.pop_layout_relative));
        StandIn.waitFor(() -> backend.requests(29, 12).size() == 3);
        assertEquals(30002, backend.requests(29, 12).get(2).context().getLong("stu_uid"));
        assertEquals(2, backend.requests(29, 12).get(2).context().getInt("subject_id"));
    }
}
