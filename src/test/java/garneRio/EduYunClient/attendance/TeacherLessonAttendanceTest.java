/*
 * Drives the attendance module under Robolectric from a teacher host, with the BackendStandIn
 * answers registered before the host starts. The entry screen's manual-select row at position 3
 * opens the moving-attendance screen, which asks 21/38 for absence counts; its left tab asks again
 * with select_type 2. Expanding the one subject group and tapping its teacher child opens
 * TeacherMovingAttendanceActivity. That screen asks 21/44 with the teacher's uid, the school and
 * the shown date, lists the lessons, and its left arrow asks for an earlier date. Each step waits
 * on a request count or list size so the next tap hits a view that is laid out.
 */
package garneRio.EduYunClient.attendance;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_attendance.AttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.TeacherMovingAttendanceActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static garneRio.EduYunClient.attendance.AttendanceStart.requested;
import static garneRio.EduYunClient.attendance.AttendanceStart.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A teacher's row of the lesson attendance counts opens that teacher's lessons of the day (21/44). */
@RunWith(RobolectricTestRunner.class)
public class TeacherLessonAttendanceTest {

    /**
     * Depth-first search for the first view with the id, starting with view itself, returning null
     * when none matches. It never descends into an AdapterView, and ExpandableListView is one, so
     * rows generated by a list, which reuse the screen's ids, are never matched.
     */
    private static View own(View view, int id) {
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = own(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list's item at flat position, once the list has laid it out on the screen. */
    private static View item(final ExpandableListView list, final int position) throws Exception {
        // setSelection scrolls the flat position into view, and requestLayout forces a fresh pass,
        // so the wait below cannot end on a layout made before the scroll.
        list.setSelection(position);
        list.requestLayout();
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the clock one 16 ms frame so the pending layout can run. The
                // wait ends only once no layout is pending and the position is within the visible
                // range.
                StandIn.advance(16);
                return !list.isLayoutRequested() && position >= list.getFirstVisiblePosition()
                        && position <= list.getLastVisiblePosition();
            }
        });
        // Children are indexed from the first visible row: position 1 with first visible 0 gives
        // child 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void teacherRowOpensTheTeachersLessons() throws Exception {
        final BackendStandIn backend = StandIn.backend();
        // One subject group holding one teacher child; that child's teacher_uid 20001 is expected
        // in the 21/44 request later on.
        backend.put(21, 38, new JSONObject("{\"res\":1,\"absent_count\":1,\"should_count\":5,\"att_name\":\"走班课\","
                + "\"absent_list\":[{\"subject_id\":12,\"name\":\"数学\",\"count\":1,"
                + "\"list\":[{\"teacher_uid\":20001,\"name\":\"王老师\",\"count\":1}]}]}"));
        // a day of eight lessons, longer than the screen
        StringBuilder day = new StringBuilder("{\"res\":1,\"list\":[{\"class_hour\":2,\"subject_name\":\"数学\","
                + "\"classroom_name\":\"301\",\"attendance_result\":1}");
        // i runs from 3 to 9, adding seven rows to the class_hour 2 row, so eight lessons in all.
        // The adapter is expected to report 9 items, and row 1 is expected to show the first
        // lesson.
        for (int i = 3; i < 10; i++) {
            day.append(",{\"class_hour\":").append(i).append(",\"subject_name\":\"语文\",\"classroom_name\":\"302\",\"attendance_result\":0}");
        }
        backend.put(21, 44, new JSONObject(day + "]}"));
        Activity host = AttendanceStart.teacherHost();
        SkipActivityUtil.startModule(host, 0, SkipActivityUtil.SCHOOL_ATTENDANCE);
        AttendanceActivity entry = StandIn.follow(host);
        StandIn.tap(AttendanceStart.shown((RecyclerView) entry.findViewById(R.id.manual_select_recycler), 3));
        Activity moving = StandIn.follow(entry);
        // The first 21/38 request must have gone out before the tab tap, so the second request
        // counted below can only come from the tab.
        StandIn.waitFor(requested(backend, 21, 38));
        // the screen's own tab, not the one in a generated list row (rows repeat the screen's ids)
        StandIn.tap(own(moving.findViewById(android.R.id.content), R.id.change_left));
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.requests(21, 38).size() == 2;
            }
        });
        // The tab's request, at index 1, carries select_type 2.
        assertEquals(2, backend.requests(21, 38).get(1).context().getInt("select_type"));
        final ExpandableListView subjects = (ExpandableListView) moving.findViewById(R.id.attendance_recycle);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tap below needs the adapter's single group to have arrived first.
                return subjects.getExpandableListAdapter().getGroupCount() == 1;
            }
        });
        // a list item's click follows the finger's up once its pressed state has shown
        StandIn.tap(item(subjects, 0));
        // The 1000 ms advance lets the delayed click run and the group expand, so its child exists
        // at flat position 1.
        StandIn.advance(1000);
        assertTrue(subjects.isGroupExpanded(0));
        // Flat position 1 is the group's only child, the teacher row, and tapping it starts the
        // lessons screen.
        StandIn.tap(item(subjects, 1));
        StandIn.advance(1000);

        final Activity lessons = AttendanceStart.follow(moving);
        assertTrue(lessons instanceof TeacherMovingAttendanceActivity);
        final RecyclerView list = (RecyclerView) lessons.findViewById(R.id.teacher_nomal_recycle);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 9;
            }
        });
        JSONObject sent = backend.requests(21, 44).get(0).context();
        assertEquals(20001, sent.getLong("teacher_uid"));
        assertEquals(101, sent.getInt("school_id"));
        assertEquals(2, sent.getInt("select_type"));
        // The date sent must equal the text in time_now, so the screen asks for the day it
        // displays.
        assertEquals(((TextView) AttendanceStart.own(lessons, R.id.time_now)).getText().toString(), sent.getString("date"));
        // Row 1 holds the class_hour 2 lesson. Its name joins 第, the hour and 节, then a newline
        // and the subject; attendance_result 1 is expected to read 迟到.
        View lesson = row(list, 1);
        assertEquals("第2节\n数学", ((TextView) lesson.findViewById(R.id.teacher_attendance_name)).getText().toString());
        assertEquals("301", ((TextView) lesson.findViewById(R.id.teacher_attendance_time)).getText().toString());
        assertEquals("迟到", ((TextView) lesson.findViewById(R.id.teacher_attendance_state)).getText().toString());
        // the day's arrow under the list asks for the day before
        StandIn.tap(AttendanceStart.own(lessons, R.id.time_left));
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.requests(21, 44).size() == 2;
            }
        });
        // After the arrow, the second request's date must match the refreshed time_now and sort
        // before the first. Since compareTo compares strings, it orders dates only when both use
        // the same fixed-width, year-first form.
        String before = backend.requests(21, 44).get(1).context().getString("date");
        assertEquals(((TextView) AttendanceStart.own(lessons, R.id.time_now)).getText().toString(), before);
        assertTrue(before.compareTo(sent.getString("date")) < 0);
    }
}
