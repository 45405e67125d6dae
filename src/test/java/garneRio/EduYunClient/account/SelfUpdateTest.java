/*
 * Robolectric tests of the in-app update check. Each test registers a reply for the
 * "Version.svc/Version/0" path on the backend object, then either logs in or builds the home
 * screen by hand, and checks the dialog and the intents the app starts. A fresh backend and a
 * cleared UpdateData before each test keep one test's version result out of the next. The helpers
 * updateDialog and started poll through StandIn.waitFor until the wanted dialog or intent shows
 * up, then return it. The install tests switch the package manager's "can request package
 * installs" flag, which picks between the install intent and the unknown-sources settings screen.
 */
package garneRio.EduYunClient.account;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.login.LoginActivity;
import garneRio.EduYunClient.update.UpdateData;
import garneRio.EduYunClient.update.UpdateDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A screen's resume asks the backend for the version; a newer one offers the update, which downloads and installs. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        // Clearing here lets the wait on UpdateData.isValid() in noNewerVersion_noDialog reflect
        // this test's own version check.
        UpdateData.clean();
    }

    /** The package the backend serves for download (stored in the stand-in as an upload would be). */
    private String storeApk() throws Exception {
        // The returned string becomes download_url in offerUpdate, so the package the dialog
        // downloads is these bytes, served by the backend object.
        return StandIn.upload(backend, "/apk/app-2.0.0.apk", "PK-apk-bytes".getBytes("UTF-8"));
    }

    /** The backend offers version 2.0.0 (修正问题), not mandatory, downloading from the stand-in. */
    private void offerUpdate() throws Exception {
        // The reply must be registered before any screen resumes, because the version request is
        // made on resume; is_mandatory false gives the dialog its non-mandatory form.
        backend.putPath("Version.svc/Version/0", new JSONObject().put("need_update", true).put("version", "2.0.0")
                .put("context", "修正问题").put("download_url", storeApk()).put("is_mandatory", false));
    }

    /** Waits for the update dialog a screen's resume shows, and returns it. */
    private static Dialog updateDialog() throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed: the latest dialog may be some other dialog, or an
                // UpdateDialog that is not showing yet.
                return ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the app to start an activity with action, and returns its intent. */
    private static Intent started(final String action) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous Callable pass the matching intent back out to
        // this method.
        final Intent[] started = new Intent[1];
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes each intent it returns, so intents with other
                // actions are read and dropped while polling.
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && action.equals(next.getAction())) {
                    started[0] = next;
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    @Test
    public void newerVersion_dialogThenDownloadAndInstall() throws Exception {
        offerUpdate();
        HomeFragmentActivity home = StandIn.login("13800000001");
        Dialog dialog = updateDialog();
        assertTrue(String.valueOf(((android.widget.TextView) dialog.findViewById(R.id.version_pop_title_text)).getText()).contains("2.0.0"));
        android.widget.TextView change = dialog.findViewById(R.id.version_pop_update_info_content_text);
        assertEquals("修正问题", change.getText().toString());
        // Checking isShown and a height above zero proves the text is laid out and visible, not
        // just set on a hidden view.
        assertTrue("the change text is shown", change.isShown() && change.getHeight() > 0);
        boolean asked = false;
        // asked turns true if any recorded request path starts with the version path; a prefix
        // match still counts paths carrying a suffix.
        for (BackendStandIn.Request request : backend.requests()) {
            asked |= request.path.startsWith("Version.svc/Version/0");
        }
        assertTrue(asked);

        final Application app = RuntimeEnvironment.getApplication();
        // Allowing installs before the tap sends the confirm button down the direct-install path;
        // the next test sets false to reach the settings screen instead.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        StandIn.tap(dialog.findViewById(R.id.version_pop_update_info_comfirm_button));
        Intent install = started(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data must name a file that exists on disk, which shows the download
        // finished before the install was started.
        assertTrue(new java.io.File(install.getData().getPath()).exists());
    }

    /** Installing unknown apps is not yet allowed: its Settings screen opens, and back from it allowed, the update installs. */
    @Test
    public void newerVersion_installNotYetAllowed_opensItsSettingsThenInstalls() throws Exception {
        offerUpdate();
        LoginActivity login = StandIn.loginScreen("13800000001");
        // Setting the frame delay to zero removes Robolectric's wait between Choreographer frames,
        // so the hand-built home screen lays out without the clock being moved.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        // The activity is built from the intent the login screen started, not through
        // StandIn.login, so the test keeps its controller and can pause and resume it later.
        ActivityController<HomeFragmentActivity> home =
                Robolectric.buildActivity(HomeFragmentActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        StandIn.tap(updateDialog().findViewById(R.id.version_pop_update_info_comfirm_button));

        Intent settings = started(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);// the user allows it there
        // Pausing and resuming stands in for coming back from the settings screen; now that
        // installs are allowed, the test expects the install intent to follow.
        home.pause().resume();
        assertEquals("application/vnd.android.package-archive", started(Intent.ACTION_VIEW).getType());
    }

    @Test
    public void noNewerVersion_noDialog() throws Exception {
        backend.putPath("Version.svc/Version/0", new JSONObject().put("need_update", false));
        StandIn.login("13800000001");
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once a version reply has been stored; only then do the two
                // assertions below mean that no update was offered.
                return UpdateData.isValid();
            }
        });
        assertTrue(!UpdateData.NeedUpdate());
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof UpdateDialog));
    }
}
