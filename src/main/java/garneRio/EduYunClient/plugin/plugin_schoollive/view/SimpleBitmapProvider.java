/*
 * Supplies the GIF decoder with plain allocations and keeps no pool: each obtain call creates a
 * new bitmap or array of the requested size, releasing a bitmap recycles it, and released arrays
 * are left for garbage collection.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.view;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

final class SimpleBitmapProvider implements GifDecoder.BitmapProvider {
    @NonNull
    @Override
    public Bitmap obtain(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public void release(Bitmap bitmap) {
        bitmap.recycle();
    }

    @Override
    public byte[] obtainByteArray(int size) {
        return new byte[size];
    }

    @Override
    public void release(byte[] bytes) {
    }

    @Override
    public int[] obtainIntArray(int size) {
        return new int[size];
    }

    @Override
    public void release(int[] ints) {
    }
}
