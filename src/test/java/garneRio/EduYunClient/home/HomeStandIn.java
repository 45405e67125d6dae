package garneRio.EduYunClient.home;

import android.widget.EditText;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.ui.login.LoginActivity;


/** Logging in for the home area's screens that are opened from the logged-in app without the home screen. */
final class HomeStandIn {
    private HomeStandIn() {
    }

    /** Logs in on LoginActivity as the user does and returns it once it has opened the home screen (not yet shown). */
    static LoginActivity loginOnly(String account) throws Exception {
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
        return login;
    }
}
