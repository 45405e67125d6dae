/*
 * Follows a teacher from the homework centre through a multi-class homework's statistics to one
 * student's answer. The teacher marks the answer picture, writes an annotation and submits it with
 * 21/85. Every reply on the path is seeded up front, and the answer JPEG is stored first so its
 * address can be served. Each step taps a view and follows the started activity, except
 * HomeworkCorrectActivity: it is built from the intent started for a result, and its result is
 * handed back to the answer screen by hand. The final checks read the 21/85 request and the
 * uploaded marked picture.
 */
package garneRio.EduYunClient.homeschool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.correct.HomeworkCorrectActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkDetailActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkMoreDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.LookResultNoNotationActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.NeedSubmitLookResultActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.NeedSubmitMoreClassActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.work_revision.HomeworkCenterActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The teacher opens a multi-class homework's statistics, a class, a student's answer,
 * marks its picture (HomeworkCorrectActivity), writes the annotation (SubmitNotationDialog) and
 * submits it (21/85).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkCorrectTest {

    @Test
    public void teacher_marksAStudentsAnswerAndSubmitsTheAnnotation() throws Exception {
        BackendStandIn backend = StandIn.backend();
        // The answer address and the stored path both end in /eduyunclient/answer/30001.jpg, so
        // the address used in mes_pic serves the JPEG putPicture stores.
        String answer = backend.url() + "/eduyunclient/answer/30001.jpg";
        putPicture(backend, "/eduyunclient/answer/30001.jpg");
        backend.put(21, 76, new JSONObject("{\"can_publish\":1,\"list\":[{\"order_id\":7,\"mes_send_id\":70,\"mes_get_id\":71,"
                + "\"res\":1,\"title\":\"口算练习\",\"uid_send\":20001,\"mes_pic\":\"" + answer + "\",\"suffix\":\"\"}]}"));
        // The first 21/80 put pairs mes_get_id 72 with the student's submission (mes_status 4, the
        // answer picture). The second put has no such object and holds the homework's own detail
        // with is_muti_class 1.
        backend.put(21, 80, new JSONObject("{\"mes_get_id\":72}"), new JSONObject("{\"res\":1,\"child_name\":\"小明\","
                + "\"title\":\"口算练习\",\"content\":\"答案见图\",\"mes_status\":4,\"date\":\"2024-03-02\",\"mes_pic\":\"" + answer + "\"}"));
        backend.put(21, 80, new JSONObject("{\"res\":1,\"uid_send\":20001,\"title\":\"口算练习\",\"content\":\"第3页\",\"is_muti_class\":1}"));
        // 21/83 holds one grade with one class. The grade list therefore has one group, and after
        // expanding it, flat item 1 is that class.
        backend.put(21, 83, new JSONObject("{\"need_commit\":1,\"all\":2,\"did\":1,\"didnot\":1,\"marked\":0,\"grade_list\":[{\"grade_id\":1,"
                + "\"grade_name\":\"一年级\",\"count\":1,\"class_list\":[{\"class_id\":1001,\"class_name\":\"一年级1班\",\"count\":1}]}]}"));
        // 21/84 lists a single student with mes_get_id 72, which the 21/85 request must carry
        // later.
        backend.put(21, 84, new JSONObject("{\"need_commit\":1,\"all\":1,\"did\":1,\"class_name\":\"一年级1班\",\"list\":[{\"order_id\":1,"
                + "\"mes_get_id\":72,\"uid_child\":30001,\"real_name\":\"张家长\",\"child_real_name\":\"小明\",\"tag_status\":0,\"button_status\":3}]}"));
        backend.put(21, 85, new JSONObject("{\"res\":1,\"reason\":\"批注成功\"}"));

        HomeFragmentActivity home = StandIn.login("13800000001");
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.HOMEWORK_CENTER);
        HomeworkCenterActivity centre = StandIn.follow(home);
        View row = StandIn.row((RecyclerView) centre.findViewById(R.id.recycler_homework), 0);
        RecyclerView pictures = row.findViewById(R.id.rlv_pic);
        // One address in mes_pic gives exactly one picture in the row's strip.
        assertEquals(1, pictures.getAdapter().getItemCount());
        StandIn.tap(StandIn.row(pictures, 0));// HomeworkListPicAdapter: a picture opens the row
        HomeworkDetailActivity detail = StandIn.follow(centre);
        Screens.waitText(detail, R.id.homework_detail_content, "第3页");

        StandIn.tap(detail.findViewById(R.id.iv_tongji));
        NeedSubmitMoreClassActivity classes = Screens.follow(detail);
        // The class statistics request carries mes_send_id 70 from the list row.
        assertEquals(70, Screens.sent(backend, 21, 83).context().getInt("mes_send_id"));
        ExpandableListView grades = classes.findViewById(R.id.elv_lookresult);
        assertEquals(1, grades.getExpandableListAdapter().getGroupCount());
        StandIn.tapItem(grades, 0);// the grade opens its classes
        // Tapping flat position 1, the class under the expanded grade, opens its results, asked
        // for with class_id 1001.
        StandIn.tapItem(grades, 1);
        NeedSubmitLookResultActivity results = Screens.follow(classes);
        JSONObject asked = Screens.sent(backend, 21, 84).context();
        assertEquals(1001, asked.getInt("class_id"));

        // On this row, whose button_status is 3, iv_remind opens the answer screen. In
        // HomeworkTest, a row with button_status 4 sends 21/86 instead.
        StandIn.tap(StandIn.row((RecyclerView) results.findViewById(R.id.recycler_lookresult), 0).findViewById(R.id.iv_remind));
        LookResultNoNotationActivity look = Screens.follow(results);
        Screens.waitText(look, R.id.tv_submit_content, "答案见图");
        GridView answers = look.findViewById(R.id.gv_submit_ImageGv);
        StandIn.tapItem(answers, 0);
        // Tapping the answer picture starts HomeworkCorrectActivity for a result, and the same
        // intent builds the marking screen.
        Intent correct = shadowOf(look).getNextStartedActivityForResult().intent;
        HomeworkCorrectActivity marking = Robolectric.buildActivity(HomeworkCorrectActivity.class, correct).setup().get();
        // The index reads 1/1, the first of one picture.
        assertEquals("1/1", ((TextView) marking.findViewById(R.id.tv_correct_index)).getText().toString());
        View canvas = marking.findViewById(R.id.correct_view);
        StandIn.waitFor(() -> canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));// the picture is in
        // An up event 10 ms later at (20, 20) ends a stroke begun at (5, 5).
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 20, 20, 0));
        // Confirming finishes the marking screen with a result intent. That intent is delivered to
        // the answer screen against the original request intent, which puts one picture in the
        // postil grid.
        StandIn.tapRight(marking);
        assertTrue(marking.isFinishing());
        Intent marked = shadowOf(marking).getResultIntent();
        shadowOf(look).receiveResult(correct, Activity.RESULT_OK, marked);
        assertEquals(1, ((GridView) look.findViewById(R.id.gv_postil_gridview)).getAdapter().getCount());

        // Tapping the annotation field opens the notation dialog, and its confirm copies the typed
        // text into tv_content.
        StandIn.tap(look.findViewById(R.id.edit_postil_content));
        Dialog notation = ShadowDialog.getLatestDialog();
        StandIn.type((EditText) notation.findViewById(R.id.et_notation), "第2题再想想");
        StandIn.tap(notation.findViewById(R.id.tv_notation_sure));
        assertEquals("第2题再想想", ((TextView) look.findViewById(R.id.tv_content)).getText().toString());

        Thread.sleep(250);
        StandIn.tap(look.findViewById(R.id.button_postil));
        // Submitting asks for confirmation first, and confirm sends 21/85.
        Screens.tapDialog(R.id.confirm);
        // 21/85 carries the student's mes_get_id 72, the annotation text, is_only_save 0 and the
        // marked picture's key in mes_pic.
        JSONObject sent = Screens.sent(backend, 21, 85).context();
        assertEquals(72, sent.getInt("mes_get_id"));
        assertEquals("第2题再想想", sent.getString("content"));
        assertEquals(0, sent.getInt("is_only_save"));
        // The marked picture is stored under upload_homework/101/teacher/, where 101 is the
        // login's school id, with mes_pic as its key.
        assertTrue(backend.object("eduyunclient/upload_homework/101/teacher/" + sent.getString("mes_pic")).length > 0);
        Screens.waitToast("批注成功");
        // After the success toast, the answer screen starts HomeworkMoreDetailsActivity and
        // finishes.
        assertEquals(HomeworkMoreDetailsActivity.class.getName(),
                shadowOf(look).getNextStartedActivity().getComponent().getClassName());
        assertTrue(look.isFinishing());
    }

    /** Stores a student's answer picture on the backend stand-in, as the parent's upload left it. */
    private static void putPicture(BackendStandIn backend, String path) throws Exception {
        // A 40×40 JPEG at quality 90. The address returned by upload is ignored, because the test
        // builds it from backend.url().
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        StandIn.upload(backend, path, jpeg.toByteArray());
    }
}
