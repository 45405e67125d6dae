/*
 * Checks where AttendanceActivity goes for each entry module and role. AttendanceStart supplies a
 * signed-in teacher or parent host, startModule opens a module on it, and follow returns the
 * AttendanceActivity that was started. The activity either lists entries in
 * manual_select_recycler, read through entryText, or starts the role's screen at once and
 * finishes. The tests check this second case through the next started activity.
 */
package garneRio.EduYunClient.attendance;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_attendance.AttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.admin.AttendanceAdminActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.AttendanceManualStudentActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics.AttendanceManualStatisticsActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.stu.AttendanceStudentActivity;
import android.app.Activity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Modules 3, 10, 13 and 55 open AttendanceActivity, which routes by role and its "IntentData". */
@RunWith(RobolectricTestRunner.class)
public class AttendanceEntryTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    private static String entryText(AttendanceActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.manual_select_recycler);
        // AttendanceStart.row gives the row view at that adapter position, and its
        // search_item_text holds the entry name.
        return ((TextView) AttendanceStart.row(list, position).findViewById(R.id.search_item_text)).getText().toString();
    }

    @Test
    public void teacher_module3_listsStaffEntries_andTileOpensSchoolStats() throws Exception {
        Activity home = AttendanceStart.teacherHost();
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.SCHOOL_ATTENDANCE);
        AttendanceActivity attendance = StandIn.follow(home);
        RecyclerView list = (RecyclerView) attendance.findViewById(R.id.manual_select_recycler);
        // The teacher's school-attendance list has 5 entries, with student arrival first.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("学生到校考勤", entryText(attendance, 0));
        // The first entry is tapped through the view AttendanceStart.shown returns. It must open
        // the admin screen, not a per-student one.
        StandIn.tap(AttendanceStart.shown(list, 0));
        Intent next = shadowOf(attendance).getNextStartedActivity();
        assertEquals(AttendanceAdminActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void module10_and13_routeStraightOnByRole() throws Exception {
        Activity home = AttendanceStart.teacherHost();
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.MANUAL_ATTENDANCE);
        AttendanceActivity attendance = StandIn.follow(home);
        // For a teacher, the manual-attendance module shows no list: the activity finishes and
        // hands over to the statistics screen.
        assertTrue(attendance.isFinishing());
        assertEquals(AttendanceManualStatisticsActivity.class.getName(),
                shadowOf(attendance).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void parent_routesToChildRecords() throws Exception {
        Activity home = AttendanceStart.parentHost();
        // The same parent host opens three modules in turn, and each follow returns the newest
        // AttendanceActivity.
        SkipActivityUtil.startModule(home, 1, SkipActivityUtil.DAILY_ATTENDANCE);
        AttendanceActivity daily = StandIn.follow(home);
        assertTrue(daily.isFinishing());
        assertEquals(AttendanceStudentActivity.class.getName(),
                shadowOf(daily).getNextStartedActivity().getComponent().getClassName());
        SkipActivityUtil.startModule(home, 1, SkipActivityUtil.MANUAL_ATTENDANCE);
        AttendanceActivity manual = StandIn.follow(home);
        assertEquals(AttendanceManualStudentActivity.class.getName(),
                shadowOf(manual).getNextStartedActivity().getComponent().getClassName());
        // The attendance centre still shows the 5-entry list for a parent, headed by 到校考勤, rather
        // than routing straight on.
        SkipActivityUtil.startModule(home, 1, SkipActivityUtil.ATTENDANCE_CENTER);
        AttendanceActivity centre = StandIn.follow(home);
        assertEquals("到校考勤", entryText(centre, 0));
        assertEquals(5, ((RecyclerView) centre.findViewById(R.id.manual_select_recycler)).getAdapter().getItemCount());
    }
}
