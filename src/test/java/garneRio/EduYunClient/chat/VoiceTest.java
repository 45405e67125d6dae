/*
 * Tests the chat's hold-to-speak input under Robolectric. voiceStrip grants audio recording,
 * mounts external storage and taps the voice button, so the press-to-speak strip replaces the text
 * field. A brief press puts the "too short" picture on the recording image and adds nothing to the
 * message list. A 1.5 s hold appends one voice message (type 2, length "1", an .amr file), which
 * the partner's own connection receives. The last test writes a received voice message into the
 * chat database with an address that has no file ending, then checks that its row shows and that
 * the file is fetched.
 */
package garneRio.EduYunClient.chat;

import android.Manifest;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat by voice: the chat's hold-to-speak strip (layout_inputbox's btn_press_to_speak), switched on by touch and
 * held. Its own class: the app keeps its chat connection in a static, so one test per JVM relies on it (as ChatTest).
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    /**
     * The partner's connection, opened only by the sending test; tearDown closes it only when it
     * is set.
     */
    private XMPPConnection other;

    @Before
    public void setUp() throws Exception {
        ChatServer.put(StandIn.backend());
    }

    @After
    public void tearDown() throws Exception {
        if (other != null) {
            other.disconnect();
        }
    }

    /** The recording picture of the chat screen (activity_chat's, below the input box; the input box finds that one). */
    private static ImageView recordingPicture(ChatActivity chat) {
        // Scans only the direct children of the input box's parent. A recording_container nested
        // deeper, inside the input box, is therefore never the one returned.
        ViewGroup screen = (ViewGroup) chat.findViewById(R.id.message_input_box).getParent();
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i).getId() == R.id.recording_container) return (ImageView) screen.getChildAt(i);
        }
        throw new AssertionError("no recording picture");
    }

    /** The chat's voice input, switched on by touch (recording allowed, a storage card in the host). */
    private static View voiceStrip(ChatActivity chat) {
        // Both conditions are in place before the tap, so they already hold when the voice button
        // is handled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIn.tap(chat.findViewById(R.id.button_voice));
        return chat.findViewById(R.id.btn_press_to_speak);
    }

    /**
     * Hold-to-speak pressed as StandIn.press does (held past the long-press time on the looper's clock, a moment of real
     * time): the app times the press by the wall clock, finds it too short, puts the "too short" picture on the recording
     * picture (which then fades out; under Robolectric the fade's end is not timed reliably, so only the picture is
     * checked) and sends nothing.
     */
    @Test
    public void voice_pressedBriefly_tooShort_nothingSent() throws Exception {
        ChatActivity chat = ChatSteps.openSingleChat(ChatSteps.login("13800000001"), 20002);
        View strip = voiceStrip(chat);
        // The hidden text field shows that the input switched to voice.
        assertFalse(chat.findViewById(R.id.sendText).isShown());
        // the app keeps a chat's messages in a static list, which a test run before this one in the JVM may have filled
        int before = ChatUtils.getMessageListForUser(chat, "20002").size();
        // StandIn.press holds the strip past the long-press time on the looper's clock, but only
        // for a moment of real time.
        StandIn.press(strip);
        ImageView shown = recordingPicture(chat);
        // getCreatedFromResId reports which drawable resource the shown picture was loaded from.
        assertEquals(R.drawable.voice_time_short, shadowOf(shown.getDrawable()).getCreatedFromResId());
        assertEquals(before, ChatUtils.getMessageListForUser(chat, "20002").size());
        // After the release, the notice is back to its idle hold-to-speak label.
        assertEquals("按住说话", ((TextView) chat.findViewById(R.id.voice_notice_text)).getText().toString());
    }

    /** Hold-to-speak held for 1.5 s: the recording goes out as a voice message of one second in the chat's list. */
    @Test
    public void voice_heldPastASecond_voiceMessageSent() throws Exception {
        ChatActivity chat = ChatSteps.openSingleChat(ChatSteps.login("13800000001"), 20002);
        // The app must be connected before the hold, or the partner listener below would have
        // nothing to receive.
        ChatSteps.waitConnected();
        other = ChatServer.client(20002);
        final List<Message> received = new CopyOnWriteArrayList<>();
        other.addPacketListener(packet -> {
            if (((Message) packet).getBody() != null) received.add((Message) packet);
        }, new PacketTypeFilter(Message.class));
        // Kept as a reference: the assertions after the hold read this same list object, so it
        // must be the one the app appends to.
        List<ChatMsgInfo> list = ChatUtils.getMessageListForUser(chat, "20002");
        int before = list.size();
        ChatSteps.hold(voiceStrip(chat), 1500);
        assertEquals(before + 1, list.size());
        // The new message sits at index before, right after the messages that were already there.
        ChatMsgInfo voice = list.get(before);
        assertEquals(2, voice.messageType);
        // A 1500 ms hold is expected to be stored as "1", in whole seconds.
        assertEquals("1", voice.audioLength);
        // The path is passed as the failure message, so a wrong ending shows the actual file name.
        assertTrue(voice.file_local, voice.file_local.endsWith(".amr"));
        RecyclerView rows = chat.findViewById(R.id.chatRecyclerView);
        // The adapter catches up asynchronously, so its count is polled rather than asserted once.
        StandIn.waitFor(() -> rows.getAdapter().getItemCount() == before + 1);
        // the partner gets it
        StandIn.waitFor(() -> !received.isEmpty());
        // Splitting at "/" drops the resource part, leaving the sender's bare address: user 20001
        // at the chat host.
        assertEquals("20001@" + ChatServer.HOST, received.get(0).getFrom().split("/")[0]);
    }

    /**
     * A received voice message whose address has no file ending (…/voice/v20003): its row is shown with its length,
     * the recording is fetched, and the local copy is kept on that message.
     */
    @Test
    public void voice_receivedAddressWithoutEnding_fetchedForItsRow() throws Exception {
        // Uploads a few bytes under a path with no file ending and keeps the address the backend
        // returns for them.
        String address = StandIn.upload(BackendStandIn.shared(), "/voice/v20003", "#!AMR\n".getBytes("US-ASCII"));
        ChatMsgInfo voice = new ChatMsgInfo();
        voice.senderName = "20003";
        voice.getterName = "20001";
        voice.messageType = 2;
        voice.content = address;
        voice.audioLength = "3";
        // The message is dated a minute in the past, and that time also serves as its id.
        voice.sendTimeLong = System.currentTimeMillis() - 60000;
        voice.messageId = voice.sendTimeLong;
        // Stored in user 20001's chat database before the chat opens, so the screen loads it as a
        // message received from 20003.
        new ChatDBImpl(RuntimeEnvironment.getApplication(), 20001).insert(voice);
        ChatActivity chat = ChatSteps.openSingleChat(ChatSteps.login("13800000001"), 20003);
        RecyclerView rows = chat.findViewById(R.id.chatRecyclerView);
        // One frame lays the row out before its length label is looked up.
        StandIn.advance(100);
        // The row shows the length as 3 followed by a double quote.
        assertTrue(StandIn.withText(rows, "3\"").isShown());
        List<ChatMsgInfo> list = ChatUtils.getMessageListForUser(chat, "20003");
        // file_local stays empty until the download finishes, so the test polls on it.
        StandIn.waitFor(() -> !list.get(0).file_local.isEmpty());
        // The fetch leaves the remote address in content and records the local copy separately in
        // file_local.
        assertEquals(address, list.get(0).content);
        assertTrue(list.get(0).file_local, new File(list.get(0).file_local).exists());
    }
}
