/*
 * Covers publishing a gallery video and the user's school-live centre. pickVideo goes from the
 * home (apply_status 1) to SelectLiveActivity and 从本地相册选择, writes a small file, gives it a
 * duration and first frame through Robolectric's media shadows, and returns it as the picked Uri,
 * ending on RecordEndUploadActivity. openMyLive logs in and opens MyLiveActivity from the 我的 page
 * with a canned 27/27 whose apply_status it takes as a parameter. The centre tests go from there
 * to fans, videos, records and the apply form.
 */
package garneRio.EduYunClient.schoollive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.ApplyForLiveAvtivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.MyFansActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.MyLiveActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLiveHomeActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SelectLiveActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.record.RecordEndUploadActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking a video from the gallery and publishing it (title → OSS upload → 27/5), and my
 * school-live centre from the user-centre page (counts, fans, apply status route).
 */
@RunWith(RobolectricTestRunner.class)
public class MyLiveAndVideoTest {
    /**
     * Reassigned in setUp before each test; canned answers are put on it and recorded requests
     * read back from it.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    private RecordEndUploadActivity pickVideo() throws Exception {
        SchoolLiveHomeActivity live = SchoolLiveHomeTest.openHome(backend, 1);
        StandIn.tap(live.findViewById(R.id.home_select_live));
        final SchoolLiveHomeActivity shown = live;
        // Waits until the home has started the select screen before following it.
        LiveHost.waitStarted(shown);
        SelectLiveActivity select = LiveHost.follow(live);
        StandIn.tap(select.findViewById(R.id.home_select_lubo));
        Dialog panel = ShadowDialog.getLatestDialog();
        StandIn.tap(LiveHost.find(panel.getWindow().getDecorView(), "从本地相册选择"));
        Intent picker = shadowOf(select).getNextStartedActivity();

        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(video);
        // 2048 zero bytes give the file a body; its duration and first frame are supplied by the
        // shadows registered for its path.
        out.write(new byte[2048]);
        out.close();
        DataSource source = DataSource.toDataSource(video.getPath());
        // MediaInfo(65000, 0) makes the clip 65000 ms long, which the upload screen shows as
        // 时长:00:01:05 (65 s = 1 min 5 s).
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(65000, 0));
        // A 16×9 bitmap is registered as the frame at time 0.
        ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        shadowOf(select).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        RecordEndUploadActivity upload = LiveHost.follow(select);
        // The picked file's path is passed on in the IntentData extra.
        assertEquals(video.getPath(), upload.getIntent().getStringExtra("IntentData"));
        assertEquals("时长:00:01:05", ((TextView) upload.findViewById(R.id.text_video_time)).getText().toString());
        // text_save_local is hidden for a video picked from the gallery.
        assertEquals(View.GONE, upload.findViewById(R.id.text_save_local).getVisibility());
        return upload;
    }

    @Test
    public void pickedVideo_withTitle_isUploadedAndPublished() throws Exception {
        // res 1 for the publish request; the 上传成功 toast marks the whole upload done.
        backend.put(27, 5, new JSONObject("{\"res\":1}"));
        RecordEndUploadActivity upload = pickVideo();
        StandIn.type((EditText) upload.findViewById(R.id.live_title), "合唱比赛");
        StandIn.tap(upload.findViewById(R.id.text_upload_confirm));
        LiveHost.waitToast("上传成功");
        JSONObject sent = backend.requests(27, 5).get(0).context();
        assertEquals("合唱比赛", sent.getString("name"));
        // file_name must end in .mp4 and cover must be non-empty, so both the video and its frame
        // have been named before publishing.
        assertTrue(sent.getString("file_name").endsWith(".mp4"));
        assertTrue(sent.getString("cover").length() > 0);
    }

    @Test
    public void pickedVideo_emptyTitleCaughtBeforeUpload() throws Exception {
        RecordEndUploadActivity upload = pickVideo();
        // Without a title, the confirm tap only shows a toast and no 27/5 request is recorded.
        StandIn.tap(upload.findViewById(R.id.text_upload_confirm));
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests(27, 5).isEmpty());
    }

    /** The user-centre page of the home screen, its "校园直播" row tapped. */
    private MyLiveActivity openMyLive(int applyStatus) throws Exception {
        // fans_count, concern_count and audio_count (12, 3, 5) differ, so each counter checked can
        // be told apart.
        backend.put(27, 27, new JSONObject("{\"fans_count\":12,\"concern_count\":3,\"audio_count\":5,\"anchor_room_id\":66,"
                + "\"apply_status\":" + applyStatus + ",\"my_gain\":40,\"mall_web\":\"/mall/index.html\",\"protocol\":\"http://127.0.0.1/p.html\"}"));
        HomeFragmentActivity home = LiveHost.login("13800000001");
        StandIn.tap(LiveHost.find(home.getWindow().getDecorView(), "我的"));
        StandIn.advance(100);
        View page = home.getSupportFragmentManager().findFragmentByTag("我的").getView();
        StandIn.tap(page.findViewById(R.id.school_live));
        final MyLiveActivity my = LiveHost.follow(home);
        // The fans count reaching 12 marks the 27/27 answer as applied.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "12".contentEquals(((TextView) my.findViewById(R.id.tv_my_fans_num)).getText());
            }
        });
        return my;
    }

    @Test
    public void myCentre_showsCounts_andListsFans() throws Exception {
        backend.put(27, 16, new JSONObject("{\"list\":[{\"order_id\":1,\"uid\":20003,\"nick_name\":\"李四\",\"is_concerned\":0},"
                + "{\"order_id\":2,\"uid\":20004,\"nick_name\":\"王五\",\"is_concerned\":1}]}"));
        MyLiveActivity my = openMyLive(1);
        assertEquals("3", ((TextView) my.findViewById(R.id.tv_my_attention_num)).getText().toString());
        assertEquals("5", ((TextView) my.findViewById(R.id.tv_my_video_num)).getText().toString());
        // apply_status 1 reads 审核通过 and shows the room-ID tip built from anchor_room_id.
        assertEquals("审核通过", ((TextView) my.findViewById(R.id.tv_live_auth_type)).getText().toString());
        assertEquals("房间ID：66", ((TextView) my.findViewById(R.id.tv_status_tip)).getText().toString());

        StandIn.tap(my.findViewById(R.id.my_fans));
        MyFansActivity fans = LiveHost.follow(my);
        final RecyclerView list = fans.findViewById(R.id.myfans_recyclerView);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        // The first fans page is asked from last_order_id 0.
        assertEquals(0, backend.requests(27, 16).get(0).context().getInt("last_order_id"));
    }

    @Test
    public void myCentre_videosAndRecords_selectAllOnlyInBatchDelete() throws Exception {
        backend.put(27, 18, new JSONObject("{\"list\":[{\"live_id\":9,\"order_id\":1,\"live_name\":\"合唱\"}]}"));
        backend.put(27, 19, new JSONObject("{\"list\":[{\"view_id\":9,\"live_id\":5,\"order_id\":1,\"name\":\"合唱\"}]}"));
        backend.put(27, 22, new JSONObject("{\"res\":1}"));
        backend.put(27, 23, new JSONObject("{\"res\":1}"));
        MyLiveActivity my = openMyLive(1);
        // Videos delete through command 22 and records through command 23. Each list has one row
        // whose id is 9: live_id for videos, view_id for records, where live_id 5 must not be the
        // one sent.
        batchDeleteOnlyRow(my, R.id.my_video, R.id.myvideo_recyclerView, 22);
        batchDeleteOnlyRow(my, R.id.mission_recorder, R.id.missoin_recyclerView, 23);
    }

    /** Opens entry's list from the centre and deletes its one row (id 9) in batch delete, whose 全选 bar shows only there. */
    private void batchDeleteOnlyRow(MyLiveActivity my, int entry, int list, final int deleteCommand) throws Exception {
        StandIn.tap(my.findViewById(entry));
        BaseTitleActivity screen = LiveHost.follow(my);
        View row = StandIn.row((RecyclerView) screen.findViewById(list), 0);
        assertFalse(screen.findViewById(R.id.all_select).isShown());// select-all is batch delete's
        // The title bar's right control enters batch delete, and the 全选 bar appears.
        StandIn.tapRight(screen);
        assertTrue(screen.findViewById(R.id.all_select).isShown());
        assertEquals("全选", ((TextView) screen.findViewById(R.id.all_select_text)).getText().toString());
        StandIn.tap(row);
        StandIn.tapRight(screen);// 删除(1)
        // Confirming the dialog leaves batch delete and hides the 全选 bar again.
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        assertFalse(screen.findViewById(R.id.all_select).isShown());
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backend.requests(27, deleteCommand).isEmpty();
            }
        });
        // ids carries the single selected row's id as the string 9.
        assertEquals("9", backend.requests(27, deleteCommand).get(0).context().getString("ids"));
    }

    @Test
    public void myCentre_rejectedApplication_opensTheApplyForm() throws Exception {
        // apply_status 4 reads 未通过 and hides the room tip; live_auth then starts the apply form,
        // passing the protocol link on.
        MyLiveActivity my = openMyLive(4);
        assertEquals("未通过", ((TextView) my.findViewById(R.id.tv_live_auth_type)).getText().toString());
        assertEquals(View.GONE, my.findViewById(R.id.tv_status_tip).getVisibility());
        StandIn.tap(my.findViewById(R.id.live_auth));
        Intent next = shadowOf(my).getNextStartedActivity();
        assertEquals(ApplyForLiveAvtivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/p.html", next.getStringExtra("protocol"));
    }
}
