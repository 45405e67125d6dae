/*
 * Tests the switch-class module of a logged-in teacher. Replies are queued per (module, request)
 * pair with backend.put, and backend.requests logs the JSON the screens sent. openApplication
 * walks from the module home to a listed application's detail screen for review. form opens one of
 * the three application forms from the "+" screen. The pick helpers tap a form field, follow the
 * picker it starts, tap a row, and hand the picker's result back by hand with receiveResult. Each
 * flow then checks toasts, which screens finish, and the fields of the sent request. form sets the
 * shared change field that applied later checks.
 */
package garneRio.EduYunClient.contacts;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassDetailActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassListActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.ChangeClassHomeActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.RuleAndWalkingClassActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.SelectClassActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.SelectClassroomActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.SelectDateActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.SelectTeacherActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher.SubjectAndClassRoomListActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.SwitchClassHomeActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher.TipsaySwitchingClassActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.SwitchClassReplaceDetailActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reviewing a lesson-change application, and applying for a substitute, a swap or a move. */
@RunWith(RobolectricTestRunner.class)
public class ClassAndSwitchTest {
    /**
     * Shared by every helper: replies are queued on it before a screen asks, and its request log
     * is what the waits and assertions read.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        // ContactData fills the same backend before each test, so login and the home screen find
        // their data.
        ContactData.put(backend);
    }

    /**
     * List reply for request 92: one pending substitute application with request_id 77, the id the
     * review tests expect to see sent back.
     */
    private static final String APPLY = "{\"res\":1,\"list\":[{\"order_id\":1,\"request_id\":77,\"request_type\":1,"
            + "\"request_uid\":20005,\"real_name\":\"赵老师\",\"request_time\":\"2026-12-01\",\"reason\":\"出差\",\"status\":1,"
            + "\"status_name\":\"待处理\",\"request_type_name\":\"代课\"}]}";

