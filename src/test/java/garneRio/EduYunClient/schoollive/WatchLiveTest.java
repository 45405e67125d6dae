/*
 * Opens a live from a school-live home card as the audience screen. tapCard opens the home, waits
 * for its two cards and taps one, and LiveHost.follow then returns the LivingAudienceActivity. The
 * long test queues replies for 27/3, 27/9, 27/14 and 27/8, then checks the anchor name and viewer
 * count, following, chat lines that arrive through ChatServer connections, batched praise, and the
 * 重连 bar after the anchor leaves. The short test sees an ended live announce itself and close.
 * Chat connections are kept in fields so that tearDown disconnects them even when an assertion
 * fails.
 */
package garneRio.EduYunClient.schoollive;

import android.app.Dialog;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.chat.ChatServer;
import garneRio.EduYunClient.plugin.plugin_live.media.NEVideoView;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLiveHomeActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingAudienceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Watch a live as audience, from a live card of the school-live home. */
@RunWith(RobolectricTestRunner.class)
public class WatchLiveTest {
    private BackendStandIn backend;
    /**
     * These are opened only by the chat part of the first test and disconnected in tearDown.
     */
    private XMPPConnection other, second;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    @After
    public void tearDown() throws Exception {
        // The null checks are needed because the ended-live test never opens either connection.
        if (other != null) other.disconnect();
        if (second != null) second.disconnect();
    }

