package garneRio.EduYunClient.support.util;

import android.content.Context;

import java.io.File;

/**
 * Named folders under the app's local folder (FilePathUtil.getLocalPath). Every getter creates its
 * folder. getImagePath ends with a separator, since callers append bare file names to it.
 */
public class LocalCacheUtil {

    public static String getLocalPath(Context context) {
        return FilePathUtil.getLocalPath(context);
    }

    public static String getAdvertPath(Context context) {
        return folder(context, "advert");
    }

    public static String getLiveAdvertPath(Context context) {
        return folder(context, "liveadvert");
    }

    public static String getImagePath(Context context) {
        // Only this getter ends with a separator. Join the other folders' paths with
        // File.separator.
        return folder(context, "image") + File.separator;
    }

    public static String getVoicePath(Context context) {
        return folder(context, "voice");
    }

    public static String getVideoPath(Context context) {
        return folder(context, "video");
    }

    public static String getGiftImagePath(Context context) {
        return folder(context, "gift");
    }

    /**
     * Deletes a file, or a folder with everything in it.
     * @return true when nothing is left
     */
    public static boolean deleteDir(File file) {
        // A null or missing file counts as already deleted.
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children's results are ignored. Any child left behind makes the folder's own
                    // delete fail, so the method returns false.
                    deleteDir(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Deletes the update packages (.apk) left in the download folder by an earlier update.
     */
    public static void deleteApkCache(Context context) {
        // listFiles gives null when the folder is missing or unreadable.
        File[] files = FileCacheUtil.getDownloadDir(context).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Lower-casing lets ".APK" match too.
            if (f.isFile() && f.getName().toLowerCase().endsWith(".apk")) {
                f.delete();
            }
        }
    }

    private static String folder(Context context, String name) {
        File dir = new File(FilePathUtil.getLocalPath(context), name);
        if (!dir.exists()) {
            // A failed mkdirs is not reported. The path is returned anyway.
            dir.mkdirs();
        }
        return dir.getPath();
    }
}
