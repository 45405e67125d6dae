/*
 * Sends log lines to Android logcat and, for lines at or above a minimum level, also appends them
 * to a timestamped file and passes them to an optional listener. Every level method funnels into
 * print. print queues the logcat and file output on one background thread, while the listener
 * callback runs on the caller's thread. init must run first to set the directory, threshold and
 * file name; until then logDir is null and file writes are skipped. The threshold is an
 * AtomicInteger read from both threads.
 */
package com.netease.neliveplayer.util.log;

import android.text.TextUtils;
import android.util.Log;

import com.netease.neliveplayer.LivePlayerConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class Logger {
    private static final DateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS",
            Locale.getDefault());
    private static final DateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss" ,
            Locale.getDefault());
    /**
     * One worker thread keeps entries in submission order and keeps file appends from overlapping.
     */
    private static final Executor logExecutor = Executors.newSingleThreadExecutor();

    private static String logDir;
    private static String logFileName;
    private static AtomicInteger logLevel = new AtomicInteger(Log.DEBUG);

    private static boolean callbackEnabled = true;
    private static boolean enabled = true;


    public static void init(String logDir, int logLevel) {
        Logger.logDir = logDir;
        Logger.logLevel.set(logLevel);
        // Each init call starts a new file, named after the time of that call.
        String timeStamp = fileNameFormat.format(new Date());
        logFileName = timeStamp + ".log";
    }

    public static void verbose(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }


    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }


    public static void warn(String tag, String msg) {
        warn(tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        print(Log.WARN, tag, msg, tr);
    }

    public static void error(String tag, String msg) {

        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {

        print(Log.ERROR, tag, msg, tr);
    }

    private static void print(final int level, final String tag, final String msg,
            final Throwable tr) {

        if (enabled) {
            // Time and thread id are captured before queuing, so the entry records the caller's
            // moment and thread rather than the worker's.
            final long timestamp = System.currentTimeMillis();
            final long threadId = Thread.currentThread().getId();
            logExecutor.execute(new Runnable() {
                @Override
                public final void run() {
                    String time = timeFormat.format(new Date(timestamp));
                    Log.println(level, tag,
                            threadId + "/" + msg + "\n" + Log.getStackTraceString(tr));
                    // 以下日志输出到文件
                    if (logLevel.intValue() <= level) {
                        // The threshold is read when the task runs. WARN (5) passes a DEBUG (3)
                        // threshold, while VERBOSE (2) does not. Lines are formatted as time: tag:
                        // msg.
                        StringBuilder buffer = new StringBuilder();
                        buffer.append(time).append(": ").append(tag).append(": ").append(msg).append(
                                "\n");
                        if (tr != null) {
                            buffer.append(Log.getStackTraceString(tr)).append("\n");
                        }
                        if (!TextUtils.isEmpty(logDir)) {
                            appendToFile(buffer.toString(), getLogFilePath());
                        }
                    }
                }
            });

        }

        // This path ignores enabled and applies the same threshold synchronously on the caller's
        // thread.
        if (callbackEnabled) {
            if (LivePlayerConfig.getLogListener() != null) {
                if (logLevel.intValue() <= level) {
                    if (LivePlayerConfig.getLogListener() != null) {
                        LivePlayerConfig.getLogListener().onLog(level, tag, msg);
                    }
                }
            }
        }
    }

    public static void disable() {
        // ASSERT is above every level print receives from this class, so file output and listener
        // callbacks stop while logcat output continues.
        logLevel.set(Log.ASSERT);
    }

    private static boolean appendToFile(String content, String path) {

        if (TextUtils.isEmpty(content)) {
            return false;
        }
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        com.netease.neliveplayer.util.storage.StorageManager.getInstance().checkStorage();

        boolean succeed = false;
        try {
            // FileWriter in append mode adds to the end of the session file. Any exception is
            // printed and reported as false, and print ignores that result.
            BufferedWriter writer = new BufferedWriter(new FileWriter(path, true));
            writer.write(content);
            writer.flush();
            writer.close();
            succeed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succeed;
    }


    public static String getLogFilePath() {
        // The directory is created on each call if it is absent. logDir must be non-null here,
        // which print checks before calling.
        File dir = new File(logDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A separator is added only when missing, so "/sdcard/logs" and "/sdcard/logs/" both give
        // "/sdcard/logs/" followed by the file name.
        return logDir + (logDir.endsWith("/") ? "" : "/") + logFileName;
    }

}
