/*
 * Robolectric tests drive the marking module's report screens against a BackendStandIn whose
 * replies are keyed by request path. openReports scripts two MobileServer replies, logs in, sets
 * the marking key and starts the marking module through SkipActivityUtil. It then follows to the
 * MarkWorkHomeActivity that was launched and adds a ClassReportFragment to it. The two list tests
 * wait on the recorded requests and on the adapter's count before reading rows, because loading
 * runs outside the test's own calls. The other two tests build ReportAndAnalysisActivity and
 * ClassReportActivity directly from an IntentData extra: one posts a bridge message from a plain
 * thread, the other recreates the activity.
 */
package garneRio.EduYunClient.evaluate;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityReportAndAnalysisIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityReportDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.fragment.ClassReportFragment;
import garneRio.EduYunClient.plugin.plugin_mark.fragment.ResultBrowseFragment;
import garneRio.EduYunClient.plugin.plugin_mark.ui.ClassReportActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkWorkHomeActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.ReportAndAnalysisActivity;
import garneRio.EduYunClient.plugin.plugin_mark.view.xRecyclerView.XRecyclerView;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Legacy native marking, hosted by nothing: the class-report list, hosted as the
 * native marking home would host it, lists the teacher's reports for the first grade/class/subject
 * and opens one.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassReportTest {

    /** The teacher's class-report list (one class, one report on the stand-in), hosted in the native marking home. */
    private static ClassReportFragment openReports(BackendStandIn backend) throws Exception {
        // The class list holds one grade, one class and one subject; class id 1001 is the value
        // the opened report's intent data must carry later.
        backend.putPath("api/MobileServer/TeacherClassList", new JSONObject("{\"error_code\":0,\"result\":{"
                + "\"gradelist\":[{\"grade_id\":1,\"grade_name\":\"一年级\"}],"
                + "\"classlist\":[{\"class_id\":1001,\"class_name\":\"1班\",\"grade_id\":1}],"
                + "\"subjectlist\":[{\"class_id\":1001,\"subject_id\":3,\"subject_name\":\"数学\"}]}}"));
        // One report row with exam_subject_id 88; the first test expects its title and date back
        // in the row and 88 in the detail intent.
        backend.putPath("api/MobileServer/ExamReportList", new JSONObject("{\"error_code\":0,\"result\":{\"data\":["
                + "{\"exam_subject_id\":88,\"row_index\":1,\"title\":\"期中考试\",\"subject_name\":\"数学\",\"class_name\":\"1班\",\"exam_date\":\"2024-04-20\"}]}}"));
        HomeFragmentActivity home = StandIn.login("13800000001");
        // Set on the BaseData instance after login and before the module starts, so the key is
        // already in place when the marking screens load.
        BaseData.getInstance(home).login_key_mark = "mk-1";
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.MARKING_ONLINE);// the teacher's 网络批阅 tile
        // The activity that home just started is returned, cast to the marking home that hosts the
        // fragment.
        MarkWorkHomeActivity host = StandIn.follow(home);
        ClassReportFragment reports = new ClassReportFragment();
        // commitNow attaches the fragment synchronously, so reports.getView() is already non-null
        // when the caller looks up the list.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, reports).commitNow();
        return reports;
    }

    @Test
    public void classReports_listedForFirstClass_andOneOpens() throws Exception {
        final BackendStandIn backend = StandIn.backend();
        ClassReportFragment reports = openReports(backend);

        final RecyclerView list = (RecyclerView) reports.getView().findViewById(R.id.recycler_class_report);
        // Two things are awaited: that ExamReportList was requested at all, and then that the
        // adapter holds more than one item, because the pull-to-refresh header is item 0.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (BackendStandIn.Request request : backend.requests()) {
                    if (request.path.equals("api/MobileServer/ExamReportList")) return list.getAdapter().getItemCount() > 1;
                }
                return false;
            }
        });
        View row = StandIn.row(list, 1);// the list's header (pull to refresh) comes first
        assertEquals("期中考试", EvalHost.text(row, R.id.text_paper_title));
        assertEquals("2024-04-20", EvalHost.text(row, R.id.text_test_time));
        StandIn.tap(row.findViewById(R.id.text_report_btn));
        // The report button starts the detail screen with startActivity, so the shadow's next
        // started intent is read instead of a running activity.
        Intent next = shadowOf(reports.getActivity()).getNextStartedActivity();
        assertEquals(ClassReportActivity.class.getName(), next.getComponent().getClassName());
        ActivityReportDetailIntentData data = (ActivityReportDetailIntentData) next.getSerializableExtra("IntentData");
        // 88 comes from the report reply and 1001 from the class reply, so the tapped row must
        // combine data from both requests.
        assertEquals(88, data.exam_subject_id);
        assertEquals(1001, data.class_id);
    }

    @Test
    public void classReports_pulledBeforeClassesArrive_thenListed() throws Exception {
        ClassReportFragment reports = openReports(StandIn.backend());

        // Cast to XRecyclerView because refresh() is that view's own pull trigger, not a
        // RecyclerView method.
        final XRecyclerView list = (XRecyclerView) reports.getView().findViewById(R.id.recycler_class_report);
        list.refresh();// pulled down before the teacher's classes have come
        // Only the item count is awaited; the pulled refresh must still end in the report row
        // being listed.
        StandIn.waitFor(() -> list.getAdapter().getItemCount() > 2);
        assertEquals("期中考试", EvalHost.text(StandIn.row(list, 1), R.id.text_paper_title));
    }

    /** A student's report page asks, through its bridge thread, for the header mask: it is shown, and the app goes on. */
    @Test
    public void reportAndAnalysis_pageAddsHeaderMask_fromBridgeThread() throws Exception {
        // The returned backend is not kept; the call still prepares a fresh BackendStandIn before
        // login.
        StandIn.backend();
        HomeFragmentActivity home = StandIn.login("13800000001");
        ActivityReportAndAnalysisIntentData data = new ActivityReportAndAnalysisIntentData();
        data.classId = 1001;
        data.exam_subject_id = 88;
        data.studentId = 30001;
        final ReportAndAnalysisActivity report = Robolectric.buildActivity(ReportAndAnalysisActivity.class,
                new Intent(home, ReportAndAnalysisActivity.class).putExtra("IntentData", data)).setup().get();
        // A one-slot array lets the lambda pass out any throwable, since an exception on another
        // thread would not fail the test by itself.
        final Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                // postMessage runs on a new thread rather than the main looper, standing for the
                // page's bridge thread; the JSON asks for a header mask with RGBA components,
                // alpha 128.
                EduYunClientApp.getInstance(report).getWebInterface().postMessage(
                        "{\"addHeaderMaskView\":{\"color_r\":0,\"color_g\":0,\"color_b\":0,\"color_a\":128}}");
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridge.start();
        // join ensures the thread has finished before thrown is checked; the mask view appears
        // later on the UI side, so its visibility is awaited rather than asserted at once.
        bridge.join();
        assertNull(thrown[0]);
        StandIn.waitFor(() -> report.findViewById(R.id.view_mark).getVisibility() == View.VISIBLE);
    }

    @Test
    public void classReport_recreated_keepsOneResultBrowseTab() throws Exception {
        StandIn.backend();
        HomeFragmentActivity home = StandIn.login("13800000001");
        ActivityReportDetailIntentData data = new ActivityReportDetailIntentData();
        data.class_id = 1001;
        data.exam_subject_id = 88;
        ActivityController<ClassReportActivity> report = Robolectric.buildActivity(ClassReportActivity.class,
                new Intent(home, ClassReportActivity.class).putExtra("IntentData", data)).setup();
        // recreate destroys the activity and rebuilds it from saved state, and that saved state
        // includes the fragment manager's fragments.
        report.recreate();// a rotation
        int browse = 0;
        for (Fragment fragment : report.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ResultBrowseFragment) browse++;
        }
        // Exactly one ResultBrowseFragment must be left after the restore; counting by instanceof
        // ignores any other fragments present.
        assertEquals(1, browse);
    }
}
