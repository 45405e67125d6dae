// Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif): the library's native GIF decoder
// (libpl_droidsonroids_gif.so) cannot be loaded on this JVM, so its classes the app uses are replaced here.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows the image given as decoded by {@link BitmapFactory} (for a GIF, its first frame); a source
 * that cannot be decoded throws IOException, as the library does for a bad GIF. There are no
 * frames to play: start() runs one loop of {@link #LOOP_DURATION_MS}, after which the animation
 * stops and the listeners get onAnimationCompleted on the main thread. stop() ends the loop
 * without telling them; reset() starts the loop (and the loop count) over.
 */
public class GifDrawable extends BitmapDrawable {

    /** How long one loop of the (single-frame) animation lasts. */
    private static final long LOOP_DURATION_MS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Starts false, so nothing runs until start(); the library's drawable animates from creation.
     */
    private volatile boolean mIsRunning;
    private int mLoopNumber;

    private final Runnable mLoopEnd = new Runnable() {
        @Override
        public void run() {
            mIsRunning = false;
            int completed = mLoopNumber++;
            for (AnimationListener listener : mListeners) {
                listener.onAnimationCompleted(completed);
            }
        }
    };

    public GifDrawable(File file) throws IOException {
        this(file.getPath());
    }

    public GifDrawable(String filePath) throws IOException {
        super((Resources) null, checked(BitmapFactory.decodeFile(filePath), filePath));
    }

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        super(res, checked(BitmapFactory.decodeResource(res, id), "resource 0x" + Integer.toHexString(id)));
    }

    private static Bitmap checked(Bitmap bitmap, String source) throws IOException {
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + source);
        }
        return bitmap;
    }

    public void start() {
        if (mIsRunning) {
            return;
        }
        mIsRunning = true;
        mHandler.postDelayed(mLoopEnd, LOOP_DURATION_MS);
    }

    public void stop() {
        mIsRunning = false;
        mHandler.removeCallbacks(mLoopEnd);
    }

    public void reset() {
        mLoopNumber = 0;
        if (mIsRunning) {
            mHandler.removeCallbacks(mLoopEnd);
            mHandler.postDelayed(mLoopEnd, LOOP_DURATION_MS);
        }
    }

    public void addAnimationListener(AnimationListener listener) {
        mListeners.add(listener);
    }
}
