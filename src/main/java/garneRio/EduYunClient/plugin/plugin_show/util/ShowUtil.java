/*
 * Loads, refreshes and updates the show lists for a feed: filter options (types and phases),
 * per-function lists, the user's own list, share counts and follow state. Database reads, writes
 * and JSON parsing run on SHOW_DB_THREAD, and network calls go through startTcp with a callback.
 * Results are posted to the main looper, where the static collections imported from ShowDBImpl
 * (showArray, showMap, funcShowDatas) are changed and listeners are told. Paging is keyed by
 * last_id: 0 means the first page, which is also written to the local cache and may get pending
 * publish entries added. funcComplete remembers, per func_id, whether the last page came back
 * shorter than SHOW_PAGE_SIZE.
 */
package garneRio.EduYunClient.plugin.plugin_show.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.show.PhaseDBImpl;
import garneRio.EduYunClient.support.bean.show.PhaseID;
import garneRio.EduYunClient.support.bean.show.ShowCacheDBImpl;
import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataCache;
import garneRio.EduYunClient.support.bean.show.ShowDataDBImpl;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.bean.show.TypeDBImpl;
import garneRio.EduYunClient.support.bean.show.TypeID;
import garneRio.EduYunClient.support.bean.show.publish.ShowPublishDBImpl;
import garneRio.EduYunClient.support.bean.show.publish.ShowPublishData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;

import static garneRio.EduYunClient.support.bean.show.ShowDBImpl.NEWEST_FUNC_ID;
import static garneRio.EduYunClient.support.bean.show.ShowDBImpl.SHOW_DB_THREAD;
import static garneRio.EduYunClient.support.bean.show.ShowDBImpl.addFuncShowDatas;
import static garneRio.EduYunClient.support.bean.show.ShowDBImpl.cacheDate;
import static garneRio.EduYunClient.support.bean.show.ShowDBImpl.funcShowDatas;
import static garneRio.EduYunClient.support.bean.show.ShowDBImpl.requestShowDetail;
import static garneRio.EduYunClient.support.bean.show.ShowDBImpl.showAll;
import static garneRio.EduYunClient.support.bean.show.ShowDBImpl.showArray;
import static garneRio.EduYunClient.support.bean.show.ShowDBImpl.showChange;
import static garneRio.EduYunClient.support.bean.show.ShowDBImpl.showFuncChange;
import static garneRio.EduYunClient.support.bean.show.ShowDBImpl.showMap;
import static garneRio.EduYunClient.support.bean.show.ShowDBImpl.sortShowDatas;

/**
 * All members are static, so every screen that uses it shares the same listeners, completion
 * flags, pending queue and in-flight follow set.
 */
public class ShowUtil {
    /**
     * Sent as page_size, and also the threshold for completion: a page with fewer entries than
     * this marks its func_id complete.
     */
    public final static int SHOW_PAGE_SIZE = 10;
    public final static String ATTENTION_FUNC_NAME = "关注";
    /**
     * Starts at 0 and is assigned elsewhere; while it is 0, the follow and unfollow callbacks skip
     * refreshing the follow list.
     */
    public static int ATTENTION_FUNC_ID = 0;
    /**
     * Created lazily on the first add and set back to null when the last listener is removed, so
     * every reader checks for null first.
     */
    private static List<OnGetShowListener> onGetShowListeners;
    /**
     * Keyed by func_id and set on the main looper after each accepted page; ids that were never
     * loaded read as false.
     */
    private final static SparseBooleanArray funcComplete = new SparseBooleanArray();

    /**
     * Calls to requestFuncShowList that arrive while both filter tables are empty wait here until
     * the first filter request answers; all access synchronizes on the list itself.
     */
    private final static List<funcRequestEntity> funcRequestEntities = new ArrayList<>();
    /**
     * Holds uids with a follow or unfollow request in flight, so a second tap on the same user is
     * refused until the callback removes the uid.
     */
    private final static Set<Long> attentionOperateSet = new HashSet<>();

    /**
     * One deferred requestFuncShowList call: the func_id and the paging key it was made with.
     */
    private static class funcRequestEntity {
        int func_id;
        long last_id;

        funcRequestEntity(int func_id, long last_id) {
            this.func_id = func_id;
            this.last_id = last_id;
        }
    }

    public interface OnGetShowListener {
        /**
         * On success reason is null and size is the number of references delivered; on failure
         * size is 0 and reason carries the server text or a local message.
         */
        void showResult(int func_id, long last_id, int size, String reason);
    }

