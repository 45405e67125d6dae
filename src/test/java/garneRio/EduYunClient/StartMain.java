package garneRio.EduYunClient;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.backend.BackendStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): under Robolectric, starts the backend stand-in with the data file
 * (src/test/resources/backend/school.json), launches LoadingActivity as the launcher does and
 * prints each screen it reaches (activity and visible texts), following the activities the app
 * starts until it waits for the user.
 * Run: mvn -B test -Dtest=StartMain
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {

    @Test
    public void start() throws Exception {
        BackendStandIn backend = StandIn.backend();
        System.out.println("backend stand-in: " + backend.url());
        StandIn.grantPermissions();
        // setup() runs create, start and resume, so the first screen is drawn before its texts are
        // read, as a launcher start would leave it.
        Activity screen = Robolectric.buildActivity(LoadingActivity.class, StandIn.launcherIntent()).setup().get();
        print(screen);
        Intent next;
        // Each pass builds the activity the current screen started; the loop ends once a screen
        // starts nothing within 5 s.
        while ((next = waitForNext(screen)) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screen = Robolectric.buildActivity(type, next).setup().get();
            print(screen);
        }
        System.out.println("waiting for the user on " + screen.getClass().getSimpleName());
    }

    /** The next activity the screen starts while time runs (splash timers, network), or null after 5 s. */
    private static Intent waitForNext(Activity screen) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            StandIn.advance(100);
            Intent intent = shadowOf(screen).getNextStartedActivity();
            // Intents without a component are taken off the queue and skipped, since no activity
            // class can be built from them.
            if (intent != null && intent.getComponent() != null) {
                return intent;
            }
            Thread.sleep(10);
        }
        return null;
    }

    private static void print(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("screen: " + screen.getClass().getName() + " " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // INVISIBLE and GONE both stop here, and so does the whole subtree below them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are left out. The rest are trimmed, in depth-first child order.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
