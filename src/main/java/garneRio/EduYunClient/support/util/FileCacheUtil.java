package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * File download cache. Every URL maps to one file in the download folder, named from the MD5 of
 * the URL plus the URL's suffix; the image loader (FileCacheForImage) stores its downloads under
 * the same names, so a picture shown once can be saved or forwarded from getDownloadFilePath.
 * Listeners are global: every registered listener hears about every URL, on the main thread.
 */
public class FileCacheUtil {

    /**
     * Subfolder name, used under the external files folder or, without one, under the internal
     * files folder.
     */
    private static final String DOWNLOAD_DIR = "download";
    private static final int BUFFER_SIZE = 8 * 1024;
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;

    private static FileCacheUtil instance;

    /**
     * At most three downloads run at once; further ones wait in the queue.
     */
    private static final ExecutorService DOWNLOAD_THREAD = Executors.newFixedThreadPool(3);
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final List<onDownloadListener> listeners = new CopyOnWriteArrayList<>();
    /** URL -> {current bytes, total bytes} of the downloads that are running. */
    private static final Map<String, long[]> downing = new ConcurrentHashMap<>();

    private final Context mContext;

    private FileCacheUtil(Context context) {
        // The singleton keeps the application context rather than the caller's; the caller's is
        // used only when no application context is given.
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static synchronized FileCacheUtil getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored.
        if (instance == null) {
            instance = new FileCacheUtil(context);
        }
        return instance;
    }

    /**
     * Deletes the downloaded files, the temp folder and the image cache (files and memory).
     */
    public void clearCache() {
        deleteChildren(getDownloadDir(mContext));
        deleteChildren(new File(FilePathUtil.getTempPath(mContext)));
        // Files written through getDownloadFile were removed with the download folder above; this
        // drops the image loader's in-memory copies.
        FileCacheForImage.getInstance(mContext).clearMemory();
    }

    /**
     * @return the local file of a finished download, or null while the URL is not (fully)
     * downloaded
     */
    public static String getDownloadFilePath(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = getDownloadFile(context, url);
        // While a download of this URL runs, an older file may be deleted and replaced at any
        // moment, so no path is handed out until it ends.
        if (file.exists() && file.length() > 0 && !downing.containsKey(url)) {
            return file.getPath();
        }
        return null;
    }

    public static boolean FileHasDownload(Context context, String url) {
        return getDownloadFilePath(context, url) != null;
    }

    public static boolean fileDowning(Context context, String url) {
        return !TextUtils.isEmpty(url) && downing.containsKey(url);
    }

    /**
     * @return the fraction done (0..1) of a running download, or -1 when the URL is not being
     * downloaded
     */
    public static float getDowningProgress(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        long[] state = downing.get(url);
        if (state == null) {
            return -1;
        }
        // With no known length (total -1) a running download reports 0, not a negative fraction.
        return state[1] > 0 ? (float) state[0] / state[1] : 0;
    }