    /**
     * Uses the stored filters when any exist and does not refresh them afterwards.
     */
    public static void getFilterList(final Context context, OnGetFilterListener listener) {
        getFilterList(context, listener, false);
    }

    /**
     * On the DB thread it reads both tables. If either has rows, the listener gets them on the
     * main thread, and only when update is true is the server asked too, so the listener can be
     * called twice. If both are empty, the server result is the only call.
     */
    public static void getFilterList(final Context context, final OnGetFilterListener listener, final boolean update) {
        // The runnable outlives this call on another thread, so it holds the application context
        // rather than the caller's.
        final Context appContext = context.getApplicationContext();
        SHOW_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                List<TypeID> types = new TypeDBImpl(appContext).find();
                List<PhaseID> phases = new PhaseDBImpl(appContext).find();
                // One non-empty list is enough to count as cached: for example, 3 types and 0
                // phases still go to the listener without a server request.
                if ((types != null && types.size() > 0) || (phases != null && phases.size() > 0)) {
                    if (listener != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onGetFilters(types, phases, null);
                            }
                        });
                    }
                    if (update)
                        requestFilterList(appContext, listener);
                } else
                    requestFilterList(appContext, listener);
            }
        });
    }

    /**
     * Sends the uid, parses type_ids and phase_ids, replaces both tables with the parsed lists and
     * reports them to the listener on the main thread. A failed request, a parse error or a
     * failure to build the request all reach the listener as a reason with null lists.
     */
    public static void requestFilterList(final Context context, final OnGetFilterListener listener) {
        try {
            JSONObject root = new JSONObject();
            root.put("uid", BaseData.getInstance(context).uid);
            HostImpl.getHostInterface(context).startTcp(24, 14, root.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(final Context context, TcpResult result) {
                            if (result.isSuccessed()) {
                                final String content = result.getContent();
                                // The callback hands the parsing and table writes to
                                // SHOW_DB_THREAD, so they are ordered with the other database work
                                // in this file.
                                SHOW_DB_THREAD.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            TypeDBImpl typeDB = new TypeDBImpl(context);
                                            PhaseDBImpl phaseDB = new PhaseDBImpl(context);
                                            // Existing rows are indexed by id, so an id already
                                            // stored is updated in place and keeps any fields the
                                            // response does not carry.
                                            SparseArray<TypeID> typeIDSparseArray = typeDB.getArray();
                                            SparseArray<PhaseID> phaseIDSparseArray = phaseDB.getArray();
                                            JSONObject json = new JSONObject(content);
                                            // type_ids: 所有可用的类型列表
                                            List<TypeID> types = new ArrayList<>();
                                            JSONArray typeArray = json.optJSONArray("type_ids");
                                            if (typeArray != null) {
                                                int length = typeArray.length();
                                                for (int i = 0; i < length; i++) {
                                                    JSONObject object = typeArray.getJSONObject(i);
                                                    // optInt yields 0 when type_id is absent, so such an
                                                    // entry is matched or created with id 0.
                                                    TypeID type = typeIDSparseArray.get(object.optInt("type_id"), null);
                                                    if (type == null) {
                                                        type = new TypeID();
                                                        type.type_id = object.optInt("type_id");
                                                    }
                                                    // The isNull check comes first because optString
                                                    // would turn a JSON null into the text "null"; this
                                                    // stores a real null instead.
                                                    if (object.isNull("type_name"))
                                                        type.type_name = null;
                                                    else
                                                        type.type_name = object.optString("type_name");
                                                    types.add(type);
                                                }
                                            }
                                            // Runs even when type_ids was missing, in which case
                                            // an empty list is passed.
                                            typeDB.truncateAndInsert(types);
                                            // phase_ids: 可用的年级列表
                                            List<PhaseID> phases = new ArrayList<>();
                                            JSONArray phaseArray = json.optJSONArray("phase_ids");
                                            if (phaseArray != null) {
                                                int length = phaseArray.length();
                                                for (int i = 0; i < length; i++) {
                                                    JSONObject object = phaseArray.getJSONObject(i);
                                                    // Same lookup as for types: a missing phase_id reads
                                                    // as 0, and a known id reuses its stored object.
                                                    PhaseID phase = phaseIDSparseArray.get(object.optInt("phase_id"), null);
                                                    if (phase == null) {
                                                        phase = new PhaseID();
                                                        phase.phase_id = object.optInt("phase_id");
                                                    }
                                                    if (object.isNull("phase_name"))
                                                        phase.phase_name = null;
                                                    else
                                                        phase.phase_name = object.optString("phase_name");
                                                    phases.add(phase);
                                                }
                                            }
                                            // Runs after the type table is written, so if phase
                                            // parsing throws, the types are already stored while
                                            // the listener still gets null lists.
                                            phaseDB.truncateAndInsert(phases);
                                            filterResult(types, phases, null, listener);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // A single catch covers parsing and both writes; the
                                            // listener only sees the reason, never a partial list.
                                            filterResult(null, null, "数据解析异常", listener);
                                        }
                                    }
                                });
                            } else {
                                String reason = result.getContent();
                                filterResult(null, null, reason, listener);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when building the request JSON or starting the TCP call throws; the listener
            // is still answered on the main thread.
            filterResult(null, null, "json异常", listener);
        }
    }

    /**
     * Posts to the main looper, so the listener always runs on the main thread, whichever thread
     * produced the result. A null listener is a silent no-op.
     */
    private static void filterResult(final List<TypeID> types, final List<PhaseID> phases, final String reason, final OnGetFilterListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onGetFilters(types, phases, reason);
                }
            });
        }
    }

    public interface OnGetFilterListener {
        void onGetFilters(List<TypeID> typeList, List<PhaseID> phaseList, String reason);
    }

    /**
     * Null is ignored, and a listener already in the list (by equals) is not added a second time.
     */
    public static void addOnGetShowListener(OnGetShowListener listener) {
        if (listener != null) {
            if (onGetShowListeners == null)
                onGetShowListeners = new ArrayList<>();
            if (!onGetShowListeners.contains(listener)) {
                onGetShowListeners.add(listener);
            }
        }
    }

    /**
     * A null argument removes nothing, but it still drops the list when it is already empty.
     */
    public static void removeOnGetShowListener(OnGetShowListener listener) {
        if (onGetShowListeners != null) {
            if (listener != null)
                onGetShowListeners.remove(listener);
            if (onGetShowListeners.size() == 0)
                onGetShowListeners = null;
        }
    }

    /**
     * On the DB thread it groups cached rows by func_id into reference lists, loads cached
     * ShowData and adds pending publish entries to the func 0 list and the NEWEST_FUNC_ID list. On
     * the main looper it fills showArray and showMap, installs each list only where funcShowDatas
     * has none for that id, and then calls showAll.
     */
    public static void getShowList(Context context) {//从本地加载日志
        final Context mContext = context.getApplicationContext();
        SHOW_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                List<ShowDataCache> showDataCaches = new ShowCacheDBImpl(mContext).find();
                // Each func_id gets a list in the order find returned the rows; one show_id can
                // appear under several func_ids.
                SparseArray<List<ShowDataReference>> caches = new SparseArray<>();
                if (showDataCaches != null && showDataCaches.size() > 0) {
                    for (ShowDataCache showDataCache : showDataCaches) {
                        List<ShowDataReference> list = caches.get(showDataCache.func_id, null);
                        if (list == null) {
                            list = new ArrayList<>();
                            caches.put(showDataCache.func_id, list);
                        }
                        ShowDataReference reference = new ShowDataReference(showDataCache.show_id);
                        list.add(reference);
                    }
                }
                List<ShowData> showDatas = new ShowDataDBImpl(mContext).find();
                final List<ShowPublishData> publishDatas = new ShowPublishDBImpl(mContext).getPublishDatas();
                // Pending entries are added after the cached rows, so they sit at the end of each
                // list until sortShowDatas is applied below.
                if (publishDatas.size() > 0) {//所有的待发送日志放到全部列表里面
                    List<ShowDataReference> list = caches.get(0, null);
                    if (list == null) {
                        list = new ArrayList<>();
                        caches.put(0, list);
                    }
                    List<ShowDataReference> newest = null;
                    // When NEWEST_FUNC_ID is 0, the func 0 list already got the entries, so this
                    // skip keeps them from being added twice to the same list.
                    if (NEWEST_FUNC_ID != 0) {//待发送日志同样加入最新列表
                        newest = caches.get(NEWEST_FUNC_ID, null);
                        if (newest == null) {
                            newest = new ArrayList<>();
                            caches.put(NEWEST_FUNC_ID, newest);
                        }
                    }
                    for (ShowPublishData publishData : publishDatas) {
                        // Both lists share the same reference object, built from publishData.key
                        // rather than a server show_id.
                        ShowDataReference reference = new ShowDataReference(publishData.key);
                        list.add(reference);
                        if (newest != null)
                            newest.add(reference);
                    }
                }

                final List<ShowData> finalShowDatas = showDatas;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Like every other change to showArray in this file, this happens inside a
                        // main-looper runnable.
                        cacheShowDatas(finalShowDatas);

                        boolean localPublish = false;
                        if (publishDatas.size() > 0) {
                            localPublish = true;
                            if (showMap == null)
                                showMap = new HashMap<>();
                            BaseData baseData = BaseData.getInstance(mContext);
                            for (ShowPublishData publishData : publishDatas) {
                                // Only entries with is_del 0 get a ShowData in showMap, although
                                // every pending entry got a reference above.
                                if (publishData.is_del == 0) {
                                    showMap.put(publishData.key, new ShowData(publishData, baseData));
                                }
                            }
                        }
                        if (funcShowDatas == null) {
                            funcShowDatas = new SparseArray<>();
                        }
                        for (int i = 0; i < caches.size(); i++) {
                            int func_id = caches.keyAt(i);
                            // A list already present wins: if a server page for this func_id was
                            // installed before this runnable ran, the cached list for it is
                            // dropped.
                            List<ShowDataReference> list = funcShowDatas.get(func_id, null);
                            if (list == null) {
                                list = caches.valueAt(i);
                                // Only lists that got pending entries are passed to sortShowDatas:
                                // for example, func 0 with 5 cached rows and 2 pending entries is,
                                // but an untouched func list is not.
                                if (localPublish && (func_id == 0 || func_id == NEWEST_FUNC_ID)) {
                                    sortShowDatas(list);
                                }
                                funcShowDatas.put(func_id, list);
                            }
                        }
                        showAll();
                    }
                });
            }
        });
    }

    /**
     * Reads the flag written after the last accepted page; a func_id that was never loaded reports
     * false.
     */
    public static boolean funcComplete(int func_id) {
        return funcComplete.get(func_id, false);
    }

    /**
     * After this, every func_id reports incomplete until its next page arrives.
     */
    public static void clearfuncComplete() {
        funcComplete.clear();
    }

    /**
     * Fetches a page of the current user's list, always filed under func_id 0. On the first page
     * the parsed page is cached and pending publish references are added. On the main looper the
     * page is stored, completion is set, listeners are told and showFuncChange(0) is called.
     */
    public static void requestMyShowList(final Context context, final long last_id) {
        try {
            JSONObject root = new JSONObject();
            root.put("last_id", last_id);
            root.put("uid", BaseData.getInstance(context).uid);
            root.put("page_size", SHOW_PAGE_SIZE);
            // last_id is passed as the request's extra value, so the callback reads back the key
            // this request was made with.
            HostImpl.getHostInterface(context).startTcp(24, 12, root.toString(), last_id,
                    new onTcpListener() {
                        @Override
                        public void onResult(final Context context, TcpResult result) {
                            // Taken from the result rather than captured, so each response carries
                            // its own paging key.
                            final long lastId = (long) result.getExtend();
                            if (result.isSuccessed()) {
                                final String content = result.getContent();
                                SHOW_DB_THREAD.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject object = new JSONObject(content);
                                            final List<ShowDataReference> showDataReferences = new ArrayList<>();
                                            final List<ShowData> showDatas = new ArrayList<>();
                                            // count is the raw array length, including entries
                                            // dropped for show_id 0. For example, 10 entries with
                                            // one zero id give count 10 (not complete) but only 9
                                            // references.
                                            int count = 0;
                                            JSONArray list = object.optJSONArray("list");
                                            if (list != null) {
                                                count = list.length();
                                                for (int i = 0; i < count; i++) {
                                                    JSONObject json = list.getJSONObject(i);
                                                    long show_id = json.optLong("show_id");
                                                    if (show_id != 0) {
                                                        showDataReferences.add(new ShowDataReference(show_id));
                                                        showDatas.add(new ShowData(json));
                                                    }
                                                }
                                            }
                                            List<ShowPublishData> publishDatas = new ShowPublishDBImpl(context).getPublishDatas();
                                            boolean localPublish = publishDatas.size() > 0;
                                            // Only the first page is cached, and cacheDate runs
                                            // before pending references are added, so the cache
                                            // holds server rows only.
                                            if (lastId == 0) {
                                                cacheDate(context, 0, showDataReferences, showDatas);
                                                for (ShowPublishData showPublishData : publishDatas) {
                                                    showDataReferences.add(new ShowDataReference(showPublishData.key));
                                                }
                                            }
                                            int finalCount = count;
                                            boolean finalLocalPublish = localPublish;
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // For example, 7 entries with page size 10 mark func
                                                    // 0 complete; exactly 10 leave it open for another
                                                    // page.
                                                    funcComplete.put(0, finalCount < SHOW_PAGE_SIZE);
                                                    cacheShowDatas(showDatas);
                                                    if (finalLocalPublish) {
                                                        sortShowDatas(showDataReferences);
                                                    }
                                                    // The size reported next includes any pending
                                                    // references added on the first page.
                                                    addFuncShowDatas(0, lastId, showDataReferences);
                                                    // Called directly because this runnable already runs
                                                    // on the main looper.
                                                    showResultSucceed(0, lastId, showDataReferences.size());
                                                    showFuncChange(0);
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // Every failure from this method is reported under
                                            // func_id 0, with the paging key of the request.
                                            showResultFailed(0, lastId, "数据解析异常");
                                        }
                                    }
                                });
                            } else {
                                showResultFailed(0, lastId, result.getContent());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            showResultFailed(0, last_id, "json异常");
        }
    }

    /**
     * 读取本地的类型和年级筛选条件后从服务器拉取功能日志列表，
     * 本地没有筛选条件时先请求筛选条件
     */
    public static void requestFuncShowList(final Context context, final int func_id, final long last_id) {
        // Held by the DB-thread runnable and passed into the network call, so the application
        // context is used instead of the caller's.
        final Context appContext = context.getApplicationContext();
        SHOW_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                TypeDBImpl typeDB = new TypeDBImpl(appContext);
                PhaseDBImpl phaseDB = new PhaseDBImpl(appContext);
                // Filters are fetched first only when both tables are empty; if either has rows,
                // the stored selection is used right away.
                if (typeDB.isTableNull() && phaseDB.isTableNull()) {
                    // Only the caller that finds the queue empty starts a filter request; later
                    // callers just queue, so one filter request serves them all.
                    synchronized (funcRequestEntities) {
                        if (funcRequestEntities.size() == 0) {
                            // The listener runs on the main thread and needs this same lock, so it
                            // cannot drain the queue before this call's own entry is added.
                            requestFilterList(appContext, new OnGetFilterListener() {
                                @Override
                                public void onGetFilters(List<TypeID> typeList, List<PhaseID> phaseList, String reason) {
                                    synchronized (funcRequestEntities) {
                                        if (funcRequestEntities.size() > 0) {
                                            // An empty reason means success: every queued call is
                                            // sent again with the selection built from the fresh
                                            // lists.
                                            if (TextUtils.isEmpty(reason)) {
                                                for (funcRequestEntity funcRequestEntity : funcRequestEntities) {
                                                    requestFuncShowList(appContext, funcRequestEntity.func_id, funcRequestEntity.last_id, TypeID.getSelectIds(typeList), PhaseID.getSelectIds(phaseList));
                                                }
                                            } else {
                                                // On failure, each queued call reports the filter
                                                // reason under its own func_id and paging key.
                                                for (funcRequestEntity funcRequestEntity : funcRequestEntities) {
                                                    showResultFailed(funcRequestEntity.func_id, funcRequestEntity.last_id, reason);
                                                }
                                            }
                                            // Emptying the queue means that the next call finding
                                            // both tables empty starts a new filter request.
                                            funcRequestEntities.clear();
                                        }
                                    }
                                }
                            });
                        }
                        // Added under the same lock, after the filter request starts, whether or
                        // not this caller started it.
                        funcRequestEntities.add(new funcRequestEntity(func_id, last_id));
                    }
                } else
                    requestFuncShowList(appContext, func_id, last_id, TypeID.getSelectIds(typeDB.find()), PhaseID.getSelectIds(phaseDB.find()));

            }
        });
    }


    /**
     * 从服务器拉取功能日志列表，首次加载时加入本地待发送日志
     *
     * @param context   上下文对象
     * @param func_id   功能id
     * @param last_id   列表中最后一个日志的show_id(如果是首次获取则last_id=0)
     * @param validTypeIds  选中的类型id
     * @param validPhaseIds 选中的年级id
     */
    private static void requestFuncShowList(final Context context, final int func_id,
                                            final long last_id, String validTypeIds, String validPhaseIds) {
        // Builds the request from the uid, func_id, the selection strings, the paging key and the
        // page size, then parses the reply on the DB thread and applies it on the main looper.
        try {
            JSONObject root = new JSONObject();
            BaseData baseData = BaseData.getInstance(context);
            root.put("uid", baseData.uid);
            root.put("func_id", func_id);
            // A null or empty selection is sent as an empty string, so the key is always present
            // in the request.
            root.put("type_ids", (TextUtils.isEmpty(validTypeIds)) ? "" : validTypeIds);
            root.put("phase_ids", (TextUtils.isEmpty(validPhaseIds)) ? "" : validPhaseIds);
            // The show_id of the last loaded entry (0 for the first page) is sent as
            // last_order_id.
            root.put("last_order_id", last_id);
            root.put("page_size", SHOW_PAGE_SIZE);

            HostImpl.getHostInterface(context).startTcp(24, 3, root.toString(), last_id,
                    new onTcpListener() {
                        @Override
                        public void onResult(final Context context, TcpResult result) {
                            // The paging key comes back from the result, so the staleness check
                            // below compares the value this request was made with.
                            final long lastId = (long) result.getExtend();
                            if (result.isSuccessed()) {
                                final String content = result.getContent();
                                SHOW_DB_THREAD.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject object = new JSONObject(content);
                                            final List<ShowDataReference> showDataReferences = new ArrayList<>();
                                            final List<ShowData> showDatas = new ArrayList<>();
                                            int count = 0;
                                            JSONArray list = object.optJSONArray("list");
                                            if (list != null) {
                                                // Counted before zero ids are filtered out, as in
                                                // requestMyShowList, so completion follows what the
                                                // server returned.
                                                count = list.length();
                                                for (int i = 0; i < count; i++) {
                                                    JSONObject json = list.getJSONObject(i);
                                                    long show_id = json.optLong("show_id");
                                                    if (show_id != 0) {
                                                        showDataReferences.add(new ShowDataReference(show_id));
                                                        showDatas.add(new ShowData(json));
                                                    }
                                                }
                                            }
                                            if (lastId == 0) {//首次加载
                                                cacheDate(context, func_id, showDataReferences, showDatas);
                                            }

                                            boolean localPublish = false;
                                            // Pending publish entries join only the NEWEST_FUNC_ID
                                            // list, and only on its first page. Any page of that
                                            // list still goes through sortShowDatas while entries
                                            // exist.
                                            if (NEWEST_FUNC_ID == func_id) {

                                                List<ShowPublishData> publishDatas = new ShowPublishDBImpl(context).getPublishDatas();
                                                if (publishDatas.size() > 0) {
                                                    localPublish = true;
                                                }

                                                if (lastId == 0) {//首次加载时加入本地待发送日志
                                                    for (ShowPublishData publishData : publishDatas) {
                                                        showDataReferences.add(new ShowDataReference(publishData.key));
                                                    }
                                                }
                                            }
                                            int finalCount = count;
                                            boolean finalLocalPublish = localPublish;
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // For example, a page requested after show 120 is
                                                    // dropped if the list now ends at 95. First pages
                                                    // (lastId 0) are always applied, and a dropped page
                                                    // sets no flag and tells no listener.
                                                    if (lastId != 0 && lastId != getLastShowId(func_id))//列表末尾已变化，丢弃本次结果
                                                        return;
                                                    // Set only for pages that pass the staleness check,
                                                    // so a dropped page cannot mark a list complete.
                                                    funcComplete.put(func_id, finalCount < SHOW_PAGE_SIZE);
                                                    cacheShowDatas(showDatas);
                                                    if (finalLocalPublish) {
                                                        sortShowDatas(showDataReferences);
                                                    }
                                                    // The page goes to the shared list together with its
                                                    // paging key, before listeners and showFuncChange
                                                    // are told.
                                                    addFuncShowDatas(func_id, lastId, showDataReferences);
                                                    showResultSucceed(func_id, lastId, showDataReferences.size());
                                                    showFuncChange(func_id);
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // Parse errors are posted to listeners under the
                                            // requested func_id and paging key.
                                            showResultFailed(func_id, lastId, "数据解析异常");
                                        }
                                    }
                                });
                            } else {
                                String reason = result.getContent();
                                showResultFailed(func_id, lastId, reason);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            showResultFailed(func_id, last_id, "json异常");
        }
    }

    /**
     * Runs on the caller's thread; in this file it is only called from main-looper runnables, so
     * listeners run on the main thread.
     */
    private static void showResultSucceed(int func_id, long last_id, int size) {
        if (onGetShowListeners != null && onGetShowListeners.size() > 0) {
            for (OnGetShowListener listener : onGetShowListeners) {
                listener.showResult(func_id, last_id, size, null);
            }
        }
    }

    /**
     * Always posts, because failures are raised from network callbacks, the DB thread or the
     * caller's thread.
     */
    private static void showResultFailed(final int func_id, final long last_id, final String reason) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onGetShowListeners != null && onGetShowListeners.size() > 0) {
                    for (OnGetShowListener listener : onGetShowListeners) {
                        listener.showResult(func_id, last_id, 0, reason);
                    }
                }
            }
        });
    }

    /**
     * Entries are keyed by show_id, so a newer copy replaces the older one with the same id.
     */
    private static void cacheShowDatas(List<ShowData> showDatas) {
        if (showDatas != null) {
            if (showArray == null) {
                showArray = new LongSparseArray<>();
            }
            for (ShowData showData : showDatas) {
                showArray.put(showData.show_id, showData);
            }
        }
    }

    /**
     * 统计分享次数
     */
    public static void requestAddShare(final Context context, long show_id) {
        if (show_id == 0)
            return;
        try {
            JSONObject root = new JSONObject();
            root.put("show_id", show_id);
            root.put("uid", BaseData.getInstance(context).uid);

            HostImpl.getHostInterface(context).startTcp(24, 15, root.toString(), show_id,
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            // The id comes from the result's extra value, not from the method
                            // parameter.
                            final long show_id = (long) result.getExtend();
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject object = new JSONObject(result.getContent());
                                    int res = object.optInt("res");
                                    if (res == 1) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A show no longer in showArray is skipped, so the
                                                // count is neither changed nor stored.
                                                if (showArray == null)
                                                    return;
                                                final ShowData showData = showArray.get(show_id, null);
                                                if (showData == null)
                                                    return;
                                                // Incremented on the main looper before the DB write
                                                // is queued, so the write stores the new value from
                                                // the same object.
                                                ++showData.share_count;
                                                SHOW_DB_THREAD.execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        new ShowDataDBImpl(context).update(showData, new String[]{"share_count"});
                                                    }
                                                });
                                                showChange(show_id, null);
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求关注/取消关注
     */
    public static boolean requestAttention(final Context context, ShowDataReference reference, final onRequestListener listener) {
        boolean result = true;
        if (reference == null) {
            result = false;
        } else {
            ShowData showData = reference.getShowData();
            if (showData == null) {
                result = false;
            } else {
                final BaseData baseData = BaseData.getInstance(context);
                final long concern_uid = showData.uid;
                // The current user cannot follow or unfollow themselves, so such a request is
                // refused here.
                if (concern_uid == baseData.uid) {
                    result = false;
                } else {
                    synchronized (attentionOperateSet) {
                        if (attentionOperateSet.contains(concern_uid)) {
                            result = false;
                        }
                    }
                }

                if (result) {
                    try {
                        JSONObject root = new JSONObject();
                        root.put("concern_uid", concern_uid);
                        root.put("uid", baseData.uid);
                        synchronized (attentionOperateSet) {
                            // Marked before sending; the callback removes the uid whether the
                            // request succeeded or not.
                            attentionOperateSet.add(concern_uid);
                        }
                        // 子命令11为关注，13为取消关注
                        HostImpl.getHostInterface(context).startTcp(24,
                                showData.is_attention == 0 ? 11 : 13
                                , root.toString(), concern_uid,
                                new onTcpListener() {
                                    @Override
                                    public void onResult(Context context, TcpResult result) {
                                        // The followed uid comes back as the result's extra value,
                                        // so the set is cleared for the right user.
                                        final long attention_uid = (long) result.getExtend();
                                        synchronized (attentionOperateSet) {
                                            attentionOperateSet.remove(attention_uid);
                                        }
                                        if (result.isSuccessed()) {
                                            int res = 0;
                                            try {
                                                JSONObject object = new JSONObject(result.getContent());
                                                // If the reply cannot be parsed, res stays 0 and the
                                                // failure message is reported.
                                                res = object.optInt("res");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // The direction is read back from the subcommand of
                                            // the result, not from the current is_attention value.
                                            final boolean attention = result.getSubcommond() == 11;
                                            if (res == 1) {
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (showArray == null)
                                                            return;
                                                        List<ShowData> showDatas = new ArrayList<>();
                                                        // Every cached post by that uid is updated, not only
                                                        // the tapped one, so all of that user's posts show
                                                        // the same follow state.
                                                        for (int i = 0; i < showArray.size(); i++) {
                                                            ShowData showData = showArray.valueAt(i);
                                                            if (showData.uid == attention_uid) {
                                                                showData.is_attention = attention ? 1 : 0;
                                                                showDatas.add(showData);
                                                            }
                                                        }
                                                        // Only the is_attention column of the changed posts
                                                        // is written, on the DB thread.
                                                        if (showDatas.size() > 0) {
                                                            SHOW_DB_THREAD.execute(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    new ShowDataDBImpl(context).update(showDatas, new String[]{"is_attention"});
                                                                }
                                                            });
                                                        }

                                                        // After a follow, the follow list reloads from its
                                                        // first page. After an unfollow, that user's posts
                                                        // are removed locally, and a further page is fetched
                                                        // when fewer than a full page remain.
                                                        if (attention) {
                                                            if (ATTENTION_FUNC_ID != 0)
                                                                requestFuncShowList(context, ATTENTION_FUNC_ID, 0);
                                                        } else {
                                                            if (funcShowDatas != null && ATTENTION_FUNC_ID != 0) {
                                                                List<ShowDataReference> list = funcShowDatas.get(ATTENTION_FUNC_ID, null);
                                                                deleteAttentionUid(list, attention_uid);
                                                                // For example, 12 entries with 4 by this uid leave
                                                                // 8, which is fewer than 10, so the next page after
                                                                // the last remaining show_id is requested; a null
                                                                // list requests the first page.
                                                                if (list == null || list.size() < SHOW_PAGE_SIZE)
                                                                    requestFuncShowList(context, ATTENTION_FUNC_ID, getLastShowId(list));
                                                            }
                                                        }
                                                        showAll();
                                                    }
                                                });
                                                // Posted after the list-update runnable, so the
                                                // listener runs after the shared lists are updated.
                                                doResult(listener, true, attention ? "关注成功" : "取消关注成功");
                                            } else {//操作失败
                                                doResult(listener, false, attention ? "关注失败" : "取消关注失败");
                                            }
                                        } else {
                                            String reason = result.getContent();
                                            doResult(listener, false, reason);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Each pass removes the first match and stops at once, which avoids changing the list while
     * iterating; recursion then rescans. For example, 3 matches take 4 passes, the last finding
     * none.
     */
    private static void deleteAttentionUid(List<ShowDataReference> list, long uid) {
        if (list == null || list.size() == 0)
            return;
        boolean recursive = false;
        for (ShowDataReference reference : list) {
            ShowData showData = reference.getShowData();
            if (showData != null && showData.uid == uid) {
                list.remove(reference);
                recursive = true;
                break;
            }
        }
        if (recursive)
            deleteAttentionUid(list, uid);
    }

    private static void doResult(final onRequestListener listener, final boolean result, final String reason) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(result, reason);
                }
            });
        }
    }

    /**
     * Returns 0 when there are no lists or no list for func_id, which makes the next request a
     * first-page load.
     */
    public static long getLastShowId(int func_id) {
        if (funcShowDatas != null) {
            return getLastShowId(funcShowDatas.get(func_id, null));
        }
        return 0;
    }

    /**
     * Scans from the end and skips references whose show_id is 0: [101, 95, 0] gives 95. A null or
     * empty list, or one with only zero ids, gives 0.
     */
    public static long getLastShowId(List<ShowDataReference> list) {
        if (list != null) {
            int size = list.size();
            if (size > 0) {
                for (int i = size - 1; i >= 0; --i) {
                    ShowDataReference reference = list.get(i);
                    long show_id = reference.show_id;
                    if (show_id != 0)
                        return show_id;
                }
            }
        }
        return 0;
    }

    /**
     * 页面中的日志加载ShowData有失败
     * 记录下出现问题的日志，到下次显示日志时在更新
     */
    private static List<Long> updateShowIds = null;

    /**
     * An id of 0 is ignored; a repeated id is kept and later requested again.
     */
    public static void updateAddShowId(long show_id) {
        if (show_id != 0) {
            if (updateShowIds == null) {
                updateShowIds = new ArrayList<>();
            }
            updateShowIds.add(show_id);
        }
    }

    /**
     * Requests details for each recorded id with no callback, then discards the list, so each id
     * is requested once per recording.
     */
    public static void updateShows(Context context) {
        if (updateShowIds != null) {
            for (Long show_id : updateShowIds) {
                requestShowDetail(context, show_id, null);
            }
            updateShowIds.clear();
            updateShowIds = null;
        }
    }
}
