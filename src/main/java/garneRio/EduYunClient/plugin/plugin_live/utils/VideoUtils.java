package garneRio.EduYunClient.plugin.plugin_live.utils;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import garneRio.EduYunClient.plugin.plugin_live.cursors.loadercallbacks.PhotoDirLoaderCallbacks;

/**
 * 视频相关工具：扫描本机视频、检测摄像头是否可用
 */
public class VideoUtils {
    /**
     * A fixed id, so each restartLoader replaces the previous video scan of the same activity.
     */
    private static final int LOADER_VIDEO = 0;

    /**
     * Scans the device's videos; the list of VideoBean is sent to handler as msg.obj. The scan is
     * run again on every call, so a new video shows up when the screen comes back.
     */
    public static void getVideoDirs(FragmentActivity activity, Bundle args, Handler handler) {
        activity.getSupportLoaderManager().restartLoader(LOADER_VIDEO, args,
                new PhotoDirLoaderCallbacks(activity, handler));
    }

    /**
     * Whether the camera can be opened (it may be in use, missing, or refused by the user).
     */
    @SuppressWarnings("deprecation")
    public static boolean isCameraCanUse() {
        // The camera is released in finally on every path, so the check never keeps it from the
        // caller.
        Camera camera = null;
        try {
            camera = Camera.open();
            if (camera == null) {
                return false;
            }
            // Some systems only refuse access when the parameters are used.
            camera.setParameters(camera.getParameters());
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
