package garneRio.EduYunClient.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 断点续传下载（课程回放离线下载）。
 * <p>
 * Each URL is saved in the given folder under a name made from the MD5 of the URL plus the URL's
 * file extension. While it downloads, the bytes go to the same name with ".tmp" appended; the
 * temporary file is renamed when complete. A paused download resumes from the temporary file's
 * length with an HTTP Range request. The total length of each URL is kept in preferences so the
 * progress of a paused download can be shown again later.
 * <p>
 * Listener callbacks always run on the main thread.
 */
public class BreakpointDownloadUtils {
    private static final String SP_NAME = "breakpoint_download";
    private static final String TEMP_SUFFIX = ".tmp";
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    /**
     * Progress is reported at most this often (ms) while a file downloads.
     */
    private static final long PROGRESS_INTERVAL = 300;

    private static BreakpointDownloadUtils instance;

    private final Context mContext;
    /**
     * Bound to the main looper, so every listener callback runs on the main thread whichever
     * thread posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Each running download holds one pool thread, so several URLs download in parallel.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * A listener may add or remove listeners from inside a callback while the list is being
     * iterated.
     */
    private final List<onBreakpointDownloadListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Downloads running now, by URL.
     */
    private final Map<String, DownloadTask> mTasks = new ConcurrentHashMap<>();

    public enum DownloadState {
        DOWNLOAD_NULL,//未下载
        DOWNLOAD_ING,//下载中
        DOWNLOAD_PAUSE,//暂停
        DOWNLOAD_FINISH//已下载
    }

    public interface onBreakpointDownloadListener {
        /**
         * A file has finished (localPath is where it is) or failed (localPath is empty).
         */
        void onBreakpointDownloadResult(String url, String localPath);

        void onBreakpointDownloadProgress(DownloadProgressBean bean);

        /**
         * The download stopped before the end (cancelled or failed); bean holds what is on disk.
         */
        void onBreakpointDownloadCancel(DownloadProgressBean bean);
    }

    public interface onGetDownloadStateListener {
        /**
         * @param state     combined state of all the non-empty URLs asked about
         * @param map       progress of each URL that has been (partly) downloaded
         * @param localPath local file of each URL that is completely downloaded
         */
        void onGetDownloadState(DownloadState state, Map<String, DownloadProgressBean> map, Map<String, String> localPath);
    }

    /**
     * 一个文件的下载进度
     */
    public static class DownloadProgressBean {
        public String mDownloadUrl;
        public long mDownloadLength;
        public long mTotalLength;

        public DownloadProgressBean(String url, long downloadLength, long totalLength) {
            mDownloadUrl = url;
            mDownloadLength = downloadLength;
            mTotalLength = totalLength;
        }

        /**
         * @return 0 to 100; 0 while the total length is unknown
         */
        public int getProgressPercent() {
            if (mTotalLength <= 0) {
                return 0;
            }
            // Integer division truncates, e.g. 999 of 1000 bytes shows 99 until the file is
            // complete; the cap holds when more bytes arrive than the saved total.
            return (int) Math.min(100, mDownloadLength * 100 / mTotalLength);
        }

        /**
         * Percent of two files taken together, weighted by their sizes.
         */
        public static int getProgressPercent(DownloadProgressBean one, DownloadProgressBean two) {
            // Weighted by size: 100/400 and 300/600 give 400/1000 = 40, not the 37 of averaging 25
            // and 50. A null file or one of unknown total adds nothing.
            long total = 0, download = 0;
            if (one != null) {
                total += one.mTotalLength;
                download += one.mDownloadLength;
            }
            if (two != null) {
                total += two.mTotalLength;
                download += two.mDownloadLength;
            }
            if (total <= 0) {
                return 0;
            }
            return (int) Math.min(100, download * 100 / total);
        }
    }

    private BreakpointDownloadUtils(Context context) {
        // The application context is kept so the singleton never holds on to an Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static synchronized BreakpointDownloadUtils getInstance(Context context) {
        if (instance == null) {
            instance = new BreakpointDownloadUtils(context);
        }
        return instance;
    }

