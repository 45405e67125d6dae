/*
 * Checks the login screen's WeChat button on a device without WeChat. The button is found by its
 * visible text and tapped, and open is pressed in the confirmation dialog. The test then asserts
 * the weixin_no toast, that no activity was started, and that nothing the backend received carried
 * a command packet.
 */
package garneRio.EduYunClient.account;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.ui.login.LoginActivity;

import static garneRio.EduYunClient.account.AccountSteps.click;
import static garneRio.EduYunClient.account.AccountSteps.tapInLatestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat login: the login screen's WeChat button asks before opening WeChat; with no
 * WeChat app on the device (the real SDK finds none here) the user is told and nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        StandIn.grantPermissions();
    }

    @Test
    public void weChatButton_noWeChatApp_toldAndNothingSent() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the WeChat button says what it does
        TextView weChat = StandIn.withText(login.getWindow().getDecorView(), "微信登录");
        // The view holding the text must be the clickable button itself, not a label beside it.
        assertSame(login.findViewById(R.id.iv_weixin), weChat);
        click(login, R.id.iv_weixin);
        tapInLatestDialog(login.getString(R.string.open));
        assertEquals(login.getString(R.string.weixin_no), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // requests() lists everything the backend received. Plain HTTP calls have a null packet,
        // so any non-null packet would mean a server command was sent.
        for (BackendStandIn.Request request : backend.requests()) {
            assertNull(request.toString(), request.packet);//只有版本检查，没有服务器命令
        }
    }
}
