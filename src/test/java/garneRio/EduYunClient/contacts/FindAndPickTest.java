/*
 * Robolectric tests for the contact tab: finding a friend and calling, texting or chatting with
 * them, opening a group's chat, searching the local cache, and the contact picker that the family
 * invite screen starts and reads back. setUp seeds a friend sync, one group and its members before
 * ContactData.put adds the rest. The picker tests build ContactsActivity, ContactsFriendActivity
 * and InviteActivity through ActivityControllers, so pause, resume, saving state and destroying
 * can be run by hand in the order the test needs. The picked contacts are read through
 * ContactsSelectedUtils, which the picker and the reopened picker both see. Each result intent is
 * handed back to the invite screen with receiveResult.
 */
package garneRio.EduYunClient.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_contact.adapter.ContactAdapter;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ClassMemberActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SearchTotalActivity;
import garneRio.EduYunClient.plugin.plugin_contact.view.ItemHolder;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsGroupActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsFriendActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsMoreActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.InviteActivity;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding a person on the contact tab and contacting them, and picking contacts for a caller. */
@RunWith(RobolectricTestRunner.class)
public class FindAndPickTest {
    /**
     * A new backend per test, seeded in setUp.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        // the friend sync with 李四 marked as a friend (change_mode other than 2); tried before ContactData's
        backend.put(22, 2, new JSONObject("{\"trans_type\":1,\"changes\":[{\"uid_changed\":20003,\"status\":1,\"change_mode\":1,"
                + "\"real_name\":\"李四\",\"nick_name\":\"李四\",\"tel\":\"13800000003\",\"tel_published\":1,\"version\":1}]}"));
        // one chat group, 2001 "兴趣小组" of three members (22/25, its members 22/34); tried before ContactData's empty 22/25
        backend.put(22, 25, new JSONArray("[{\"class_id\":2001,\"name\":\"兴趣小组\",\"class_remark\":\"兴趣小组\","
                + "\"creator\":20001,\"user_identity\":0,\"version\":1,\"chatroom_user_count\":3}]"));
        backend.put(22, 34, new JSONObject("{\"trans_type\":1,\"grow_up_changes\":[{\"class_id\":2001,\"uid\":20001,\"real_name\":\"王老师\"}]}"));
        // Put last, so its answers for the pairs seeded above come second.
        ContactData.put(backend);
    }

    /** The home screen of the teacher, synced, on its contact tab; returns the tab's view. */
    private static View contactTab(HomeFragmentActivity home) throws Exception {
        // The contact tab's lists read the synced cache, so the sync has to finish before the tab
        // is shown.
        ContactData.synced();
        home.showPage(HomeFragmentActivity.PAGE_CONTACT);
        StandIn.advance(100);
        // The fragment is looked up by its tag, and its view is where the tab's rows are found.
        return home.getSupportFragmentManager().findFragmentByTag("通讯录").getView();
    }