    /** Opens the school-live home and taps its card at position; returns the home (the card's screen is its next started). */
    private SchoolLiveHomeActivity tapCard(int position) throws Exception {
        SchoolLiveHomeActivity live = SchoolLiveHomeTest.openHome(backend, 1);
        final RecyclerView cards = live.findViewById(R.id.recyclerView);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for exactly two cards before tapping, because the position is only valid
                // once the list is filled.
                return cards.getAdapter() != null && cards.getAdapter().getItemCount() == 2;
            }
        });
        LiveHost.tapCard(cards, position);
        return live;
    }

    /** Waits until the message list chat shows line (frames run as the clock moves). */
    private static void waitLine(final RecyclerView chat, final String line) throws Exception {
        StandIn.waitFor(() -> {
            // Each poll moves the clock on by one frame, so that UI work posted with a delay gets
            // to run; without this the chat list may never show the line.
            StandIn.advance(LiveHost.FRAME.toMillis());
            return LiveHost.find(chat, line) != null;
        });
    }

    @Test
    public void liveCard_opensTheStream_followTheAnchor_andShowsTheRoomChat() throws Exception {
        // The chat server is set up against this backend before the screen opens, because the
        // audience screen joins room 9701 taken from the 27/3 reply.
        ChatServer.put(backend);
        // live_type 0 with a pull URL makes the live playable; uid 20009 is the anchor who is
        // followed later, and amazing_count 5 is the praise base that the three taps raise to "8".
        backend.put(27, 3, new JSONObject("{\"res\":1,\"live_type\":0,\"pull_url_rtmp\":\"rtmp://127.0.0.1/live/701\",\"room_id\":9701,"
                + "\"uid\":20009,\"nick_name\":\"李老师\",\"name\":\"升旗仪式\",\"anchor_room_id\":88,\"is_concerned\":0,\"amazing_count\":5,\"score\":3}"));
        // The two listed users are what the screen shows as "2人".
        backend.put(27, 9, new JSONObject("{\"list\":[{\"uid\":20003,\"nick_name\":\"李四\"},{\"uid\":20004,\"nick_name\":\"王五\"}]}"));
        backend.put(27, 14, new JSONObject("{\"res\":1}"));
        backend.put(27, 8, new JSONObject("{\"res\":1,\"count\":3}"));
        SchoolLiveHomeActivity live = tapCard(0);
        // opened and created record when, and for how long, the audience screen was being created;
        // the praise part below uses them to keep clear of the 5 s upload tick.
        final long opened = System.currentTimeMillis();
        final LivingAudienceActivity audience = LiveHost.follow(live);
        final long created = System.currentTimeMillis() - opened;
        assertEquals(701, audience.getIntent().getIntExtra("live_id", 0));
        final TextView anchor = audience.findViewById(R.id.live_state);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "李老师".contentEquals(anchor.getText())
                        && "2人".contentEquals(((TextView) audience.findViewById(R.id.live_number)).getText());
            }
        });
        assertEquals(View.VISIBLE, audience.findViewById(R.id.rl_all).getVisibility());
        // 重连 shows only once the stream is lost
        final View regain = audience.findViewById(R.id.tv_regain_leave);
        // Neither regain view shows while the stream plays.
        assertFalse(regain.isShown() || audience.findViewById(R.id.tv_regain).isShown());
        assertEquals(701, backend.requests(27, 3).get(0).context().getInt("live_id"));

        Thread.sleep(250);
        StandIn.tap(audience.findViewById(R.id.tv_follow));
        LiveHost.waitToast("关注成功");
        JSONObject sent = backend.requests(27, 14).get(0).context();
        assertEquals(20009, sent.getLong("uid"));
        // The reply said is_concerned 0, so the tap sends 1 for this uid and live.
        assertEquals(1, sent.getInt("is_concerned"));
        assertEquals(701, sent.getInt("live_id"));
        final TextView follow = audience.findViewById(R.id.tv_follow);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The button text changes to the unfollow string only after the follow reply
                // arrives, so it is polled.
                return audience.getString(R.string.unfollow).contentEquals(follow.getText());
            }
        });

        // two other viewers (20003, 20002) say something in the live's chat room (9701) and the user says
        // something through iv_talk: while the stream plays, the three show whole in the message list,
        // inside the window, the newest in sight
        final RecyclerView chat = audience.findViewById(R.id.rcv_message);
        other = ChatServer.sayInLiveRoom(20003, "张三", 9701, 20001, "老师好");
        waitLine(chat, audience.getString(R.string.school_live_msg, "张三", "老师好"));
        second = ChatServer.sayInLiveRoom(20002, "李四", 9701, 20001, "早上好");
        waitLine(chat, audience.getString(R.string.school_live_msg, "李四", "早上好"));
        StandIn.tap(audience.findViewById(R.id.iv_talk));
        Dialog input = ShadowDialog.getLatestDialog();
        StandIn.type((EditText) input.findViewById(R.id.live_edittext), "大家好");
        StandIn.tap(StandIn.withText(input.getWindow().getDecorView(), "发送"));
        waitLine(chat, audience.getString(R.string.school_live_msg, "我", "大家好"));
        StandIn.advance(1000);
        assertTrue(((NEVideoView) audience.findViewById(R.id.video_view)).isPlaying());
        // For each line, the row must be shown, its visible height must equal its full height (so
        // it is not clipped), and its bottom must lie within the root view.
        for (String[] said : new String[][]{{"张三", "老师好"}, {"李四", "早上好"}, {"我", "大家好"}}) {
            View text = LiveHost.find(chat, audience.getString(R.string.school_live_msg, said[0], said[1]));
            View row = text == null ? null : chat.findContainingItemView(text);
            Rect seen = new Rect();
            assertTrue(said[1] + " shown", row != null && row.isShown() && row.getGlobalVisibleRect(seen));
            assertEquals(said[1] + " shown whole", row.getHeight(), seen.height());
            assertTrue(said[1] + " inside the window", seen.bottom <= row.getRootView().getHeight());
        }

        // three taps on 点赞 add to the count (5) at once, and the upload, timed every 5 s from the screen's
        // start (while it was created), sends them as one; the taps keep clear of its tick
        StandIn.waitFor(() -> (System.currentTimeMillis() - opened) % 5000 > created + 500
                && (System.currentTimeMillis() - opened) % 5000 < 4000);
        for (int i = 0; i < 3; i++) StandIn.tap(audience.findViewById(R.id.iv_praise));
        // The count updates on each tap before any request is sent: 5 + 3 gives "8".
        assertEquals("8", ((TextView) audience.findViewById(R.id.tv_praise)).getText().toString());
        StandIn.waitFor(() -> !backend.requests(27, 8).isEmpty());
        JSONObject praised = backend.requests(27, 8).get(0).context();
        assertEquals(701, praised.getInt("live_id"));
        // One 27/8 request carries all three taps together as count 3.
        assertEquals(3, praised.getInt("count"));

        // the anchor leaves (the room's notice 9, status 0): the anchor-left bar shows 重连, whose tap
        // plays the stream again
        ChatServer.notice(other, 9701, "{\"ext_mes_type\":1,\"modify_mes_type\":9,\"content\":{\"status\":0}}");
        StandIn.waitFor(regain::isShown);
        StandIn.tap(regain);
        // Tapping regain plays the stream again, and the bar hides.
        StandIn.waitFor(() -> !regain.isShown());
    }

    @Test
    public void liveCard_ofAnEndedLive_saysSoAndCloses() throws Exception {
        // live_type 1 with no pull URL marks an ended live: the screen shows a toast and finishes,
        // and it never asks for the 27/9 viewer list.
        backend.put(27, 3, new JSONObject("{\"res\":1,\"live_type\":1,\"uid\":20009}"));
        SchoolLiveHomeActivity live = tapCard(0);
        final LivingAudienceActivity audience = LiveHost.follow(live);
        LiveHost.waitToast("直播已结束");
        assertTrue(audience.isFinishing());
        assertTrue(backend.requests(27, 9).isEmpty());
    }
}
