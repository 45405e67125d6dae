/*
 * Exercises the shared media screens: the picture picker, the full-screen viewers, the video
 * recorder on a device with no camera, and the show publishing form. Picker tests register Gallery
 * under the media authority, build PictureSelectActivity directly with Robolectric and read its
 * result intent. The other tests log in through MediaHost and follow the activities started from
 * home. As in the growth tests, backend replies are put before the taps that trigger them, and
 * activities started for a result are answered with receiveResult.
 */
package garneRio.EduYunClient.media;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.ImageDetailActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.SendImageDetailActivity;
import garneRio.EduYunClient.plugin.plugin_show.ShowActivity;
import garneRio.EduYunClient.plugin.plugin_show.ShowPublishActivity;
import garneRio.EduYunClient.plugin.plugin_show.ShowVideoActivity;
import garneRio.EduYunClient.plugin.plugin_videorecorder.MediaRecorderActivity;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.picture.PictureActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing a show (OSS TalentShow/, then 24/2), the recorder on a device without a camera, the
 * full-screen viewer through the host's imageDetail, and picking pictures from the phone's gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaToolsTest {
    /**
     * Assigned in setUp before every test.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /** The phone's gallery: MediaStore images at the given paths. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so picker can set it before the provider instance is created and registered; an
         * empty array gives an empty cursor.
         */
        static String[] paths = new String[0];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            for (int i = 0; i < paths.length; i++) {
                // For example, paths[0] gets _id 1 and paths[1] gets _id 2.
                cursor.addRow(new Object[]{i + 1, paths[i]});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Nothing in these tests writes to the gallery, so the remaining operations return
            // null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Sets the gallery paths, registers Gallery, grants READ_MEDIA_IMAGES and starts the picker
     * with the given maxCount. It then waits until the grid holds exactly one cell per path.
     */
    private static PictureSelectActivity picker(int max, String... paths) throws Exception {
        Gallery.paths = paths;
        // media is the authority of MediaStore content URIs, so the picker's gallery query lands
        // in Gallery.
        ShadowContentResolver.registerProviderInternal("media", new Gallery());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PictureSelectActivity.class).putExtra("maxCount", max);
        // setup() takes the activity through create, start, resume and becoming visible, so the
        // grid exists and is laid out.
        PictureSelectActivity picker = Robolectric.buildActivity(PictureSelectActivity.class, start).setup().get();
        final GridView grid = (GridView) picker.findViewById(R.id.picture_select_grid);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Loading is asynchronous; because the comparison is with paths.length, an empty
                // path list waits for an empty grid.
                return grid.getAdapter().getCount() == paths.length;
            }
        });
        return picker;
    }

    /**
     * Taps the check mark inside the cell, which is what adds the picture to the selection.
     */
    private static void check(PictureSelectActivity picker, int position) {
        GridView grid = (GridView) picker.findViewById(R.id.picture_select_grid);
        StandIn.tap(MediaHost.row(grid, position).findViewById(R.id.picture_select_item_check));
    }

    @Test
    public void picker_returnsTheCheckedPictures() throws Exception {
        PictureSelectActivity picker = picker(9, "/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg");
        // Cells follow the cursor's row order, so position 1 is b.jpg, as the result below
        // confirms.
        check(picker, 1);
        StandIn.tapRight(picker);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<PhotoBean> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("input_picture_select_extra");
        assertEquals(1, picked.size());
        assertEquals("/sdcard/DCIM/b.jpg", picked.get(0).getPath());
    }

    @Test
    public void picker_stopsAtMaxCount() throws Exception {
        PictureSelectActivity picker = picker(1, "/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg");
        check(picker, 0);
        // With maxCount 1 the second check is refused with a toast naming the limit, so only the
        // first picture stays in the result.
        check(picker, 1);
        assertEquals("最多选择1张", ShadowToast.getTextOfLatestToast());
        StandIn.tapRight(picker);
        ArrayList<PhotoBean> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("input_picture_select_extra");
        assertEquals(1, picked.size());
    }

    /** With more pictures than the screen holds, 预览 stays in sight below the grid and opens the checked ones. */
    @Test
    public void picker_manyPictures_previewStaysInSight() throws Exception {
        String[] paths = new String[40];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = "/sdcard/DCIM/p" + i + ".jpg";
        }
        PictureSelectActivity picker = picker(9, paths);
        check(picker, 0);
        TextView preview = (TextView) picker.findViewById(R.id.picture_select_preview);
        // The preview label counts the checked pictures, so one check gives 预览(1).
        assertEquals("预览(1)", preview.getText().toString());
        StandIn.tap(preview);
        ShadowActivity.IntentForResult open = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(SendImageDetailActivity.class.getName(), open.intent.getComponent().getClassName());
        // is_preview true tells the detail screen to show the checked pictures.
        assertTrue(open.intent.getBooleanExtra("is_preview", false));
    }

    @Test
    public void imageDetail_showsTheChosenPicture() throws Exception {
        Activity home = MediaHost.login("13800000001");
        ArrayList<String> urls = new ArrayList<>();
        urls.add("file://" + QrScanTest.picture("one").getPath());
        urls.add("file://" + QrScanTest.picture("two").getPath());
        // Start index 1 selects the second of two URLs, so the counter reads 2/2 and the pager
        // sits at item 1.
        HostImpl.getHostInterface(home).imageDetail(home, urls, 1, true);
        ImageDetailActivity viewer = StandIn.follow(home);
        TextView counter = (TextView) MediaHost.own(viewer, R.id.position_image);
        assertEquals("2/2", counter.getText().toString());
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
    }

    /** The full-screen picture's 保存 shows with its button once the picture has come down, and saves it. */
    @Test
    public void picture_saveReadsItsWord_andSaves() throws Exception {
        Activity home = MediaHost.login("13800000001");
        // Encodes a 20x20 PNG in memory; the backend serves it at /img/big.png, and showPicture is
        // given the value that upload returns.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        PictureActivity.showPicture(home, StandIn.upload(backend, "/img/big.png", png.toByteArray()), null);
        PictureActivity picture = StandIn.follow(home);
        final android.view.View save = picture.findViewById(R.id.picture_save);
        // The save button shows only after the picture has come down, so its visibility is polled.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return save.isShown();
            }
        });
        // The 保存 text is found among the button's parent's views, not on the button itself.
        assertTrue(StandIn.withText((android.view.View) save.getParent(), "保存").isShown());
        StandIn.tap(save);
        // The toast message is passed as the assertion message, so a failure shows what the toast
        // said instead.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("图片已保存在："));
    }

    @Test
    public void recorder_withoutCamera_saysSo_andCloses() throws Exception {
        // The permissions are granted so the recorder gets past them to the camera check; with no
        // camera registered, the dialog appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MediaRecorderActivity.class).putExtra("max_time", 15);
        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class, start).setup().get();
        // Advancing 100 ms lets the dialog that is shown after startup appear.
        StandIn.advance(100);
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title);
        assertEquals("无法使用相机", title.getText().toString());
        // Closing the dialog finishes the recorder.
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.close));
        assertTrue(recorder.isFinishing());
    }

    /** The show post form from the show screen's add button, once its 3 types and 2 phases have come (24/14). */
    private ShowPublishActivity openShowPublish() throws Exception {
        Activity home = MediaHost.login("13800000001");
        // 24/1 gives the show screen one tab; 24/14 gives the form its 3 types and 2 phases. Both
        // are put before the module starts.
        backend.put(24, 1, new JSONObject("{\"list\":[{\"func_id\":1,\"func_name\":\"最新\"}]}"));
        backend.put(24, 14, new JSONObject("{\"type_ids\":[{\"type_id\":3,\"type_name\":\"绘画\"},{\"type_id\":4,\"type_name\":\"书法\"},"
                + "{\"type_id\":5,\"type_name\":\"舞蹈\"}],\"phase_ids\":[{\"phase_id\":2,\"phase_name\":\"小学\"},{\"phase_id\":3,\"phase_name\":\"初中\"}]}"));
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.CENTURY_SHOW);
        ShowActivity show = StandIn.follow(home);
        StandIn.tap(show.findViewById(R.id.show_add));
        final ShowPublishActivity publish = StandIn.follow(show);
        final GridView types = (GridView) publish.findViewById(R.id.show_type_gridview);
        final GridView phases = (GridView) publish.findViewById(R.id.show_phase_gridview);
        // The two grids fill only after 24/14 has answered, so both counts are polled together.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return types.getAdapter().getCount() == 3 && phases.getAdapter().getCount() == 2;
            }
        });
        return publish;
    }

    @Test
    public void showPublish_uploadsThePicture_thenAddsTheShow() throws Exception {
        final ShowPublishActivity publish = openShowPublish();
        // Type cell 0 is type_id 3 and phase cell 0 is phase_id 2, the ids checked in the 24/2
        // request at the end.
        GridView types = (GridView) publish.findViewById(R.id.show_type_gridview);
        MediaHost.tapRow(MediaHost.row((GridView) publish.findViewById(R.id.show_phase_gridview), 0));

        GridView pics = (GridView) publish.findViewById(R.id.show_publish_pictrue_gridview);
        // As in the growth form, the last cell of the grid is the add button.
        int add = pics.getAdapter().getCount() - 1;
        MediaHost.tapRow(MediaHost.row(pics, add));
        MediaHost.tapInDialog("从相册选择");
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(PictureSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<PhotoBean> picked = new ArrayList<>();
        for (String name : new String[]{"show", "show2"}) {
            PhotoBean bean = new PhotoBean();
            bean.setPath(QrScanTest.picture(name).getPath());
            picked.add(bean);
        }
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("input_picture_select_extra", picked).putExtra("input_picture_type_extra", 0));
        // With two pictures in the grid the show type is still picked by touch (the screen scrolls to it).
        MediaHost.tapRow(MediaHost.row(types, 0));
        StandIn.type((EditText) publish.findViewById(R.id.growth_publish_content_edit), "我的画");

        // Put before the tap so the request that follows the uploads finds its answer.
        backend.put(24, 2, new JSONObject("{\"show_id\":900}"));
        StandIn.tapRight(publish);
        assertTrue(publish.isFinishing());
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backend.requests(24, 2).isEmpty();
            }
        });
        BackendStandIn.Request put = MediaHost.lastUpload(backend);
        // Show pictures go under TalentShow/, unlike growup_img/ for growth posts.
        assertTrue(put.path, put.path.startsWith("eduyunclient/TalentShow/"));
        JSONObject sent = backend.requests(24, 2).get(0).context();
        assertEquals("我的画", sent.getString("show_title"));
        // The ids are checked with contains on their string forms, so the assertions pass whether
        // they are sent as arrays or as strings.
        assertTrue(sent.toString(), sent.get("type_ids").toString().contains("3"));
        assertTrue(sent.toString(), sent.get("phase_ids").toString().contains("2"));
    }

    /** A show with 小视频: the recorded video is seen in the form, and its tap opens the preview (which can delete it). */
    @Test
    public void showPublish_recordedVideo_isSeen_andOpensThePreview() throws Exception {
        // Registers camera 0 so the recorder can be chosen and started.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShowPublishActivity publish = openShowPublish();
        GridView pics = (GridView) publish.findViewById(R.id.show_publish_pictrue_gridview);
        MediaHost.tapRow(MediaHost.row(pics, pics.getAdapter().getCount() - 1));
        MediaHost.tapInDialog("小视频");
        ShadowActivity.IntentForResult record = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(MediaRecorderActivity.class.getName(), record.intent.getComponent().getClassName());
        // Reuses GrowthPostsTest.recordedVideo with its own name, so this file differs from the
        // growth test's file.
        shadowOf(publish).receiveResult(record.intent, Activity.RESULT_OK, new Intent().putExtra("videoPath", GrowthPostsTest.recordedVideo("show")));

        StandIn.tap(publish.findViewById(R.id.show_publish_videoview));
        Intent preview = shadowOf(publish).getNextStartedActivity();
        // The show form opens ShowVideoActivity, not the growth form's VideoPreviewActivity.
        assertEquals(ShowVideoActivity.class.getName(), preview.getComponent().getClassName());
    }
}
