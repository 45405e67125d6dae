/*
 * Robolectric tests of LoadingActivity, run against the StandIn backend. Each test builds the
 * activity from the launcher intent and reads which screen it opened next. The tests check whether
 * a request of the (3, 1) kind reached the backend and what the login stored in BaseData. setUp
 * creates a fresh backend and grants permissions before each test, so no test depends on another's
 * state.
 */
package garneRio.EduYunClient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher starts LoadingActivity; without a saved login it goes to LoginActivity,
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
        // With no saved account, no request of the (3, 1) kind reaches the backend; that is the
        // request the saved-login test reads the user and token from.
        assertTrue(backend.requests(3, 1).isEmpty());
    }

    @Test
    public void savedLogin_logsInAndGoesHome() throws Exception {
        final EduYunClientApp app = (EduYunClientApp) RuntimeEnvironment.getApplication();
        BaseData baseData = BaseData.getInstance(app);
        baseData.setAccount("13800000002");
        // The account is saved with the MD5 of the password, next to a token saved separately, as
        // if a login had happened before.
        baseData.SaveAccount(EduYunClientApp.MD5Encrypt("123456"));
        TcpClient.saveToken(app, "token-20002");

        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, StandIn.launcherIntent()).setup().get();
        // Waits until the app reports logged in, since the login reply is handled asynchronously
        // and the next screen is only started after it.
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
        assertEquals("13800000002", logins.get(0).context().getString("user"));
        // The saved token, not the password, is what the request sends.
        assertEquals("token-20002", logins.get(0).packet.getString("token"));
        assertEquals(20002, baseData.uid);
        assertEquals(1, baseData.getIdentity().user_type);
    }

    @Test
    public void advertisementTapped_opensNextScreenOnce() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 40x60 PNG is uploaded so the image cache has something it can decode.
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final String image = StandIn.upload(backend, "/ad/start.png", png.toByteArray());
        // The backend's start-advertisement reply points at the uploaded image.
        backend.putPath("api/Comm/GetStartAdvertisement.aspx", new JSONObject("{\"status\":1,\"version\":1,"
                + "\"advertisement\":[{\"image_url\":\"" + image + "\",\"module\":1,\"original_id\":7}]}"));

        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, StandIn.launcherIntent()).setup().get();
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FileCacheForImage.getInstance(RuntimeEnvironment.getApplication()).getBitmap(image) != null;
            }
        });
        // Gives background work a moment to finish, then runs whatever it posted to the main
        // thread before the clock is advanced.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.advance(2000);
        // After 2 seconds with the advertisement shown, the jump text is visible.
        assertEquals(View.VISIBLE, loading.findViewById(R.id.jump_text).getVisibility());

        StandIn.tap(loading.findViewById(R.id.load_layout));
        assertEquals(LoginActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        // Advancing past the timer after the tap starts no second activity, so the screen opens
        // once.
        StandIn.advance(3000);
        assertNull(shadowOf(loading).getNextStartedActivity());
    }
}
