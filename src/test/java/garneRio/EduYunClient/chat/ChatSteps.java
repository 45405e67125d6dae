package garneRio.EduYunClient.chat;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.login.LoginActivity;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;

/** Steps the chat tests share: login, opening a chat as the contact lists do, the XMPP session. */
final class ChatSteps {
    private ChatSteps() {
    }

    /**
     * StandIn.login, with the home screen opened on its message tab ("home_page" extra, as
     * HomeFragmentActivity.setHomePage does): the first tab's module pager never lets the looper
     * idle with frames drawn without delay (see contacts/ContactData.login).
     */
    static HomeFragmentActivity login(String account) throws Exception {
        StandIn.grantPermissions();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        StandIn.type((EditText) login.findViewById(R.id.Login_username), account);
        // Every test account logs in with the same password.
        StandIn.type((EditText) login.findViewById(R.id.Login_password), "123456");
        StandIn.tap(login.findViewById(R.id.Login_loginbutton));
        // The login screen finishes once it has started the next screen, which
        // getNextStartedActivity picks up.
        StandIn.waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        next.putExtra("home_page", HomeFragmentActivity.PAGE_MESSAGE);
        // Frames take no time while the home screen is set up (see the comment above).
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        return Robolectric.buildActivity(HomeFragmentActivity.class, next).setup().get();
    }

    /** Opens the one-to-one chat with uid as a contact list's row does (ChatActivity.go). */
    static ChatActivity openSingleChat(HomeFragmentActivity home, long uid) throws Exception {
        return singleChatScreen(home, uid).get();
    }

    /** As openSingleChat, keeping the chat's lifecycle. */
    static ActivityController<ChatActivity> singleChatScreen(HomeFragmentActivity home, long uid) throws Exception {
        ActivityChatIntentDataForSingle data = new ActivityChatIntentDataForSingle();
        data.uid_target = uid;
        // go only starts ChatActivity from home. screen builds it from that started intent.
        ChatActivity.go(home, data);
        return screen(home);
    }

    /** Starts the ChatActivity that from started, as StandIn.follow does. */
    static ChatActivity start(android.app.Activity from) {
        return screen(from).get();
    }

    /** As start, keeping the chat's lifecycle (the system pauses it under the screens it opens). */
    static ActivityController<ChatActivity> screen(android.app.Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Setup runs with frames that take no time, so the chat's first layout completes while the
        // looper idles.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, next).setup();
        // Now that the list has room, a new row scrolls it smoothly and a sending row's spinner
        // turns: with frames that take no time these never end, so frames keep 16 ms from here on.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        return chat;
    }

    /** Waits until the app's XMPP session (20/21 then login) is up. */
    static void waitConnected() throws Exception {
        // A new Handler is passed on every poll. The wait ends once ChatUtils returns a
        // connection, meaning the session is up.
        StandIn.waitFor(() -> ChatUtils.getXMPPConnection(RuntimeEnvironment.getApplication(), new Handler()) != null);
    }

    static boolean has(List<ChatMsgInfo> list, String content) {
        for (ChatMsgInfo info : list) {
            // content must not be null. Rows whose content is null never match.
            if (content.equals(info.content)) return true;
        }
        return false;
    }

    /** Taps the item of the list listId in activity that shows text: the view with id inside the item. */
    static void tapItem(android.app.Activity activity, int listId, String text, int id) {
        View list = activity.findViewById(listId);
        // Rows are laid out before the label is searched for.
        layout(list);
        View label = StandIn.withText(list, text);
        if (label == null) throw new AssertionError("no item " + text);
        // Climbs from the label towards the root and taps the first ancestor whose subtree holds
        // id, so the target in the label's own row wins over one in another row.
        for (View v = label; v != null; v = (View) v.getParent()) {
            View target = v.findViewById(id);
            if (target != null) {
                StandIn.tap(target);
                return;
            }
        }
        throw new AssertionError("no " + id + " around " + text);
    }

