/*
 * Covers the upload path from an album's photo screen. Tapping add starts the picture selector for
 * a result, and the test hands back a PhotoBean list under SendPhotos. An Album_task_photoUpload
 * thread then PUTs the file to storage and asks 23/6 to add it. The tests check the stored
 * object's key, what happens when the file is missing, and how a refused add is shown.
 * openEmptyAlbum reuses AlbumTest.openMyAlbums and opens album 501 with no photos, so every cell
 * afterwards comes from the pick. Waits poll request lists or thread state because the upload runs
 * off the main thread.
 */
package garneRio.EduYunClient.media;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_photoBrowse;
import garneRio.EduYunClient.plugin.plugin_album.task.Album_task_photoUpload;
import garneRio.EduYunClient.plugin.plugin_album.view.AlbumStateImageView;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.support.bean.PhotoBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Open an album from the list, pick a photo, and it is uploaded to OSS under
 * album/&lt;id&gt;/ and then added to the album (23/6).
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumUploadTest {

    @Test
    public void pickedPhoto_uploadsToOss_thenAddsToAlbum() throws Exception {
        final BackendStandIn backend = StandIn.backend();
        // Put first: res 1 with id 9001 is the success case, where refusedPhoto_staysAsFailed uses
        // res 0.
        backend.put(23, 6, new JSONObject("{\"res\":1,\"album_photo_id\":9001,\"photo_url\":\"u\",\"photo_thumbnail_url\":\"t\"}"));
        Album_activity_photoBrowse photos = openEmptyAlbum(backend);
        // Opening the album asked 23/8 with its id.
        assertEquals(501, backend.requests(23, 8).get(0).context().getInt("album_id"));

        StandIn.tap(photos.findViewById(R.id.btn_addPhoto));
        ShadowActivity.IntentForResult pick = shadowOf(photos).getNextStartedActivityForResult();
        // The add button starts the picture selector for a result rather than picking in place.
        assertEquals(PictureSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        File file = QrScanTest.picture("photo");
        PhotoBean bean = new PhotoBean();
        bean.setPath(file.getPath());
        ArrayList<PhotoBean> picked = new ArrayList<>();
        picked.add(bean);
        // The result has the selector's shape: the picked list under SendPhotos and
        // input_picture_type_extra 0.
        Intent result = new Intent().putParcelableArrayListExtra("SendPhotos", picked).putExtra("input_picture_type_extra", 0);
        shadowOf(photos).receiveResult(pick.intent, Activity.RESULT_OK, result);

        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test waits on the 23/6 request and only then looks for the PUT that stored
                // the file.
                return !backend.requests(23, 6).isEmpty();
            }
        });
        BackendStandIn.Request put = null;
        // The last PUT among all recorded requests is taken as the photo upload.
        for (BackendStandIn.Request r : backend.requests()) {
            if ("PUT".equals(r.method)) put = r;
        }
        // The object key sits under album 501, the album the photo was picked into.
        assertTrue(put.path, put.path.startsWith("eduyunclient/album/501/"));
        assertTrue(backend.object(put.path).length > 0);
        JSONObject sent = backend.requests(23, 6).get(0).context();
        assertEquals(501, sent.getInt("album_id"));
        // photo_url is the key relative to eduyunclient/album/, so a key eduyunclient/album/501/x
        // is sent as 501/x.
        assertEquals("eduyunclient/album/" + sent.getString("photo_url"), put.path);
    }

    /** A picked photo whose file is gone is given up; the upload thread ends instead of retrying it. */
    @Test
    public void missingPhotoFile_endsTheUpload_withoutRetrying() throws Exception {
        final BackendStandIn backend = StandIn.backend();
        Album_activity_photoBrowse photos = openEmptyAlbum(backend);
        // The file is never created in the cache dir, so the upload finds nothing to send.
        pick(photos, new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg"));
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done once no upload thread is alive. A thread that kept retrying would keep this
                // false until the wait gives up.
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    if (t instanceof Album_task_photoUpload && t.isAlive()) return false;
                }
                return true;
            }
        });
        // Neither the add request nor any stored upload exists, so the photo was dropped before
        // reaching the backend.
        assertTrue(backend.requests(23, 6).isEmpty());
        assertEquals(null, MediaHost.lastUpload(backend));
    }

    /** A photo the backend refuses to add (res 0) stays in the album as a failed local photo. */
    @Test
    public void refusedPhoto_staysAsFailed() throws Exception {
        final BackendStandIn backend = StandIn.backend();
        // res 0 is the refusal.
        backend.put(23, 6, new JSONObject("{\"res\":0}"));
        final Album_activity_photoBrowse photos = openEmptyAlbum(backend);
        pick(photos, QrScanTest.picture("refused"));
        // The refusal makes the screen fetch the album again; the photo is still there, shown as failed.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two 23/8 requests are expected: one from opening the album, and one from the
                // refetch that the refusal causes.
                return !backend.requests(23, 6).isEmpty() && backend.requests(23, 8).size() == 2;
            }
        });
        final RecyclerView list = (RecyclerView) photos.findViewById(R.id.photo_show_recyclerView);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one cell, the refused photo, is in the failed state.
                return failedCells(list) == 1;
            }

            @Override
            public String toString() {
                // Describes progress, for example "failed cells 0 of 1" while the refetched list
                // has not yet marked the photo.
                return "failed cells " + failedCells(list) + " of " + list.getAdapter().getItemCount();
            }
        });
    }

    /** Cells of the album's grid that show the failed state (2). */
    static int failedCells(RecyclerView list) {
        int failed = 0;
        // Only attached children are counted, not every adapter item, so a cell outside the
        // laid-out range would be missed.
        for (int i = 0; i < list.getChildCount(); i++) {
            AlbumStateImageView cell = (AlbumStateImageView) list.getChildAt(i).findViewById(R.id.main_gridView_item_photo);
            if (cell.getState() == 2) failed++;
        }
        return failed;
    }

    /** Opens my albums and the empty album 春游 (501) from its grid. */
    private static Album_activity_photoBrowse openEmptyAlbum(BackendStandIn backend) throws Exception {
        Album_activity_albumBrowse browse = AlbumTest.openMyAlbums(backend);
        // Put before tapping the card, since the photo screen asks 23/8 as it opens. The empty
        // photos list leaves the grid with no photo cells.
        backend.put(23, 8, new JSONObject("{\"album_id\":501,\"album_name\":\"春游\",\"amaze_count\":0,\"gift_count\":0,"
                + "\"album_remark\":\"\",\"cover_photo_url\":\"\",\"cover_status\":1,\"visible_type\":2,\"album_status\":1,"
                + "\"audit_remark\":\"\",\"allow_all_upload\":1,\"allow_all_republish\":1,\"view_range\":2,\"photos\":[]}"));
        GridView grid = (GridView) browse.findViewById(R.id.gv_photoalbum);
        // Row 1 is the album card; row 0 is the new-album cell.
        MediaHost.tapRow(MediaHost.row(grid, 1));
        return StandIn.follow(browse);
    }

    /** Taps 添加 and hands back file as the picked photo, as the picture selector does. */
    private static void pick(Album_activity_photoBrowse photos, File file) {
        StandIn.tap(photos.findViewById(R.id.btn_addPhoto));
        ShadowActivity.IntentForResult pick = shadowOf(photos).getNextStartedActivityForResult();
        PhotoBean bean = new PhotoBean();
        bean.setPath(file.getPath());
        ArrayList<PhotoBean> picked = new ArrayList<>();
        picked.add(bean);
        // The result has the same shape as the one the main upload test builds inline.
        shadowOf(photos).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("SendPhotos", picked).putExtra("input_picture_type_extra", 0));
    }
}
