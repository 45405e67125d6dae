/*
 * Drives the chat screens under Robolectric against a scripted backend. Each test queues replies
 * keyed by a pair of request numbers, then walks the app from login to the screen under test with
 * taps, waits and clock advances. It then checks toasts, started intents, the requests the backend
 * recorded and the local message database. setUp registers the backend with ChatServer before any
 * screen opens, so a reply must be put before the step that sends its request. Several tests seed
 * user 20001's ChatDBImpl directly so the chat finds those rows when it opens, and one test hands
 * activity results back by hand.
 */
package garneRio.EduYunClient.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.avchat.AVChatActivity;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatSettingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.GroupSettingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.SearchChatRecordActivity;
import garneRio.EduYunClient.plugin.plugin_chat.view.ChatVideoState;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsGroupActivity;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import java.util.List;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.support.util.intent_data.ConsultingShareInfo;

/**
 * Calling the chat partner, and the conversation settings, history search and a group's settings, from an
 * open chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    /**
     * Replaced in setUp before each test; put and putError queue replies, and requests(a, b)
     * returns what the app sent, each entry's context() holding the fields of that request.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        // Registration happens before any test logs in, so every request the screens send reaches
        // this backend.
        ChatServer.put(backend);
    }

    /**
     * Logs in with 13800000001 and opens the one-to-one chat with uid 20002; the settings test's
     * uid_from check and the databases built for 20001 show the login acts as user 20001.
     */
    private ChatActivity openChat() throws Exception {
        return ChatSteps.openSingleChat(ChatSteps.login("13800000001"), 20002);
    }

    @Test
    public void voiceCall_asksThePartnersNetEaseAccount_opensTheCall() throws Exception {
        // Queued before the tap because the accid in this reply is what reaches the call intent as
        // KEY_ACC_ID.
        backend.put(25, 1, new JSONObject("{\"accid\":\"nim20002\"}"));
        final ChatActivity chat = openChat();
        // The add button opens the input type panel; the 100 ms advance lets it lay out so tapItem
        // can find the 语音聊天 entry.
        StandIn.tap(chat.findViewById(R.id.addButton));
        StandIn.advance(100);
        ChatSteps.tapItem(chat, R.id.input_type_view, "语音聊天", R.id.type_icon_layout);
        // The call screen only starts after the reply is handled, so the test waits for a started
        // intent; peek leaves it queued for getNextStartedActivity below.
        StandIn.waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent call = shadowOf(chat).getNextStartedActivity();
        assertEquals(AVChatActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("nim20002", call.getStringExtra("KEY_ACC_ID"));
        // The default 0 is passed so a missing extra fails the check instead of matching 1.
        assertEquals(1, call.getIntExtra("KEY_CALL_TYPE", 0));
        // The request names the partner from openChat, 20002, not the logged-in user.
        assertEquals(20002, backend.requests(25, 1).get(0).context().getLong("uid"));
    }

    @Test
    public void voiceCall_serverErrorShown_noCall() throws Exception {
        // An error reply with code 2 and a message takes the place of a success reply for 25/1.
        backend.putError(25, 1, 2, "对方未开通通话");
        final ChatActivity chat = openChat();
        StandIn.tap(chat.findViewById(R.id.addButton));
        StandIn.advance(100);
        // Clears toasts left by login and opening the chat, so the wait below can only be
        // satisfied by a toast raised after the tap.
        ShadowToast.reset();
        ChatSteps.tapItem(chat, R.id.input_type_view, "语音聊天", R.id.type_icon_layout);
        // Waiting on both the recorded request and a toast ties the toast to the call attempt
        // rather than to anything earlier.
        StandIn.waitFor(() -> !backend.requests(25, 1).isEmpty() && ShadowToast.getTextOfLatestToast() != null);
        String shown = ShadowToast.getTextOfLatestToast();
        // Either text passes: the server's own message or the client's TcpClient.MESSAGE_PROMPT.
        assertTrue(shown, shown.equals(TcpClient.MESSAGE_PROMPT) || shown.equals("对方未开通通话"));
        // No started intent at all, so the error stopped the call screen from opening.
        assertEquals(null, shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void settings_doNotDisturbAcked_historyCleared() throws Exception {
        // Queued before the 消息免打扰 row is tapped, since that tap sends 20/43 and the toast below
        // depends on this reply.
        backend.put(20, 43, 1);
        // Seeds one message from 20002 to 20001 in user 20001's database, so clearing the history
        // has a row to delete and the isEmpty check at the end proves something.
        ChatDBImpl db = new ChatDBImpl(RuntimeEnvironment.getApplication(), 20001);
        ChatMsgInfo old = new ChatMsgInfo();
        old.senderName = "20002";
        old.getterName = "20001";
        old.content = "旧消息";
        db.insert(old);
        ChatActivity chat = openChat();
        StandIn.tap(chat.findViewById(R.id.setting));
        ChatSettingActivity settings = StandIn.follow(chat);

        StandIn.tap(settings.findViewById(R.id.message_avoid));
        // The toast shows the reply was handled; only then is the recorded request read.
        StandIn.waitFor(() -> "消息免打扰已开启".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject sent = backend.requests(20, 43).get(0).context();
        assertEquals(20001, sent.getLong("uid_from"));
        assertEquals(20002, sent.getLong("uid_to"));
        // mode_type 1 goes with the 已开启 toast, the mode being switched on.
        assertEquals(1, sent.getInt("mode_type"));

        // A real-time pause, not a clock advance, between the switch tap and the next tap.
        Thread.sleep(250);
        StandIn.tap(settings.findViewById(R.id.setting_broom_layout));
        // The broom row opens a confirm dialog; the toast and database are read right after the
        // confirm tap with no wait, so the clearing must finish within that tap.
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        assertEquals("聊天记录已清空", ShadowToast.getTextOfLatestToast());
        // getMessageList takes the partner first and the owner second, the same pair the seeded
        // message used.
        assertTrue(db.getMessageList("20002", "20001").isEmpty());
    }

    /**
     * A group's chat (the contact tab's 群组, its row) shows no stranger's bar (加好友); its settings (设置) scroll down to
     * 解散群组, which the group's creator confirms: the group is dissolved (22/32) and its chat closes.
     */
    @Test
    public void groupSettings_noAddFriendInTheChat_dissolveReachedAtTheEnd() throws Exception {
        // The group list names 20001 as creator, the logged-in user, which the dissolve step at
        // the end relies on.
        backend.put(22, 25, new JSONArray("[{\"class_id\":2001,\"name\":\"兴趣小组\",\"creator\":20001,\"user_identity\":0,"
                + "\"version\":1,\"chatroom_user_count\":2}]"));
        // The member list for group 2001: the two users, 20001 and 20002.
        backend.put(22, 34, new JSONObject("{\"trans_type\":1,\"grow_up_changes\":[{\"class_id\":2001,\"uid\":20001,\"real_name\":\"王老师\"},"
                + "{\"class_id\":2001,\"uid\":20002,\"real_name\":\"张家长\"}]}"));
        // Queues the contact replies the contacts tab needs before login.
        ChatSteps.putContacts(backend);
        // Unlike the other puts this one takes two objects, the class_id 2001 of the request and
        // then the group's details.
        backend.put(20, 5, new JSONObject().put("class_id", 2001), new JSONObject("{\"class_id\":2001,\"class_type\":2,"
                + "\"name\":\"兴趣小组\",\"flag\":1,\"user_identity\":0,\"create_uid\":20001,\"member_count\":2}"));
        backend.put(20, 8, new JSONObject("{\"name\":\"兴趣小组\",\"creator\":20001,\"nickname\":\"王老师\"}"));
        backend.put(22, 32, new JSONObject("{\"res\":1}"));
        HomeFragmentActivity home = ChatSteps.login("13800000001");
        StandIn.tap(ChatSteps.contactsTab(home).findViewById(R.id.item_select_group));
        ContactsGroupActivity groups = StandIn.follow(home);
        StandIn.advance(100);
        // findViewHolderForAdapterPosition returns null until the list has laid out, which the 100
        // ms advance above gives it time to do.
        StandIn.tap(((RecyclerView) groups.findViewById(R.id.classRecyclerView)).findViewHolderForAdapterPosition(0).itemView);
        ChatActivity chat = ChatSteps.start(groups);
        // The chat asks for the group's details with 20/5; the wait plus the advance lets the
        // reply be applied before the bars are checked.
        StandIn.waitFor(() -> !backend.requests(20, 5).isEmpty());
        StandIn.advance(100);
        View addFriend = StandIn.withText(chat.findViewById(android.R.id.content), "加好友");
        // 加好友 may be missing from the tree or present but hidden; either passes.
        assertTrue(addFriend == null || !addFriend.isShown());
        assertFalse(chat.findViewById(R.id.layout_stranger_teacher_setting).isShown());

        StandIn.tap(chat.findViewById(R.id.setting));
        GroupSettingActivity settings = StandIn.follow(chat);
        // Settings loads the group with 20/8; the dissolve text is only tapped after that reply
        // has had 100 ms to be applied.
        StandIn.waitFor(() -> !backend.requests(20, 8).isEmpty());
        StandIn.advance(100);
        StandIn.tap(settings.findViewById(R.id.class_setting_delect_class_text));
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        StandIn.waitFor(() -> "解散群组成功".equals(ShadowToast.getTextOfLatestToast()));
        // The dissolve request names group 2001 from the queued group list.
        assertEquals(2001, backend.requests(22, 32).get(0).context().getInt("class_id"));
        assertTrue(settings.isFinishing());
    }

    /** With no groups (22/25 lists none), the contact tab's 群组 opens on 暂无数据 in place of the list. */
    @Test
    public void groups_none_showsNoData() throws Exception {
        // No reply is queued for 22/25, so the group screen gets no groups.
        ChatSteps.putContacts(backend);
        HomeFragmentActivity home = ChatSteps.login("13800000001");
        StandIn.tap(ChatSteps.contactsTab(home).findViewById(R.id.item_select_group));
        ContactsGroupActivity groups = StandIn.follow(home);
        StandIn.advance(100);
        TextView none = StandIn.withText(groups.findViewById(android.R.id.content), "暂无数据");
        // Checks the line is actually drawn, shown and with a laid-out size, not just present in
        // the view tree.
        assertTrue(none != null && none.isShown() && none.getWidth() > 0 && none.getHeight() > 0);
        assertTrue(none.getGlobalVisibleRect(new android.graphics.Rect()));
        // The list itself is hidden while the no-data line shows.
        assertFalse(groups.findViewById(R.id.classRecyclerView).isShown());
    }

    /**
     * The settings' chat history search lists the message holding the typed words; its row returns the message's place,
     * the settings screen hands it on, and back in the chat the message is shown in the list.
     */
    @Test
    public void settings_historySearchHit_returnsItsPlace() throws Exception {
        ChatDBImpl db = new ChatDBImpl(RuntimeEnvironment.getApplication(), 20001);
        // Twenty-one messages from 20002, one second apart and starting an hour ago; the hit 记得带作业
        // is the oldest (i = 0) and 旧消息1 to 旧消息20 follow it.
        long start = System.currentTimeMillis() - 3600000;
        for (int i = 0; i <= 20; i++) {
            ChatMsgInfo old = new ChatMsgInfo();
            old.senderName = "20002";
            old.getterName = "20001";
            old.content = i == 0 ? "记得带作业" : "旧消息" + i;
            old.sendTimeLong = start + i * 1000;
            // messageId copies the send time, so each seeded message gets a distinct id.
            old.messageId = old.sendTimeLong;
            db.insert(old);
        }
        // The controller is kept, unlike openChat, so the chat can be paused, stopped and
        // restarted as if covered and uncovered.
        ActivityController<ChatActivity> chatScreen = ChatSteps.singleChatScreen(ChatSteps.login("13800000001"), 20002);
        ChatActivity chat = chatScreen.get();
        ChatSteps.waitConnected();
        // Sending a new message makes it the latest of 22, pushing the oldest further from the end
        // of the list.
        StandIn.type((EditText) chat.findViewById(R.id.sendText), "明天开家长会");
        StandIn.tap(chat.findViewById(R.id.sendButton));
        StandIn.waitFor(() -> ChatSteps.has(ChatUtils.getMessageListForUser(chat, "20002"), "明天开家长会"));
        RecyclerView list = chat.findViewById(R.id.chatRecyclerView);
        StandIn.advance(1000);
        // Before the search the oldest message has no bound row; this gives the final check
        // something to prove.
        assertEquals(null, StandIn.withText(list, "记得带作业"));
        StandIn.tap(chat.findViewById(R.id.setting));
        // Peeked before follow takes the intent, so the same request intent can be passed to
        // receiveResult later.
        Intent toSettings = shadowOf(chat).peekNextStartedActivity();
        ChatSettingActivity settings = StandIn.follow(chat);
        // Pauses and stops the chat as the system would once settings covers it.
        chatScreen.pause().stop();
        StandIn.tap(settings.findViewById(R.id.setting_search_layout));
        // Kept for the same reason as toSettings, to route the search's result back to settings.
        Intent toSearch = shadowOf(settings).peekNextStartedActivity();
        SearchChatRecordActivity search = StandIn.follow(settings);
        // words no message holds: the no-result line says so
        StandIn.type((EditText) search.findViewById(R.id.text_search_chat_record), "春游");
        // The result list updates as the text is typed, with no search button.
        assertTrue(StandIn.withText(search.findViewById(android.R.id.content), "没有搜索到相关内容").isShown());
        StandIn.type((EditText) search.findViewById(R.id.text_search_chat_record), "作业");
        assertFalse(search.findViewById(R.id.search_result_null_text).isShown());
        RecyclerView hits = search.findViewById(R.id.messageRecyclerView);
        // Forces a layout so view holders exist for the rows.
        ChatSteps.layout(hits);
        // Only one message holds 作业: 记得带作业. No 旧消息 entry or the sent 明天开家长会 does.
        assertEquals(1, hits.getAdapter().getItemCount());
        View row = hits.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("记得带作业", ((TextView) row.findViewById(R.id.search_record_text)).getText().toString());
        StandIn.tap(row);
        assertTrue(search.isFinishing());
        // place is an index into the chat's in-memory message list, which the next check confirms
        // by reading that list at the index.
        int place = shadowOf(search).getResultIntent().getIntExtra("show_record_extra", -1);
        assertEquals("记得带作业", ChatUtils.getMessageListForUser(chat, "20002").get(place).content);

        // the system hands each result to the screen that asked for it
        shadowOf(settings).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // Settings closes as soon as it has the search result, forwarding it.
        assertTrue(settings.isFinishing());
        // The chat receives whatever code and intent settings set, not a fixed RESULT_OK.
        shadowOf(chat).receiveResult(toSettings, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // back on the chat, frames keep 16 ms so its smooth scroll ends (as ChatSteps.start)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Restart and resume mirror the chat coming back into view after settings closes.
        chatScreen.restart().resume();
        // 2000 ms at 16 ms frames gives the chat's smooth scroll to the picked message time to
        // end.
        StandIn.advance(2000);
        View shown = StandIn.withText(list, "记得带作业");
        assertTrue("the picked message is not in the chat's list", shown != null && shown.isShown());
        android.graphics.Rect onScreen = new android.graphics.Rect();
        // A visible rect with non-zero height means the row is on screen, not just bound.
        assertTrue(shown.getGlobalVisibleRect(onScreen) && onScreen.height() > 0);
    }

    /**
     * A chat opened to share a card (a contact row tapped while sharing) sends the card once; coming back to the chat
     * after another screen covered it sends nothing more.
     */
    @Test
    public void singleChat_shareCardSentOnce_notAgainOnReturn() throws Exception {
        HomeFragmentActivity home = ChatSteps.login("13800000001");
        // Share data for partner 20002; share_content is the text shareCards looks for.
        ActivityChatIntentDataForSingle data = new ActivityChatIntentDataForSingle();
        data.uid_target = 20002;
        data.sharInfo = new ConsultingShareInfo();
        data.sharInfo.share_id = "88";
        data.sharInfo.share_title = "春季课程";
        data.sharInfo.share_content = "春季课程咨询";
        // go starts the chat from home with the data; screen(home) then builds that started
        // activity.
        ChatActivity.go(home, data);
        ActivityController<ChatActivity> screen = ChatSteps.screen(home);
        ChatActivity chat = screen.get();
        // The same list object is counted again after the restart, and the database is checked at
        // the end too.
        List<ChatMsgInfo> list = ChatUtils.getMessageListForUser(chat, "20002");
        assertEquals(1, shareCards(list));
        // Stopping and restarting the screen runs its return path again, where a second card must
        // not be sent.
        screen.pause().stop();
        screen.restart().resume();
        StandIn.advance(100);
        assertEquals(1, shareCards(list));
        // One card also in user 20001's stored conversation, so the card was saved once and not
        // only listed once.
        assertEquals(1, shareCards(new ChatDBImpl(RuntimeEnvironment.getApplication(), 20001).getMessageList("20002", "20001")));
    }

    /**
     * Counts messages of type 3 whose content is the share's 春季课程咨询; for the list above one is
     * expected.
     */
    private static int shareCards(List<ChatMsgInfo> list) {
        int cards = 0;
        for (ChatMsgInfo info : list) {
            if (info.messageType == 3 && "春季课程咨询".equals(info.content)) cards++;
        }
        return cards;
    }

    /**
     * A stored message of a kind this version has no row for (type 8, as a newer client sends) is listed with the
     * conversation's other messages as a plain row.
     */
    @Test
    public void singleChat_messageOfUnknownKind_listedWithTheOthers() throws Exception {
        ChatDBImpl db = new ChatDBImpl(RuntimeEnvironment.getApplication(), 20001);
        long start = System.currentTimeMillis() - 60000;
        // Types 0 and 8, sent with partner 20003 so no other test's conversation list is touched.
        for (int type : new int[]{0, 8}) {
            ChatMsgInfo old = new ChatMsgInfo();
            old.senderName = "20003";
            old.getterName = "20001";
            old.messageType = type;
            old.content = type == 0 ? "你好" : "新版本消息";
            // Adding the type to the start time spaces the two messages by 8 ms, giving distinct
            // ids and putting 你好 first.
            old.sendTimeLong = start + type;
            old.messageId = old.sendTimeLong;
            db.insert(old);
        }
        ChatActivity chat = ChatSteps.openSingleChat(ChatSteps.login("13800000001"), 20003);
        final RecyclerView list = chat.findViewById(R.id.chatRecyclerView);
        StandIn.advance(100);
        // Exactly two items: the type-8 message is neither dropped nor listed twice.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(StandIn.withText(list, "你好").isShown());
    }

    /**
     * A received video being fetched (as a tap on its preview starts it; the preview of the row's stand-in layout has no
     * height to tap): the row's state view follows the fetch's progress, up to 100. A partner of its own (20004), as
     * the app keeps a chat's messages in a static list the other cases here read.
     */
    @Test
    public void singleChat_receivedVideoFetched_rowShowsTheProgress() throws Exception {
        // Puts 4096 zero bytes on the backend at that path; the returned address becomes the video
        // message's content.
        String address = StandIn.upload(backend, "/video/v20004.mp4", new byte[4096]);
        ChatMsgInfo video = new ChatMsgInfo();
        video.senderName = "20004";
        video.getterName = "20001";
        // Type 4 is the video kind this test expects the row to show.
        video.messageType = 4;
        video.content = address;
        video.sendTimeLong = System.currentTimeMillis() - 60000;
        video.messageId = video.sendTimeLong;
        new ChatDBImpl(RuntimeEnvironment.getApplication(), 20001).insert(video);
        ChatActivity chat = ChatSteps.openSingleChat(ChatSteps.login("13800000001"), 20004);
        // Row 0 is the conversation's only message, the video.
        View row = StandIn.row(chat.findViewById(R.id.chatRecyclerView), 0);
        // Looked up before the fetch starts, so the check reads the same view the row bound.
        ChatVideoState state = row.findViewById(R.id.chat_video_progress);
        // The fetch is started by calling FileCacheUtil.DownloadFile directly instead of by a tap.
        FileCacheUtil.DownloadFile(chat, address);
        // A known file path means the fetch has finished; the 100 ms advance then lets the final
        // progress reach the view.
        StandIn.waitFor(() -> FileCacheUtil.getDownloadFilePath(chat, address) != null);
        StandIn.advance(100);
        assertEquals(100, state.getProgress());
    }
}
