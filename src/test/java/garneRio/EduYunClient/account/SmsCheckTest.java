/*
 * Drives the pay-password screen into the SMS check that the server demands, and then through that
 * check. Each test scripts BackendStandIn with answers keyed by a command pair. In these tests,
 * 3/5 is what the pay screen's code button sends, 3/49 asks for a code and 3/50 checks it. The
 * tests then tap views, wait for toasts or started screens, and read back the JSON the client
 * sent. demandCheck is the shared first half: it queues error 6 for 3/5, taps, and returns the
 * ValidatecodeActivity that was started.
 */
package garneRio.EduYunClient.account;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.ui.password.PayPasswordActivity;
import garneRio.EduYunClient.ui.validate.ValidatecodeActivity;

import static garneRio.EduYunClient.account.AccountSteps.click;
import static garneRio.EduYunClient.account.AccountSteps.type;
import static garneRio.EduYunClient.account.AccountSteps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server demands an SMS check (enum_erro 6); after the check the request is sent again. */
@RunWith(RobolectricTestRunner.class)
public class SmsCheckTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        StandIn.grantPermissions();
        // currentTcp is a static field, so it is reset here rather than left to whatever an
        // earlier test put in it.
        ValidatecodeActivity.currentTcp = null;
    }

    /** A request answered with enum_erro 6 opens the SMS check on top of the screen that sent it. */
    private ValidatecodeActivity demandCheck(final PayPasswordActivity pay) throws Exception {
        // Error code 6 on the pay screen's own 3/5 request is what sends the client to the check
        // screen.
        backend.putError(3, 5, 6, "请验证");
        click(pay, R.id.code_button);
        // The error comes back asynchronously, so the test polls until pay has started something,
        // instead of following at once.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(pay).peekNextStartedActivity() != null;
            }
        });
        return StandIn.follow(pay);
    }

    @Test
    public void demandedCheck_codeThenRequestReplayed() throws Exception {
        PayPasswordActivity pay = AccountSteps.openPayPassword("13800000001");
        final ValidatecodeActivity check = demandCheck(pay);
        // the server now sends the code, accepts it and answers the replayed request
        StandIn.backend();
        // 3/5 is rescripted to succeed, so the replay that follows a passed check is answered with
        // res 1 rather than error 6 again.
        backend.put(3, 49, new JSONObject().put("res", 1));
        backend.put(3, 50, new JSONObject().put("res", 1));
        backend.put(3, 5, new JSONObject().put("res", 1));
        click(check, R.id.code_button);
        waitForToast("验证码发送成功");
        // The code is requested for the phone the pay screen was opened with, sent as uid.
        assertEquals("13800000001", backend.requests(3, 49).get(0).context().getString("uid"));
        type(check, R.id.code_edit, "4321");
        click(check, R.id.next);
        // The test waits for the replayed 3/5 to arrive. It also checks that the latest toast is
        // still the send-success one, so no error toast has replaced it.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backend.requests(3, 5).isEmpty() && "验证码发送成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The check names the refused request by par_cmd 3 and cmd 5, next to the four digits
        // typed.
        JSONObject sent = backend.requests(3, 50).get(0).context();
        assertEquals(3, sent.getInt("par_cmd"));
        assertEquals(5, sent.getInt("cmd"));
        assertEquals("4321", sent.getString("validate_code"));
        assertTrue(check.isFinishing());
        // The replay carries the same phone, this time as tel.
        assertEquals("13800000001", backend.requests(3, 5).get(0).context().getString("tel"));
    }

    @Test
    public void shortOrExpiredCode_staysOnCheck() throws Exception {
        PayPasswordActivity pay = AccountSteps.openPayPassword("13800000001");
        ValidatecodeActivity check = demandCheck(pay);
        // res 0 on the check is what the client reports as an expired code.
        backend.put(3, 50, new JSONObject().put("res", 0));
        // Two digits are refused on the device: the toast appears synchronously and no 3/50 is
        // sent.
        type(check, R.id.code_edit, "43");
        click(check, R.id.next);
        assertEquals("请输入4位验证码", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests(3, 50).isEmpty());
        type(check, R.id.code_edit, "4321");
        click(check, R.id.next);
        waitForToast("验证码过期，请重新获取验证码！");
        // After a failed check the screen stays open, and 3/5 was sent once only (the original),
        // so nothing was replayed.
        assertTrue(!check.isFinishing());
        assertEquals(1, backend.requests(3, 5).size());
    }
}
