/*
 * Robolectric tests that drive the home-school screens end to end: exam scores, school activities
 * and leave requests. Each test first registers JSON replies on backend, keyed by a pair of
 * numbers, then logs in, taps through the screens and checks both what they show and the JSON the
 * app sent under each pair. The replies are always registered before the screen that asks for them
 * opens. The private helpers chain the common steps: hub opens the module screen, leaves goes on
 * to the leave list, scoreSheet reaches the score grid, and sendLeave fills and sends a leave
 * form. Screens that no tap reaches are built directly with Robolectric.buildActivity after a
 * login.
 */
package garneRio.EduYunClient.homeschool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import java.util.HashSet;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_homeschool.HomeSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade.ClassServiceActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade.ExamGradeListActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade.ExamGradeRecordActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade.ExamTeacherListActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade.StatisticalGradeActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.AddRequestActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.LeaveChooseStudentActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.LeaveExamainActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.LeaveStudentActicity;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.LeaveStudentDataActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.LeaveTeacherActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.LeaveQueryTitle;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.IssueActivitiesActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.SchoolActivitiesActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.SchoolActivitiesDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkWorkHomeActivity;
import garneRio.EduYunClient.plugin.plugin_notice.PublishSelectClassActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Exam scores, the teacher exam list (not reached), school activities, publishing an activity and
 * leave requests.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolLifeTest {
    /**
     * Replaced before every test by setUp, so replies registered by one test never reach another.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /**
     * Logs account in, asks SkipActivityUtil to start the module for userType from the home
     * screen, and returns the screen that start opened. userType is 1 for the parent account and 0
     * for the teacher account throughout these tests.
     */
    private HomeSchoolActivity hub(String account, int userType) throws Exception {
        HomeFragmentActivity home = StandIn.login(account);
        SkipActivityUtil.startModule(home, userType, SkipActivityUtil.HOME_CHAT);
        return Screens.follow(home);
    }

    @Test
    public void parent_examTileListsExamsAndOpensScorePage() throws Exception {
        // The score page address is built on the backend's own url so that the web view's target
        // can be compared exactly later.
        String page = backend.url() + "/exam/score.html?exam_id=9";
        // Two children and one exam, with bought_service 1: the exam row then opens the score page
        // named by request instead of offering the service.
        backend.put(21, 57, new JSONObject("{\"res\":1,\"bought_service\":1,\"children\":[{\"student_uid\":30001,\"name\":\"小明\"},"
                + "{\"student_uid\":30002,\"name\":\"小红\"}],"
                + "\"list\":[{\"exam_id\":9,\"name\":\"期中考试\",\"date\":\"2024-04-20\",\"read_status\":0,\"request\":\"" + page + "\"}]}"));
        HomeSchoolActivity hub = hub("13800000002", 1);
        StandIn.tap(hub.findViewById(R.id.home_school_exam));
        ExamGradeListActivity exams = Screens.follow(hub);

        // These ids are not in the reply; they come from the logged-in parent, which is why they
        // match the same values checked in the leave tests.
        JSONObject asked = Screens.sent(backend, 21, 57).context();
        assertEquals(20002, asked.getLong("uid"));
        assertEquals(101, asked.getInt("school_id"));
        assertEquals(1001, asked.getInt("class_id"));
        // The exam name is shown in the row's view with id student_name_tv; the test goes by the
        // id and the text, not by what the id suggests.
        View row = StandIn.row((RecyclerView) exams.findViewById(R.id.exam_grade_rv), 0);
        assertEquals("期中考试", ((TextView) row.findViewById(R.id.student_name_tv)).getText().toString());

        StandIn.tap(row.findViewById(R.id.rl_all));
        // getNextStartedActivity takes the intent off Robolectric's queue, so a later check does
        // not see this web view start again.
        Intent web = shadowOf(exams).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The request field of the list entry reaches WebViewActivity unchanged, wrapped in the
        // serializable IntentData extra.
        assertEquals(page, ((ActivityWebIntentData) web.getSerializableExtra("IntentData")).url);

        // the second child, in the strip above the exams, asks for that child's exams
        StandIn.tap(StandIn.row((RecyclerView) exams.findViewById(R.id.child_rec), 1).findViewById(R.id.cb_child));
        // The child tap sends a second exam request asynchronously, so the test polls until two
        // requests are recorded under the same pair.
        StandIn.waitFor(() -> backend.requests(21, 57).size() == 2);
        // 30002 is the student_uid of the second entry in children, so index 1 of the child strip
        // maps to that child's id.
        assertEquals(30002, backend.requests(21, 57).get(1).context().getLong("student_uid"));
    }

    @Test
    public void examTile_unpaidParentIsOfferedTheService() throws Exception {
        // Same list, but bought_service is 0, which turns a tap on the exam into a purchase offer.
        backend.put(21, 57, new JSONObject("{\"res\":1,\"bought_service\":0,\"children\":[{\"student_uid\":30001,\"name\":\"小明\"}],"
                + "\"list\":[{\"exam_id\":9,\"name\":\"期中考试\",\"date\":\"2024-04-20\"}]}"));
        HomeSchoolActivity hub = hub("13800000002", 1);
        StandIn.tap(hub.findViewById(R.id.home_school_exam));
        ExamGradeListActivity exams = Screens.follow(hub);
        StandIn.tap(StandIn.row((RecyclerView) exams.findViewById(R.id.exam_grade_rv), 0).findViewById(R.id.rl_all));
        // Null proves the score page was not opened; the dialog below is shown in its place.
        assertNull(shadowOf(exams).getNextStartedActivity());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        StandIn.tap(offer.findViewById(R.id.confirm));// 查看服务: each child's service, with 去购买 where it has none
        ClassServiceActivity service = Screens.follow(exams);
        // The service page shows a to-buy control on the first child's row, matching the unpaid
        // state in the reply.
        StandIn.seen(StandIn.row((RecyclerView) service.findViewById(R.id.service_rec), 0).findViewById(R.id.tv_to_buy));
    }

    @Test
    public void examList_backendRefusalIsShown() throws Exception {
        // With res 0 the list shows the reply's reason as a toast rather than an empty list.
        backend.put(21, 57, new JSONObject("{\"res\":0,\"reason\":\"暂无考试权限\"}"));
        HomeSchoolActivity hub = hub("13800000002", 1);
        StandIn.tap(hub.findViewById(R.id.home_school_exam));
        Screens.follow(hub);
        // Waiting for the request first makes sure the reply has been delivered before the toast
        // is looked for.
        Screens.sent(backend, 21, 57);
        Screens.waitToast("暂无考试权限");
    }

    @Test
    public void examTile_teacherGoesToMarking() throws Exception {
        // No reply is registered here: the teacher's exam tile opens the marking screen without
        // asking the backend.
        HomeSchoolActivity teacherHub = hub("13800000001", 0);
        StandIn.tap(teacherHub.findViewById(R.id.home_school_exam));
        assertEquals(MarkWorkHomeActivity.class.getName(),
                shadowOf(teacherHub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void teacherExamList_publishedExamOpensStatistics() throws Exception {
        // result_published 1 is what lets the row open the statistics page; scoreSheet uses 0 and
        // reaches the score grid instead.
        backend.put(21, 52, new JSONObject("{\"list\":[{\"exam_id\":9,\"name\":\"期中考试\",\"date\":\"2024-04-20\","
                + "\"result_published\":1,\"can_publish\":1,\"class_id\":1001}]}"));
        StandIn.login("13800000001");
        // Nothing in the app starts ExamTeacherListActivity; it is started as its host would.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ExamTeacherListActivity list = Robolectric.buildActivity(ExamTeacherListActivity.class).setup().get();
        JSONObject asked = Screens.sent(backend, 21, 52).context();
        assertEquals(101, asked.getInt("school_id"));
        // 20001 is the logged-in teacher's uid, the same id later sent as uid_send and uid_create.
        assertEquals(20001, asked.getLong("uid"));
        View row = StandIn.row((RecyclerView) list.findViewById(R.id.exam_grade_rv), 0);
        assertEquals("期中考试", ((TextView) row.findViewById(R.id.student_name_tv)).getText().toString());
        StandIn.tap(row.findViewById(R.id.ll_exam_grade));
        assertEquals(StatisticalGradeActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the score sheet of a class of two (小明 90 and 小红 95 in 语文, class ranks 2 and 1) from the teacher's exam list. */
    private ExamGradeRecordActivity scoreSheet() throws Exception {
        backend.put(21, 52, new JSONObject("{\"list\":[{\"exam_id\":9,\"name\":\"期中考试\",\"date\":\"2024-04-20\","
                + "\"result_published\":0,\"class_id\":1001}]}"));
        // The study list holds one subject and the column with study_id -1, the class ranking;
        // each student's rows give a score per study_id, so the first student has 90 and rank 2
        // and the second 95 and rank 1.
        backend.put(21, 59, new JSONObject("{\"can_edit_rank\":1,\"study_list\":[{\"study_id\":1,\"name\":\"语文\",\"full_score\":\"(100)\"},"
                + "{\"study_id\":-1,\"name\":\"班级排名\"}],\"student_list\":[{\"name\":\"小明\",\"student_num\":\"01\"},"
                + "{\"name\":\"小红\",\"student_num\":\"02\"}],\"score_list\":["
                + "{\"name\":\"小明\",\"student_num\":\"01\",\"rows\":[{\"study_id\":1,\"score\":\"90\"},{\"study_id\":-1,\"score\":\"2\"}]},"
                + "{\"name\":\"小红\",\"student_num\":\"02\",\"rows\":[{\"study_id\":1,\"score\":\"95\"},{\"study_id\":-1,\"score\":\"1\"}]}]}"));
        StandIn.login("13800000001");
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ExamTeacherListActivity list = Robolectric.buildActivity(ExamTeacherListActivity.class).setup().get();
        Screens.sent(backend, 21, 52);
        View row = StandIn.row((RecyclerView) list.findViewById(R.id.exam_grade_rv), 0);
        StandIn.tap(row.findViewById(R.id.ll_exam_grade));
        // The grid is reached from the button inside the exam row, tapped after the row itself.
        StandIn.tap(row.findViewById(R.id.btn_school_grade));
        ExamGradeRecordActivity sheet = Screens.follow(list);
        // Returning only after the grid's request is recorded means the callers start from a sheet
        // that has its data.
        Screens.sent(backend, 21, 59);
        return sheet;
    }

    /** A teacher searches the score sheet for one student, then shows the class ranking column. */
    @Test
    public void teacherScoreSheet_searchThenRankingColumnShowsTheFoundStudentsRank() throws Exception {
        ExamGradeRecordActivity sheet = scoreSheet();
        // Typing into the search field narrows the grid to the second student before the ranking
        // column is switched on.
        StandIn.type((EditText) sheet.findViewById(R.id.et_find), "小红");
        StandIn.tap(sheet.findViewById(R.id.cb_rank_class));
        RecyclerView grid = sheet.findViewById(R.id.grade_score_rv);
        // Worked through: two header cells plus one student times two columns gives 2 + 2 = 4, and
        // index 3 is the found student's rank cell.
        assertEquals(4, grid.getAdapter().getItemCount());// 语文 and 班级排名, then 小红's two cells
        // The found student has rank 1 in the reply, so seeing 1 here proves the rank belongs to
        // the filtered student, not to the first row before the search.
        assertEquals("1", ((TextView) StandIn.row(grid, 3).findViewById(R.id.et_score)).getText().toString());
    }

    /** A teacher enters 小明's score, searches for 小红 and enters hers: both edits are saved. */
    @Test
    public void teacherScoreSheet_editsBeforeAndAfterASearchAreBothSaved() throws Exception {
        ExamGradeRecordActivity sheet = scoreSheet();
        // With the ranking column hidden, item 0 is the subject header and item 1 is the first
        // listed student's score cell.
        RecyclerView grid = sheet.findViewById(R.id.grade_score_rv);
        StandIn.type((EditText) StandIn.row(grid, 1).findViewById(R.id.et_score), "80");// 小明
        StandIn.type((EditText) sheet.findViewById(R.id.et_find), "小红");
        StandIn.type((EditText) StandIn.row(grid, 1).findViewById(R.id.et_score), "85");// 小红, now first
        // The right title action saves the sheet, sending the request under 21, 60.
        StandIn.tapRight(sheet);

        // Two entries prove the edit typed before the search survived the filtering, and the order
        // shows which student each score belongs to.
        JSONArray saved = Screens.sent(backend, 21, 60).context().getJSONArray("score_list");
        assertEquals(2, saved.length());
        assertEquals("80", saved.getJSONObject(0).getString("score"));
        assertEquals("85", saved.getJSONObject(1).getString("score"));
    }

    /** A parent opens an activity the school refused (未通过): no 统计 or 分享 is offered on it. */
    @Test
    public void parent_activityTileListsAndOpensDetail() throws Exception {
        // status 2 and message_type_name get mark an activity received and refused; the list
        // request carries user_type 1 from the parent login.
        backend.put(21, 72, new JSONObject("{\"has_publish_power\":0,\"last_id\":0,\"list\":[{\"id\":8,\"res\":1,\"title\":\"运动会\","
                + "\"message_type_name\":\"get\",\"status\":2}]}"));
        backend.put(21, 73, new JSONObject("{\"res\":1,\"id\":8,\"title\":\"运动会\",\"name_send\":\"王老师\",\"content\":\"周三下午\","
                + "\"publish_date\":\"2024-05-01\",\"uid_send\":20001,\"status\":2,\"mes_pic\":[]}"));
        HomeSchoolActivity hub = hub("13800000002", 1);
        StandIn.tap(hub.findViewById(R.id.home_school_activity));
        SchoolActivitiesActivity list = Screens.follow(hub);

        JSONObject asked = Screens.sent(backend, 21, 72).context();
        assertEquals(1, asked.getInt("user_type"));
        // last_id 0 is the first page of the list; the reply's last_id is 0 as well.
        assertEquals(0, asked.getInt("last_id"));
        View row = StandIn.row((RecyclerView) list.findViewById(R.id.rv_schoollist), 0);
        assertEquals("运动会", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        StandIn.tap(row);
        SchoolActivitiesDetailsActivity detail = Screens.follow(list);
        JSONObject detailAsked = Screens.sent(backend, 21, 73).context();
        assertEquals(8, detailAsked.getLong("id"));
        // The detail request carries the list row's id and its message_type_name, so the detail
        // screen depends on the row it was opened from.
        assertEquals("get", detailAsked.getString("message_type_name"));
        Screens.waitText(detail, R.id.edu_activities_content, "周三下午");
        assertEquals("运动会", ((TextView) detail.findViewById(R.id.edu_activities_title)).getText().toString());
        assertFalse(detail.findViewById(R.id.tv_modification).isShown());// 编辑 is the sender's, before publishing
        // layout_more is hidden along with the edit control for a refused activity seen by a
        // parent.
        assertFalse(detail.findViewById(R.id.layout_more).isShown());
    }

    /** The sender's list selects all only in batch delete; the sender's unpublished activity offers 编辑. */
    @Test
    public void sender_batchDeleteSelectsAll_andEditsUnpublishedActivity() throws Exception {
        // has_publish_power 1 with a sent activity in status 0: the sender may both batch-delete
        // and edit.
        backend.put(21, 72, new JSONObject("{\"has_publish_power\":1,\"last_id\":0,\"list\":[{\"id\":8,\"res\":1,\"title\":\"运动会\","
                + "\"message_type_name\":\"send\",\"status\":0}]}"));
        backend.put(21, 73, new JSONObject("{\"res\":1,\"id\":8,\"title\":\"运动会\",\"content\":\"周三下午\",\"uid_send\":20001,"
                + "\"status\":0,\"mes_pic\":[]}"));
        HomeSchoolActivity hub = hub("13800000001", 0);
        StandIn.tap(hub.findViewById(R.id.home_school_activity));
        SchoolActivitiesActivity list = Screens.follow(hub);
        View row = StandIn.row((RecyclerView) list.findViewById(R.id.rv_schoollist), 0);
        // isShown is false before batch delete is entered from the title panel.
        assertFalse(list.findViewById(R.id.check_all).isShown());// select-all is batch delete's
        StandIn.tapRight(list);
        // The panel is a dialog, so its text is searched in the dialog's own decor view rather
        // than in the list.
        Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "批量删除");
        assertTrue(StandIn.withText(list.findViewById(R.id.check_all), "全选").isShown());
        // The title bar's cancel leaves batch mode, and the select-all control is hidden again.
        StandIn.tap(StandIn.withText(list.getTitleBar(), "取消"));
        assertFalse(list.findViewById(R.id.check_all).isShown());

        StandIn.tap(row);
        SchoolActivitiesDetailsActivity detail = Screens.follow(list);
        Screens.waitText(detail, R.id.edu_activities_content, "周三下午");
        // The detail offers edit only once its content has loaded, hence the wait on the content
        // text first.
        StandIn.tap(StandIn.withText(detail.findViewById(R.id.tv_modification), "编辑"));
        IssueActivitiesActivity edit = Screens.follow(detail);
        // The issue screen opened from a detail shows the edit title instead of the publish one.
        assertTrue(StandIn.withText(edit.getTitleBar(), "编辑活动").isShown());
    }

    /** The sender edits an unpublished activity and publishes it without picking a time: its stored time is sent. */
    @Test
    public void sender_editedActivityKeepsItsPublishTime() throws Exception {
        backend.put(21, 72, new JSONObject("{\"has_publish_power\":1,\"last_id\":0,\"list\":[{\"id\":8,\"res\":1,\"title\":\"运动会\","
                + "\"message_type_name\":\"send\",\"status\":0}]}"));
        // The stored publish_date carries seconds; the check on plan_time shows they are dropped
        // and the minutes kept.
        backend.put(21, 73, new JSONObject("{\"res\":1,\"id\":8,\"title\":\"运动会\",\"content\":\"周三下午\",\"uid_send\":20001,"
                + "\"publish_date\":\"2030-06-01 08:30:00\",\"status\":0,\"mes_pic\":[]}"));
        backend.put(21, 74, new JSONObject("{\"res\":1}"));
        HomeSchoolActivity hub = hub("13800000001", 0);
        StandIn.tap(hub.findViewById(R.id.home_school_activity));
        SchoolActivitiesActivity list = Screens.follow(hub);
        StandIn.tap(StandIn.row((RecyclerView) list.findViewById(R.id.rv_schoollist), 0));
        SchoolActivitiesDetailsActivity detail = Screens.follow(list);
        Screens.waitText(detail, R.id.edu_activities_content, "周三下午");
        StandIn.tap(detail.findViewById(R.id.tv_modification));
        IssueActivitiesActivity edit = Screens.follow(detail);
        // No time is picked before sending, so plan_time can only come from the loaded activity.
        StandIn.tapRight(edit);
        assertEquals("2030-06-01 08:30", Screens.sent(backend, 21, 74).context().getString("plan_time"));
    }

    @Test
    public void activities_unpaidRowOffersService() throws Exception {
        // res -2 marks a row that cannot be opened; its reason is shown and gobuy names the page
        // to buy the service from.
        backend.put(21, 72, new JSONObject("{\"last_id\":0,\"list\":[{\"id\":8,\"res\":-2,\"title\":\"运动会\",\"reason\":\"未购买服务\","
                + "\"gobuy\":\"" + backend.url() + "/buy\"}]}"));
        HomeSchoolActivity hub = hub("13800000002", 1);
        StandIn.tap(hub.findViewById(R.id.home_school_activity));
        SchoolActivitiesActivity list = Screens.follow(hub);
        StandIn.tap(StandIn.row((RecyclerView) list.findViewById(R.id.rv_schoollist), 0));
        // Null proves the detail screen was not opened for the unpaid row.
        assertNull(shadowOf(list).getNextStartedActivity());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("未购买服务", ((TextView) offer.findViewById(R.id.message)).getText().toString());
        StandIn.tap(offer.findViewById(R.id.confirm));
        Intent web = shadowOf(list).getNextStartedActivity();
        // Confirming opens the web view on the gobuy address exactly as the reply gave it.
        assertEquals(backend.url() + "/buy", ((ActivityWebIntentData) web.getSerializableExtra("IntentData")).url);
    }

    @Test
    public void teacher_publishesActivityFromThePanel() throws Exception {
        // An empty list with publish power: the no-data view shows and the title panel still
        // offers publishing.
        backend.put(21, 72, new JSONObject("{\"has_publish_power\":1,\"last_id\":0,\"list\":[]}"));
        backend.put(21, 74, new JSONObject("{\"res\":1}"));
        HomeSchoolActivity hub = hub("13800000001", 0);
        StandIn.tap(hub.findViewById(R.id.home_school_activity));
        SchoolActivitiesActivity list = Screens.follow(hub);
        Screens.sent(backend, 21, 72);
        Screens.showsNoData(list, R.id.ll_no_info);
        StandIn.tapRight(list);
        Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发布");
        IssueActivitiesActivity issue = Screens.follow(list);

        StandIn.type((EditText) issue.findViewById(R.id.Edu_Activity_Title), "运动会");
        StandIn.type((EditText) issue.findViewById(R.id.Edu_Activity_Context), "周三下午");
        StandIn.tap(issue.findViewById(R.id.Edu_Activity_ChoseClass));
        // Tapping the class field starts the class picker; the test answers it itself instead of
        // running that screen.
        Intent choose = shadowOf(issue).getNextStartedActivity();
        assertEquals(PublishSelectClassActivity.class.getName(), choose.getComponent().getClassName());
        HashSet<Integer> classes = new HashSet<>();
        classes.add(1001);
        // The picker's result is a HashSet of class ids in IntentData plus a display name; with
        // one id the set's order cannot affect class_ids.
        shadowOf(issue).receiveResult(choose, Activity.RESULT_OK,
                new Intent().putExtra("IntentData", classes).putExtra("name", "一年级1班"));
        StandIn.tapRight(issue);

        JSONObject sent = Screens.sent(backend, 21, 74).context();
        // id 0 marks a new activity, unlike the edit path, which works on an existing one.
        assertEquals(0, sent.getInt("id"));
        assertEquals("运动会", sent.getString("title"));
        assertEquals("周三下午", sent.getString("context"));
        // class_ids is sent as a string built from the picked set, here the single id 1001.
        assertEquals("1001", sent.getString("class_ids"));
        assertEquals(20001, sent.getLong("uid_send"));
        // A reply of res 1 closes the publish screen; the test waits because this happens after
        // the request returns.
        StandIn.waitFor(issue::isFinishing);
    }

    /**
     * The format slot fills has_audit_power: 0 for the parent's list and 1 for the teacher's;
     * last_id -1 and a single request with leave_id 7 in status 0 are shared by every leave test.
     */
    private static final String LEAVE = "{\"has_audit_power\":%d,\"has_add_power\":1,\"last_id\":-1,\"list\":[{\"leave_id\":7,"
            + "\"user_name\":\"小明\",\"leave_remark\":\"发烧\",\"status\":0}]}";

    /** Opens the hub as account and taps its leave tile; returns the leave list. */
    private LeaveStudentActicity leaves(String account, int userType) throws Exception {
        // The leave list sends its request under 21, 64 when it opens, so callers register that
        // reply first.
        HomeSchoolActivity hub = hub(account, userType);
        StandIn.tap(hub.findViewById(R.id.home_school_leave));
        return Screens.follow(hub);
    }

    /** Opens the first request listed on leaves and, once it shows 待审批, approves it; returns the request's screen. */
    private static LeaveExamainActivity approveListedLeave(Activity leaves) throws Exception {
        openListedLeave(leaves);
        LeaveExamainActivity pending = Screens.follow(leaves);
        // The approve button is tapped only after the status text shows the pending state, that is
        // once the 21, 65 reply has arrived.
        Screens.waitText(pending, R.id.examain_statu, "待审批");
        StandIn.tap(pending.findViewById(R.id.examain_yes));
        return pending;
    }

    /** Taps the first request listed on leaves as a finger does on the default screen; it opens that request. */
    private static void openListedLeave(Activity leaves) throws Exception {
        // The list reads rows from the RecyclerView homeschool_teacher, for parents as well as
        // teachers.
        View row = StandIn.row((RecyclerView) leaves.findViewById(R.id.homeschool_teacher), 0);
        assertEquals("发烧", ((TextView) row.findViewById(R.id.leave_user_content)).getText().toString());
        assertFalse(leaves.findViewById(R.id.nodata_teacher).isShown());
        StandIn.tap(row.findViewById(R.id.leave_liner));
        // peek leaves the intent queued, so approveListedLeave can still follow it into the
        // request screen; a caller that stays on the list must take it off itself.
        Intent open = shadowOf(leaves).peekNextStartedActivity();
        assertEquals(LeaveExamainActivity.class.getName(), open.getComponent().getClassName());
        // The row hands the whole request to the next screen as a LeaveQueryTitle parcel; leave_id
        // 7 matches the reply.
        assertEquals(7, ((LeaveQueryTitle) open.getParcelableExtra("student_data")).leave_id);
    }

    @Test
    public void parent_leaveTileFilesLeaveForTheOnlyChild() throws Exception {
        backend.put(21, 64, new JSONObject(String.format(LEAVE, 0)));
        backend.put(21, 70, new JSONObject("{\"list\":[{\"child_name\":\"小明\",\"uid_child\":30001,\"uid_parent\":20002}]}"));
        backend.put(21, 68, new JSONObject("{\"res\":1}"));
        LeaveStudentActicity leaves = leaves("13800000002", 1);
        JSONObject asked = Screens.sent(backend, 21, 64).context();
        assertEquals(20002, asked.getLong("uid"));
        assertEquals(1001, asked.getInt("class_id"));
        openListedLeave(leaves);
        // Takes off the intent queued by openListedLeave so the next check sees the form started
        // by the bottom button.
        shadowOf(leaves).getNextStartedActivity();// the parent stays on the list and files a new one

        StandIn.tap(leaves.findViewById(R.id.bottom_button));
        // peek again, so Screens.follow below can still build the form from the same intent.
        assertEquals(3, shadowOf(leaves).peekNextStartedActivity().getIntExtra("IntentData", -1));// a parent's form
        AddRequestActivity add = Screens.follow(leaves);
        Screens.sent(backend, 21, 70);
        // With one child in the 21, 70 reply the form fills the person field on its own, without a
        // picker.
        Screens.waitText(add, R.id.choose_person, "小明");
        String[] times = sendLeave(add, "发烧");

        // Each id in the sent leave comes from a different source: uid_leave from the child list,
        // uid_create and class_id from the parent's login.
        JSONObject sent = Screens.sent(backend, 21, 68).context();
        assertEquals(30001, sent.getLong("uid_leave"));
        assertEquals(20002, sent.getLong("uid_create"));
        assertEquals(1001, sent.getInt("class_id"));
        // The times sent equal the text shown in the two fields, as returned by sendLeave.
        assertEquals(times[0], sent.getString("start_time"));
        assertEquals(times[1], sent.getString("end_time"));
        assertEquals("发烧", sent.getString("remark"));
        StandIn.waitFor(add::isFinishing);
    }

    /** A parent of two picks the child on the leave form (mode 3), by touch. */
    @Test
    public void parent_leavePicksTheChild() throws Exception {
        // An empty leave list: the no-data view shows and the bottom button still offers a new
        // request.
        backend.put(21, 64, new JSONObject("{\"has_audit_power\":0,\"has_add_power\":1,\"last_id\":-1,\"list\":[]}"));
        backend.put(21, 70, new JSONObject("{\"list\":[{\"child_name\":\"小明\",\"uid_child\":30001,\"uid_parent\":20002},"
                + "{\"child_name\":\"小红\",\"uid_child\":30002,\"uid_parent\":20002}]}"));
        backend.put(21, 68, new JSONObject("{\"res\":1}"));
        LeaveStudentActicity leaves = leaves("13800000002", 1);
        Screens.sent(backend, 21, 64);
        Screens.showsNoData(leaves, R.id.nodata_teacher);
        StandIn.tap(StandIn.withText(leaves.findViewById(R.id.bottom_button), "学生请假"));
        AddRequestActivity add = Screens.follow(leaves);
        Screens.sent(backend, 21, 70);
        // With two children the person field opens a dialog listing them instead of filling one
        // in.
        StandIn.tap(add.findViewById(R.id.choose_person));
        Dialog children = ShadowDialog.getLatestDialog();
        assertTrue(children.isShowing());
        RecyclerView rows = children.findViewById(R.id.child_dialog_recycle);
        // Row 1 is the second child, so uid_leave must be that child's uid_child, 30002.
        StandIn.tap(StandIn.row(rows, 1).findViewById(R.id.leave_liner));
        assertEquals("小红", ((TextView) add.findViewById(R.id.choose_person)).getText().toString());
        sendLeave(add, "咳嗽");

        JSONObject sent = Screens.sent(backend, 21, 68).context();
        assertEquals(30002, sent.getLong("uid_leave"));
        assertEquals(20002, sent.getLong("uid_create"));
        assertEquals("咳嗽", sent.getString("remark"));
        StandIn.waitFor(add::isFinishing);
    }

    /** A teacher's student-leave form (mode 0) whose child list holds one child still asks for the student to be picked. */
    @Test
    public void teacher_leaveFormAsksForTheStudentToBePicked() throws Exception {
        // Only the child list is registered: no reply under 21, 68 exists, and the check below
        // shows none was asked for.
        backend.put(21, 70, new JSONObject("{\"list\":[{\"child_name\":\"小明\",\"uid_child\":30001,\"uid_parent\":20002}]}"));
        StandIn.login("13800000001");
        // Started as LeaveStudentActicity starts it for a teacher.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // IntentData 0 selects the teacher's student form; a parent's form gets 3.
        AddRequestActivity add = Robolectric.buildActivity(AddRequestActivity.class,
                new Intent().putExtra("IntentData", 0)).setup().get();
        Screens.sent(backend, 21, 70);
        // The times and reason are filled and sent, but without a chosen person the form stops
        // before sending.
        sendLeave(add, "看病");
        Screens.waitToast("请选择请假人");
        assertTrue(backend.requests(21, 68).isEmpty());
        StandIn.tap(add.findViewById(R.id.choose_person));
        // For a teacher the person field opens the grade and class picker, not the child dialog.
        assertEquals(LeaveChooseStudentActivity.class.getName(),
                shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void teacher_filesLeaveForAPickedStudent() throws Exception {
        // The school sync that follows the login: school 101 with grade 1 and class 1001.
        backend.put(22, 3, new JSONArray("[{\"school_id\":101,\"school_name\":\"实验小学\",\"teacherGroup\":[],\"classGroup\":[{\"grade_id\":1,"
                + "\"grade_name\":\"一年级\",\"classes\":[{\"class_id\":1001,\"class_name\":\"1班\",\"version\":1}]}]}]"));
        // has_audit_power 1 gives the teacher's list the pending request to approve.
        backend.put(21, 64, new JSONObject(String.format(LEAVE, 1)));
        backend.put(21, 65, new JSONObject("{\"id\":7,\"real_name\":\"小明\",\"remark\":\"发烧\",\"status\":0,\"has_audit_power\":1}"));
        backend.put(21, 66, new JSONObject("{\"res\":1,\"err_msg\":\"审批成功\"}"));
        // The student list behind the class picker reads a bare array of children, unlike the
        // child list on the parent's form.
        backend.put(20, 30, new JSONArray("[{\"child_name\":\"小红\",\"uid_child\":30002}]"));
        backend.put(21, 68, new JSONObject("{\"res\":1}"));
        HomeSchoolActivity hub = hub("13800000001", 0);
        // The class picker reads the synced grades from DBCache, so the test waits until school
        // 101 is there before going on.
        StandIn.waitFor(() -> DBCache.schoolGradeArray != null && DBCache.schoolGradeArray.get(101) != null);
        StandIn.tap(hub.findViewById(R.id.home_school_leave));
        LeaveStudentActicity leaves = Screens.follow(hub);
        assertEquals(0, Screens.sent(backend, 21, 64).context().getInt("status"));// the pending tab
        LeaveExamainActivity pending = approveListedLeave(leaves);
        JSONObject approved = Screens.sent(backend, 21, 66).context();
        assertEquals(7, approved.getInt("id"));
        assertEquals(1, approved.getInt("status"));
        // leave_type 0 is sent alongside the approval; the request was opened from the student
        // leave list.
        assertEquals(0, approved.getInt("leave_type"));
        Screens.waitToast("审批成功");
        // The student leave list's button offers only the student request; the teacher request
        // appears on the teachers' list checked at the end.
        assertTrue(StandIn.withText(leaves.findViewById(R.id.bottom_button), "学生请假").isShown());
        assertFalse(StandIn.withText(leaves.findViewById(R.id.bottom_button), "教师请假").isShown());
        StandIn.tap(leaves.findViewById(R.id.bottom_button));
        // The form is built from the queued intent as a controller and kept, so the picked student
        // can be delivered back into this same form.
        ActivityController<AddRequestActivity> form = Robolectric.buildActivity(AddRequestActivity.class,
                shadowOf(leaves).getNextStartedActivity()).setup();

        StandIn.tap(form.get().findViewById(R.id.choose_person));
        LeaveChooseStudentActivity classes = Screens.follow(form.get());
        ExpandableListView grades = classes.findViewById(R.id.student_list);
        // Tapping the collapsed grade at position 0 expands it, which puts its first class at
        // position 1.
        StandIn.tapItem(grades, 0);// the grade opens its classes
        StandIn.tapItem(grades, 1);
        LeaveStudentDataActivity students = Screens.follow(classes);
        StandIn.tap(StandIn.row((RecyclerView) students.findViewById(R.id.student_data), 0).findViewById(R.id.every_item));
        // Passing the form's controller routes the picker's result to it, so add is the form built
        // above, now holding the picked student.
        AddRequestActivity add = Screens.follow(students, form);
        assertEquals("小红", ((TextView) add.findViewById(R.id.choose_person)).getText().toString());
        sendLeave(add, "看病");

        JSONObject sent = Screens.sent(backend, 21, 68).context();
        assertEquals(30002, sent.getLong("uid_leave"));
        // uid_create is the teacher's own uid here, where the parent's tests send the parent's.
        assertEquals(20001, sent.getLong("uid_create"));
        assertEquals(1001, sent.getInt("class_id"));

        // The teachers' leave list (no tap reaches it: the student list's title has no right action),
        // started as its host would, offers both kinds.
        LeaveTeacherActivity teachers = Robolectric.buildActivity(LeaveTeacherActivity.class,
                new Intent().putExtra("power", 1)).setup().get();
        // Lets pending work finish before the buttons' visibility is read.
        Screens.settle();
        assertTrue(StandIn.withText(teachers.findViewById(R.id.bottom_button), "学生请假").isShown());
        assertTrue(StandIn.withText(teachers.findViewById(R.id.bottom_button), "教师请假").isShown());
    }

    /** The school refuses a teacher's approval: the request stays open with the reason, as nothing was recorded. */
    @Test
    public void teacher_refusedApprovalKeepsTheRequestOpen() throws Exception {
        // has_audit_power 1 again, but the approval reply below has res 0 and its err_msg is the
        // reason shown.
        backend.put(21, 64, new JSONObject(String.format(LEAVE, 1)));
        backend.put(21, 65, new JSONObject("{\"id\":7,\"real_name\":\"小明\",\"remark\":\"发烧\",\"status\":0,\"has_audit_power\":1}"));
        backend.put(21, 66, new JSONObject("{\"res\":0,\"err_msg\":\"审批失败\"}"));
        LeaveStudentActicity leaves = leaves("13800000001", 0);
        Screens.sent(backend, 21, 64);
        LeaveExamainActivity pending = approveListedLeave(leaves);
        Screens.sent(backend, 21, 66);
        Screens.waitToast("审批失败");
        // A refused approval leaves the request screen open, unlike a granted one.
        assertFalse(pending.isFinishing());
    }

    /**
     * Picks the leave form's times (from now, to a year on) and types its reason, and sends it;
     * returns the start and end the fields show.
     */
    private static String[] sendLeave(AddRequestActivity add, String reason) throws Exception {
        // Sleeps a quarter second before each pick; the two picks use choice indexes 0 and 1.
        Thread.sleep(250);
        String start = Screens.pickTime(add.findViewById(R.id.choose_start_time), 0);
        Thread.sleep(250);
        String end = Screens.pickTime(add.findViewById(R.id.choose_end_time), 1);
        // The strings are zero-padded and laid out year first, so comparing them as text orders
        // them as times: the end must sort after the start.
        assertTrue(start + " to " + end, start.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}") && end.compareTo(start) > 0);
        StandIn.type((EditText) add.findViewById(R.id.writ_reson), reason);
        // The right title action sends the form; callers read what was sent from the backend
        // afterwards.
        StandIn.tapRight(add);
        return new String[] {start, end};
    }
}
