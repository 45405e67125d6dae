/*
 * Drives the chat's send-failure path end to end under Robolectric. A logged-in teacher opens a
 * one-to-one chat before any chat server is registered on the backend, so the typed text is stored
 * with status 3 and its row shows a visible status mark. ChatServer.put then brings the server up,
 * and the system clock is moved past the app's retry interval so the app reconnects. A separate
 * connection for the partner collects message packets that carry a body. Tapping the mark resends
 * the text; the test waits for the partner's copy, then expects status 2 and a hidden mark.
 */
package garneRio.EduYunClient.chat;

import android.view.View;
import android.widget.EditText;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;

import static org.junit.Assert.assertEquals;

/**
 * The chat's error path: a text sent while the chat server is out of reach is shown failed (the
 * resend mark); once the app is connected, tapping the mark sends it and it reaches the partner.
 */
@RunWith(RobolectricTestRunner.class)
public class ResendTest {
    /**
     * Kept from setUp so the chat server can be put on this same backend halfway through the test.
     */
    private BackendStandIn backend;
    /**
     * The partner's own connection, opened only after the server is up; tearDown closes it only
     * when it was opened.
     */
    private XMPPConnection other;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    @After
    public void tearDown() throws Exception {
        if (other != null) other.disconnect();
    }

    /**
     * Finds the message by its text in the app's stored list for partner 20002, and fails the test
     * if none matches. The list is read afresh on every call, so the status seen is the latest
     * one.
     */
    private static ChatMsgInfo message(ChatActivity chat, String content) {
        for (ChatMsgInfo info : ChatUtils.getMessageListForUser(chat, "20002")) {
            if (content.equals(info.content)) return info;
        }
        throw new AssertionError("no message " + content);
    }

    /**
     * Lays the list out first so the rows exist. It then climbs from the view showing content
     * through its ancestors until one of them contains a msg_status view.
     */
    private static View statusMark(ChatActivity chat, String content) {
        View list = chat.findViewById(R.id.chatRecyclerView);
        ChatSteps.layout(list);
        for (View v = StandIn.withText(list, content); v != null; v = (View) v.getParent()) {
            View mark = v.findViewById(R.id.msg_status);
            if (mark != null) return mark;
        }
        throw new AssertionError("no status mark for " + content);
    }

    @Test
    public void sendWithoutChatServer_shownFailed_resendReachesThePartner() throws Exception {
        final ChatActivity chat = ChatSteps.openSingleChat(ChatSteps.login("13800000001"), 20002);
        // The sending row's spinner animates without end: frames keep their 16 ms from here on.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        StandIn.type((EditText) chat.findViewById(R.id.sendText), "在吗");
        StandIn.tap(chat.findViewById(R.id.sendButton));
        // Lets the failed send settle on the looper before the status is read.
        StandIn.advance(100);
        assertEquals(3, message(chat, "在吗").status);
        assertEquals(View.VISIBLE, statusMark(chat, "在吗").getVisibility());

        ChatServer.put(backend);
        // The app asks for the chat server again only 15 s after its last try.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(16));
        // The resend is expected to go through only once the app is connected, so the test waits
        // for that before building the partner and tapping.
        ChatSteps.waitConnected();
        other = ChatServer.client(20002);
        // Copy-on-write, because packets are added on the connection's thread while the test
        // thread polls the list.
        final List<Message> received = new CopyOnWriteArrayList<>();
        other.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                // Only messages with a body are kept, so bodiless packets cannot end the wait
                // below.
                if (((Message) packet).getBody() != null) received.add((Message) packet);
            }
        }, new PacketTypeFilter(Message.class));

        StandIn.tap(statusMark(chat, "在吗"));
        // The partner's copy arrives asynchronously, so the test polls for it instead of asserting
        // right after the tap.
        StandIn.waitFor(() -> !received.isEmpty());
        assertEquals("在吗", received.get(0).getBody());
        assertEquals(2, message(chat, "在吗").status);
        assertEquals(View.GONE, statusMark(chat, "在吗").getVisibility());
    }
}
