package garneRio.EduYunClient.oa;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import android.support.v7.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.login.LoginActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shanxi-oa area's host: logs in through LoginActivity as the user does, checks it opened the
 * home screen, and returns the logged-in LoginActivity as the activity that starts the module (as
 * the home tile does through SkipActivityUtil). The home screen itself is not set up: its module
 * pager never finishes a layout pass under Robolectric (as the other areas report).
 */
final class OaHost {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private OaHost() {
    }

    static Activity host(String account) throws Exception {
        final LoginActivity login = StandIn.loginScreen(account);
        Intent home = shadowOf(login).getNextStartedActivity();
        // Consumes the home screen's intent, so the next intent on the login screen is the module
        // that startModule opens.
        assertEquals(HomeFragmentActivity.class.getName(), home.getComponent().getClassName());
        // The login activity, not the home screen, is returned as the host, because the home
        // screen is never set up.
        return login;
    }

    /** Logs account in and opens the home module tile moduleId; returns the screen it started. */
    static <T extends Activity> T module(String account, int userType, int moduleId) throws Exception {
        Activity host = host(account);
        SkipActivityUtil.startModule(host, userType, moduleId);
        return follow(host);
    }

    /**
     * As StandIn.follow, but frames keep their normal delay: the area's screens run endless
     * animations (loading spinners, refresh headers) that never let the looper go idle when frames
     * are drawn without delay.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Null means nothing was started, for instance because the module reached no screen.
        if (next == null) {
            throw new AssertionError("no activity started by " + from);
        }
        // The class comes from the intent's component. The unchecked cast fails at the caller's
        // assignment if the started activity is of another type.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return (T) Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The toast TcpClient's callers show for a backend error reply with message: the message in debug builds, else the common prompt. */
    static String errorShown(String message) {
        // Debug builds show the backend's message, and other builds show TcpClient.MESSAGE_PROMPT.
        return garneRio.EduYunClient.EduYunClientApp.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).isDebug()
                ? message : garneRio.EduYunClient.net.TcpClient.MESSAGE_PROMPT;
    }

    static void waitToast(final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast counts, and it is null when none was shown. A later toast
                // with other text hides a matching earlier one.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static void waitRequest(final BackendStandIn backend, final int command, final int command2) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backend.requests(command, command2).isEmpty();
            }
        });
    }

    static void waitStarted(final Activity activity) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peek does not consume the intent, so follow can still start the screen
                // afterwards.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
    }

    /** Waits until the list a screen keeps in its field (loaded by a reply it has no view for yet) has an element. */
    static void waitFilled(final Object owner, String field) throws Exception {
        // Only the owner's own class is searched, not its superclasses. The field must hold a
        // non-null Collection.
        final java.lang.reflect.Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !((java.util.Collection<?>) f.get(owner)).isEmpty();
            }
        });
    }

    /** Row position of a list as its screen shows it: scrolled into the list and laid out in its window. */
    static View row(final RecyclerView list, final int position) throws Exception {
        // Scrolling only requests a layout. The loop below advances frames until the row is bound.
        list.scrollToPosition(position);
        // Gives up after 20 seconds and fails naming the position.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            StandIn.advance(16);
            // The holder is taken only once no layout or adapter update is pending, so the view
            // belongs to the current data.
            if (!list.isLayoutRequested() && !list.hasPendingAdapterUpdates()
                    && list.findViewHolderForAdapterPosition(position) != null) {
                return list.findViewHolderForAdapterPosition(position).itemView;
            }
            // Lets background threads deliver replies between frames.
            Thread.sleep(10);
        }
        throw new AssertionError("row " + position + " not shown in its list");
    }

    /** Items of a list's adapter, waiting until it has count. */
    static void waitItems(final RecyclerView list, final int count) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must match exactly, so more items than expected keep the wait going.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
    }
}
