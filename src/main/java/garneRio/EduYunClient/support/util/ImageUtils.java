package garneRio.EduYunClient.support.util;

import android.graphics.Bitmap;

/**
 * Picture decoding; the work is done by FileCacheForImage.
 */
public class ImageUtils {

    /**
     * Decodes the file scaled down to about width x height (a 0 side is not limited); see
     * FileCacheForImage.decodeStream.
     */
    public static Bitmap decodeStream(String path, int width, int height) {
        // Same arguments and result as FileCacheForImage.decodeStream. No further scaling is done
        // here.
        return FileCacheForImage.decodeStream(path, width, height);
    }
}
