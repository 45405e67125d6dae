package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image loader. An http(s) URL is downloaded (HTTP GET on a worker thread) into the download cache
 * of FileCacheUtil, under the same file name that FileCacheUtil.getDownloadFilePath gives for the
 * URL; anything else is taken as a local file path ("file://" allowed). The file is decoded
 * scaled down to the view's size, kept in a memory cache under the URL or path, and handed to the
 * listener on the main thread. Requests for a URL that is already loading wait for that load.
 */
public class FileCacheForImage {

    private static final int LOAD_THREADS = 3;
    private static final int PLACEHOLDER_COLOR = 0xffdddedf;

    private static FileCacheForImage instance;

    private static final ExecutorService LOAD_THREAD = Executors.newFixedThreadPool(LOAD_THREADS);
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /** The last URL or path requested for each view; SimpleDownCaCheListener only draws that one. */
    private static final Map<View, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<View, String>());

    private final Context mContext;
    private final LruCache<String, Bitmap> mMemoryCache;
    /** Keys whose cached bitmap was decoded at full size, so a bigger view can't get more. */
    private final Set<String> mFullSize = Collections.synchronizedSet(new HashSet<String>());
    /** Loads running, with the requests waiting for each. Guarded by itself. */
    private final Map<String, List<Request>> mLoading = new HashMap<>();

    private FileCacheForImage(Context context) {
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                mFullSize.remove(key);
            }
        };
    }

    public static synchronized FileCacheForImage getInstance(Context context) {
        if (instance == null) {
            instance = new FileCacheForImage(context);
        }
        return instance;
    }

    /**
     * @return the bitmap in the memory cache for this URL or path, or null
     */
    public Bitmap getBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap bitmap = mMemoryCache.get(url);
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    /**
     * @return the cache file name for the URL: MD5 of the URL plus its suffix
     */
    public String UrltoName(String url) {
        return FileCacheUtil.fileNameOf(url);
    }

    void clearMemory() {
        mMemoryCache.evictAll();
        mFullSize.clear();
    }

    // ------------------------------------------------------------------------------ loading

    /**
     * Shows the image in the view: the options' loading drawable first, the bitmap when loaded,
     * the failure drawable when it can't be loaded. A later request for the same view wins.
     */
    public static void DisplayImage(String url, ImageView imageView, Options options) {
        if (imageView == null) {
            return;
        }
        Options o = options == null ? new Options() : options;
        DownloadImage(url, imageView, new SimpleDownCaCheListener(o.loadingDrawable, o.failDrawable));
    }

    public static void setImageUrl(ImageView imageView, String url, Drawable defaultDrawable) {
        DisplayImage(url, imageView, new Options(defaultDrawable));
    }

    /**
     * Decodes a local picture (a URL works too) for the view; see DownloadImage.
     */
    public static void DecodeBitmap(View view, String path, ImageCacheListener listener) {
        DownloadImage(path, view, listener);
    }

    /**
     * Loads the URL (or local path) for the view. listener.onStarted runs at once; onCompleted or
     * onFailed follow on the main thread (at once when the bitmap is in the memory cache).
     */
    public static void DownloadImage(String url, View view, ImageCacheListener listener) {
        if (view != null) {
            viewUrls.put(view, url == null ? "" : url);
        }
        if (listener != null) {
            listener.onStarted(view, url);
        }
        if (TextUtils.isEmpty(url) || (view == null && instance == null)) {
            if (listener != null) {
                listener.onFailed(view, url);
            }
            return;
        }
        FileCacheForImage cache = getInstance(view != null ? view.getContext() : instance.mContext);
        int[] size = targetSize(view, cache.mContext);
        cache.load(new Request(url, view, listener, size[0], size[1]));
    }

    private void load(final Request request) {
        final String key = request.url;
        Bitmap cached = getBitmap(key);
        if (cached != null && (mFullSize.contains(key)
                || cached.getWidth() * 2 >= request.width && cached.getHeight() * 2 >= request.height)) {
            if (request.listener != null) {
                request.listener.onCompleted(request.view, cached, key, filePathOf(key));
            }
            return;
        }
        synchronized (mLoading) {
            List<Request> waiting = mLoading.get(key);
            if (waiting != null) {
                waiting.add(request);
                return;
            }
            waiting = new ArrayList<>();
            waiting.add(request);
            mLoading.put(key, waiting);
        }
        LOAD_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String path = filePathOf(key);
                try {
                    if (isRemote(key)) {
                        File file = new File(path);
                        if ((!file.exists() || file.length() == 0)
                                && !FileCacheUtil.download(key, file, null)) {
                            path = null;
                        }
                    }
                    if (path != null) {
                        int[] full = new int[1];
                        bitmap = decode(path, request.width, request.height, full);
                        if (bitmap != null) {
                            mMemoryCache.put(key, bitmap);
                            if (full[0] == 1) {
                                mFullSize.add(key);
                            }
                        } else if (isRemote(key)) {
                            // A cached file that no longer decodes is dropped, so the next request
                            // downloads it again.
                            new File(path).delete();
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                final String resultPath = path;
                final List<Request> waiting;
                synchronized (mLoading) {
                    waiting = mLoading.remove(key);
                }
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (waiting == null) {
                            return;
                        }
                        for (Request r : waiting) {
                            if (r.listener == null) {
                                continue;
                            }
                            if (result != null) {
                                r.listener.onCompleted(r.view, result, key, resultPath);
                            } else {
                                r.listener.onFailed(r.view, key);
                            }
                        }
                    }
                });
            }
        });
    }

    private String filePathOf(String url) {
        if (isRemote(url)) {
            return FileCacheUtil.getDownloadFile(mContext, url).getPath();
        }
        return url.startsWith("file://") ? url.substring("file://".length()) : url;
    }

    private static boolean isRemote(String url) {
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** The view's size, or its layout size, or the screen size while it has neither. */
    private static int[] targetSize(View view, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = 0, h = 0;
        if (view != null) {
            w = view.getWidth();
            h = view.getHeight();
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (w <= 0 && lp != null && lp.width > 0) {
                w = lp.width;
            }
            if (h <= 0 && lp != null && lp.height > 0) {
                h = lp.height;
            }
        }
        if (w <= 0) {
            w = dm.widthPixels;
        }
        if (h <= 0) {
            h = dm.heightPixels;
        }
        return new int[]{w, h};
    }

    // ------------------------------------------------------------------------------ decoding

    /**
     * Decodes the file scaled down by a power of two while it stays at least width x height
     * (a 0 side is not limited), turned upright by its EXIF orientation.
     * @return null when the file can't be decoded
     */
    public static Bitmap decodeStream(String path, int width, int height) {
        return decode(path, width, height, null);
    }

    /**
     * Decodes the file at 1/inSampleSize of its size (values below 1 mean full size), upright by
     * its EXIF orientation; on OutOfMemoryError it retries at half that size.
     */
    public static Bitmap decodeStream(String path, int inSampleSize) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        int sample = Math.max(1, inSampleSize);
        Bitmap bitmap = null;
        while (bitmap == null && sample <= 64) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap == null) {
                    return null;
                }
            } catch (OutOfMemoryError e) {
                sample *= 2;
            }
        }
        return rotate(bitmap, readPictureDegree(path));
    }

    private static Bitmap decode(String path, int width, int height, int[] sampleOut) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int srcW = bounds.outWidth;
        int srcH = bounds.outHeight;
        int degree = readPictureDegree(path);
        if (degree == 90 || degree == 270) {
            int t = srcW;
            srcW = srcH;
            srcH = t;
        }
        int sample = 1;
        if (width > 0 || height > 0) {
            while ((width <= 0 || srcW / (sample * 2) >= width)
                    && (height <= 0 || srcH / (sample * 2) >= height)) {
                sample *= 2;
            }
        }
        if (sampleOut != null) {
            sampleOut[0] = sample;
        }
        return decodeStream(path, sample);
    }

    /**
     * @return the EXIF rotation of a picture file in degrees (0, 90, 180 or 270)
     */
    public static int readPictureDegree(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        } catch (OutOfMemoryError e) {
            return bitmap;
        }
    }

    // ------------------------------------------------------------------------------ types

    private static final class Request {
        final String url;
        final View view;
        final ImageCacheListener listener;
        final int width;
        final int height;

        Request(String url, View view, ImageCacheListener listener, int width, int height) {
            this.url = url;
            this.view = view;
            this.listener = listener;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Callbacks of one load. onStarted comes at once on the calling thread; onCompleted and
     * onFailed come on the main thread.
     */
    public interface ImageCacheListener {
        void onStarted(View view, String url);

        /**
         * @param path the file the bitmap was decoded from (the cache file for a URL)
         */
        void onCompleted(View view, Bitmap bitmap, String url, String path);

        void onFailed(View view, String url);
    }

    /**
     * Drawables for DisplayImage: one shown while loading and one on failure (a single drawable
     * serves as both; none leaves the view as it is until the bitmap arrives).
     */
    public static class Options {
        Drawable loadingDrawable;
        Drawable failDrawable;

        public Options() {
        }

        public Options(Drawable defaultDrawable) {
            this(defaultDrawable, defaultDrawable);
        }

        public Options(Drawable loadingDrawable, Drawable failDrawable) {
            this.loadingDrawable = loadingDrawable;
            this.failDrawable = failDrawable;
        }

        /** Placeholder options for head portraits. */
        public static Options getDefaultHeadOptions(Context context) {
            return new Options(new ColorDrawable(PLACEHOLDER_COLOR), new ColorDrawable(PLACEHOLDER_COLOR));
        }

        /** Placeholder options for pictures. */
        public static Options getDefaultPictureListener(Context context) {
            return new Options(new ColorDrawable(PLACEHOLDER_COLOR), new ColorDrawable(PLACEHOLDER_COLOR));
        }
    }

    /**
     * Puts the loaded bitmap into the ImageView, with a drawable while loading and one on failure
     * (a single drawable serves as both). Results for a URL the view no longer shows are dropped.
     */
    public static class SimpleDownCaCheListener implements ImageCacheListener {
        private Drawable loadingDrawable;
        private Drawable failDrawable;

        public SimpleDownCaCheListener() {
        }

        public SimpleDownCaCheListener(Drawable defaultDrawable) {
            this(defaultDrawable, defaultDrawable);
        }

        public SimpleDownCaCheListener(Drawable loadingDrawable, Drawable failDrawable) {
            this.loadingDrawable = loadingDrawable;
            this.failDrawable = failDrawable;
        }

        @Override
        public void onStarted(View view, String url) {
            if (view instanceof ImageView && loadingDrawable != null) {
                ((ImageView) view).setImageDrawable(loadingDrawable);
            }
        }

        @Override
        public void onCompleted(View view, Bitmap bitmap, String url, String path) {
            if (view instanceof ImageView && isCurrent(view, url)) {
                ((ImageView) view).setImageBitmap(bitmap);
            }
        }

        @Override
        public void onFailed(View view, String url) {
            if (view instanceof ImageView && failDrawable != null && isCurrent(view, url)) {
                ((ImageView) view).setImageDrawable(failDrawable);
            }
        }

        private static boolean isCurrent(View view, String url) {
            String current = viewUrls.get(view);
            return current == null || current.equals(url == null ? "" : url);
        }
    }
}
