/*
 * Opens SchoolLivePlayBackActivity from the second card of the school-live home and checks what it
 * does with the canned 27/3 detail: header, playback, comments, praise and gift. openPlayBack puts
 * the detail before the home opens, waits for two cards and taps the one at position 1. detail()
 * points record_url at a file served by the backend. comment binds rows through the adapter to
 * read their text, while seenWhole uses laid-out rows to check that nothing is cut off.
 */
package garneRio.EduYunClient.schoollive;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLivePlayBackActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLiveHomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Watch a playback (the recorded card of the school-live home): the video and its
 * comments by play second, the user's own comment, a gift.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayBackTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /** The school-live home, its recorded card ("运动会回放", live 702) tapped; returns the playback screen. */
    private SchoolLivePlayBackActivity openPlayBack(String detail) throws Exception {
        // Put before the home opens, so the detail is ready whenever the card is tapped.
        backend.put(27, 3, new JSONObject(detail));
        final SchoolLiveHomeActivity live = SchoolLiveHomeTest.openHome(backend, 1);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView cards = live.findViewById(R.id.recyclerView);
                // Both the list and its adapter are checked for null until the home has set them
                // up; two cards must be listed before position 1 is tapped.
                return cards != null && cards.getAdapter() != null && cards.getAdapter().getItemCount() == 2;
            }
        });
        RecyclerView cards = live.findViewById(R.id.recyclerView);
        LiveHost.tapCard(cards, 1);
        return LiveHost.follow(live);
    }

    private String detail() {
        // record_url lies under backend.url(); playbackError_isReported registers its broken media
        // info under this same URL.
        return "{\"res\":1,\"live_type\":1,\"record_url\":\"" + backend.url() + "/schoollive/audio/v_480_640.mp4\",\"room_id\":9702,"
                + "\"uid\":20008,\"nick_name\":\"赵老师\",\"name\":\"运动会回放\",\"view_count\":9,\"is_concerned\":0,\"amazing_count\":5,\"score\":3}";
    }

    private static void waitComments(final RecyclerView list, final int count) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    private static String comment(RecyclerView list, int position) {
        // Creates a fresh holder of view type 0 and binds the position into it, so the text is
        // read without the row being on screen.
        RecyclerView.ViewHolder holder = list.getAdapter().onCreateViewHolder(list, 0);
        list.getAdapter().onBindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.tv_message)).getText().toString();
    }

    /** Checks the comment row at position is seen whole: inside the window, none of it cut off. */
    private static void seenWhole(RecyclerView list, int position) throws Exception {
        View row = StandIn.row(list, position);
        // StandIn.seen returns the row's visible rectangle; its height matches the row's own only
        // when no part is clipped.
        assertEquals("row " + position + " seen whole", row.getHeight(), StandIn.seen(row).height());
    }

    @Test
    public void recordedCard_playsTheVideo_withItsComments_andTakesAComment() throws Exception {
        // The comments arrive out of order (start_sec 3, then 1). The list orders them by
        // start_sec, so the one at 1 s is row 0 and the one at 3 s is row 1.
        backend.put(27, 30, new JSONObject("{\"list\":[{\"id\":2,\"uid\":20003,\"nick_name\":\"李四\",\"content\":\"加油\",\"start_sec\":3},"
                + "{\"id\":1,\"uid\":20004,\"nick_name\":\"王五\",\"content\":\"精彩\",\"start_sec\":1}]}"));
        // 27/31 takes the user's comment and 27/8 the praise uploads.
        backend.put(27, 31, new JSONObject("{\"res\":1,\"comment_id\":7}"));
        backend.put(27, 8, new JSONObject("{\"res\":1}"));
        final SchoolLivePlayBackActivity play = openPlayBack(detail());
        final TextView count = play.findViewById(R.id.live_number);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The play count is view_count 9, shown through video_play_count.
                return play.getString(R.string.video_play_count, 9).contentEquals(count.getText());
            }
        });
        assertEquals("赵老师", ((TextView) play.findViewById(R.id.live_nickname)).getText().toString());
        // 702 is the card's live id, sent with the detail request.
        assertEquals(702, backend.requests(27, 3).get(0).context().getInt("live_id"));
        assertEquals("5", ((TextView) play.findViewById(R.id.tv_praise)).getText().toString());
        // is_concerned 0 leaves the follow button visible.
        assertEquals(View.VISIBLE, play.findViewById(R.id.tv_follow).getVisibility());

        RecyclerView list = play.findViewById(R.id.rcv_recordComment);
        waitComments(list, 2);
        JSONObject asked = backend.requests(27, 30).get(0).context();
        assertEquals(702, asked.getInt("live_id"));
        // Comments are first asked from start_sec 0.
        assertEquals(0, asked.getInt("start_sec"));
        assertEquals(play.getString(R.string.school_live_msg, "王五", "精彩"), comment(list, 0));
        assertEquals(play.getString(R.string.school_live_msg, "李四", "加油"), comment(list, 1));
        // the video plays (its first frame gone) with its picture whole inside the 180dp video frame
        final View video = play.findViewById(R.id.playback_video);
        // video_first_frame turning GONE marks playback started. The picture must then lie inside
        // the video's parent at its full width and height.
        StandIn.waitFor(() -> video.findViewById(R.id.video_first_frame).getVisibility() == View.GONE);
        View picture = video.findViewById(R.id.video_layout);
        Rect shown = StandIn.seen(picture), frame = new Rect();
        ((View) video.getParent()).getGlobalVisibleRect(frame);
        assertTrue("picture " + shown + " whole in the frame " + frame, frame.contains(shown)
                && shown.width() == picture.getWidth() && shown.height() == picture.getHeight());
        // under the video, both rows read whole
        seenWhole(list, 0);
        seenWhole(list, 1);

        StandIn.tap(play.findViewById(R.id.iv_talk));
        Dialog input = ShadowDialog.getLatestDialog();
        // the send control reads 取消 while the field is empty, 发送 once something is typed
        assertEquals(input.findViewById(R.id.live_send), StandIn.withText(input.getWindow().getDecorView(), "取消"));
        StandIn.type((EditText) input.findViewById(R.id.live_edittext), "好看");
        StandIn.tap(StandIn.withText(input.getWindow().getDecorView(), "发送"));
        // The sent comment adds a third row; its position is found by text below rather than
        // assumed.
        waitComments(list, 3);
        JSONObject sent = backend.requests(27, 31).get(0).context();
        assertEquals("好看", sent.getString("content"));
        assertEquals(702, sent.getInt("live_id"));
        int mine = 0;
        while (!comment(list, mine).endsWith("好看")) mine++;
        seenWhole(list, mine);

        // three taps on 点赞 raise the count (5) seen beside it at once; the timed uploads send the three
        for (int i = 0; i < 3; i++) StandIn.tap(play.findViewById(R.id.iv_praise));
        TextView praise = play.findViewById(R.id.tv_praise);
        // 5 from amazing_count plus 3 taps gives 8, shown at once before any upload.
        assertEquals("8", praise.getText().toString());
        StandIn.seen(praise);
        // The uploads may group the taps, so the count fields of all 27/8 requests are summed: one
        // request of 3, or 2 then 1, both reach 3.
        StandIn.waitFor(() -> {
            int praised = 0;
            for (BackendStandIn.Request request : backend.requests(27, 8)) praised += request.context().getInt("count");
            return praised == 3;
        });
    }

    @Test
    public void gift_isSentToTheAnchor_andTheScoreRises() throws Exception {
        // One gift costing 10 against remain_socre 50. The send answer carries score 13, which
        // tv_integration must show through integration.
        backend.put(27, 25, new JSONObject("{\"remain_socre\":50,\"charge_web\":\"\",\"list\":[{\"gift_id\":3,\"pic\":\"" + backend.url() + "/gift/flower.gif\",\"name\":\"鲜花\",\"cost\":\"10\",\"cost_number\":10}]}"));
        backend.put(27, 15, new JSONObject("{\"res\":1,\"remain_socre\":40,\"score\":13}"));
        final SchoolLivePlayBackActivity play = openPlayBack(detail());
        // Taps on the gift icon are ignored until the gift list has come: tap until its panel opens.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                StandIn.tap(play.findViewById(R.id.iv_gift));
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog gifts = ShadowDialog.getLatestDialog();
        StandIn.tap(gifts.findViewById(R.id.tv_send));
        final TextView score = play.findViewById(R.id.tv_integration);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return play.getString(R.string.integration, 13).contentEquals(score.getText());
            }
        });
        StandIn.seen(score);
        JSONObject sent = backend.requests(27, 15).get(0).context();
        // The gift request names gift 3, live 702 and the uid 20008 from the detail.
        assertEquals(3, sent.getInt("gift_id"));
        assertEquals(702, sent.getInt("live_id"));
        assertEquals(20008, sent.getLong("uid"));
    }

    @Test
    public void refusedDetail_showsTheReason_andCloses() throws Exception {
        // res 0: the reason is toasted and the screen finishes.
        SchoolLivePlayBackActivity play = openPlayBack("{\"res\":0,\"reason\":\"视频已删除\"}");
        LiveHost.waitToast("视频已删除");
        assertTrue(play.isFinishing());
    }

    /** The stream fails a second into playback: the user is told so. */
    @Test
    public void playbackError_isReported() throws Exception {
        String url = backend.url() + "/schoollive/audio/v_480_640.mp4";
        // 60000 ms of media with an IO error scheduled at 1000 ms; advancing 2000 ms after
        // playback starts passes that point.
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(60000, 0);
        broken.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), broken);
        SchoolLivePlayBackActivity play = openPlayBack(detail());
        // Robolectric draws no TextureView layer: hand the video its surface as the renderer does.
        final View video = play.findViewById(R.id.playback_video);
        // The first child of video_layout is taken as the TextureView; calling its listener with a
        // new SurfaceTexture gives the player a surface to draw on.
        TextureView picture = (TextureView) ((ViewGroup) video.findViewById(R.id.video_layout)).getChildAt(0);
        picture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 480, 640);
        StandIn.waitFor(() -> video.findViewById(R.id.video_first_frame).getVisibility() == View.GONE);
        StandIn.advance(2000);
        LiveHost.waitToast("播放出错");
    }
}
