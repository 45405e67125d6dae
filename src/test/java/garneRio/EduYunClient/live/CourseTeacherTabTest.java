/*
 * Drives the live module from a logged-in home screen through the course list into a course
 * detail, then opens the teacher tab and checks what it shows and where its teacher row leads.
 * Each reply is queued on the BackendStandIn before the step that asks for it: the course list
 * reply before the module starts, and the course detail reply after the row tap but before
 * StandIn.follow. The detail is CourseShopTest.DETAIL with its first teacher given a teaching age
 * of 8 and an applause rate of 4.5, and the tag text and the intent extras are checked against
 * that teacher.
 */
package garneRio.EduYunClient.live;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseListActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.plugin.plugin_live.view.FlowRadioGroup;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course detail's teacher tab shows the teacher with a teaching-age tag (FlowRadioGroup) and opens the teacher page. */
@RunWith(RobolectricTestRunner.class)
public class CourseTeacherTabTest {

    @Test
    public void teacherTab_showsTeacherAndAge_andOpensTeacherPage() throws Exception {
        BackendStandIn backend = StandIn.backend();
        HomeFragmentActivity home = StandIn.login("13800000002");
        // The course list's reply is queued under (25, 28) before the module opens, so the list
        // can fill as soon as CourseListActivity asks for it.
        backend.put(25, 28, new JSONArray(CourseShopTest.COURSES));
        SkipActivityUtil.startModule(home, 1, SkipActivityUtil.LIVE);
        CourseListActivity courses = StandIn.follow(home);
        ListView list = (ListView) courses.findViewById(R.id.lv_course);
        LiveHost.waitRows(list, 1);
        LiveHost.tapRow(list, 0);
        JSONObject detail = new JSONObject(CourseShopTest.DETAIL);
        // Only the first entry of teacher_list is changed, and the tab is then expected to build
        // exactly one tag, from teaching_age 8.
        detail.getJSONArray("teacher_list").getJSONObject(0).put("teaching_age", 8).put("applause_rate", 4.5);
        backend.put(25, 29, detail);
        CourseDetailActivity course = StandIn.follow(courses);
        TextView title = (TextView) course.findViewById(R.id.course_title_tv);
        // Waiting on the title ties the rest of the test to the detail reply having been applied.
        StandIn.waitFor(() -> "奥数提高班".equals(title.getText().toString()));

        StandIn.tap(course.findViewById(R.id.course_teacher_rb));
        // The clock is moved forward so the teacher fragment can be added and laid out before its
        // view is looked up by tag.
        StandIn.advance(10);
        View tab = course.getSupportFragmentManager().findFragmentByTag("CourseTeacherFragment").getView();
        // The generated tag item repeats the tab's ids, so the name is looked up by its text.
        assertTrue(LiveHost.findText(tab, "王老师") != null);
        FlowRadioGroup tags = (FlowRadioGroup) tab.findViewById(R.id.course_teacher_rg);
        assertEquals(1, tags.getChildCount());
        // The expected text is built from the same string resource with 8, so the check follows
        // the resource's wording rather than a fixed phrase.
        assertEquals(course.getString(R.string.teaching_age, 8),
                ((TextView) tags.getChildAt(0).findViewById(R.id.tv_comment)).getText().toString());
        // FlowRadioGroup measures the tag and places it at the start of its first row.
        assertTrue(tags.getChildAt(0).getMeasuredWidth() > 0);
        // A left edge equal to the group's left padding means the tag was placed first in its row
        // and not pushed along by an earlier child.
        assertEquals(tags.getPaddingLeft(), tags.getChildAt(0).getLeft());

        StandIn.tap(tab.findViewById(R.id.course_teacher_ll));
        // getNextStartedActivity also removes the intent from the queue, which is harmless here
        // since nothing follows it.
        Intent next = shadowOf(course).getNextStartedActivity();
        assertEquals(TeacherDetailAcitivty.class.getName(), next.getComponent().getClassName());
        // 77 and 20009 are expected as the ids of the first teacher in the detail reply.
        assertEquals(77, next.getIntExtra("teacher_id", 0));
        assertEquals(20009L, next.getLongExtra("teacher_uid", 0));
    }
}
