/*
 * Logs in as 13800000001 (uid 20001 on the server, as the sender check shows) and opens a
 * one-to-one chat with uid 20002. It then drives both directions: the app's send button must
 * deliver a text to a second XMPP client connected as 20002. That client's reply must then appear
 * in the local chat database, in ChatUtils' list for 20002 and in the open chat's RecyclerView.
 * setUp registers the chat server before any login, and tearDown disconnects the second client so
 * no connection outlives the test.
 */
package garneRio.EduYunClient.chat;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.mitator.chatdemo.MyExtensionElement;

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
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A one-to-one text chat through the real chat server (prosody), both ways. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private BackendStandIn backend;
    /**
     * The second party's connection; it stays null until the test connects it, which is why
     * tearDown checks for null.
     */
    private XMPPConnection other;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        // Done in setUp, so the server is registered before ChatSteps.login runs in every test.
        ChatServer.put(backend);
    }

    @After
    public void tearDown() throws Exception {
        if (other != null) {
            other.disconnect();
        }
    }

    @Test
    public void singleChat_textGoesOutAndComesIn_storedAndShown() throws Exception {
        HomeFragmentActivity home = ChatSteps.login("13800000001");
        ChatActivity chat = ChatSteps.openSingleChat(home, 20002);
        // Waiting here ensures the app's own session is up before the second client exchanges
        // anything with it.
        ChatSteps.waitConnected();

        other = ChatServer.client(20002);
        // A CopyOnWriteArrayList, because the listener adds from the connection's thread while the
        // test thread polls it through waitFor.
        final List<Message> received = new CopyOnWriteArrayList<>();
        other.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                // Messages without a body are dropped, so received.get(0) is always a text.
                if (((Message) packet).getBody() != null) received.add((Message) packet);
            }
        }, new PacketTypeFilter(Message.class));

        // An empty box offers no send button (a tap on it would send an empty message): nothing goes out.
        final View send = chat.findViewById(R.id.sendButton);
        // The database is opened for uid 20001, the logged-in user; getMessageList("20002",
        // "20001") reads that user's conversation with 20002.
        final ChatDBImpl db = new ChatDBImpl(RuntimeEnvironment.getApplication(), 20001);
        assertFalse("send shows with the box empty", send.isShown());
        // Both must hold: nothing reached the other client and nothing was stored.
        assertTrue(received.isEmpty() && db.getMessageList("20002", "20001").isEmpty());

        StandIn.type((EditText) chat.findViewById(R.id.sendText), "王老师你好");
        assertTrue("send hidden with text typed", send.isShown());
        StandIn.tap(send);
        StandIn.waitFor(() -> !received.isEmpty());
        assertEquals("王老师你好", received.get(0).getBody());
        // The full address carries a resource after "/"; the split keeps only the bare address,
        // e.g. "20001@host/res" becomes "20001@host".
        assertEquals("20001@" + ChatServer.HOST, received.get(0).getFrom().split("/")[0]);

        Message reply = new Message("20001@" + ChatServer.HOST, Message.Type.chat);
        // The reply carries cg_cmd_msg_type "0", the value every plain text in these tests
        // carries; ClassInformationTest sends "7" for a class-news message.
        reply.addExtension(new MyExtensionElement("cg_cmd_msg_type", "0"));
        reply.setBody("收到，谢谢");
        other.sendPacket(reply);
        StandIn.waitFor(() -> ChatSteps.has(db.getMessageList("20002", "20001"), "收到，谢谢"));
        final RecyclerView list = chat.findViewById(R.id.chatRecyclerView);
        // Matching the adapter count to the stored list's size proves the view has caught up with
        // storage, not just that the message was saved.
        StandIn.waitFor(() -> ChatSteps.has(ChatUtils.getMessageListForUser(chat, "20002"), "收到，谢谢")
                && list.getAdapter().getItemCount() == ChatUtils.getMessageListForUser(chat, "20002").size());
    }
}
