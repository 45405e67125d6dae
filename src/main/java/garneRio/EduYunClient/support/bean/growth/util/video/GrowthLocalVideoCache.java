/*
 * Looks up and records local video paths for growth records, with a process-wide in-memory map in
 * front of the GrowthLocalVideo table. saveLocalPath writes to both the map and the table.
 * getLocalPath checks the map, falls back to the table, and remembers misses with a sentinel so
 * later calls skip the database. All map access is synchronized on the map itself, updateDB trims
 * the table on a background thread, and getVideoLocalPath picks a playable path for a growth
 * record.
 */
package garneRio.EduYunClient.support.bean.growth.util.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.util.FileCacheUtil;

public class GrowthLocalVideoCache {

    /**
     * 缓存中用于标记该成长记录没有有效的本地路径
     */
    private static final String INVALID_PATH = "invalid_path";

    /**
     * Keyed by growth_id alone, so the uid only matters when the table is consulted; each value is
     * either a path or INVALID_PATH.
     */
    private static final SparseArray<String> strSparseArray = new SparseArray<>();

    public static void saveLocalPath(Context context, long uid, int growth_id, String local_path) {
        // Invalid input is dropped silently; the map and the table are written under the same
        // lock, so a concurrent getLocalPath cannot run between the two writes.
        if (uid == 0 || growth_id <= 0 || TextUtils.isEmpty(local_path))
            return;
        synchronized (strSparseArray) {
            strSparseArray.put(growth_id, local_path);
            new GrowthLocalVideoImpl(context).saveLocalPath(uid, growth_id, local_path);
        }
    }

    public static String getLocalPath(Context context, long uid, int growth_id) {
        if (growth_id <= 0)
            return null;
        synchronized (strSparseArray) {
            String value = strSparseArray.get(growth_id, null);
            // When nothing is cached, the table is queried, and that lookup also removes rows
            // whose file is gone; an empty result is cached as INVALID_PATH.
            if (TextUtils.isEmpty(value)) {//value==null || value.equals("")
                value = new GrowthLocalVideoImpl(context).getLocalPath(uid, growth_id);
                if (TextUtils.isEmpty(value)) {
                    strSparseArray.put(growth_id, INVALID_PATH);
                    return null;
                }
                strSparseArray.put(growth_id, value);
                return value;
            }
            if (value.equals(INVALID_PATH))
                return null;
            // A cached real path is rechecked on disk on every call; if the file has been deleted,
            // the entry flips to INVALID_PATH.
            if (new File(value).exists())
                return value;
            strSparseArray.put(growth_id, INVALID_PATH);
            return null;
        }
    }

    //清空内存中缓存的本地路径
    public static void clean() {
        synchronized (strSparseArray) {
            strSparseArray.clear();
        }
    }

    /**
     * 数据库存储的GrowthLocalVideo数量过多的处理方法
     */
    public static void updateDB(Context context) {
        // The application context is used because the thread may outlive the caller.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                GrowthLocalVideoImpl impl = new GrowthLocalVideoImpl(appContext);
                // Example: with 1200 rows, the loop keeps the first 1000 entries whose file exists
                // and deletes every other row, including rows with existing files past the
                // thousandth kept one.
                if (impl.getCount() > 1000) {
                    List<GrowthLocalVideo> find = impl.find();
                    if (find != null) {
                        int keep = 0;
                        List<GrowthLocalVideo> del = new ArrayList<>();
                        for (GrowthLocalVideo video : find) {
                            if (keep < 1000) {
                                if (new File(video.local_path).exists()) {
                                    keep++;
                                    continue;
                                }
                            }
                            del.add(video);
                        }
                        impl.delete(del);
                    }
                }
            }
        }).start();
    }

    public static String getVideoLocalPath(Context context, GrowthData growthData) {
        if (growthData.grow_up_type == 1 && growthData.pic_url_s != null && growthData.pic_url_s.size() > 0) {
            String videoUrl = growthData.pic_url_s.get(0);
            // A negative id returns the first URL as-is; otherwise the stored local path is tried
            // only for the current user's own records, then the download cache path.
            if (growthData.id < 0) {
                return videoUrl;
            } else {
                if (growthData.uid_send == BaseData.getInstance(context).uid) {
                    String localPath = GrowthLocalVideoCache.getLocalPath(context, growthData.uid_send, growthData.id);
                    if (!TextUtils.isEmpty(localPath))//verify success
                        return localPath;
                }
                String download = FileCacheUtil.getDownloadFilePath(context, videoUrl);
                if (!TextUtils.isEmpty(download))//verify success
                    return download;
            }
        }
        return null;
    }
}
