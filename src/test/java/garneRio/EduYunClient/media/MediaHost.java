package garneRio.EduYunClient.media;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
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

    static Activity login(String account) throws Exception {
        StandIn.grantPermissions();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.Login_username)).setText(account);
        ((EditText) login.findViewById(R.id.Login_password)).setText("123456");
        login.findViewById(R.id.Login_loginbutton).performClick();
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeFragmentActivity.class.getName(), home.getComponent().getClassName());
        return login;
    }

    static void waitToast(final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        StandIn.waitFor(condition);
    }
}