    public void addDownloadListener(onBreakpointDownloadListener listener) {
        // Registered at most once, so a listener never gets an event twice.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeDownloadListener(onBreakpointDownloadListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Starts (or resumes) downloading url into the folder dir. An empty url, or one that is already
     * downloading, is ignored. A file already complete is reported at once.
     */
    public void downloadFile(String dir, String url) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(url)) {
            return;
        }
        // Held so a finishing task cannot remove itself between this get and the put in startTask.
        synchronized (mTasks) {
            DownloadTask running = mTasks.get(url);
            if (running != null) {
                // Cancelled but not yet stopped: it starts again as soon as it has stopped.
                if (running.cancelled) {
                    // The running task checks restart when it stops and then starts a fresh task
                    // itself.
                    running.restart = true;
                }
                return;
            }
            startTask(dir, url);
        }
    }

    /**
     * Callers hold the mTasks lock.
     */
    private void startTask(String dir, String url) {
        DownloadTask task = new DownloadTask(dir, url);
        // Put before execute, so the task is listed as running before run can remove it.
        mTasks.put(url, task);
        mExecutor.execute(task);
    }

    /**
     * Stops the download of url; what has been saved stays on disk for a later resume.
     */
    public void downloadCancel(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        synchronized (mTasks) {
            DownloadTask task = mTasks.get(url);
            if (task != null) {
                // Clearing restart makes this cancel override an earlier restart request.
                task.restart = false;
                // The task checks this only between reads, so it can stop up to READ_TIMEOUT
                // later.
                task.cancelled = true;
            }
        }
    }

    /**
     * Reads from the folder dir (and the running downloads) how far each of urls has got, and
     * reports it to listener. Empty URLs are left out. The combined state is: downloading if any is
     * running; finished if all are complete; paused if any is partly or completely on disk;
     * otherwise not downloaded.
     */
    public void getDownloadState(String dir, onGetDownloadStateListener listener, String... urls) {
        Map<String, DownloadProgressBean> progressMap = new HashMap<>();
        Map<String, String> localPathMap = new HashMap<>();
        int count = 0, finished = 0;
        boolean running = false, started = false;
        if (urls != null && !TextUtils.isEmpty(dir)) {
            for (String url : urls) {
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                count++;
                File target = getLocalFile(dir, url);
                File temp = new File(target.getPath() + TEMP_SUFFIX);
                // A running URL makes the state downloading even if its file is already complete.
                if (mTasks.containsKey(url)) {
                    running = true;
                }
                if (target.exists()) {
                    finished++;
                    started = true;
                    localPathMap.put(url, target.getAbsolutePath());
                    progressMap.put(url, new DownloadProgressBean(url, target.length(), target.length()));
                } else if (temp.exists()) {
                    started = true;
                    // Total is 0 when none was saved, so the percent shows 0.
                    progressMap.put(url, new DownloadProgressBean(url, temp.length(), getTotalLength(url)));
                }
            }
        }
        DownloadState state;
        // All URLs empty or dir empty: not downloaded.
        if (count == 0) {
            state = DownloadState.DOWNLOAD_NULL;
        } else if (running) {
            state = DownloadState.DOWNLOAD_ING;
        } else if (finished == count) {
            state = DownloadState.DOWNLOAD_FINISH;
        } else if (started) {
            state = DownloadState.DOWNLOAD_PAUSE;
        } else {
            state = DownloadState.DOWNLOAD_NULL;
        }
        if (listener != null) {
            listener.onGetDownloadState(state, progressMap, localPathMap);
        }
    }

    /**
     * The local file for url in dir: MD5 of the URL plus the extension of its path.
     */
    private static File getLocalFile(String dir, String url) {
        // The query is dropped only to find the extension; the MD5 covers the full URL, so URLs
        // differing only in their query get different files.
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        String ext = "";
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // "/a/v.mp4" gives ".mp4"; "/a.b/v" gives none because the dot is before the last slash;
        // ".longext" is 8 characters, over 6, so none.
        if (dot > slash && path.length() - dot <= 6) {
            ext = path.substring(dot);
        }
        return new File(dir, md5(url) + ext);
    }

    private static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Hashing UTF-8 bytes gives the same 32-character lower-case hex name on every device.
            byte[] bytes = digest.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Used only when MD5 or UTF-8 is unavailable; this name can be negative and can
            // collide.
            return String.valueOf(s.hashCode());
        }
    }

    private SharedPreferences getSp() {
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private long getTotalLength(String url) {
        // 0 means no total has been saved for this URL.
        return getSp().getLong(url, 0);
    }

    private void saveTotalLength(String url, long total) {
        getSp().edit().putLong(url, total).apply();
    }

    private void removeTotalLength(String url) {
        getSp().edit().remove(url).apply();
    }

    private void postProgress(final DownloadProgressBean bean) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (onBreakpointDownloadListener l : mListeners) {
                    l.onBreakpointDownloadProgress(bean);
                }
            }
        });
    }

    private void postCancel(final DownloadProgressBean bean) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (onBreakpointDownloadListener l : mListeners) {
                    l.onBreakpointDownloadCancel(bean);
                }
            }
        });
    }

    private void postResult(final String url, final String localPath) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (onBreakpointDownloadListener l : mListeners) {
                    l.onBreakpointDownloadResult(url, localPath);
                }
            }
        });
    }

    private class DownloadTask implements Runnable {
        private final String dir;
        private final String url;
        volatile boolean cancelled;
        /**
         * Set when the URL is asked for again after a cancel, before this task has stopped.
         */
        volatile boolean restart;

        DownloadTask(String dir, String url) {
            this.dir = dir;
            this.url = url;
        }

        @Override
        public void run() {
            long downloaded = 0;
            long total = getTotalLength(url);
            try {
                File folder = new File(dir);
                if (!folder.exists()) {
                    // If the folder cannot be made, opening the temp file throws and the download
                    // is reported as failed.
                    folder.mkdirs();
                }
                File target = getLocalFile(dir, url);
                File temp = new File(target.getPath() + TEMP_SUFFIX);
                // A complete file is reported without any network request.
                if (target.exists()) {
                    finish(new DownloadProgressBean(url, target.length(), target.length()), target);
                    return;
                }
                downloaded = temp.exists() ? temp.length() : 0;
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                if (downloaded > 0) {
                    // Resumes at the first missing byte, e.g. 1000 bytes saved sends
                    // "bytes=1000-".
                    conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
                }
                try {
                    int code = conn.getResponseCode();
                    boolean append;
                    if (code == HttpURLConnection.HTTP_PARTIAL) {
                        append = true;
                        long rest = getContentLength(conn);
                        // Without a usable Content-Range the total is saved plus remaining, e.g.
                        // 1000 + 500 = 1500; 0 when Content-Length is missing too.
                        total = getRangeTotal(conn.getHeaderField("Content-Range"), rest < 0 ? 0 : downloaded + rest);
                    } else if (code == HttpURLConnection.HTTP_OK) {
                        // The server sends the whole file: start again from the beginning.
                        append = false;
                        downloaded = 0;
                        // An unknown length (-1) is stored as 0, which later skips the
                        // completeness check.
                        total = Math.max(0, getContentLength(conn));
                    } else if (code == 416 && downloaded > 0 && downloaded == total) {
                        // Everything was already saved before the last pause.
                        finishFile(temp, target, total);
                        return;
                    } else if (code == 416) {
                        // The saved part no longer fits the file on the server: start over next time.
                        temp.delete();
                        removeTotalLength(url);
                        throw new IOException("HTTP " + code);
                    } else {
                        throw new IOException("HTTP " + code);
                    }
                    // Saved before reading so a later pause can still show its percent.
                    saveTotalLength(url, total);
                    InputStream in = conn.getInputStream();
                    // Appending keeps the saved part on 206; on 200 the temp file is truncated and
                    // rewritten.
                    OutputStream out = new FileOutputStream(temp, append);
                    try {
                        byte[] buffer = new byte[8192];
                        // Starting at 0 makes the first chunk always post progress.
                        long lastPost = 0;
                        int len;
                        while (!cancelled && (len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            downloaded += len;
                            long now = System.currentTimeMillis();
                            if (now - lastPost >= PROGRESS_INTERVAL) {
                                lastPost = now;
                                postProgress(new DownloadProgressBean(url, downloaded, total));
                            }
                        }
                        out.flush();
                    } finally {
                        out.close();
                        in.close();
                    }
                } finally {
                    conn.disconnect();
                }
                // Checked after the streams are closed, so every byte read is already in the temp
                // file.
                if (cancelled) {
                    // Under this lock, a concurrent downloadFile either finds this task and sets
                    // restart before the check, or finds none and starts its own; exactly one new
                    // task starts.
                    synchronized (mTasks) {
                        mTasks.remove(url);
                        if (restart) {
                            // On restart no cancel is posted; the new task resumes from the temp
                            // file.
                            startTask(dir, url);
                            return;
                        }
                    }
                    postCancel(new DownloadProgressBean(url, downloaded, total));
                    return;
                }
                // With an unknown total (0) any length counts as complete.
                if (total > 0 && downloaded < total) {
                    throw new IOException("incomplete: " + downloaded + "/" + total);
                }
                // downloaded includes the bytes saved before this resume.
                finishFile(temp, target, downloaded);
            } catch (IOException e) {
                e.printStackTrace();
                synchronized (mTasks) {
                    mTasks.remove(url);
                }
                postResult(url, "");
                postCancel(new DownloadProgressBean(url, downloaded, total));
            }
        }

        private void finishFile(File temp, File target, long length) throws IOException {
            // A failed rename goes to the catch as a failure; the temp file stays for another
            // attempt.
            if (!temp.renameTo(target)) {
                throw new IOException("rename failed: " + target);
            }
            // Once the final file exists its own length gives the progress, so the saved total is
            // dropped.
            removeTotalLength(url);
            finish(new DownloadProgressBean(url, length, length), target);
        }

        private void finish(DownloadProgressBean bean, File target) {
            synchronized (mTasks) {
                // Removed before posting, so getDownloadState called from the callback no longer
                // sees it running.
                mTasks.remove(url);
            }
            postProgress(bean);
            postResult(url, target.getAbsolutePath());
        }

        private long getContentLength(HttpURLConnection conn) {
            String length = conn.getHeaderField("Content-Length");
            if (length != null) {
                try {
                    return Long.parseLong(length.trim());
                } catch (NumberFormatException e) {
                    // malformed: unknown
                }
            }
            // -1 means unknown length.
            return -1;
        }

        /**
         * Total size from "Content-Range: bytes 100-999/1000"; fallback when it is missing.
         */
        private long getRangeTotal(String contentRange, long fallback) {
            if (contentRange != null) {
                // Only the text after the last slash is the total.
                int slash = contentRange.lastIndexOf('/');
                if (slash >= 0) {
                    try {
                        return Long.parseLong(contentRange.substring(slash + 1).trim());
                    } catch (NumberFormatException e) {
                        // "*" or malformed: use the fallback
                    }
                }
            }
            return fallback;
        }
    }
}
