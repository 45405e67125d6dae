/*
 * Reaches class 1001's chat the way a user would: contacts tab, class list, member screen,
 * title-bar menu. A second client then joins the class room as 20002 and listens. The app's send
 * must reach the room as a groupchat message from occupant 20001. The member's reply must show in
 * the open chat, and its row must carry no status or progress view. setUp serves the contacts, the
 * chat server and class 1001's details before login, and tearDown closes the second client.
 */
package garneRio.EduYunClient.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.mitator.chatdemo.MyExtensionElement;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ClassMemberActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsClassActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Class chat: the teacher opens the class's chat (班级会话 on its member screen); a text
 * reaches another member of the class through the room 1001@conference.&lt;host&gt; of the real chat
 * server, and the member's reply comes back into the open chat (shown without the sending spinner and resend control of
 * my own messages); the class chat shows no stranger's bar (加好友).
 */
@RunWith(RobolectricTestRunner.class)
public class ClassChatTest {
    /**
     * The room name is the class id, so class 1001 chats in room 1001 on the conference host.
     */
    private static final String ROOM = "1001@conference." + ChatServer.HOST;
    private BackendStandIn backend;
    private XMPPConnection other;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        ChatSteps.putContacts(backend);
        ChatServer.put(backend);
        // Serves the 20/5 reply for class_id 1001; member_count 3 is what produces the row label
        // "一年级1班(3)" clicked below, and create_uid 20001 is the account that logs in.
        backend.put(20, 5, new JSONObject().put("class_id", 1001), new JSONObject("{\"class_id\":1001,\"class_type\":0,"
                + "\"name\":\"一年级1班\",\"flag\":1,\"user_identity\":0,\"create_uid\":20001,\"member_count\":3}"));
    }

    @After
    public void tearDown() throws Exception {
        if (other != null) other.disconnect();
    }

    @Test
    public void classChat_textThroughTheRoom_reachesAMemberAndTheReplyComesBack() throws Exception {
        HomeFragmentActivity home = ChatSteps.login("13800000001");
        StandIn.tap(ChatSteps.contactsTab(home).findViewById(R.id.item_select_class));
        ContactsClassActivity classes = StandIn.follow(home);
        View list = classes.findViewById(R.id.classRecyclerView);
        // The list is laid out first so its rows exist as views before click searches them for
        // text.
        ChatSteps.layout(list);
        ChatSteps.click(list, "一年级1班(3)");
        ClassMemberActivity members = StandIn.follow(classes);
        // Opens the member screen's title-bar menu, from which the popup item is chosen.
        StandIn.tapRight(members);
        ChatSteps.tapPopup("班级会话");
        final ChatActivity chat = ChatSteps.start(members);
        ChatSteps.waitConnected();
        // a class chat is no stranger's: no 加好友, 屏蔽消息 or 加为好友 bar
        assertFalse(chat.findViewById(R.id.layout_stranger_parent_setting).isShown());
        assertFalse(chat.findViewById(R.id.layout_stranger_teacher_setting).isShown());

        other = ChatServer.client(20002);
        final MultiUserChat room = new MultiUserChat(other, ROOM);
        // Joins under the nickname "20002", matching how the app appears as "/20001".
        room.join("20002");
        final List<Message> received = new CopyOnWriteArrayList<>();
        // The room listener gets the room's messages; the null-body filter keeps only texts, so
        // get(0) is the app's message.
        room.addMessageListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                if (((Message) packet).getBody() != null) received.add((Message) packet);
            }
        });
        // Waits until the app's occupant is in the room; a send before that would not pass through
        // the room for the listener to see.
        StandIn.waitFor(() -> room.getOccupants().contains(ROOM + "/20001"));

        StandIn.type((EditText) chat.findViewById(R.id.sendText), "同学们好");
        StandIn.tap(chat.findViewById(R.id.sendButton));
        StandIn.waitFor(() -> !received.isEmpty());
        assertEquals("同学们好", received.get(0).getBody());
        // In a room the sender is room/nickname, e.g. "1001@conference.<host>/20001", not the
        // user's own address.
        assertEquals(ROOM + "/20001", received.get(0).getFrom());
        assertEquals(Message.Type.groupchat, received.get(0).getType());

        // createMessage addresses the room, so the reply goes to every occupant, including the
        // app.
        Message reply = room.createMessage();
        reply.addExtension(new MyExtensionElement("cg_cmd_msg_type", "0"));
        reply.setBody("老师好");
        room.sendMessage(reply);
        final RecyclerView shown = chat.findViewById(R.id.chatRecyclerView);
        // Group messages are read by class id "1001", and the adapter count must equal that list's
        // size before the row is checked.
        StandIn.waitFor(() -> ChatSteps.has(ChatUtils.getMessageGroupListForUser(chat, "1001"), "老师好")
                && shown.getAdapter().getItemCount() == ChatUtils.getMessageGroupListForUser(chat, "1001").size());
        // the member's message shows no spinner and no resend control (those are for my own messages)
        StandIn.advance(100);
        View row = StandIn.withText(shown, "老师好");
        while (row.getParent() != shown) row = (View) row.getParent();
        assertFalse(row.findViewById(R.id.msg_status).isShown());
        assertFalse(row.findViewById(R.id.progressBar).isShown());
    }
}
