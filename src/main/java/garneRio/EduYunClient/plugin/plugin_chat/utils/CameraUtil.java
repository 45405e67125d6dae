/*
 * Launches the system camera so it writes a photo to a timestamped file in the app's image cache.
 * The chosen path is kept in a static field, so the caller can read it back with getCameraPath
 * when the activity result arrives.
 */
package garneRio.EduYunClient.plugin.plugin_chat.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.LocalCacheUtil;

public class CameraUtil {

    public static void takePhoto(ChatActivity activity, int takePhotoRequestCode) {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                long time = System.currentTimeMillis();
                // The path is the cache image directory, then the current milliseconds, then
                // ".jpg"; for example, time 12345 gives "<dir>12345.jpg". It is stored before the
                // camera starts so the result handler can find it.
                sCURRENT_PHOTO_PATH = LocalCacheUtil.getImagePath(activity) + time + ".jpg";
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(sCURRENT_PHOTO_PATH)));
                activity.startActivityForResult(intent, takePhotoRequestCode);
            } else {
                HostImpl.getHostInterface(activity).showMessage("请确认已经插入SD卡");
            }
        } catch (Exception e) {
            e.printStackTrace();
            HostImpl.getHostInterface(activity).showMessage("没有找到照相机");
        }

    }

    private static String sCURRENT_PHOTO_PATH;

    /**
     * Returns the path from the latest takePhoto call, or null before any call; each new call
     * overwrites it.
     */
    public static String getCameraPath() {
        return sCURRENT_PHOTO_PATH;
    }

}