    /** The row of the friend list at position, laid out. */
    private static View friendRow(ContactsFriendActivity friends, int position) {
        RecyclerView list = friends.findViewById(R.id.memberRecyclerView);
        // Returns null for a position that is not laid out, hence the assertNotNull naming the
        // position.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Starts the activity from started last and returns its controller (frames drawn without delay). */
    /** Logs in as the teacher and taps the contacts tab's 更多, then 邀请家人; returns the 更多 screen, which starts the invite screen. */
    private static ContactsMoreActivity tapInviteFamily() throws Exception {
        HomeFragmentActivity home = ContactData.login("13800000001");
        StandIn.tap(contactTab(home).findViewById(R.id.fl_title_right));
        // The 更多 screen follows the tap on the tab's title right button.
        ContactsMoreActivity more = StandIn.follow(home);
        StandIn.tap(more.findViewById(R.id.invite_Family_panel));
        return more;
    }

    private static <T extends Activity> ActivityController<T> followController(Activity from) throws Exception {
        // Takes the next started intent off the queue; a caller that needs the intent later peeks
        // it first.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from, next);
        // The frame delay is set to zero before the build so the new screen draws its frames
        // without waiting.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
        // setup() runs create, start, resume and visible; the unchecked cast relies on the
        // caller's T matching the started class.
        return Robolectric.buildActivity(cls, next).setup();
    }

    private static void tapPopupRow(String text) {
        // The latest popup must be showing, so a row left from an earlier, closed popup is never
        // tapped.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        View row = StandIn.withText(popup.getContentView(), text);
        if (row == null) throw new AssertionError("no row " + text);
        while (!row.hasOnClickListeners()) row = (View) row.getParent(); // the menu item holding the text
        // The tap lands on the nearest ancestor that has a click listener, not on the text view
        // itself.
        StandIn.tap(row);
    }

    @Test
    public void findFriend_browseByLetter_tapPhoneOpensChat() throws Exception {
        HomeFragmentActivity home = ContactData.login("13800000001");
        StandIn.tap(contactTab(home).findViewById(R.id.item_select_friend));
        ContactsFriendActivity friends = StandIn.follow(home);
        RecyclerView list = friends.findViewById(R.id.memberRecyclerView);
        // The only friend is filed under 'L', so that section starts at row 0.
        assertEquals(0, ((ContactAdapter) list.getAdapter()).getPositionForSection('L'));
        View row = friendRow(friends, 0);
        assertNotNull(StandIn.withText(row, "李四"));
        View tel = row.findViewById(R.id.teacher_tel);
        // The number 13800000003 is shown as 138****0003: the middle four of the eleven digits are
        // masked.
        assertEquals("138****0003", ((android.widget.TextView) tel).getText().toString());
        StandIn.tap(tel);
        tapPopupRow("发起会话");
        Intent chat = shadowOf(friends).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat targets uid 20003, the friend from the 22/2 sync.
        assertEquals(20003, ((ActivityChatIntentDataForSingle) chat.getSerializableExtra("IntentData")).uid_target);
    }

    /** A friend's phone menu: 发送短信 opens the SMS screen and 拨打电话 the dialer, each with the friend's number. */
    @Test
    public void findFriend_phoneMenu_smsAndDialTheNumber() throws Exception {
        HomeFragmentActivity home = ContactData.login("13800000001");
        // the host has a SIM card (TelUtils dials and texts only then)
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimSerialNumber("89860000000000000001");
        StandIn.tap(contactTab(home).findViewById(R.id.item_select_friend));
        ContactsFriendActivity friends = StandIn.follow(home);
        View tel = friendRow(friends, 0).findViewById(R.id.teacher_tel);
        StandIn.tap(tel);
        tapPopupRow("发送短信");
        Intent sms = shadowOf(friends).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS intent carries the full, unmasked number.
        assertEquals("smsto:13800000003", sms.getDataString());
        Thread.sleep(250);
        StandIn.tap(tel);
        tapPopupRow("拨打电话");
        Intent dial = shadowOf(friends).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000003", dial.getDataString());
    }

    /** The contact tab's "群组" lists the synced groups (22/25); a group's row opens its group chat. */
    @Test
    public void groups_listed_tapOpensTheGroupChat() throws Exception {
        HomeFragmentActivity home = ContactData.login("13800000001");
        StandIn.tap(contactTab(home).findViewById(R.id.item_select_group));
        ContactsGroupActivity groups = StandIn.follow(home);
        StandIn.advance(100);
        RecyclerView list = groups.findViewById(R.id.classRecyclerView);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The row joins the name with the chatroom_user_count 3 from the 22/25 answer, giving
        // "兴趣小组(3)".
        assertEquals("兴趣小组(3)", ((android.widget.TextView) row.findViewById(R.id.class_name)).getText().toString());
        StandIn.tap(row);
        Intent chat = shadowOf(groups).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ActivityChatIntentDataForGroup group = (ActivityChatIntentDataForGroup) chat.getSerializableExtra("IntentData");
        assertEquals(2001, group.classID);
        // The intent carries the group's class id 2001 and groupType 2.
        assertEquals(2, group.groupType);
    }

    @Test
    public void pickContacts_forFamilyInvite_returnsThePickedFriend_reopenedUnchangedKeepsIt() throws Exception {
        ContactsMoreActivity more = tapInviteFamily();
        InviteActivity invite = StandIn.follow(more);
        StandIn.tapRight(invite);
        // Peeking leaves the intent queued for followController, and the test keeps it as the
        // request to answer with receiveResult.
        Intent pick = shadowOf(invite).peekNextStartedActivity();
        ActivityController<ContactsActivity> picker = followController(invite);
        StandIn.tap(picker.get().findViewById(R.id.item_select_friend));
        ActivityController<ContactsFriendActivity> friends = followController(picker.get());
        // Tapping the checkbox layout is what toggles the friend's selection.
        StandIn.tap(friendRow(friends.get(), 0).findViewById(R.id.contact_checkbox_layout));
        StandIn.tapRight(friends.get());
        assertTrue(friends.get().isFinishing());
        // The picker acts on the friend screen's confirmation only when it resumes, so pausing and
        // resuming it by hand is what makes it finish with the result.
        picker.pause().resume();
        assertTrue(picker.get().isFinishing());
        Intent result = shadowOf(picker.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        // The result extra is a ContactsSelectedFile whose selectedData holds one entry, uid
        // 20003.
        ContactsSelectedFile picked = (ContactsSelectedFile) result.getSerializableExtra("result");
        assertEquals(1, picked.selectedData.size());
        assertEquals(20003, picked.selectedData.values().iterator().next().uid);
        // Hands the result back the way onActivityResult would, and the invite screen then lists
        // the picked friend.
        shadowOf(invite).receiveResult(pick, Activity.RESULT_OK, result);
        assertNotNull(StandIn.withText(invite.findViewById(R.id.invite_circle_target), "李四"));
        // reopened with 李四 chosen and left unchanged: closes at once (no "确定退出" question), 李四 stays chosen
        StandIn.tapRight(invite);
        ActivityController<ContactsActivity> again = followController(invite);
        // The earlier pick is still selected in the reopened picker, read through
        // ContactsSelectedUtils.
        assertTrue(ContactsSelectedUtils.contains(20003));
        again.get().onBackPressed();
        assertTrue(again.get().isFinishing());
        assertTrue(ContactsSelectedUtils.contains(20003));
    }

    /** The system reclaims the invite screen behind the picker: recreated, it gets the result before its first layout. */
    @Test
    public void pickContacts_forFamilyInvite_screenReclaimedMeanwhile_showsThePickedFriend() throws Exception {
        ContactsMoreActivity more = tapInviteFamily();
        // Built through a controller, unlike the invite screen in the test above, so it can be
        // destroyed below.
        ActivityController<InviteActivity> invite = followController(more);
        StandIn.tapRight(invite.get());
        Intent pick = shadowOf(invite.get()).peekNextStartedActivity();
        ActivityController<ContactsActivity> picker = followController(invite.get());
        Bundle saved = new Bundle();
        // Saves into saved and destroys the invite screen while the picker stays open, as the
        // system does when it reclaims a screen behind another.
        invite.pause().stop().saveInstanceState(saved).destroy();
        StandIn.tap(picker.get().findViewById(R.id.item_select_friend));
        ActivityController<ContactsFriendActivity> friends = followController(picker.get());
        StandIn.tap(friendRow(friends.get(), 0).findViewById(R.id.contact_checkbox_layout));
        StandIn.tapRight(friends.get());
        picker.pause().resume();
        Intent result = shadowOf(picker.get()).getResultIntent();
        // Rebuilt from the same intent and bundle but taken only through postCreate, so it is not
        // resumed yet.
        ActivityController<InviteActivity> back = Robolectric.buildActivity(InviteActivity.class, invite.getIntent())
                .create(saved).start().restoreInstanceState(saved).postCreate(saved);
        // The result arrives before resume and visible, the order Android uses for a recreated
        // activity; the screen has to keep the pick even though it has not laid out yet.
        shadowOf(back.get()).receiveResult(pick, Activity.RESULT_OK, result);
        back.resume().visible();
        assertNotNull(StandIn.withText(back.get().findViewById(R.id.invite_circle_target), "李四"));
    }

    @Test
    public void picker_leftWithAChange_asksFirst_cancelDropsThePickAndReturnsNothing() throws Exception {
        ContactsMoreActivity more = tapInviteFamily();
        InviteActivity invite = StandIn.follow(more);
        StandIn.tapRight(invite);
        ActivityController<ContactsActivity> picker = followController(invite);
        StandIn.tap(picker.get().findViewById(R.id.item_select_friend));
        ActivityController<ContactsFriendActivity> friends = followController(picker.get());
        StandIn.tap(friendRow(friends.get(), 0).findViewById(R.id.contact_checkbox_layout));
        // finish() replaces the confirming tapRight, so a friend is picked but the pick is never
        // confirmed.
        friends.get().finish();
        picker.pause().resume();
        // With no confirmation the picker stays open after resuming.
        assertTrue(!picker.get().isFinishing());
        picker.get().onBackPressed();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(StandIn.withText(dialog.getWindow().getDecorView(), "确定退出，使用已选中的联系人？"));
        // Cancelling the question finishes the picker with RESULT_CANCELED and empties the
        // selection, so nothing is returned.
        StandIn.tap(dialog.findViewById(R.id.cancel));
        assertTrue(picker.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker.get()).getResultCode());
        assertTrue(ContactsSelectedUtils.selectedData.isEmpty());
    }

    /**
     * The local search reads the contact cache the home screen's sync fills (22/6 classes, 22/22
     * members): a class name typed after the sync lists the class, and its row opens the members.
     */
    @Test
    public void localSearch_className_listsTheClass_tapOpensItsMembers() throws Exception {
        HomeFragmentActivity home = ContactData.login("13800000001");
        StandIn.tap(contactTab(home).findViewById(R.id.contact_search_layout));
        SearchTotalActivity search = StandIn.follow(home);
        // Typed after the sync, so the search reads the filled cache.
        StandIn.type((EditText) search.findViewById(R.id.search_edittext), "一年级");
        final ViewGroup classes = search.findViewById(R.id.search_type_class).findViewById(R.id.total_type_list);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return classes.getChildCount() > 0;
            }
        });
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_type_class).getVisibility());
        // Each class row keeps its ItemHolder as the view tag.
        ItemHolder row = (ItemHolder) classes.getChildAt(1).getTag(); // after the divider line
        assertTrue(row.name.getText().toString().startsWith("一年级1班"));
        StandIn.tap(row.layout);
        Intent members = shadowOf(search).getNextStartedActivity();
        assertEquals(ClassMemberActivity.class.getName(), members.getComponent().getClassName());
        // The members screen opens for class 1001, passed as the IntentData extra.
        assertEquals(1001, members.getIntExtra("IntentData", 0));
    }
}
