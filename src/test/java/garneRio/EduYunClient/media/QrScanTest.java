/*
 * Drives CaptureActivity's pick-a-picture path under Robolectric. picture() draws a QR matrix, or
 * nothing, into a PNG in the app cache. scan() starts the capture screen with a task number, taps
 * the album button and hands the file back as the ACTION_PICK result. The screen's outcome (a
 * finished result, a started screen or an alert) arrives only after that result is handed back, so
 * each test polls with StandIn.waitFor rather than asserting at once.
 */
package garneRio.EduYunClient.media;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolSearchResultActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.CaptureActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A QR code picked from a picture is decoded; task 6 (the web page's scanQRCode) returns
 * the raw text to its caller; a picture without a code is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    /** A PNG file holding text as a QR code (blank when text is null), made with zxing on the host JVM. */
    static File picture(String text) throws Exception {
        // QRCodeWriter returns a matrix at least this many pixels wide and high, so every x and y
        // below 300 indexes into it.
        int size = 300;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        // A null text leaves matrix null, which makes every pixel below white: a blank picture for
        // the no-code case.
        BitMatrix matrix = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                // Set modules become black (0x000000) and everything else white; TYPE_INT_RGB has
                // no alpha, so plain RGB ints are enough.
                image.setRGB(x, y, matrix != null && matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // System.nanoTime in the name keeps files from successive calls apart in the shared cache
        // directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr_" + System.nanoTime() + ".png");
        // ImageIO encodes the PNG on the host JVM rather than through android.graphics.Bitmap, so
        // the bytes on disk are a complete PNG file the screen can read back.
        ImageIO.write(image, "png", file);
        return file;
    }

    private CaptureActivity scan(int task, File file) throws Exception {
        StandIn.backend();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);
        // The task number travels under the "IntentData" extra and decides what the screen does
        // with the decoded text: task 6 returns it to the caller, task 2 looks up a school.
        start.putExtra("IntentData", task);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, start).setup().get();
        StandIn.tap(capture.findViewById(R.id.capture_select_picture));
        // The album button must start an ACTION_PICK for result; the assert stops the test before
        // a result is fed back to some other request.
        ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Feeds the picked file back as a file Uri with RESULT_OK, as a gallery would, which sets
        // off the decode.
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return capture;
    }

    @Test
    public void pictureCode_returnsRawText_forTask6() throws Exception {
        // Under task 6 the decoded text is expected back unchanged in the result intent.
        final CaptureActivity capture = scan(CaptureActivity.TASK_SCAN_RESULT, picture("https://example.invalid/sign?id=42"));
        // isFinishing turns true once the screen has set its result and closed, so the result code
        // and intent are only read after that.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return capture.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("https://example.invalid/sign?id=42", shadowOf(capture).getResultIntent().getStringExtra("IntentData"));
    }

    /** A school's code (task 2) opens the school found by 20/26, also when the reply gives no owner list. */
    @Test
    public void schoolCode_withoutOwnerList_opensSchool() throws Exception {
        // The code text carries school id 101, which has to match the id in the 20/26 reply queued
        // next.
        final CaptureActivity capture = scan(CaptureActivity.TASK_SCAN_SCHOOL, picture("school_id=101"));
        // The reply is a bare array of schools holding only id, name and address, the case with no
        // owner list.
        BackendStandIn.shared().put(20, 26, new JSONArray("[{\"id\":101,\"name\":\"实验小学\",\"address\":\"城关路1号\"}]"));
        StandIn.waitFor(() -> capture.isFinishing());
        // Takes the screen the capture started, so its views can be read.
        ClassEnterSchoolSearchResultActivity school = StandIn.follow(capture);
        // The id is shown as "No." followed by the number from the reply: 101 gives "No.101".
        assertEquals("No.101", ((TextView) school.findViewById(R.id.class_school_search_result_id)).getText().toString());
    }

    @Test
    public void pictureWithoutCode_isReported() throws Exception {
        // A blank picture under task 6 must end in the alert dialog rather than a result.
        scan(CaptureActivity.TASK_SCAN_RESULT, picture(null));
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both checks are needed, because getLatestDialog is null until any dialog has
                // been shown.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // A null message view becomes a null actual value, so the assert below fails with a
        // readable message instead of a NullPointerException.
        android.widget.TextView message = (android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.capture_alert_dialog_message);
        assertEquals("未识别到二维码", message == null ? null : message.getText().toString());
    }
}
