/*
 * Loads device and child lists cache-first, then from the network. Stored rows are read on one
 * background thread and delivered early when any exist; a TCP request then fetches fresh data,
 * which is parsed and written back to the database on that same thread before the final callback.
 * Devices report to the single listener passed with each call, while children fan out to a static
 * registry managed by addChildrenListener and removeChildrenListener. Every callback is posted
 * through a main-looper Handler, so listeners run on the UI thread.
 */
package garneRio.EduYunClient.plugin.plugin_device.db;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.impl.HostImpl;

public class DeviceDBUtil {

    /**
     * A single worker thread runs every database read, parse and truncate-and-insert in order, so
     * a cache read never interleaves with a rewrite of the same tables.
     */
    public static final ExecutorService DEVICE_THREAD = Executors.newSingleThreadExecutor();

    /**
     * 数据库里进行获取设备列表
     */
    public static void getDeviceList(Context ctx, OnGetDevicesListenerEx listener) {
        // The application context is held instead of the caller's, so the queued work keeps no
        // reference to the passed component.
        final Context appContext = ctx.getApplicationContext();

        /* 开启子线程，进行数据库查询 */
        DEVICE_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                BaseData baseData = BaseData.getInstance(appContext);
                long uid = baseData.uid;
                final List<DeviceData> list = new DeviceDataDBImpl(appContext, uid).find();
                // 当数据库中存在数据时，提前告知调用者
                // 如果不存在则等待网络结果返回后再告知调用者
                if (listener != null && list != null && list.size() > 0) {
                    // 切换到主线程后，进行回调
                    Looper mainLooper = Looper.getMainLooper();
                    Handler handler = new Handler(mainLooper);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.list(list);
                        }
                    });
                }
                // 从网络获取数据
                requestDeviceList(appContext, listener);
            }
        });
    }

    public interface OnGetDevicesListener {

        /**
         * 当网络获取结果返回后进行回调
         */
        void result(List<DeviceData> list, String ex);
    }

    public interface OnGetDevicesListenerEx extends OnGetDevicesListener {

        /**
         * 在数据库查询完毕后进行回调
         *
         * @param list 从数据库中获取到的列表
         */
        void list(List<DeviceData> list);
    }

    /**
     * 通过网络获取设备列表
     */
    public static void requestDeviceList(Context ctx, OnGetDevicesListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("school_id", 0);
            object.put("user_type", 1);
            object.put("class_id", 0);
            object.put("uid", BaseData.getInstance(ctx).uid);
            HostImpl.getHostInterface(ctx).startTcp(7, 45, object.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context context, TcpResult result) {
                    // Parsing and the database write move onto DEVICE_THREAD instead of running
                    // inside the TCP callback.
                    if (result.isSuccessed()) {
                        // 在后台线程解析并写入数据库
                        final String content = result.getContent();
                        DEVICE_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject object = new JSONObject(content);
                                    // getJSONArray throws when allTerminalSelResult is missing,
                                    // which leads to the parse-error callback; an empty array
                                    // stores zero rows and reports an empty list.
                                    JSONArray array = object.getJSONArray("allTerminalSelResult");
                                    final int length = array.length();
                                    List<DeviceData> list = new ArrayList<>();
                                    for (int i = 0; i < length; i++) {
                                        list.add(new DeviceData(array.getJSONObject(i)));
                                    }
                                    // 写入数据库
                                    new DeviceDataDBImpl(context, BaseData.getInstance(context).uid).truncateAndInsert(list);
                                    deviceresult(list, null, listener);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    deviceresult(null, "数据解析异常", listener);
                                }
                            }
                        });
                    } else {
                        // On failure the result content is passed on as the error text.
                        deviceresult(null, result.getContent(), listener);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Errors while building the request are also delivered on the main thread through
            // deviceresult.
            deviceresult(null, "json异常", listener);
        }
    }

    /**
     * 进行回调
     */
    private static void deviceresult(final List<DeviceData> list, final String ex, final OnGetDevicesListener listener) {
        // 网络回调
        if (listener != null) {
            // 使用主线程Looper创建Handler后，下面的调用代码会回调到主线程中
            Handler handler = new Handler(Looper.getMainLooper());
            // A null listener drops the outcome. Otherwise one result call is posted, carrying
            // either the list with a null error or a null list with the error text.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.result(list, ex);
                }
            });
        }
    }

    public interface onGetChildrenListener {
        void result(List<ChildBean> childList, String ex);
    }

    public interface onGetChildrenListenerEx extends onGetChildrenListener {

        void list(List<ChildBean> list);
    }

    /**
     * Static registry used by getChildren and requestChildren. It is created lazily and set back
     * to null when the last listener leaves, so null means no listeners.
     */
    private static List<onGetChildrenListener> childrenListeners;

    /**
     * Null and duplicate listeners are ignored, so a listener added twice still gets one call per
     * event.
     */
    public static void addChildrenListener(onGetChildrenListener listener) {
        if (listener != null) {
            if (childrenListeners == null)
                childrenListeners = new ArrayList<>();
            if (!childrenListeners.contains(listener))
                childrenListeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added does nothing; emptying the list frees it.
     */
    public static void removeChildrenListener(onGetChildrenListener listener) {
        if (listener != null && childrenListeners != null) {
            if (childrenListeners.contains(listener))
                childrenListeners.remove(listener);
            if (childrenListeners.size() == 0)
                childrenListeners = null;
        }
    }

    /**
     * 获取子女列表:先尝试提供数据库中现有的数据，后通过网络进行更新
     */
    public static void getChildren(Context ctx) {
        final Context appContext = ctx.getApplicationContext();
        DEVICE_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                BaseData baseData = BaseData.getInstance(appContext);
                long uid = baseData.uid;
                // Only listeners that implement onGetChildrenListenerEx receive the cached list;
                // plain listeners hear only the network result.
                final List<ChildBean> list = new ChildBeanDBImpl(appContext, uid).find();
                // 数据库中存在数据时需要提前告知调用方
                if (list != null && list.size() > 0) {
                    // 在主线程中进行回调
                    Looper mainLooper = Looper.getMainLooper();
                    Handler handler = new Handler(mainLooper);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (childrenListeners != null) {
                                // The loop runs over a copy, so a listener may add or remove
                                // itself during its callback without a
                                // ConcurrentModificationException.
                                for (onGetChildrenListener listener : new ArrayList<>(childrenListeners)) {
                                    if (listener instanceof onGetChildrenListenerEx) {
                                        onGetChildrenListenerEx ex = (onGetChildrenListenerEx) listener;
                                        ex.list(list);
                                    }
                                }
                            }
                        }
                    });
                }
                // 从网络获取最新数据
                requestChildren(appContext);
            }
        });
    }

    /**
     * Unlike the device request, this takes no listener; the outcome goes to whoever is registered
     * when the callback post runs.
     */
    public static void requestChildren(Context ctx) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(ctx).uid);
            HostImpl.getHostInterface(ctx).startTcp(7, 43, object.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        final String content = result.getContent();
                        DEVICE_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject object = new JSONObject(content);
                                    // getJSONArray throws a JSONException when the key is absent,
                                    // so the catch below posts the error to the listeners.
                                    JSONArray array = object.getJSONArray("careSelResult");
                                    final int length = array.length();
                                    List<ChildBean> list = new ArrayList<>();
                                    // The yyyyMMdd pattern is passed to each ChildBean constructor
                                    // along with its JSON object; one instance serves the whole
                                    // loop.
                                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                                    for (int i = 0; i < length; i++) {
                                        list.add(new ChildBean(array.getJSONObject(i), format));
                                    }
                                    // 数据存入数据库中
                                    new ChildBeanDBImpl(context, BaseData.getInstance(context).uid).truncateAndInsert(list);
                                    childresult(list, null);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    childresult(null, "数据解析异常");
                                }
                            }
                        });
                    } else {
                        childresult(null, result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Errors while building the request reach the registered listeners as a null list with
            // this text.
            childresult(null, "json异常");
        }
    }

    /**
     * 进行回调
     */
    private static void childresult(final List<ChildBean> list, final String ex) {
        // 使用主线程Looper创建Handler后，下面的调用代码会回调到主线程中
        Handler handler = new Handler(Looper.getMainLooper());
        // The post is queued even with no listeners; the registry is checked only when it runs, so
        // a listener added before then still gets the result.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (childrenListeners != null) {
                    for (onGetChildrenListener listener : new ArrayList<>(childrenListeners)) {
                        listener.result(list, ex);
                    }
                }
            }
        });
    }
}
