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

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
