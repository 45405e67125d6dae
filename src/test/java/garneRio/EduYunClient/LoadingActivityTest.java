package garneRio.EduYunClient;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J-core-1: the launcher starts LoadingActivity; without a saved login it goes to LoginActivity,
 * with one it logs in with it and goes to HomeFragmentActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        StandIn.grantPermissions();
    }

    @Test
    public void noSavedLogin_goesToLogin() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, StandIn.launcherIntent()).setup().get();
        Intent next = StandIn.nextStarted(loading);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Command 3/1 is the login request; without a saved login none may be sent.
        assertTrue(backend.requests(3, 1).isEmpty());
    }

    @Test
    public void savedLogin_logsInAndGoesHome() throws Exception {
        final EduYunClientApp app = (EduYunClientApp) RuntimeEnvironment.getApplication();
        BaseData baseData = BaseData.getInstance(app);
        baseData.setAccount("13800000002");
        // The password is saved as its MD5 hash, the same form that login sends as pwd.
        baseData.SaveAccount(EduYunClientApp.MD5Encrypt("123456"));
        TcpClient.saveToken(app, "token-20002");

        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, StandIn.launcherIntent()).setup().get();
        // Login runs on the app's network threads, so the looper is driven until the app reports
        // being logged in before the next screen is checked.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getLoginStatus();
            }
        });
        Intent next = StandIn.nextStarted(loading);
        assertEquals(HomeFragmentActivity.class.getName(), next.getComponent().getClassName());
        List<BackendStandIn.Request> logins = backend.requests(3, 1);
        assertEquals(1, logins.size());
        // The account travels in the request's context, while the token is a field of the packet
        // itself.
        assertEquals("13800000002", logins.get(0).context().getString("user"));
        assertEquals("token-20002", logins.get(0).packet.getString("token"));
        // The uid and user_type come from the backend's reply for this account, not from anything
        // saved on the device.
        assertEquals(20002, baseData.uid);
        assertEquals(1, baseData.getIdentity().user_type);
    }
}
