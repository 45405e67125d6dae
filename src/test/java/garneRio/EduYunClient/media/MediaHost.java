package garneRio.EduYunClient.media;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media area's host: logs in on LoginActivity as StandIn.login does and checks it opened the
 * home screen, but returns the logged-in LoginActivity as the activity that starts modules (the
 * home screen itself is not set up here: in this branch its module pager never finishes a layout
 * pass under Robolectric).
 */
final class MediaHost {
    private MediaHost() {
    }

    /**
     * Returns the LoginActivity rather than the home screen. The assert fails the test unless
     * login started HomeFragmentActivity, and getNextStartedActivity takes that intent off the
     * queue, so a caller's later getNextStartedActivity sees only what it starts itself.
     */
    static Activity login(String account) throws Exception {
        final LoginActivity login = StandIn.loginScreen(account);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeFragmentActivity.class.getName(), home.getComponent().getClassName());
        return login;
    }

    /**
     * Stands for the class sync the home screen runs after login (22/6): the data file's class
     * 1001 lands in the local class cache, as the class album's screen reads it.
     */
    static void syncClasses(garneRio.EduYunClient.backend.BackendStandIn backend, Activity at) throws Exception {
        // The answer must be in place before requestClasses runs, or the request finds nothing to
        // return.
        backend.put(22, 6, new org.json.JSONArray("[{\"class_id\":1001,\"class_type\":0,\"name\":\"一年级1班\",\"class_remark\":\"一年级1班\","
                + "\"creator\":20001,\"user_identity\":1,\"school_id\":101,\"school_name\":\"实验小学\",\"version\":1,\"chatroom_user_count\":2}]"));
        garneRio.EduYunClient.support.db.dbdata.group.groupImpl.requestClasses(at, null);
        // The sync finishes asynchronously, so this waits until class 1001 is in the cache instead
        // of returning right after the call.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return garneRio.EduYunClient.support.db.dbdata.DBCacheImpl.getBaseClass(1001) != null;
            }
        });
    }

    static void waitToast(final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast counts: a toast with this text that a later toast replaced
                // never matches. When no toast has shown, equals gets null and returns false.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * The screen's own view of that id, skipping its pagers' pages (whose generated layouts hold
     * views of the same ids).
     */
    static android.view.View own(Activity activity, int id) {
        return own(activity.getWindow().getDecorView(), id);
    }

    private static android.view.View own(android.view.View view, int id) {
        // The root is checked before its children. The search is depth-first in child order, the
        // first match wins, and null means no match.
        if (view.getId() == id) return view;
        // A ViewPager and all its pages are skipped. A ViewPager that itself has the id is still
        // returned by the check above.
        if (view instanceof android.view.ViewGroup && !(view instanceof android.support.v4.view.ViewPager)) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = own(group.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the item showing text in the latest dialog (a bottom sheet). */
    static void tapInDialog(String text) {
        // Fails with a NullPointerException when no dialog has been shown.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        StandIn.tap(StandIn.withText(dialog.getWindow().getDecorView(), text));
    }

    /** The row list shows for position, as laid out on the screen (fails if it is not laid out). */
    static android.view.View row(android.widget.AbsListView list, int position) {
        // Runs pending work on the main looper so the list has laid out its rows before they are
        // read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // Children are counted from the first visible row. For example, position 5 with first
        // visible position 3 is child 2. A row outside the visible range gives null.
        android.view.View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            throw new AssertionError("row " + position + " not laid out (" + list.getChildCount() + " rows, "
                    + list.getWidth() + "x" + list.getHeight() + ")");
        }
        return row;
    }

    /** Taps a list's row as StandIn.tap does and lets the list's item click run (it waits out the pressed state, 125 ms here). */
    static void tapRow(android.view.View row) {
        StandIn.tap(row);
        // 200 ms is longer than the 125 ms pressed-state wait, so the item click has run when this
        // returns.
        StandIn.advance(200);
    }

    /**
     * Taps view (StandIn.tap) where the tap starts a view animation (View.startAnimation) and lets
     * it run for millis: with frames drawn without delay (StandIn.follow) Robolectric's
     * view-animation runner steps by the frame delay, so such an animation never ends and the
     * looper never goes idle; frames take 16 ms for this tap and its animation.
     */
    static void tapAnimated(android.view.View view, long millis) {
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        try {
            StandIn.tap(view);
            StandIn.advance(millis);
        } finally {
            // Resets the frame delay even if the tap throws, so later tests draw frames without
            // delay again.
            org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ZERO);
        }
    }

    /** The last PUT (an OSS upload) the backend stand-in received. */
    static garneRio.EduYunClient.backend.BackendStandIn.Request lastUpload(garneRio.EduYunClient.backend.BackendStandIn backend) {
        // Keeps the last PUT in request order. Returns null when no PUT was received.
        garneRio.EduYunClient.backend.BackendStandIn.Request put = null;
        for (garneRio.EduYunClient.backend.BackendStandIn.Request r : backend.requests()) {
            if ("PUT".equals(r.method)) put = r;
        }
        return put;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        StandIn.waitFor(condition);
    }
}
