/*
 * Copies a fixed set of config files from the app's assets under cfg/ into the same relative paths
 * below the app's private files directory, so later code can read them as ordinary files. A copy
 * already on disk with content is kept, so each file is copied at most once.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class Utils_MapInitHelper {
    /**
     * Paths relative to cfg/, used both as the asset name and as the target below
     * getFilesDir()/cfg/.
     */
    public static String[] filesList = {"a/CustomIndex",
            "h/DVDirectory.cfg", "h/DVHotcity.cfg", "h/DVHotMap.cfg", "h/DVSDirectory.cfg", "h/DVVersion.cfg",
            "l/DVDirectory.cfg", "l/DVHotcity.cfg", "l/DVHotMap.cfg", "l/DVSDirectory.cfg", "l/DVVersion.cfg"};

    public static final List<String> files = Arrays.asList(filesList);


    /**
     * Always returns true, because the loop ignores each copyCFGFiles result.
     */
    public static boolean copyAllCFG(Context mContext) {
        for (String n : files) {
            copyCFGFiles(mContext, n);
        }
        return true;
    }

    /**
     * 拷贝cfg文件夹下的指定文件到私有路径
     */
    public static boolean copyCFGFiles(Context mContext, String filename) {
        File mFile = new File(mContext.getFilesDir() + "/cfg/" + filename);
        try {
            // A zero-length file counts as missing, so it is deleted and copied again.
            if (mFile.exists() && mFile.length() != 0) {
                return true;
            }
            // 删除空文件
            if (mFile.exists()) {
                mFile.delete();
            }
            mFile.getParentFile().mkdirs();
            mFile.createNewFile();
            InputStream is = mContext.getAssets().open("cfg/" + filename);
            FileOutputStream fos = new FileOutputStream(mFile);
            byte[] bufc = new byte[1024];
            int byteCount = 0;
            while ((byteCount = is.read(bufc)) > 0) {
                fos.write(bufc, 0, byteCount);
            }
            fos.flush();
            fos.close();
            is.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
