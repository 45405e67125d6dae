package garneRio.EduYunClient.attendance;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.ui.login.LoginActivity;

/** Area helper: a logged-in parent's host screen, list rows, and the points gate of the backend stand-in. */
final class AttendanceStart {
    private AttendanceStart() {
    }

    /**
     * Logs account in through LoginActivity as the user does and returns that screen as the host
     * that starts the module (SkipActivityUtil, as the home tile does). The home screen itself is
     * not followed: once an earlier test of the same run has filled the module cache, its module
     * pager reposts its height update without end while the looper idles (see the report).
     */
    static Activity host(String account) throws Exception {
        final LoginActivity login = StandIn.loginScreen(account);
        shadowClear(login);
        return login;
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so the next follow starts the module,
     * not the home screen.
     */
    private static void shadowClear(Activity activity) {
        // drop the home screen the login started: the module the test opens is the next one
        org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
    }

    static Activity parentHost() throws Exception {
        return host("13800000002");
    }

    static Activity teacherHost() throws Exception {
        return host("13800000001");
    }

    /**
     * As StandIn.follow, with frames 16 ms apart: a screen that shows its loading wheel while it
     * is being set up would otherwise draw that endless animation without the clock moving.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) throws Exception {
        // Taken, not peeked, so each started screen is followed once only.
        Intent next = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity started by " + from);
        }
        // Set before setup, so frames drawn during set-up move the clock 16 ms each.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // Built from the same intent, so the extras the caller put in reach the screen.
        return (T) Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The points gate as the backend has it: 21/22 answers "not enough points" unless the test put in a reply before. */
    static void pointsGate(BackendStandIn backend) throws Exception {
        backend.put(21, 22, new JSONObject("{\"res\":2}"));
    }

    /** Row position of a list, scrolled to it (generated rows may be a screen high) after a layout pass. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // A fixed 1080x1920 measure and layout places rows at once, without the looper.
        // findViewByPosition still gives null for a row that did not fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Row position of a list as the screen lays it out (scrolled to it, as a user scrolls), once
     * the list has placed it: a row to tap, where a finger finds it.
     */
    static View shown(final RecyclerView list, final int position) throws Exception {
        list.scrollToPosition(position);
        list.requestLayout();
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the clock one 16 ms frame. The wait ends only when the row has a
                // holder and no layout is pending, so its place is final.
                StandIn.advance(16);
                return list.findViewHolderForAdapterPosition(position) != null && !list.isLayoutRequested();
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The screen's own view with this id, not a list row's: generated row layouts repeat the
     * screen's ids, and a list placed before them would be searched first.
     */
    static View own(Activity activity, int id) {
        // The search starts at the content view, so the window decor is skipped.
        return own(activity.findViewById(android.R.id.content), id);
    }

    private static View own(View view, int id) {
        if (view.getId() == id) {
            return view;
        }
        // Depth first, in child order, never into a RecyclerView, so list rows with the same id
        // are skipped. Gives null when the id is only inside a list or absent.
        if (view instanceof ViewGroup && !(view instanceof RecyclerView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = own(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a screen's no-data line is shown and reads 暂无数据. */
    static boolean noData(View line) {
        // withText may give null when no such text is found.
        android.widget.TextView word = StandIn.withText(line, "暂无数据");
        return word != null && word.isShown();
    }

    static Callable<Boolean> requested(final BackendStandIn backend, final int command, final int command2) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once at least one request with this command pair has reached the backend.
                return !backend.requests(command, command2).isEmpty();
            }
        };
    }
}
