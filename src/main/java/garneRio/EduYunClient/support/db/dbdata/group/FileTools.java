/*
 * Downloads a URL into a local file. getDownFileName builds a target path in the app temp folder
 * from the image cache's name for the URL. downFile streams the HTTP response into any given path
 * and returns that path on success, or null on any failure.
 */
package garneRio.EduYunClient.support.db.dbdata.group;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;

public class FileTools {

    public static String getDownFileName(Context context, String url) {
        // The file name depends only on how UrltoName maps the URL.
        String local_path = FilePathUtil.getTempPath(context) + File.separator + FileCacheForImage.getInstance(context).UrltoName(url);
        return local_path;
    }

    public static String downFile(String url, String out) {
        // A null or empty url or out returns null before any network work.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(out)) {
            return null;
        }
        try {
            URL downurl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) downurl
                    .openConnection();
            // The connect wait is capped at 5 seconds and each read at 10 seconds; a timeout
            // throws and ends in the null return.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.connect();
            InputStream is = conn.getInputStream();
            File file = new File(out);
            // A missing file gets its parent folders and an empty file made; an existing file is
            // deleted, and the FileOutputStream below creates it again.
            if (!file.exists()) {
                File parent = file.getParentFile();
                parent.mkdirs();
                file.createNewFile();
            } else {
                file.delete();
            }
            FileOutputStream fos;
            fos = new FileOutputStream(file);
            int read = -1;
            byte[] buffer = new byte[8 * 1024];
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while ((read = is.read(buffer)) > 0) {
                fos.write(buffer, 0, read);
            }
            fos.close();
            is.close();
            // Returns the out path it was given, so it can take the result of getDownFileName
            // directly.
            return out;
        } catch (Exception e) {
            // download failed; report it by returning null
        }
        return null;
    }
}
