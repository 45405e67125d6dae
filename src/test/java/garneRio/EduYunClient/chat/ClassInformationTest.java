/*
 * Opens class 1001's chat through the contacts tab, keeping its ActivityController so the chat can
 * later be taken through a return. A second client in the room sends a cg_cmd_msg_type 7 message.
 * The chat's top notice must appear, and ClassInformationDBImpl must hold flag 1 under class 1001.
 * Tapping the notice must start EduNewsActivity with typeOrder 3 and remove the class's entry
 * entirely, and a pause-to-resume cycle must leave the notice hidden. All backend setup is inside
 * the test, since the class needs the same details as ClassChatTest.
 */
package garneRio.EduYunClient.chat;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mitator.chatdemo.MyExtensionElement;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ClassMemberActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsClassActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.ClassInformationDBImpl;
import garneRio.EduYunClient.ui.edunews.EduNewsActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Class chat: a class-information message (cg_cmd_msg_type 7) arrives in class 1001's
 * room while the teacher has the class chat open; the chat's top notice says the class news has
 * been updated and the class's flag is stored; tapping the notice opens the education news on the
 * class tab (typeOrder 3) and clears the flag, so the chat shows no notice when the user comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassInformationTest {
    private static final String ROOM = "1001@conference." + ChatServer.HOST;
    private XMPPConnection other;

    @After
    public void tearDown() throws Exception {
        if (other != null) other.disconnect();
    }

    @Test
    public void classInfoMessage_showsTopNotice_tapOpensClassNewsAndClearsIt() throws Exception {
        BackendStandIn backend = StandIn.backend();
        ChatSteps.putContacts(backend);
        ChatServer.put(backend);
        // The same class 1001 details as in ClassChatTest, so the class row reads "一年级1班(3)".
        backend.put(20, 5, new JSONObject().put("class_id", 1001), new JSONObject("{\"class_id\":1001,\"class_type\":0,"
                + "\"name\":\"一年级1班\",\"flag\":1,\"user_identity\":0,\"create_uid\":20001,\"member_count\":3}"));
        HomeFragmentActivity home = ChatSteps.login("13800000001");
        StandIn.tap(ChatSteps.contactsTab(home).findViewById(R.id.item_select_class));
        ContactsClassActivity classes = StandIn.follow(home);
        View list = classes.findViewById(R.id.classRecyclerView);
        ChatSteps.layout(list);
        ChatSteps.click(list, "一年级1班(3)");
        ClassMemberActivity members = StandIn.follow(classes);
        StandIn.tapRight(members);
        ChatSteps.tapPopup("班级会话");
        // started as ChatSteps.start does, keeping the controller to come back to the chat
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(members).getNextStartedActivity()).setup();
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        final ChatActivity chat = controller.get();
        ChatSteps.waitConnected();
        final View notice = chat.findViewById(R.id.layout_top_notify);
        // The notice starts GONE, so the later VISIBLE can only come from the news message.
        assertEquals(View.GONE, notice.getVisibility());

        other = ChatServer.client(20002);
        MultiUserChat room = new MultiUserChat(other, ROOM);
        room.join("20002");
        // The app must be in the room before the news is sent, or it would not receive it live.
        StandIn.waitFor(() -> room.getOccupants().contains(ROOM + "/20001"));
        Message news = room.createMessage();
        news.addExtension(new MyExtensionElement("cg_cmd_msg_type", "7"));
        news.setBody("班级资讯：春游通知");
        room.sendMessage(news);

        StandIn.waitFor(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals("班级资讯有更新哟～", ((TextView) chat.findViewById(R.id.text_top_notify)).getText().toString());
        // The flag is stored per class id for user 20001; a value of 1 under 1001 marks unseen
        // class news.
        StandIn.waitFor(() -> new ClassInformationDBImpl(chat, 20001).getArray().get(1001) == 1);

        StandIn.tap(notice);
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(EduNewsActivity.class.getName(), next.getComponent().getClassName());
        // The default 0 makes a missing extra fail the check instead of passing.
        assertEquals(3, next.getIntExtra("typeOrder", 0));
        // indexOfKey below 0 means the key was removed, not merely set to 0.
        StandIn.waitFor(() -> new ClassInformationDBImpl(chat, 20001).getArray().indexOfKey(1001) < 0);
        // back from the news, the chat no longer shows the notice
        controller.pause().stop().restart().start().resume();
        assertEquals(View.GONE, notice.getVisibility());
    }
}
