/*
 * Opens the coach hub with a chosen teacher reply and checks what it shows and what it starts for
 * each certification status. coach() returns only once the status text matches, so the checks that
 * follow see the hub after the reply was applied. Each test then reads view visibility or the
 * intent that a tap started.
 */
package garneRio.EduYunClient.live;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.EduCenterMainActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.publish.SelectClassesActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.AuthFailureActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The coach hub by certification status, and the hub's entries to course publishing and the teaching centre. */
@RunWith(RobolectricTestRunner.class)
public class CoachTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /**
     * teacher is the reply the hub gets for its teacher lookup, and status is the text expected
     * for it. For example, status 1 gives "认证通过" and status 2 gives "认证未通过".
     */
    private LineCoachActivity coach(String teacher, final String status) throws Exception {
        LineCoachActivity coach = LiveHost.openCoach(backend, "13800000001", teacher);
        final TextView authent = (TextView) coach.findViewById(R.id.authent_tv);
        StandIn.waitFor(() -> status.equals(authent.getText().toString()));
        return coach;
    }

    @Test
    public void failedCertification_hidesPublishing_andOpensFailureScreen() throws Exception {
        LineCoachActivity coach = coach("{\"teacher_id\":77,\"status\":2,\"popup_status\":1,\"popup_failed_status\":1}", "认证未通过");
        assertEquals(View.GONE, coach.findViewById(R.id.rl_publish_course).getVisibility());
        assertEquals(View.GONE, coach.findViewById(R.id.rl_teach_center).getVisibility());
        StandIn.tap(coach.findViewById(R.id.ll_authentication));
        // With status 2, the certification row leads to AuthFailureActivity.
        assertEquals(AuthFailureActivity.class.getName(),
                shadowOf(coach).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passedCertification_opensPublishingAndTeachingCentreForTheTeacher() throws Exception {
        LineCoachActivity coach = coach("{\"teacher_id\":77,\"status\":1,\"popup_status\":2}", "认证通过");
        // The first 25/7 request sent while the hub loads carries uid 20001.
        assertEquals(20001, backend.requests(25, 7).get(0).context().getLong("uid"));
        StandIn.tap(coach.findViewById(R.id.rl_publish_course));
        Intent publish = shadowOf(coach).getNextStartedActivity();
        assertEquals(SelectClassesActivity.class.getName(), publish.getComponent().getClassName());
        // teacher_id 77 from the teacher reply is passed on as an extra; the default 0 would mean
        // it was missing.
        assertEquals(77, publish.getIntExtra("teacher_id", 0));
        // Puts 250 ms between the two taps, as sortBy in CourseShopTest does for a guard that
        // takes taps 200 ms apart.
        Thread.sleep(250);
        StandIn.tap(coach.findViewById(R.id.rl_teach_center));
        Intent centre = shadowOf(coach).getNextStartedActivity();
        assertEquals(EduCenterMainActivity.class.getName(), centre.getComponent().getClassName());
        assertEquals(77, centre.getIntExtra("teacher_id", 0));
    }
}