    /** The switch-class module's home, opened from the logged-in teacher's home screen. */
    private SwitchClassHomeActivity openSwitchHome() throws Exception {
        HomeFragmentActivity home = ContactData.login("13800000001");
        // startModule starts the module from the home screen; follow returns the activity that
        // home started.
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.SWITCH_CLASS);
        return StandIn.follow(home);
    }

    /** Waits until the screen has sent request b of module a. */
    private void waitRequest(final int a, final int b) throws Exception {
        // Returns once at least one request of this pair has been logged.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backend.requests(a, b).isEmpty();
            }
        });
    }

    private SwitchClassReplaceDetailActivity openApplication() throws Exception {
        // Both replies are queued before the home opens: 92 lists the application and 93 gives its
        // detail.
        backend.put(21, 92, new JSONObject(APPLY));
        backend.put(21, 93, new JSONObject("{\"res\":1,\"request_id\":77,\"sep_week\":0,\"now_study_id\":5,\"now_teacher_uid\":20006}"));
        SwitchClassHomeActivity switchHome = openSwitchHome();
        // The list is filled only after the 92 reply, so the test waits until its adapter has a
        // row.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = switchHome.findViewById(R.id.sml_check);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        ListView list = switchHome.findViewById(R.id.sml_check);
        // The home asks for the list with type 0.
        assertEquals(0, backend.requests(21, 92).get(0).context().getInt("type"));
        // Child 0 is the first row, since the list has only just been filled.
        StandIn.tap(list.getChildAt(0));
        StandIn.advance(200); // a list takes a tap as its row's click once the pressed state has shown
        final SwitchClassReplaceDetailActivity detail = StandIn.follow(switchHome);
        // The detail screen asks for request 93; the advance lets its reply reach the screen.
        waitRequest(21, 93);
        StandIn.advance(500);
        return detail;
    }

    @Test
    public void reviewApplication_agreeWithRemark_sendsCheckAndCloses() throws Exception {
        // A successful review reply; its reason is the toast the test expects.
        backend.put(21, 97, new JSONObject("{\"res\":1,\"reason\":\"审核成功\"}"));
        final SwitchClassReplaceDetailActivity detail = openApplication();
        StandIn.type((EditText) detail.findViewById(R.id.eidt_switchingclass_examine), "同意");
        StandIn.tap(detail.findViewById(R.id.switchclass_detail_agree));
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        // The check request carries request_id 77 from the list reply, audit_status 1 for agree,
        // and the typed remark.
        JSONObject sent = backend.requests(21, 97).get(0).context();
        assertEquals(77, sent.getInt("request_id"));
        assertEquals(1, sent.getInt("audit_status"));
        assertEquals("同意", sent.getString("audit_remark"));
        assertEquals("审核成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reviewApplication_emptyRemarkCaught_refusalShownScreenStays() throws Exception {
        // A refusal (res 0) whose reason should appear as a toast while the screen stays open.
        backend.put(21, 97, new JSONObject("{\"res\":0,\"reason\":\"无权审核\"}"));
        final SwitchClassReplaceDetailActivity detail = openApplication();
        // With an empty remark the tap is caught before anything is sent, so no 97 request is
        // logged.
        StandIn.tap(detail.findViewById(R.id.switchclass_detail_disagree));
        assertEquals("请输入审核备注", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests(21, 97).isEmpty());
        // A quarter second of real time passes before the same button is tapped again.
        Thread.sleep(250);
        StandIn.type((EditText) detail.findViewById(R.id.eidt_switchingclass_examine), "不同意");
        StandIn.tap(detail.findViewById(R.id.switchclass_detail_disagree));
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "无权审核".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Disagree is sent as audit_status 2.
        assertEquals(2, backend.requests(21, 97).get(0).context().getInt("audit_status"));
        assertTrue(!detail.isFinishing());
    }

    @Test
    public void applicationList_positiveReplyWithoutList_showsNoApplications() throws Exception {
        // res 1 with no list at all must still lead to the empty state.
        backend.put(21, 92, new JSONObject("{\"res\":1}"));
        SwitchClassHomeActivity switchHome = openSwitchHome();
        waitRequest(21, 92);
        StandIn.advance(500);
        assertEquals(View.VISIBLE, switchHome.findViewById(R.id.no_apply_rl).getVisibility());
    }

    @Test
    public void applySubstitute_fromPlus_emptyFormCaughtBeforeAnyRequest() throws Exception {
        // The substitute option passes IntentData 1, which matches request_type 1 in the sent
        // application.
        TipsaySwitchingClassActivity apply = form(R.id.layout_teacher_change_class);
        assertEquals(1, apply.getIntent().getIntExtra("IntentData", 0));
        // The right-hand action submits; the first missing field, the start week, is the one
        // reported.
        StandIn.tapRight(apply);
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        // The course field needs the original teacher first, so its tap starts no picker.
        StandIn.tap(apply.findViewById(R.id.layout_former_course));
        assertEquals("请先选择原教师", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(apply).getNextStartedActivity());
        assertTrue(backend.requests(21, 95).isEmpty());
    }

    /**
     * The week of 2026-12-14 (Monday), split week 单周: a header row and the first lesson, with 语文
     * of 王老师 on Wednesday and 数学 of 钱老师 on Thursday choosable.
     */
    private static final String TIMETABLE;

    static {
        // Row cells: an empty label cell first, then one cell per weekday 1..7, so day d's cell
        // sits at index d within the row.
        StringBuilder first = new StringBuilder("{}");
        for (int day = 1; day <= 7; day++) {
            // Days 3 and 4 get choosable lessons with a study id and a teacher; the other days
            // carry only their date and week number. Each date's day of month is 13 + day.
            first.append(",{\"date\":\"2026-12-").append(13 + day).append("\",\"week\":").append(day)
                    .append(day == 3 ? ",\"show_name\":\"语文\",\"can_chose\":1,\"study_id\":2,\"teacher_uid\":20001}"
                            : day == 4 ? ",\"show_name\":\"数学\",\"can_chose\":1,\"study_id\":5,\"teacher_uid\":20006}" : "}");
        }
        // The table has a header row of 8 empty cells followed by the first-lesson row. The picker
        // therefore lists 16 cells, and day d's lesson is at position 8 + d; Wednesday, for
        // example, is 8 + 3 = 11.
        TIMETABLE = "{\"res\":1,\"has_finish_button\":1,\"has_sep_week\":2,\"sep_weeks_now\":\"单周\","
                + "\"sep_weeks\":[{\"id\":7,\"name\":\"单周\"}],\"table\":[{\"class_hour\":0,\"list\":[{},{},{},{},{},{},{},{}]},"
                + "{\"class_hour\":1,\"class_hour_name\":\"第1节\",\"list\":[" + first + "]}]}";
    }

    /**
     * The "+" option screen opened by form, kept so applied can check that it closed as well.
     */
    private ChangeClassHomeActivity change;

    /** The teacher's application form behind option of the "+" screen of the switch-class module. */
    private <T extends Activity> T form(int option) throws Exception {
        // An empty application list, plus a single week (id 3) for the date picker; that id is
        // what begin_time later sends.
        backend.put(21, 92, new JSONObject("{\"res\":1,\"list\":[]}"));
        backend.put(21, 98, new JSONObject("{\"list\":[{\"id\":3,\"name\":\"第16周\",\"begin\":\"2026-12-14\",\"end\":\"2026-12-20\"}]}"));
        SwitchClassHomeActivity switchHome = openSwitchHome();
        // The right-hand action of the module home opens the "+" screen.
        StandIn.tapRight(switchHome);
        change = StandIn.follow(switchHome);
        StandIn.tap(change.findViewById(option));
        T form = StandIn.follow(change);
        // The form asks for the week list (98) on opening; the advance shows its reply.
        waitRequest(21, 98);
        StandIn.advance(100);
        return form;
    }

    /**
     * Taps row on form, opens the picker it started (frames 16 ms apart: the class picker's loading
     * spin never lets setup go idle otherwise) and returns it; pick holds the started intent.
     */
    private static <T extends Activity> T openPicker(Activity form, int row, Intent[] pick) throws Exception {
        StandIn.tap(form.findViewById(row));
        // Peeking leaves the intent queued, so the follow below still finds it; pick keeps the
        // same intent for receiveResult.
        pick[0] = shadowOf(form).peekNextStartedActivity();
        return ContactData.follow(form);
    }

    /** The laid-out row at position of a picker's list, once its reply has filled it. */
    private static View row(Activity picker, int listId, int position) throws Exception {
        return row((RecyclerView) picker.findViewById(listId), position);
    }

    private static View row(final RecyclerView list, final int position) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the reply has given the adapter more items than position.
                return list.getAdapter().getItemCount() > position;
            }
        });
        StandIn.advance(100); // a frame lays the rows out
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A null holder means the row was not laid out.
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Hands the finished picker's result back to the form that started it. */
    private static void back(Activity form, Intent pick, Activity picker) {
        // The picker must have finished itself; its result code and data are read from its shadow.
        assertTrue(picker.isFinishing());
        // Delivers the picker's result to the form's onActivityResult as the answer to the pick
        // intent.
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Picks field on form through its picker, a screen: taps the row at position of the picker's list listId. */
    private static void pickRow(Activity form, int field, Class<? extends Activity> screen, int listId, int position) throws Exception {
        Intent[] pick = new Intent[1];
        // cast fails the test if the started picker is not the expected screen.
        Activity picker = screen.cast(openPicker(form, field, pick));
        StandIn.tap(row(picker, listId, position));
        back(form, pick[0], picker);
    }

    /** Picks field on form through the timetable picker: taps the lesson at position and finishes. */
    private static void pickLesson(Activity form, int field, int position) throws Exception {
        Intent[] pick = new Intent[1];
        SubjectAndClassRoomListActivity lessons = openPicker(form, field, pick);
        StandIn.tap(row(lessons, R.id.class_recyclerview, position));
        // The right-hand action finishes the timetable picker with the chosen lesson.
        StandIn.tapRight(lessons);
        back(form, pick[0], lessons);
    }

    /** Picks the start week on form through SelectDateActivity. */
    private static void pickDate(Activity form) throws Exception {
        Intent[] pick = new Intent[1];
        SelectDateActivity date = openPicker(form, R.id.layout_startdata, pick);
        Thread.sleep(250); // the picker's snap timer reports the row under the lines
        StandIn.advance(300);
        StandIn.tap(date.findViewById(R.id.btn_confirm));
        back(form, pick[0], date);
        // Week 16 is the only week in the 98 reply.
        assertEquals("第16周", ((TextView) form.findViewById(R.id.tv_startdata)).getText().toString());
    }

    @Test
    public void applySubstitute_dateConfirmedWithoutScrolling_takesTheShownWeek() throws Exception {
        TipsaySwitchingClassActivity apply = form(R.id.layout_teacher_change_class);
        Intent[] pick = new Intent[1];
        // Confirms straight away, with no wait or scroll, unlike pickDate.
        SelectDateActivity date = openPicker(apply, R.id.layout_startdata, pick);
        StandIn.tap(date.findViewById(R.id.btn_confirm));
        back(apply, pick[0], date);
        assertEquals("第16周", ((TextView) apply.findViewById(R.id.tv_startdata)).getText().toString());
    }

    /** Waits until the application went through: success shown, the form and option screen closed, the list asked again. */
    private void applied(final Activity form) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Success finishes the form and makes the home ask for its list a second time.
                return form.isFinishing() && backend.requests(21, 92).size() > 1;
            }
        });
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
    }

    @Test
    public void applySubstitute_eachFieldFromItsPicker_sendsTheChoices_successClosesAndRefreshes() throws Exception {
        // the substitute list is asked with the course's lesson and the duration (last); the original-teacher list without
        backend.put(21, 99, new JSONObject("{\"last\":1}"), new JSONObject("{\"teachers\":[{\"id\":20006,\"name\":\"钱老师\",\"study_id\":5,\"study_name\":\"数学\"}]}"));
        backend.put(21, 99, new JSONObject("{\"teachers\":[{\"id\":20001,\"name\":\"王老师\",\"study_id\":2,\"study_name\":\"语文\"}]}"));
        backend.put(21, 100, new JSONObject(TIMETABLE));
        // The form treats res 12 with this reason as success, as applied expects; the swap and
        // move tests use 13 and 14.
        backend.put(21, 95, new JSONObject("{\"res\":12,\"reason\":\"申请成功\"}"));
        TipsaySwitchingClassActivity apply = form(R.id.layout_teacher_change_class);
        pickDate(apply);

        pickRow(apply, R.id.layout_former_classroom, SelectTeacherActivity.class, R.id.recyclerView, 0);
        assertEquals("王老师", ((TextView) apply.findViewById(R.id.tv_former_classroom)).getText().toString());

        // Position 8 + 3 skips the header row and lands on Wednesday's cell.
        pickLesson(apply, R.id.layout_former_course, 8 + 3);
        assertEquals("星期三第1节语文", ((TextView) apply.findViewById(R.id.tv_former_course)).getText().toString());

        // The substitute reply's row 0 has study 5, so the substitute's subject becomes its maths
        // lesson.
        pickRow(apply, R.id.layout_tipsay_teacher, SelectTeacherActivity.class, R.id.recyclerView, 0);
        assertEquals("数学", ((TextView) apply.findViewById(R.id.tv_tipsay_subject)).getText().toString());

        StandIn.type((EditText) apply.findViewById(R.id.tv_tipsay_remark), "出差");
        StandIn.tapRight(apply);
        applied(apply);
        JSONObject sent = backend.requests(21, 95).get(0).context();
        assertEquals(1, sent.getInt("request_type"));
        // begin_time is week id 3. original_id is the picked original teacher. The lesson holds
        // the date, class hour 1 and study 2 from day 3's cell, and the now_* fields come from the
        // substitute row.
        assertEquals(3, sent.getInt("begin_time"));
        assertEquals(20001, sent.getLong("original_id"));
        JSONObject lesson = sent.getJSONArray("original").getJSONObject(0);
        assertEquals("2026-12-16", lesson.getString("date"));
        assertEquals(1, lesson.getInt("class_hour"));
        assertEquals(2, lesson.getInt("study_id"));
        assertEquals(5, sent.getInt("now_study_id"));
        assertEquals(20006, sent.getLong("now_teacher_uid"));
        assertEquals(1, sent.getInt("last"));
        assertEquals("出差", sent.getString("apply_reason"));
    }

    @Test
    public void applySubstitute_otherOriginalTeacherPicked_earlierCourseAndSubstituteDropped() throws Exception {
        backend.put(21, 99, new JSONObject("{\"last\":1}"), new JSONObject("{\"teachers\":[{\"id\":20006,\"name\":\"钱老师\",\"study_id\":5,\"study_name\":\"数学\"}]}"));
        backend.put(21, 99, new JSONObject("{\"teachers\":[{\"id\":20001,\"name\":\"王老师\",\"study_id\":2,\"study_name\":\"语文\"},"
                + "{\"id\":20002,\"name\":\"李老师\",\"study_id\":3,\"study_name\":\"英语\"}]}"));
        backend.put(21, 100, new JSONObject(TIMETABLE));
        backend.put(21, 95, new JSONObject("{\"res\":12,\"reason\":\"申请成功\"}"));
        TipsaySwitchingClassActivity apply = form(R.id.layout_teacher_change_class);
        pickDate(apply);
        pickRow(apply, R.id.layout_former_classroom, SelectTeacherActivity.class, R.id.recyclerView, 0);
        pickLesson(apply, R.id.layout_former_course, 8 + 3);
        pickRow(apply, R.id.layout_tipsay_teacher, SelectTeacherActivity.class, R.id.recyclerView, 0);

        // Picking the second teacher in the list replaces the original teacher and clears the
        // course picked for the first one.
        pickRow(apply, R.id.layout_former_classroom, SelectTeacherActivity.class, R.id.recyclerView, 1);
        assertEquals("李老师", ((TextView) apply.findViewById(R.id.tv_former_classroom)).getText().toString());
        assertEquals("", ((TextView) apply.findViewById(R.id.tv_former_course)).getText().toString());
        StandIn.tapRight(apply);
        // The cleared course is now the first missing field, so nothing is sent.
        assertEquals("请选择原课程", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests(21, 95).isEmpty());
        // the new teacher's course can be picked afresh
        pickLesson(apply, R.id.layout_former_course, 8 + 3);
        assertEquals("星期三第1节语文", ((TextView) apply.findViewById(R.id.tv_former_course)).getText().toString());
    }

    @Test
    public void applySwap_conflictingLessonTappedThenFinish_noLessonReturned() throws Exception {
        // Class list (request 102) for the swap's original class: one class, id 1001.
        backend.put(21, 102, new JSONObject("{\"list\":[{\"id\":1001,\"name\":\"一年级1班\"}]}"));
        backend.put(21, 100, new JSONObject(TIMETABLE));
        RuleAndWalkingClassActivity apply = form(R.id.layout_nomal_change_class);
        pickDate(apply);
        pickRow(apply, R.id.layout_former_classroom, SelectClassActivity.class, R.id.recycler_select_classroom, 0);
        pickLesson(apply, R.id.layout_former_course, 8 + 3);

        Intent[] pick = new Intent[1];
        SubjectAndClassRoomListActivity swap = openPicker(apply, R.id.layout_switchingclass_date, pick);
        // The same cell as the original course is refused with a conflict toast.
        StandIn.tap(row(swap, R.id.class_recyclerview, 8 + 3));
        assertEquals("所选课程与原课程冲突", ShadowToast.getTextOfLatestToast());
        StandIn.tapRight(swap);
        back(apply, pick[0], swap);
        // Finishing after the refused tap returns no lesson, so the field stays empty.
        assertEquals("", ((TextView) apply.findViewById(R.id.tv_switchingclass_date)).getText().toString());
        StandIn.tapRight(apply);
        assertEquals("请选择调课课程", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applySwap_classAndBothLessonsFromTheirPickers_sameLessonRefused_sendsTheSwap() throws Exception {
        backend.put(21, 102, new JSONObject("{\"list\":[{\"id\":1001,\"name\":\"一年级1班\"}]}"));
        backend.put(21, 100, new JSONObject(TIMETABLE));
        backend.put(21, 95, new JSONObject("{\"res\":13,\"reason\":\"申请成功\"}"));
        RuleAndWalkingClassActivity apply = form(R.id.layout_nomal_change_class);
        pickDate(apply);

        pickRow(apply, R.id.layout_former_classroom, SelectClassActivity.class, R.id.recycler_select_classroom, 0);
        assertEquals("一年级1班", ((TextView) apply.findViewById(R.id.tv_former_classroom)).getText().toString());

        pickLesson(apply, R.id.layout_former_course, 8 + 3);
        assertEquals("星期三第1节语文", ((TextView) apply.findViewById(R.id.tv_former_course)).getText().toString());

        Intent[] pick = new Intent[1];
        SubjectAndClassRoomListActivity swap = openPicker(apply, R.id.layout_switchingclass_date, pick);
        StandIn.tap(row(swap, R.id.class_recyclerview, 8 + 3));
        assertEquals("所选课程与原课程冲突", ShadowToast.getTextOfLatestToast());
        // Thursday's cell (8 + 4) is accepted in place of the refused one.
        StandIn.tap(row(swap, R.id.class_recyclerview, 8 + 4));
        StandIn.tapRight(swap);
        back(apply, pick[0], swap);
        // The label starts with the split-week name from the timetable reply.
        assertEquals("单周星期四第1节数学", ((TextView) apply.findViewById(R.id.tv_switchingclass_date)).getText().toString());

        StandIn.tapRight(apply);
        applied(apply);
        JSONObject sent = backend.requests(21, 95).get(0).context();
        assertEquals(2, sent.getInt("request_type"));
        assertEquals(1001, sent.getLong("original_id"));
        assertEquals("2026-12-16", sent.getJSONArray("original").getJSONObject(0).getString("date"));
        assertEquals("2026-12-17", sent.getJSONObject("now").getString("date"));
        assertEquals(20006, sent.getJSONObject("now").getLong("teacher_uid"));
        // The second timetable request, for the new lesson, carries table_num 1; the first was
        // made for the original course.
        assertEquals(1, backend.requests(21, 100).get(1).context().getInt("table_num"));
    }

    @Test
    public void applyMove_roomFrom103_lessonAndNewRoomFromTheTimetable_sendsTheMove() throws Exception {
        // Room list (request 103) for the move's original room: one room, id 201.
        backend.put(21, 103, new JSONObject("{\"list\":[{\"id\":201,\"name\":\"201教室\"}]}"));
        // the new-time timetable (table_num 1) offers a free room 301 on Thursday's lesson
        backend.put(21, 100, new JSONObject("{\"table_num\":1}"), new JSONObject(TIMETABLE.replace("\"teacher_uid\":20006}",
                "\"teacher_uid\":20006,\"classrooms\":[{\"id\":301,\"name\":\"301教室\"}]}")));
        backend.put(21, 100, new JSONObject(TIMETABLE));
        backend.put(21, 95, new JSONObject("{\"res\":14,\"reason\":\"申请成功\"}"));
        RuleAndWalkingClassActivity apply = form(R.id.layout_moving_change_class);
        assertEquals("原教室", ((TextView) apply.findViewById(R.id.tv_change_classTitle)).getText().toString());
        pickDate(apply);
        // The course is tapped before any room is picked, so the form refuses and starts nothing.
        StandIn.tap(apply.findViewById(R.id.layout_former_course));
        assertEquals("请选择原教室", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(apply).getNextStartedActivity());
        // A quarter second of real time passes before the next tap on this form.
        Thread.sleep(250);

        pickRow(apply, R.id.layout_former_classroom, SelectClassroomActivity.class, R.id.recycler_select_classroom, 0);
        assertEquals("201教室", ((TextView) apply.findViewById(R.id.tv_former_classroom)).getText().toString());

        pickLesson(apply, R.id.layout_former_course, 8 + 3);
        assertEquals("星期三第1节语文", ((TextView) apply.findViewById(R.id.tv_former_course)).getText().toString());

        Intent[] pick = new Intent[1];
        SubjectAndClassRoomListActivity move = openPicker(apply, R.id.layout_switchingclass_date, pick);
        StandIn.tap(row(move, R.id.class_recyclerview, 8 + 4));
        // Choosing Thursday's lesson opens a dialog of free rooms; its row 0 is room 301.
        StandIn.tap(row((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.select_classroom_dialog_recyclerview), 0));
        StandIn.tapRight(move);
        back(apply, pick[0], move);
        assertEquals("单周星期四第1节数学", ((TextView) apply.findViewById(R.id.tv_switchingclass_date)).getText().toString());

        StandIn.tapRight(apply);
        applied(apply);
        JSONObject sent = backend.requests(21, 95).get(0).context();
        assertEquals(3, sent.getInt("request_type"));
        assertEquals(201, sent.getLong("original_id"));
        assertEquals("2026-12-16", sent.getJSONArray("original").getJSONObject(0).getString("date"));
        assertEquals("2026-12-17", sent.getJSONObject("now").getString("date"));
        assertEquals(301, sent.getJSONObject("now").getInt("classroom_id"));
        // The first timetable request, for the original course, carries the move's request_type 3
        // and room 201.
        JSONObject timetable = backend.requests(21, 100).get(0).context();
        assertEquals(3, timetable.getInt("request_type"));
        assertEquals(201, timetable.getLong("original_id"));
    }
}
