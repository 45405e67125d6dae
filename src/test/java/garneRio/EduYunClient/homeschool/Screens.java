package garneRio.EduYunClient.homeschool;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.view.wheel.WheelView;

/** Area helpers: waiting for a request or a toast, and the rows of a list once it is laid out. */
final class Screens {
    /**
     * Static helpers only, so there is no instance.
     */
    private Screens() {
    }

    /** Waits until the app has sent command/command2 count times and the main looper has run its reply. */
    static BackendStandIn.Request sent(final BackendStandIn backend, final int command, final int command2) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backend.requests(command, command2).isEmpty();
            }
        });
        // The request is recorded before its reply is handled, so settling lets the screen apply
        // the reply before the caller asserts on it.
        settle();
        // The most recent matching request is returned, so a repeated send yields the newest one.
        return backend.requests(command, command2).get(backend.requests(command, command2).size() - 1);
    }

    /** Lets replies already on their way reach the main looper. */
    static void settle() throws Exception {
        // Ten rounds of a 30 ms real sleep and a 10 ms looper advance come to about 300 ms of wall
        // time and 100 ms of looper time.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            StandIn.advance(10);
        }
    }

    /**
     * Only the latest toast is compared, so a matching toast that a later one replaced never
     * satisfies the wait.
     */
    static void waitToast(final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * The view is looked up again on every poll, and its text is read as a string before
     * comparing.
     */
    static void waitText(final Activity activity, final int id, final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(String.valueOf(((TextView) activity.findViewById(id)).getText()));
            }
        });
    }

    /** Taps id on the latest dialog (its 确定, 取消 or 关闭). */
    static void tapDialog(int id) {
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /**
     * StandIn.follow, but frames keep a 16 ms delay: with none, a screen whose loading spinner is
     * on (showLoad in onCreate) draws frames without end and the looper never goes idle.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity started by " + from);
        }
        // The delay is set before the activity is built, so the frames drawn during onCreate
        // already use it.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // The target class comes from the intent's explicit component; an intent without one fails
        // here with a NullPointerException.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return (T) Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * What from started last, as the system starts it when running (below from) is of its class:
     * with the manifest's launch mode singleTask running comes to the top and gets the intent in
     * onNewIntent; else a new instance is made (follow).
     */
    static <T extends Activity> T follow(Activity from, ActivityController<T> running) throws Exception {
        // The intent is only peeked at, so it stays queued for follow(from) on the fallback path.
        Intent next = shadowOf(from).peekNextStartedActivity();
        ActivityInfo info = from.getPackageManager().getActivityInfo(next.getComponent(), 0);
        if (info.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK
                || !next.getComponent().getClassName().equals(running.get().getClass().getName())) {
            return follow(from);
        }
        // The intent is consumed here, so a later follow does not start it a second time.
        shadowOf(from).getNextStartedActivity();
        return running.newIntent(next).get();
    }

    /**
     * Confirms the date-time picker that field opens (the latest pop-up), moved by years on its
     * year wheel, and returns the time the field then shows.
     */
    static String pickTime(View field, int years) {
        StandIn.tap(field);
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WheelView year = picker.getContentView().findViewById(R.id.timepop_datechose_years);
        // The move is relative to the wheel's current item, and a negative count moves it back.
        year.setCurrentItem(year.getCurrentItem() + years);
        StandIn.tap(picker.getContentView().findViewById(R.id.timepop_comfirm_button));
        return ((TextView) field).getText().toString();
    }

    /** The no-data line id of screen is shown and reads 暂无数据, as on an empty list. */
    static void showsNoData(Activity screen, int id) {
        TextView line = screen.findViewById(id);
        assertTrue(line.isShown());
        // The text must match exactly.
        assertEquals("暂无数据", line.getText().toString());
    }

    /** Taps the view under root whose text is text (a row of a bottom panel, a dialog button). */
    static void clickText(View root, String text) {
        View view = StandIn.withText(root, text);
        // A null result means no view under root has that text.
        if (view == null) {
            throw new AssertionError("no view with text " + text);
        }
        StandIn.tap(view);
    }

}