    public static void addDownloadListener(onDownloadListener listener) {
        // The contains check keeps a listener from hearing every event twice.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeDownloadListener(onDownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts downloading the URL into the cache. A URL already cached reports its result at once
     * (posted to the main thread); a URL already downloading is not started twice. Failures
     * report result(url, null).
     */
    public static void DownloadFile(Context context, final String url) {
        if (TextUtils.isEmpty(url)) {
            // Listeners still get a failure report, with the empty or null url as passed.
            postResult(url, null);
            return;
        }
        String path = getDownloadFilePath(context, url);
        if (path != null) {
            postResult(url, path);
            return;
        }
        // putIfAbsent claims the URL atomically; a second caller just returns and learns the
        // result from the first download, since listeners hear every URL.
        if (downing.putIfAbsent(url, new long[]{0, -1}) != null) {
            return;
        }
        final File target = getDownloadFile(context, url);
        DOWNLOAD_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = download(url, target, new ProgressCallback() {
                    // Starts at 0, so the first chunk is always reported.
                    long lastPost;

                    @Override
                    public void onProgress(long current, long total) {
                        long[] state = downing.get(url);
                        if (state != null) {
                            state[0] = current;
                            state[1] = total;
                        }
                        long now = System.currentTimeMillis();
                        // At most five progress reports a second, plus the final one.
                        if (now - lastPost >= 200 || current == total) {
                            lastPost = now;
                            postProgress(url, current, total);
                        }
                    }
                });
                // Removed before posting, so a listener calling getDownloadFilePath from result
                // already gets the path.
                downing.remove(url);
                postResult(url, ok ? target.getPath() : null);
            }
        });
    }

    /**
     * Copies a local file into the cache as the download of url, e.g. an uploaded picture under
     * its new thumbnail URL, so it is not downloaded again.
     */
    public static void cacheLocalFile(Context context, String url, String localPath) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(localPath) || !new File(localPath).isFile()) {
            return;
        }
        File target = getDownloadFile(context, url);
        File temp = new File(target.getPath() + ".tmp");
        try {
            // copy closes both streams itself.
            copy(new FileInputStream(localPath), new FileOutputStream(temp), null, -1);
            // If the rename fails, the temp copy is dropped and the cache file stays as it was.
            if (!temp.renameTo(target)) {
                temp.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            temp.delete();
        }
    }

    public interface onDownloadListener {
        /** path is null or empty when the download failed. */
        void result(String url, String path);

        /** progress is the fraction done (0..1); length is -1 when the server sends none. */
        void progress(String url, float progress, long size, long length);
    }

    interface ProgressCallback {
        void onProgress(long current, long total);
    }

    // ------------------------------------------------------------------ shared with the image cache

    static File getDownloadDir(Context context) {
        File dir = context.getExternalFilesDir(DOWNLOAD_DIR);
        if (dir == null) {
            dir = new File(context.getFilesDir(), DOWNLOAD_DIR);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    static File getDownloadFile(Context context, String url) {
        return new File(getDownloadDir(context), fileNameOf(url));
    }

    /** MD5 of the URL plus the URL's suffix, e.g. "3f2a…9c.jpg". */
    static String fileNameOf(String url) {
        return md5(url) + FileTypeUtil.getFileDotSuffix(url);
    }

    /**
     * Streams url into target through a temp file in the same folder, so target only ever holds a
     * complete download. Runs on the calling thread.
     */
    static boolean download(String url, File target, ProgressCallback callback) {
        HttpURLConnection conn = null;
        File temp = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setInstanceFollowRedirects(true);
            conn.connect();
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return false;
            }
            // This is -1 when the server sends no length; progress fractions then stay 0.
            long total = conn.getContentLength();
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // A uniquely named temp file, so a parallel download and cacheLocalFile of the same
            // URL never write the same file.
            temp = File.createTempFile(target.getName(), ".tmp", dir);
            copy(conn.getInputStream(), new FileOutputStream(temp), callback, total);
            // The old file is removed first so the finished temp file can take its name.
            if (target.exists()) {
                target.delete();
            }
            if (temp.renameTo(target)) {
                return true;
            }
            temp.delete();
            // A failed rename still counts as success if another writer has put a complete file in
            // place.
            return target.exists();
        } catch (Exception e) {
            e.printStackTrace();
            if (temp != null) {
                temp.delete();
            }
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static void copy(InputStream in, OutputStream out, ProgressCallback callback, long total) throws IOException {
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            long current = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                if (callback != null) {
                    callback.onProgress(current, total);
                }
            }
            out.flush();
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
            // Not wrapped like in.close, so a failure while closing the output fails the copy.
            out.close();
        }
    }

    static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Two lowercase hex digits per byte, so 16 MD5 bytes give a 32-character name.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always there; this keeps a usable name anyway.
            return String.valueOf(text.hashCode() & 0xffffffffL);
        }
    }

    private static void deleteChildren(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                LocalCacheUtil.deleteDir(f);
            }
        }
    }

    private static void postResult(final String url, final String path) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                for (onDownloadListener l : listeners) {
                    l.result(url, path);
                }
            }
        });
    }

    private static void postProgress(final String url, final long current, final long total) {
        final float progress = total > 0 ? (float) current / total : 0;
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                for (onDownloadListener l : listeners) {
                    l.progress(url, progress, current, total);
                }
            }
        });
    }
}
