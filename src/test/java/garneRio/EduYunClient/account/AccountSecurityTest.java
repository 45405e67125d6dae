/*
 * Walks a logged-in teacher from home through settings and account security to the change-phone
 * screen. There it runs the code request, the code check and the change against replies set on the
 * backend beforehand. The replies are put before openResetPhone, so they are in place whenever the
 * screen sends. The success test checks the fields of all three requests and that the screen then
 * starts LoginActivity. The rules test shows that the local phone and code-length checks show
 * their toasts at once. Refusals from 3/5 and 3/6 surface as toasts, and 3/37 stays unsent.
 */
package garneRio.EduYunClient.account;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.login.LoginActivity;

import static garneRio.EduYunClient.account.AccountSteps.click;
import static garneRio.EduYunClient.account.AccountSteps.type;
import static garneRio.EduYunClient.account.AccountSteps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account security: change the phone (3/5 code, 3/6 check, 3/37 edit_type 4). */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {
    private static final String NEW_PHONE = "13900000011";
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /** home → 我的 → settings → account security → change phone. */
    private Activity openResetPhone() throws Exception {
        // The home screen comes back already logged in as 13800000001, which the security screen
        // shows as id 20001.
        HomeFragmentActivity home = StandIn.login("13800000001");
        AccountSteps.openUserCenter(home);
        StandIn.advance(100);
        click(home, R.id.setting);
        Activity setting = StandIn.follow(home);
        click(setting, R.id.setting_safe_layout);
        Activity safe = StandIn.follow(setting);
        assertEquals("守护号： 20001", ((android.widget.TextView) safe.findViewById(R.id.user_id)).getText().toString());
        click(safe, R.id.modify_tel);
        return StandIn.follow(safe);
    }

    @Test
    public void changePhone_codeThenCheck_phoneChangedAndLoggedOut() throws Exception {
        // res 1 from 3/5 leads to the code-sent toast and res 0 from 3/6 passes the check; the
        // rules test uses -2 and 1 to get the opposite outcomes.
        backend.put(3, 5, new JSONObject().put("res", 1));
        backend.put(3, 6, new JSONObject().put("res", 0));
        // 3/37 is given a bare 0 rather than a JSON object.
        backend.put(3, 37, 0);
        Activity reset = openResetPhone();
        type(reset, R.id.tel_edit, NEW_PHONE);
        click(reset, R.id.code_button);
        waitForToast("验证码已发送，请注意查收");
        type(reset, R.id.code_edit, "1234");
        click(reset, R.id.finish);
        waitForToast("修改成功");
        JSONObject change = backend.requests(3, 37).get(0).context();
        assertEquals(4, change.getInt("edit_type"));
        assertEquals(NEW_PHONE, change.getString("val"));
        assertEquals("1234", backend.requests(3, 6).get(0).context().getString("validate_code"));
        // This screen sends its code request with type 3.
        assertEquals(3, backend.requests(3, 5).get(0).context().getInt("type"));
        // After the change the screen starts LoginActivity, which is the logged-out state in the
        // test name.
        assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePhone_rulesCaught_backendRefusalsShown() throws Exception {
        backend.put(3, 5, new JSONObject().put("res", -2));
        backend.put(3, 6, new JSONObject().put("res", 1));
        Activity reset = openResetPhone();
        // 12345 is too short to be a phone number, so the screen refuses it before any 3/5
        // request.
        type(reset, R.id.tel_edit, "12345");
        click(reset, R.id.code_button);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests(3, 5).isEmpty());
        type(reset, R.id.tel_edit, NEW_PHONE);
        click(reset, R.id.code_button);
        // res -2 from 3/5 shows as the already-registered message.
        waitForToast("该手机号已注册，请重新输入");
        type(reset, R.id.code_edit, "12");
        click(reset, R.id.finish);
        // The two-digit code is refused on the screen itself, so the toast is read without
        // polling.
        assertEquals("请输入4位验证码", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.code_edit, "9999");
        click(reset, R.id.finish);
        waitForToast("验证码错误");
        // The refused check keeps the change request from being sent.
        assertTrue(backend.requests(3, 37).isEmpty());
    }
}
