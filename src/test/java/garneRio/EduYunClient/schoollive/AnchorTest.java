/*
 * Drives the school-live anchor flows under Robolectric, starting each test from
 * SchoolLiveHomeTest.openHome with a chosen apply_status and the go-live tap made in tapGoLive.
 * The apply tests fill ApplyForLiveAvtivity, take the ID photo through takePhoto, and then check
 * the 27/4 request and a PUT of the photo under the key that request carries. The live tests reach
 * LivingAnchorActivity through openAnchor and beginLive. Those helpers put the canned 27/34 and
 * 27/6 answers before the screens open, since the screens read them as they go. The tests then
 * check the switch from the form to the room, the count-down, the live timer and the refusals.
 */
package garneRio.EduYunClient.schoollive;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.ApplyForLiveAvtivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.AutidingActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLiveHomeActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SelectLiveActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingAnchorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Applying to be an anchor (name, ID number, ID photo → under review) and an approved anchor
 * going live (title → 27/6 → live room), from the "go live" button of the
 * school-live home, which routes by apply_status.
 */
@RunWith(RobolectricTestRunner.class)
public class AnchorTest {
    /**
     * Reassigned in setUp before every test; each test puts its canned answers on it and reads
     * back the requests it recorded.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /** The school-live home with apply_status, its "go live" button tapped once the status has come. */
    private SchoolLiveHomeActivity tapGoLive(int applyStatus) throws Exception {
        final SchoolLiveHomeActivity live = SchoolLiveHomeTest.openHome(backend, applyStatus);
        // Polls isloading until it turns false, so the tap below is made only after the home has
        // its apply_status and routes by it.
        StandIn.waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !live.isloading();
            }
        });
        StandIn.tap(live.findViewById(R.id.home_select_live));
        return live;
    }

    private ApplyForLiveAvtivity openApply() throws Exception {
        // apply_status 3 is the value that sends the go-live button to the apply form.
        SchoolLiveHomeActivity live = tapGoLive(3);
        ApplyForLiveAvtivity apply = LiveHost.follow(live);
        // The form receives the protocol link as the "protocol" extra.
        assertEquals("http://127.0.0.1/p.html", apply.getIntent().getStringExtra("protocol"));
        return apply;
    }

    /** Takes the ID photo as the user does: camera → "拍照" → the camera app writes the file. */
    private void takePhoto(ApplyForLiveAvtivity apply) throws Exception {
        // Registers camera 0 and grants CAMERA before img_camera is tapped, so the app's camera
        // checks pass under Robolectric.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        StandIn.tap(apply.findViewById(R.id.img_camera));
        Dialog panel = ShadowDialog.getLatestDialog();
        StandIn.tap(LiveHost.find(panel.getWindow().getDecorView(), "拍照"));
        // No camera app runs, so the test writes the photo itself: it takes the file from the
        // intent's EXTRA_OUTPUT, creates its folders and writes an 8×8 JPEG there.
        Intent camera = shadowOf(apply).getNextStartedActivity();
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(out.getPath());
        photo.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(photo);
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, stream);
        stream.close();
        // RESULT_OK with null data is how a camera app that wrote to EXTRA_OUTPUT returns.
        shadowOf(apply).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void apply_withNameIdAndPhoto_uploadsAndGoesUnderReview() throws Exception {
        // With res 1, the form moves on to AutidingActivity.
        backend.put(27, 4, new JSONObject("{\"res\":1}"));
        ApplyForLiveAvtivity apply = openApply();
        StandIn.type((EditText) apply.findViewById(R.id.auth_realname), "张三");
        StandIn.type((EditText) apply.findViewById(R.id.auth_idcard), "110101199001011234");
        takePhoto(apply);
        // img_delete becoming visible shows the taken photo was accepted by the form.
        assertEquals(View.VISIBLE, apply.findViewById(R.id.img_delete).getVisibility());
        // The agreement box must be ticked, or submit stops at the last toast checked in
        // apply_missingFieldsCaughtBeforeAnyRequest.
        StandIn.tap(apply.findViewById(R.id.ckb_read_and_aregg));
        StandIn.tap(apply.findViewById(R.id.btn_authentication));
        Intent next = LiveHost.waitStarted(apply);
        assertEquals(AutidingActivity.class.getName(), next.getComponent().getClassName());
        JSONObject sent = backend.requests(27, 4).get(0).context();
        assertEquals("张三", sent.getString("real_name"));
        assertEquals("110101199001011234", sent.getString("idcard"));
        // idcard_photo is the upload key; the loop scans every recorded request for a PUT whose
        // path ends in schoollive/idcard/ followed by that key.
        String key = sent.getString("idcard_photo");
        assertTrue(key.length() > 0);
        boolean uploaded = false;
        for (BackendStandIn.Request r : backend.requests()) {
            uploaded |= "PUT".equals(r.method) && r.path.endsWith("schoollive/idcard/" + key);
        }
        assertTrue(uploaded);
        // After starting the review screen, the form finishes itself.
        assertTrue(apply.isFinishing());
    }

    @Test
    public void apply_missingFieldsCaughtBeforeAnyRequest() throws Exception {
        ApplyForLiveAvtivity apply = openApply();
        View submit = apply.findViewById(R.id.btn_authentication);
        StandIn.tap(submit);
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        StandIn.type((EditText) apply.findViewById(R.id.auth_realname), "张三");
        StandIn.type((EditText) apply.findViewById(R.id.auth_idcard), "11010119900101");
        Thread.sleep(250);
        StandIn.tap(submit);
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        StandIn.type((EditText) apply.findViewById(R.id.auth_idcard), "110101199001011234");
        Thread.sleep(250);
        StandIn.tap(submit);
        assertEquals("请上传身份证正面照", ShadowToast.getTextOfLatestToast());
        takePhoto(apply);
        Thread.sleep(250);
        StandIn.tap(submit);
        assertEquals("请同意并阅读协议", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests(27, 4).isEmpty());
    }

    @Test
    public void goLive_underReview_opensTheReviewScreen() throws Exception {
        // apply_status 0 both shows the under-review toast and starts AutidingActivity straight
        // from the home.
        SchoolLiveHomeActivity live = tapGoLive(0);
        assertEquals("您的直播/录播权限还在审核中哦~", ShadowToast.getTextOfLatestToast());
        assertEquals(AutidingActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    private LivingAnchorActivity openAnchor() throws Exception {
        // The 27/34 answer is put before the live screen opens; its name becomes the vedio_name
        // that the start request sends.
        backend.put(27, 34, new JSONObject("{\"res\":1,\"name\":\"v_20001_1\",\"cover\":\"\",\"protocol\":\"\",\"convention\":\"文明直播\"}"));
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Grants the camera, audio, storage and phone-state permissions before the anchor screen
        // is reached.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // apply_status 1 routes go-live to SelectLiveActivity, whose own home_select_live button
        // starts the anchor screen.
        SchoolLiveHomeActivity live = tapGoLive(1);
        SelectLiveActivity select = LiveHost.follow(live);
        StandIn.tap(select.findViewById(R.id.home_select_live));
        // The anchor screen is awaited as started before it is followed and returned.
        LiveHost.waitStarted(select);
        return LiveHost.follow(select);
    }

    @Test
    public void goLive_titleStartsTheLiveRoom() throws Exception {
        // anchor_room_id 66 must show in tv_room_id through living_room_id. live_message fills the
        // first message row through school_msg_tip.
        backend.put(27, 6, new JSONObject("{\"res\":801,\"room_id\":9801,\"push_url\":\"rtmp://127.0.0.1/push/801\",\"name\":\"班会直播\","
                + "\"anchor_room_id\":66,\"score\":0,\"amazing_count\":0,\"live_message\":\"欢迎\"}"));
        final LivingAnchorActivity anchor = openAnchor();
        assertEquals(View.VISIBLE, anchor.findViewById(R.id.layout_begin_living).getVisibility());
        // before the live: the form shows, the live room (its time, 跳过) does not
        StandIn.seen(anchor.findViewById(R.id.btn_begin_live));
        StandIn.seen(anchor.findViewById(R.id.iv_begin_close));
        assertFalse(anchor.findViewById(R.id.tv_live_time).isShown() || anchor.findViewById(R.id.delete_count_down).isShown());
        // 上传封面: a tap on the cover asks for a picture; the picked one is uploaded and shown as the cover
        StandIn.tap(anchor.findViewById(R.id.item_head_layout));
        // getNextStartedActivityForResult yields the pick intent, so the result can be delivered
        // against the same request.
        Intent pick = shadowOf(anchor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 40×40 JPEG written to the cache directory is handed back as the picked picture's file
        // Uri.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(anchor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        final android.widget.ImageView cover = anchor.findViewById(R.id.iv_cover);
        // The cover counts as loaded once iv_cover holds a BitmapDrawable.
        StandIn.waitFor(() -> cover.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        StandIn.type((EditText) anchor.findViewById(R.id.et_title), "班会直播");
        StandIn.tap(anchor.findViewById(R.id.btn_begin_live));
        // The form layout turning GONE marks the start answer as handled.
        StandIn.waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return anchor.findViewById(R.id.layout_begin_living).getVisibility() == View.GONE;
            }
        });
        assertEquals(View.VISIBLE, anchor.findViewById(R.id.layout_living_anchor).getVisibility());
        // the live room replaces the form: the count-down's 跳过, then the live time and the room's notice
        // in the message list are seen, and 开始直播 (which would start a second live) is not shown
        assertFalse(anchor.findViewById(R.id.btn_begin_live).isShown() || anchor.findViewById(R.id.et_title).isShown());
        Thread.sleep(250);
        StandIn.tap(anchor.findViewById(R.id.delete_count_down));
        assertFalse(anchor.findViewById(R.id.delete_count_down).isShown());
        StandIn.seen(anchor.findViewById(R.id.tv_live_time));
        View notice = StandIn.row((android.support.v7.widget.RecyclerView) anchor.findViewById(R.id.rcv_message), 0);
        StandIn.seen(StandIn.withText(notice, anchor.getString(R.string.school_msg_tip, "欢迎")));
        StandIn.seen(anchor.findViewById(R.id.iv_close));
        // live_id 0 is sent for a new live. name comes from the title field and vedio_name from
        // the 27/34 answer. cover is the key the picked picture was stored under, checked through
        // backend.object.
        JSONObject sent = backend.requests(27, 6).get(0).context();
        assertEquals(0, sent.getInt("live_id"));
        assertEquals("班会直播", sent.getString("name"));
        assertEquals("v_20001_1", sent.getString("vedio_name"));
        assertTrue(backend.object("eduyunclient/schoollive/audio/" + sent.getString("cover")) != null);
        assertEquals(anchor.getString(R.string.living_room_id, 66),
                ((TextView) anchor.findViewById(R.id.tv_room_id)).getText().toString());
    }

    /** The live room of a live begun with a title, its count-down (3, 2, 1, 0 and 跳过) running. */
    private LivingAnchorActivity beginLive() throws Exception {
        // Same start answer as in goLive_titleStartsTheLiveRoom, with the cover step left out.
        backend.put(27, 6, new JSONObject("{\"res\":801,\"room_id\":9801,\"push_url\":\"rtmp://127.0.0.1/push/801\",\"name\":\"班会直播\","
                + "\"anchor_room_id\":66,\"score\":0,\"amazing_count\":0,\"live_message\":\"欢迎\"}"));
        final LivingAnchorActivity anchor = openAnchor();
        StandIn.type((EditText) anchor.findViewById(R.id.et_title), "班会直播");
        StandIn.tap(anchor.findViewById(R.id.btn_begin_live));
        StandIn.waitFor(() -> anchor.findViewById(R.id.layout_begin_living).getVisibility() == View.GONE);
        // 跳过 must be seen here, so the count-down is still running when beginLive returns.
        StandIn.seen(anchor.findViewById(R.id.delete_count_down));
        Thread.sleep(250);
        return anchor;
    }

    /**
     * The live time, once the count-down's own time has passed, reads 6 s no sooner than 6 s after
     * the stream began: a stream started a second time counts two seconds a second.
     */
    private void liveTimeKeepsTime(LivingAnchorActivity anchor, long began) throws Exception {
        // Advances the scheduler by 6000 ms, then waits on the text. hh:mm:ss strings compare
        // lexically, so compareTo >= 0 means 00:00:06 or later, and the equality check that
        // follows rejects 00:00:07 and above.
        StandIn.advance(6000);
        final TextView time = anchor.findViewById(R.id.tv_live_time);
        StandIn.waitFor(() -> time.getText().toString().compareTo("00:00:06") >= 0);
        assertEquals("00:00:06", time.getText().toString());
        // took is wall-clock time since began. A timer ticking twice per second would read
        // 00:00:06 after about 3000 ms and fail this check.
        long took = System.currentTimeMillis() - began;
        assertTrue("the live time read 6 s after " + took + " ms", took >= 6000);
        StandIn.seen(time);
    }

    @Test
    public void goLive_skipTheCountDown_startsTheStreamOnce() throws Exception {
        LivingAnchorActivity anchor = beginLive();
        // The start time is taken just before the skip tap, so the live time is measured from the
        // skip.
        long skipped = System.currentTimeMillis();
        StandIn.tap(anchor.findViewById(R.id.delete_count_down));
        liveTimeKeepsTime(anchor, skipped);
    }

    @Test
    public void goLive_closeDuringTheCountDown_startsTheStreamOnce() throws Exception {
        LivingAnchorActivity anchor = beginLive();
        long closed = System.currentTimeMillis();
        // Closing during the count-down hides 跳过 and must still leave one stream running, timed
        // from the close.
        StandIn.tap(anchor.findViewById(R.id.iv_close));
        assertFalse(anchor.findViewById(R.id.delete_count_down).isShown());
        liveTimeKeepsTime(anchor, closed);
    }

    @Test
    public void endLive_failedRequest_isShown_andTheRoomStaysOpen() throws Exception {
        // The 27/7 request is answered with error code 2 and a message. The toast expected is
        // TcpClient.MESSAGE_PROMPT rather than that message.
        backend.putError(27, 7, 2, "服务器繁忙");
        LivingAnchorActivity anchor = beginLive();
        // The count-down is skipped first, so iv_close then asks to end the live through a confirm
        // dialog.
        StandIn.tap(anchor.findViewById(R.id.delete_count_down));
        Thread.sleep(250);
        StandIn.tap(anchor.findViewById(R.id.iv_close));
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        LiveHost.waitToast(TcpClient.MESSAGE_PROMPT);
        // After the failed end request, the room screen is not finishing.
        assertFalse(anchor.isFinishing());
    }

    @Test
    public void goLive_emptyTitleCaught_andServerRefusalShown() throws Exception {
        // res 0 with a reason: the reason is toasted and the form stays visible.
        backend.put(27, 6, new JSONObject("{\"res\":0,\"reason\":\"直播间已被禁用\"}"));
        LivingAnchorActivity anchor = openAnchor();
        // An empty title is caught on the device: the toast shows and no 27/6 request is recorded.
        StandIn.tap(anchor.findViewById(R.id.btn_begin_live));
        assertEquals("请输入标题!", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests(27, 6).isEmpty());
        StandIn.type((EditText) anchor.findViewById(R.id.et_title), "班会");
        Thread.sleep(250);
        StandIn.tap(anchor.findViewById(R.id.btn_begin_live));
        LiveHost.waitToast("直播间已被禁用");
        assertEquals(View.VISIBLE, anchor.findViewById(R.id.layout_begin_living).getVisibility());
        assertFalse(anchor.isFinishing());
    }
}
