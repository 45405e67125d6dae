package garneRio.EduYunClient.chat;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.login.LoginActivity;

import static org.robolectric.Shadows.shadowOf;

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
        ((EditText) login.findViewById(R.id.Login_username)).setText(account);
        ((EditText) login.findViewById(R.id.Login_password)).setText("123456");
        login.findViewById(R.id.Login_loginbutton).performClick();
        StandIn.waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        next.putExtra("home_page", HomeFragmentActivity.PAGE_MESSAGE);
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        return Robolectric.buildActivity(HomeFragmentActivity.class, next).setup().get();
    }

    /** Opens the one-to-one chat with uid as a contact list's row does (ChatActivity.go). */
    static ChatActivity openSingleChat(HomeFragmentActivity home, long uid) throws Exception {
        ActivityChatIntentDataForSingle data = new ActivityChatIntentDataForSingle();
        data.uid_target = uid;
        ChatActivity.go(home, data);
        return start(home);
    }

    /** Starts the ChatActivity that from started, as StandIn.follow does. */
    static ChatActivity start(android.app.Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        return Robolectric.buildActivity(ChatActivity.class, next).setup().get();
    }

    /** Waits until the app's XMPP session (20/21 then login) is up. */
    static void waitConnected() throws Exception {
        StandIn.waitFor(() -> ChatUtils.getXMPPConnection(RuntimeEnvironment.getApplication(), new Handler()) != null);
    }

    static boolean has(List<ChatMsgInfo> list, String content) {
        for (ChatMsgInfo info : list) {
            if (content.equals(info.content)) return true;
        }
        return false;
    }

    /**
     * Taps the item of the list listId in activity that shows text: the view with id inside the
     * item. The list is laid out at 320x800 first: the generated placeholder layouts leave it
     * no height.
     */
    static void tapItem(android.app.Activity activity, int listId, String text, int id) {
        View list = activity.findViewById(listId);
        layout(list);
        View label = find(list, text);
        if (label == null) throw new AssertionError("no item " + text);
        for (View v = label; v != null; v = (View) v.getParent()) {
            View target = v.findViewById(id);
            if (target != null) {
                target.performClick();
                return;
            }
        }
        throw new AssertionError("no " + id + " around " + text);
    }

    static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 800);
    }

    static View find(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
