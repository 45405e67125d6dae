package garneRio.EduYunClient.support.util;

import android.graphics.Bitmap;

/**
 * File helpers; saving is done by FilePathUtil.
 */
public class FileUtil {

    /**
     * Writes the bitmap to path (PNG for a ".png" path, JPEG otherwise), creating missing folders.
     * @return true when the file was written
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // The result and file format come entirely from FilePathUtil.saveImage. This method adds
        // nothing.
        return FilePathUtil.saveImage(bitmap, path);
    }
}
