/*
 * Opens the back-facing camera (or camera 0 when none faces back) and attaches it to a
 * SurfaceHolder. It picks the preview size, focus mode and display orientation, then hands single
 * preview frames to a caller's Handler on request. Calls must run openDriver, then startPreview,
 * then requestPreviewFrame once per wanted frame; stopPreview and closeDriver undo these steps.
 * The camera, previewing flag and pending frame target are guarded by the instance monitor, which
 * the frame and focus callbacks also lock. When only plain auto focus is supported, a main-looper
 * Handler re-triggers focus every two seconds while previewing.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的相机：打开后置摄像头、配置预览并按需取一帧预览数据交给解码线程。
 * 没有可用摄像头或打开失败时 openDriver 抛出 IOException。
 */
@SuppressWarnings("deprecation")
public class CameraManager {

    /** 非连续对焦的相机每隔这段时间自动对焦一次 */
    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;
    /** 预览尺寸的面积上限，避免解码过慢 */
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    /**
     * The application context is kept, so the manager holds no reference to the caller's Activity.
     */
    private final Context context;
    private Camera camera;
    private boolean previewing;
    /**
     * True only when configure had to fall back to FOCUS_MODE_AUTO; startPreview then starts the
     * repeating focus task.
     */
    private boolean autoFocusLoop;
    /**
     * Holds the preview size the driver actually accepted, read back after setParameters and sent
     * as arg1/arg2 with every frame; it stays 0x0 if that read returns null.
     */
    private final Point previewSize = new Point();

    /**
     * One-shot frame target: requestPreviewFrame sets it, and a delivered frame or stopPreview
     * clears it, so each request produces at most one message.
     */
    private Handler previewHandler;
    private int previewMessage;

