/*
 * Tests a 1-to-1 lesson from its detail screen: downloading its two recordings and playing them
 * offline beside the lesson's chat, and opening the change screen to reschedule or drop it. Every
 * test starts from a fresh BackendStandIn in setUp. The lesson detail is built by detail() from
 * MyCourseTest.DETAIL, so its time falls tomorrow and its recordings are served by that same
 * backend. downloadThenPlay and changeOrDrop carry the shared paths up to the player and up to the
 * change screen. Each test then queues the replies its next step needs before tapping.
 */
package garneRio.EduYunClient.live;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_live.OutLinePlayActivity;
import garneRio.EduYunClient.plugin.plugin_live.view.CommonVideoView;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.ApplyDropOutClassActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.ChangeAndExitCouseActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.CourseDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.CourseModifyDateActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloading a recorded lesson and playing it offline with its chat; rescheduling a 1-to-1 lesson and dropping it. */
@RunWith(RobolectricTestRunner.class)
public class LessonTest {
    /**
     * Taken once when the class loads, 24 hours after that moment; detail() and the slot list both
     * use it, so they agree on the day.
     */
    static final Date TOMORROW = new Date(System.currentTimeMillis() + 24L * 3600 * 1000);
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // A new backend per test keeps queued replies and recorded requests from carrying over
        // between tests.
        backend = StandIn.backend();
    }

    /** The 1-to-1 lesson's detail (25/59): recorded, rated never, 80 yuan, tomorrow at 20:00, recordings on the stand-in. */
    static String detail(BackendStandIn backend) throws Exception {
        // Only the date part is kept; the times are then fixed at 20:00 and 20:45, which matches
        // the 45 minutes put in time_span.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(TOMORROW);
        // price 80 is the amount the drop screen later shows as 退款80.00元.
        return new JSONObject(MyCourseTest.DETAIL).put("price", 80).put("change_status", 0).put("time_span", 45)
                .put("start_time", day + " 20:00:00").put("end_time", day + " 20:45:00")
                .put("record_url_board", backend.url() + "/live/board.mp4")
                .put("record_url_camera", backend.url() + "/live/camera.mp4").toString();
    }

    /** Downloads the lesson's two recordings from its detail, then plays them offline, the lesson's chat (25/22) replying chat. */
    private CourseDetailsActivity downloadThenPlay(String chat) throws Exception {
        // Both recordings are served with short known contents, so the downloaded files can be
        // compared byte for byte once playback starts.
        backend.putPath("live/board.mp4", "board-video-bytes");
        backend.putPath("live/camera.mp4", "camera-video-bytes");
        CourseDetailsActivity lesson = LiveHost.openLesson(backend, detail(backend));
        StandIn.tap(lesson.findViewById(R.id.MyCourseDetailAct_OfflineViewing));
        // The first tap on the offline button offers the download; choosing 开始下载 starts it, and
        // the test then waits for the progress label to read 已下载.
        LiveHost.clickDialogRow("开始下载");
        final TextView state = (TextView) lesson.findViewById(R.id.MyCourseDetailAct_DownLoading_ProgreesFlag);
        StandIn.waitFor(() -> "已下载".equals(state.getText().toString()));

        Thread.sleep(250);
        // The same button is tapped again once the download has finished, and this time its dialog
        // is used for 播放视频.
        StandIn.tap(lesson.findViewById(R.id.MyCourseDetailAct_OfflineViewing));
        // The chat reply is queued before playback is chosen, so it is already waiting when the
        // player sends its first chat request.
        backend.put(25, 22, new JSONObject(chat));
        LiveHost.clickDialogRow("播放视频");
        return lesson;
    }

    @Test
    public void download_thenPlayOffline_withTheLessonChat() throws Exception {
        CourseDetailsActivity lesson = downloadThenPlay("{\"list\":[{\"id\":1,\"from\":20009,\"name\":\"李老师\",\"message\":\"同学们好\",\"videotime\":0}]}");
        // peekNextStartedActivity leaves the intent queued, so the player can still be followed
        // after its extras are checked.
        Intent next = shadowOf(lesson).peekNextStartedActivity();
        assertEquals(OutLinePlayActivity.class.getName(), next.getComponent().getClassName());
        // Reading the files at the paths in outline_broad and outline_head shows that the player
        // is handed the downloaded local copies, with board and camera each at their own extra.
        assertEquals("board-video-bytes", new String(Files.readAllBytes(new File(next.getStringExtra("outline_broad")).toPath()), "UTF-8"));
        assertEquals("camera-video-bytes", new String(Files.readAllBytes(new File(next.getStringExtra("outline_head")).toPath()), "UTF-8"));

        OutLinePlayActivity play = StandIn.follow(lesson);
        final RecyclerView chat = (RecyclerView) play.findViewById(R.id.msg_recycler);
        // The wait covers the chat reply arriving after the player opens; one row matches the
        // one-entry list.
        StandIn.waitFor(() -> chat.getAdapter().getItemCount() == 1);
        // the chat takes the height left below the lesson's video: its row reads what was said
        assertEquals("李老师: 同学们好", ((TextView) StandIn.row(chat, 0).findViewById(R.id.msg_name)).getText().toString());
        // the head video's controls are in reach below it: once its player is prepared (the test stands for it), 暂停 pauses it
        CommonVideoView head = play.findViewById(R.id.video_head);
        // ShadowMediaPlayer looks up registered media info for a data source, so "head" is
        // registered before the new player is pointed at it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("head"), new ShadowMediaPlayer.MediaInfo());
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("head");
        // The prepared callback is fired with that player, after which the head view is expected
        // to be playing.
        shadowOf((VideoView) head.findViewById(R.id.videoView)).getOnPreparedListener().onPrepared(player);
        assertTrue(head.isPlaying());
        StandIn.tap(head.findViewById(R.id.videoPauseBtn));
        assertFalse(head.isPlaying());
        // The first chat request carries live_id 88 from MyCourseTest.DETAIL and last_id 0.
        JSONObject sent = backend.requests(25, 22).get(0).context();
        assertEquals(88, sent.getInt("live_id"));
        assertEquals(0, sent.getInt("last_id"));
    }

    @Test
    public void playOffline_lessonWithoutChat_keepsPlaying() throws Exception {
        // a lesson where nobody wrote: the reply has no list
        CourseDetailsActivity lesson = downloadThenPlay("{}");
        OutLinePlayActivity play = StandIn.follow(lesson);
        // Waiting for the chat request, then sleeping and advancing the clock, gives the reply
        // time to reach the player before the list and the activity state are checked.
        StandIn.waitFor(() -> !backend.requests(25, 22).isEmpty());
        Thread.sleep(300);
        StandIn.advance(10);
        assertEquals(0, ((RecyclerView) play.findViewById(R.id.msg_recycler)).getAdapter().getItemCount());
        // The player still not finishing shows that a reply without a list leaves it open with an
        // empty chat.
        assertFalse(play.isFinishing());
    }

    private ChangeAndExitCouseActivity changeOrDrop() throws Exception {
        // Tomorrow's lesson is booked (live_status 0): the detail shows 申请改课 only then.
        CourseDetailsActivity lesson = LiveHost.openLesson(backend, new JSONObject(detail(backend)).put("live_status", 0).toString());
        StandIn.tap(lesson.findViewById(R.id.MyCourseDetailAct_ChangeCourse));
        return StandIn.follow(lesson);
    }

    /** The control of screen that reads word, checked to be the one with id. */
    private static android.view.View button(android.app.Activity screen, String word, int id) {
        android.view.View found = StandIn.withText(screen.getWindow().getDecorView(), word);
        // The word must be found on the same view as the id lookup, so a label with that word
        // elsewhere on the screen would fail the test.
        assertEquals(screen.findViewById(id), found);
        return found;
    }

    @Test
    public void reschedule_picksNewSlotAndReason_sendsChange() throws Exception {
        ChangeAndExitCouseActivity change = changeOrDrop();
        // The slot reply is queued before 调课 is tapped, so the date screen finds its two slots,
        // 401 and 402, on TOMORROW.
        backend.put(25, 42, new JSONObject(LiveHost.slots(TOMORROW, 401, 402)));
        // the screen's two buttons read what they do
        StandIn.tap(button(change, "调课", R.id.ChangeClassAct_ChangeStatu_ChangeCourseBtn));
        CourseModifyDateActivity modify = StandIn.follow(change);
        // Slot index 1 is the second slot, which is why new_time_id is expected to be 402.
        LiveHost.clickSlot((RecyclerView) modify.findViewById(R.id.course_recycleview), 1);
        StandIn.tap(modify.findViewById(R.id.modify_button));
        Dialog reason = ShadowDialog.getLatestDialog();
        StandIn.type((EditText) reason.findViewById(R.id.dialog_edit), "临时有事");
        // The confirm reply is queued after typing and before the dialog's confirm button, which
        // is the tap that sends the change.
        backend.put(25, 52, new JSONObject("{\"res\":1}"));
        StandIn.tap(reason.findViewById(R.id.dialog_confirm));
        LiveHost.waitToast("发送成功");
        JSONObject sent = backend.requests(25, 52).get(0).context();
        // 61 is the same time id MyCourseTest expects for this lesson; 402 is the slot picked, and
        // the reason is the text typed into the dialog.
        assertEquals(61, sent.getInt("old_time_id"));
        assertEquals(402, sent.getInt("new_time_id"));
        assertEquals("临时有事", sent.getString("reason"));
        // The slot request is made for the lesson's teacher, 77 in the detail.
        assertEquals(77, backend.requests(25, 42).get(0).context().getInt("teacher_id"));
        // The date screen sets result code 273 and finishes after the change is sent.
        assertEquals(273, shadowOf(modify).getResultCode());
        assertTrue(modify.isFinishing());
    }

    @Test
    public void drop_showsRefund_sendsReason() throws Exception {
        ChangeAndExitCouseActivity change = changeOrDrop();
        StandIn.tap(button(change, "退课", R.id.ChangeClassAct_ChangeStatu_dropCourseBtn));
        ApplyDropOutClassActivity drop = StandIn.follow(change);
        // price 80, formatted with two decimals, gives 退款80.00元.
        assertEquals("退款80.00元", ((TextView) drop.findViewById(R.id.MyCourse_DropOneToOne_CoursePrice)).getText().toString());
        StandIn.type((EditText) drop.findViewById(R.id.MyCourse_DropOneToOne_Reason), "时间冲突");
        StandIn.tap(drop.findViewById(R.id.MyCourse_DropOneToOne_CompleteBtn));
        // The reply is queued only now because the request goes out from the confirmation dialog's
        // positive button, not from the complete button.
        backend.put(25, 54, new JSONObject("{\"res\":1,\"reason\":\"退课申请已提交\"}"));
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.EduCenter_Dialog_PositiveBtn));
        LiveHost.waitToast("退课申请已提交");
        JSONObject sent = backend.requests(25, 54).get(0).context();
        assertEquals(61, sent.getInt("time_id"));
        assertEquals("时间冲突", sent.getString("reason"));
        // The drop screen sets its own DROPCOURSE_FLAG as the result code and then finishes.
        assertEquals(ApplyDropOutClassActivity.DROPCOURSE_FLAG, shadowOf(drop).getResultCode());
        assertTrue(drop.isFinishing());
    }
}
