package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App folders: local data under the app's external files folder (internal files folder when there
 * is no external storage), temp and video cache under the cache folder, camera pictures under
 * DCIM/Camera. Every getter creates its folder.
 */
public class FilePathUtil {

    /**
     * @return a new file path for a camera picture, "DCIM/Camera/IMG_yyyyMMdd_HHmmss.jpg"
     */
    public static String getCameraPath() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        mkdirs(dir);
        // Names have one-second resolution: two calls within the same second return the same path.
        // Locale.US keeps the digits ASCII.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        return new File(dir, name).getPath();
    }

    public static String getLocalPath(Context context) {
        // This is null when external storage is not available.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        mkdirs(dir);
        return dir.getPath();
    }

    public static String getTempPath(Context context) {
        File dir = new File(context.getCacheDir(), "temp");
        mkdirs(dir);
        return dir.getPath();
    }

    public static String getVideoCachePath(Context context) {
        File dir = new File(context.getCacheDir(), "video");
        mkdirs(dir);
        return dir.getPath();
    }

    /**
     * Creates the file (and its missing parent folders) if it does not exist yet.
     * @return true when the file exists afterwards
     */
    public static boolean makeFile(File file) {
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            mkdirs(parent);
        }
        try {
            // createNewFile returns false when the file appeared meanwhile; exists() then still
            // reports success.
            return file.createNewFile() || file.exists();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the bitmap to path, as PNG for a ".png" path and as JPEG otherwise.
     * @return true when the file was written
     */
    public static boolean saveImage(Bitmap bitmap, String path) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // This also creates missing parent folders; the empty file is overwritten below.
        if (!makeFile(file)) {
            return false;
        }
        // The suffix check ignores case, so ".PNG" is also saved as PNG.
        Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 applies to JPEG only; PNG output ignores it.
            boolean ok = bitmap.compress(format, 90, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void mkdirs(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }
}
