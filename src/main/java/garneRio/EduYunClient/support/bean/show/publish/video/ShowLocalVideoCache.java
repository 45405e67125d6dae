/*
 * Keeps a process-wide in-memory map from show id to local video path in front of the LocalVideo
 * database, and resolves which file to play for a show. Every read and write of the map happens
 * under a lock on the map itself, and a save writes both the map and the database inside that
 * lock. A lookup that finds nothing valid stores the INVALID_PATH sentinel so later calls skip the
 * database, while cached real paths are rechecked against the file system on each call.
 */
package garneRio.EduYunClient.support.bean.show.publish.video;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.bean.show.ShowPic;
import garneRio.EduYunClient.support.util.FileCacheUtil;

/**
 * 动态缓存
 */

public class ShowLocalVideoCache {
    private final static LongSparseArray<String> strSparseArray = new LongSparseArray<>();
    //标记已查过但没有有效本地文件
    private static final String INVALID_PATH = "invalid_path";

    public static void saveLocalPath(Context context, long show_id, String local_path) {
        if (show_id == 0 || TextUtils.isEmpty(local_path)) {
            return;
        }
        synchronized (strSparseArray) {
            strSparseArray.put(show_id, local_path);
            new LocalVideoImpl(context).saveLocalPath(show_id, local_path);
        }
    }

    public static String getLocalPath(Context context, long show_id) {
        if (show_id == 0)
            return null;
        synchronized (strSparseArray) {
            // Null or empty means this id has not been looked up since the last clean, so the
            // database is consulted, and its result or the sentinel is cached either way.
            String local_path = strSparseArray.get(show_id, null);
            if (TextUtils.isEmpty(local_path)) {
                local_path = new LocalVideoImpl(context).getLocalPath(show_id);
                if (TextUtils.isEmpty(local_path)) {
                    strSparseArray.put(show_id, INVALID_PATH);
                    return null;
                } else {
                    strSparseArray.put(show_id, local_path);
                    return local_path;
                }
            }
            if (local_path.equals(INVALID_PATH)) {
                return null;
            }
            // A cached path whose file has since been deleted becomes the sentinel; its database
            // row stays until a later database lookup or updateDB removes it.
            if (new File(local_path).exists()) {
                return local_path;
            } else {
                strSparseArray.put(show_id, INVALID_PATH);
                return null;
            }
        }
    }

    /**
     * Only the in-memory map is cleared; database rows stay, and the next lookup for each id goes
     * back to the database.
     */
    public static void clean() {
        synchronized (strSparseArray) {
            strSparseArray.clear();
        }
    }

    public static void updateDB(Context context) {
        final Context appContext = context.getApplicationContext();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                LocalVideoImpl localVideoImpl = new LocalVideoImpl(appContext);
                // Runs only above 1000 rows: keeps the first 1000 rows, in the order find returns
                // them, whose files exist, and deletes every other row. For example, 1200 rows
                // with 50 missing files delete those 50 plus the 150 existing ones past the first
                // 1000.
                if (localVideoImpl.getCount() > 1000) {
                    List<LocalVideo> list = localVideoImpl.find();
                    if (list != null) {
                        List<LocalVideo> datas = new ArrayList<>();
                        int i = 0;
                        for (LocalVideo localVideo : list) {
                            if (i >= 1000 || !new File(localVideo.local_path).exists()) {
                                datas.add(localVideo);
                            } else
                                ++i;
                        }
                        localVideoImpl.delete(datas);
                    }
                }
            }
        });
        thread.start();

    }

    public static String getVideoLocalPath(Context context, ShowDataReference showDataReference) {
        String filepath;
        if (showDataReference != null) {
            ShowData showData = showDataReference.getShowData();
            // Only a show with pic_type 1 and a non-zero id is resolved: the saved local path
            // wins, then the downloaded-file path for the first picture entry's img, and null
            // comes back when neither gives a path.
            if (showData != null && showData.pic_type == 1 && showData.show_id != 0) {
                filepath = ShowLocalVideoCache.getLocalPath(context, showData.show_id);
                if (!TextUtils.isEmpty(filepath)) {
                    return filepath;
                }
                List<ShowPic> list = ShowPic.getList(showData.pics);
                if (list != null && list.size() > 0) {
                    filepath = FileCacheUtil.getDownloadFilePath(context, list.get(0).img);
                    if (!TextUtils.isEmpty(filepath)) {
                        return filepath;
                    }
                }
            }
        }
        return null;
    }
}
