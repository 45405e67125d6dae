/*
 * Runs the audition-video flow through the UI and then judges it only by what the backend recorded
 * and what the cache directory holds. The coach hub is opened for a teacher with status 1 and
 * teacher_id 77, and the picker the add button starts is answered with one VideoBean. The 25/58
 * request, the PUT upload and the original file are then checked against each other.
 */
package garneRio.EduYunClient.live;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_live.entity.VideoBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.video.AuditionVideoActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Audition video: a certified teacher picks a video on 试听视频; it is compressed (the
 * host's compressVideo), the compressed file goes to OSS "live/" and its name to 25/58; the
 * original is removed once compressed.
 */
@RunWith(RobolectricTestRunner.class)
public class AuditionVideoTest {

    @Test
    public void auditionVideo_compressedUploaded_andItsNameSent() throws Exception {
        BackendStandIn backend = StandIn.backend();
        // The success reply for 25/58 is registered before the flow starts, because the test goes
        // on only once that request has been recorded.
        backend.put(25, 58, new JSONObject().put("res", 1));
        LineCoachActivity coach = LiveHost.openCoach(backend, "13800000001", "{\"teacher_id\":77,\"status\":1,\"popup_status\":2}");
        final TextView authent = (TextView) coach.findViewById(R.id.authent_tv);
        // Waiting for the passed-certification text means the teacher reply has been applied, so
        // teacher_id 77 is known before the audition screen opens.
        StandIn.waitFor(() -> "认证通过".equals(authent.getText().toString()));
        StandIn.tap(coach.findViewById(R.id.rl_audition_video));
        AuditionVideoActivity audition = StandIn.follow(coach);
        StandIn.tap(audition.findViewById(R.id.btn_add_video));
        // The add tap starts an activity for result, and its intent is kept so that receiveResult
        // below answers that same request.
        Intent select = shadowOf(audition).getNextStartedActivityForResult().intent;

        // Known bytes are written so that the uploaded object can be compared byte for byte and
        // the file's removal checked afterwards.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lesson.mp4");
        byte[] bytes = "a short lesson video".getBytes("UTF-8");
        FileOutputStream out = new FileOutputStream(video);
        out.write(bytes);
        out.close();
        // the device's decoder: the first frame of the picked video and of its compressed copy
        for (String path : new String[]{video.getAbsolutePath(), video.getAbsolutePath().replace(".mp4", "_c.mp4")}) {
            ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(path), 0,
                    android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888));
        }
        VideoBean bean = new VideoBean();
        bean.setPath(video.getAbsolutePath());
        shadowOf(audition).receiveResult(select, Activity.RESULT_OK,
                new Intent().putExtra("videos", new ArrayList<>(Arrays.asList(bean))));

        StandIn.waitFor(() -> !backend.requests(25, 58).isEmpty());
        JSONObject sent = backend.requests(25, 58).get(0).context();
        assertEquals(77, sent.getInt("teacher_id"));
        // Keeps the last PUT among all recorded requests; if none was sent, put stays null and the
        // next assertion fails.
        BackendStandIn.Request put = null;
        for (BackendStandIn.Request r : backend.requests()) {
            if ("PUT".equals(r.method)) put = r;
        }
        assertTrue(put.path, put.path.startsWith("eduyunclient/live/"));
        // The uploaded key must end with the show_video value sent in 25/58, which ties the upload
        // to the name the server receives.
        assertTrue(put.path + " vs " + sent, put.path.endsWith(sent.getString("show_video")));
        assertArrayEquals(bytes, backend.object(put.path));
        assertFalse(video.exists());
    }
}
