/*
 * Exercises the family circle 5001 through the contacts tab's family list. Helpers chain the
 * screens: families logs in and opens the list; familyMenu opens the circle's member screen and
 * picks a title-bar item; inviteScreen and memberSettings reach the invite and member-settings
 * screens. Each test serves the backend reply for one call (20/35 invite, 20/41 remove, 20/38
 * leave). It then checks the toast, the request body the backend recorded and the local cache.
 * 13800000001 is the circle's creator (create_uid 20001) and gets the host settings; 13800000002
 * gets the member settings.
 */
package garneRio.EduYunClient.chat;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.CircleMembersActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.SettingOfHostActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.SettingOfOtherActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ClassMemberActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsFamilyActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.InviteActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Family circle: invite (20/35) from the family list of the contacts tab, remove a member
 * (20/41) from the creator's chat settings, leave (20/38) from a member's FAMILY chat settings.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {
    /**
     * The circle's id doubles as its class_id in the 20/5 details and in every request checked
     * below.
     */
    private static final int CIRCLE = 5001;
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        ChatSteps.putContacts(backend);
        // class_type 1 here, against 0 for class 1001 in the chat tests; member_count 2 makes the
        // row label "王老师的家(2)".
        backend.put(20, 5, new JSONObject().put("class_id", CIRCLE), new JSONObject("{\"class_id\":5001,\"class_type\":1,"
                + "\"name\":\"王老师的家\",\"flag\":1,\"user_identity\":3,\"create_uid\":20001,\"member_count\":2}"));
    }

    /**
     * Polls because the toast follows an asynchronous backend reply; it matches only the most
     * recent toast.
     */
    private static void waitForToast(final String text) throws Exception {
        StandIn.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The contacts tab's 家人 entry: the family list. */
    private static ContactsFamilyActivity families(String account) throws Exception {
        android.app.Activity home = ChatSteps.login(account);
        StandIn.tap(ChatSteps.contactsTab((garneRio.EduYunClient.ui.home.HomeFragmentActivity) home).findViewById(R.id.item_select_family));
        return StandIn.follow(home);
    }

    /** The family's row, then the title bar menu's item text on its member screen. */
    private static <T extends android.app.Activity> T familyMenu(ContactsFamilyActivity families, String item) throws Exception {
        View list = families.findViewById(R.id.familyRecyclerView);
        ChatSteps.layout(list);
        // The row label is the circle name with its member count in parentheses.
        ChatSteps.click(list, "王老师的家(2)");
        ClassMemberActivity members = StandIn.follow(families);
        StandIn.tapRight(members);
        ChatSteps.tapPopup(item);
        return StandIn.follow(members);
    }

    private InviteActivity inviteScreen() throws Exception {
        ContactsFamilyActivity families = families("13800000001");
        StandIn.tapRight(families);
        // The family list's menu is a PopupWindow, not a dialog, so its item is reached through
        // the application's latest popup window.
        StandIn.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.family_list_operator_enter_family));
        return StandIn.follow(families);
    }

    private static void typeTarget(InviteActivity invite, String text) {
        // The target field is a view group, so its EditText is found by searching its children.
        ViewGroup target = invite.findViewById(R.id.invite_circle_target);
        EditText edit = findEdit(target);
        assertNotNull(edit);
        StandIn.type(edit, text);
    }

    /**
     * Depth-first in child order: returns the first EditText met, or null if the subtree has none.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void invite_numberTyped_invitationSent() throws Exception {
        // An empty array means no failed targets, which the screen reports as 邀请成功 and then
        // finishes.
        backend.put(20, 35, new JSONArray());
        InviteActivity invite = inviteScreen();
        typeTarget(invite, "20003");
        StandIn.type((EditText) invite.findViewById(R.id.invite_content), "来我家看看孩子");
        StandIn.tap(invite.findViewById(R.id.invite_send));
        waitForToast("邀请成功");
        assertTrue(invite.isFinishing());
        // The recorded request body: uid_from is compared as a string, while uid_to is an array of
        // numbers.
        JSONObject sent = backend.requests(20, 35).get(0).context();
        assertEquals("20001", sent.getString("uid_from"));
        assertEquals(20003, sent.getJSONArray("uid_to").getLong(0));
        assertEquals("来我家看看孩子", sent.getString("message"));
    }

    @Test
    public void invite_emptyTargetCaught_alreadyInvitedReported() throws Exception {
        // One failure entry for 20003 with res 2; the screen shows it as 已经邀请过该用户：20003 in a
        // dialog.
        backend.put(20, 35, new JSONArray("[{\"failed_key\":20003,\"res\":2}]"));
        InviteActivity invite = inviteScreen();
        StandIn.tap(invite.findViewById(R.id.invite_send));
        assertEquals("请输入或选择要邀请的人员！", ShadowToast.getTextOfLatestToast());
        // The empty target is caught on the screen itself, so no 20/35 request is made.
        assertTrue(backend.requests(20, 35).isEmpty());
        Thread.sleep(250);
        typeTarget(invite, "20003");
        StandIn.tap(invite.findViewById(R.id.invite_send));
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && StandIn.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已经邀请过该用户：20003") != null);
        // A reported failure keeps the invite screen open, unlike the success case.
        assertFalse(invite.isFinishing());
    }

    @Test
    public void remove_creatorKicksMember_removedFromCircle() throws Exception {
        // A reply of 1 is treated as success.
        backend.put(20, 41, 1);
        SettingOfHostActivity settings = familyMenu(families("13800000001"), "聊天设置");
        Thread.sleep(250);
        StandIn.tap(settings.findViewById(R.id.family_members_layout));
        final CircleMembersActivity members = StandIn.follow(settings);
        ListView list = members.findViewById(R.id.family_members_listview);
        ChatSteps.layout(list);
        View row = StandIn.withText(list, "张家长");
        while (row.getParent() != list) row = (View) row.getParent();
        // The press brings up a dialog with a delete button, and that button then asks for
        // confirmation in a second dialog.
        StandIn.press(row);
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_class_delete_delete_button));
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitForToast("成功！");
        JSONObject sent = backend.requests(20, 41).get(0).context();
        assertEquals(20001, sent.getLong("uid_from"));
        assertEquals(20002, sent.getLong("uid_to"));
        assertEquals(CIRCLE, sent.getInt("class_id"));
        // The circle's cached members drop from 2 to 1 once the removal succeeds.
        StandIn.waitFor(() -> DBCacheImpl.getGroupMemberExs(CIRCLE).size() == 1);
    }

    /** A member opens the family chat (家人会话), its settings, and leaves the family. */
    private SettingOfOtherActivity memberSettings() throws Exception {
        final ChatActivity chat = familyMenu(families("13800000002"), "家人会话");
        // The chat requests the circle's details on opening; waiting for that request keeps the
        // settings tap from racing it.
        StandIn.waitFor(() -> !backend.requests(20, 5).isEmpty());
        StandIn.advance(100);
        StandIn.tap(chat.findViewById(R.id.setting));
        return StandIn.follow(chat);
    }

    @Test
    public void leave_memberLeavesFromFamilyChatSettings_circleGone() throws Exception {
        // 1 makes the leave succeed; the next test serves 0 for a refusal.
        backend.put(20, 38, 1);
        final SettingOfOtherActivity settings = memberSettings();
        StandIn.tap(settings.findViewById(R.id.leave_family_layout));
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitForToast("退出成功！");
        JSONObject sent = backend.requests(20, 38).get(0).context();
        assertEquals(20002, sent.getLong("uid"));
        assertEquals(CIRCLE, sent.getInt("class_id"));
        assertTrue(settings.isFinishing());
        // On success the circle's entry leaves circleUserArray; on refusal it stays.
        assertNull(DBCache.circleUserArray.get(CIRCLE));
    }

    @Test
    public void leave_refused_failureShownAndCircleKept() throws Exception {
        backend.put(20, 38, 0);
        final SettingOfOtherActivity settings = memberSettings();
        StandIn.tap(settings.findViewById(R.id.leave_family_layout));
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitForToast("失败！");
        assertFalse(settings.isFinishing());
        assertNotNull(DBCache.circleUserArray.get(CIRCLE));
    }
}
