/*
 * Lists the entries of one directory, one map per entry keyed by the constants below; a single
 * shared instance comes from getInstance. Entries keep the order File.listFiles returns, unsorted.
 */
package garneRio.EduYunClient.plugin.plugin_videorecorder;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列出目录下的文件
 */
public class GetFilesUtils {

    /** 文件名（含后缀） */
    public static final String FILE_NAME = "fName";
    /** 文件绝对路径 */
    public static final String FILE_PATH = "fPath";
    /** 小写后缀名，不含"."；目录或无后缀时为空串 */
    public static final String FILE_TYPE = "fFileType";
    /** 是否为目录(Boolean) */
    public static final String FILE_IS_DIR = "fIsDir";

    private static GetFilesUtils instance;

    private GetFilesUtils() {
    }

    /**
     * synchronized so that two first calls at the same moment still create a single instance.
     */
    public static synchronized GetFilesUtils getInstance() {
        if (instance == null) {
            instance = new GetFilesUtils();
        }
        return instance;
    }

    /**
     * 获取目录下的直接子文件和子目录
     *
     * @param path 目录路径
     * @return 每项一个 Map（fName、fPath、fFileType、fIsDir）；目录不存在或不可读时为null
     */
    public List<Map<String, Object>> getSonNode(String path) {
        // Null is returned for an empty path, a path that is not a directory, or a directory that
        // cannot be listed; an empty directory gives an empty list.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File dir = new File(path);
        if (!dir.isDirectory()) {
            return null;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (File file : files) {
            Map<String, Object> node = new HashMap<>();
            String name = file.getName();
            boolean isDir = file.isDirectory();
            node.put(FILE_NAME, name);
            node.put(FILE_PATH, file.getAbsolutePath());
            node.put(FILE_IS_DIR, isDir);
            String type = "";
            int index = name.lastIndexOf('.');
            // The dot must not be the last character: "clip.MP4" gives "mp4", "clip." gives "",
            // and ".nomedia" gives "nomedia".
            if (!isDir && index >= 0 && index < name.length() - 1) {
                type = name.substring(index + 1).toLowerCase();
            }
            node.put(FILE_TYPE, type);
            list.add(node);
        }
        return list;
    }
}
