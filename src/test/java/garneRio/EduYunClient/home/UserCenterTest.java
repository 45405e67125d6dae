/*
 * Covers two home tabs after login: 通讯录 once the contact sync is done, and 我的 with its profile
 * display, profile editing and QR card. Each test seeds BackendStandIn through
 * HomeSteps.backendWith, logs in the first account (uid 20001), switches tabs, and then follows or
 * builds the activity that a row starts. Editing goes through NewUserDataActivity. Its right title
 * button is tapped once to enter edit mode and again to validate and send 3/46. A successful save
 * also updates the profile kept in BaseData.
 */
package garneRio.EduYunClient.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsClassActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.user.NewUserDataActivity;
import garneRio.EduYunClient.ui.user.UserqrcodeActivity;

import static garneRio.EduYunClient.home.HomeSteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tabs "通讯录" and "我的", and what "我的" opens: my profile, my QR card. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * Clicks the view labelled 我的 anywhere in the window and advances time by 100 so the tab
     * switch completes. It then returns that tab's root view for findViewById lookups.
     */
    private static View userCenter(HomeFragmentActivity home) throws Exception {
        click(StandIn.withText(home.getWindow().getDecorView(), "我的"));
        StandIn.advance(100);
        return HomeSteps.tab(home, "我的");
    }

    /** After the contact sync the contacts tab shows its entries; 班级 opens the class contacts. */
    @Test
    public void contactsTab_afterSync_classEntryOpensClassContacts() throws Exception {
        // putContacts seeds the contact data. HomeSteps.synced is called before the tab opens, so
        // the button layout is visible and the loading layout gone when they are checked.
        HomeSteps.backendWith(HomeSteps::putContacts);
        HomeFragmentActivity home = StandIn.login("13800000001");
        HomeSteps.synced();
        click(StandIn.withText(home.getWindow().getDecorView(), "通讯录"));
        StandIn.advance(100);
        View contacts = HomeSteps.tab(home, "通讯录");
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.contact_button_layout).getVisibility());
        assertEquals(View.GONE, contacts.findViewById(R.id.contact_loading_layout).getVisibility());
        click(contacts.findViewById(R.id.item_select_class));
        // nextStarted gives the class name of the activity home started last, which is
        // ContactsClassActivity for the 班级 row.
        assertEquals(ContactsClassActivity.class.getName(), HomeSteps.nextStarted(home));
    }

    /** The profile 3/2 answers: the teacher, with a signature. */
    private static final String PROFILE = "{\"real_name\":\"王老师\",\"nick_name\":\"王老师\",\"tel\":\"13800000001\",\"gender\":1,\"remark\":\"好好学习\",\"integral\":12,"
            + "\"school_id\":101,\"class_id\":1001,\"user_type\":0,\"has_class\":1,\"school_name\":\"实验小学\",\"class_name\":\"一年级1班\"}";

    /** "我的" shows the profile the backend holds (3/2) and opens the class list (-236). */
    @Test
    public void myCentre_showsProfile_andOpensClassList() throws Exception {
        // 3/2 is seeded with PROFILE alongside uid 20001. Every value read from the 我的 tab below
        // comes from that text.
        final BackendStandIn backend = HomeSteps.backendWith(b -> b.put(3, 2, new JSONObject().put("uid", 20001), new JSONObject(PROFILE)));
        HomeFragmentActivity home = StandIn.login("13800000001");
        final View me = userCenter(home);
        // The wait is on the integral from PROFILE (12), since it appears only once the reply is
        // applied. The nickname and signature from the same reply can be read straight after.
        StandIn.waitFor(() -> "12".contentEquals(((TextView) me.findViewById(R.id.user_integral_num)).getText()));
        assertEquals("王老师", ((TextView) me.findViewById(R.id.user_nick_name)).getText().toString());
        assertEquals("好好学习", ((TextView) me.findViewById(R.id.user_moon)).getText().toString());
        // At least two 3/2 requests are expected between login and opening the tab. The exact
        // number is not pinned.
        assertTrue(backend.requests(3, 2).size() >= 2);
        click(me.findViewById(R.id.user_class));
        // The class row starts plugin_class's ClassListActivity, compared by its full class name.
        assertEquals("garneRio.EduYunClient.plugin.plugin_class.ui.ClassListActivity", HomeSteps.nextStarted(home));
    }

    /** 个人资料 → 编辑, a new nickname and gender, 保存: 3/46 carries them and the stored profile follows. */
    @Test
    public void editProfile_nickAndGender_saved() throws Exception {
        // A 3/46 reply of res 1 is the success that the save waits for.
        final BackendStandIn backend = HomeSteps.backendWith(b -> b.put(3, 46, new JSONObject().put("res", 1)));
        HomeFragmentActivity home = StandIn.login("13800000001");
        click(userCenter(home).findViewById(R.id.user_data_layout));
        final NewUserDataActivity data = StandIn.follow(home);
        // Before editing, the nickname field shows the logged-in profile's nickname.
        assertEquals("王老师", ((EditText) data.findViewById(R.id.user_nick_name)).getText().toString());
        // The first right-button tap switches the screen to editing. A real 1.1 s pause follows
        // before typing and the second tap, and the other editing tests keep the same pause.
        StandIn.tapRight(data);
        Thread.sleep(1100);
        StandIn.type((EditText) data.findViewById(R.id.user_nick_name), "王大老师");
        click(data.findViewById(R.id.user_sex));
        // Choosing 女 shows up as gender 0, both in the request and in BaseData.
        HomeSteps.tapDialogRow("女");
        StandIn.tapRight(data);
        HomeSteps.waitForToast("保存成功");
        // A successful save shows 保存成功 and finishes the edit screen.
        assertTrue(data.isFinishing());
        // The first 3/46 request carries the typed nickname, gender 0 and the logged-in uid 20001.
        JSONObject sent = backend.requests(3, 46).get(0).context();
        assertEquals("王大老师", sent.getString("nick_name"));
        assertEquals(0, sent.getInt("gender"));
        assertEquals(20001, sent.getLong("uid"));
        // BaseData now holds the saved nickname and gender, so the stored profile matches what was
        // sent.
        assertEquals("王大老师", BaseData.getInstance(home).nick_name);
        assertEquals(0, BaseData.getInstance(home).gender);
    }

    /** 编辑, a new nickname, then the head's 从相册选择 and back without a pick: the profile reloads and the typed nickname stays. */
    @Test
    public void editProfile_backFromAlbum_keepsTypedNick() throws Exception {
        // No 3/46 is seeded, because this test never saves; it only leaves the screen for the
        // album and comes back.
        final BackendStandIn backend = HomeSteps.backendWith(b -> { });
        HomeFragmentActivity home = StandIn.login("13800000001");
        click(userCenter(home).findViewById(R.id.user_data_layout));
        // The edit screen is built from the started intent with an ActivityController instead of
        // StandIn.follow, because its lifecycle is driven by hand further down.
        ActivityController<NewUserDataActivity> screen = Robolectric.buildActivity(NewUserDataActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        final NewUserDataActivity data = screen.get();
        StandIn.tapRight(data);
        Thread.sleep(1100);
        StandIn.type((EditText) data.findViewById(R.id.user_nick_name), "王大老师");
        click(data.findViewById(R.id.user_head));
        HomeSteps.tapDialogRow("从相册选择");
        // The album pick is started for a result. Its intent is kept so the cancelled result can
        // be delivered against it.
        Intent pick = shadowOf(data).getNextStartedActivityForResult().intent;
        // the reloaded profile (3/2) now has an address, which shows once the reload is answered
        backend.put(3, 2, new JSONObject(PROFILE).put("full_address", "城关路1号"));
        // Stop and restart mimic leaving for the album and coming back.
        screen.pause().stop().restart().start();
        // The result is delivered between start and resume, the order Android uses on return.
        // RESULT_CANCELED with no data means nothing was picked.
        shadowOf(data).receiveResult(pick, Activity.RESULT_CANCELED, null);
        screen.resume();
        StandIn.waitFor(() -> "城关路1号".contentEquals(((TextView) data.findViewById(R.id.user_addr)).getText()));
        // After the reload shows the address, the field still holds the typed nickname, not the
        // stored one.
        assertEquals("王大老师", ((EditText) data.findViewById(R.id.user_nick_name)).getText().toString());
    }

    /** Profile rules: an empty nickname is caught before any request; the backend's refusal is shown and the screen stays. */
    @Test
    public void editProfile_emptyNickCaught_refusalShown() throws Exception {
        // 3/46 answers res 0 with a reason, so a save that reaches the backend is refused with
        // that text.
        final BackendStandIn backend = HomeSteps.backendWith(b -> b.put(3, 46, new JSONObject().put("res", 0).put("reason", "昵称含敏感词")));
        HomeFragmentActivity home = StandIn.login("13800000001");
        click(userCenter(home).findViewById(R.id.user_data_layout));
        NewUserDataActivity data = StandIn.follow(home);
        StandIn.tapRight(data);
        Thread.sleep(1100);
        // An empty nickname is rejected on the screen with a toast, and no 3/46 request is
        // recorded.
        StandIn.type((EditText) data.findViewById(R.id.user_nick_name), "");
        StandIn.tapRight(data);
        assertEquals("请填写昵称！", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests(3, 46).isEmpty());
        // The same 1.1 s pause precedes the next right-button tap.
        Thread.sleep(1100);
        StandIn.type((EditText) data.findViewById(R.id.user_nick_name), "坏名字");
        StandIn.tapRight(data);
        // A non-empty nickname passes the local check and reaches the backend, whose reason is
        // shown as a toast. BaseData keeps the old nickname and the screen stays open.
        HomeSteps.waitForToast("昵称含敏感词");
        assertEquals("王老师", BaseData.getInstance(home).nick_name);
        assertTrue(!data.isFinishing());
    }

    /** The QR row opens my card (nick, QR image, the signature seen under it); share opens the panel; WeChat missing is reported. */
    @Test
    public void myQrCard_showsCode_sharePanelReportsMissingWeChat() throws Exception {
        // 3/2 is seeded with PROFILE. The test waits until the tab shows the signature, so the
        // profile is loaded before the QR row is tapped.
        HomeSteps.backendWith(b -> b.put(3, 2, new JSONObject().put("uid", 20001), new JSONObject(PROFILE)));
        HomeFragmentActivity home = StandIn.login("13800000001");
        final View me = userCenter(home);
        StandIn.waitFor(() -> "好好学习".contentEquals(((TextView) me.findViewById(R.id.user_moon)).getText()));
        click(me.findViewById(R.id.user_qrcode_layout));
        UserqrcodeActivity card = StandIn.follow(home);
        assertEquals("王老师", ((TextView) card.findViewById(R.id.user_nick_name)).getText().toString());
        // The card's QR ImageView already holds a drawable when it is followed.
        assertNotNull(((ImageView) card.findViewById(R.id.user_qr_code)).getDrawable());
        StandIn.seen(card.findViewById(R.id.user_qr_code));
        TextView signature = card.findViewById(R.id.user_singna_true);
        assertEquals("好好学习", signature.getText().toString());
        StandIn.seen(signature);
        // The right title button opens the share panel as the latest dialog. Its WeChat row is
        // tapped inside that dialog's window.
        StandIn.tapRight(card);
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        StandIn.tap(panel.findViewById(R.id.share_wechat));
        // No WeChat app is installed under Robolectric, so tapping the WeChat row reports that in
        // a toast.
        assertEquals("微信应用未安装或版本过低", ShadowToast.getTextOfLatestToast());
    }
}
