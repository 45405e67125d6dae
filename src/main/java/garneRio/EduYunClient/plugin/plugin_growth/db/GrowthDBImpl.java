/*
 * Keeps the growth feature's per-class and per-school selection flags in static SparseArrays. It
 * loads them from the user's growth database, merges them with the class and school lists held in
 * DBCache, and writes the result back. initData must run first: it reads the four tables on
 * GROWTH_DB_THREAD, fills the arrays on the main looper, rebuilds them from DBCache and rewrites
 * the tables. A DBCacheChange listener repeats the rebuild when class or school data changes. The
 * getters turn the arrays into comma-separated id lists, the save methods persist flag edits, and
 * cleanData drops everything so the next initData reloads from disk.
 */
package garneRio.EduYunClient.plugin.plugin_growth.db;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;

public class GrowthDBImpl {

    /**
     * A single worker thread, so every database task submitted here runs in the order it was
     * queued; a flag save queued after a rewrite can never overtake it.
     */
    public static final ExecutorService GROWTH_DB_THREAD = Executors.newSingleThreadExecutor();

    /**
     * Static caches shared by every caller, keyed by id. A null array means nothing has been
     * loaded; initData fills the arrays on the main looper.
     */
    public static SparseArray<FilterData> filterArray = null;
    public static SparseArray<ClassSelectData> classArray = null;
    public static SparseArray<SchoolR> schoolRArray = null;
    public static SparseArray<SchoolP> schoolPArray = null;
    /**
     * Registered once by initData and removed by cleanData; the null check in initData stops a
     * second listener from being added.
     */
    private static DBCacheChange.onDBCacheChangeListener dbListener = null;

    public static SparseArray<GrowthData> growthDatas = null;

    /**
     * Returns null both when growthDatas is null and when belong_id has no entry.
     */
    public GrowthData getGrowthData(int belong_id){
        if(growthDatas != null){
            return growthDatas.get(belong_id,null);
        }
        return null;
    }

