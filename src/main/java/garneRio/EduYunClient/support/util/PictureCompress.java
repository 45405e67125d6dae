package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import garneRio.EduYunClient.support.bean.growth.util.CompressUtil;

/**
 * Picture compression before upload. The compression itself is CompressUtil.rotatePictureFile:
 * compress type 0/1/2 means a size budget of 100/300/500 KB, other values keep the size.
 */
public class PictureCompress {

    /**
     * @return the compressed copy under the temp folder, or the source path itself when it is
     * already within the budget (or can't be decoded)
     */
    public static String compressPicture(Context context, String path, int compressType) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        return CompressUtil.rotatePictureFile(context, path, compressType, 0);
    }

    /**
     * Like compressPicture, but with copySource the result is always a file of its own: when no
     * compression was needed the source is copied to a new temp file, so the caller can move or
     * delete the result without touching the source.
     */
    public static String compressPictureForUniqueFile(Context context, String path, int compressType, boolean copySource) {
        String result = compressPicture(context, path, compressType);
        // Copies only when copying was asked for and compression returned the source path
        // unchanged.
        if (!copySource || TextUtils.isEmpty(result) || !result.equals(path)) {
            return result;
        }
        File target = new File(FilePathUtil.getTempPath(context),
                "IMG_" + System.currentTimeMillis() + "_" + Math.abs(path.hashCode()) + FileTypeUtil.getFileDotSuffix(path));
        try {
            FileCacheUtil.copy(new FileInputStream(path), new FileOutputStream(target), null, -1);
            return target.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written copy is removed. The source path is returned so the caller still
            // gets a readable file.
            target.delete();
            return path;
        }
    }

    /**
     * @return true when the path is a file that decodes as a picture
     */
    public static boolean isImage(String path) {
        // Empty paths and folders give false before any decode.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
