package garneRio.EduYunClient.support.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Camera intent for taking one photo; the photo's path is kept in ImageCache until the result
 * comes back.
 */
public class PhotoUtil {

    /** Path the last camera intent writes its photo to. */
    public static String ImageCache;

    /**
     * @return the camera intent writing to a new path (kept in ImageCache), or null when there is
     * no camera app
     */
    public static Intent getTakePhotoIntent(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return null;
        }
        // ImageCache changes only when a camera app exists. A null return leaves the previous path
        // in place. Being static, the path is lost if the process restarts before the result
        // arrives.
        ImageCache = FilePathUtil.getCameraPath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ImageCache)));
        return intent;
    }
}
