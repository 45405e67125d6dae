/*
 * Drives two routes into a class or a contact from the logged-in home screen under Robolectric:
 * the class list's "加入班级" dialog row into the class-number search, and the contact tab's title-bar
 * add into a number search. It also covers the friend list's add screen. Each test first queues
 * backend replies keyed by two numbers (for 20/23 also by the request's key), then types and taps
 * through the screens. It waits on background replies with StandIn.waitFor and checks both what
 * the screens show and what the backend recorded through requests().
 */
package garneRio.EduYunClient.contacts;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassListActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterIdentityActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchResultActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.AddContactActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsFriendActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsMoreActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Joining a class by its number, and adding by a number searched from "添加". */
@RunWith(RobolectricTestRunner.class)
public class JoinAndAddTest {
    /**
     * A one-class reply for the join search, class 1002; the first test opens the result card
     * built from it and counts the image spans in the class name.
     */
    private static final String CLASS_1002 = "{\"class_id\":1002,\"class_type\":0,\"name\":\"二年级2班\",\"tel\":\"13900000009\","
            + "\"member_count\":30,\"flag\":0,\"validate_type\":0,\"is_full\":0,\"create_uid\":20009,\"is_validated\":1}";
    /**
     * Fresh for each test from setUp; tests register replies with put and read what the app sent
     * with requests(a, b), each request's JSON in context().
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        // The backend is created first and ContactData.put registers its data on it, so every
        // ContactData.login inside a test talks to this test's backend.
        ContactData.put(backend);
    }

    /**
     * Blocks until the newest toast's text equals text; used where the toast follows a background
     * reply, while toasts shown straight from a tap are read at once with getTextOfLatestToast.
     */
    private static void waitForToast(final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void joinClass_byNumber_opensTheClassCard() throws Exception {
        backend.put(20, 5, new JSONObject(CLASS_1002));
        HomeFragmentActivity home = ContactData.login("13800000001");
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.CALSS);
        ClassListActivity list = StandIn.follow(home);
        StandIn.tapRight(list);
        ContactData.tapDialogRow("加入班级");
        ClassUserEnterSearchActivity search = StandIn.follow(list);
        StandIn.type((EditText) search.findViewById(R.id.class_search_target), "1002");
        StandIn.tap(search.findViewById(R.id.class_search_comfirm));
        final ClassUserEnterSearchActivity shown = search;
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the Intent queued, so getNextStartedActivity
                // below can still take it.
                return shadowOf(shown).peekNextStartedActivity() != null;
            }
        });
        android.content.Intent result = shadowOf(search).getNextStartedActivity();
        assertEquals(ClassUserEnterSearchResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1002, backend.requests(20, 5).get(0).context().getInt("class_id"));
        // The result card is built from the captured Intent with setup(), so it runs with the
        // extras the search passed, and its class name must hold exactly one ImageSpan.
        TextView name = Robolectric.buildActivity(ClassUserEnterSearchResultActivity.class, result).setup().get().findViewById(R.id.class_search_result_classname);
        assertEquals(1, ((Spanned) name.getText()).getSpans(0, name.length(), ImageSpan.class).length);
    }

    @Test
    public void joinClass_emptyNumberCaught_unknownClassReported() throws Exception {
        backend.put(20, 5, "{}");
        HomeFragmentActivity home = ContactData.login("13800000001");
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.CALSS);
        ClassListActivity list = StandIn.follow(home);
        StandIn.tapRight(list);
        ContactData.tapDialogRow("加入班级");
        ClassUserEnterSearchActivity search = StandIn.follow(list);
        StandIn.tap(search.findViewById(R.id.class_search_comfirm));
        assertEquals("请输入班级号", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests(20, 5).isEmpty());
        // 250 ms of wall-clock time pass before the second attempt, as between the first and
        // second taps in the other tests here.
        Thread.sleep(250);
        StandIn.type((EditText) search.findViewById(R.id.class_search_target), "9999");
        StandIn.tap(search.findViewById(R.id.class_search_comfirm));
        waitForToast("无此班级或该班级已解散!");
        // After the unknown-class reply the search screen starts nothing.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    /**
     * Logs in, waits for the contact sync, shows the contact page and advances 100 ms before
     * looking up the fragment tagged 通讯录; its title-bar right button opens the screen returned,
     * ContactsMoreActivity.
     */
    private ContactsMoreActivity openAdd() throws Exception {
        HomeFragmentActivity home = ContactData.login("13800000001");
        ContactData.synced();
        home.showPage(HomeFragmentActivity.PAGE_CONTACT);
        StandIn.advance(100);
        View contactPage = home.getSupportFragmentManager().findFragmentByTag("通讯录").getView();
        StandIn.tap(contactPage.findViewById(R.id.fl_title_right));
        return StandIn.follow(home);
    }

    @Test
    public void addByNumber_oneClassHit_opensItsJoinCard() throws Exception {
        backend.put(22, 24, new JSONObject("{\"list\":[{\"original_id\":1002,\"type\":0,\"name\":\"二年级2班\",\"is_related\":0}]}"));
        ContactsMoreActivity more = openAdd();
        StandIn.type((EditText) more.findViewById(R.id.contact_search_more), "1002");
        StandIn.tap(more.findViewById(R.id.btn_search));
        Activity card = waitStarted(more);
        assertTrue(card instanceof ClassUserEnterSearchResultActivity);
        assertEquals(1002, card.getIntent().getIntExtra("classId", 0));
        assertEquals(1, card.getIntent().getIntExtra("pageIdentify", 0));
        assertEquals("1002", backend.requests(22, 24).get(0).context().getString("key"));
    }

    @Test
    public void addByNumber_emptyKeyCaught_noHitReported() throws Exception {
        backend.put(22, 24, new JSONObject("{\"list\":[]}"));
        ContactsMoreActivity more = openAdd();
        StandIn.tap(more.findViewById(R.id.btn_search));
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests(22, 24).isEmpty());
        Thread.sleep(250);
        StandIn.type((EditText) more.findViewById(R.id.contact_search_more), "13899999999");
        StandIn.tap(more.findViewById(R.id.btn_search));
        waitForToast("该号码不存在,请确认后查询");
    }

    /**
     * Add a friend (the friend list's "add"): a number found lists the person; a second search
     * whose reply is not a list clears that row and shows the not-found panel (with its invite).
     */
    @Test
    public void addFriend_secondReplyNotAList_oldRowClearedNotFoundShown() throws Exception {
        // Replies for 20/23 are matched by the request's key: 13800000003 gets a JSON array with
        // one person, while 13800000004 gets a single object, not an array.
        backend.put(20, 23, new JSONObject().put("key", "13800000003"),
                new JSONArray("[{\"uid\":20003,\"nick_name\":\"李四\",\"tel\":\"13800000003\"}]"));
        backend.put(20, 23, new JSONObject().put("key", "13800000004"),
                new JSONObject("{\"uid\":20004,\"nick_name\":\"赵六\",\"tel\":\"13800000004\"}"));
        HomeFragmentActivity home = ContactData.login("13800000001");
        ContactData.synced();
        home.showPage(HomeFragmentActivity.PAGE_CONTACT);
        StandIn.advance(100);
        StandIn.tap(home.getSupportFragmentManager().findFragmentByTag("通讯录").getView().findViewById(R.id.item_select_friend));
        ContactsFriendActivity friends = StandIn.follow(home);
        StandIn.tap(friends.findViewById(R.id.add_friend));
        final AddContactActivity add = StandIn.follow(friends);
        EditText key = add.findViewById(R.id.add_contact_search);
        final ListView list = add.findViewById(R.id.add_contact_listview);
        StandIn.type(key, "13800000003");
        StandIn.tap(add.findViewById(R.id.add_contact_search_bar));
        // The 李四 row is read straight after the tap with no wait, so the array reply has filled
        // row 0 by the time the tap returns.
        assertNotNull(StandIn.withText(StandIn.item(list, 0), "李四"));
        Thread.sleep(250);
        StandIn.type(key, "13800000004");
        StandIn.tap(add.findViewById(R.id.add_contact_search_bar));
        // Waits until both 20/23 requests have gone out and the adapter is empty, so the emptied
        // list is known to follow the second search.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.requests(20, 23).size() == 2 && list.getAdapter().getCount() == 0;
            }
        });
        StandIn.advance(100);
        // The not-found panel must be visible and the list gone after another 100 ms advance.
        assertEquals(View.VISIBLE, add.findViewById(R.id.add_contact_failed).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        StandIn.seen(add.findViewById(R.id.add_contact_invite_bar));
    }

    /** The activity from starts next (after a network reply), started as the system would. */
    private static Activity waitStarted(final Activity from) throws Exception {
        // One-element array so the anonymous Callable can keep the peeked Intent; the wait ends
        // once the activity has queued one, and StandIn.follow then starts it.
        final android.content.Intent[] next = new android.content.Intent[1];
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).peekNextStartedActivity();
                return next[0] != null;
            }
        });
        return StandIn.follow(from);
    }
}