    /**
     * The hops between the worker and the main thread set the order of events. The filterArray
     * check runs on the main looper, where the arrays are written. When a load is needed, its
     * worker task is queued before the task that posts run. Both tasks post to the main looper
     * from the same single worker thread, so run executes after the loaded rows are cached. If
     * filterArray is already set, nothing is reloaded and run is still posted.
     */
    public static void initData(final Context context, Runnable run) {
        // Only the application context is captured, because it is held by queued tasks and by the
        // listener long after this call returns.
        final Context appContext = context.getApplicationContext();
        GROWTH_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(filterArray == null){
                            GROWTH_DB_THREAD.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // All four tables are read from the database of the uid
                                    // current when this task runs.
                                    long uid = BaseData.getInstance(appContext).uid;
                                    initData(appContext,new FilterDataDBImpl(appContext).find(),
                                            new ClassSelectDataDBImpl(appContext,uid).find(),
                                            new SchoolRDBImpl(appContext,uid).find(),
                                            new SchoolPDBImpl(appContext,uid).find());
                                }
                            });
                        }
                        if(run!= null){
                            GROWTH_DB_THREAD.execute(new Runnable() {
                                @Override
                                public void run() {
                                    new Handler(Looper.getMainLooper()).post(run);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * The body runs on the main looper, so the static arrays are filled on the same thread that
     * checked filterArray.
     */
    private static void initData(final Context context, final List<FilterData> filterDatas, final List<ClassSelectData> classDatas, final List<SchoolR> schoolRs, final List<SchoolP> schoolPs) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(dbListener == null){
                    dbListener = new DBCacheChange.onDBCacheChangeListener() {
                        @Override
                        public void change(int type, int operate, long id) {
                            // The listener keeps the application context of the first load; type
                            // codes other than the two handled below are ignored.
                            switch (type){
                                case 2: // class data changed
                                    syncClassData(context);
                                    break;
                                case 10: // school data changed
                                    syncSchoolData(context);
                                    break;
                            }
                        }
                    };
                    DBCacheChange.addDBCacheChangeListener(dbListener);
                }
                // Loaded filters are added with put and the array is not cleared first, so
                // existing entries whose range_id is not in the table stay; a later row with a
                // repeated range_id replaces an earlier one.
                if(filterArray == null) {
                    filterArray = new SparseArray<>();
                }
                if(filterDatas != null && filterDatas.size() > 0) {
                    for (FilterData f : filterDatas) {
                        filterArray.put(f.range_id,f);
                    }
                }
                // Order matters: cacheDate first restores the saved flag objects from disk, then
                // syncData rebuilds the arrays from DBCache while reusing those objects, so
                // earlier selections survive and classes or schools no longer in DBCache drop out.
                cacheDate(classDatas,schoolRs,schoolPs);
                syncData(context);
            }
        });
    }

    private static void syncData(Context context){
        updateData();
        syncDBDate(context);
    }

    /**
     * Called by the listener for class changes: only classArray and schoolRArray are rebuilt, but
     * syncDBDate rewrites all three tables from the arrays.
     */
    private static void syncClassData(Context context){
        updateClassData();
        syncDBDate(context);
    }

    private static void syncSchoolData(Context context){
        updateSchoolData();
        syncDBDate(context);
    }

    /**
     * Unregisters the listener and sets every array to null; because initData reloads only when
     * filterArray is null, the next initData call reads the database again.
     */
    public static void cleanData(){
        if(dbListener != null){
            DBCacheChange.removeDBCacheChangeListener(dbListener);
            dbListener = null;
        }
        if(filterArray != null){
            filterArray.clear();
            filterArray = null;
        }
        if(classArray != null){
            classArray.clear();
            classArray = null;
        }
        if(schoolRArray != null){
            schoolRArray.clear();
            schoolRArray = null;
        }
        if(schoolPArray != null){
            schoolPArray.clear();
            schoolPArray = null;
        }

        if(growthDatas != null){
            growthDatas.clear();
            growthDatas = null;
        }
    }

    /**
     * 更新班级与学校数据
     */
    private static void updateData(){
        updateClassData();
        updateSchoolData();
    }

    private static void updateClassData(){
        // Does nothing while DBCache has no init data or its data_class is 0, leaving classArray
        // and schoolRArray as they were.
        if(DBCache.dataInit == null || DBCache.dataInit.data_class == 0){
            return;
        }
        // Classes from both DBCache arrays are merged into one list; a class id found in both ends
        // up with one entry, because the second put uses the same key.
        List<ClassData> totalClass = new ArrayList<>();
        if(DBCache.classUserArray != null) {
            for (int i = 0; i < DBCache.classUserArray.size(); i++) {
                ClassData classData = DBCache.classUserArray.valueAt(i);
                totalClass.add(classData);
            }
        }
        if(DBCache.classStudentArray != null){
            for (int i = 0; i < DBCache.classStudentArray.size(); i++) {
                ClassData classData = DBCache.classStudentArray.valueAt(i);
                totalClass.add(classData);
            }
        }
        updateClassData(totalClass);
    }

    /**
     * Keeps each class's flags across the rebuild: current entries are moved into the old arrays,
     * the live arrays are cleared, and each class reuses its previous object before a new one is
     * made. Example: classArray holds 7 (flag_list 1) and 9, and classes 7 and 12 arrive; the
     * result holds the same object for 7 with flag_list still 1, a new object for 12 with both
     * flags 0, and no entry for 9.
     */
    private static void updateClassData(List<ClassData> classDatas) {
        SparseArray<ClassSelectData> oldClassArray = new SparseArray<>();
        SparseArray<SchoolR> oldSchoolRArray = new SparseArray<>();

        if(classArray == null){
            classArray = new SparseArray<>();
        }else {
            for(int i = 0; i< classArray.size(); i++){
                ClassSelectData selectData = classArray.valueAt(i);
                oldClassArray.put(classArray.keyAt(i),selectData);
            }
            classArray.clear();
        }
        if(schoolRArray == null){
            schoolRArray = new SparseArray<>();
        }else{
            for(int i=0;i<schoolRArray.size();i++){
                SchoolR node = schoolRArray.valueAt(i);
                oldSchoolRArray.put(schoolRArray.keyAt(i),node);
            }
            schoolRArray.clear();
        }

        if(classDatas != null && classDatas.size() > 0){
            for(ClassData classData:classDatas){
                ClassSelectData classSelectData = oldClassArray.get(classData.class_id,null);
                if(classSelectData == null){
                    classSelectData = new ClassSelectData(classData.class_id);
                }
                classArray.put(classData.class_id,classSelectData);

                // A class with school_id 0 adds no school entry. The first class seen for a school
                // creates or reuses its entry, and the get check skips every later class of that
                // school.
                if(classData.school_id != 0) {
                    if(schoolRArray.get(classData.school_id,null) == null){
                        SchoolR schoolR = oldSchoolRArray.get(classData.school_id,null);
                        if(schoolR == null){
                            schoolR = new SchoolR();
                            schoolR.school_id = classData.school_id;
                        }
                        // A reused object keeps its flag but takes the current school name.
                        schoolR.school_name = classData.school_name;
                        schoolRArray.put(schoolR.school_id,schoolR);
                    }
                }
            }
        }
    }

    /**
     * Applies the same flag-keeping rebuild to schoolPArray, using DBCache.schoolArray as the
     * source. The early return uses the same data_class test and leaves schoolPArray untouched.
     */
    private static void updateSchoolData(){
        if(DBCache.dataInit == null || DBCache.dataInit.data_class == 0){
            return;
        }

        SparseArray<SchoolP> oldSchoolPArray = new SparseArray<>();

        if(schoolPArray == null){
            schoolPArray = new SparseArray<>();
        }else{
            for(int i=0;i<schoolPArray.size();i++){
                SchoolP node = schoolPArray.valueAt(i);
                oldSchoolPArray.put(schoolPArray.keyAt(i),node);
            }
            schoolPArray.clear();
        }

        // Schools missing from DBCache.schoolArray are dropped; every school that is kept takes
        // its current name.
        if(DBCache.schoolArray != null && DBCache.schoolArray.size() > 0){
            for(int i=0;i<DBCache.schoolArray.size();i++){
                t_school schoolData = DBCache.schoolArray.valueAt(i);
                SchoolP schoolP = oldSchoolPArray.get(schoolData.school_id,null);
                if(schoolP == null){
                    schoolP = new SchoolP();
                    schoolP.school_id = schoolData.school_id;
                }
                schoolP.school_name = schoolData.school_name;
                schoolPArray.put(schoolP.school_id,schoolP);
            }
        }
    }


    /**
     * 缓存到内存中
     * @param classDatas
     * @param schoolRs
     * @param schoolPs
     */
    private static void cacheDate(List<ClassSelectData> classDatas, List<SchoolR> schoolRs,List<SchoolP> schoolPs){
        // Replaces the three arrays with the rows read from disk. Class rows are copied, while
        // SchoolR and SchoolP rows are stored as the very objects passed in; a later row with a
        // repeated id overwrites an earlier one.
        if(classArray == null){
            classArray = new SparseArray<>();
        }else {
            classArray.clear();
        }
        if(classDatas != null && classDatas.size() > 0){
            for(ClassSelectData c : classDatas){
                ClassSelectData temp = new ClassSelectData(c);
                classArray.put(c.class_id,temp);
            }
        }

        if(schoolRArray == null){
            schoolRArray = new SparseArray<>();
        }else {
            schoolRArray.clear();
        }
        if(schoolRs != null && schoolRs.size() > 0){
            for(SchoolR r : schoolRs){
                schoolRArray.put(r.school_id,r);
            }
        }

        if(schoolPArray == null){
            schoolPArray = new SparseArray<>();
        }else {
            schoolPArray.clear();
        }
        if(schoolPs != null && schoolPs.size() > 0){
            for(SchoolP p : schoolPs){
                schoolPArray.put(p.school_id,p);
            }
        }
    }

    /**
     * 将缓存到内存中的学校与班级数据存到数据库，全覆盖
     */
    private static void syncDBDate(final Context context){
        // The values are gathered into lists on the calling thread, so the worker never walks a
        // SparseArray that may be cleared meanwhile. The lists hold the same objects, not copies,
        // so a flag changed before the task runs is the value that gets written.
        List<ClassSelectData> clist = new ArrayList<>();
        if(classArray != null){
            for(int i=0;i< classArray.size();i++){
                clist.add(classArray.valueAt(i));
            }
        }
        final List<ClassSelectData> clistTemp = clist;

        List<SchoolP> plist = new ArrayList<>();
        if(schoolPArray != null){
            for(int i=0;i<schoolPArray.size();i++){
                plist.add(schoolPArray.valueAt(i));
            }
        }
        final List<SchoolP> plistTemp = plist;

        List<SchoolR> rlist = new ArrayList<>();
        if(schoolRArray != null){
            for(int i=0;i<schoolRArray.size();i++){
                rlist.add(schoolRArray.valueAt(i));
            }
        }
        final List<SchoolR> rlistTemp = rlist;

        GROWTH_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // The uid is read when the task runs, not when it is queued; the three lists go to
                // their tables in this order on the single worker thread.
                long uid = BaseData.getInstance(context).uid;

                new ClassSelectDataDBImpl(context,uid).truncateAndInsert(clistTemp);
                new SchoolRDBImpl(context,uid).truncateAndInsert(rlistTemp);
                new SchoolPDBImpl(context,uid).truncateAndInsert(plistTemp);
            }
        });
    }

    /**
     * 保存选择班级和学校的flag到数据库，flag在内存中被修改过，但数据库没有，所以要统一处理一下
     */
    public static void saveListFlag(Context context){
        final Context appContext = context.getApplicationContext();
        // Unlike syncDBDate, the uid is fixed here on the calling thread and each class entry is
        // copied, so later edits to a class's flags do not change what this task writes.
        final long uid = BaseData.getInstance(context).uid;
        List<ClassSelectData> clist = new ArrayList<>();
        if(classArray != null){
            for(int i=0;i< classArray.size();i++){
                clist.add(new ClassSelectData(classArray.valueAt(i)));
            }
        }
        final List<ClassSelectData> clistTemp = clist;

        List<SchoolR> slist = new ArrayList<>();
        if(schoolRArray != null){
            for(int i=0;i<schoolRArray.size();i++){
                slist.add(new SchoolR(schoolRArray.valueAt(i)));
            }
        }
        final List<SchoolR> slistTemp = slist;

        GROWTH_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // Only the flag_list column of the class rows and the flag column of the SchoolR
                // rows are named for the update.
                new ClassSelectDataDBImpl(appContext, uid).update(clistTemp, new String[]{"flag_list"});
                new SchoolRDBImpl(appContext, uid).update(slistTemp, new String[]{"flag"});
            }
        });
    }

    /**
     * 保存选择班级和学校的flag到数据库，flag在内存中被修改过，但数据库没有，所以要统一处理一下
     */
    public static void savePublishFlag(Context context){
        // Works like saveListFlag, but for publishing: it copies the class entries and the SchoolP
        // entries, whose copy constructor takes all three fields, and names flag_publish and flag
        // for the update.
        final Context appContext = context.getApplicationContext();
        final long uid = BaseData.getInstance(context).uid;
        List<ClassSelectData> clist = new ArrayList<>();
        if(classArray != null){
            for(int i=0;i< classArray.size();i++){
                clist.add(new ClassSelectData(classArray.valueAt(i)));
            }
        }
        final List<ClassSelectData> clistTemp = clist;

        List<SchoolP> slist = new ArrayList<>();
        if(schoolPArray != null){
            for(int i=0;i<schoolPArray.size();i++){
                slist.add(new SchoolP(schoolPArray.valueAt(i)));
            }
        }
        final List<SchoolP> slistTemp = slist;

        GROWTH_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                new ClassSelectDataDBImpl(appContext, uid).update(clistTemp, new String[]{"flag_publish"});
                new SchoolPDBImpl(appContext, uid).update(slistTemp, new String[]{"flag"});
            }
        });
    }

    /**
     * 获取被选中的班级id，用于服务端限制查询
     * @return
     */
    @NonNull
    public static String getGrowthListClassids(){
        // Joins the ids whose flag_list is non-zero in ascending class id order, since a
        // SparseArray keeps its keys sorted. Example: 20 and 12 set and 15 clear gives "12,20";
        // when none is set, or classArray is null, the result is empty.
        if(classArray != null){
            StringBuilder builder = new StringBuilder();
            for(int i=0;i< classArray.size();i++){
                ClassSelectData c = classArray.valueAt(i);
                if(c.flag_list != 0){
                    builder.append(c.class_id);
                    builder.append(',');
                }
            }
            if(builder.length() == 0){
                return "";
            }
            // Runs only after at least one id was appended, because the empty case has already
            // returned.
            builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        }
        return "";
    }


    /**
     * 获取被选中的学校id，用于服务端限制查询
     * @return
     */
    @NonNull
    public static String getGrowthListSchoolids(){
        // Does the same join over schoolRArray, testing each entry's flag; schools 3 and 8 set
        // gives "3,8".
        if(schoolRArray != null){
            StringBuilder builder = new StringBuilder();
            for(int i=0;i<schoolRArray.size();i++){
                SchoolR s = schoolRArray.valueAt(i);
                if(s.flag != 0){
                    builder.append(s.school_id);
                    builder.append(',');
                }
            }
            if(builder.length() == 0){
                return "";
            }
            builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        }
        return "";
    }

    /**
     * Looks in schoolRArray first, so the SchoolR name wins when a school is in both arrays.
     * Returns null when neither array has the id.
     */
    public static String getSchoolName(int school_id){
        if(schoolRArray != null){
            SchoolR s = schoolRArray.get(school_id,null);
            if(s != null){
                return s.school_name;
            }
        }

        if(schoolPArray != null){
            SchoolP p = schoolPArray.get(school_id,null);
            if(p != null){
                return p.school_name;
            }
        }

        return null;
    }

    /**
     * 获取待发布的班级id
     * @return
     */
    @NonNull
    public static String getPublishClassids() {
        // Joins the ids whose flag_publish is non-zero, in ascending order; a missing or empty
        // classArray gives an empty string.
        StringBuilder buffer = new StringBuilder();
        if(classArray != null){
            int size = classArray.size();
            if(size > 0){
                for (int i=0;i<size;i++) {
                    ClassSelectData c = classArray.valueAt(i);
                    if(c.flag_publish != 0){
                        buffer.append(c.class_id);
                        buffer.append(',');
                    }
                }
                if(buffer.length() > 0){
                    buffer.deleteCharAt(buffer.length()-1);
                }
            }
        }
        return buffer.toString();
    }

    /**
     * 获取待发布的学校id
     * @return
     */
    @NonNull
    public static String getPublishSchoolids() {
        // Joins the ids of the SchoolP entries whose flag is non-zero, in ascending order and with
        // no trailing comma.
        StringBuilder buffer = new StringBuilder();
        if(schoolPArray != null){
            int size = schoolPArray.size();
            if(size > 0){
                for (int i=0;i<size;i++) {
                  SchoolP p = schoolPArray.valueAt(i);
                  if(p.flag != 0){
                        buffer.append(p.school_id);
                        buffer.append(',');
                    }
                }
                if(buffer.length() > 0){
                    buffer.deleteCharAt(buffer.length()-1);
                }
            }
        }
        return buffer.toString();
    }

    /**
     * 获取所有的班级id
     * @return
     */
    @NonNull
    public static String allClassids() {
        // Reads keys, not flags, so every cached class is listed; keys 4 and 11 give "4,11".
        StringBuilder buffer = new StringBuilder();
        if(classArray != null){
            int size = classArray.size();
            if(size > 0){
                for (int i=0;i<size;i++) {
                    int classId = classArray.keyAt(i);
                    buffer.append(classId);
                    buffer.append(',');
                }
                if(buffer.length() > 0){
                    buffer.deleteCharAt(buffer.length()-1);
                }
            }
        }
        return buffer.toString();
    }

    /**
     * 获取所有的学校id
     * @return
     */
    @NonNull
    public static String publishAllSchoolids() {
        // Lists every school id in schoolPArray and ignores flags; schoolRArray is not consulted.
        StringBuilder buffer = new StringBuilder();
        if(schoolPArray != null){
            int size = schoolPArray.size();
            if(size > 0){
                for (int i=0;i<size;i++) {
                    int schoolId = schoolPArray.keyAt(i);
                    buffer.append(schoolId);
                    buffer.append(',');
                }
                if(buffer.length() > 0){
                    buffer.deleteCharAt(buffer.length()-1);
                }
            }
        }
        return buffer.toString();
    }
}