    /** Lets the screen lay out list (its rows shown as the window places them). */
    static void layout(View list) {
        // Idling the main looper runs pending layout passes and posted work. The list itself is
        // not touched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The contact sync replies (22/2, 22/3, 22/6 classes, 22/7 circles, 22/22 members, 22/25): class
     * 1001 "一年级1班" created by the teacher 20001, with the parent 20002 (张家长, child 30001, 家长
     * id 7) and the teacher 20003 (李老师); the family circle 5001 "王老师的家" created by 20001, with
     * 20002 in it.
     */
    static void putContacts(BackendStandIn backend) throws Exception {
        // 22/2 brings one changed contact, 20003.
        backend.put(22, 2, new JSONObject("{\"trans_type\":1,\"changes\":[{\"uid_changed\":20003,\"status\":1,"
                + "\"real_name\":\"李老师\",\"nick_name\":\"李老师\",\"tel\":\"13800000003\",\"tel_published\":1,\"version\":1}]}"));
        backend.put(22, 3, new JSONArray());
        for (long uid : new long[]{20001, 20002}) {
            JSONObject me = new JSONObject().put("uid", uid);
            // Creator 20001 gets identity 0 and 20002 gets 3, the same values as in the member
            // rows below.
            int identity = uid == 20001 ? 0 : 3;
            // Replies are keyed by the requesting uid, so each of the two accounts gets its own
            // class and circle lists.
            backend.put(22, 6, me, new JSONArray("[{\"class_id\":1001,\"class_type\":0,\"name\":\"一年级1班\",\"creator\":20001,"
                    + "\"user_identity\":" + identity + ",\"school_id\":101,\"version\":1,\"chatroom_user_count\":3}]"));
            backend.put(22, 7, me, new JSONArray("[{\"class_id\":5001,\"class_type\":1,\"name\":\"王老师的家\",\"creator\":20001,"
                    + "\"user_identity\":" + identity + ",\"version\":1,\"chatroom_user_count\":2}]"));
        }
        // childs_changes links child 30001 to parent 20002 in class 1001.
        backend.put(22, 22, new JSONObject("{\"trans_type\":1,\"childs_changes\":[{\"class_id\":1001,\"uid_child\":30001,"
                + "\"uid_parent\":20002,\"gereach_id\":7,\"real_name\":\"小明\"}],\"grow_up_changes\":["
                + member(1001, 20001, 0, "王老师", "13800000001", 1) + "," + member(1001, 20002, 3, "张家长", "13800000002", 0) + ","
                + member(1001, 20003, 1, "李老师", "13800000003", 1) + ","
                + member(5001, 20001, 0, "王老师", "13800000001", 1) + "," + member(5001, 20002, 3, "张家长", "13800000002", 0) + "]}"));
        backend.put(22, 25, new JSONArray());
    }

    private static String member(int classId, long uid, int identity, String name, String tel, int type) {
        // Values go into the JSON unescaped, so names and phone numbers must not contain quotes or
        // backslashes.
        return "{\"class_id\":" + classId + ",\"uid\":" + uid + ",\"user_identity\":" + identity + ",\"real_name\":\"" + name
                + "\",\"nick_name\":\"" + name + "\",\"tel\":\"" + tel + "\",\"type\":" + type + "}";
    }

    /** login, then the home screen's contacts tab ("通讯录") once the contact sync is done. */
    static View contactsTab(HomeFragmentActivity home) throws Exception {
        // The contacts tab shows synced data only after the sync has finished.
        StandIn.waitFor(DBCacheImpl::isDataInitFinish);
        home.showPage(HomeFragmentActivity.PAGE_CONTACT);
        // Lets the page switch's fragment create its view, so findFragmentByTag finds it with a
        // view.
        StandIn.advance(100);
        return home.getSupportFragmentManager().findFragmentByTag("通讯录").getView();
    }

    /** Taps the row showing text in the popup window shown last (a title bar menu or bottom panel). */
    static void tapPopup(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        View row = StandIn.withText(popup.getContentView(), text);
        if (row == null) throw new AssertionError("no popup row " + text);
        while (!row.hasOnClickListeners() && row.getParent() instanceof View) row = (View) row.getParent();
        StandIn.tap(row);
    }

    /**
     * Holds view down for millis as a finger does, through its window's touch path. The hold-to-speak strip times a
     * press by the wall clock (System.currentTimeMillis), so the hold takes that long in real time as well as on the
     * looper's clock; StandIn.press holds only on the looper's clock.
     */
    static void hold(View view, long millis) throws Exception {
        // Lets pending layout run first, so the size and visibility checks below see the view as
        // placed.
        StandIn.advance(10);
        android.graphics.Rect visible = new android.graphics.Rect();
        // Fails unless a finger could reach the view: shown, non-empty, and with a visible part on
        // screen.
        if (!view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0 || !view.getGlobalVisibleRect(visible)) {
            throw new AssertionError("not shown to a finger: " + view + " (" + view.getWidth() + "x" + view.getHeight() + ")");
        }
        View window = view.getRootView();
        float x = visible.exactCenterX(), y = visible.exactCenterY();
        // Event times use the uptime clock. The up event is stamped down + millis, so the press
        // lasts millis by the event times too.
        long down = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent event = android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
        // Both clocks move by millis: the real one by sleeping, the looper's by advancing.
        Thread.sleep(millis);
        StandIn.advance(millis);
        event = android.view.MotionEvent.obtain(down, down + millis, android.view.MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
        // Lets the work posted by the release run.
        StandIn.advance(10);
    }

    /** Clicks the view showing text inside root (or the nearest ancestor of it that takes clicks). */
    static void click(View root, String text) {
        View view = StandIn.withText(root, text);
        if (view == null) throw new AssertionError("no " + text);
        StandIn.tap(view);
    }
}
