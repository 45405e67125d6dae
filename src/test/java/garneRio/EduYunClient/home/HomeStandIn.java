package garneRio.EduYunClient.home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.login.LoginActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * StandIn.login for the home area. In the generated fragment_home_homepage layout the plain
 * wrap_content views above the module pager (fl_title_right, home_edunews_more, the banner pager)
 * take all the height, so the module pager gets none, its grid lays out no tile and
 * HomeHomePageFragment reposts its pager-height check forever; the module pager is given a
 * starting height before the screen is shown (the fragment sets its own height once measured).
 */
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

    static HomeFragmentActivity login(String account) throws Exception {
        Intent next = shadowOf(loginOnly(account)).getNextStartedActivity();
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        ActivityController<HomeFragmentActivity> controller = Robolectric.buildActivity(HomeFragmentActivity.class, next).create().start();
        View page = HomeViews.tab(controller.get(), "首页");
        View pager = page.findViewById(R.id.home_module_viewpager);
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        params.height = 300;
        pager.setLayoutParams(params);
        return controller.postCreate(null).resume().visible().topActivityResumed(true).get();
    }
}
