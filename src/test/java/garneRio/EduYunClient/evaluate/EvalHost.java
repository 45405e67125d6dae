package garneRio.EduYunClient.evaluate;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_evaluate.QualityEvaluationHomeActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.WorkLifePlanActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import android.support.v7.widget.RecyclerView;

/** The evaluate area's host: the quality-evaluation hub from the home tile, and waiting for requests, toasts and rows. */
final class EvalHost {
    /**
     * One class holding one student, uid 30001 in class 1001. The tests expect exactly one group
     * and one row, and look for this uid and class id in the requests the screens send.
     */
    static final String STUDENTS = "{\"student_list\":[{\"grade_class_name\":\"一年级1班\",\"count\":1,"
            + "\"student_list\":[{\"uid\":30001,\"real_name\":\"小明\",\"class_id\":1001}]}]}";
    /**
     * One grade with the single class 1001 that STUDENTS also uses, so the class filters and the
     * student list agree.
     */
    static final String GRADES = "{\"grade_list\":[{\"grade_id\":1,\"grade_name\":\"一年级\","
            + "\"class_list\":[{\"class_id\":1001,\"class_name\":\"1班\",\"grade_id\":1}]}],\"enum_list\":[]}";
    /**
     * One term (report_id 9) and one KPI (kpi_id 5, weight 30, point "8"). The tests read these
     * back from the screens and from the 29/3 commit. The KPI's child_list is the only empty
     * "child_list" in this string, which lets reportCard swap criteria in by a plain replace; a
     * second empty child_list would be replaced too.
     */
    static final String FORM = "{\"term_list\":[{\"report_id\":9,\"term_name\":\"2024上\",\"short_name\":\"期末\"}],"
            + "\"student_list\":[{\"uid\":30001,\"real_name\":\"小明\",\"class_id\":1001}],"
            + "\"show_term\":{\"report_id\":9,\"term_name\":\"2024上\",\"short_name\":\"期末\"},"
            + "\"show_student\":{\"uid\":30001,\"real_name\":\"小明\",\"class_id\":1001},\"health_report\":{},"
            + "\"kpi_report\":{\"report_id\":9,\"kpi_list\":[{\"kpi_id\":5,\"kpi_name\":\"品德\",\"kpi_weight\":30,\"show_edit\":1,"
            + "\"get_point\":\"8\",\"child_list\":[]}],\"teacher_appraise_context\":\"很努力\",\"student_honors_context\":\"\","
            + "\"student_appraise_self_context\":\"\",\"genearch_appraise_context\":\"\"},"
            + "\"is_kpi_set\":1,\"type_name\":\"语文\",\"type_list\":[{\"id\":2,\"name\":\"语文\"}],\"standers\":[],\"all_name\":\"良好\"}";

    private EvalHost() {
    }

    /** Logs in and opens the quality-evaluation hub from the home module tile 33. */
    static QualityEvaluationHomeActivity hub(String account, int userType) throws Exception {
        HomeFragmentActivity home = StandIn.login(account);
        SkipActivityUtil.startModule(home, userType, SkipActivityUtil.QUALITY_EVALUATION);
        // The activity that home started from the module tile.
        return StandIn.follow(home);
    }

    /** Waits until the app has sent command/command2 and the main looper has run its reply; returns the last one. */
    static BackendStandIn.Request sent(final BackendStandIn backend, final int command, final int command2) throws Exception {
        // Waits for at least one request, not for the reply itself; settle() afterwards gives the
        // reply time to be handled.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backend.requests(command, command2).isEmpty();
            }
        });
        settle();
        // The newest of them, since a screen may send the same command more than once, and the
        // tests assert what was asked last.
        return backend.requests(command, command2).get(backend.requests(command, command2).size() - 1);
    }

    /**
     * Ten rounds of a 30 ms real sleep and StandIn.advance(10). This is about 300 ms of wall time,
     * which lets worker threads deliver, with the looper run between the sleeps.
     */
    static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            StandIn.advance(10);
        }
    }

    static void waitToast(final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // text.equals(...) stays false while no toast has been shown, rather than throwing
                // on a null.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static void waitText(final Activity activity, final int id, final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // text(activity, id) gives null while no view has the id yet, which keeps this
                // false.
                return text.equals(text(activity, id));
            }
        });
    }

    /**
     * The text of the screen's view with id: the first one holding text when several views share
     * the id (a list row of the report screens repeats the ids of the header above it).
     */
    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** As text(activity, id), within root (a list row whose nested list reuses the id). */
    static String text(View root, int id) {
        List<TextView> found = new ArrayList<>();
        // Depth-first order, so the first non-empty match is the one highest and earliest in the
        // tree.
        collect(root, id, found);
        for (TextView view : found) {
            if (view.getText().length() > 0) return view.getText().toString();
        }
        // Null tells "no such view" apart from "" for "the view is there but empty".
        return found.isEmpty() ? null : "";
    }

    private static void collect(View view, int id, List<TextView> found) {
        // A view with the id that is not a TextView is not collected, but its children are still
        // searched.
        if (view.getId() == id && view instanceof TextView) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** The teacher's career planning, from the hub's work-life-plan entry. */
    static WorkLifePlanActivity plan() throws Exception {
        // The teacher account with user type 0, as in the other teacher tests; the parent tests
        // use "13800000002" with type 1.
        QualityEvaluationHomeActivity hub = hub("13800000001", 0);
        StandIn.tap(hub.findViewById(R.id.ll_work_life_plan));
        return StandIn.follow(hub);
    }
}
