/*
 * Downloads a URL to a local file on a background thread, reporting the running byte count and
 * then the saved path to an optional listener on the main thread. The result is null on empty
 * input or any failure. Execute it with two strings, the URL first and the destination path
 * second.
 */
package garneRio.EduYunClient.plugin.plugin_chat.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileTask extends AsyncTask<String, Long, String> {
    DownloadListener taskListener = null;

    public void setDownloadListener(DownloadListener listener) {//文件下载
        taskListener = listener;
    }

    @Override
    protected String doInBackground(String... strings) {
        return downFile(strings[0], strings[1]);
    }

    /**
     * Returns the file path on success; empty arguments or any exception during connect, read or
     * write give null.
     */
    protected String downFile(String fileUrl, String filePath) {
        if (TextUtils.isEmpty(fileUrl) || TextUtils.isEmpty(filePath)) {
            return null;
        }
        try {
            InputStream is;
            HttpURLConnection conn;
            FileOutputStream fos;
            URL url = new URL(fileUrl);
            // 利用HttpURLConnection对象打开连接
            conn = (HttpURLConnection) url.openConnection();
            // A 5 second connect timeout and a 10 second read timeout; hitting either throws, and
            // the method returns null.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.connect();
            // getContentLength is -1 when the server sends no length; in that case the total and
            // percent reported to the listener are negative.
            long length = conn.getContentLength();
            is = conn.getInputStream();
            File file = new File(filePath);
            // Parent directories are created for a new file; an existing file is deleted, and
            // FileOutputStream then recreates it empty, so old content is replaced.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } else {
                file.delete();
            }

            fos = new FileOutputStream(file);
            byte[] buf = new byte[8192];//每次读取缓冲区
            int len = 0;
            long readLength = 0;
            // The loop ends when read returns -1 at the end of the stream; each chunk publishes
            // the cumulative byte count together with the total.
            while ((len = is.read(buf)) > 0) {
                fos.write(buf, 0, len);
                readLength += len;
                publishProgress(readLength, length);//去更新UI的进度
            }
            fos.close();
            is.close();
            return filePath;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (taskListener != null)
            taskListener.result(result);
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        if (taskListener != null) {
            // For example, 4096 of 16384 bytes gives 0.25, which becomes 25 percent after
            // truncation.
            float f = progress[0] / (float) progress[1];
            int percent = (int) (f * 100);
            taskListener.progress(percent, progress[0], progress[1]);
        }
    }

    public interface DownloadListener {
        void progress(int precent, long current, long total);

        void result(String path);
    }
}