    /**
     * Bound to the main looper, so focus attempts always run on the main thread whichever thread
     * started the preview.
     */
    private final Handler focusHandler = new Handler(Looper.getMainLooper());

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler handler;
            int message;
            // The target is read and cleared under the lock so a concurrent requestPreviewFrame or
            // stopPreview cannot race it; a frame that arrives after stopPreview finds null and is
            // dropped.
            synchronized (CameraManager.this) {
                handler = previewHandler;
                message = previewMessage;
                previewHandler = null;
            }
            if (handler != null && data != null) {
                // The frame buffer itself goes out as the message object together with the stored
                // preview width and height.
                handler.obtainMessage(message, previewSize.x, previewSize.y, data).sendToTarget();
            }
        }
    };

    private final Runnable focusTask = new Runnable() {
        @Override
        public void run() {
            synchronized (CameraManager.this) {
                // This check runs under the lock, so a focus run still queued after stopPreview or
                // closeDriver does nothing.
                if (camera == null || !previewing || !autoFocusLoop) return;
                try {
                    // Each completion, whether or not focus succeeded, schedules the next attempt,
                    // so there is a pause of AUTO_FOCUS_INTERVAL_MS between attempts rather than a
                    // fixed rate.
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            scheduleFocus();
                        }
                    });
                } catch (RuntimeException e) {
                    // 对焦失败时稍后重试
                    scheduleFocus();
                }
            }
        }
    };

    public CameraManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * 打开后置摄像头（没有后置时用第一个）并把预览显示到 holder
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // A second call while the camera is open does nothing; to attach a different holder, call
        // closeDriver first.
        if (camera != null) return;
        int count = Camera.getNumberOfCameras();
        if (count <= 0) {
            throw new IOException("No camera available");
        }
        // Stays 0 when no camera faces back, so for example a device with only a front camera at
        // id 0 uses that camera.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        // Info is read again for the chosen id, because after a loop that found no back camera it
        // still describes the last camera examined.
        Camera.getCameraInfo(cameraId, info);
        Camera theCamera;
        try {
            theCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
        if (theCamera == null) {
            throw new IOException("Camera open failed");
        }
        // Any failure after open releases the camera so it does not stay locked, and runtime
        // exceptions are wrapped so callers only handle IOException.
        try {
            configure(theCamera, info);
            theCamera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            theCamera.release();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        // The field is assigned only after everything succeeded, so isOpen stays false when
        // opening fails.
        camera = theCamera;
    }

    private void configure(Camera theCamera, Camera.CameraInfo info) {
        Camera.Parameters parameters = theCamera.getParameters();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Camera.Size size = findBestPreviewSize(parameters, metrics.widthPixels, metrics.heightPixels);
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Reset on every open so the focus mode of an earlier camera does not carry over; if no
        // listed mode is supported, the driver default is kept and no loop runs.
        autoFocusLoop = false;
        if (focusModes != null) {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                autoFocusLoop = true;
            }
        }
        theCamera.setParameters(parameters);
        // Read back because the driver keeps its default size when findBestPreviewSize returned
        // null.
        Camera.Size actual = theCamera.getParameters().getPreviewSize();
        if (actual != null) {
            previewSize.set(actual.width, actual.height);
        }
        theCamera.setDisplayOrientation(getDisplayOrientation(info));
    }

    /**
     * 选宽高比最接近屏幕（按横向比较）的预览尺寸，比例相同时取较大的
     */
    private static Camera.Size findBestPreviewSize(Camera.Parameters parameters, int screenWidth, int screenHeight) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) return null;
        // The ratio is taken as long side over short side, so portrait and landscape screens
        // compare alike; Math.max(1, …) avoids division by zero. Example: 1080x2340 gives 2.1667.
        float screenRatio = (float) Math.max(screenWidth, screenHeight) / Math.max(1, Math.min(screenWidth, screenHeight));
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int pixels = size.width * size.height;
            // Sizes above 1920x1080 pixels are skipped, and so are zero-height sizes, which would
            // otherwise divide by zero in the ratio below.
            if (pixels > MAX_PREVIEW_PIXELS || size.height == 0) continue;
            float ratio = (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            float diff = Math.abs(ratio - screenRatio);
            // A new size must beat the best difference by more than 0.01; within 0.01 the larger
            // area wins. Example for screen ratio 2.1667: 1280x720 and 1920x1080 both differ by
            // 0.389, so 1920x1080 is kept, and 2340x1080 (2,527,200 pixels) is skipped as too
            // large.
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && pixels > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        // If every size was filtered out, the first supported size is used even though it exceeds
        // the limit.
        return best != null ? best : sizes.get(0);
    }

    private int getDisplayOrientation(Camera.CameraInfo info) {
        int degrees = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            switch (wm.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
                    break;
            }
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // A front camera's image is mirrored, so the rotations are added and then negated.
            // Example: sensor 270 and display rotation 0 give (360 - 270) % 360 = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Example: a back sensor at 90 with the display rotated 90 gives 0; adding 360 keeps the
        // value non-negative before the modulo.
        return (info.orientation - degrees + 360) % 360;
    }

    public synchronized void closeDriver() {
        // Preview is stopped first so the focus loop and any frame callback are cleared before the
        // camera is released.
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
            // The first focus runs at once; focusTask then reschedules itself.
            if (autoFocusLoop) {
                focusHandler.post(focusTask);
            }
        }
    }

    public synchronized void stopPreview() {
        // Removed unconditionally, so a queued focus run is cancelled even when preview was never
        // started.
        focusHandler.removeCallbacks(focusTask);
        if (camera != null && previewing) {
            try {
                // cancelAutoFocus may throw a RuntimeException; it is only logged so the preview
                // still stops.
                camera.cancelAutoFocus();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // The one-shot callback is cleared before stopping, so no frame is delivered
            // afterwards.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        // Any pending target is dropped, so a frame that arrives late delivers nothing.
        previewHandler = null;
    }

    /**
     * 取下一帧预览数据，以 message(what, arg1=宽, arg2=高, obj=byte[] NV21数据) 发给 handler
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        // Ignored while the camera is closed or not previewing; the handler then gets no message,
        // so the caller must ask again after startPreview.
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    private void scheduleFocus() {
        // Pending runs are removed first, so only one focus run is ever queued even if the
        // callback and the catch path both schedule.
        focusHandler.removeCallbacks(focusTask);
        focusHandler.postDelayed(focusTask, AUTO_FOCUS_INTERVAL_MS);
    }
}
