/*
 * Robolectric tests that drive the class screens from the class list down to settings, members and
 * student records, checking both what the screens show and the request bodies the backend
 * recorded. Each test seeds answers on a BackendStandIn, logs in through ContactData, and taps
 * through the real activities with StandIn. Navigation builds up in layers, from openClassList
 * through openMyClasses, openDetail and openSettings to openMembers, each returning the screen the
 * next layer taps on. An answer has to be put on the backend before the screen that asks for it
 * opens. The static wait helpers poll through StandIn.waitFor instead of asserting at once,
 * because lists, toasts and requests appear only after the screens load.
 */
package garneRio.EduYunClient.contacts;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatForbidSettingActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassAgencyActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassDetailActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolApplyActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolSearchResultActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolSelectClassActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassListActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingGroupCardActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.classmember.ClassMemberCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.student.StudentDataActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.student.StudentDataDetailActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.student.StudentRemarkActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactTeacherActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My classes (members by closeness), class settings (my group card, the rows below it
 * down to 解散班级),
 * members (remove one), student records (remark), creating a class and a class joining a
 * school, from the class list module.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassesTest {
    /**
     * The backend every test seeds and reads back; setUp replaces it for each test and campusClass
     * replaces it again, so helpers read this field rather than keep their own copy.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        // ContactData adds the login and contact data here; answers a test puts later are added to
        // this same backend.
        ContactData.put(backend);
    }

    private ClassListActivity openClassList() throws Exception {
        // Logs in with the teacher's phone and waits for ContactData's sync before starting the
        // class module at index 0, so the list can read the synced cache.
        HomeFragmentActivity home = ContactData.login("13800000001");
        ContactData.synced();
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.CALSS);
        return StandIn.follow(home);
    }

    /** The class list on "created by me", waiting for the cache's class 1001. */
    private ClassListActivity openMyClasses() throws Exception {
        ClassListActivity list = openClassList();
        StandIn.tap(list.findViewById(R.id.radio_create_by_me));
        // A ListView whose adapter is read inside the poll below, so it is final for the anonymous
        // Callable.
        final ListView listView = list.findViewById(R.id.class_list_listview);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter holding data means the cache's class 1001 has reached the list.
                return listView.getAdapter().getCount() > 0;
            }
        });
        return list;
    }

    private ClassDetailActivity openDetail() throws Exception {
        ClassListActivity list = openMyClasses();
        ListView listView = list.findViewById(R.id.class_list_listview);
        // Adapter data alone is not enough, because getChildAt(0) needs a laid-out row; so this
        // also waits for the ListView to have children.
        StandIn.waitFor(() -> listView.getChildCount() > 0);
        StandIn.tap(listView.getChildAt(0).findViewById(R.id.item_class_list_click_panel));
        // The detail screen follows the row tap; tests check that its IntentData extra is 1001.
        return StandIn.follow(list);
    }

    static void waitUntil(Callable<Boolean> cond) throws Exception {
        // Delegates unchanged to StandIn.waitFor.
        StandIn.waitFor(cond);
    }

    static void waitToast(final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so a toast with the same text left from an
                // earlier step meets the condition at once.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static void waitRequest(final BackendStandIn backend, final int a, final int b) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Met once at least one request under the pair (a, b) is recorded; tests then read
                // element 0, the first such request.
                return !backend.requests(a, b).isEmpty();
            }
        });
    }

    static Activity waitStarted(final Activity from) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeks instead of taking the next started intent, so StandIn.follow below can
                // still consume it.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return StandIn.follow(from);
    }

    @Test
    public void myClasses_createdByMe_openMembersByCloseness() throws Exception {
        // The 22/13 answer lists one member, uid 20002 with closeness 9; it is put before
        // openDetail because the detail screen sends 22/13 only after it opens.
        backend.put(22, 13, new JSONArray("[{\"uid\":20002,\"closeness\":9}]"));
        ClassDetailActivity detail = openDetail();
        assertEquals(1001, detail.getIntent().getIntExtra("IntentData", 0));
        waitRequest(backend, 22, 13);
        // The members request is for class 1001, the class the row tap opened.
        assertEquals(1001, backend.requests(22, 13).get(0).context().getInt("class_id"));
        final ListView members = detail.findViewById(R.id.class_detail_list_view);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The null check comes first because the list has no adapter until the members
                // arrive; the test asks for at least two rows, not for an exact count.
                return members.getAdapter() != null && members.getAdapter().getCount() >= 2;
            }
        });
    }

    @Test
    public void classSettings_myGroupCard_savedUnderNewName_rowsBelowReached_classDissolved() throws Exception {
        // 20/9 answers the group card save with res 1, and 20/39 answers the dissolve with 1; both
        // are put before openSettings, which adds its own 20/8 answer.
        backend.put(20, 9, new JSONObject("{\"res\":1}"));
        backend.put(20, 39, 1);
        ClassSettingActivity settings = openSettings();
        StandIn.tap(settings.findViewById(R.id.setting_my_card));
        final ClassSettingGroupCardActivity card = ContactData.follow(settings);
        StandIn.type((EditText) card.findViewById(R.id.class_setting_group_card_name), "王老师(班主任)");
        // tapRight saves the card; the toast and the 20/9 body show the typed nickname with class
        // 1001 and the teacher's uid 20001.
        StandIn.tapRight(card);
        waitToast("修改成功");
        JSONObject sent = backend.requests(20, 9).get(0).context();
        assertEquals(1001, sent.getInt("class_id"));
        assertEquals(20001, sent.getLong("uid"));
        assertEquals("王老师(班主任)", sent.getString("nickname"));
        // After a successful save the card screen finishes itself, so the later taps act on the
        // settings screen.
        assertTrue(card.isFinishing());

        // the rows below the card, on the default screen: each reached by touch as the screen scrolls to it
        StandIn.tap(settings.findViewById(R.id.setting_class_server));
        // startedTitle takes the started intent off the queue, so every check that follows reads
        // the intent its own tap started and not an earlier one.
        assertEquals("班级服务", startedTitle(settings));
        StandIn.tap(settings.findViewById(R.id.setting_class_agency));
        assertEquals(ClassAgencyActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        StandIn.tap(settings.findViewById(R.id.class_setting_message_service_panel));
        assertEquals("短信服务", startedTitle(settings));
        StandIn.tap(settings.findViewById(R.id.class_setting_forbid_talk_panel));
        Intent forbid = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChatForbidSettingActivity.class.getName(), forbid.getComponent().getClassName());
        assertEquals(1001, forbid.getIntExtra("IntentData", 0));
        StandIn.tap(settings.findViewById(R.id.setting_my_message_clear));
        // Clearing goes through a confirm dialog and shows its toast at once, so the toast is
        // asserted directly; dissolving below has to wait for the 20/39 round trip.
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        assertEquals("聊天记录已清空", ShadowToast.getTextOfLatestToast());
        StandIn.tap(settings.findViewById(R.id.class_setting_delect_class_text));
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitToast("解散班级成功");
        assertEquals(1001, backend.requests(20, 39).get(0).context().getInt("class_id"));
    }

    /** Starts over with a backend whose class 1001 is a campus class (class_type 3). */
    private void campusClass() throws Exception {
        // A new backend throws away setUp's answers, so the contact data is put again below.
        backend = StandIn.backend();
        // Class 1001 here has class_type 3 and school 101; it is put before ContactData.put so
        // this 22/6 answer is tried before ContactData's own.
        backend.put(22, 6, new JSONArray("[{\"class_id\":1001,\"class_type\":3,\"name\":\"一年级1班\",\"class_remark\":\"一年级1班\","
                + "\"creator\":20001,\"user_identity\":0,\"school_id\":101,\"school_name\":\"实验小学\",\"version\":1,\"chatroom_user_count\":2}]"));
        ContactData.put(backend);
    }

    @Test
    public void classSettings_campusClass_offersNoQuitOrDissolve() throws Exception {
        campusClass();
        ClassSettingActivity settings = openSettings();
        // On a campus class the quit/dissolve row is GONE rather than just disabled.
        assertEquals(View.GONE, settings.findViewById(R.id.setting_class_exit).getVisibility());
    }

    /** A campus class's 联系老师 lists a teacher who has neither group card nor real name (only a nickname). */
    @Test
    public void campusClass_contactTeacher_listsTeacherWithOnlyANickname() throws Exception {
        campusClass();
        // The 22/37 answer lists two teachers; the first has empty real_name and group_card, so
        // only its nick_name can label the row.
        backend.put(22, 37, new JSONObject("{\"list\":[{\"uid\":20005,\"real_name\":\"\",\"nick_name\":\"李老师\",\"group_card\":\"\"},"
                + "{\"uid\":20001,\"real_name\":\"王老师\",\"nick_name\":\"王老师\",\"group_card\":\"\"}]}"));
        ClassDetailActivity detail = openDetail();
        StandIn.tapRight(detail);
        ContactData.tapDialogRow("联系老师");
        ContactTeacherActivity teachers = ContactData.follow(detail);
        final RecyclerView list = teachers.findViewById(R.id.memberRecyclerView);
        // Both teachers have to be in the adapter before rowShowing searches, or it could fail on
        // a list that is still filling.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // Finding a row with the nickname proves that a teacher with no card and no real name is
        // still listed, under the nickname.
        rowShowing(laidOut(list), "李老师");
    }

    /** The title of the web page that from started last. */
    private static String startedTitle(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so a second call reads the
        // next tap's start.
        Intent web = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The title comes from the ActivityWebIntentData stored as the IntentData extra.
        return ((ActivityWebIntentData) web.getSerializableExtra("IntentData")).title;
    }

    @Test
    public void classSettings_classCard_validatedClassShowsBadge() throws Exception {
        // The 20/5 class card answer has is_validated 1, which decides the badge asserted below.
        backend.put(20, 5, new JSONObject("{\"class_id\":1001,\"name\":\"一年级1班\",\"class_remark\":\"\",\"member_count\":2,\"tel\":\"13800000001\","
                + "\"create_uid\":20001,\"creator_name\":\"王老师\",\"topic\":\"班主任\",\"qr_code\":\"\",\"addr\":\"\",\"user_identity\":0,\"flag\":1,"
                + "\"create_date\":\"2020-01-01\",\"validate_type\":0,\"is_solid_school\":0,\"class_type\":0,\"is_validated\":1,\"is_full\":0}"));
        ClassSettingActivity settings = openSettings();
        StandIn.tap(settings.findViewById(R.id.setting_class_card));
        ClassSettingNoticeActivity card = ContactData.follow(settings);
        final TextView name = card.findViewById(R.id.class_setting_notice_classname);
        waitUntil(() -> name.getText().toString().startsWith("一年级1班"));
        // The badge is an image span inside the name text: exactly one ImageSpan over the whole
        // name. That is why the wait above checks only how the text starts.
        assertEquals(1, ((Spanned) name.getText()).getSpans(0, name.length(), ImageSpan.class).length);
        // the code and the actions under it, on the default screen
        StandIn.seen(card.findViewById(R.id.class_setting_notice_qrcode));
        StandIn.seen(card.findViewById(R.id.class_setting_notice_some));
        StandIn.tap(card.findViewById(R.id.class_setting_notice_shared));
        StandIn.seen(ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat));
    }

    @Test
    public void createClass_named_sendsCreateAndOpensItsCard() throws Exception {
        // 20/1 answers the create with 1003, and that value becomes the classId the new card
        // screen is opened with.
        backend.put(20, 1, 1003);
        ClassListActivity list = openClassList();
        StandIn.tapRight(list);
        ContactData.tapDialogRow("创建班级");
        ClassCreateActivity create = StandIn.follow(list);
        StandIn.type((EditText) create.findViewById(R.id.class_create_name), "三年级3班");
        StandIn.tap(create.findViewById(R.id.class_create_comfirm));
        // waitStarted is used because the card screen starts only after the create round trip.
        Activity card = waitStarted(create);
        assertTrue(card instanceof ClassSettingNoticeActivity);
        assertEquals(1003, card.getIntent().getIntExtra("classId", 0));
        JSONObject sent = backend.requests(20, 1).get(0).context();
        assertEquals("三年级3班", sent.getString("name"));
        // The creator is 20001, the logged-in teacher's uid, the same uid sent with the group card
        // save.
        assertEquals(20001, sent.getLong("creator"));
    }

    @Test
    public void classJoinsSchool_searchPickClassApply_submitted() throws Exception {
        // 20/26 answers the school search with school 101, 20/34 lists the class 1001 to pick, and
        // 20/28 answers the apply.
        backend.put(20, 26, new JSONArray("[{\"id\":101,\"name\":\"实验小学\",\"address\":\"城关路1号\",\"list\":[]}]"));
        backend.put(20, 34, new JSONArray("[{\"class_id\":1001,\"name\":\"一年级1班\"}]"));
        backend.put(20, 28, 1);
        ClassListActivity list = openClassList();
        StandIn.tapRight(list);
        ContactData.tapDialogRow("加入学校");
        ClassEnterSchoolActivity search = StandIn.follow(list);
        EditText field = search.findViewById(R.id.class_enter_school_search_content);
        StandIn.type(field, "101");
        // The keyboard action starts the search; the typed text goes as the string school_id
        // "101".
        StandIn.pressKeyboardAction(field);
        final ListView schools = search.findViewById(R.id.class_enter_school_list);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return schools.getAdapter().getCount() > 0;
            }
        });
        assertEquals("101", backend.requests(20, 26).get(0).context().getString("school_id"));
        // As in openDetail, rows must be laid out before getChildAt(0) can be tapped.
        StandIn.waitFor(() -> schools.getChildCount() > 0);
        StandIn.tap(schools.getChildAt(0).findViewById(R.id.school_list_clickpanel));
        ClassEnterSchoolSearchResultActivity result = StandIn.follow(search);
        StandIn.tap(result.findViewById(R.id.class_school_search_result_comfirm));
        final ClassEnterSchoolSelectClassActivity select = StandIn.follow(result);
        final ListView classes = select.findViewById(R.id.class_enter_school_select_class_listview);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return classes.getAdapter().getCount() > 0;
            }
        });
        // The all panel picks every listed class, here only 1001, so class_ids is sent as the
        // string "1001" while school_id goes as the int 101.
        StandIn.tap(select.findViewById(R.id.class_enter_school_select_class_all_panel));
        Thread.sleep(250);
        StandIn.tap(select.findViewById(R.id.class_enter_school_select_class_comfirm));
        ClassEnterSchoolApplyActivity apply = StandIn.follow(select);
        StandIn.type((EditText) apply.findViewById(R.id.class_enter_school_apply_content), "申请加入实验小学");
        StandIn.tap(apply.findViewById(R.id.class_enter_school_apply_confirm));
        waitRequest(backend, 20, 28);
        JSONObject sent = backend.requests(20, 28).get(0).context();
        assertEquals("1001", sent.getString("class_ids"));
        assertEquals(101, sent.getInt("school_id"));
        assertEquals("申请加入实验小学", sent.getString("reason"));
        // A showing dialog, not a toast, is what marks the submitted application here.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                        && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    private ClassSettingActivity openSettings() throws Exception {
        // Seeds 20/8 on every call, so callers only put the answers their own steps need.
        backend.put(20, 8, new JSONObject("{\"name\":\"一年级1班\",\"creator\":20001,\"nickname\":\"王老师\",\"school_id\":101}"));
        ClassDetailActivity detail = openDetail();
        StandIn.tapRight(detail);
        ContactData.tapDialogRow("班级资料");
        ClassSettingActivity settings = ContactData.follow(detail);
        waitRequest(backend, 20, 8);
        // Waiting for 20/8 and then advancing by 100 gives the screen the chance to apply the
        // answer before a test taps its rows.
        StandIn.advance(100);
        return settings;
    }

    /** The list once its screen has laid out its rows. */
    static RecyclerView laidOut(RecyclerView list) throws Exception {
        // Met when the adapter is set and either has no items or has at least one child; without
        // the empty case an empty list could never meet it.
        StandIn.waitFor(() -> list.getAdapter() != null && (list.getAdapter().getItemCount() == 0 || list.getChildCount() > 0));
        return list;
    }

    /** The shown row showing text, scrolling the list row by row as a user does. */
    static View rowShowing(RecyclerView list, String text) throws Exception {
        // Scrolls to each adapter position in turn and checks every attached child, so rows beyond
        // the first screen get bound. The first match wins, and an empty adapter or no match ends
        // in an AssertionError.
        for (int row = 0; row < list.getAdapter().getItemCount(); row++) {
            list.scrollToPosition(row);
            laidOut(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (StandIn.withText(list.getChildAt(i), text) != null) return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The members screen behind class 1001's settings. */
    private ClassMemberCreateActivity openMembers() throws Exception {
        ClassSettingActivity settings = openSettings();
        // The members screen is reached through the settings row, so its 20/8 answer is already in
        // place.
        StandIn.tap(settings.findViewById(R.id.setting_class_member));
        ClassMemberCreateActivity members = ContactData.follow(settings);
        // Advancing by 100 lets the members list fill before the caller lays it out.
        StandIn.advance(100);
        return members;
    }

    /** Removes the member of row through its long-press menu and the confirmation, waiting for success. */
    private static void remove(View row) throws Exception {
        // The long press opens a menu dialog; its delete button leads to a second, confirming
        // dialog.
        StandIn.press(row);
        StandIn.tap(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.dialog_class_delete_delete_button));
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitToast("操作成功");
    }

    @Test
    public void members_creatorRemovesAParent_sendsRemoval() throws Exception {
        // 20/20 answers the removal with 1.
        backend.put(20, 20, 1);
        ClassMemberCreateActivity members = openMembers();
        RecyclerView list = laidOut((RecyclerView) members.findViewById(R.id.class_memeber_create_recyclerview));
        remove(rowShowing(list, "张家长"));
        JSONObject sent = backend.requests(20, 20).get(0).context();
        // The removal is sent to uid_to 20002, the parent's uid, for class 1001.
        assertEquals(20002, sent.getLong("uid_to"));
        assertEquals(1001, sent.getInt("class_id"));
    }

    @Test
    public void members_searchThenRemoveTheParentFound_removesThatParent() throws Exception {
        backend.put(20, 20, 1);
        ClassMemberCreateActivity members = openMembers();
        // Typing filters the list before it is laid out, so the row found is a filtered row; it
        // must still map to uid 20002.
        StandIn.type((EditText) members.findViewById(R.id.class_member_create_search), "张家长");
        RecyclerView list = laidOut((RecyclerView) members.findViewById(R.id.class_memeber_create_recyclerview));
        remove(rowShowing(list, "张家长"));
        assertEquals(20002, backend.requests(20, 20).get(0).context().getLong("uid_to"));
        // After removal the cache for class 1001 no longer holds 20002, and the creator 20001
        // stays with user_identity 0.
        assertNull(DBCache.groupMembers.get(1001).get(20002));
        assertEquals(0, DBCache.groupMembers.get(1001).get(20001).user_identity);
    }

    @Test
    public void studentRecords_remarkAStudent_saved() throws Exception {
        // 20/30 lists one student, child 30001, and 20/49 gives that student's detail; 20/29
        // answers the remark with 1.
        backend.put(20, 30, new JSONArray("[{\"uid_parent\":20002,\"uid_child\":30001,\"child_name\":\"小明\",\"parent_name\":\"张家长\",\"birth\":20190101}]"));
        backend.put(20, 49, new JSONObject("{\"uid_parent\":20002,\"uid_child\":30001,\"child_name\":\"小明\",\"parent_name\":\"张家长\",\"birth\":20190101}"));
        backend.put(20, 29, 1);
        ClassSettingActivity settings = openSettings();
        StandIn.tap(settings.findViewById(R.id.setting_student_info));
        final StudentDataActivity students = ContactData.follow(settings);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list is found again on every poll rather than captured once.
                RecyclerView list = students.findViewById(R.id.student_recyclerview);
                return list.getAdapter().getItemCount() > 0;
            }
        });
        RecyclerView list = laidOut((RecyclerView) students.findViewById(R.id.student_recyclerview));
        // Tapping the student's row opens the detail screen, which sends 20/49 for child_uid
        // 30001.
        StandIn.tap(rowShowing(list, "小明"));
        StudentDataDetailActivity detail = ContactData.follow(students);
        waitRequest(backend, 20, 49);
        final TextView detailName = detail.findViewById(R.id.detail_name);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // contentEquals compares against the CharSequence without converting it first.
                return "小明".contentEquals(detailName.getText());
            }
        });
        assertEquals(30001, backend.requests(20, 49).get(0).context().getLong("child_uid"));
        StandIn.tap(detail.findViewById(R.id.remark_student));
        StudentRemarkActivity remark = ContactData.follow(detail);
        StandIn.type((EditText) remark.findViewById(R.id.remark_edit), "小明同学");
        // tapRight saves the remark; the body pairs the typed remark with child 30001 and class
        // 1001.
        StandIn.tapRight(remark);
        waitToast("备注成功");
        JSONObject sent = backend.requests(20, 29).get(0).context();
        assertEquals("小明同学", sent.getString("remark"));
        assertEquals(30001, sent.getLong("uid_child"));
        assertEquals(1001, sent.getInt("class_id"));
    }
}
