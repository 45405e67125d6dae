/*
 * Checks the version lookup that runs when a screen resumes. The backend path
 * Version.svc/Version/0 answers whether an update is needed, and a true answer shows UpdateDialog
 * with the version and the change text. Confirming the dialog downloads the package from
 * download_url and starts an ACTION_VIEW install intent for the saved file. setUp clears
 * UpdateData so an answer left by an earlier test cannot decide this one. The no-update test waits
 * for UpdateData to become valid before checking that no dialog appeared.
 */
package garneRio.EduYunClient.account;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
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
        UpdateData.clean();
    }

    /** The package the backend serves for download (stored in the stand-in as an upload would be). */
    private String storeApk() throws Exception {
        // Returns the value the version reply hands out as download_url for these bytes.
        return StandIn.upload(backend, "/apk/app-2.0.0.apk", "PK-apk-bytes".getBytes("UTF-8"));
    }

    @Test
    public void newerVersion_dialogThenDownloadAndInstall() throws Exception {
        String apk = storeApk();
        // putPath sets a reply by path rather than by the two-number code the other requests use.
        backend.putPath("Version.svc/Version/0", new JSONObject().put("need_update", true).put("version", "2.0.0")
                .put("context", "修正问题").put("download_url", apk).put("is_mandatory", false));
        HomeFragmentActivity home = StandIn.login("13800000001");
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both checks are needed, because the latest dialog could be of another kind, or
                // created but not yet showing.
                return ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(((android.widget.TextView) dialog.findViewById(R.id.version_pop_title_text)).getText()).contains("2.0.0"));
        android.widget.TextView change = dialog.findViewById(R.id.version_pop_update_info_content_text);
        assertEquals("修正问题", change.getText().toString());
        // A height above zero shows the change text was laid out with room, not just set.
        assertTrue("the change text is shown", change.isShown() && change.getHeight() > 0);
        boolean asked = false;
        // Any request whose path starts with the version path counts, so a suffix after it still
        // matches.
        for (BackendStandIn.Request request : backend.requests()) {
            asked |= request.path.startsWith("Version.svc/Version/0");
        }
        assertTrue(asked);

        final Application app = RuntimeEnvironment.getApplication();
        // Lets the app request package installs, so the download can go on to the install intent.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        StandIn.tap(dialog.findViewById(R.id.version_pop_update_info_comfirm_button));
        // A one-slot array lets the anonymous Callable keep the intent; other started activities
        // are read and passed over until an ACTION_VIEW appears.
        final Intent[] install = new Intent[1];
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                    install[0] = next;
                }
                return install[0] != null;
            }
        });
        // The MIME type marks the intent as an Android package install.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The data Uri points at a file that exists, showing the download was saved before the
        // install was started.
        assertTrue(new java.io.File(install[0].getData().getPath()).exists());
    }

    @Test
    public void noNewerVersion_noDialog() throws Exception {
        backend.putPath("Version.svc/Version/0", new JSONObject().put("need_update", false));
        StandIn.login("13800000001");
        // Waiting until UpdateData is valid shows the reply was processed, so a missing dialog
        // means none was offered, not that the answer was still pending.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UpdateData.isValid();
            }
        });
        assertTrue(!UpdateData.NeedUpdate());
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof UpdateDialog));
    }
}
