/*
 * Holds the input and output paths. execCommand starts a worker thread that runs copy, turns any
 * IOException into a reason string, and hands the outcome to the listener through a Handler bound
 * to the main looper.
 */
package garneRio.EduYunClient.util.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Video compression for upload. The app compressed with an FFmpeg binary, which this build does not
 * have, so execCommand copies the input file to the output path unchanged and reports that as
 * success. Results come on the main thread.
 */
public class CompressorUtils {

    private final String inputPath;
    private final String outputPath;

    /** activity is the screen asking; the copy needs nothing from it. */
    public CompressorUtils(String inputPath, String outputPath, Activity activity) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    public void execCommand(final CompressListener listener) {
        // Bound to the main looper rather than to the calling thread, so the result is delivered
        // on the main thread whichever thread called execCommand.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    copy();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Some IOExceptions carry no message, so toString is used instead; the reason
                    // must not be null, because a null reason is read as success.
                    error = e.getMessage() == null ? e.toString() : e.getMessage();
                }
                final String reason = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is null-checked only here, so with no listener the copy
                        // still runs and its result is dropped.
                        if (listener == null) {
                            return;
                        }
                        if (reason == null) {
                            listener.onExecSuccess(outputPath);
                        } else {
                            listener.onExecFail(reason);
                        }
                    }
                });
            }
        }, "CompressorUtils").start();
    }

    private void copy() throws IOException {
        File in = new File(inputPath);
        if (!in.isFile()) {
            throw new IOException("input not found: " + inputPath);
        }
        File out = new File(outputPath);
        // Input and output resolving to the same file count as success with nothing written;
        // opening the output stream would otherwise truncate the file before it is read.
        if (in.getCanonicalPath().equals(out.getCanonicalPath())) {
            return;
        }
        File parent = out.getParentFile();
        // Missing parent folders are created here; if that fails, opening the output stream throws
        // and the copy is reported as failed.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream is = new FileInputStream(in);
        OutputStream os = new FileOutputStream(out);
        try {
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } finally {
            is.close();
            os.close();
        }
    }
}
