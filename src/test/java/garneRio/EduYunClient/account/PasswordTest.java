/*
 * Covers two flows that ask for a code and then a new password: forgot-password reached from
 * login, and pay password reached from account security through AccountSteps. Both ask 3/5 for a
 * code, check it with 3/6 and wait for the password layout to appear. They then send the new
 * password as MD5Encrypt, to 3/7 for login and to 7/99 for pay. The uid in the 3/6 reply is the
 * one the final request carries, so every 3/6 reply here includes uid 20001. The rules test shows
 * local checks on the account and the code length, and a 3/6 refusal whose message field becomes
 * the toast.
 */
package garneRio.EduYunClient.account;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.ui.login.LoginActivity;
import garneRio.EduYunClient.ui.password.PasswordActivity;
import garneRio.EduYunClient.ui.password.PayPasswordActivity;

import static garneRio.EduYunClient.account.AccountSteps.click;
import static garneRio.EduYunClient.account.AccountSteps.hidden;
import static garneRio.EduYunClient.account.AccountSteps.type;
import static garneRio.EduYunClient.account.AccountSteps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Reset the login password from the login screen; set the pay password from account security. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /** The SMS code the screens ask for ("请输入4位验证码"). */
    private static final String CODE = "4321";
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        StandIn.grantPermissions();
    }

    /**
     * Builds a new login screen and follows its forgot-password button, so each test starts from
     * an empty phone field.
     */
    private PasswordActivity openForgot() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.Login_forgetpasswordbutton);
        return StandIn.follow(login);
    }

    @Test
    public void forgotPassword_codeThenNewPassword_backToLogin() throws Exception {
        // The replies are put before the screen opens, so every request finds its answer.
        backend.put(3, 5, new JSONObject().put("res", 1));
        // The uid here is what 3/7 later sends, asserted below as 20001.
        backend.put(3, 6, new JSONObject().put("res", 0).put("uid", 20001));
        backend.put(3, 7, new JSONObject().put("res", 1));
        final PasswordActivity password = openForgot();
        type(password, R.id.tel_edit, "13800000001");
        click(password, R.id.code_button);
        waitForToast("验证码发送成功");
        type(password, R.id.code_edit, CODE);
        click(password, R.id.next);
        // The password step appears only after 3/6 answers, so the test polls for its layout.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return password.findViewById(R.id.password_layout).isShown();
            }
        });
        type(password, R.id.first_password, "abc12345");
        type(password, R.id.second_password, "abc12345");
        // Both new-password fields must hide what was typed.
        assertTrue(hidden(password, R.id.first_password) && hidden(password, R.id.second_password));
        click(password, R.id.finish);
        waitForToast("修改成功");
        assertEquals("13800000001", backend.requests(3, 5).get(0).context().getString("tel"));
        JSONObject check = backend.requests(3, 6).get(0).context();
        assertEquals(CODE, check.getString("validate_code"));
        // The check from this screen is sent with type 1, while the change-phone screen uses type
        // 3 for its code request.
        assertEquals(1, check.getInt("type"));
        JSONObject edit = backend.requests(3, 7).get(0).context();
        assertEquals(20001, edit.getLong("uid"));
        assertEquals(EduYunClientApp.MD5Encrypt("abc12345"), edit.getString("pwd_new"));
        // On success the screen finishes by itself; this is polled because finishing comes after
        // the toast.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return password.isFinishing();
            }
        });
    }

    @Test
    public void payPassword_fromAccountSecurity() throws Exception {
        // The replies are put after the screen is open. No phone is typed, because the 3/5 assert
        // shows the screen sends the logged-in user's tel by itself.
        final PayPasswordActivity pay = AccountSteps.openPayPassword("13800000001");

        backend.put(3, 5, new JSONObject().put("res", 1));
        backend.put(3, 6, new JSONObject().put("res", 0).put("uid", 20001));
        backend.put(7, 99, new JSONObject().put("res", 1));
        click(pay, R.id.code_button);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The code button disables once a code is requested, so this waits for both the
                // recorded request and the disabled button.
                return !backend.requests(3, 5).isEmpty() && !pay.findViewById(R.id.code_button).isEnabled();
            }
        });
        assertEquals("13800000001", backend.requests(3, 5).get(0).context().getString("tel"));
        type(pay, R.id.code_edit, CODE);
        click(pay, R.id.next);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pay.findViewById(R.id.password_layout).isShown();
            }
        });
        type(pay, R.id.first_password, "135790");
        type(pay, R.id.second_password, "135790");
        assertTrue(hidden(pay, R.id.first_password) && hidden(pay, R.id.second_password));
        click(pay, R.id.finish);
        waitForToast("修改成功");
        JSONObject edit = backend.requests(7, 99).get(0).context();
        assertEquals(20001, edit.getLong("uid"));
        // The pay password goes out under pwd, where the login reset used pwd_new.
        assertEquals(EduYunClientApp.MD5Encrypt("135790"), edit.getString("pwd"));
        // Read without polling here, unlike forgot-password, because it follows the awaited toast.
        assertTrue(pay.isFinishing());
    }

    @Test
    public void newPasswordRules_andBackendErrors() throws Exception {
        // res 0 from 3/5 shows as the account-not-found toast, and a 3/6 res -1 shows its own
        // message field.
        backend.put(3, 5, new JSONObject().put("res", 0));
        backend.put(3, 6, new JSONObject().put("res", -1).put("message", "验证码已过期"));
        PasswordActivity password = openForgot();
        click(password, R.id.code_button);
        // An empty account is refused before any 3/5 request.
        assertEquals("请输入守护号或手机号", ShadowToast.getTextOfLatestToast());
        type(password, R.id.tel_edit, "13800000077");
        click(password, R.id.code_button);
        waitForToast("该守护号或手机号不存在");
        type(password, R.id.code_edit, "43");
        click(password, R.id.next);
        assertEquals("请输入4位验证码", ShadowToast.getTextOfLatestToast());
        // The two-digit code does not reach 3/6.
        assertTrue(backend.requests(3, 6).isEmpty());
        type(password, R.id.code_edit, CODE);
        click(password, R.id.next);
        waitForToast("验证码已过期");
        // Because the check was refused, the password change is not sent.
        assertTrue(backend.requests(3, 7).isEmpty());
    }
}
