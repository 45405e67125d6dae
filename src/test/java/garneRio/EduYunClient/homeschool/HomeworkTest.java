/*
 * Exercises the homework screens from both sides. A parent lists, opens and goes to submit; a
 * teacher assigns, checks submissions, reminds, modifies, views a marked homework and deletes.
 * setUp makes a new BackendStandIn for each test, putList seeds the 21/76 list, and each test adds
 * the replies its path needs before logging in. Screens are reached through
 * SkipActivityUtil.startModule and StandIn.follow, or for a push are built directly from an
 * intent. Most tests then read the context recorded for a request code, so any change in the
 * fields the client sends fails here.
 */
package garneRio.EduYunClient.homeschool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_homeschool.HomeSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.HomeworkActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkAssignActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkDetailActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkMoreDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.NeedSubmitLookResultActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.SubmitResultActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.work_revision.HomeworkCenterActivity;
import garneRio.EduYunClient.plugin.plugin_notice.PublishSelectClassActivity;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The homework centre (list, open, submit) and the teacher's side (assign, check
 * submissions, remind), with the request fields the homework client sends.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {
    /**
     * Assigned in setUp before every test and shared by the helpers and the test body.
     */
    private BackendStandIn backend;

    /**
     * The homework row most tests start from: order_id 7, mes_send_id 70 and mes_get_id 71, sent
     * by uid 20001. Tests vary mes_status or res with String.replace, so the replaced fragments
     * must stay exactly as written here or the replace silently does nothing.
     */
    private static final String ROW = "{\"order_id\":7,\"mes_send_id\":70,\"mes_get_id\":71,\"mes_status\":3,\"res\":1,"
            + "\"title\":\"口算练习\",\"content\":\"第3页\",\"uid_send\":20001,\"uid_send_name\":\"王老师\"}";

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /**
     * Wraps rows in a 21/76 reply with can_publish 1. An empty string gives an empty list, which
     * the assign tests use.
     */
    private void putList(String rows) throws Exception {
        backend.put(21, 76, new JSONObject("{\"can_publish\":1,\"net_homework_url\":\"\",\"list\":[" + rows + "]}"));
    }

    /** 布置作业 (iv_publish), in the title bar that the list's reply shows. */
    private static View publish(HomeworkCenterActivity centre) throws Exception {
        // The publish button is looked up only after title_layout becomes visible.
        StandIn.waitFor(() -> centre.findViewById(R.id.title_layout).getVisibility() == View.VISIBLE);
        return centre.findViewById(R.id.iv_publish);
    }

    @Test
    public void parent_hubHomeworkTile_listsOpensAndGoesToSubmit() throws Exception {
        // The detail reply matches ROW's ids and status, so opening the row shows this content.
        putList(ROW);
        backend.put(21, 80, new JSONObject("{\"res\":1,\"mes_send_id\":70,\"mes_get_id\":71,\"uid_send\":20001,"
                + "\"name_send\":\"王老师\",\"title\":\"口算练习\",\"content\":\"第3页\",\"mes_status\":3,\"date\":\"2024-03-01\"}"));
        // The second account logs in as a parent (uid 20002, user type 1 in startModule) and
        // reaches the hub through HOME_CHAT.
        HomeFragmentActivity home = StandIn.login("13800000002");
        SkipActivityUtil.startModule(home, 1, SkipActivityUtil.HOME_CHAT);
        HomeSchoolActivity hub = StandIn.follow(home);
        StandIn.tap(hub.findViewById(R.id.home_school_homework));
        HomeworkActivity list = StandIn.follow(hub);

        // The list request carries the parent's uid 20002, user_type 1, class 1001, child 30001
        // and last_id 0.
        JSONObject asked = Screens.sent(backend, 21, 76).context();
        assertEquals(20002, asked.getInt("uid"));
        assertEquals(1, asked.getInt("user_type"));
        assertEquals(1001, asked.getInt("class_id"));
        assertEquals(30001, asked.getInt("uid_child"));
        assertEquals(0, asked.getInt("last_id"));
        View row = StandIn.row((RecyclerView) list.findViewById(R.id.recycler_homework), 0);
        assertEquals("口算练习", ((TextView) row.findViewById(R.id.item_homework_title)).getText().toString());

        StandIn.tap(row);
        HomeworkDetailActivity detail = StandIn.follow(list);
        // Opening a row asks 21/80 with that row's mes_send_id 70 and mes_get_id 71.
        JSONObject detailAsked = Screens.sent(backend, 21, 80).context();
        assertEquals(70, detailAsked.getInt("mes_send_id"));
        assertEquals(71, detailAsked.getInt("mes_get_id"));
        Screens.waitText(detail, R.id.homework_detail_content, "第3页");
        // With mes_status 3, the parent sees layout_submit.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_submit).getVisibility());

        // button_submit starts SubmitResultActivity and finishes the detail.
        StandIn.tap(detail.findViewById(R.id.button_submit));
        Intent submit = shadowOf(detail).getNextStartedActivity();
        assertEquals(SubmitResultActivity.class.getName(), submit.getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void teacher_assignsHomeworkFromTheCentre() throws Exception {
        // Even with an empty list, the centre shows its title bar and the publish button.
        putList("");
        backend.put(21, 77, new JSONObject("{\"res\":1}"));
        HomeFragmentActivity home = StandIn.login("13800000001");
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.HOMEWORK_CENTER);
        HomeworkCenterActivity centre = StandIn.follow(home);
        StandIn.tap(publish(centre));
        HomeworkAssignActivity assign = StandIn.follow(centre);

        StandIn.type((EditText) assign.findViewById(R.id.et_homework_title), "背诵古诗");
        StandIn.type((EditText) assign.findViewById(R.id.et_homework_content), "静夜思");
        StandIn.tap(assign.findViewById(R.id.layout_homework_choose_class));
        // Choosing a class starts PublishSelectClassActivity. The test answers it directly with a
        // HashSet of class ids under IntentData and a display name under name.
        Intent choose = shadowOf(assign).getNextStartedActivity();
        assertEquals(PublishSelectClassActivity.class.getName(), choose.getComponent().getClassName());
        HashSet<Integer> classes = new HashSet<>();
        classes.add(1001);
        shadowOf(assign).receiveResult(choose, Activity.RESULT_OK,
                new Intent().putExtra("IntentData", classes).putExtra("name", "一年级1班"));
        // The right title button publishes with 21/77.
        StandIn.tapRight(assign);

        JSONObject sent = Screens.sent(backend, 21, 77).context();
        // A new homework goes out with mes_send_id 0, the login's uid 20001 and school 101. The
        // one chosen class becomes the string 1001 in class_ids, and pic_mes is 0 since no picture
        // was added.
        assertEquals(0, sent.getInt("mes_send_id"));
        assertEquals(20001, sent.getInt("uid"));
        assertEquals(101, sent.getInt("school_id"));
        assertEquals("背诵古诗", sent.getString("title"));
        assertEquals("静夜思", sent.getString("content"));
        assertEquals("1001", sent.getString("class_ids"));
        assertEquals(0, sent.getInt("pic_mes"));
        Screens.waitToast("发布成功");
        assertTrue(assign.isFinishing());
    }

    @Test
    public void teacher_checksSubmissionsAndRemindsOne() throws Exception {
        // Both the row and the detail have mes_status 0, and the detail's is_muti_class is 0. 统计
        // therefore opens the single-class results directly, not the class list that
        // HomeworkCorrectTest reaches with is_muti_class 1.
        putList(ROW.replace("\"mes_status\":3", "\"mes_status\":0"));
        backend.put(21, 80, new JSONObject("{\"res\":1,\"mes_send_id\":70,\"mes_get_id\":71,\"uid_send\":20001,"
                + "\"title\":\"口算练习\",\"content\":\"第3页\",\"mes_status\":0,\"is_muti_class\":0}"));
        // Two submissions: mes_get_id 72 for child 30001 with button_status 4, and 73 for child
        // 30002 with button_status 3.
        backend.put(21, 84, new JSONObject("{\"need_commit\":1,\"all\":2,\"did\":1,\"didnot\":1,\"marked\":0,\"class_name\":\"一年级1班\","
                + "\"list\":[{\"order_id\":1,\"mes_get_id\":72,\"uid_child\":30001,\"real_name\":\"张家长\",\"child_real_name\":\"小明\",\"button_status\":4},"
                + "{\"order_id\":2,\"mes_get_id\":73,\"uid_child\":30002,\"real_name\":\"李家长\",\"child_real_name\":\"小红\",\"button_status\":3}]}"));
        backend.put(21, 86, new JSONObject("{\"res\":1}"));
        HomeFragmentActivity home = StandIn.login("13800000001");
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.HOMEWORK_CENTER);
        HomeworkCenterActivity centre = StandIn.follow(home);
        StandIn.tap(StandIn.row((RecyclerView) centre.findViewById(R.id.recycler_homework), 0));
        HomeworkDetailActivity detail = StandIn.follow(centre);
        Screens.waitText(detail, R.id.homework_detail_content, "第3页");

        StandIn.tap(detail.findViewById(R.id.iv_tongji));
        NeedSubmitLookResultActivity results = StandIn.follow(detail);
        assertEquals(70, Screens.sent(backend, 21, 84).context().getInt("mes_send_id"));
        View sort = results.findViewById(R.id.layout_screen);
        assertFalse(sort.isShown());// the sort panel opens only from tv_screen
        // tv_screen opens the sort panel, and picking a radio closes it again.
        StandIn.tap(results.findViewById(R.id.tv_screen));
        StandIn.tap(results.findViewById(R.id.radio_2));// 未提交优先
        assertFalse(sort.isShown());
        // Picking a sort asks 21/84 again, and the second request carries order_type 1 for this
        // radio.
        StandIn.waitFor(() -> backend.requests(21, 84).size() == 2);
        assertEquals(1, backend.requests(21, 84).get(1).context().getInt("order_type"));
        // settle lets the re-sorted list bind before its rows are read.
        Screens.settle();

        RecyclerView students = results.findViewById(R.id.recycler_lookresult);
        View row = StandIn.row(students, 0);
        TextView second = StandIn.row(students, 1).findViewById(R.id.tv_name);
        // The first row's visible rect is taken before the second row is brought into view, so the
        // two can be compared.
        Rect first = StandIn.seen(row);
        StandIn.seen(second);
        Rect stays = new Rect();// two students at once: the second's row is seen while the first stays whole where it was
        assertTrue(row.getGlobalVisibleRect(stays));
        assertEquals(first, stays);
        // Row 0 shows the child's name in tv_nickname, and row 1's tv_name shows the parent's real
        // name.
        assertEquals("小明", ((TextView) row.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("李家长", second.getText().toString());

        // iv_remind on row 0 (button_status 4) sends 21/86 with the homework's mes_send_id 70 and
        // that row's uid_child 30001.
        StandIn.tap(row.findViewById(R.id.iv_remind));
        JSONObject remind = Screens.sent(backend, 21, 86).context();
        assertEquals(70, remind.getInt("mes_send_id"));
        assertEquals(30001, remind.getLong("uid_child"));
        Screens.waitToast("提醒成功");
    }

    /** The sender opens a homework from its push (no list entry) and taps 统计: the submissions of that homework open. */
    @Test
    public void sender_fromPush_statisticsOpensTheSubmissions() throws Exception {
        // Only 21/80 is seeded, because the detail is built directly and the list is never shown.
        backend.put(21, 80, new JSONObject("{\"res\":1,\"mes_send_id\":70,\"mes_get_id\":71,\"uid_send\":20001,"
                + "\"title\":\"口算练习\",\"content\":\"第3页\",\"mes_status\":0,\"is_muti_class\":0}"));
        StandIn.login("13800000001");
        // PushUtils starts the detail with the push as its IntentData (type 3, original id = mes_get_id).
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeworkDetailActivity.class)
                .putExtra("IntentData", new PushInfoEntity("3,901,101,20001,0,0,71,1001".split(",")));
        // The detail is built from the push intent without going through the centre, while the
        // login above still sets the current user.
        HomeworkDetailActivity detail = Robolectric.buildActivity(HomeworkDetailActivity.class, push).setup().get();
        Screens.waitText(detail, R.id.homework_detail_content, "第3页");

        StandIn.tap(detail.findViewById(R.id.iv_tongji));
        // 统计 starts NeedSubmitLookResultActivity with mes_send_id 70 from the 21/80 reply as its
        // int IntentData, although the push carried the 71 of mes_get_id.
        Intent results = shadowOf(detail).getNextStartedActivity();
        assertEquals(NeedSubmitLookResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(70, results.getIntExtra("IntentData", 0));
    }

    /** A status-1 homework: its sender may modify it; a parent sees neither 修改 nor the statistics icon. */
    @Test
    public void statusOneHomework_onlyItsSenderSeesModify() throws Exception {
        // Row and detail both carry mes_status 1.
        putList(ROW.replace("\"mes_status\":3", "\"mes_status\":1"));
        backend.put(21, 80, new JSONObject("{\"res\":1,\"mes_send_id\":70,\"mes_get_id\":71,\"uid_send\":20001,"
                + "\"name_send\":\"王老师\",\"title\":\"口算练习\",\"content\":\"第3页\",\"mes_status\":1}"));
        // The parent (type 1) opens the homework first and the sender (type 0) second, each with
        // its own login in the same test.
        HomeworkDetailActivity parents = openFirst("13800000002", 1);
        // isShown is false when the view or any ancestor is not visible, so these hold whether the
        // view itself or its container is hidden.
        assertFalse(parents.findViewById(R.id.tv_modification).isShown());
        assertFalse(parents.findViewById(R.id.layout_more).isShown());

        HomeworkDetailActivity senders = openFirst("13800000001", 0);
        StandIn.tap(senders.findViewById(R.id.tv_modification));
        assertEquals(HomeworkAssignActivity.class.getName(),
                shadowOf(senders).getNextStartedActivity().getComponent().getClassName());
    }

    /** A marked homework opens on 作业内容: all of its text and the last of its three pictures are seen. */
    @Test
    public void markedHomework_showsItsTextAndPictures() throws Exception {
        // With mes_status 5, the first row opens HomeworkMoreDetailsActivity instead of
        // HomeworkDetailActivity, which is why openFirst returns a generic activity type.
        putList(ROW.replace("\"mes_status\":3", "\"mes_status\":5"));
        String url = backend.url() + "/eduyunclient/homework/";
        // mes_pic holds three comma-separated addresses, and row 2 of homework_ImageGv is the
        // third.
        backend.put(21, 80, new JSONObject("{\"res\":1,\"mes_send_id\":70,\"mes_get_id\":71,\"uid_send\":20001,\"name_send\":\"王老师\","
                + "\"title\":\"口算练习\",\"content\":\"第3页\",\"mes_status\":5,\"mes_pic\":\"" + url + "a.jpg," + url + "b.jpg," + url + "c.jpg\"}"));
        HomeworkMoreDetailsActivity more = openFirst("13800000002", 1);
        View text = more.findViewById(R.id.homework_detail_content);
        // The visible rect of the content is as tall as the view, so none of the text is cut off.
        assertEquals(text.getHeight(), StandIn.seen(text).height());
        StandIn.seen(StandIn.row((RecyclerView) more.findViewById(R.id.homework_ImageGv), 2));
        // The request count before the tab tap is kept, so the request the tap causes can be found
        // at that index.
        int asked = backend.requests(21, 80).size();
        StandIn.tap(more.findViewById(R.id.banner_radio_3));// 老师批注, under its tab's mark
        StandIn.waitFor(() -> backend.requests(21, 80).size() > asked);
        // The 老师批注 tab asks 21/80 again with page 2.
        assertEquals(2, backend.requests(21, 80).get(asked).context().getInt("page"));
    }

    /** Logs in as account, opens the homework centre and its first homework, and waits for its content. */
    private <T extends Activity> T openFirst(String account, int userType) throws Exception {
        HomeFragmentActivity home = StandIn.login(account);
        // userType is passed to startModule with HOMEWORK_CENTER. The caller's T must match the
        // detail activity that the first row opens, or the cast fails at run time.
        SkipActivityUtil.startModule(home, userType, SkipActivityUtil.HOMEWORK_CENTER);
        HomeworkCenterActivity centre = StandIn.follow(home);
        StandIn.tap(StandIn.row((RecyclerView) centre.findViewById(R.id.recycler_homework), 0));
        T detail = StandIn.follow(centre);
        Screens.waitText(detail, R.id.homework_detail_content, "第3页");
        return detail;
    }

    @Test
    public void assign_emptyTitleOrNoClass_caughtBeforeAnyRequest() throws Exception {
        putList("");
        HomeFragmentActivity home = StandIn.login("13800000001");
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.HOMEWORK_CENTER);
        HomeworkCenterActivity centre = StandIn.follow(home);
        StandIn.tap(publish(centre));
        HomeworkAssignActivity assign = StandIn.follow(centre);

        // Tapping publish with nothing filled in is caught first on the empty title.
        StandIn.tapRight(assign);
        assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
        StandIn.type((EditText) assign.findViewById(R.id.et_homework_title), "背诵古诗");
        StandIn.type((EditText) assign.findViewById(R.id.et_homework_content), "静夜思");
        StandIn.tapRight(assign);
        // With title and content filled but no class chosen, the next check asks for a class.
        assertEquals("请选择班级！", ShadowToast.getTextOfLatestToast());
        // settle runs before the check, so a request sent late would already be recorded; 21/77
        // must still have none.
        Screens.settle();
        assertTrue(backend.requests(21, 77).isEmpty());
    }

    @Test
    public void list_unpaidRowOffersService_andLongPressDeletes() throws Exception {
        // res becomes -2 with a reason and a gobuy address. Tapping the row then starts no screen
        // and shows the reason in a dialog.
        putList(ROW.replace("\"res\":1", "\"res\":-2,\"reason\":\"未购买服务\",\"gobuy\":\"http://127.0.0.1/buy\""));
        backend.put(21, 79, new JSONObject("{\"res\":1}"));
        HomeFragmentActivity home = StandIn.login("13800000002");
        // HOMEWORK, not HOMEWORK_CENTER, opens HomeworkActivity for the parent (type 1).
        SkipActivityUtil.startModule(home, 1, SkipActivityUtil.HOMEWORK);
        HomeworkActivity list = StandIn.follow(home);
        View row = StandIn.row((RecyclerView) list.findViewById(R.id.recycler_homework), 0);
        assertFalse(list.findViewById(R.id.check_all).isShown());// select-all is batch delete's

        StandIn.tap(row);
        assertNull(shadowOf(list).getNextStartedActivity());
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertTrue(paywall.isShowing());
        assertEquals("未购买服务", ((TextView) paywall.findViewById(R.id.message)).getText().toString());

        StandIn.tap(paywall.findViewById(R.id.cancel));
        StandIn.advance(1000);// a moment on: the row's pressed look from the tap has gone when the finger comes back
        // A long press asks for confirmation, and confirm sends 21/79.
        StandIn.press(row);
        Dialog confirm = ShadowDialog.getLatestDialog();
        StandIn.tap(confirm.findViewById(R.id.confirm));
        JSONObject deleted = Screens.sent(backend, 21, 79).context();
        // The delete sends type 0, with ids, mes_send_ids and mes_get_ids holding the one row's 7,
        // 70 and 71 as strings.
        assertEquals(0, deleted.getInt("type"));
        assertEquals("7", deleted.getString("ids"));
        assertEquals("70", deleted.getString("mes_send_ids"));
        assertEquals("71", deleted.getString("mes_get_ids"));

        // The 批量删除 row of iv_more's menu switches to batch mode, which shows check_all labelled
        // 全选.
        StandIn.tap(list.findViewById(R.id.iv_more));
        Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "批量删除");
        assertTrue(list.findViewById(R.id.check_all).isShown());
        assertEquals("全选", ((TextView) list.findViewById(R.id.all_select_text)).getText().toString());
    }
}
