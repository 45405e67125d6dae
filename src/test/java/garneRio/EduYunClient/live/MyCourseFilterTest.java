/*
 * Opens the student's course list from the coach hub and switches its status filter to 已完成 through
 * the SelectPopWindow. Two replies are queued for (25, 3): an empty array for requests whose
 * context has live_status 2, and MY_COURSES for the rest. As a result, the first load shows one
 * row and the filtered load shows none. The test counts the (25, 3) requests before filtering, so
 * it can wait for the new one and check what it carried.
 */
package garneRio.EduYunClient.live;

import android.widget.ListView;
import android.widget.PopupWindow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.MyCouseMainActivity;
import garneRio.EduYunClient.plugin.plugin_live.view.SelectPopWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student's course list filtered through its status popup (SelectPopWindow). */
@RunWith(RobolectricTestRunner.class)
public class MyCourseFilterTest {

    @Test
    public void statusFilter_choosingFinished_asksListAgainAndCloses() throws Exception {
        BackendStandIn backend = StandIn.backend();
        LineCoachActivity coach = LiveHost.openCoach(backend, "13800000002", MyCourseTest.STUDENT);
        backend.put(25, 3, new JSONObject("{\"live_status\":2}"), new JSONArray());
        backend.put(25, 3, new JSONArray(MyCourseTest.MY_COURSES));
        StandIn.tap(coach.findViewById(R.id.rl_my_course));
        MyCouseMainActivity mine = StandIn.follow(coach);
        ListView courses = (ListView) mine.findViewById(R.id.Live_MyCourse_MainAct_List);
        LiveHost.waitRows(courses, 1);
        // the three filters stand in one row, so a course row below them is seen whole
        android.view.View row = StandIn.item(courses, 0);
        // The row's full height equals its visible height only if nothing above it hides part of
        // it.
        assertEquals(row.getHeight(), StandIn.seen(row).height());
        // The count is taken before the filter tap, so the wait below reacts only to the request
        // the filter causes.
        int asked = backend.requests(25, 3).size();

        StandIn.tap(mine.findViewById(R.id.Live_MyCourse_MainAct_Course_Rb));
        // The clock is advanced so the popup is showing before it is fetched as the latest one.
        StandIn.advance(10);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop instanceof SelectPopWindow);
        assertTrue(pop.isShowing());
        ListView choices = (ListView) pop.getContentView().findViewById(R.id.lv_select);
        assertEquals(4, choices.getAdapter().getCount());
        assertEquals("已完成", choices.getAdapter().getItem(3));
        // Row 3, the last of the four, is 已完成.
        LiveHost.tapRow(choices, 3);

        StandIn.waitFor(() -> backend.requests(25, 3).size() > asked);
        // Choosing 已完成 sends live_status 2 and starts again from page_index 1.
        assertEquals(2, LiveHost.lastSent(backend, 25, 3).getInt("live_status"));
        assertEquals(1, LiveHost.lastSent(backend, 25, 3).getInt("page_index"));
        assertFalse(pop.isShowing());
        // The filter button takes the chosen label as its text.
        assertEquals("已完成", ((android.widget.TextView) mine.findViewById(R.id.Live_MyCourse_MainAct_Course_Rb)).getText().toString());
        // none finished: the filtered list's no-data line reads 暂无数据
        android.view.View none = mine.findViewById(R.id.Live_MyCourse_MainAct_Nodata_Reminder2);
        StandIn.waitFor(none::isShown);
        assertTrue(StandIn.withText(none, "暂无数据") != null);
    }
}
