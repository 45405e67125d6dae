/*
 * Replaces a path's extension and renames the file to match, returning the new path whether or not
 * the rename happened.
 */
package garneRio.EduYunClient.plugin.plugin_videorecorder;

import java.io.File;

public class FilesNameUtil {
    /**
     * 文件名更换后缀
     * @param newSuf 新的后缀名
     */
    public static String renameSuf(String oldPath,String newSuf){
        File oldFile = new File(oldPath);
        // The path must contain a dot, since the substring runs up to the last one; "v/1700.mp4"
        // with "cv" becomes "v/1700.cv".
        int i = oldPath.lastIndexOf(".");
        String substring = oldPath.substring(0, i);
        String newPath = substring + "."+newSuf;
        File newFile = new File(newPath);
        // The rename is attempted only when the source exists and nothing already sits at the new
        // path.
        if (oldFile.exists() && !newFile.exists()){
            oldFile.renameTo(newFile);
        }
        return newPath;
    }
}
