package garneRio.EduYunClient.plugin.plugin_schoollive.view;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

/**
 * GIF 帧解码所用的内存来源。
 * <p>
 * Frames themselves are decoded by android-gif-drawable (GifDrawable); this holds only the
 * contract through which frame bitmaps and work arrays are obtained and given back, so a pooling
 * provider can stand in for plain allocation (SimpleBitmapProvider).
 */
public final class GifDecoder {

    /**
     * Not instantiable; the class only holds the provider contract.
     */
    private GifDecoder() {
    }

    public interface BitmapProvider {
        /**
         * Returns a bitmap of exactly width x height in the given config.
         */
        @NonNull
        Bitmap obtain(int width, int height, Bitmap.Config config);

        /**
         * Gives back a bitmap obtained from obtain; it must not be used afterwards.
         */
        void release(Bitmap bitmap);

        /**
         * Each array obtained here is given back through the matching release overload and is not
         * used afterwards.
         */
        byte[] obtainByteArray(int size);

        void release(byte[] bytes);

        int[] obtainIntArray(int size);

        void release(int[] ints);
    }
}
