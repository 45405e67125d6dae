/*
 * Logs in, waits for the data cache and the chat connection, then has a second client as 20002
 * send a text. The message tab's list must show a row with the contact's name, the text and an
 * unread count of 1. Tapping the row must open a chat whose IntentData targets 20002. After the
 * chat is finished and the tabs are switched away and back, the row's unread count must be hidden.
 * row looks up that list row by its text each time, so every check sees the current views.
 */
package garneRio.EduYunClient.chat;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mitator.chatdemo.MyExtensionElement;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;

import static org.junit.Assert.assertEquals;

/**
 * A chat started from the home screen's 消息 tab: a message from 20002 through the chat server
 * is listed with its sender, text and unread count; the row opens the chat, and once read the
 * count is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {
    private BackendStandIn backend;
    private XMPPConnection other;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        ChatServer.put(backend);
        // 20002 among the teacher's contacts (22/2), which is where the app takes a person's name.
        backend.put(22, 2, new JSONObject("{\"trans_type\":1,\"changes\":[{\"uid_changed\":20002,\"status\":1,"
                + "\"real_name\":\"张家长\",\"nick_name\":\"张家长\",\"tel\":\"13800000002\",\"tel_published\":1,\"version\":1}]}"));
        // The contacts go in after the 22/2 reply is registered.
        ChatSteps.putContacts(backend);
    }

    @After
    public void tearDown() throws Exception {
        if (other != null) other.disconnect();
    }

    /**
     * Looks the fragment up by its tag "消息", then climbs from the matching text to the list's
     * direct child; it returns null when no row shows the text yet.
     */
    private static View row(HomeFragmentActivity home, String text) {
        ListView list = home.getSupportFragmentManager().findFragmentByTag("消息").getView().findViewById(R.id.message_list);
        ChatSteps.layout(list);
        for (View v = StandIn.withText(list, text); v != null; v = (View) v.getParent()) {
            if (v.getParent() == list) return v;
        }
        return null;
    }

    @Test
    public void incomingMessage_listedWithUnreadCount_rowOpensTheChat_readClearsCount() throws Exception {
        final HomeFragmentActivity home = ChatSteps.login("13800000001");
        // The name on the row comes from the contact data, so the test waits for the data cache to
        // finish loading first.
        StandIn.waitFor(DBCacheImpl::isDataInitFinish);
        ChatSteps.waitConnected();
        other = ChatServer.client(20002);
        Message message = new Message("20001@" + ChatServer.HOST, Message.Type.chat);
        message.addExtension(new MyExtensionElement("cg_cmd_msg_type", "0"));
        message.setBody("明天家长会几点？");
        other.sendPacket(message);

        StandIn.waitFor(() -> row(home, "明天家长会几点？") != null);
        View row = row(home, "明天家长会几点？");
        assertEquals("张家长", ((TextView) row.findViewById(R.id.message_name)).getText().toString());
        TextView unread = row.findViewById(R.id.message_unread);
        assertEquals(View.VISIBLE, unread.getVisibility());
        // One message from the sender gives a count of "1".
        assertEquals("1", unread.getText().toString());

        StandIn.tap(row);
        StandIn.advance(200); // a list takes a tap as its row's click once the pressed state has shown
        ChatActivity chat = ChatSteps.start(home);
        // The chat's IntentData carries the target uid, which must be the sender 20002.
        assertEquals(20002, ((ActivityChatIntentDataForSingle) chat.getIntent().getSerializableExtra("IntentData")).uid_target);

        // Switching to 通讯录 and back to 消息 makes the message tab show its list again after the chat
        // marked the message read.
        chat.finish();
        ChatSteps.click(home.getWindow().getDecorView(), "通讯录");
        ChatSteps.click(home.getWindow().getDecorView(), "消息");
        StandIn.advance(100);
        // The row is looked up afresh, since the list may have rebuilt its views.
        assertEquals(View.GONE, row(home, "明天家长会几点？").findViewById(R.id.message_unread).getVisibility());
    }
}
