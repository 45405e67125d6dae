/*
 * Decodes an image file on a worker thread and hands the drawable back on the main thread. Callers
 * build it with the target view, a sign value, the file path, a listener and a size, then call
 * start. run picks GIF or bitmap decoding and posts the result only while the view is still
 * reachable.
 */
package garneRio.EduYunClient.util;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifDrawable;

import garneRio.EduYunClient.support.inf.onDecodeDrawableListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileTypeUtil;

/**
 * 子线程中解码
 */
public class DecodeDrawablesUtil extends Thread {

    /**
     * Passed back unchanged to the listener along with the decoded drawable.
     */
    private int sign;
    /**
     * Weak so a pending decode does not keep the view in memory; the view is checked before
     * posting and again on the main thread, since it may be collected in between.
     */
    private WeakReference<ImageView> viewReference;
    private String path;
    private onDecodeDrawableListener listener;
    private int expect_size;

    public DecodeDrawablesUtil(ImageView view, int sign, String path, onDecodeDrawableListener listener, int expect_size) {
        viewReference = new WeakReference<>(view);
        this.sign = sign;
        this.path = path;
        this.listener = listener;
        this.expect_size = expect_size;
    }

    @Override
    public void run() {
        Drawable result_drawable = null;
        if (FileTypeUtil.isGifFile(path)) {
            try {
                result_drawable = new GifDrawable(new File(path));
            } catch (IOException e) {
                // A GIF that fails to load leaves the drawable null, so the listener is not called
                // at all.
                e.printStackTrace();
            }
        } else {
            // Non-GIF files are decoded with expect_size as both the width and the height limit.
            result_drawable = new BitmapDrawable(FileCacheForImage.decodeStream(path, expect_size, expect_size));
        }
        if (listener != null && result_drawable != null && viewReference.get() != null) {
            final Drawable finalDrawable = result_drawable;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = viewReference.get();
                    if (imageView != null) {
                        listener.result(imageView, sign, finalDrawable);
                    }
                }
            });
        }
    }
}
