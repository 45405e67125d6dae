/*
 * Keeps process-wide caches of shows and of per-category lists of show references, tells
 * registered listeners when they change, and drives the publish, delete, like and view-count
 * requests sent to the server. Publishing goes in stages: PublishShow saves a pending record and
 * shows a placeholder, uploadShow uploads the media to OSS on a fresh thread, and publish_show
 * sends the show and swaps the placeholder's key for the returned server id. Database work is
 * queued on the single SHOW_DB_THREAD, so it runs in submission order, while the static caches and
 * listener notifications are changed from Handler posts to the main looper. A pending record's
 * is_del flag ties the stages together: deleteShow sets it, and publish_show and check read it to
 * cancel or undo a publish.
 */
package garneRio.EduYunClient.support.bean.show;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.growth.util.CompressUtil;
import garneRio.EduYunClient.support.bean.show.publish.ShowPicP;
import garneRio.EduYunClient.support.bean.show.publish.ShowPublishDBImpl;
import garneRio.EduYunClient.support.bean.show.publish.ShowPublishData;
import garneRio.EduYunClient.support.bean.show.publish.video.ShowLocalVideoCache;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

/**
 * Static-only helper; every cache, listener list and request entry point is a static member shared
 * by the whole process.
 */
public class ShowDBImpl {

    public static final String NEWEST_FUNC_NAME = "最新";
    /**
     * One worker thread, so database tasks never overlap and run in the order they were queued; a
     * publish record saved here is stored before any later update to it.
     */
    public static final ExecutorService SHOW_DB_THREAD = Executors.newSingleThreadExecutor();//显示对象存取数据库

    /**
     * Created on the first registration and set back to null when the last listener leaves, which
     * is why every notifier checks for null first.
     */
    private static List<onShowChangeListener> showChangeListeners = null;

    /**
     * Callbacks carry a server id, a local publish key, or both: a pending show is announced with
     * id 0 and its key, and like or view updates pass the id with a null key.
     */
    public interface onShowChangeListener {
        void showChange(long showId, String show_key);

        void showDelete(long showId, String show_key);

        void showFuncChange(int type_id);

        void showAll();
    }

    /**
     * Null listeners are ignored, and contains keeps one listener from being registered twice, so
     * each event reaches it only once.
     */
    public static void addOnShowChangeListener(onShowChangeListener listener) {
        if (listener != null) {
            if (showChangeListeners == null)
                showChangeListeners = new ArrayList<>();
            if (!showChangeListeners.contains(listener))
                showChangeListeners.add(listener);
        }
    }

    /**
     * Dropping the list once it is empty lets the notifiers skip work when nobody listens.
     */
    public static void removeOnShowChangeListener(onShowChangeListener listener) {
        if (listener != null) {
            if (showChangeListeners != null)
                showChangeListeners.remove(listener);
        }
        if (showChangeListeners != null && showChangeListeners.size() == 0)
            showChangeListeners = null;
    }

    /**
     * Forwards the event to each registered listener in the order they registered; the other three
     * notifiers below work the same way.
     */
    public static void showAll() {
        if (showChangeListeners != null) {
            for (onShowChangeListener listener : showChangeListeners)
                listener.showAll();
        }
    }

    public static void showFuncChange(int type_id) {
        if (showChangeListeners != null) {
            for (onShowChangeListener listener : showChangeListeners)
                listener.showFuncChange(type_id);
        }
    }

    public static void showChange(long showId, String show_key) {
        if (showChangeListeners != null) {
            for (onShowChangeListener listener : showChangeListeners)
                listener.showChange(showId, show_key);
        }
    }

    public static void showDelete(long showId, String show_key) {
        if (showChangeListeners != null) {
            for (onShowChangeListener listener : showChangeListeners)
                listener.showDelete(showId, show_key);
        }
    }

    /**
     * Keyed by server show_id; requestShowDetail fills it, and the like and view callbacks change
     * entries found here.
     */
    public static LongSparseArray<ShowData> showArray = null;//缓存动态对象
    /**
     * Keyed by the local publish key; holds the ShowData for shows published from this device
     * until, and after, the server gives them an id.
     */
    public static Map<String, ShowData> showMap = null;//发布对象缓存

