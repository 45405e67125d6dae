/*
 * Follows one photo request from page to upload. The device is given a camera and a resolvable
 * capture app, and the classroom-test page is opened and finished by hand. The page's
 * takePhotoForJS call is fed in as a bridge queue. The test then plays the camera app: it writes
 * an 8×6 JPEG to the EXTRA_OUTPUT path of the started intent and returns RESULT_OK. Finally it
 * waits for the showImage call, whose JSON names the uploaded object, and that object must exist
 * in the backend under folder 101.
 */
package garneRio.EduYunClient.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.webView.WebViewActivity;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An H5 page asks for a photo (takePhotoForJS): the camera app is started with the file
 * PhotoUtil names, the picture it writes there is uploaded to the school's message folder on OSS,
 * and the page is handed its name (showImage). The page's side of the bridge is played as in
 * WebBridgeTest.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPhotoTest {
    @Test
    public void pageTakesPhoto_pictureUploadedAndNameGivenToPage() throws Exception {
        BackendStandIn backend = StandIn.backend();
        // the device has a camera and a camera app
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        // Without this resolve info, ACTION_IMAGE_CAPTURE resolves to no app on this device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);

        HomeFragmentActivity home = StandIn.login("13800000001");
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.CLASSROOM_TEST);
        WebViewActivity web = StandIn.follow(home);
        final BridgeWebView view = (BridgeWebView) web.findViewById(R.id.base_webview);
        StandIn.waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageFinished(view, shadowOf(view).getLastLoadedUrl());

        String queue = new JSONArray().put(new JSONObject().put("handlerName", "takePhotoForJS")
                .put("data", new JSONObject().put("uploadUrl", "101").toString())).toString();
        assertTrue(client.shouldOverrideUrlLoading(view, "yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8")));

        Intent camera = shadowOf(web).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The camera app would create the directory, so the test makes it before writing.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The bitmap is 8 wide and 6 high; these sizes show up in the uploaded name.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data intent is null because the picture is already in the file the app named.
        shadowOf(web).receiveResult(camera, Activity.RESULT_OK, null);

        // The upload runs asynchronously, so the test polls for the showImage load.
        StandIn.waitFor(() -> {
            String url = shadowOf(view).getLastLoadedUrl();
            return url != null && url.startsWith("javascript: showImage(");
        });
        String url = shadowOf(view).getLastLoadedUrl();
        String quoted = url.substring(url.indexOf('(') + 1, url.lastIndexOf(')'));
        // showImage gets a quoted string holding a JSON array, so it is unquoted first and then
        // parsed.
        JSONArray images = new JSONArray((String) new org.json.JSONTokener(quoted).nextValue());
        String name = images.getJSONObject(0).getString("name");
        // "_6_8" is the height 6 followed by the width 8 of the bitmap written above.
        assertTrue(name, name.startsWith("oss-") && name.contains("_6_8"));
        assertNotNull(backend.object("eduyunclient/upload_mes_img/101/" + name));
    }
}
