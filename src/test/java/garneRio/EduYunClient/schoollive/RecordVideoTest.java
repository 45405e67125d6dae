/*
 * Drives the school-live record route under Robolectric, with a fresh backend created for each
 * test. chooseRecord walks from the home to the select screen and picks 录制视频 in the dialog panel.
 * record() first adds a camera and the needed permissions, then runs the count-down, stops the
 * recording and returns the confirm screen. The recorded file's path travels as the "IntentData"
 * extra from screen to screen, and each test reads it back to check the upload, the deletion or
 * the refusal.
 */
package garneRio.EduYunClient.schoollive;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLiveHomeActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SelectLiveActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.record.LiveRecordActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.record.LiveRecordConfirmActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.record.RecordEndUploadActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The record route: "go live" → "录制视频" → count-down → recording → stop → confirm →
 * title → OSS upload → 27/5; a recording thrown away, and a phone without a camera.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordVideoTest {
    /**
     * Replaced in setUp before every test, so queued replies and recorded requests never carry
     * over from one test to the next.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /** The select screen of an approved anchor, its "录制视频" entry chosen. */
    private SelectLiveActivity chooseRecord() throws Exception {
        // applyStatus 1 gives the approved-anchor home that the 录制视频 entry needs; the camera-less
        // test reaches the refusal through this same path.
        SchoolLiveHomeActivity live = SchoolLiveHomeTest.openHome(backend, 1);
        StandIn.tap(live.findViewById(R.id.home_select_live));
        LiveHost.waitStarted(live);
        SelectLiveActivity select = LiveHost.follow(live);
        StandIn.tap(select.findViewById(R.id.home_select_lubo));
        // The lubo tap opens a dialog panel; the latest dialog is taken and its decor view
        // searched by text, because the entry is found by its label rather than by an id.
        Dialog panel = ShadowDialog.getLatestDialog();
        StandIn.tap(LiveHost.find(panel.getWindow().getDecorView(), "录制视频"));
        return select;
    }

    /** Records through the count-down and stops: returns the confirm screen, the recorded file given content and a first frame. */
    private LiveRecordConfirmActivity record() throws Exception {
        // Camera 0 and both permissions must be in place before chooseRecord, or the select screen
        // refuses as in record_withoutACamera_isRefused and no recorder is started.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        SelectLiveActivity select = chooseRecord();
        // The select screen finishes as it hands over to the recorder, so follow reads the
        // recorder from the select screen.
        assertTrue(select.isFinishing());
        LiveRecordActivity recorder = LiveHost.follow(select);
        assertEquals("3", ((TextView) recorder.findViewById(R.id.text_count_down)).getText().toString());
        // The count-down starts at "3"; 4500 ms covers its three seconds with room to spare, after
        // which the count-down layout is gone and the recording state shows.
        StandIn.advance(4500);
        assertEquals(View.GONE, recorder.findViewById(R.id.layout_count_down).getVisibility());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.layout_record_state).getVisibility());
        StandIn.tap(recorder.findViewById(R.id.image_stop_record));
        assertTrue(recorder.isFinishing());
        Intent confirm = shadowOf(recorder).peekNextStartedActivity();
        // The confirm intent's "IntentData" is the recorded file's path; the same key carries it
        // on to the upload screen.
        String path = confirm.getStringExtra("IntentData");
        // The recorder stand-in leaves an empty file: give it the bytes a recording would hold.
        FileOutputStream out = new FileOutputStream(path);
        out.write(new byte[2048]);
        out.close();
        // Registers a 16 by 9 frame at time 0 for this path; the upload test expects the uploaded
        // key to end in "_16_9.mp4", matching this frame's size.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(path), 0, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        return LiveHost.follow(recorder);
    }

    @Test
    public void recorded_confirmed_titled_isUploadedAndPublished() throws Exception {
        // The 27/5 reply is queued before recording starts, so that the publish step gets res 1
        // and shows its success toast.
        backend.put(27, 5, new JSONObject("{\"res\":1}"));
        LiveRecordConfirmActivity confirm = record();
        String path = confirm.getIntent().getStringExtra("IntentData");
        StandIn.tap(confirm.findViewById(R.id.fl_title_right));
        RecordEndUploadActivity upload = LiveHost.follow(confirm);
        // The path reaches the upload screen unchanged from the confirm screen.
        assertEquals(path, upload.getIntent().getStringExtra("IntentData"));
        assertEquals("录制结束请补充资料", ((TextView) upload.findViewById(R.id.text_video_label)).getText().toString());
        assertEquals(View.VISIBLE, upload.findViewById(R.id.text_save_local).getVisibility());

        StandIn.type((EditText) upload.findViewById(R.id.live_title), "课间操");
        StandIn.tap(upload.findViewById(R.id.text_upload_confirm));
        LiveHost.waitToast("上传成功");
        // The first 27/5 request carries the typed title as "name" and the uploaded object's key
        // as "file_name".
        JSONObject sent = backend.requests(27, 5).get(0).context();
        assertEquals("课间操", sent.getString("name"));
        String key = sent.getString("file_name");
        assertTrue(key.endsWith("_16_9.mp4"));
        // The backend must hold an object under the audio prefix plus that key, which ties the
        // published key to an actual upload.
        assertNotNull(backend.object("eduyunclient/schoollive/audio/" + key));
    }

    /** Back on the confirm screen asks first; confirming throws the recording away (its file deleted). */
    @Test
    public void recorded_discardedOnTheConfirmScreen_isDeleted() throws Exception {
        LiveRecordConfirmActivity confirm = record();
        File video = new File(confirm.getIntent().getStringExtra("IntentData"));
        // Back does not leave at once: it opens a question dialog, and the file still exists until
        // the user confirms.
        confirm.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定放弃该视频吗?", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        assertTrue(video.exists());
        StandIn.tap(ask.findViewById(R.id.confirm));
        assertFalse(video.exists());
        assertTrue(confirm.isFinishing());
        // Discarding starts no further screen.
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void record_withoutACamera_isRefused() throws Exception {
        // No camera info and no permissions are set up here, so the select screen shows a toast
        // and starts nothing.
        SelectLiveActivity select = chooseRecord();
        assertEquals("本客户端不支持该功能!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());
    }
}
