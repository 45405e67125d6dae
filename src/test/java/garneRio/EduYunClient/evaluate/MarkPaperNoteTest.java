/*
 * Loads a 40x30 white answer picture from the backend into the PaintView of
 * MarkPaperDetailActivity, draws a note on it, marks it good and scores it. The app-wide paper
 * list is reset to one row whose id equals exam_subject_id, and the intent's index 0 points at
 * that row. After submitting, the upload under eduyunclient/answercard/oss- must come before
 * ExamStudentAnswerScore in the recorded requests. The progress must then move on, with the stroke
 * and the note tool cleared.
 */
package garneRio.EduYunClient.evaluate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityMarkDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkPaperDetailActivity;
import garneRio.EduYunClient.plugin.plugin_mark.view.patinView.PaintView;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Legacy native marking, hosted by nothing: the student's answer picture loads into
 * the marking view (PaintView); the teacher draws a note on it, marks it a good answer (the badge
 * drawn in through ImageUtil), scores it and submits: the noted picture is uploaded under
 * answercard/ before the score is sent, and the progress moves on.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkPaperNoteTest {

    @Test
    public void teacherNotesMarksGoodAndScores_notedPictureUploadedThenScoreSent() throws Exception {
        final BackendStandIn backend = StandIn.backend();
        // The picture is put first, so its address can be written into the question reply.
        String answer = putPicture(backend, "/answer/30001.png");
        // One group, question 2, with 0 of 2 finished, so the progress starts at 已阅0/2.
        backend.putPath("api/MobileServer/ExamDistributionDetail", new JSONObject("{\"error_code\":0,\"result\":{\"data\":["
                + "{\"exam_pager_pic_id\":61,\"status\":0,\"question_no_start\":2,\"question_no_end\":2,\"total_count\":2,\"finished_count\":0}],"
                + "\"mark_record\":[{\"exam_pager_pic_id\":61,\"student_uid\":30001}]}}"));
        // The student has status 0 and no score, and the answer picture is the one put above.
        backend.putPath("api/MobileServer/ExamQuestionStudentNumListAndQuestionDetail", new JSONObject("{\"error_code\":0,\"result\":{\"data\":["
                + "{\"student_uid\":30001,\"status\":0,\"row_index\":1,\"isgood\":0,"
                + "\"answer_list\":[{\"question_no\":\"2\",\"max_score\":5,\"answer_pic\":\"" + answer + "\"}]}]}}"));
        // Replies for the mark record, the good mark and the score, each answering error_code 0.
        backend.putPath("api/MobileServer/MarkRecordAdd", new JSONObject("{\"error_code\":0}"));
        backend.putPath("api/MobileServer/ExamAnswerGoodMark", new JSONObject("{\"error_code\":0}"));
        backend.putPath("api/MobileServer/ExamStudentAnswerScore", new JSONObject("{\"error_code\":0}"));
        HomeFragmentActivity home = StandIn.login("13800000001");
        BaseData.getInstance(home).login_key_mark = "mk-1";
        MarkPaperListResponse.Paper paper = new MarkPaperListResponse().new Paper();// the marking list's row, as MarkPaperFragment keeps it
        paper.id = 88;
        // The app-wide list is cleared, so index 0 is this paper.
        EduYunClientApp.getInstance(home).getPaperList().clear();
        EduYunClientApp.getInstance(home).addPaperList(paper);
        ActivityMarkDetailIntentData data = new ActivityMarkDetailIntentData();
        data.exam_subject_id = 88;
        // Index 0 selects the single row added above, whose id, 88, equals exam_subject_id.
        data.exam_subject_index = 0;
        Intent intent = new Intent(home, MarkPaperDetailActivity.class).putExtra("IntentData", data);
        final MarkPaperDetailActivity detail = Robolectric.buildActivity(MarkPaperDetailActivity.class, intent).setup().get();

        final PaintView paperView = detail.findViewById(R.id.img_problem_paper_small);
        StandIn.waitFor(() -> paperView.getBitmap(false) != null);// the answer picture is in
        EvalHost.settle();
        // The bitmap keeps the picture's own width of 40.
        assertEquals(40, paperView.getBitmap(false).getWidth());
        assertEquals("已阅0/2", EvalHost.text(detail, R.id.text_menu_mark_progress));

        // Selecting the note tool makes touches on the view draw strokes.
        StandIn.tap(detail.findViewById(R.id.img_note_paint));
        assertTrue(detail.findViewById(R.id.img_note_paint).isSelected());
        // The paper shows on the screen fitted to the view (PaintView: fit scale, centred), so the
        // finger goes where the picture's points (10,10), (20,15) and (30,25) are shown.
        assertTrue("the paper shows", paperView.getWidth() > 0 && paperView.getHeight() > 0);
        // Computes the fit scale and the centring offsets. For example, a 400x300 view gives a fit
        // of 10 with offsets 0, so picture point (10,10) is touched at (100,100); an 800x300 view
        // gives a fit of 10 with left offset 200.
        float fit = Math.min(paperView.getWidth() / 40f, paperView.getHeight() / 30f);
        float left = (paperView.getWidth() - 40 * fit) / 2;
        float top = (paperView.getHeight() - 30 * fit) / 2;
        long t = SystemClock.uptimeMillis();
        // Down, move and up, 10 ms apart, make one stroke through three picture points.
        paperView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left + 10 * fit, top + 10 * fit, 0));
        paperView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, left + 20 * fit, top + 15 * fit, 0));
        paperView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, left + 30 * fit, top + 25 * fit, 0));
        // drawShaped reports that a stroke is held on the view.
        assertTrue(paperView.drawShaped());

        // Tapping good sends ExamAnswerGoodMark, and the icon switches to the selected drawable
        // once that call is answered.
        StandIn.tap(detail.findViewById(R.id.img_good_paper));
        final ImageView good = detail.findViewById(R.id.img_good_paper);
        StandIn.waitFor(() -> shadowOf(good.getDrawable()).getCreatedFromResId() == R.drawable.icon_good_paper_select);// ExamAnswerGoodMark answered
        EvalHost.settle();
        // Robolectric's shadow bitmap records draw calls as text, which is searched for the badge
        // and the note's path.
        String marked = shadowOf(paperView.getBitmap(false)).getDescription();// what was drawn into the picture
        assertTrue(marked, marked.contains("drawable/icon_good") && marked.contains("at (12,4)"));// the good badge, top right (ImageUtil)
        // The path must start at about (10,10), allowing float error on either side of 10.
        assertTrue(marked, marked.matches("(?s).*Path \\[Point\\((9\\.99\\d*|10\\.0\\d*),(9\\.99\\d*|10\\.0\\d*),MOVE_TO\\).*"));// the note stays on it, where it was drawn

        View panel = detail.findViewById(R.id.layout_set_score_panel);
        // score_three picks a score of 3, and committing sends it after the upload.
        StandIn.tap(panel.findViewById(R.id.score_three));
        StandIn.tap(panel.findViewById(R.id.text_commit_score));
        StandIn.waitFor(() -> has(backend, "api/MobileServer/ExamStudentAnswerScore"));
        EvalHost.settle();
        List<BackendStandIn.Request> requests = backend.requests();
        int upload = -1;
        int score = -1;
        // Keeps the last index of each path, so the upload's index can be compared with the
        // score's.
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).path.startsWith("eduyunclient/answercard/oss-")) upload = i;
            if (requests.get(i).path.equals("api/MobileServer/ExamStudentAnswerScore")) score = i;
        }
        assertTrue("the noted picture is uploaded", upload >= 0);
        assertTrue("before the score is sent", upload < score);
        // The uploaded object must not be empty.
        assertTrue(backend.object(requests.get(upload).path).length > 0);
        EvalHost.waitText(detail, R.id.text_menu_mark_progress, "已阅1/2");
        // Once the progress has moved on, the stroke is gone and the note tool is no longer
        // selected.
        assertFalse(paperView.drawShaped());
        assertFalse(detail.findViewById(R.id.img_note_paint).isSelected());
    }

    /**
     * Looks for an exact path match among all recorded requests.
     */
    private static boolean has(BackendStandIn backend, String path) {
        for (BackendStandIn.Request request : backend.requests()) {
            if (request.path.equals(path)) return true;
        }
        return false;
    }

    /** A white 40x30 answer picture PUT on the backend stand-in, so its address serves it by GET. */
    private static String putPicture(BackendStandIn backend, String path) throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG ignores the quality argument, so the bytes decode back to the same white 40x30
        // picture.
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Returns the address the picture is served from, which goes into the question reply as
        // answer_pic.
        return StandIn.upload(backend, path, png.toByteArray());
    }
}
