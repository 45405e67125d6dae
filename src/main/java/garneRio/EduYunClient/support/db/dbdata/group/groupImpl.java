/*
 * Syncs the user's classes, circles and groups from the server into the local database and the
 * static DBCache maps. Each request method sends the uid over TCP, then parses the reply on
 * DBUtils.DB_THREAD, merges in the gag flags and member versions already stored locally, and
 * rewrites the tables. It also deletes members of ids the server no longer returns. On the main
 * looper it then either marks that data type's init finished or passes the ids needing member sync
 * to MemberImpl.requestMembers. The init methods rebuild the DBCache maps on the main looper and
 * fire a DBCacheChange event, and listener results always arrive on the main thread through
 * requestResult.
 */
package garneRio.EduYunClient.support.db.dbdata.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClassDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.init.DataInit;
import garneRio.EduYunClient.support.db.dbdata.person.MemberDBImpl;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;

/**
 * Stateless helper whose static methods write only to the database and to DBCache fields; the
 * in-memory writes are all made inside runnables posted to the main looper.
 */
public class groupImpl {
    /**
     * Fetches the class list for the uid held in BaseData, using command pair 22/6. The listener
     * is called exactly once per path: success after the database sync, or failure with the server
     * text, "data error" or "json error".
     */
    public static void requestClasses(final Context context, final onRequestListener listener) {
        final long uid = BaseData.getInstance(context).uid;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", uid);
            // The callback only decides success or failure; all parsing and database work is
            // handed to DB_THREAD so it does not run on the callback's thread.
            HostImpl.getHostInterface(context).startTcp(22, 6, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context context, final TcpResult result) {
                    if (result.isSuccessed()) {
                        DBUtils.DB_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    BaseClassDBImpl baseClassDBImpl = new BaseClassDBImpl(context);
                                    ClassDataDBImpl classDataDBImpl = new ClassDataDBImpl(context, uid);//无论多少班级这个只创建一次
                                    // Locally stored member versions keyed by class_id. The loop
                                    // below removes every id the server returns, so whatever is
                                    // left afterwards is exactly the set of ids stored locally but
                                    // missing from the reply.
                                    final SparseArray<Long> versionArray = classDataDBImpl.getVersions();
                                    // Gag flags already saved in the database, keyed by class_id;
                                    // ids with no saved flag read as 0 below.
                                    SparseIntArray gagArray = baseClassDBImpl.getGags();
                                    List<ClassData> dataList = new ArrayList<>();

                                    List<BaseClass> baseClasses = new ArrayList<>();
                                    int class_id;
                                    BaseClass baseClass;
                                    // Final because the main-thread runnable below reads it; it
                                    // collects one option per class whose members must be
                                    // re-fetched.
                                    final List<MemberImpl.ClassMemeberOption> list = new ArrayList<>();

                                    // A malformed reply throws JSONException here, which the
                                    // surrounding catch turns into a "data error" failure.
                                    JSONArray jsonArray = new JSONArray(result.getContent());
                                    for (int i = 0; i < jsonArray.length(); ++i) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        // optInt yields 0 when the key is absent or not numeric,
                                        // so such entries are dropped by the same check as an
                                        // explicit 0.
                                        class_id=jsonObject.optInt("class_id");
                                        if(class_id==0){
                                            continue;//跳过class_id为0的数据
                                        }
                                        baseClass = new BaseClass(jsonObject);
                                        // The flag from the database replaces whatever the JSON
                                        // constructor produced, so a locally stored gag state
                                        // survives every sync.
                                        baseClass.is_gag = gagArray.get(class_id, 0);
                                        ClassData classData = new ClassData(jsonObject);

                                        // The version kept on the row is the local one, not the
                                        // server's; an id never seen before gets 0. Example: local
                                        // 5 for class 12 gives classData.version 5.
                                        classData.version = versionArray.get(class_id, 0l);
                                        //清除版本
                                        versionArray.remove(class_id);

                                        // Server-side version for this class; optLong gives 0 when
                                        // it is missing.
                                        long num = jsonObject.optLong("version");
                                        //本地版本为0或服务器版本更新时需要同步
                                        if (classData.version == 0 || num > classData.version) {
                                            // Example: local 5, server 7 queues (12, 5, 7); local
                                            // 7, server 7 is skipped; a local 0 is always queued,
                                            // even when the server also reports 0.
                                            list.add(new MemberImpl.ClassMemeberOption(classData.class_id, classData.version, num));
                                        }

                                        baseClasses.add(baseClass);
                                        dataList.add(classData);
                                    }
                                    //保存到db,更新数据
                                    baseClassDBImpl.replace(baseClasses);//不使用truncateAndInsert方法,保存禁言状态
                                    // Truncating drops rows for classes the server stopped
                                    // returning; the rows written carry the local versions copied
                                    // from versionArray, not the server's num.
                                    classDataDBImpl.truncateAndInsert(dataList);

                                    //删除本地多余的班级成员
                                    if (versionArray.size() > 0) {
                                        // Builds a comma-separated id list, e.g. leftover ids 12
                                        // and 40 become "12,40". The size check above guarantees
                                        // at least one id, so removing the trailing comma never
                                        // hits an empty builder.
                                        StringBuilder classes = new StringBuilder();
                                        for (int i = 0; i < versionArray.size(); ++i) {
                                            classes.append(versionArray.keyAt(i));
                                            classes.append(',');
                                        }
                                        classes.deleteCharAt(classes.length() - 1);//删掉最后一个逗号
                                        MemberDBImpl memberDBImpl = new MemberDBImpl(context, uid);
                                        memberDBImpl.deleteMembers(classes);
                                    }

                                    // Decides the next step on the main looper: with nothing to
                                    // sync, class init is marked finished at once; otherwise
                                    // member fetching starts with type 0 (circles use 1, groups
                                    // 2).
                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (list.isEmpty()) {
                                                DBCacheImpl.InitStateChange(context, DataInit.TYPE_DATA_CLASS, DataInit.DATA_INIT_FINISH);
                                            } else {
                                                MemberImpl.requestMembers(context, uid, list, 0);
                                            }
                                        }
                                    });

                                    // The freshly built lists are passed in, so initClassData
                                    // skips its database read. Its cache refresh is posted to the
                                    // same main looper after the runnable above, so it runs after
                                    // it.
                                    initClassData(context, dataList, baseClasses);
                                    // Reached only if parsing and every database step above
                                    // finished without throwing.
                                    requestResult(listener, true, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any failure in parsing or the database steps ends here with
                                    // the fixed reason "data error"; the posts above are skipped
                                    // if the throw came before them.
                                    requestResult(listener, false, "data error");
                                }
                            }
                        });
                    } else {
                        // On a server-side failure the reply content itself is passed on as the
                        // reason.
                        requestResult(listener, false, result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // Only building the one-field request can throw here; no request is sent in that case.
            requestResult(listener, false, "json error");
        }
    }

    /**
     * Same flow as requestClasses, but with command pair 22/7, the circle table, member type 1 and
     * TYPE_DATA_CIRCLE. Here the cache init is called before the main-thread post, not after.
     */
    public static void requestCircles(final Context context, final onRequestListener listener) {
        final long uid = BaseData.getInstance(context).uid;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", uid);
            HostImpl.getHostInterface(context).startTcp(22, 7, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context context, final TcpResult result) {
                    if (result.isSuccessed()) {
                        DBUtils.DB_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    BaseClassDBImpl baseClassDBImpl = new BaseClassDBImpl(context);
                                    CircleDataDBImpl circleDataDBImpl = new CircleDataDBImpl(context, uid);//无论多少班级这个只创建一次
                                    final SparseArray<Long> versionArray = circleDataDBImpl.getVersions();
                                    SparseIntArray gagArray = baseClassDBImpl.getGags();
                                    List<BaseClass> baseClasses = new ArrayList<>();
                                    List<CircleData> dataList = new ArrayList<>();

                                    int class_id;
                                    BaseClass baseClass;
                                    CircleData circleData;
                                    final List<MemberImpl.ClassMemeberOption> list = new ArrayList<>();

                                    JSONArray jsonArray = new JSONArray(result.getContent());
                                    for (int i = 0; i < jsonArray.length(); ++i) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        class_id=jsonObject.optInt("class_id");
                                        if(class_id==0){
                                            continue;//跳过class_id为0的数据
                                        }
                                        baseClass = new BaseClass(jsonObject);
                                        baseClass.is_gag = gagArray.get(class_id, 0);
                                        // Forces class_type 1 on every circle, whatever the JSON
                                        // held, since circles share the BaseClass table with
                                        // classes and groups.
                                        baseClass.class_type = 1;
                                        circleData = new CircleData(jsonObject);

                                        circleData.version = versionArray.get(class_id, 0l);
                                        //清除版本
                                        versionArray.remove(class_id);

                                        long num = jsonObject.optLong("version");
                                        //本地版本为0或服务器版本更新时需要同步
                                        if (circleData.version == 0 || num > circleData.version) {
                                            list.add(new MemberImpl.ClassMemeberOption(circleData.class_id, circleData.version, num));
                                        }

                                        baseClasses.add(baseClass);
                                        dataList.add(circleData);
                                    }

                                    //保存到db,更新数据
                                    baseClassDBImpl.replace(baseClasses);//不使用truncateAndInsert方法,保存禁言状态
                                    circleDataDBImpl.truncateAndInsert(dataList);

                                    //删除本地多余的圈子成员
                                    if (versionArray.size() > 0) {
                                        StringBuilder classes = new StringBuilder();
                                        for (int i = 0; i < versionArray.size(); ++i) {
                                            classes.append(versionArray.keyAt(i));
                                            classes.append(',');
                                        }
                                        classes.deleteCharAt(classes.length() - 1);//删掉最后一个逗号
                                        MemberDBImpl memberDBImpl = new MemberDBImpl(context, uid);
                                        memberDBImpl.deleteMembers(classes);
                                    }

                                    // Called before the post below; both post to the main looper,
                                    // so here the cache refresh runs before the init-finished or
                                    // member-request step.
                                    initCircleData(context, dataList, baseClasses);
                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (list.isEmpty()) {
                                                DBCacheImpl.InitStateChange(context, DataInit.TYPE_DATA_CIRCLE, DataInit.DATA_INIT_FINISH);
                                            } else {
                                                MemberImpl.requestMembers(context, uid, list, 1);
                                            }
                                        }
                                    });
                                    requestResult(listener, true, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    requestResult(listener, false, "data error");
                                }
                            }
                        });
                    } else {
                        requestResult(listener, false, result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            requestResult(listener, false, "json error");
        }
    }

    /**
     * Same flow as requestCircles, but with command pair 22/25, the group table, class_type 2,
     * member type 2 and TYPE_DATA_GROUP.
     */
    public static void requestGroups(final Context context, final onRequestListener listener) {
        final long uid = BaseData.getInstance(context).uid;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", uid);
            HostImpl.getHostInterface(context).startTcp(22, 25, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context context, final TcpResult result) {
                    if (result.isSuccessed()) {
                        DBUtils.DB_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    BaseClassDBImpl baseClassDBImpl = new BaseClassDBImpl(context);
                                    GroupDataDBImpl groupDataDBImpl = new GroupDataDBImpl(context, uid);//无论多少班级这个只创建一次
                                    final SparseArray<Long> versionArray = groupDataDBImpl.getVersions();
                                    SparseIntArray gagArray = baseClassDBImpl.getGags();
                                    List<BaseClass> baseClasses = new ArrayList<>();
                                    List<GroupData> dataList = new ArrayList<>();

                                    int class_id;
                                    BaseClass baseClass;
                                    GroupData groupData;
                                    final List<MemberImpl.ClassMemeberOption> list = new ArrayList<>();

                                    JSONArray jsonArray = new JSONArray(result.getContent());
                                    for (int i = 0; i < jsonArray.length(); ++i) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        class_id=jsonObject.optInt("class_id");
                                        if(class_id==0){
                                            continue;//跳过class_id为0的数据
                                        }
                                        baseClass = new BaseClass(jsonObject);
                                        baseClass.is_gag = gagArray.get(class_id, 0);
                                        // Forces class_type 2 on every group so group rows in the
                                        // shared BaseClass table carry their own type value.
                                        baseClass.class_type=2;
                                        groupData = new GroupData(jsonObject);

                                        groupData.version = versionArray.get(class_id, 0l);
                                        //清除版本
                                        versionArray.remove(class_id);

                                        long num = jsonObject.optLong("version");
                                        //本地版本为0或服务器版本更新时需要同步
                                        if (groupData.version == 0 || num > groupData.version) {
                                            list.add(new MemberImpl.ClassMemeberOption(groupData.class_id, groupData.version, num));
                                        }

                                        baseClasses.add(baseClass);
                                        dataList.add(groupData);
                                    }
                                    //保存到db,更新数据
                                    baseClassDBImpl.replace(baseClasses);//不使用truncateAndInsert方法,保存禁言状态
                                    groupDataDBImpl.truncateAndInsert(dataList);

                                    //删除本地多余的group成员
                                    if (versionArray.size() > 0) {
                                        StringBuilder classes = new StringBuilder();
                                        for (int i = 0; i < versionArray.size(); ++i) {
                                            classes.append(versionArray.keyAt(i));
                                            classes.append(',');
                                        }
                                        classes.deleteCharAt(classes.length() - 1);//删掉最后一个逗号
                                        MemberDBImpl memberDBImpl = new MemberDBImpl(context, uid);
                                        memberDBImpl.deleteMembers(classes);
                                    }

                                    // As with circles, the cache refresh is posted ahead of the
                                    // init-finished or member-request step below.
                                    initGroupData(context, dataList, baseClasses);
                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (list.isEmpty()) {
                                                DBCacheImpl.InitStateChange(context, DataInit.TYPE_DATA_GROUP, DataInit.DATA_INIT_FINISH);
                                            } else {
                                                MemberImpl.requestMembers(context, uid, list, 2);
                                            }
                                        }
                                    });
                                    requestResult(listener, true, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    requestResult(listener, false, "data error");
                                }
                            }
                        });
                    } else {
                        requestResult(listener, false, result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            requestResult(listener, false, "json error");
        }
    }

    /**
     * Delivers the outcome on the main thread through a hop onto DB_THREAD and then a post to
     * Looper.getMainLooper(), so no Context is needed. A null listener makes the call a no-op.
     */
    private static void requestResult(final onRequestListener listener, final boolean success, final String reason) {
        if (listener != null) {
            DBUtils.DB_THREAD.execute(new Runnable() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(success, reason);
                        }
                    });
                }
            });
        }
    }

    /**
     * @param baseClasses 为null时从数据库读取
     */
    public static void initClassData(final Context context, final List<ClassData> classUserDatas, List<BaseClass> baseClasses) {
        // Final copy captured by the main-thread runnable; the parameter itself is reassigned
        // below and so cannot be captured.
        final List<BaseClass> classDatas = new ArrayList<>();
        // With null baseClasses, the rows are loaded by id from the database, e.g. class ids 3 and
        // 8 give "3,8". This read happens on the caller's thread, not on DB_THREAD.
        if (baseClasses == null) {
            StringBuilder classes = new StringBuilder();
            if (classUserDatas != null && !classUserDatas.isEmpty()) {
                for (ClassData classUserData : classUserDatas) {
                    classes.append(classUserData.class_id);
                    classes.append(',');
                }
                classes.deleteCharAt(classes.length() - 1);//删掉最后一个逗号
            }

            BaseClassDBImpl baseClassDBImpl = new BaseClassDBImpl(context);
            baseClasses = baseClassDBImpl.get(classes);
            // A null result from the database leaves the list empty instead of failing.
            if (baseClasses != null) {
                classDatas.addAll(baseClasses);
            }
        } else {
            classDatas.addAll(baseClasses);
        }

        // All DBCache mutation happens inside this main-looper post, so main-thread readers never
        // see a half-built map.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //添加缓存
                putBaseClassArray(classDatas);

                //方便按id查询
                if (DBCache.classUserArray == null) {
                    DBCache.classUserArray = new SparseArray<>();
                } else {
                    // Cleared in place, not replaced, so code already holding this SparseArray
                    // sees the new contents.
                    DBCache.classUserArray.clear();
                }
                if (DBCache.classStudentArray == null) {
                    DBCache.classStudentArray = new SparseArray<>();
                } else {
                    DBCache.classStudentArray.clear();
                }
                if (classUserDatas != null && !classUserDatas.isEmpty()) {
                    for (ClassData classUserData : classUserDatas) {
                        // Rows whose BaseClass has class_type 3 go to classStudentArray; all
                        // others, including rows with no BaseClass, go to classUserArray. Example:
                        // class 12 with type 3 lands only in classStudentArray.
                        if (classUserData.getBaseClass() != null && classUserData.getBaseClass().class_type == 3) {
                            DBCache.classStudentArray.put(classUserData.class_id, classUserData);
                        } else {
                            DBCache.classUserArray.put(classUserData.class_id, classUserData);
                        }
                    }
                }
                // Fired only after both maps are fully rebuilt, so observers read a consistent
                // class list.
                DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_CLASS_LIST);
            }
        });
    }

    /**
     * Same loading rule as initClassData for a null baseClasses, but the circle map has no
     * class_type split.
     */
    public static void initCircleData(final Context context, final List<CircleData> circleUserDatas, List<BaseClass> baseClasses) {
        final List<BaseClass> classes = new ArrayList<>();
        if (baseClasses == null) {
            StringBuilder classIDs = new StringBuilder();
            if (circleUserDatas != null && !circleUserDatas.isEmpty()) {
                for (CircleData circleUserData : circleUserDatas) {
                    classIDs.append(circleUserData.class_id);
                    classIDs.append(',');
                }
                classIDs.deleteCharAt(classIDs.length() - 1);//删掉最后一个逗号
            }

            BaseClassDBImpl baseClassDBImpl = new BaseClassDBImpl(context);
            baseClasses = baseClassDBImpl.get(classIDs);
            if (baseClasses != null) {
                classes.addAll(baseClasses);
            }
        } else {
            classes.addAll(baseClasses);
        }

        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //添加缓存
                putBaseClassArray(classes);

                //方便按id查询
                if (DBCache.circleUserArray == null) {
                    DBCache.circleUserArray = new SparseArray<>();
                } else {
                    DBCache.circleUserArray.clear();
                }
                // Only null is checked here; an empty list simply leaves the cleared map empty.
                if (circleUserDatas != null) {
                    for (CircleData circleUserData : circleUserDatas) {
                        DBCache.circleUserArray.put(circleUserData.class_id, circleUserData);
                    }
                }
                DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_CIRCLE_LIST);
            }
        });
    }

    /**
     * Group variant of initCircleData; although the parameter is named circleUserDatas, it holds
     * GroupData rows.
     */
    public static void initGroupData(final Context context, final List<GroupData> circleUserDatas, List<BaseClass> baseClasses) {
        final List<BaseClass> classes = new ArrayList<>();
        if (baseClasses == null) {
            StringBuilder classIDs = new StringBuilder();
            if (circleUserDatas != null && !circleUserDatas.isEmpty()) {
                for (GroupData circleUserData : circleUserDatas) {
                    classIDs.append(circleUserData.class_id);
                    classIDs.append(',');
                }
                classIDs.deleteCharAt(classIDs.length() - 1);//删掉最后一个逗号
            }

            BaseClassDBImpl baseClassDBImpl = new BaseClassDBImpl(context);
            baseClasses = baseClassDBImpl.get(classIDs);
            if (baseClasses != null) {
                classes.addAll(baseClasses);
            }
        } else {
            classes.addAll(baseClasses);
        }

        // Rebuilds groupUserArray on the main looper, reusing the existing map when there is one.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //添加缓存
                putBaseClassArray(classes);

                //方便按id查询
                if (DBCache.groupUserArray == null) {
                    DBCache.groupUserArray = new SparseArray<>();
                } else {
                    DBCache.groupUserArray.clear();
                }
                if (circleUserDatas != null) {
                    for (GroupData circleUserData : circleUserDatas) {
                        DBCache.groupUserArray.put(circleUserData.class_id, circleUserData);
                    }
                }
                DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_GROUP_LIST);
            }
        });
    }

    /**
     * Adds or overwrites entries by class_id and never clears the map, so classes, circles and
     * groups share one map and an id dropped by a later sync keeps its old entry. Every caller
     * invokes it from a main-looper runnable.
     */
    private static void putBaseClassArray(List<BaseClass> classDatas){
        if (DBCache.classArray == null) {
            DBCache.classArray = new SparseArray<>();
        }
        for (BaseClass baseClass : classDatas) {
            DBCache.classArray.put(baseClass.class_id, baseClass);
        }
    }
}
