/*
 * Keeps each identity's module list, module configuration and badge counts in memory and tells
 * registered listeners when any of them change. Server replies from requestModules are parsed on
 * one background executor and written to the module and config tables. They are then copied into
 * the in-memory maps and split into home, big and remaining lists before listeners are notified.
 * getLocaleModules serves the maps on the main thread and falls back to getDBModules while they
 * are still empty. Shared maps and the listener list are read and written on the main thread, so
 * background results are posted to the main looper first.
 */
package garneRio.EduYunClient.ui.module;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestBooleanListener;
import garneRio.EduYunClient.support.inf.onRequestObjectListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;
import garneRio.EduYunClient.ui.module.bean.ModuleBeanDBImpl;
import garneRio.EduYunClient.ui.module.bean.ModuleConfigBean;
import garneRio.EduYunClient.ui.module.bean.ModuleConfigBeanDBImpl;
import garneRio.EduYunClient.ui.module.bean.ModuleRequestBean;
import garneRio.EduYunClient.util.MyCollectionUtils;

/**
 * Obtained through getInstance, which stores it in the application cache. The instance also acts
 * as the comparator that orders modules by ascending module_index when lists are sorted.
 */
public class ModuleUtils implements Comparator<ModuleBean> {
    public static final int HOME_MODULE_MAX_SHOW = 19;

    /**
     * Every callback that this class delivers arrives on the main thread. Handler methods post to
     * the main looper when needed, and getLocaleModules only calls its listener when it is already
     * on the main thread.
     */
    public interface onHomeModuleChangeListener {
        /**
         * 本地化的模块列表发生变化（本地化列表发生变化，有可能数据库还没数据，需考虑此情况）
         * @param homeList 首页模块
         * @param bigList 大模块列表，非学生身份为空
         * @param elseList 其它模块（没放到大模块和首页模块的模块）
         */
        void onHomeModuleChange(@NonNull IdentityBean bean, List<ModuleBean> homeList, List<ModuleBean> bigList, List<ModuleBean> elseList);

        /**
         * 模块配置改变
         * @param bean 身份
         * @param config 模块配置
         */
        void onHomeModuleIndexUpdate(@NonNull IdentityBean bean, @NonNull ModuleConfigBean config);

        /**
         * 用户角标消息发送变化
         * @param bean 身份
         */
        void onHomeModuleMsgChange(@NonNull IdentityBean bean);
    }

    /**
     * 本地化的模块列表发生变化，带有类型列表扩展监听器
     */
    public interface onHomeModuleChangeListenerEx extends onHomeModuleChangeListener {
        /**
         * 本地化的模块列表发生变化（本地化列表发生变化，有可能数据库还没数据，需考虑此情况）
         * @param list 全部模块，带有类型信息（包括大模块和首页模块）
         * @param lastTypeSize 最后一个类型的元素个数
         */
        void onHomeModuleChangeEx(@NonNull IdentityBean bean, List<ModuleBean> list, SparseArray<ModuleBean> typeArray, int lastTypeSize);
    }

    /**
     * All database and parsing work goes through this single worker, so tasks run in submission
     * order. For example, a database load queued by getDBModules finishes before the server reply
     * that requestModules queues afterwards.
     */
    private final static ExecutorService MODULE_DB_THREAD = Executors.newSingleThreadExecutor();

    /**
     * Application context only, since this instance outlives any one screen by living in the app
     * cache.
     */
    private Context mContext;
    private final ArrayList<onHomeModuleChangeListener> changeListeners = new ArrayList<>();
    /**
     * Null for an identity until updateModuleMsg gets its first successful reply, after which the
     * same SparseIntArray is reused and overwritten.
     */
    private final Map<IdentityBean, SparseIntArray> identityModuleMsg = new HashMap<>();//每个列表的角标

    //当前身份的所有模块，以及模块配置缓存
    private final Map<IdentityBean, List<ModuleBean>> identityModules = new HashMap<>();
    /**
     * A missing entry here is what getLocaleModules treats as "not loaded yet", which sends it to
     * the database path.
     */
    private final Map<IdentityBean, ModuleConfigBean> identityModuleConfigs = new HashMap<>();

    /**
     * Scratch arrays used only by getLocaleModules on the main thread.
     * CollectionsModuleListWithType empties the list array itself, and the type array is cleared
     * right after the Ex callback, so a listener that keeps the typeArray reference later sees it
     * empty.
     */
    private final SparseArray<List<ModuleBean>> tempListArray = new SparseArray<>();
    private final SparseArray<ModuleBean> tempTypeArray = new SparseArray<>();