    //缓存列表数据
    public static SparseArray<List<ShowDataReference>> funcShowDatas = null;
    //最新类别功能id，新发布的动态也加入该列表
    public static int NEWEST_FUNC_ID = 0;

    /**
     * Once the server assigns an id, stamps it onto the first reference in each category list
     * whose key matches, so a show placed in both list 0 and the newest list gets the id in both;
     * a zero id or empty key changes nothing.
     */
    private static void updateShowId(long show_id, String show_key) {
        if (show_id == 0 || TextUtils.isEmpty(show_key))
            return;
        if (funcShowDatas == null)
            return;
        for (int i = 0; i < funcShowDatas.size(); i++) {
            List<ShowDataReference> showDatas = funcShowDatas.valueAt(i);
            if (showDatas != null) {
                for (ShowDataReference reference : showDatas) {
                    if (show_key.equals(reference.show_key)) {
                        reference.show_id = show_id;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Removes at most one reference per list, matching by a nonzero server id first and otherwise
     * by key, so a call with id 0 only ever matches by key.
     */
    private static void deleteShowData(long show_id, String show_key) {
        if (funcShowDatas == null)
            return;
        for (int i = 0; i < funcShowDatas.size(); i++) {
            List<ShowDataReference> showDatas = funcShowDatas.valueAt(i);
            if (showDatas != null) {
                for (ShowDataReference reference : showDatas) {
                    if (reference.show_id != 0 && reference.show_id == show_id) {
                        // Breaking right after the removal keeps the enhanced for loop from using
                        // its iterator again once the list has changed.
                        showDatas.remove(reference);
                        break;
                    } else if (!TextUtils.isEmpty(show_key) && show_key.equals(reference.show_key)) {
                        showDatas.remove(reference);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Inserts at the head so the newest item shows first; the same reference object may sit in
     * several lists, as PublishShow adds one to list 0 and to the newest list.
     */
    public static void addFuncShowData(int type_id, ShowDataReference sf) {
        if (funcShowDatas == null)
            funcShowDatas = new SparseArray<>();
        List<ShowDataReference> showDatas = funcShowDatas.get(type_id, null);
        if (showDatas == null) {
            showDatas = new ArrayList<>();
            funcShowDatas.put(type_id, showDatas);
        }
        showDatas.add(0, sf);//最新数据压入数组最前方
    }

    /**
     * last_show_id 0 means a full refresh, so the old list is cleared before the new page is
     * appended; any other value appends the page after what is already there. A null list returns
     * early and leaves the old list as it was, even on a full refresh.
     */
    public static void addFuncShowDatas(int type_id, long last_show_id, List<ShowDataReference> sfs) {
        if (sfs == null)
            return;
        if (funcShowDatas == null)
            funcShowDatas = new SparseArray<>();
        List<ShowDataReference> showDatas = funcShowDatas.get(type_id, null);
        if (showDatas == null) {
            showDatas = new ArrayList<>();
            funcShowDatas.put(type_id, showDatas);
        }
        if (last_show_id == 0)//全刷新，需要清除之前数据
            showDatas.clear();
        showDatas.addAll(sfs);
    }

    /**
     * Sets the array to null, so the next add creates a fresh one.
     */
    public static void clearShowList() {
        if (funcShowDatas != null) {
            funcShowDatas.clear();
            funcShowDatas = null;
        }
    }

    /**
     * Drops the show cache, the publish cache and every category list together.
     */
    public static void clean() {
        if (showArray != null) {
            showArray.clear();
            showArray = null;
        }
        if (showMap != null) {
            showMap.clear();
            showMap = null;
        }
        clearShowList();
    }

    /**
     * All later work keeps the application context, which lives as long as the process, not the
     * caller's context.
     */
    public static void PublishShow(Context context, @NonNull final ShowPublishData data) {
        final Context con = context.getApplicationContext();
        SHOW_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // Builds the picture entries with pic_index counting up from 0; when pic_type is 1
                // or an item has no rotation, its original path serves as both image and
                // thumbnail, and otherwise the rotated file is used for both.
                List<ShowPicP> picPs = ShowPicP.getList(data.list);
                List<ShowPic> pics = new ArrayList<>();
                if (picPs != null && picPs.size() > 0) {
                    int i = 0;
                    for (ShowPicP picP : picPs) {
                        ShowPic pic = new ShowPic();
                        pic.pic_index = i;
                        if (data.pic_type == 1 || picP.rotate == 0) {
                            pic.img = picP.img_path;
                            pic.img_thumbnail = picP.img_path;
                        } else {
                            pic.img_thumbnail = pic.img = CompressUtil.rotatePictureFile(con, picP.img_path, picP.compressType, picP.rotate);
                        }
                        i++;
                        pics.add(pic);
                    }
                }
                // The serialized pictures are written into data before the replace below, so the
                // stored pending record carries them.
                data.pics = ShowPic.getArrayStr(pics);
                ShowPublishDBImpl publishDB = new ShowPublishDBImpl(con);
                // Saving the pending record first is what lets check() find it and resume the
                // upload later.
                publishDB.replace(data);
                // Cache and listener changes are posted to the main looper, so they never run on
                // this worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (showMap == null)
                            showMap = new HashMap<>();
                        //显示发布对象
                        ShowData showData = new ShowData(data, BaseData.getInstance(con));
                        showMap.put(data.key, showData);
                        ShowDataReference sd = new ShowDataReference(data.key);
                        // The placeholder reference holds only the key; its show_id stays 0 until
                        // publish_show gets an id from the server.
                        ShowDBImpl.addFuncShowData(0, sd);
                        if (ShowDBImpl.NEWEST_FUNC_ID != 0) {//加入到最新列表
                            ShowDBImpl.addFuncShowData(ShowDBImpl.NEWEST_FUNC_ID, sd);
                        }
                        // Id 0 with the key tells listeners a pending local show has appeared.
                        ShowDBImpl.showChange(0, data.key);
                    }
                });
                // Uploading runs on its own new thread, so a slow network transfer does not hold
                // up the database queue.
                uploadShow(con, data);
            }
        });
    }

    /**
     * Uploads a record's media, writes the returned URLs back into data.list and hands the record
     * to publish_show. Items that already have an img_url are skipped, so a rerun from check()
     * only uploads what is still missing.
     */
    private static final class uploadRunnable implements Runnable {

        Context mContext;
        ShowPublishData data;

        uploadRunnable(Context context, ShowPublishData data) {
            this.data = data;
            this.mContext = context.getApplicationContext();
        }

        @Override
        public void run() {
            List<ShowPicP> picps = ShowPicP.getList(data.list);
            // If no picture entries can be parsed, the pending record is deleted, the placeholder
            // is taken out of the lists and listeners get a delete for that key.
            if (picps == null || picps.size() == 0) {
                //转换失败，直接删除
                SHOW_DB_THREAD.execute(new Runnable() {
                    @Override
                    public void run() {
                        new ShowPublishDBImpl(mContext).delete(data);
                    }
                });
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (showMap != null)
                            showMap.remove(data.key);
                        ShowDBImpl.deleteShowData(0, data.key);
                        ShowDBImpl.showDelete(0, data.key);
                    }
                });
                return;
            }
            // pic_type 1 is handled as video: only the first entry is uploaded, with uploadvideo.
            if (data.pic_type == 1) {
                //视频只上传第一个对象
                ShowPicP picP = picps.get(0);
                // A URL is already stored, so the upload is skipped and the show is published
                // straight away.
                if (!TextUtils.isEmpty(picP.img_url)) {//直接发布
                    SHOW_DB_THREAD.execute(new Runnable() {
                        @Override
                        public void run() {
                            publish_show(mContext, data);
                        }
                    });
                    return;
                }
                // When no URL comes back, nothing is queued and the record keeps its empty
                // img_url, so a later check() call uploads it again.
                String url = OSSUtil.getInstance(mContext).uploadvideo("TalentShow/", picP.img_path);//上传视频文件至OSS，获取路径
                if (!TextUtils.isEmpty(url)) {
                    picP.img_url = url;//存放路径
                    // Re-serializing picps stores the new URL; only the list column is updated
                    // before publishing.
                    data.list = ShowPicP.getArrayStr(picps);
                    SHOW_DB_THREAD.execute(new Runnable() {
                        @Override
                        public void run() {
                            ShowPublishDBImpl publishDB = new ShowPublishDBImpl(mContext);
                            publishDB.update(data, new String[]{"list"});
                            publish_show(mContext, data);
                        }
                    });
                }
            } else {
                //旋转压缩图片后上传至OSS
                for (ShowPicP picP : picps) {
                    if (TextUtils.isEmpty(picP.img_url)) {
                        String img_path = CompressUtil.rotatePictureFile(mContext, picP.img_path, picP.compressType, picP.rotate);
                        String img_name = OSSUtil.getOSSPictureName(img_path, picP.compressType == 2);
                        String url = OSSUtil.getInstance(mContext).upload("TalentShow/", img_name, img_path);
                        if (!TextUtils.isEmpty(url)) {
                            picP.img_url = url;
                        } else {
                            data.list = ShowPicP.getArrayStr(picps);
                            SHOW_DB_THREAD.execute(new Runnable() {
                                @Override
                                public void run() {
                                    ShowPublishDBImpl publishDB = new ShowPublishDBImpl(mContext);
                                    publishDB.update(data, new String[]{"list"});
                                }
                            });
                            return;
                        }
                    }
                }
                // Reached only when every image has a URL; the full list is saved and then
                // published, both in one queued task.
                data.list = ShowPicP.getArrayStr(picps);
                SHOW_DB_THREAD.execute(new Runnable() {
                    @Override
                    public void run() {
                        ShowPublishDBImpl publishDB = new ShowPublishDBImpl(mContext);
                        publishDB.update(data, new String[]{"list"});
                        publish_show(mContext, data);
                    }
                });
            }
        }
    }

    /**
     * Starts a new thread on each call; check() may start one per pending record.
     */
    private static void uploadShow(Context context, @NonNull final ShowPublishData data) {
        new Thread(new uploadRunnable(context.getApplicationContext(), data)).start();
    }

    /**
     * Runs on the database thread and first re-reads the stored record, because deleteShow may
     * have set is_del while the media was uploading; in that case the record is dropped and
     * nothing is sent.
     */
    private static void publish_show(final Context context, @NonNull final ShowPublishData data) {
        SHOW_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                ShowPublishDBImpl publishDB = new ShowPublishDBImpl(context);
                ShowPublishData data_check = publishDB.getDate(data.key);
                if (data_check != null && data_check.is_del != 0) {//已删除，取消发布处理
                    publishDB.delete(data_check);
                    return;
                }
                try {
                    // The record itself is passed as the extend object and comes back through
                    // tcpResult.getExtend() in the callback.
                    HostImpl.getHostInterface(context).startTcp(24, 2, data.toJSONStr(context), data, new onTcpListener() {
                        @Override
                        public void onResult(final Context context, final TcpResult tcpResult) {
                            // The result is handled on the database thread, since it reads and
                            // writes the publish table.
                            SHOW_DB_THREAD.execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (tcpResult.isSuccessed()) {
                                        try {
                                            JSONObject object = new JSONObject(tcpResult.getContent());
                                            // "res" carries the new server id; a missing or zero
                                            // value skips all handling, so the pending record
                                            // stays for check() to resend.
                                            final long show_id = object.optLong("res");
                                            if (show_id > 0) {
                                                ShowPublishDBImpl publishDB = new ShowPublishDBImpl(context);
                                                final ShowPublishData d = (ShowPublishData) tcpResult.getExtend();//发布对象
                                                // The record is read again because the user may have
                                                // deleted the show while the request was in flight.
                                                ShowPublishData data_check = publishDB.getDate(d.key);//再取出已发布的数据判断是否删除了
                                                if (data_check != null && data_check.is_del != 0) {//已删除，取消发布处理
                                                    // The server id is stored before asking the server
                                                    // to delete the show, so if that request does not go
                                                    // through, check() can send the delete again with
                                                    // this id.
                                                    data_check.show_id = show_id;
                                                    publishDB.update(data_check, new String[]{"show_id"});
                                                    ShowDataReference reference = new ShowDataReference(data_check.key);
                                                    reference.show_id = data_check.show_id;
                                                    ShowDBImpl.deleteShow(context, reference, null);
                                                } else {
                                                    // The pending record is removed, and the first
                                                    // item's local path is saved under the new server id
                                                    // whatever pic_type is.
                                                    publishDB.delete(d);//删除待发布动态
                                                    List<ShowPicP> picPs = ShowPicP.getList(d.list);
                                                    if (picPs != null && picPs.size() > 0) {//保存使用的视频的本地路径
                                                        ShowLocalVideoCache.saveLocalPath(context, show_id, picPs.get(0).img_path);
                                                    }
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Reuses the ShowData from showMap when present and
                                                            // otherwise builds one, then sets its id, updates
                                                            // the matching references and notifies with both the
                                                            // id and the key so listeners can match the
                                                            // placeholder.
                                                            ShowData showData = null;
                                                            if (showMap != null) {
                                                                showData = showMap.get(d.key);
                                                            }
                                                            if (showData == null) {
                                                                showData = new ShowData(d, BaseData.getInstance(context));
                                                                if (showMap == null)
                                                                    showMap = new HashMap<>();
                                                                showMap.put(d.key, showData);
                                                            }
                                                            showData.show_id = show_id;
                                                            ShowDBImpl.updateShowId(show_id, d.key);
                                                            ShowDBImpl.showChange(show_id, d.key);
                                                        }
                                                    });
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resumes pending records, for example after a restart: records not deleted are uploaded
     * again; deleted ones with no server id are dropped locally; deleted ones that already have a
     * server id get a server delete request, and del_show removes the local record once the server
     * confirms.
     */
    public static void check(Context context) {
        final Context con = context.getApplicationContext();
        SHOW_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                ShowPublishDBImpl publishDB = new ShowPublishDBImpl(con);
                List<ShowPublishData> publishDatas = publishDB.find();
                if (publishDatas != null && publishDatas.size() > 0) {
                    for (ShowPublishData data : publishDatas) {
                        if (data.is_del == 0) {
                            uploadShow(con, data);
                        } else {//特殊情况，服务器已回应显示id，但是未删除本地数据
                            if (data.show_id == 0) {
                                publishDB.delete(data);
                            } else {//请求服务器删除
                                ShowDataReference reference = new ShowDataReference(data.key);
                                reference.show_id = data.show_id;
                                ShowDBImpl.deleteShow(con, reference, null);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the caller's thread: replaces the show rows, saves the reference list for type_id,
     * then prunes rows no cache list refers to. A null reference list returns before showDatas is
     * saved.
     */
    public static void cacheDate(Context context, int type_id, List<ShowDataReference> datas, List<ShowData> showDatas) {
        if (datas == null)
            return;
        ShowCacheDBImpl cacheDB = new ShowCacheDBImpl(context);
        ShowDataDBImpl dataDB = new ShowDataDBImpl(context);
        //要插入的数据都是最新的数据
        dataDB.replace(showDatas);
        cacheDB.saveData(type_id, datas);
        //再网所有缓存数据里，提取所有有效的show_id，删除数据库掉无用的数据
        checkDBdata(cacheDB, dataDB);
    }

    //检查数据库缓存数据中可用的对象
    private static void checkDBdata(ShowCacheDBImpl cacheDB, ShowDataDBImpl dataDB) {
        // Gathers show ids from the cache rows of every category; the set drops duplicates when
        // one show appears in several lists.
        List<ShowDataCache> caches = cacheDB.find();
        Set<Long> showIds = new HashSet<>();//去重
        if (caches != null) {
            for (ShowDataCache cache : caches) {
                showIds.add(cache.show_id);
            }
        }
        // No cached ids at all means every stored show row is dropped.
        if (showIds.size() == 0) {
            dataDB.truncate();
        } else {
            // Joins the still-referenced ids with commas and removes the trailing one, so ids 12
            // and 15 become "12,15", in the set's iteration order.
            StringBuilder sb = new StringBuilder();
            for (long showid : showIds) {
                sb.append(showid);
                sb.append(',');
            }
            sb.deleteCharAt(sb.length() - 1);
            dataDB.deleteInvalueDate(sb.toString());
        }
    }

    /**
     * A show with a server id is deleted on the server. A pending show reports success at once,
     * then is marked is_del = 1 rather than removed, so an in-flight publish_show sees the mark
     * and cancels or undoes the publish; its references are removed on the main thread. An empty
     * key only calls the listener.
     */
    public static void deleteShow(Context context, final ShowDataReference reference, final onRequestListener listener) {
        if (reference.show_id != 0) {
            del_show(context, reference, listener);
        } else {
            doResult(listener, true, "删除成功");
            if (TextUtils.isEmpty(reference.show_key))//删除待发布显示动态
                return;
            final Context c = context.getApplicationContext();
            SHOW_DB_THREAD.execute(new Runnable() {
                @Override
                public void run() {
                    ShowPublishDBImpl publishDB = new ShowPublishDBImpl(c);
                    ShowPublishData d = publishDB.getDate(reference.show_key);
                    if (d != null) {
                        d.is_del = 1;
                        publishDB.update(d, new String[]{"is_del"});
                    }
                }
            });
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deleteShowData(0, reference.show_key);
                    ShowDBImpl.showDelete(0, reference.show_key);
                }
            });
        }
    }

    //删除服务器对应数据
    private static void del_show(Context context, final ShowDataReference reference, final onRequestListener listener) {
        // Sends the delete request with the reference as the extend object. Only "res" equal to 1
        // counts as success; that removes the matching pending record, calls the listener and then
        // removes the references. A parse failure leaves res at 0 and reports "删除失败", and a failed
        // request passes the server content on as the reason.
        try {
            JSONObject object = new JSONObject();
            object.put("show_id", reference.show_id);
            object.put("uid", BaseData.getInstance(context).uid);
            HostImpl.getHostInterface(context).startTcp(24, 6, object.toString(), reference, new onTcpListener() {
                @Override
                public void onResult(final Context context, TcpResult result) {
                    final ShowDataReference sdata = (ShowDataReference) result.getExtend();
                    if (result.isSuccessed()) {
                        int res = 0;
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            res = object.optInt("res");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (res == 1) {//删除成功
                            //删除本地待发布记录
                            if (!TextUtils.isEmpty(sdata.show_key)) {
                                SHOW_DB_THREAD.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        ShowPublishData d = new ShowPublishData();
                                        d.key = sdata.show_key;
                                        new ShowPublishDBImpl(context).delete(d);
                                    }
                                });
                            }
                            doResult(listener, true, "删除成功");
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    deleteShowData(sdata.show_id, sdata.show_key);
                                    ShowDBImpl.showDelete(sdata.show_id, sdata.show_key);
                                }
                            });

                        } else {
                            doResult(listener, false, "删除失败");
                        }
                    } else {
                        doResult(listener, false, result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //正在处理中的点赞操作对应的show_id
    private static final Set<Long> zanOperateSet = new HashSet<>();

    //点赞
    public static boolean requestAmazed(Context context, ShowDataReference sdata, final onRequestListener listener) {
        if (sdata == null)
            return false;
        final ShowData showData = sdata.getShowData();
        if (showData == null || showData.show_id == 0)
            return false;
        //当前点赞操作是否处理完了
        boolean isContain;
        // The set is guarded by its own lock because it is read and filled here but emptied in the
        // TCP callback.
        synchronized (zanOperateSet) {
            isContain = zanOperateSet.contains(showData.show_id);
        }
        if (isContain) {
            return false;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("show_id", showData.show_id);
            object.put("uid", BaseData.getInstance(context).uid);
            synchronized (zanOperateSet) {
                zanOperateSet.add(showData.show_id);
            }
            // Sub-command 8 is sent when is_amazed is 0 and 10 otherwise; the callback recovers
            // the direction from getSubcommond() and the id from the boxed Long passed as extend.
            HostImpl.getHostInterface(context).startTcp(24, showData.is_amazed == 0 ? 8 : 10, object.toString(), Long.valueOf(showData.show_id), new onTcpListener() {
                @Override
                public void onResult(final Context context, TcpResult tcpResult) {
                    final long show_id = (long) tcpResult.getExtend();
                    final boolean amaze = tcpResult.getSubcommond() == 8;
                    synchronized (zanOperateSet) {
                        // The id is released before the result is checked, so a failed request can
                        // be tried again at once.
                        zanOperateSet.remove(show_id);//摘除当前点赞数据
                    }
                    if (tcpResult.isSuccessed()) {
                        boolean success = false;
                        try {
                            JSONObject object = new JSONObject(tcpResult.getContent());
                            success = object.optInt("res") == 1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (success) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (showArray != null) {
                                        final ShowData showData = showArray.get(show_id, null);
                                        if (showData != null) {
                                            // Only an entry found in showArray is changed and
                                            // saved. Unliking clamps at zero: a count of 0 would
                                            // become -1 and is reset to 0.
                                            if (amaze) {
                                                showData.is_amazed = 1;
                                                showData.amazing_times++;
                                            } else {
                                                showData.is_amazed = 0;
                                                showData.amazing_times--;
                                                if (showData.amazing_times < 0)
                                                    showData.amazing_times = 0;
                                            }
                                            SHOW_DB_THREAD.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new ShowDataDBImpl(context).update(showData, new String[]{"is_amazed", "amazing_times"});
                                                }
                                            });
                                            ShowDBImpl.showChange(show_id, null);
                                        }
                                    }
                                }
                            });
                            doResult(listener, true, (amaze ? "点赞" : "取消点赞") + "成功");
                        } else {
                            doResult(listener, false, (amaze ? "点赞" : "取消点赞") + "失败");
                        }
                    } else {
                        doResult(listener, false, tcpResult.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    //增加一次查看次数
    public static void requestAddWatch(Context context, ShowDataReference sdata) {
        if (sdata == null)
            return;
        final ShowData showData = sdata.getShowData();
        if (showData == null || showData.show_id == 0)
            return;
        long uid = BaseData.getInstance(context).uid;
        if (showData.uid == uid)//自己看的时候不算
            return;
        try {
            JSONObject object = new JSONObject();
            object.put("show_id", showData.show_id);
            object.put("uid", uid);
            HostImpl.getHostInterface(context).startTcp(24, 5, object.toString(), Long.valueOf(showData.show_id), new onTcpListener() {
                @Override
                public void onResult(final Context context, TcpResult tcpResult) {
                    final long show_id = (long) tcpResult.getExtend();
                    if (tcpResult.isSuccessed()) {
                        boolean success = false;
                        try {
                            JSONObject object = new JSONObject(tcpResult.getContent());
                            success = object.optInt("res") == 1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (success) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (showArray != null) {
                                        final ShowData showData = showArray.get(show_id, null);
                                        if (showData != null) {
                                            showData.watch_times++;
                                            SHOW_DB_THREAD.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new ShowDataDBImpl(context).update(showData, new String[]{"watch_times"});
                                                }
                                            });
                                            ShowDBImpl.showChange(show_id, null);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //请求当前显示对象的详情
    public static void requestShowDetail(final Context context, final long show_id, final onRequestListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("show_id", show_id);
            object.put("uid", BaseData.getInstance(context).uid);
            HostImpl.getHostInterface(context).startTcp(24, 4, object.toString(), Long.valueOf(show_id), new onTcpListener() {
                @Override
                public void onResult(final Context context, final TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject object = new JSONObject(tcpResult.getContent());
                                    final ShowData showData = new ShowData(object);
                                    if (showData.show_id == 0) {
                                        long show_id = (long) tcpResult.getExtend();
                                        deleteShowData(show_id, null);
                                        ShowDBImpl.showDelete(show_id, null);
                                        doResult(listener, true, null);
                                    } else {
                                        if (showArray == null)
                                            showArray = new LongSparseArray<>();
                                        showArray.put(showData.show_id, showData);
                                        ShowDBImpl.showChange(showData.show_id, null);
                                        doResult(listener, true, null);
                                        SHOW_DB_THREAD.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                new ShowDataDBImpl(context).update(showData, null);
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    doResult(listener, false, "解析数据出错");
                                }
                            }
                        });
                    } else {
                        doResult(listener, false, tcpResult.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null listeners are ignored; results are always delivered on the main looper, whatever thread
     * the TCP callback ran on.
     */
    private static void doResult(final onRequestListener listener, final boolean success, final String reason) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(success, reason);
                }
            });
        }
    }

    /**
     * Orders by upload_time, newest first; if either side has no ShowData, the pair counts as
     * equal.
     */
    private final static Comparator<ShowDataReference> showDataComparator = new Comparator<ShowDataReference>() {

        @Override
        public int compare(ShowDataReference o1, ShowDataReference o2) {
            ShowData data1 = o1.getShowData();
            ShowData data2 = o2.getShowData();
            if (data1 == null || data2 == null)
                return 0;
            if (data1.upload_time > data2.upload_time) {
                return -1;
            } else if (data1.upload_time < data2.upload_time) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Lists with fewer than two items are left alone; Collections.sort is stable, so shows with
     * the same upload_time keep their order.
     */
    public static void sortShowDatas(List<ShowDataReference> showDatas) {
        if (showDatas != null && showDatas.size() >= 2)
            Collections.sort(showDatas, showDataComparator);
    }
}
