/*
 * Drives the real LoginActivity under Robolectric against the backend from StandIn.backend(),
 * typing into the account and password fields and tapping login through StandIn helpers. setUp
 * gets the backend and grants permissions before the activity is built, so the screen starts with
 * both in place. The success path waits on two polls in order, first the app's login status and
 * then the activity finishing. Only then does it follow login to home and check what the login
 * stored in BaseData and TcpClient. The failure paths check the toast text, that nothing was
 * started, and that nothing was sent.
 */
package garneRio.EduYunClient;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account and password log in and reach the home screen with the backend's identity; a
 * wrong password shows the backend's message; an empty field is caught before any request.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Read back to check the requests the screen sent, keyed by two numbers; the 3/1 requests
     * carry the pwd that login sent.
     */
    private BackendStandIn backend;
    private EduYunClientApp app;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        StandIn.grantPermissions();
        // Cast so the tests can call getLoginStatus; if the running application is another class,
        // this throws ClassCastException.
        app = (EduYunClientApp) RuntimeEnvironment.getApplication();
        // setup() runs create, start and resume, so every view the tests look up already exists.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * An empty string leaves a field empty, which is how emptyField_caughtBeforeAnyRequest
     * triggers the two local checks.
     */
    private void enter(String account, String password) {
        StandIn.type((EditText) login.findViewById(R.id.Login_username), account);
        StandIn.type((EditText) login.findViewById(R.id.Login_password), password);
        StandIn.tap(login.findViewById(R.id.Login_loginbutton));
    }

    @Test
    public void accountAndPassword_reachHomeWithBackendIdentity() throws Exception {
        // no clear button and no eye until their field holds text; the password typed is hidden and
        // the eye reads hidepassword; the eye shows it (showpassword), and hides it again
        EditText password = (EditText) login.findViewById(R.id.Login_password);
        ImageView eye = (ImageView) login.findViewById(R.id.login_display_password);
        assertFalse(login.findViewById(R.id.Login_username_clear).isShown());
        assertFalse(eye.isShown());
        StandIn.type(password, "123456");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // getCreatedFromResId tells which drawable the eye shows, so the icon is checked along
        // with the transformation method.
        assertEquals(R.drawable.hidepassword, shadowOf(eye.getDrawable()).getCreatedFromResId());
        StandIn.tap(eye);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.showpassword, shadowOf(eye.getDrawable()).getCreatedFromResId());
        // Without this pause the second tap on the eye would fall inside the guard window, and the
        // check that the password is hidden again would fail.
        Thread.sleep(250);//双击保护
        StandIn.tap(eye);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.hidepassword, shadowOf(eye.getDrawable()).getCreatedFromResId());
        Thread.sleep(250);
        enter("13800000001", "123456");
        // Login finishes asynchronously, so the test polls for the login status and then for the
        // activity finishing instead of asserting right after the tap.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getLoginStatus();
            }
        });
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // follow resolves the activity login started; home not finishing shows it stayed open.
        HomeFragmentActivity home = StandIn.follow(login);
        assertFalse(home.isFinishing());
        // The password arrives in the first 3/1 request as MD5Encrypt of the typed text, so 123456
        // must match MD5Encrypt("123456").
        assertEquals(EduYunClientApp.MD5Encrypt("123456"), backend.requests(3, 1).get(0).context().getString("pwd"));
        BaseData baseData = BaseData.getInstance(app);
        IdentityBean identity = baseData.getIdentity();
        // None of these values were typed, so they come from the backend's reply for 13800000001;
        // the asserts show login copied them into BaseData and its IdentityBean.
        assertEquals(20001, baseData.uid);
        assertEquals("王老师", baseData.nick_name);
        assertEquals(101, identity.school_id);
        assertEquals(1001, identity.class_id);
        assertEquals(0, identity.user_type);
        assertTrue(baseData.hasData());
        // hasToken shows login also stored a token for TcpClient.
        assertTrue(TcpClient.hasToken(app));
    }

    @Test
    public void wrongPassword_showsBackendMessage() throws Exception {
        enter("13800000001", "654321");
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled because the toast appears only after the backend replies with its
                // message.
                return "账号或密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(app.getLoginStatus());
        // No started activity means the user stays on the login screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyField_caughtBeforeAnyRequest() throws Exception {
        enter("", "123456");
        // Read without polling, because the empty-account check runs as soon as login is tapped.
        assertEquals("请输入手机号或守护号", ShadowToast.getTextOfLatestToast());
        // Both the scheduler clock and real time are moved forward, so the next tap is not
        // swallowed whichever clock the guard reads.
        StandIn.advance(500);//双击保护
        Thread.sleep(250);
        enter("13800000001", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // The account now holds text, so its clear button shows; the empty password keeps the eye
        // hidden.
        assertTrue(login.findViewById(R.id.Login_username_clear).isShown());
        assertFalse(login.findViewById(R.id.login_display_password).isShown());
        // The pause leaves time for any stray request to arrive before asserting that no 3/1
        // request was sent.
        Thread.sleep(200);
        assertTrue(backend.requests(3, 1).isEmpty());
    }
}