    /**
     * Returns the instance already stored in the application cache under this class, and creates
     * and stores one on first use.
     */
    public static ModuleUtils getInstance(Context context) {
        EduYunClientApp app = EduYunClientApp.getInstance(context);
        Object obj = app.getAppCache(ModuleUtils.class);
        if (obj instanceof ModuleUtils) {
            return (ModuleUtils) obj;
        }
        ModuleUtils utils = new ModuleUtils(context);
        app.setAppCache(utils);
        return utils;
    }

    private ModuleUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Returns null until updateModuleMsg has stored counts for this identity; callers must handle
     * that case.
     */
    public SparseIntArray getIdentityModuleMsg(@NonNull IdentityBean bean) {
        return identityModuleMsg.get(bean);
    }

    /**
     * A listener that is already registered (by equals) is not added twice, so each one is
     * notified once per change.
     */
    public void addOnHomeModuleChangeListener(@NonNull onHomeModuleChangeListener listener) {
        if (!changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    public void removeOnHomeModuleChangeListener(@NonNull onHomeModuleChangeListener listener) {
        changeListeners.remove(listener);
    }

    /**
     * 跟新身份的模块缓存
     * @param bean id
     * @param modules 模块
     */
    private void setModuleConfigCache(final IdentityBean bean, List<ModuleBean> modules) {
        // Copies the list because callers such as getDBModules go on to strip home and big modules
        // out of their own list in splitModuleList. Without the copy the cache would lose those
        // entries. The put happens directly on the main thread and is posted there otherwise, so
        // identityModules is only mutated on the main looper.
        final List<ModuleBean> newList = new ArrayList<>(modules);
        Looper looper = Looper.getMainLooper();
        if (Looper.myLooper() == looper) {
            identityModules.put(bean, newList);
        } else {
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    identityModules.put(bean, newList);
                }
            });
        }
    }

    /**
     * Same main-thread rule as the list variant. The config object is stored as given, not copied,
     * so later field writes in _setModuleConfigCache change this stored object.
     */
    private void setModuleConfigCache(final IdentityBean bean, final ModuleConfigBean configBean) {
        Looper looper = Looper.getMainLooper();
        if (Looper.myLooper() == looper) {
            identityModuleConfigs.put(bean, configBean);
        } else {
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    identityModuleConfigs.put(bean, configBean);
                }
            });
        }
    }

    /**
     * Updates one id field of the cached config. The change goes through the main looper like the
     * other cache writers.
     */
    private void setModuleConfigCache(final IdentityBean bean, final String ids) {
        Looper looper = Looper.getMainLooper();
        if (Looper.myLooper() == looper) {
            _setModuleConfigCache(bean, ids);
        } else {
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    _setModuleConfigCache(bean, ids);
                }
            });
        }
    }

    /**
     * Does nothing while no config is cached for the identity. Students keep their ids in
     * big_module_string and others in module_string, which is the same split that splitModuleList
     * reads.
     */
    private void _setModuleConfigCache(IdentityBean bean, String ids) {
        ModuleConfigBean cacheConfigBean = identityModuleConfigs.get(bean);
        if (cacheConfigBean == null) { return; }
        if (bean.isStudent()) {
            cacheConfigBean.big_module_string = ids;
        } else {
            cacheConfigBean.module_string = ids;
        }
    }

    /**
     * 本地更改模块配置（不请求服务器，同时更新缓存与数据库，并通知监听者）
     */
    public void setLocaleModuleConfig(final IdentityBean bean, final String myids, List<ModuleBean> newHomeModules, List<ModuleBean> newBigModules) {
        if (bean.isStudent()) {//学生才有大模块
            // For students the new home list is passed in the bigList slot, and for others in the
            // homeList slot. newBigModules is passed as elseList in both cases.
            handlerHomeModuleChange(bean, null, newHomeModules, newBigModules);
        } else {
            handlerHomeModuleChange(bean, newHomeModules, null, newBigModules);
        }
        // The in-memory config changes before the database write is queued. A getLocaleModules
        // call on the main thread therefore sees the new ids even if the executor has not run yet.
        setModuleConfigCache(bean, myids);
        MODULE_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // Builds a config for the identity holding only the new ids. The update call names
                // just the column that matches the identity's role.
                ModuleConfigBeanDBImpl configDBImpl = new ModuleConfigBeanDBImpl(mContext, bean.uid);
                ModuleConfigBean newConfigBean = new ModuleConfigBean(bean);
                if (bean.isStudent()) {
                    newConfigBean.big_module_string = myids;
                    configDBImpl.update(newConfigBean, new String[] { "big_module_string" });
                } else {
                    newConfigBean.module_string = myids;
                    configDBImpl.update(newConfigBean, new String[]{"module_string"});
                }
            }
        });
    }

    /**
     * 获取本地模块缓存,仅在UI线程有效
     */
    public void getLocaleModules(@NonNull final IdentityBean bean, onHomeModuleChangeListener listener, onRequestBooleanListener requestListener) {
        // Has no effect with a null listener, and does nothing at all when called off the main
        // thread, not even the database fallback.
        if (listener == null) { return; }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            List<ModuleBean> modules = identityModules.get(bean);
            ModuleConfigBean configBean = identityModuleConfigs.get(bean);
            // The cache is used only when a non-empty module list and a config are both present.
            // Otherwise getDBModules loads from the database, also asks the server, and reports
            // the server result through requestListener.
            if (modules != null && modules.size() > 0 && configBean != null) {
                // elseList starts as a copy of all cached modules. splitModuleList fills the home
                // and big lists and removes their members from elseList, so the cached list itself
                // stays whole.
                List<ModuleBean> elseList = new ArrayList<>(modules);
                ArrayList<ModuleBean> moduleList = new ArrayList<>();
                ArrayList<ModuleBean> bigModuleList = bean.isStudent() ? new ArrayList<ModuleBean>() : null;
                splitModuleList(bean, configBean, elseList, moduleList, bigModuleList);
                listener.onHomeModuleChange(bean, moduleList, bigModuleList, elseList);
                if (listener instanceof onHomeModuleChangeListenerEx) {//使用缓存数据扩展列表
                    // Works on a second copy because CollectionsModuleListWithType clears its
                    // input and rebuilds it with type header entries.
                    List<ModuleBean> list = new ArrayList<>(modules);
                    int tyeSize = CollectionsModuleListWithType(list, tempListArray, tempTypeArray, this);
                    ((onHomeModuleChangeListenerEx)listener).onHomeModuleChangeEx(bean, list, tempTypeArray, tyeSize);
                    tempTypeArray.clear();
                }
                // The configuration callback comes after the list callbacks, the same order this
                // class uses elsewhere for split lists versus config.
                listener.onHomeModuleIndexUpdate(bean, configBean);
            } else {//数据还没初始化，走数据库队列
                getDBModules(bean, requestListener);
            }
        }
    }

    /**
     * 读取数据库中的模块及配置，并请求服务器模块数据
     */
    private void getDBModules(@NonNull final IdentityBean bean, final onRequestBooleanListener listener) {
        // A stored config is cached and broadcast at once. Without one, an empty config is used,
        // so splitting finds no ids and every module ends up in the remaining list.
        MODULE_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ModuleBeanDBImpl moduleDBImpl = new ModuleBeanDBImpl(mContext, bean.uid);
                    ModuleConfigBeanDBImpl configBeanDBImpl = new ModuleConfigBeanDBImpl(mContext, bean.uid);
                    List<ModuleBean> modules = moduleDBImpl.getModules(bean);
                    ModuleConfigBean newConfig = configBeanDBImpl.getModuleConfigBean(bean);
                    if (newConfig != null) {
                        setModuleConfigCache(bean, newConfig);
                        handlerHomeModuleIndexUpdate(bean, newConfig);
                    } else {
                        newConfig = new ModuleConfigBean();
                    }
                    if (modules.size() == 0) {//数据库中还没有模块，使用默认模块
                        // Replaces the empty list with default modules and returns their module
                        // ids joined by commas, for example ids 5 and 7 give "5,7". For isShanxi
                        // identities the list stays empty and the string is empty.
                        String mids = setDefaultModules(bean, modules);
                        setModuleConfigCache(bean, modules);
                        // Defaults go to the big list for students and to the home list for
                        // others. The matching config field gets the same id string before the
                        // config and modules are stored, so the next load splits them the same
                        // way.
                        if (bean.isStudent()) {
                            newConfig.big_module_string = mids;
                            handlerHomeModuleChange(bean, null, modules, null);
                        } else {
                            newConfig.module_string = mids;
                            handlerHomeModuleChange(bean, modules, null, null);//非学生全部放在首页
                        }
                        configBeanDBImpl.replace(newConfig);
                        moduleDBImpl.insert(modules);
                    } else {
                        // Caches a copy first, since hanlderModuleList strips home and big modules
                        // out of this same list.
                        setModuleConfigCache(bean, modules);
                        hanlderModuleList(bean, newConfig, modules);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The server request starts at once on the calling thread without waiting for the database
        // task. Its reply is queued on the same executor, so the reply is processed after the
        // database load has finished.
        requestModules(bean, listener);
    }

    /**
     * Splits the modules in place and notifies listeners. After the split, the same modules object
     * holds only entries in neither list and is passed as elseList.
     */
    private void hanlderModuleList(IdentityBean bean, ModuleConfigBean configBean, List<ModuleBean> modules) {
        ArrayList<ModuleBean> moduleList = new ArrayList<>();
        ArrayList<ModuleBean> bigModuleList = bean.isStudent() ? new ArrayList<ModuleBean>() : null;
        splitModuleList(bean, configBean, modules, moduleList, bigModuleList);
        handlerHomeModuleChange(bean, moduleList, bigModuleList, modules);
    }

    /**
     * The home list is collected before anything is removed. A module id present in both
     * module_string and big_module_string therefore lands in both output lists and is then removed
     * from modules once.
     */
    private void splitModuleList(IdentityBean bean, ModuleConfigBean configBean, List<ModuleBean> modules, @NonNull List<ModuleBean> moduleList, List<ModuleBean> bigModuleList) {
        getContainModules(modules, moduleList, configBean.module_string, bean.isShanxi());

        // The big list is filled only when one is supplied and the identity is a student;
        // non-students get only the home list.
        if (bigModuleList != null && bean.isStudent()) {
            getContainModules(modules, bigModuleList, configBean.big_module_string, bean.isShanxi());
            //从全部移除大模块列表
            if (bigModuleList.size() > 0) {
                // removeAll matches entries using ModuleBean.equals.
                modules.removeAll(bigModuleList);
            }
        }
        //从全部移除首页列表
        if (moduleList.size() > 0) {
            modules.removeAll(moduleList);
        }
    }

    /**
     * Groups modules into per-type lists keyed by module_type_id, keeping input order within each
     * group and adding to any lists already present. A null list adds nothing.
     */
    private static void AddModulesList(List<ModuleBean> list, SparseArray<List<ModuleBean>> array) {
        if (list != null) {
            for (ModuleBean item : list) {
                List<ModuleBean> childList = array.get(item.module_type_id, null);
                if (childList == null) {
                    childList = new ArrayList<>();
                    array.put(item.module_type_id, childList);
                }
                childList.add(item);
            }
        }
    }

    /**
     * Rebuilds outputList as groups in ascending module_type_id order (SparseArray keeps keys
     * sorted), each sorted by the comparator. A header entry goes before every group except the
     * first, and every header, the first included, goes into typeArr with module_index set to its
     * position. Example: type 1 holds a,b and type 3 holds c,d,e, giving [a,b,h3,c,d,e],
     * h3.module_index 2, return 3. Empty input returns 0.
     */
    public static int CollectionsModuleListWithType(@NonNull List<ModuleBean> outputList, @NonNull SparseArray<List<ModuleBean>> tempListArray, @NonNull SparseArray<ModuleBean> typeArr, Comparator<ModuleBean> comparator) {
        AddModulesList(outputList, tempListArray);
        outputList.clear();
        int arrSize = tempListArray.size();
        int lastSize = 0;
        for (int i = 0; i < arrSize; i++) {
            List<ModuleBean> childList = tempListArray.valueAt(i);
            lastSize = childList.size();
            if (comparator != null && lastSize > 1) {
                Collections.sort(childList, comparator);//升序
            }

            // Each group has at least one element, because a group list is only created when a
            // module is added to it.
            ModuleBean firstModule = childList.get(0);
            ModuleBean typeModule = new ModuleBean(firstModule.module_type_id, firstModule.module_type_name);
            typeModule.module_index = outputList.size();
            if (i > 0) {
                outputList.add(typeModule);
            }
            outputList.addAll(childList);
            typeArr.put(firstModule.module_type_id, typeModule);
        }
        // Leaves the scratch array empty, so the next call does not merge in old groups.
        tempListArray.clear();
        return lastSize;
    }

    /**
     * 获取服务器模块数据
     */
    public void requestModules(@NonNull final IdentityBean bean, final onRequestBooleanListener listener) {
        // Badge counts are refreshed first without notifying listeners, since the module update
        // itself triggers notifications.
        updateModuleMsg(bean, false);
        try {
            JSONObject param = new JSONObject();
            param.put("uid", bean.uid);
            param.put("school_id", bean.school_id);
            param.put("class_id", bean.class_id);
            param.put("uid_child", bean.uid_child);
            param.put("user_type", bean.user_type);
            int command;
            // user_type 2 sends command 102 and every other user type sends 100.
            if (bean.user_type == 2) {
                command = 102;
            } else {
                command = 100;
            }
            // Read before sending, so the grouped Ex list is only built when an Ex listener was
            // registered at request time.
            final boolean hasEx = hasExListener();
            HostImpl.getHostInterface(mContext).startTcp(7, command, param.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        final String content = result.getContent();
                        MODULE_DB_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject object = new JSONObject(content);

                                    // A reply without a "modules" array gives an empty list, which
                                    // is still cached, stored and broadcast.
                                    JSONArray array = object.optJSONArray("modules");
                                    final List<ModuleBean> modules = new ArrayList<>();
                                    if (array != null) {
                                        int arrSize = array.length();
                                        for (int i = 0; i < arrSize; i++) {
                                            JSONObject item = array.getJSONObject(i);
                                            modules.add(new ModuleBean(bean, item));
                                        }
                                    }

                                    ModuleConfigBean newModuleConfigBean = new ModuleConfigBean(bean, object);//解析出新的配置
                                    // Cache and database are replaced with the server's data
                                    // before any listener is notified.
                                    setModuleConfigCache(bean, modules);
                                    setModuleConfigCache(bean, newModuleConfigBean);
                                    ModuleBeanDBImpl moduleDBImpl = new ModuleBeanDBImpl(mContext, bean.uid);
                                    moduleDBImpl.updateModules(bean, modules);
                                    ModuleConfigBeanDBImpl configBeanDBImpl = new ModuleConfigBeanDBImpl(mContext, bean.uid);
                                    configBeanDBImpl.replace(newModuleConfigBean);
                                    // The config callback goes first, then the grouped Ex list,
                                    // then the split lists. hanlderModuleList comes last because
                                    // it strips modules in place, while the earlier steps work
                                    // from copies.
                                    handlerHomeModuleIndexUpdate(bean, newModuleConfigBean);
                                    if (hasEx) {
                                        List<ModuleBean> list = new ArrayList<>(modules);
                                        // Fresh scratch arrays are used here instead of the shared
                                        // fields, because this code runs on the executor while
                                        // getLocaleModules uses the fields on the main thread.
                                        SparseArray<List<ModuleBean>> tempListArr = new SparseArray<>();
                                        SparseArray<ModuleBean> typeArr = new SparseArray<>();
                                        int lastSize = CollectionsModuleListWithType(list, tempListArr, typeArr, ModuleUtils.this);
                                        handlerHomeModuleChangeEx(bean, list, typeArr, lastSize);
                                    }
                                    hanlderModuleList(bean, newModuleConfigBean, modules);
                                    // Success is reported only after every notification above has
                                    // been issued or posted.
                                    onNetResult(listener, true, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any parse or database failure in this block reports failure
                                    // with the reason "json".
                                    onNetResult(listener, false, "json");
                                }
                            }
                        });
                    } else {
                        // A failed reply reports its raw content as the reason.
                        onNetResult(listener, false, result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores a null listener. Otherwise it always posts to the main looper, even when already on
     * it, so the result arrives after anything posted earlier.
     */
    private static void onNetResult(final onRequestBooleanListener listener, final boolean isSuccess, final String reason) {
        if (listener == null) { return; }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestBooleanResult(isSuccess, reason);
            }
        });
    }

    /**
     * Delivers directly when already on the main thread and posts otherwise. The lists are passed
     * by reference, so callers should not change them after this call.
     */
    private void handlerHomeModuleChange(final IdentityBean bean, final List<ModuleBean> homeList, final List<ModuleBean> bigList, final List<ModuleBean> elseList) {
        Looper looper = Looper.getMainLooper();
        if (Looper.myLooper() == looper) {
            _handlerHomeModuleChange(bean, homeList, bigList, elseList);
        } else {
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    _handlerHomeModuleChange(bean, homeList, bigList, elseList);
                }
            });
        }
    }

    private void _handlerHomeModuleChange(IdentityBean bean, List<ModuleBean> homeList, List<ModuleBean> bigList, List<ModuleBean> elseList) {
        if (changeListeners.size() > 0) {
            // Iterates over a clone so that a listener can add or remove listeners inside its
            // callback without breaking the loop.
            for (onHomeModuleChangeListener listener : (ArrayList<onHomeModuleChangeListener>) changeListeners.clone()) {
                listener.onHomeModuleChange(bean, homeList, bigList, elseList);
            }
        }
    }

    /**
     * True once at least one registered listener implements the Ex interface.
     */
    private boolean hasExListener() {
        if (changeListeners.size() > 0) {
            for (onHomeModuleChangeListener listener : (ArrayList<onHomeModuleChangeListener>) changeListeners.clone()) {
                if (listener instanceof onHomeModuleChangeListenerEx) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Always posts, even from the main thread. Only Ex listeners receive this call; the others are
     * skipped.
     */
    private void handlerHomeModuleChangeEx(final IdentityBean bean, final List<ModuleBean> list, final SparseArray<ModuleBean> typeArray, final int lastTypeSize) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (changeListeners.size() > 0) {
                    for (onHomeModuleChangeListener listener : (ArrayList<onHomeModuleChangeListener>) changeListeners.clone()) {
                        if (listener instanceof onHomeModuleChangeListenerEx) {
                            ((onHomeModuleChangeListenerEx)listener).onHomeModuleChangeEx(bean, list, typeArray, lastTypeSize);
                        }
                    }
                }
            }
        });
    }

    private void handlerHomeModuleIndexUpdate(final IdentityBean bean, final ModuleConfigBean configBean) {
        Looper looper = Looper.getMainLooper();
        if (Looper.myLooper() == looper) {
            _handlerHomeModuleIndexUpdate(bean, configBean);
        } else {
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    _handlerHomeModuleIndexUpdate(bean, configBean);
                }
            });
        }
    }

    private void _handlerHomeModuleIndexUpdate(IdentityBean bean, ModuleConfigBean configBean) {
        if (changeListeners.size() > 0) {
            for (onHomeModuleChangeListener listener : (ArrayList<onHomeModuleChangeListener>) changeListeners.clone()) {
                listener.onHomeModuleIndexUpdate(bean, configBean);
            }
        }
    }

    /**
     * Does no thread switch; its only caller here already runs inside a runnable posted to the
     * main looper.
     */
    private void handlerHomeModuleMsgChange(final IdentityBean bean) {
        if (changeListeners.size() > 0) {
            for (onHomeModuleChangeListener listener : (ArrayList<onHomeModuleChangeListener>) changeListeners.clone()) {
                listener.onHomeModuleMsgChange(bean);
            }
        }
    }

    /**
     * Appends, without clearing the output, the modules whose ids MyCollectionUtils parses from
     * param, in param order. Unknown ids are skipped, and if ids repeat in all, the last one wins.
     * For example ids 5,3,9 with modules 3 and 5 present give [5,3], which isShanxi then re-sorts
     * by module_index. Empty input or param leaves the output untouched.
     */
    private void getContainModules(List<ModuleBean> all, @NonNull List<ModuleBean> outputContainList, String param, boolean isShanxi) {
        if (all == null || all.size() == 0) { return; }
        if (TextUtils.isEmpty(param)) { return; }
        SparseArray<ModuleBean> allArray = new SparseArray<>();
        for (ModuleBean item : all) {
            allArray.put(item.module_id, item);
        }
        List<Integer> paramList = new ArrayList<>();
        MyCollectionUtils.parseParamToIntCollection(param, paramList);
        ModuleBean moduleBean;
        for (Integer i : paramList) {
            moduleBean = allArray.get(i, null);
            if (moduleBean != null) {
                outputContainList.add(allArray.get(i));
            }
        }
        if (isShanxi && outputContainList.size() > 1) {//山西的按序号升序
            Collections.sort(outputContainList, this);//升序
        }
    }

    /**
     * Subtracts indexes to get ascending order; for example index 2 against 5 gives -3, so 2 sorts
     * first.
     */
    @Override
    public int compare(ModuleBean o1, ModuleBean o2) {
        return o1.module_index - o2.module_index;//升序
    }

    /**
     * 网络跟新模块配置
     * @param activity   唤起窗口
     * @param bean       身份
     * @param moduleBean 模块配置
     * @param listener   结果
     */
    public static void setModuleConfig(Activity activity, IdentityBean bean, final ModuleRequestBean moduleBean, final onRequestObjectListener<ModuleRequestBean> listener) {
        // Does nothing without a listener. Otherwise it sends the ids with command 101 through a
        // TcpClient bound to the activity. The request bean travels as the extend object and comes
        // back through result.getExtend(). This path does not update the cache or database.
        if (listener == null) { return; }
        try {
            JSONObject json = new JSONObject();
            json.put("uid", bean.uid);
            json.put("school_id", bean.school_id);
            json.put("class_id", bean.class_id);
            json.put("uid_child", bean.uid_child);
            json.put("user_type", bean.user_type);
            json.put("module_string", moduleBean.ids);
            TcpClient client = new TcpClient(activity, 7, 101, json.toString(), moduleBean, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        String content = result.getContent();
                        try {
                            JSONObject object = new JSONObject(content);
                            int res = object.optInt("res");
                            String reason = object.optString("reason");
                            // A missing res reads as 0 and reports null. Only a nonzero res hands
                            // the request bean back with the server's reason.
                            if (res != 0) {
                                ModuleRequestBean requestBean = (ModuleRequestBean) result.getExtend();
                                listener.onRequestObject(requestBean, reason);
                            } else {
                                listener.onRequestObject(null, reason);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onRequestObject(null, "json");
                        }
                    } else {
                        listener.onRequestObject(null, result.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry that notifies listeners afterwards; requestModules uses the silent form
     * instead.
     */
    public void updateModuleMsg(IdentityBean bean) {
        updateModuleMsg(bean, true);
    }

    /**
     * On a successful reply, counts are parsed into a RedDot and written on the main thread into
     * the identity's SparseIntArray, which is created on first use. Failed replies and parse
     * errors produce no callback.
     */
    private void updateModuleMsg(final IdentityBean bean, final boolean notice) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", bean.uid);
            json.put("school_id", bean.school_id);
            json.put("class_id", bean.class_id);
            json.put("user_type", bean.user_type);
            TcpClient client = new TcpClient(mContext, 21, 3, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        String content = result.getContent();
                        try {
                            JSONObject object = new JSONObject(content);
                            final RedDot dot = new RedDot(object);
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The existing array is updated in place, so any caller that
                                    // kept the result of getIdentityModuleMsg sees the new counts.
                                    SparseIntArray moduleIdCount = identityModuleMsg.get(bean);
                                    if (moduleIdCount == null) {
                                        moduleIdCount = new SparseIntArray();
                                        identityModuleMsg.put(bean, moduleIdCount);
                                    }
                                    //模块id对应的角标数
                                    moduleIdCount.put(11, dot.home_work);
                                    moduleIdCount.put(14, dot.schedule);
                                    moduleIdCount.put(2, dot.school_notice);
                                    moduleIdCount.put(3, dot.school_attendance);
                                    moduleIdCount.put(13, dot.daily_attendance);
                                    moduleIdCount.put(10, dot.manual_attendance);
                                    moduleIdCount.put(6, dot.grow_up);
                                    moduleIdCount.put(4, dot.course_test);
                                    moduleIdCount.put(17, dot.album);
                                    moduleIdCount.put(1, dot.school_home_talk);
                                    moduleIdCount.put(18, dot.examscore);
                                    moduleIdCount.put(19, dot.activity);

                                    if (notice) {
                                        handlerHomeModuleMsgChange(bean);
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For non-isShanxi identities it clears modules, adds two defaults built from 1 and 2 whatever
     * the user_type, and returns their module_ids joined by commas. isShanxi identities get the
     * collection untouched and an empty string.
     */
    public static String setDefaultModules(IdentityBean bean, @NonNull Collection<ModuleBean> modules) {
        StringBuilder sb = new StringBuilder();
        if (!bean.isShanxi()) {//山西没有默认模块
            modules.clear();
            switch (bean.user_type) {
                case 0:
                case 1:
                default:
                    modules.add(new ModuleBean(bean, 1));
                    modules.add(new ModuleBean(bean, 2));
                    break;

            }
            // The size check keeps deleteCharAt from running on an empty builder. Removing the
            // last character strips the trailing comma.
            if (modules.size() > 0) {
                for (ModuleBean bean1 : modules) {
                    sb.append(bean1.module_id);
                    sb.append(',');
                }
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        return sb.toString();
    }

    /**
     * 设置模块图标，图片未缓存时异步下载
     * @param imageView  要设置到
     * @param module     控制图片
     * @param defDrawble 默认图片
     */
    public static void setModuleImage(ImageView imageView, ModuleBean module, Drawable defDrawble) {
        // Without both icon urls it shows the default drawable and clears the tag, so a later call
        // with urls is not skipped.
        if (TextUtils.isEmpty(module.module_icon_url)
                || TextUtils.isEmpty(module.module_icon_down_url)) {
            imageView.setTag(null);
            imageView.setImageDrawable(defDrawble);
            return;
        }
        // The tag holds the last module bound. Because it is set before any download starts,
        // calling again for an equal module returns here without starting a second download.
        if (module.equals(imageView.getTag())) {
            return;
        }
        Context context = imageView.getContext();
        Bitmap normal = FileCacheForImage.getInstance(context).getBitmap(module.module_icon_url);
        Bitmap pressed = FileCacheForImage.getInstance(context).getBitmap(module.module_icon_down_url);
        imageView.setTag(module);
        // The normal icon is fetched first. Only once it is cached is the pressed icon downloaded,
        // with the cached normal bitmap handed to the listener.
        if (normal == null) {
            imageView.setImageDrawable(defDrawble);
            FileCacheForImage.DownloadImage(module.module_icon_url, imageView
                    , new ModuleImageListener(module, defDrawble));
        } else if (pressed == null) {
            imageView.setImageDrawable(defDrawble);
            FileCacheForImage.DownloadImage(module.module_icon_down_url, imageView
                    , new ModuleImageListener(module, defDrawble, normal));
        } else {
            imageView.setImageDrawable(newStateListDrawable(context, normal, pressed));
        }
    }

    /**
     * The pressed state is added before the empty state set because StateListDrawable uses the
     * first matching entry, and the empty set matches every state.
     */
    public static Drawable newStateListDrawable(Context context, Bitmap normal, Bitmap pressed) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Resources res = context.getResources();
        //按下时图片
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(res, pressed));
        //默认时图片
        stateListDrawable.addState(new int[]{}, new BitmapDrawable(res, normal));
        return stateListDrawable;
    }

    /**
     * 根据序值计算插入的位置
     * @param list 要插入到列表
     * @param item 要插入的模块
     * @return 返回模块下标，没有合适位置时返回-1
     */
    public static int getInsertModuleIndex(@NonNull List<ModuleBean> list, @NonNull ModuleBean item) {
        // Returns the first index whose element orders after item by compareModule, so the item
        // goes after equal entries. It returns -1 for an empty list or when nothing orders after
        // it. Example: types [1,1,3] and an item of type 2 give 2.
        int size = list.size();
        if (size > 0) {
            ModuleBean bean = list.get(0);
            if (size == 1) {
                if (compareModule(bean, item) > 0) {
                    return 0;
                }
            } else {
                for (int i = 1; i < size; i++) {
                    int res = compareModule(bean, item);
                    if (res > 0) {
                        res = i - 1;
                        return res;
                    } else {
                        bean = list.get(i);
                        res = compareModule(bean, item);
                        if (res > 0) {
                            res = i;
                            return res;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 模块比较器
     */
    private static int compareModule(ModuleBean obj1, ModuleBean obj2) {
        // Modules of the same type compare by module_index and modules of different types by
        // module_type_id, each by subtraction.
        int val1, val2;
        if (obj1.module_type_id == obj2.module_type_id) {
            val1 = obj1.module_index;
            val2 = obj2.module_index;
        } else {//不同类型按类型排序
            val1 = obj1.module_type_id;
            val2 = obj2.module_type_id;
        }
        return val1 - val2;
    }

    /**
     * Removes each entry whose module_id is 0, through the iterator so that removing during
     * traversal is allowed. A null list is ignored.
     */
    public static void removeModuleTypeItem(List<ModuleBean> modules) {
        if (modules == null) { return; }
        Iterator<ModuleBean> iter = modules.iterator();
        while (iter.hasNext()) {
            ModuleBean it = iter.next();
            if (it.module_id == 0) {
                iter.remove();
            }
        }
    }

    /**
     * Badge counts read from the reply by key; any key that is missing reads as 0 through optInt.
     */
    private static class RedDot {
        private int home_work;
        private int schedule;
        private int school_notice;
        private int school_attendance;
        private int daily_attendance,manual_attendance;
        private int grow_up;
        private int course_test;
        private int school_home_talk;
        private int album;
        private int activity;
        private int examscore;
        private int test;

        private RedDot(JSONObject object) {
            home_work = object.optInt("home_work");
            schedule = object.optInt("schedule");
            school_notice = object.optInt("school_notice");
            school_attendance = object.optInt("school_attendance");
            daily_attendance = object.optInt("daily_attendance");
            manual_attendance = object.optInt("manual_attendance");
            grow_up = object.optInt("grow_up");
            course_test = object.optInt("course_test");
            school_home_talk = object.optInt("school_home_talk");
            album = object.optInt("album");
            activity = object.optInt("activity");
            examscore = object.optInt("examscore");
            test = object.optInt("test");
        }
    }
}
