/*
 * Robolectric tests that walk each attendance and timetable job from a logged-in host screen. Each
 * test registers JSON replies on the backend object under pairs of numbers, starts a module
 * through SkipActivityUtil from the teacher or parent host that AttendanceStart provides, and
 * follows the started activities with StandIn.follow. It then checks both the rendered views and
 * the request bodies the backend recorded. Condition-based waits go through await or
 * StandIn.waitFor. Local helpers search view trees (outsideLists, shownText), wait for laid-out
 * RecyclerView rows (shownRow) and compare view positions (onOneRow). A fresh backend is created
 * before every test.
 */
package garneRio.EduYunClient.attendance;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
import garneRio.EduYunClient.plugin.plugin_attendance.AttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingNewAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.stu.AttendanceStudentActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.TeacherDailyAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.ClassStatisticsDetailActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static garneRio.EduYunClient.attendance.AttendanceStart.requested;
import static garneRio.EduYunClient.attendance.AttendanceStart.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test per job of the attendance area, each from the login through the module that reaches it. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    private static String text(Activity activity, int id) {
        // The view found by AttendanceStart.own is cast to TextView, so a non-text view with this
        // id fails with ClassCastException rather than returning text.
        return ((TextView) AttendanceStart.own(activity, id)).getText().toString();
    }

    private static RecyclerView list(Activity activity, int id) {
        // This is a plain findViewById, so an id missing from the screen gives null and the
        // caller's next call fails.
        return (RecyclerView) activity.findViewById(id);
    }

    /** The screen holds no copy of its list rows' views (they stood as blank lines under the list). */
    private static void assertNoRowCopies(Activity screen) {
        // Each of the three list-row ids must be absent once lists are left out; finding them
        // inside a RecyclerView or AdapterView is expected, since rows live there.
        for (int id : new int[] {R.id.statistics_item_arrow, R.id.statistics_item_name, R.id.statistics_item_number}) {
            assertNull(outsideLists(screen.findViewById(android.R.id.content), id));
        }
    }

    private static View outsideLists(View view, int id) {
        // Depth-first search that checks the view itself before its children and returns the first
        // view carrying id, or null.
        if (view.getId() == id) {
            return view;
        }
        // The search does not descend into RecyclerView or AdapterView children, so real list rows
        // are skipped; a list whose own id matches is still returned by the check above.
        if (view instanceof android.view.ViewGroup && !(view instanceof RecyclerView) && !(view instanceof android.widget.AdapterView)) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = outsideLists(((android.view.ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void await(Callable<Boolean> condition) throws Exception {
        StandIn.waitFor(condition);
    }

    /** The teacher's attendance entry list (module 3), entry at position clicked, the screen it opens. */
    private <T extends Activity> T teacherEntry(int position) throws Exception {
        // The teacher host opens the attendance module with 0 as startModule's first argument,
        // where the parent tests pass 1.
        Activity home = AttendanceStart.teacherHost();
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.SCHOOL_ATTENDANCE);
        AttendanceActivity attendance = StandIn.follow(home);
        // Tapping the entry at position in manual_select_recycler picks the job; the activity that
        // tap starts is returned with an unchecked cast to the caller's type.
        StandIn.tap(AttendanceStart.shown(list(attendance, R.id.manual_select_recycler), position));
        return StandIn.follow(attendance);
    }

    static final String CHILD = "{\"list\":[{\"uid_child\":30001,\"class_id\":1001,\"name\":\"小明\"}]}";
    /**
     * DAY's record has id 7 and the child's uid from CHILD, with is_readed 0, which the tests
     * expect to show as 查看 until a points check passes.
     */
    static final String DAY = "{\"list\":[{\"id\":7,\"uid\":30001,\"class_id\":1001,\"attendance_name\":\"早上到校\","
            + "\"attendance_result\":1,\"swing_date\":\"2024-03-05 07:50:00\",\"is_readed\":0,\"hasrole\":0}]}";

    /** Opens the parent's day of school swipes from the home feed (-238) and returns the row. */
    static View parentDayRow(BackendStandIn backend, Activity[] screen) throws Exception {
        // Both replies must be in place before the module starts, because the screen asks for the
        // child and the day as it opens.
        backend.put(21, 25, new JSONObject(CHILD));
        backend.put(21, 20, new JSONObject(DAY));
        Activity host = AttendanceStart.parentHost();
        SkipActivityUtil.startModuleWithHomePage(host, SkipActivityUtil.ATTENDANCE_LIST_DAY, null);
        final Activity student = AttendanceStart.follow(host);
        // screen is an out parameter, so callers get the student activity as well as the returned
        // row.
        screen[0] = student;
        final RecyclerView records = (RecyclerView) student.findViewById(R.id.attendance_recycleview);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one item means DAY's single record has reached the adapter.
                return records.getAdapter().getItemCount() == 1;
            }
        });
        return AttendanceStart.shown(records, 0);
    }

    @Test
    public void parentDaySwipes_recordBehindPointsCheck() throws Exception {
        Activity[] screen = new Activity[1];
        View record = parentDayRow(backend, screen);
        // AttendanceStart.pointsGate sets up the replies that the tap on the record meets; with
        // them, the test expects the 积分不足 toast.
        AttendanceStart.pointsGate(backend);
        // The first recorded (21, 20) request must carry the child's uid from CHILD and
        // attendance_type 1.
        JSONObject sent = backend.requests(21, 20).get(0).context();
        assertEquals(30001, sent.getLong("uid_child"));
        assertEquals(1, sent.getInt("attendance_type"));
        assertEquals("早上到校", ((TextView) record.findViewById(R.id.item_name)).getText().toString());
        assertEquals("查看", ((TextView) record.findViewById(R.id.item_state)).getText().toString());
        StandIn.tap(record);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "积分不足".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The check request sends the record's id, 7, taken from DAY.
        assertEquals(7, backend.requests(21, 22).get(0).context().getInt("id"));
        // a passed check (res 0) marks the record read: the row shows its state instead of 查看
        backend.reset();
        backend.put(21, 22, new JSONObject("{\"res\":0}"));
        Thread.sleep(250);
        StandIn.tap(record);
        final TextView state = (TextView) record.findViewById(R.id.item_state);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 迟到 is the state expected for attendance_result 1 in DAY, shown once a passed
                // check marks the row read.
                return "迟到".equals(state.getText().toString());
            }
        });
        // the next day has no records yet: 暂无数据 in the list's place
        View none = screen[0].findViewById(R.id.attendance_nodata);
        // The no-data view stays hidden while the list has a row; the right arrow (its id spelled
        // attendance_date_rifht) then asks for the next day and gets the empty list.
        assertFalse(none.isShown());
        backend.put(21, 20, new JSONObject("{\"list\":[]}"));
        StandIn.tap(screen[0].findViewById(R.id.attendance_date_rifht));
        await(() -> AttendanceStart.noData(none));
    }

    @Test
    public void staffSchoolArrivalStats() throws Exception {
        // The counts map onto the banner: type_0_count 40 into banner_number_5, type_4_count 2
        // into banner_number_1 and type_1_count 3 into banner_number_2, as the assertions below
        // trace.
        backend.put(21, 15, new JSONObject("{\"type_4_count\":2,\"type_1_count\":3,\"type_2_count\":0,\"type_3_count\":1,"
                + "\"type_0_count\":40,\"att_count\":46,\"att_name\":\"早上到校\",\"grade_list\":[{\"grade_id\":1,\"grade_name\":\"一年级\","
                + "\"count\":2,\"class_list\":[{\"class_id\":1001,\"class_name\":\"一年级1班\",\"count\":2}]}]}"));
        // Entry 0 of the teacher's list opens the school arrival statistics screen.
        final Activity admin = teacherEntry(0);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting on banner_number_5 shows that the reply has been rendered before the
                // other fields are read.
                return "40".equals(text(admin, R.id.banner_number_5));
            }
        });
        assertEquals("2", text(admin, R.id.banner_number_1));
        assertEquals("3", text(admin, R.id.banner_number_2));
        assertEquals("早上到校", text(admin, R.id.summary_attendance_name));
        JSONObject sent = backend.requests(21, 15).get(0).context();
        assertEquals(1, sent.getInt("attendance_type"));
        // school_id 101 is expected to come from the teacher host that AttendanceStart logs in.
        assertEquals(101, sent.getInt("school_id"));
        assertTrue(list(admin, R.id.attendance_recycle).getAdapter().getItemCount() > 0);
        assertNoRowCopies(admin);
        // the 迟到 tab asks for the late students' list (state 1)
        StandIn.tap(AttendanceStart.own(admin, R.id.banner_radio_2));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A second (21, 15) request shows that the tab asked again; the assertion then
                // reads its body at index 1.
                return backend.requests(21, 15).size() == 2;
            }
        });
        assertEquals(1, backend.requests(21, 15).get(1).context().getInt("type"));
        // 搜索: the student found by name is seen in the results and opens the child's swipes
        backend.put(21, 26, new JSONObject("{\"list\":[{\"uid\":30001,\"class_id\":1001,\"real_name\":\"小明\",\"class_name\":\"一年级1班\"}]}"));
        // The sleep leaves real time after the previous tap before the search label is tapped.
        Thread.sleep(250);
        StandIn.tap(AttendanceStart.own(admin, R.id.search_text_label));
        Activity search = StandIn.follow(admin);
        TextView edit = (TextView) search.findViewById(R.id.search_edit);
        StandIn.type(edit, "小明");
        StandIn.pressKeyboardAction(edit);
        View found = StandIn.row(list(search, R.id.search_recycler), 0);
        StandIn.seen(found.findViewById(R.id.search_item_text));
        // A search result reads as real_name followed by class_name in parentheses.
        assertEquals("小明(一年级1班)", ((TextView) found.findViewById(R.id.search_item_text)).getText().toString());
        StandIn.tap(found);
        // Opening the child's swipes is checked by the class name of the next started activity,
        // which that call also removes from the queue.
        assertEquals(AttendanceStudentActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void teacherManualRollCallHome() throws Exception {
        // Banner values follow the reply: absent_count 2 goes into banner_number_1 and
        // normal_count 30 into banner_number_4; should_class_count and actual_class_count fill the
        // two summary lines.
        backend.put(21, 27, new JSONObject("{\"result_flag\":1,\"manual_attendance_name\":\"午休点名\",\"absent_count\":2,"
                + "\"leave_count\":1,\"late_count\":0,\"normal_count\":30,\"create_time\":\"2024-03-05 12:00:00\","
                + "\"target\":2,\"should_class_count\":5,\"actual_class_count\":4,\"grade_list\":[{\"grade_id\":1,\"name\":\"一年级\","
                + "\"normal_count\":30,\"class_list\":[{\"class_id\":1001,\"name\":\"一年级1班\",\"normal_count\":30}]}]}"));
        Activity home = AttendanceStart.teacherHost();
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.MANUAL_ATTENDANCE);
        AttendanceActivity entry = StandIn.follow(home);
        final Activity manual = StandIn.follow(entry);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "午休点名".equals(text(manual, R.id.attendance_type_name));
            }
        });
        assertEquals("2", text(manual, R.id.banner_number_1));
        assertEquals("30", text(manual, R.id.banner_number_4));
        assertEquals("应到班级数：5", text(manual, R.id.summary_attendance_content_2));
        assertEquals("实到班级数：4", text(manual, R.id.summary_attendance_content_3));
        // The first report request asks with report_id 0.
        assertEquals(0, backend.requests(21, 27).get(0).context().getInt("report_id"));
        // the report lists the grade with its class open under it; the class opens its students (21/28), a student that day's records
        backend.put(21, 28, new JSONObject("{\"uid_child\":30001}"), new JSONObject("{\"student_list\":[{\"manual_attendance_name\":\"午休点名\","
                + "\"attendance_result\":0,\"create_name\":\"王老师\"}]}"));
        backend.put(21, 28, new JSONObject("{\"result_flag\":2,\"manual_attendance_name\":\"午休点名\",\"create_time\":\"2024-03-05 12:00:00\",\"student_list\":[{\"name\":\"小明\","
                + "\"uid\":30001,\"class_id\":1001,\"attendance_result\":0},{\"name\":\"小红\",\"attendance_result\":4},{\"name\":\"小刚\",\"attendance_result\":4}]}"));
        RecyclerView report = list(manual, R.id.attendance_recycle);
        // Row 0 is the grade and row 1 is the class shown open under it.
        View klass = StandIn.row(report, 1);
        StandIn.seen(klass.findViewById(R.id.item_name));
        assertEquals("一年级1班", ((TextView) klass.findViewById(R.id.item_name)).getText().toString());
        StandIn.tap(klass);
        Activity classReport = StandIn.follow(manual);
        View student = StandIn.row(list(classReport, R.id.attendance_recycle), 0);
        StandIn.seen(student.findViewById(R.id.item_name));
        assertEquals("小明", ((TextView) student.findViewById(R.id.item_name)).getText().toString());
        // The class request must send the tapped class's id, 1001, from grade_list.
        assertEquals(1001, backend.requests(21, 28).get(0).context().getInt("class_id"));
        // 缺勤 lists the two absent students
        StandIn.tap(AttendanceStart.own(classReport, R.id.banner_radio_1));
        // On the 缺勤 tab, the two students with attendance_result 4 are listed, so row 1 is the
        // third student in the reply.
        TextView second = (TextView) StandIn.row(list(classReport, R.id.attendance_recycle), 1).findViewById(R.id.item_name);
        StandIn.seen(second);
        assertEquals("小刚", second.getText().toString());
        // The banner_radio_4 tab lists the first student, whose row opens that student's day of
        // records.
        StandIn.tap(AttendanceStart.own(classReport, R.id.banner_radio_4));
        StandIn.tap(StandIn.row(list(classReport, R.id.attendance_recycle), 0));
        Activity day = StandIn.follow(classReport);
        StandIn.seen(StandIn.row(list(day, R.id.manual_recycler), 0).findViewById(R.id.item_result));
        // the student's record opens on the roll call's day (2024-03-05), not on today
        TextView date = (TextView) AttendanceStart.own(day, R.id.manual_date_text);
        StandIn.seen(date);
        // The date shown, and the check_attendance_time sent with uid_child, come from the date
        // part of the report's create_time, not from today.
        assertEquals("2024-03-05", date.getText().toString());
        java.util.List<BackendStandIn.Request> asked = backend.requests(21, 28);
        assertEquals(30001, asked.get(asked.size() - 1).context().getLong("uid_child"));
        assertEquals("2024-03-05", asked.get(asked.size() - 1).context().getString("check_attendance_time"));
        // 新建考勤 → 课间操点名 → a grade: its class rows show under it
        backend.put(21, 29, new JSONObject("{\"list\":[{\"id\":3,\"name\":\"课间操点名\",\"target\":2}]}"));
        backend.put(21, 30, new JSONObject("{\"list\":[{\"p_id\":1,\"name\":\"一年级\",\"list\":[{\"s_id\":1001,\"name\":\"一年级1班\"},"
                + "{\"s_id\":1002,\"name\":\"一年级2班\"}]},{\"p_id\":2,\"name\":\"二年级\",\"list\":[{\"s_id\":2001,\"name\":\"二年级1班\"}]}]}"));
        // The tap goes to the parent of the title bar's right view; the menu it opens is then read
        // as the latest dialog.
        StandIn.tap((View) ((garneRio.EduYunClient.ui.base.BaseTitleActivity) manual).getTitleBar().getRightView().getParent());
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        StandIn.tap(shownText(menu.getWindow().getDecorView(), "新建考勤"));
        final Activity types = StandIn.follow(manual);
        final RecyclerView typeList = list(types, R.id.manual_select_recycler);
        // The type list holds one row, so shownRow waits for a count of 1 before row 0 is tapped.
        StandIn.tap(shownRow(typeList, 0, 1).findViewById(R.id.select_main));
        assertEquals("课间操点名", ((TextView) shownRow(typeList, 0, 1).findViewById(R.id.select_text)).getText().toString());
        final Activity struct = StandIn.follow(types);
        final RecyclerView grades = list(struct, R.id.manual_select_recycler);
        // Before it expands, the grade list holds two rows, one per grade in the (21, 30) reply.
        StandIn.tap(shownRow(grades, 0, 2).findViewById(R.id.select_main));
        assertEquals(0, backend.requests(21, 30).get(0).context().getInt("type"));
        // Once grade 1 opens, the list holds 4 rows: the grade at 0, its classes with s_id 1001
        // and 1002 at 1 and 2, and the second grade at 3.
        View first = shownRow(grades, 1, 4);
        TextView className = (TextView) first.findViewById(R.id.select_text);
        assertEquals("一年级1班", className.getText().toString());
        assertTrue(className.isShown() && className.getHeight() > 0);
        assertEquals("一年级2班", ((TextView) shownRow(grades, 2, 4).findViewById(R.id.select_text)).getText().toString());
        assertEquals("二年级", ((TextView) shownRow(grades, 3, 4).findViewById(R.id.select_text)).getText().toString());
        // the class opens the roll call (21/32: a class longer than the screen); its name typed, 发送 under the list
        StringBuilder students = new StringBuilder("{\"result_flag\":0,\"list_new\":[");
        for (int i = 0; i < 12; i++) {
            students.append(i == 0 ? "" : ",").append("{\"uid\":").append(30001 + i).append(",\"name\":\"学生").append(i).append("\"}");
        }
        backend.put(21, 32, new JSONObject(students + "]}"));
        backend.put(21, 31, new JSONObject("{\"res\":9}"));
        StandIn.tap(first.findViewById(R.id.select_main));
        final Activity edit = StandIn.follow(struct);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Twelve adapter items mean the whole (21, 32) reply is in the list before any row
                // is marked.
                return list(edit, R.id.manual_edit_recycler).getAdapter().getItemCount() == 12;
            }
        });
        assertEquals(1001, backend.requests(21, 32).get(0).context().getInt("class_id"));
        // 学生0 marked 缺勤; 预览: the 缺勤 tab lists him, 正常 the other eleven, 请假 nobody
        StandIn.tap(StandIn.row(list(edit, R.id.manual_edit_recycler), 0).findViewById(R.id.edit_radio_2));
        StandIn.tap(AttendanceStart.own(edit, R.id.manual_edit_preview));
        final Activity preview = StandIn.follow(edit);
        RecyclerView marked = list(preview, R.id.attendance_recycle);
        TextView absent = (TextView) StandIn.row(marked, 0).findViewById(R.id.item_name);
        StandIn.seen(absent);
        assertEquals("学生0", absent.getText().toString());
        TextView absentWord = (TextView) StandIn.row(marked, 0).findViewById(R.id.item_number);
        StandIn.seen(absentWord);
        assertEquals("缺勤", absentWord.getText().toString());
        StandIn.tap(preview.findViewById(R.id.banner_radio_4));
        // With one of twelve marked absent, the 正常 tab holds the other 11.
        assertEquals(11, marked.getAdapter().getItemCount());
        TextView normal = (TextView) StandIn.row(marked, 1).findViewById(R.id.item_number);
        StandIn.seen(normal);
        assertEquals("正常", normal.getText().toString());
        View none = preview.findViewById(R.id.attendance_nodata);
        assertFalse(none.isShown());
        StandIn.tap(preview.findViewById(R.id.banner_radio_2));
        // The banner_radio_2 tab is expected to be empty, so its no-data view shows.
        assertTrue(AttendanceStart.noData(none));
        // The remark is typed on the edit screen, under the preview, and the sleep leaves real
        // time before 发送 is tapped.
        StandIn.type((TextView) AttendanceStart.own(edit, R.id.manual_remark_edit), "午休点名");
        Thread.sleep(250);
        StandIn.tap(AttendanceStart.own(edit, R.id.manual_edit_send));
        // requested returns a condition on the backend having recorded a (21, 31) request, so the
        // body below can be read.
        await(requested(backend, 21, 31));
        JSONObject sent = backend.requests(21, 31).get(0).context();
        assertEquals("午休点名", sent.getString("attendance_name"));
        assertEquals(1001, sent.getInt("class_id"));
    }

    /** The row at position of a list holding count rows, once the list has laid it out on the screen. */
    private static View shownRow(final RecyclerView list, final int position, final int count) throws Exception {
        // Each poll calls StandIn.advance(16) before checking, so queued layout work can run
        // between checks.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                StandIn.advance(16);
                // The row counts as laid out only when the adapter holds count items, a holder
                // exists at position and no layout is pending, so the itemView returned has its
                // final size.
                return list.getAdapter().getItemCount() == count && list.findViewHolderForAdapterPosition(position) != null
                        && !list.isLayoutRequested();
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The shown TextView under root whose text is text. */
    private static TextView shownText(View root, String text) {
        // contentEquals compares the CharSequence without turning spans into a String; isShown
        // also requires every ancestor to be visible.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        // Children are searched depth-first and the first match wins; null comes back when no
        // shown view has the text.
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = shownText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void parentManualResults() throws Exception {
        backend.put(21, 28, new JSONObject("{\"student_list\":[{\"name\":\"小明\",\"uid\":30001,\"attendance_result\":1,"
                + "\"manual_attendance_name\":\"午休点名\",\"check_attendance_time\":\"2024-03-05 12:00:00\"}]}"));
        Activity host = AttendanceStart.parentHost();
        // The parent host opens the module with 1 as startModule's first argument.
        SkipActivityUtil.startModule(host, 1, SkipActivityUtil.MANUAL_ATTENDANCE);
        AttendanceActivity entry = StandIn.follow(host);
        final Activity manual = StandIn.follow(entry);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(manual, R.id.manual_recycler).getAdapter().getItemCount() == 1;
            }
        });
        JSONObject sent = backend.requests(21, 28).get(0).context();
        assertEquals(30001, sent.getLong("uid_child"));
        // The parent's first request asks for the child with manual_attendance_id 0.
        assertEquals(0, sent.getInt("manual_attendance_id"));
        // the record is seen; a tap on it offers to contact its creator
        View record = StandIn.row(list(manual, R.id.manual_recycler), 0);
        StandIn.seen(record.findViewById(R.id.item_name));
        assertEquals("午休点名", ((TextView) record.findViewById(R.id.item_name)).getText().toString());
        StandIn.seen(record.findViewById(R.id.item_result));
        // attendance_result 1 is expected to read 迟到 here, as it does for the parent's swipe row.
        assertEquals("迟到", ((TextView) record.findViewById(R.id.item_result)).getText().toString());
        StandIn.tap(record);
        android.app.Dialog contact = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Tapping the record is expected to open a dialog offering 发起会话, which is looked for in
        // its decor view.
        StandIn.seen(shownText(contact.getWindow().getDecorView(), "发起会话"));
    }

    @Test
    public void staffLessonAttendanceCounts() throws Exception {
        // Banner values follow the reply: normal_count 4 into banner_number_5, absent_count 1 into
        // banner_number_1 and leave_count 3 into banner_number_4; the reply has no list, so
        // no-data shows.
        backend.put(21, 38, new JSONObject("{\"res\":-1,\"absent_count\":1,\"late_count\":2,\"leave_count\":3,"
                + "\"normal_count\":4,\"should_count\":10,\"att_name\":\"走班课\",\"att_time\":\"2024-03-05\"}"));
        // Entry 3 of the teacher's list opens the lesson attendance counts.
        final Activity moving = teacherEntry(3);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "4".equals(text(moving, R.id.banner_number_5));
            }
        });
        assertEquals("1", text(moving, R.id.banner_number_1));
        assertEquals("3", text(moving, R.id.banner_number_4));
        assertTrue(AttendanceStart.noData(AttendanceStart.own(moving, R.id.attendance_nodata)));
        assertNoRowCopies(moving);
        assertEquals(101, backend.requests(21, 38).get(0).context().getInt("school_id"));
    }

    @Test
    public void teacherTimetableLessonOpensItsAttendance() throws Exception {
        // The table has a header row of eight empty cells and a lesson row of eight cells: a time
        // cell, the maths lesson, then six empty cells added by the loop.
        StringBuilder header = new StringBuilder("{\"class_hour\":0,\"list\":[");
        StringBuilder lessons = new StringBuilder("{\"class_hour\":1,\"class_hour_name\":\"第1节\",\"list\":[{\"time\":\"08:00\",\"show_name\":\"\"},"
                + "{\"date\":\"2024-03-05\",\"show_name\":\"数学\",\"class_name\":\"一年级1班\",\"study_id\":12,\"teacher_uid\":20001,"
                + "\"moving_id\":0,\"time\":\"08:00\"}");
        for (int i = 0; i < 8; i++) {
            header.append(i == 0 ? "" : ",").append("{\"show_name\":\"\"}");
        }
        for (int i = 2; i < 8; i++) {
            lessons.append(",{\"show_name\":\"\",\"time\":\"08:00\"}");
        }
        // The put with a request object answers requests carrying f_or_b 2 with an empty table,
        // which the next-week arrow later meets.
        backend.put(29, 30, new JSONObject("{\"f_or_b\":2}"), new JSONObject("{\"res\":1,\"table\":[]}"));
        backend.put(29, 30, new JSONObject("{\"res\":1,\"time_id\":5,\"time_name\":\"第5周\",\"term_id\":1,\"term_name\":\"2024春\","
                + "\"can_f\":1,\"table\":[" + header + "]}," + lessons + "]}]}"));
        backend.put(21, 38, new JSONObject("{\"res\":1,\"absent_count\":1,\"should_count\":30,\"att_name\":\"数学\",\"absent_list\":"
                + "[{\"subject_id\":12,\"name\":\"数学\",\"count\":1,\"list\":[{\"teacher_uid\":20001,\"name\":\"王老师\",\"count\":1}]}]}"));
        backend.put(21, 43, new JSONObject("{\"res\":1,\"list\":[]}"));
        Activity home = AttendanceStart.teacherHost();
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.MY_CLASS_TABLE);
        final Activity table = StandIn.follow(home);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "第5周".equals(text(table, R.id.table_week));
            }
        });
        assertEquals("2024春", text(table, R.id.table_classtime));
        View none = table.findViewById(R.id.table_nodata);
        assertFalse(none.isShown());
        // Row 1 of table_recy is the lesson row; peekNextStartedActivity leaves the intent queued
        // so that StandIn.follow can still start it.
        StandIn.tap(AttendanceStart.shown(list(table, R.id.table_recy), 1));
        Intent next = shadowOf(table).peekNextStartedActivity();
        assertEquals(MovingNewAttendanceActivity.class.getName(), next.getComponent().getClassName());
        Activity attendance = StandIn.follow(table);
        await(requested(backend, 21, 38));
        JSONObject sent = backend.requests(21, 38).get(0).context();
        // The lesson cell's fields map onto the request: date, class_hour 1 as type_id, study_id
        // 12 as subject_ids and teacher_uid 20001 as teacher_uids, with select_type 3.
        assertEquals("2024-03-05", sent.getString("date"));
        assertEquals(1, sent.getInt("type_id"));
        assertEquals(12, sent.getInt("subject_ids"));
        assertEquals(20001, sent.getLong("teacher_uids"));
        assertEquals(3, sent.getInt("select_type"));
        // the absent teacher opens their students, none listed (暂无数据)
        android.widget.ExpandableListView subjects = (android.widget.ExpandableListView) attendance.findViewById(R.id.attendance_recycle);
        // One subject group comes from absent_list; tapItem at 0 opens it, and its teacher then
        // sits at flat position 1.
        await(() -> subjects.getExpandableListAdapter().getGroupCount() == 1);
        StandIn.tapItem(subjects, 0);
        StandIn.tapItem(subjects, 1);
        Activity students = AttendanceStart.follow(attendance);
        await(() -> AttendanceStart.noData(students.findViewById(R.id.moving_nodata)));
        // back on the timetable, the next week has no lessons (暂无数据)
        StandIn.tap(table.findViewById(R.id.table_switch_right));
        await(() -> AttendanceStart.noData(none));
        // the lesson's student search (21/26): a student found, then a search answered with no content leaves no row
        backend.put(21, 26, new JSONObject("{\"list\":[{\"uid\":30001,\"real_name\":\"小明\",\"class_name\":\"一年级1班\"}]}"));
        StandIn.tap(attendance.findViewById(R.id.search_text_label));
        Activity search = StandIn.follow(attendance);
        TextView query = search.findViewById(R.id.search_edit);
        StandIn.type(query, "小明");
        StandIn.pressKeyboardAction(query);
        RecyclerView found = list(search, R.id.search_recycler);
        AttendanceStart.shown(found, 0);
        // After reset, a reply with no content is registered; the wait asks for exactly one new
        // (21, 26) request, no pending layout and no row left in the results.
        backend.reset();
        backend.put(21, 26, "");
        StandIn.pressKeyboardAction(query);
        await(() -> backend.requests(21, 26).size() == 1 && !found.isLayoutRequested() && found.getChildCount() == 0);
    }

    @Test
    public void parentLessonAttendanceForADay_photoBehindPointsCheck() throws Exception {
        // two children to pick from, and a day of eight lessons, longer than the screen
        StringBuilder day = new StringBuilder("{\"res\":1,\"choice_children\":1,\"children_list\":[{\"student_uid\":30001,\"name\":\"小明\"},"
                + "{\"student_uid\":30002,\"name\":\"小红\"}],"
                + "\"list\":[{\"id\":5,\"att_name\":\"数学|第1节\",\"swing_time\":\"08:00|08:45\",\"att_result\":1,\"is_read\":0,\"img\":\"\"}");
        for (int i = 2; i < 9; i++) {
            day.append(",{\"id\":").append(10 + i).append(",\"att_name\":\"语文|第").append(i).append("节\",\"swing_time\":\"09:00|09:45\",\"att_result\":0,\"is_read\":1,\"img\":\"\"}");
        }
        backend.put(21, 39, new JSONObject(day + "]}"));
        AttendanceStart.pointsGate(backend);
        Activity host = AttendanceStart.parentHost();
        SkipActivityUtil.startModule(host, 1, SkipActivityUtil.SCHOOL_ATTENDANCE);
        AttendanceActivity entry = StandIn.follow(host);
        StandIn.tap(AttendanceStart.shown(list(entry, R.id.manual_select_recycler), 3));
        final Activity lessons = StandIn.follow(entry);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Nine items for eight lessons means the adapter holds one more item, with the
                // first lesson at position 1.
                return list(lessons, R.id.attendance_recycleview).getAdapter().getItemCount() == 9;
            }
        });
        assertEquals(0, backend.requests(21, 39).get(0).context().getInt("select_type"));
        View lesson = AttendanceStart.shown(list(lessons, R.id.attendance_recycleview), 1);
        // The "|" inside att_name is shown as a line break.
        assertEquals("数学\n第1节", ((TextView) lesson.findViewById(R.id.item_name)).getText().toString());
        TextView state = (TextView) lesson.findViewById(R.id.item_state);
        assertEquals("查看", state.getText().toString());
        StandIn.tap(state);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "积分不足".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        JSONObject sent = backend.requests(21, 22).get(0).context();
        assertEquals(5, sent.getInt("id"));
        // The check sends the lesson's id 5 and attendance_type 4; after the failed check the
        // state still reads 查看.
        assertEquals(4, sent.getInt("attendance_type"));
        assertEquals("查看", state.getText().toString());
        // the date between its arrows on one row: → tomorrow, no lessons yet (暂无数据); ← today's again
        View left = lessons.findViewById(R.id.attendance_date_left), right = lessons.findViewById(R.id.attendance_date_right);
        TextView date = (TextView) lessons.findViewById(R.id.attendance_date_text);
        assertTrue(onOneRow(left, date, right));
        View none = lessons.findViewById(R.id.attendance_nodata);
        assertFalse(none.isShown());
        // The date strings are compared as text, so ← must give a string that sorts before the
        // tomorrow string.
        String first = date.getText().toString();
        StandIn.tap(right);
        String tomorrow = date.getText().toString();
        assertTrue(!tomorrow.equals(first) && AttendanceStart.noData(none));
        StandIn.tap(left);
        assertTrue(date.getText().toString().compareTo(tomorrow) < 0);
        // Exactly two (21, 39) requests mean the test expects no request for tomorrow, only the
        // one made on coming back.
        await(() -> backend.requests(21, 39).size() == 2 && !none.isShown());
        // the children's tabs under the list: 小红's tab asks for her day
        android.widget.RadioGroup tabs = (android.widget.RadioGroup) lessons.findViewById(R.id.attendance_student_group);
        TextView second = (TextView) tabs.getChildAt(1);
        assertEquals("小红", second.getText().toString());
        StandIn.tap(second);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.requests(21, 39).size() == 3;
            }
        });
        // The third request, made from the second child's tab, must carry that child's
        // student_uid, 30002.
        assertEquals(30002, backend.requests(21, 39).get(2).context().getLong("student_uid"));
    }

    /** a, b and c stand side by side on one row, in that order. */
    private static boolean onOneRow(View a, View b, View c) {
        // The rectangles are the views' visible bounds in window coordinates.
        android.graphics.Rect ra = new android.graphics.Rect(), rb = new android.graphics.Rect(), rc = new android.graphics.Rect();
        a.getGlobalVisibleRect(ra);
        b.getGlobalVisibleRect(rb);
        c.getGlobalVisibleRect(rc);
        // The horizontal order is strict with no overlap; for example, a at left 0–40, b at 40–200
        // and c at 200–240 pass. b's vertical span must overlap both a and c.
        return ra.right <= rb.left && rb.right <= rc.left && ra.top < rb.bottom && rb.top < ra.bottom
                && rc.top < rb.bottom && rb.top < rc.bottom;
    }

    @Test
    public void teacherOwnArrivalPunches_adminSeesAllTeachers() throws Exception {
        // a day of punches longer than the screen: the day's arrows and date stay under the list
        StringBuilder punches = new StringBuilder("{\"res\":1,\"list\":[{\"att_name\":\"上班\",\"swing_time\":\"07:40|07:41\",\"att_result\":4}");
        for (int i = 0; i < 7; i++) {
            punches.append(",{\"att_name\":\"下班\",\"swing_time\":\"17:0").append(i).append("\",\"att_result\":0}");
        }
        backend.put(21, 49, new JSONObject(punches + "]}"));
        // Entry 4 of the teacher's list opens the teacher's own punches.
        final Activity own = teacherEntry(4);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Nine adapter items for eight punches, with the first punch at row 1.
                return list(own, R.id.teacher_nomal_recycle).getAdapter().getItemCount() == 9;
            }
        });
        assertEquals(20001, backend.requests(21, 49).get(0).context().getLong("teacher_uid"));
        View punch = row(list(own, R.id.teacher_nomal_recycle), 1);
        // "07:40|07:41" is shown on two lines, and att_result 4 is expected to read 未签到 on this
        // screen.
        assertEquals("07:40\n07:41", ((TextView) punch.findViewById(R.id.teacher_attendance_time)).getText().toString());
        assertEquals("未签到", ((TextView) punch.findViewById(R.id.teacher_attendance_state)).getText().toString());
        // the day before, then back to the day shown first
        final String today = text(own, R.id.time_now);
        StandIn.tap(AttendanceStart.own(own, R.id.time_left));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.requests(21, 49).size() == 2;
            }
        });
        // The day-before request must send the date now shown in time_now, and it must sort before
        // the first date.
        String before = backend.requests(21, 49).get(1).context().getString("date");
        assertEquals(text(own, R.id.time_now), before);
        assertTrue(before.compareTo(today) < 0);
        StandIn.tap(AttendanceStart.own(own, R.id.time_right));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.requests(21, 49).size() == 3;
            }
        });
        // The right arrow must ask again for the day shown first.
        assertEquals(today, backend.requests(21, 49).get(2).context().getString("date"));
        // all_teacher_view must be visible for this teacher host, and its button opens
        // TeacherDailyAttendanceActivity.
        assertEquals(View.VISIBLE, AttendanceStart.own(own, R.id.all_teacher_view).getVisibility());
        StandIn.tap(AttendanceStart.own(own, R.id.all_teacher_button));
        assertEquals(TeacherDailyAttendanceActivity.class.getName(),
                shadowOf(own).getNextStartedActivity().getComponent().getClassName());
    }

    /** A parent's timetable: the children's bar picks the child, the arrow the next week. */
    @Test
    public void parentTimetable_childThenNextWeek() throws Exception {
        // Requests carrying f_or_b 2 get an empty table; the plain reply below answers the first
        // load and the child switch.
        backend.put(29, 30, new JSONObject("{\"f_or_b\":2}"), new JSONObject("{\"res\":1,\"table\":[]}"));
        backend.put(29, 30, new JSONObject("{\"res\":1,\"student_uid\":30001,\"time_id\":5,\"time_name\":\"第5周\",\"term_id\":1,"
                + "\"term_name\":\"2024春\",\"can_b\":1,\"can_f\":1,\"children_list\":[{\"student_uid\":30001,\"name\":\"小明\"},"
                + "{\"student_uid\":30002,\"name\":\"小红\"}],\"table\":[{\"class_hour\":0,\"list\":[{\"show_name\":\"\"}]}]}"));
        Activity host = AttendanceStart.parentHost();
        SkipActivityUtil.startModule(host, 1, SkipActivityUtil.MY_CLASS_TABLE);
        final Activity table = StandIn.follow(host);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "第5周".equals(text(table, R.id.week_rb));
            }
        });
        assertEquals("2024春", text(table, R.id.term_rb));
        View none = table.findViewById(R.id.table_nodata);
        assertFalse(none.isShown());
        // Row 1 of the children's bar is the second child, so the second request sends student_uid
        // 30002.
        StandIn.tap(AttendanceStart.shown(list(table, R.id.rlv_move_child), 1));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.requests(29, 30).size() == 2;
            }
        });
        assertEquals(30002, backend.requests(29, 30).get(1).context().getLong("student_uid"));
        // The clock is moved 1000 forward before the next-week arrow is tapped.
        StandIn.advance(1000);
        StandIn.tap(AttendanceStart.own(table, R.id.table_switch_right));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.requests(29, 30).size() == 3;
            }
        });
        JSONObject sent = backend.requests(29, 30).get(2).context();
        // The arrow's request sends f_or_b 2 with time_id 5 from the reply, so it meets the
        // empty-table put and the table shows no-data.
        assertEquals(2, sent.getInt("f_or_b"));
        assertEquals(5, sent.getInt("time_id"));
        await(() -> AttendanceStart.noData(none)); // no lessons set for that week
    }

    @Test
    public void lookUpAnotherTimetable() throws Exception {
        // The (29, 31) reply only needs res 1; the search list comes from the (29, 32) reply.
        backend.put(29, 31, new JSONObject("{\"res\":1}"));
        backend.put(29, 32, new JSONObject("{\"res\":1,\"list\":[{\"order_id\":1,\"show\":\"张三\",\"uid\":30001,\"user_type\":2}]}"));
        Activity home = AttendanceStart.teacherHost();
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.CLASS_TABLE_DATEIL);
        Activity query = StandIn.follow(home);
        StandIn.tap(query.findViewById(R.id.class_online_moving));
        final Activity search = StandIn.follow(query);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(search, R.id.rlv_search).getAdapter().getItemCount() == 1;
            }
        });
        // The first search request asks with last_order_id 0.
        assertEquals(0, backend.requests(29, 32).get(0).context().getInt("last_order_id"));
    }

    @Test
    public void classHourSheets_openDetail() throws Exception {
        // The sheet list holds one sheet; its name is checked on the first laid-out row.
        backend.put(4, 61, new JSONObject("{\"res\":1,\"list\":[{\"id\":3,\"name\":\"三月课时\",\"order_id\":3,\"status\":0}]}"));
        Activity home = AttendanceStart.teacherHost();
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.CLASS_HOUR_STATISTICS);
        final Activity sheets = StandIn.follow(home);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(sheets, R.id.class_statistics_list).getAdapter().getItemCount() == 1;
            }
        });
        View sheet = AttendanceStart.shown(list(sheets, R.id.class_statistics_list), 0);
        assertEquals("三月课时", ((TextView) sheet.findViewById(R.id.class_hour_item_name)).getText().toString());
        backend.put(4, 62, new JSONObject("{\"res\":1,\"status\":0,\"table1\":[{\"phase_id\":1,\"phase_name\":\"初中\","
                + "\"subject_name\":\"数学\",\"m\":\"10\",\"c\":\"2\",\"n\":\"8\"}]}"));
        StandIn.tap(sheet.findViewById(R.id.class_hour_item_layout));
        // peekNextStartedActivity leaves the intent queued so that AttendanceStart.follow can
        // start the detail screen.
        assertEquals(ClassStatisticsDetailActivity.class.getName(),
                shadowOf(sheets).peekNextStartedActivity().getComponent().getClassName());
        final Activity detail = AttendanceStart.follow(sheets);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two items for one table1 entry: the adapter holds a title row at 0 and the
                // sheet's row at 1.
                return list(detail, R.id.detail_recycler).getAdapter().getItemCount() == 2;
            }
        });
        // the first row under the 请假、放假、监考所占课时 title: its m/c/n inputs hold the sheet's values
        View first = row(list(detail, R.id.detail_recycler), 1);
        // The m, c and n strings from table1 fill the row's inputs; m and n are checked.
        assertEquals("10", ((TextView) first.findViewById(R.id.table_text_m)).getText().toString());
        assertEquals("8", ((TextView) first.findViewById(R.id.table_text_n)).getText().toString());
    }
}
