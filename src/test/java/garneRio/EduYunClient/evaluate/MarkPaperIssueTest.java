/*
 * Robolectric tests drive MarkPaperDetailActivity, the screen for marking one exam subject's
 * papers, against a BackendStandIn scripted by request path. Each test registers its replies
 * first. openPaperDetail then logs in, sets the marking key and builds the activity from intent
 * data holding exam_subject_id 88. Progress is observed through the recorded requests, counted by
 * has and count, and EvalHost.settle follows each wait so pending UI work runs before the
 * assertions. The first test also works the question menu and the issue dialog's spinner. The
 * second checks where marking starts when the server holds no mark record.
 */
package garneRio.EduYunClient.evaluate;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityMarkDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkPaperDetailActivity;
import garneRio.EduYunClient.plugin.plugin_mark.view.IssueSpinner;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Legacy native marking, hosted by nothing: the paper detail, started as the marking
 * list (MarkPaperFragment) would start it, lists its questions; the issue button offers the
 * server's issue types in the dialog's spinner and the chosen one is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkPaperIssueTest {

    @Test
    public void paperDetail_listsQuestions_andIssueTypeChosenIsSent() throws Exception {
        final BackendStandIn backend = StandIn.backend();
        // Two papers: 61 covers questions 1 to 3 with 1 of 4 finished, and 62 covers question 4
        // alone. mark_record points at paper 61, so the screen opens on that range.
        backend.putPath("api/MobileServer/ExamDistributionDetail", new JSONObject("{\"error_code\":0,\"result\":{\"data\":["
                + "{\"exam_pager_pic_id\":61,\"status\":0,\"question_no_start\":1,\"question_no_end\":3,\"total_count\":4,\"finished_count\":1,\"current_student_uid\":30001},"
                + "{\"exam_pager_pic_id\":62,\"status\":0,\"question_no_start\":4,\"question_no_end\":4,\"total_count\":4,\"finished_count\":0}],"
                + "\"mark_record\":[{\"exam_pager_pic_id\":61,\"student_uid\":30001}]}}"));
        // One student's answer to question 1; its picture URL is built from backend.url(), so the
        // image request also goes to the BackendStandIn.
        backend.putPath("api/MobileServer/ExamQuestionStudentNumListAndQuestionDetail", new JSONObject("{\"error_code\":0,\"result\":{\"data\":["
                + "{\"student_uid\":30001,\"status\":1,\"row_index\":1,\"isgood\":0,\"score\":3,"
                + "\"answer_list\":[{\"question_no\":\"1\",\"max_score\":5,\"score\":3,\"answer_pic\":\"" + backend.url() + "/answer/30001.png\"}]}]}}"));
        // Two issue types; the spinner shows the first by default, and the test later picks the
        // second.
        backend.putPath("api/MobileServer/EnumPagerProblemTypeList", new JSONObject("{\"error_code\":0,\"result\":{\"data\":["
                + "{\"id\":1,\"name\":\"字迹不清\"},{\"id\":2,\"name\":\"答题卡错位\"}]}}"));
        // An empty reason with error_code 0 is the success reply that leads to the confirmation
        // toast.
        backend.putPath("api/MobileServer/ExamPagerProblemAdd", new JSONObject("{\"error_code\":0,\"reason\":\"\"}"));
        MarkPaperDetailActivity detail = openPaperDetail();

        // The header is derived from paper 61's question_no_start 1 and question_no_end 3.
        EvalHost.waitText(detail, R.id.text_problem_num, "第1-3题");
        RecyclerView questions = (RecyclerView) detail.findViewById(R.id.recycler_problem_num_select);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return has(backend, "ExamQuestionStudentNumListAndQuestionDetail");
            }
        });
        // Settling after the wait lets the student list be bound before the menu is opened.
        EvalHost.settle();
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));// frames 16 ms apart, so the menu's fade ends as the clock moves
        StandIn.tap(detail.findViewById(R.id.layout_problem_num));// the question menu opens
        // Moving the clock 200 ms at 16 ms frames lets the menu's fade run to its end before row 0
        // is fetched.
        StandIn.advance(200);
        View first = StandIn.row(questions, 0);
        assertEquals("第1-3题", EvalHost.text(first, R.id.text_problem_num));
        StandIn.tap(first);// the first question again: its students are asked for anew
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly two: one request when the screen opened, and one from tapping the first
                // question again.
                return count(backend, "ExamQuestionStudentNumListAndQuestionDetail") == 2;
            }
        });
        EvalHost.settle();
        // Two items, one for each paper in the distribution reply.
        assertEquals(2, questions.getAdapter().getItemCount());
        // The progress label is built from paper 61's finished_count 1 and total_count 4.
        assertEquals("已阅1/4", EvalHost.text(detail, R.id.text_menu_mark_progress));

        StandIn.tap(detail.findViewById(R.id.img_issue_paper));
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();// the issue dialog, after the question's loading one
                return latest != null && latest.isShowing() && latest.findViewById(R.id.spinner_reason_select) != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        IssueSpinner spinner = (IssueSpinner) dialog.findViewById(R.id.spinner_reason_select);
        // The dialog starts on the first issue type, and its adapter holds both types from the
        // reply.
        assertEquals("字迹不清", spinner.getText().toString());
        assertEquals(2, spinner.getAdapter().getCount());
        StandIn.tap(spinner);
        assertTrue(spinner.isPopupShowing());
        // The popup's list is taken from the application shadow's latest ListPopupWindow; item 1
        // is the second issue type.
        StandIn.tapItem(shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView(), 1);
        assertEquals("答题卡错位", spinner.getText().toString());
        StandIn.tap(dialog.findViewById(R.id.dialog_confirm));
        // The success toast is awaited first, so the add request has been recorded by the time it
        // is checked.
        EvalHost.waitToast("问题卷设置成功");
        assertTrue(has(backend, "ExamPagerProblemAdd"));
    }

    @Test
    public void paperDetail_noMarkRecordYet_startsAtFirstQuestion() throws Exception {
        final BackendStandIn backend = StandIn.backend();
        // With an empty mark_record, the screen has no paper to resume and must pick where to
        // start by itself.
        backend.putPath("api/MobileServer/ExamDistributionDetail", new JSONObject("{\"error_code\":0,\"result\":{\"data\":["
                + "{\"exam_pager_pic_id\":61,\"status\":0,\"question_no_start\":1,\"question_no_end\":3,\"total_count\":4,\"finished_count\":0},"
                + "{\"exam_pager_pic_id\":62,\"status\":0,\"question_no_start\":4,\"question_no_end\":4,\"total_count\":4,\"finished_count\":0}],"
                + "\"mark_record\":[]}}"));// nobody has started marking this subject
        // status 0 and no score mark this student as not yet marked.
        backend.putPath("api/MobileServer/ExamQuestionStudentNumListAndQuestionDetail", new JSONObject("{\"error_code\":0,\"result\":{\"data\":["
                + "{\"student_uid\":30001,\"status\":0,\"row_index\":1,\"isgood\":0,"
                + "\"answer_list\":[{\"question_no\":\"1\",\"max_score\":5,\"answer_pic\":\"" + backend.url() + "/answer/30001.png\"}]}]}}"));
        // Only MarkRecordAdd is awaited below: the screen records its first paper itself when no
        // record exists.
        backend.putPath("api/MobileServer/MarkRecordAdd", new JSONObject("{\"error_code\":0}"));
        MarkPaperDetailActivity detail = openPaperDetail();

        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return has(backend, "MarkRecordAdd");// the first question's students came and its first paper is recorded
            }
        });
        EvalHost.settle();
        // A single student-list request shows that starting at the first question does not ask for
        // it twice.
        assertEquals(1, count(backend, "ExamQuestionStudentNumListAndQuestionDetail"));
        assertEquals("第1-3题", EvalHost.text(detail, R.id.text_problem_num));
        // Here finished_count is 0 out of total_count 4.
        assertEquals("已阅0/4", EvalHost.text(detail, R.id.text_menu_mark_progress));
    }

    /** The teacher logs in and opens subject 88's marking screen. */
    private static MarkPaperDetailActivity openPaperDetail() throws Exception {
        HomeFragmentActivity home = StandIn.login("13800000001");
        BaseData.getInstance(home).login_key_mark = "mk-1";
        ActivityMarkDetailIntentData data = new ActivityMarkDetailIntentData();
        data.exam_subject_id = 88;
        Intent intent = new Intent(home, MarkPaperDetailActivity.class).putExtra("IntentData", data);
        // setup() runs create, start, resume and visible, so the screen's first requests are under
        // way when this returns.
        return Robolectric.buildActivity(MarkPaperDetailActivity.class, intent).setup().get();
    }

    private static boolean has(BackendStandIn backend, String call) {
        return count(backend, call) > 0;
    }

    /**
     * Counts recorded requests whose path is the MobileServer prefix plus the call name; requests
     * on other paths are ignored, and zero means the call was never made.
     */
    private static int count(BackendStandIn backend, String call) {
        int count = 0;
        for (BackendStandIn.Request request : backend.requests()) {
            if (request.path.equals("api/MobileServer/" + call)) count++;
        }
        return count;
    }
}
