package garneRio.EduYunClient.live;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import garneRio.EduYunClient.StandIn;

import static org.robolectric.Shadows.shadowOf;

/** The live area's test helper: waiting for toasts and lists, the time text the server sends. */
final class LiveHost {
    private LiveHost() {
    }

    static void waitToast(final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until list holds count rows (headers and footers aside). */
    static ListAdapter waitRows(final ListView list, final int count) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter a = list.getAdapter();
                return a != null && a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count;
            }
        });
        return list.getAdapter();
    }

    /** Waits until activity has started another one and returns its class name. */
    static String waitStarted(final Activity activity) throws Exception {
        final String[] name = new String[1];
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.content.Intent next = shadowOf(activity).peekNextStartedActivity();
                if (next != null) {
                    name[0] = next.getComponent().getClassName();
                }
                return next != null;
            }
        });
        return name[0];
    }

    /**
     * Logs in, opens the user-centre tab of the home screen and taps its online-coach row, with the
     * backend answering the coach hub's teacher lookup (25/7) with teacher; returns the hub.
     */
    static garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity openCoach(
            garneRio.EduYunClient.backend.BackendStandIn backend, String account, String teacher) throws Exception {
        garneRio.EduYunClient.ui.home.HomeFragmentActivity home = StandIn.login(account);
        backend.put(25, 7, new org.json.JSONObject(teacher));
        home.showPage(garneRio.EduYunClient.ui.home.HomeFragmentActivity.PAGE_USER_CENTER);
        StandIn.advance(10);
        home.getSupportFragmentManager().findFragmentByTag("我的").getView()
                .findViewById(garneRio.EduYunClient.R.id.online_coach).performClick();
        return StandIn.follow(home);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
