/*
 * Walks from the film-review list to its new-entry form, feeds the form a 300×200 JPEG as the
 * album pick, then builds the CutPhotoActivity the form started from that very intent. Confirming
 * with the title's right button saves a picture that must be square, and its path goes back to the
 * form as the cut result. The 30/16 reply gives the contest the list shows, while 30/13 and 30/19
 * are answered with empty lists.
 */
package garneRio.EduYunClient.oa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.CutPhotoActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.FielReviewCompetedActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.FilmReviewListActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Film-review entry cover: on the new-entry form the cover picked from the album is cut to a square
 * on 编辑照片 (CutPhotoActivity) and 完成 hands the saved square back to the form.
 */
@RunWith(RobolectricTestRunner.class)
public class FilmCoverTest {

    @Test
    public void entryCover_pickedPicture_cutToASquare_backOnTheForm() throws Exception {
        BackendStandIn backend = StandIn.backend();
        backend.put(30, 16, new JSONObject("{\"res\":1,\"megagameList\":[{\"megagame_id\":3,\"megagame_name\":\"影评大赛\","
                + "\"show_competed_statues\":1,\"competedtypelist\":[{\"id\":11,\"name\":\"小学组\"}]}]}"));
        backend.put(30, 13, new JSONObject("{\"res\":1,\"ArticleList\":[]}"));
        backend.put(30, 19, new JSONObject("{\"res\":1,\"MyCompetedList\":[]}"));
        final FilmReviewListActivity list = OaHost.module("13800000001", 0, SkipActivityUtil.FILM_REVIEW);
        final TextView contest = list.findViewById(R.id.tv_select);
        // The contest name showing means 30/16 has been answered, after which the join button
        // leads to the form.
        StandIn.waitFor(() -> "影评大赛".equals(contest.getText().toString()));
        StandIn.tap(list.findViewById(R.id.iv_join));
        // The form is taken from what the list started once a start has been seen.
        OaHost.waitStarted(list);
        FielReviewCompetedActivity form = OaHost.follow(list);

        View delete = form.findViewById(R.id.shanchu);
        assertEquals(View.GONE, delete.getVisibility()); // 删除 waits for a cover
        StandIn.tap(form.findViewById(R.id.article_img));
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        // The picture is wider than tall (300×200), so a square result proves the cutter cut it
        // rather than copying it.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Handing the file back as the pick result makes the form start the cutter for result.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult cut = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(CutPhotoActivity.class.getName(), cut.intent.getComponent().getClassName());
        // The cutter gets the plain file path under IntentData, not the Uri.
        assertEquals(picture.getAbsolutePath(), cut.intent.getStringExtra("IntentData"));
        // Robolectric only records the start, so the cutter is built by hand from the recorded
        // intent.
        CutPhotoActivity cutter = org.robolectric.Robolectric.buildActivity(CutPhotoActivity.class, cut.intent).setup().get();
        // Moves the clock 100 ms so work the cutter posted while opening runs before 完成 is tapped.
        StandIn.advance(100);
        StandIn.tapRight(cutter);
        assertTrue(cutter.isFinishing());
        Intent result = shadowOf(cutter).getResultIntent();
        String path = result.getStringExtra("result_path");
        // inJustDecodeBounds reads only the size; outWidth stays non-positive when nothing
        // decodable is at the path.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        assertTrue("no picture saved at " + path, size.outWidth > 0);
        assertEquals(size.outWidth, size.outHeight);

        // The cutter's result is returned to the form as the answer to the cut request, which
        // gives the form its cover and shows 删除.
        shadowOf(form).receiveResult(cut.intent, Activity.RESULT_OK, result);
        // Tapping 删除 drops the cover, and the button hides again.
        StandIn.tap(delete);
        assertEquals(View.GONE, delete.getVisibility());
    }
}
