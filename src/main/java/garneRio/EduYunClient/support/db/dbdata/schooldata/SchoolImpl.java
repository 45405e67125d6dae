/*
 * Loads schools, grades, classes, teacher groups and their members into the static DBCache maps,
 * either from the local tables (initSchoolData) or from the server (requestSchools).
 * requestSchools sends a TCP request and parses the reply on DB_THREAD. It then rewrites the four
 * tables, rebuilds the cache on the main looper, and collects a MemeberOption for each school and
 * for each class or group whose local version is missing or older. requestMembers sends those
 * options, and the reply comes back either inline or as a zip to download. Both forms are streamed
 * through parseJson, which writes member, person and child rows on DB_THREAD and then patches the
 * cache on the main thread. The server path reports its result through initStateChange, and cache
 * fields are only written inside main-looper posts.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import android.content.Context;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.SparseArray;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.FileTools;
import garneRio.EduYunClient.support.db.dbdata.group.MemberImpl;
import garneRio.EduYunClient.support.db.dbdata.init.DataInit;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassData;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.util.ZipUtils;

/**
 * Holds only static methods and keeps no state of its own; everything it produces is written to
 * DBCache fields, the database tables, or DBCacheChange notifications.
 */
public class SchoolImpl {
    /**
     * 从数据库读取学校班级教师数据，刷新缓存
     */
    public static void initSchoolData(final Context context, long uid, final List<t_school> schools) {
        // Every table is read on the calling thread and into fresh local maps, and DBCache is not
        // touched until the main-looper post below, so the cache moves to the new maps in a single
        // step on the UI thread.
        final t_classDBImpl classDbimp = new t_classDBImpl(context, uid);
        final t_tgroupDBImpl tgroupDBImpl = new t_tgroupDBImpl(context, uid);
        final t_memberDBImpl memberDBImpl = new t_memberDBImpl(context, uid);
        final t_gradeDBImpl gradeDBImpl = new t_gradeDBImpl(context, uid);
        final PersonDBImpl personDBImpl = new PersonDBImpl(context);
        // Two views of the same class rows: schoolClassArray nests school_id then class_id, while
        // schoolclassData maps class_id straight to the class.
        final SparseArray<SparseArray<t_class>> schoolClassArray = new SparseArray<>();//学校班级列表
        final SparseArray<t_class> schoolclassData = new SparseArray<>();

        // Grades are nested by school_id then grade_id, and teacher groups by school_id then
        // teacher_group_id.
        final SparseArray<SparseArray<t_grade>> schoolGradeArray = new SparseArray<>();//学校年级列表
        final SparseArray<SparseArray<t_tgroup>> schoolGroupArray = new SparseArray<>();
        //年级班级关系
        final SparseArray<List<Integer>> schoolGradeClassLists = new SparseArray<>();//年级班级列表
        // Comma-joined class ids handed to MemberImpl.initClassChildren; for classes 5 and 9 this
        // becomes "5,9" once the trailing comma is trimmed.
        final StringBuilder classids = new StringBuilder();
        List<t_tgroup> groups = tgroupDBImpl.find();
        // A null or empty result just leaves the group map empty; the cache is still replaced
        // below.
        if (groups != null && !groups.isEmpty()) {
            for (t_tgroup group : groups) {
                // The get with a null default, followed by put, lazily creates one inner map per
                // school; a later row with the same teacher_group_id overwrites the earlier one.
                SparseArray<t_tgroup> tgroups = schoolGroupArray.get(group.school_id, null);
                if (tgroups == null) {
                    tgroups = new SparseArray<>();
                    schoolGroupArray.put(group.school_id, tgroups);
                }
                tgroups.put(group.teacher_group_id, group);
            }
        }
        List<t_grade> grades = gradeDBImpl.find();
        if (grades != null && !grades.isEmpty()) {
            for (t_grade grade : grades) {
                SparseArray<t_grade> sparseArray = schoolGradeArray.get(grade.school_id, null);
                if (sparseArray == null) {
                    sparseArray = new SparseArray<>();
                    schoolGradeArray.put(grade.school_id, sparseArray);
                }
                sparseArray.put(grade.grade_id, grade);
            }
        }

        // Each class is added to the id string, both class maps, and, when it has a grade, that
        // grade's class list.
        List<t_class> classes = classDbimp.find();
        if (classes != null && !classes.isEmpty()) {
            for (t_class aclass : classes) {
                classids.append(aclass.class_id);
                classids.append(',');
                SparseArray<t_class> teacherSparse = schoolClassArray.get(aclass.school_id, null);
                if (teacherSparse == null) {
                    teacherSparse = new SparseArray<>();
                    schoolClassArray.put(aclass.school_id, teacherSparse);
                }
                teacherSparse.put(aclass.class_id, aclass);
                schoolclassData.put(aclass.class_id, aclass);

                // A grade_id of 0 marks a class with no grade. Such a class stays in both class
                // maps but is left out of every grade list.
                if (aclass.grade_id != 0) {
                    List<Integer> gradeclass = schoolGradeClassLists.get(aclass.grade_id, null);
                    if (gradeclass == null) {
                        gradeclass = new ArrayList<>();
                        schoolGradeClassLists.put(aclass.grade_id, gradeclass);
                    }
                    gradeclass.add(aclass.class_id);
                }
            }
        }
        // Drops the trailing comma. When there are no classes the builder stays empty and an empty
        // string is passed on.
        if (classids.length() > 0) {
            classids.deleteCharAt(classids.length() - 1);
        }
        // One person map is shared by all three getMembers calls, so person rows build up keyed by
        // uid, and someone who belongs to both a class and a teacher group is stored only once.
        final LongSparseArray<PersonData> pArray = new LongSparseArray<>();
        // Member types 1, 2 and 3 match the class, teacher-group and school cases used for
        // MemeberOption.idtype and for the class_group branches in parseJson.
        SparseArray<LongSparseArray<t_member>> schoolClassMembers = getMembers(memberDBImpl, personDBImpl, 1, pArray);
        SparseArray<LongSparseArray<t_member>> dadschoolGroupTeachers = getMembers(memberDBImpl, personDBImpl, 2, pArray);
        SparseArray<LongSparseArray<t_member>> schoolTeachers = getMembers(memberDBImpl, personDBImpl, 3, pArray);
        // The uid set is computed here off the main thread and only assigned to
        // DBCache.schoolmemberuids inside the post.
        final Set<Long> schooluidset = schoolMemberSet.getSchoolUids(context, uid);
        MemberImpl.initClassChildren(context, classids);
        // The cache is swapped on the main looper so that UI readers and the dataChange listeners
        // never see a half-built set of maps.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // schoolArray is cleared and reused, while the other school maps are replaced
                // outright by the freshly built ones.
                if (DBCache.schoolArray == null) {
                    DBCache.schoolArray = new SparseArray<>();
                } else {
                    DBCache.schoolArray.clear();
                }
                // personDataArray is merged rather than cleared, so persons loaded earlier stay
                // cached alongside the new ones.
                if (DBCache.personDataArray == null) {
                    DBCache.personDataArray = new LongSparseArray<>();
                }
                int size = pArray.size();
                for (int i = 0; i < size; i++) {
                    PersonData personData = pArray.valueAt(i);
                    DBCache.personDataArray.put(personData.uid, personData);
                }
                // The caller's schools list is read here, after initSchoolData has already
                // returned, so it must not be changed once passed in.
                for (t_school school : schools) {
                    DBCache.schoolArray.put(school.school_id, school);
                }

                DBCache.schoolClassArray = schoolClassArray;
                DBCache.schoolGradeArray = schoolGradeArray;
                DBCache.schoolGradeClassLists = schoolGradeClassLists;
                DBCache.schoolclassData = schoolclassData;
                DBCache.schoolGroupArray = schoolGroupArray;
                DBCache.schoolTeachers = schoolTeachers;
                DBCache.schoolClassMembers = schoolClassMembers;
                DBCache.schoolGroupTeachers = dadschoolGroupTeachers;
                DBCache.schoolmemberuids = schooluidset;
                // Two notifications are sent: one for the school, grade and class structure and
                // one for the member maps.
                DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_SCHOOL_LIST);
                DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_SCHOOL_MEMBER);


            }
        });
    }


    /**
     * Loads every member row of one type and fetches their person rows in a single query built
     * from a comma-joined uid list, storing them into the caller's pArray. It returns members
     * grouped by class_group_id and then uid, or an empty map when there are none.
     */
    public static SparseArray<LongSparseArray<t_member>> getMembers(t_memberDBImpl classTeacherDBImpl, PersonDBImpl personDBImpl, int type, LongSparseArray<PersonData> pArray) {
        List<t_member> members = classTeacherDBImpl.getMembers(type);
        SparseArray<LongSparseArray<t_member>> result = new SparseArray<>();
        if (members != null && !members.isEmpty()) {
            StringBuilder uids = new StringBuilder();
            for (t_member member : members) {
                uids.append(member.uid);
                uids.append(',');
            }
            // members is non-empty at this point, so there is always one trailing comma to remove;
            // for uids 3 and 8 the query gets "3,8".
            uids.deleteCharAt(uids.length() - 1);
            List<PersonData> personDatas = personDBImpl.getPersonDatas(uids);
            if (personDatas != null) {
                for (PersonData personData : personDatas) {
                    pArray.put(personData.uid, personData);
                }
            }
            for (t_member member : members) {
                // class_group_id is the class, group or school id depending on type, and a
                // duplicate uid within one id keeps only the last row.
                LongSparseArray<t_member> teacherSparse = result.get(member.class_group_id, null);
                if (teacherSparse == null) {
                    teacherSparse = new LongSparseArray<>();
                    result.put(member.class_group_id, teacherSparse);
                }
                teacherSparse.put(member.uid, member);
            }
        }
        return result;
    }

    /**
     * 从后台检索学校、年级、班级及教师组数据
     */
    public static void requestSchools(final Context context) {
        // Any exception while building or sending the request is reported as DATA_INIT_FAILED for
        // TYPE_DATA_SCHOOL.
        try {
            // The uid is sent in the body and also passed as the extend value, so the callback
            // reads it back from tcpResult.getExtend() instead of reading BaseData again.
            final long uid = BaseData.getInstance(context).uid;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", uid);
            HostImpl.getHostInterface(context).startTcp(22, 3, jsonObject.toString(), Long.valueOf(uid), new onTcpListener() {
                @Override
                public void onResult(final Context context, final TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        // JSON parsing and the table rewrites run on DB_THREAD, and only the cache
                        // rebuild goes back to the main looper.
                        DBUtils.DB_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final long uid = (Long) tcpResult.getExtend();
                                    // Collects member-sync requests: one per school (type 3), plus
                                    // one per class (type 1) or teacher group (type 2) whose
                                    // stored version is 0 or older than the server's.
                                    final List<MemeberOption> options = new ArrayList<>();
                                    JSONArray array = new JSONArray(tcpResult.getContent());
                                    int count = array.length();
                                    final List<t_school> schools = new ArrayList<>();
                                    List<t_class> classes = new ArrayList<>();
                                    List<t_grade> grades = new ArrayList<>();
                                    List<t_tgroup> groups = new ArrayList<>();
                                    t_gradeDBImpl gradeDBImpl = new t_gradeDBImpl(context, uid);
                                    t_classDBImpl classDbimp = new t_classDBImpl(context, uid);
                                    t_tgroupDBImpl tgroupDBImpl = new t_tgroupDBImpl(context, uid);
                                    // Local versions are read before truncateAndInsert rewrites
                                    // the tables further down, because the new rows carry these
                                    // old values.
                                    SparseArray<Long> classVersions = classDbimp.getVersions();
                                    SparseArray<Long> groupVersions = tgroupDBImpl.getVersions();
                                    t_memberDBImpl memberDBImpl = new t_memberDBImpl(context, uid);
                                    for (int t = 0; t < count; t++) {
                                        JSONObject object = array.getJSONObject(t);
                                        t_school school = new t_school();
                                        // A missing or zero school_id skips the whole entry,
                                        // including its grades, classes and groups.
                                        int schoolid = school.school_id = object.optInt("school_id");
                                        if (school.school_id != 0) {
                                            if (!object.isNull("school_name")) {
                                                school.school_name = object.optString("school_name");
                                            }
                                            school.count = object.optInt("count");
                                            schools.add(school);
                                            // Every valid school gets a type 3 option with its
                                            // stored teacher version and a newversion of 0;
                                            // parseJson writes no version back for type 3.
                                            long version = memberDBImpl.getSchoolTeacherVersion(school.school_id);
                                            options.add(new MemeberOption(schoolid, 3, version, 0L));
                                            // getJSONArray throws when "classGroup" is absent, and
                                            // the catch below turns that into DATA_INIT_FAILED.
                                            JSONArray gradearray = object.getJSONArray("classGroup");
                                            if (gradearray != null && gradearray.length() > 0) {
                                                int count_grade = gradearray.length();
                                                for (int i = 0; i < count_grade; i++) {
                                                    JSONObject objectgrade = gradearray.getJSONObject(i);
                                                    t_grade grade = new t_grade();
                                                    grade.school_id = school.school_id;
                                                    grade.grade_id = objectgrade.optInt("grade_id");
                                                    if (!objectgrade.isNull("grade_name")) {
                                                        grade.grade_name = objectgrade.optString("grade_name");
                                                    }
                                                    grade.count = objectgrade.optInt("count");
                                                    // A grade with id 0 is not stored, but its classes
                                                    // are still read and carry grade_id 0.
                                                    if (grade.grade_id != 0) {
                                                        grades.add(grade);
                                                    }
                                                    JSONArray classarry = objectgrade.getJSONArray("classes");
                                                    if (classarry != null && classarry.length() > 0) {
                                                        int classcount = classarry.length();
                                                        for (int j = 0; j < classcount; j++) {
                                                            JSONObject objectclass = classarry.getJSONObject(j);
                                                            t_class aclass = new t_class();
                                                            aclass.school_id = school.school_id;
                                                            aclass.class_id = objectclass.optInt("class_id");
                                                            if (aclass.class_id != 0) {
                                                                aclass.grade_id = grade.grade_id;
                                                                if (!objectclass.isNull("class_name")) {
                                                                    aclass.class_name = objectclass.optString("class_name");
                                                                    // class_name_single keeps the bare name, while
                                                                    // class_name gets the grade name in front; grade
                                                                    // "G3" and class "C2" give class_name "G3C2".
                                                                    aclass.class_name_single = aclass.class_name;

                                                                    if (!TextUtils.isEmpty(grade.grade_name)) {
                                                                        aclass.class_name = grade.grade_name + aclass.class_name;
                                                                    }
                                                                }
                                                                if (!objectclass.isNull("class_remark")) {
                                                                    aclass.class_remark = objectclass.optString("class_remark");
                                                                }
                                                                aclass.count = objectclass.optInt("count");
                                                                // A default of 0 means there is no local row for
                                                                // this class yet.
                                                                Long value = classVersions.get(aclass.class_id, 0L);
                                                                aclass.version = value;
                                                                long newversion = objectclass.optLong("version");
                                                                // With a local version of 5 and a server version of
                                                                // 7, option (id, 1, 5, 7) is queued. With 7 and 7,
                                                                // nothing is queued. A new class has local version 0
                                                                // and is always queued. The row itself keeps the
                                                                // local version until parseJson writes newversion
                                                                // after the members are saved.
                                                                if (aclass.version == 0L || newversion > aclass.version) {
                                                                    options.add(new MemeberOption(aclass.class_id, 1, aclass.version, newversion));
                                                                }
                                                                classes.add(aclass);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // "teacherGroup" is required in the same way as
                                            // "classGroup"; a missing key fails the whole request.
                                            JSONArray teachergroupary = object.getJSONArray("teacherGroup");
                                            if (teachergroupary != null && teachergroupary.length() > 0) {
                                                int count_grade = teachergroupary.length();
                                                for (int i = 0; i < count_grade; i++) {
                                                    JSONObject objectgrade = teachergroupary.getJSONObject(i);
                                                    t_tgroup group = new t_tgroup();
                                                    group.school_id = school.school_id;
                                                    group.teacher_group_id = objectgrade.optInt("teacher_group_id");
                                                    if (group.teacher_group_id != 0) {
                                                        if (!objectgrade.isNull("name")) {
                                                            group.name = objectgrade.optString("name");
                                                        }
                                                        group.count = objectgrade.optInt("count");
                                                        group.version = objectgrade.optLong("version");
                                                        // The row ends up holding the stored local version
                                                        // (0 if none), and the server's version only goes
                                                        // into the option, the same as for classes.
                                                        group.version = groupVersions.get(group.teacher_group_id, 0L);
                                                        long newversion = objectgrade.optLong("version");
                                                        if (group.version == 0L || newversion > group.version) {
                                                            options.add(new MemeberOption(group.teacher_group_id, 2, group.version, newversion));
                                                        }
                                                        groups.add(group);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Each table is fully replaced by this response, so rows for
                                    // classes, groups, grades or schools the server no longer
                                    // lists are dropped.
                                    tgroupDBImpl.truncateAndInsert(groups);
                                    gradeDBImpl.truncateAndInsert(grades);
                                    classDbimp.truncateAndInsert(classes);
                                    t_schoolDBImpl t_schoolDBImpl = new t_schoolDBImpl(context, uid);
                                    t_schoolDBImpl.truncateAndInsert(schools);
                                    //刷新并插入缓存
                                    final List<t_class> finalClasses = classes;
                                    final List<t_grade> finalGrades = grades;
                                    final List<t_tgroup> finalGroups = groups;
                                    // This post clears and refills the existing cache maps in
                                    // place. schoolClassArray and the member maps are left as they
                                    // are here.
                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (DBCache.schoolArray == null) {
                                                DBCache.schoolArray = new SparseArray<>();
                                            } else {
                                                DBCache.schoolArray.clear();
                                            }
                                            for (t_school school : schools) {
                                                DBCache.schoolArray.put(school.school_id, school);
                                            }
                                            // The flat class map and the grade, group and
                                            // grade-class maps are emptied before refilling, so
                                            // entries that are gone from the server vanish from
                                            // the cache too.
                                            if (DBCache.schoolclassData == null) {
                                                DBCache.schoolclassData = new SparseArray<>();
                                            } else {
                                                DBCache.schoolclassData.clear();
                                            }

                                            if (DBCache.schoolGradeArray == null) {
                                                DBCache.schoolGradeArray = new SparseArray<>();
                                            } else {
                                                DBCache.schoolGradeArray.clear();
                                            }
                                            if (DBCache.schoolGroupArray == null) {
                                                DBCache.schoolGroupArray = new SparseArray<>();
                                            } else {
                                                DBCache.schoolGroupArray.clear();
                                            }

                                            if (DBCache.schoolGradeClassLists == null) {
                                                DBCache.schoolGradeClassLists = new SparseArray<>();
                                            } else {
                                                DBCache.schoolGradeClassLists.clear();
                                            }

                                            // Same grouping as in initSchoolData, but built from
                                            // the parsed lists instead of the tables.
                                            if (!finalGroups.isEmpty()) {
                                                for (t_tgroup group : finalGroups) {
                                                    SparseArray<t_tgroup> tgroups = DBCache.schoolGroupArray.get(group.school_id, null);
                                                    if (tgroups == null) {
                                                        tgroups = new SparseArray<>();
                                                        DBCache.schoolGroupArray.put(group.school_id, tgroups);
                                                    }
                                                    tgroups.put(group.teacher_group_id, group);
                                                }
                                            }
                                            if (!finalGrades.isEmpty()) {
                                                for (t_grade grade : finalGrades) {
                                                    SparseArray<t_grade> sparseArray = DBCache.schoolGradeArray.get(grade.school_id, null);
                                                    if (sparseArray == null) {
                                                        sparseArray = new SparseArray<>();
                                                        DBCache.schoolGradeArray.put(grade.school_id, sparseArray);
                                                    }
                                                    sparseArray.put(grade.grade_id, grade);
                                                }
                                            }
                                            if (!finalClasses.isEmpty()) {
                                                for (t_class aclass : finalClasses) {
                                                    DBCache.schoolclassData.put(aclass.class_id, aclass);
                                                    if (aclass.grade_id != 0) {
                                                        List<Integer> classes = DBCache.schoolGradeClassLists.get(aclass.grade_id, null);
                                                        if (classes == null) {
                                                            classes = new ArrayList<>();
                                                            DBCache.schoolGradeClassLists.put(aclass.grade_id, classes);
                                                        }
                                                        classes.add(aclass.class_id);
                                                    }
                                                }
                                            }
                                            // A type 3 option is added for every valid school, so
                                            // options is empty only when the response contained no
                                            // valid school; in that case loading finishes here.
                                            if (options.isEmpty()) {
                                                initStateChange(context, DataInit.TYPE_DATA_SCHOOL, DataInit.DATA_INIT_FINISH);
                                            } else {
                                                // Runs on the main thread, but requestMembers only
                                                // builds JSON and starts the TCP call, so it does no
                                                // blocking work here.
                                                requestMembers(context, uid, options);
                                            }
                                            // The school list change is announced right away,
                                            // before member syncing completes.
                                            DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_SCHOOL_LIST);
                                        }
                                    });

                                } catch (Exception e) {
                                    // Any parse or database error in the block above is reported
                                    // as DATA_INIT_FAILED, and the cache is then left untouched.
                                    initStateChange(context, DataInit.TYPE_DATA_SCHOOL, DataInit.DATA_INIT_FAILED);
                                }
                            }
                        });

                    } else {
                        // An unsuccessful TCP result skips parsing and reports failure.
                        initStateChange(context, DataInit.TYPE_DATA_SCHOOL, DataInit.DATA_INIT_FAILED);
                    }
                }
            });
        } catch (Exception e) {
            // Catches errors from building the JSON body or starting the request.
            e.printStackTrace();
            initStateChange(context, DataInit.TYPE_DATA_SCHOOL, DataInit.DATA_INIT_FAILED);
        }

    }
    /**
     * One member-sync request. idtype 1 is a class, 2 a teacher group and 3 a school. oldversion
     * is sent to the server, and newversion is written back to the class or group row once the
     * members are saved; schools carry 0.
     */
    private static class MemeberOption {
        public int id;
        public int idtype;
        public long oldversion;
        public long newversion;

        MemeberOption(int id, int idtype, long oldversion, long newversion) {
            this.id = id;
            this.idtype = idtype;
            this.oldversion = oldversion;
            this.newversion = newversion;
        }
    }

    /**
     * Sends all options in one TCP request and routes the reply to parseJson. Every error or
     * unexpected reply becomes DATA_INIT_FAILED.
     */
    private static void requestMembers(final Context context, final long uid, final List<MemeberOption> options) {
        // requestSchools only calls this with a non-empty list, so the early return does not skip
        // any state report on that path.
        if (options == null || options.isEmpty()) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", uid);
            JSONArray array = new JSONArray();
            // Only the old version goes to the server, as "version"; newversion is kept locally
            // for the write-back in parseJson.
            for (MemeberOption o : options) {
                JSONObject option = new JSONObject();
                option.put("type_id", o.id);
                option.put("type", o.idtype);
                option.put("version", o.oldversion);
                array.put(option);
            }
            jsonObject.put("school_groups", array);
            HostImpl.getHostInterface(context).startTcp(22, 21, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context context1, TcpResult tcpResult) {

                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(tcpResult.getContent());
                            // trans_type 1 means the content itself is the member JSON; 2 means it
                            // holds a zip_url to download. Any other value, including a missing
                            // key that defaults to 0, is treated as failure.
                            int trans_type = object.optInt("trans_type", 0);
                            if (trans_type == 1) {
                                // The same content is parsed twice: once as a JSONObject to read
                                // trans_type, and again as a stream by parseJson.
                                parseJsonString(context1, options, uid, tcpResult.getContent());
                            } else if (trans_type == 2) {
                                if (!object.isNull("zip_url")) {
                                    String zipUrl = object.optString("zip_url");
                                    // An empty returned path means the download failed, and no
                                    // unpacking is attempted.
                                    String srcTrueName = FileTools.getDownFileName(context1, zipUrl);
                                    String path = FileTools.downFile(zipUrl, srcTrueName);

                                    if (TextUtils.isEmpty(path)) {
                                        initStateChange(context1, DataInit.TYPE_DATA_SCHOOL, DataInit.DATA_INIT_FAILED);
                                    } else {
                                        // Adding "a" to the URL gives the extracted file a
                                        // different local name from the downloaded zip, so the two
                                        // do not collide.
                                        String destreamPath = FileTools.getDownFileName(context1, "a" + zipUrl);
                                        ZipUtils.unpack(path, destreamPath);
                                        // The zip is deleted once it is unpacked. The extracted
                                        // file is deleted after parsing, because parseJson reads
                                        // the whole stream before it returns and hands only
                                        // in-memory lists to DB_THREAD.
                                        File packageFile = new File(path);
                                        packageFile.delete();
                                        File srcFile = new File(destreamPath);
                                        parseJsonFile(context1, options, uid, srcFile);
                                        srcFile.delete();
                                    }
                                } else {
                                    initStateChange(context1, DataInit.TYPE_DATA_SCHOOL, DataInit.DATA_INIT_FAILED);
                                }
                            } else {
                                initStateChange(context1, DataInit.TYPE_DATA_SCHOOL, DataInit.DATA_INIT_FAILED);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            initStateChange(context1, DataInit.TYPE_DATA_SCHOOL, DataInit.DATA_INIT_FAILED);
                        }
                    } else {
                        initStateChange(context1, DataInit.TYPE_DATA_SCHOOL, DataInit.DATA_INIT_FAILED);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            initStateChange(context, DataInit.TYPE_DATA_SCHOOL, DataInit.DATA_INIT_FAILED);
        }

    }

    /**
     * Wraps the reply text in a byte stream so the inline and zip cases share the same streaming
     * parser.
     */
    private static void parseJsonString(final Context context, final List<MemeberOption> options, final long uid, String content) throws IOException {
        parseJson(context, options, uid, new ByteArrayInputStream(content.getBytes()));
    }

    /**
     * The file stream is read to the end by parseJson, and the reader it builds closes it on
     * success.
     */
    private static void parseJsonFile(final Context context, final List<MemeberOption> options, final long uid, File file) throws IOException {
        parseJson(context, options, uid, new FileInputStream(file));
    }

    /**
     * Streams one top-level object. "grow_up_changes" holds member changes with their person
     * fields, "childs_changes" holds parent–child–class rows, and every other key is skipped.
     * Parsing happens on the calling thread; the database writes and cache updates are queued
     * afterwards, so the method returns before they run.
     */
    private static void parseJson(final Context mContext, final List<MemeberOption> options, final long uid, InputStream stream) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(stream, "UTF-8"));
        final List<t_member> updates = new ArrayList<>();
        final List<t_member> deletes = new ArrayList<>();
        final LongSparseArray<PersonData> pArray = new LongSparseArray<>();
        t_member member;
        String jsonName;
        final List<ChildClassData> classDatas = new ArrayList<>();
        Set<Long> set = new HashSet<>();
        final StringBuilder delParentuids = new StringBuilder();
        reader.beginObject();
        while (reader.hasNext()) {
            jsonName = reader.nextName();
            // A null value for any top-level key is skipped, so a null change list acts like an
            // empty one.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            if ("grow_up_changes".equals(jsonName)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    member = new t_member();
                    PersonData pData = new PersonData();
                    // change_mode 2 marks a removal; any other value, including 0 when the key is
                    // missing, is an insert or update.
                    int mode = jsonMember(reader, member, pData);
                    if (mode == 2) {
                        deletes.add(member);
                    } else {
                        updates.add(member);
                    }
                    // Person data is kept for deletes as well as updates, so removed members still
                    // refresh the person table and cache.
                    pArray.put(pData.uid, pData);
                }
                reader.endArray();
            } else if ("childs_changes".equals(jsonName)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    ChildClassData classData = new ChildClassData();
                    MemberImpl.jsonChild(reader, classData);
                    // The set removes duplicate parents from the delete list; parents 7, 7 and 9
                    // give "7,9".
                    if (set.add(classData.uid_parent)) {
                        delParentuids.append(classData.uid_parent);
                        delParentuids.append(',');
                    }
                    classDatas.add(classData);
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // Closing the reader also closes the underlying input stream.
        reader.close();
        if (delParentuids.length() > 0) {
            delParentuids.deleteCharAt(delParentuids.length() - 1);
        }
        // The writes below run on DB_THREAD in a fixed order: remove old child rows, save new
        // ones, then members, persons, and finally the version write-back.
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                ChildClassDataDBImpl classDataDBImpl = new ChildClassDataDBImpl(mContext);
                StringBuilder classIds = new StringBuilder();
                //先删除这些班级中的旧记录，再保存最新数据
                for (MemeberOption o : options) {
                    // Only class options (idtype 1) limit the child delete, together with the
                    // parent uids seen in this reply.
                    if (o.idtype == 1) {
                        classIds.append(o.id);
                        classIds.append(',');
                    }
                }
                // With no class options nothing is deleted, but the new child rows are still saved
                // by replace.
                if (classIds.length() > 0) {
                    classIds.deleteCharAt(classIds.length() - 1);
                    classDataDBImpl.deleteChild(classIds, delParentuids);
                }

                // Child rows are saved after the delete so the fresh rows for these classes and
                // parents are not removed again.
                classDataDBImpl.replace(classDatas);
                t_memberDBImpl classTeacherDBImpl = new t_memberDBImpl(mContext, uid);
                // Updates are saved before deletes run; a uid in both lists for the same key ends
                // up deleted.
                classTeacherDBImpl.replace(updates);
                classTeacherDBImpl.delete(deletes);
                PersonDBImpl personDBImpl = new PersonDBImpl(mContext);
                personDBImpl.replace(pArray);
                List<t_class> classes = new ArrayList<>();
                List<t_tgroup> groups = new ArrayList<>();
                // The new versions are written only after the members are saved, so a failure
                // before this point leaves the old versions and the next requestSchools queues the
                // same options again. School options (type 3) change no table here.
                for (MemeberOption o : options) {
                    if (o.idtype == 1) {
                        t_class aclass = new t_class();
                        aclass.class_id = o.id;
                        aclass.version = o.newversion;
                        classes.add(aclass);
                    } else if (o.idtype == 2) {
                        t_tgroup group = new t_tgroup();
                        group.teacher_group_id = o.id;
                        group.version = o.newversion;
                        groups.add(group);
                    }
                }
                new t_classDBImpl(mContext, uid).update(classes, new String[]{"version"});
                new t_tgroupDBImpl(mContext, uid).update(groups, new String[]{"version"});
                // The school uid set is recomputed only when person data changed; null tells the
                // main-thread code to keep the cached set.
                final Set<Long> schooluidset = pArray.size() > 0 ? schoolMemberSet.getSchoolUids(mContext, uid) : null;
                new Handler(mContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Children are cleared per class and parent before the new rows go in, so
                        // a parent's children in a class become exactly this batch's children,
                        // while parents absent from the batch keep theirs.
                        if (!classDatas.isEmpty()) {
                            if (DBCache.classChildrenArray == null) {
                                DBCache.classChildrenArray = new SparseArray<>();
                            }
                            //先清除已存在的班级家长关系
                            for (ChildClassData data : classDatas) {
                                LongSparseArray<LongSparseArray<ChildClassData>> longSparseArray = DBCache.classChildrenArray.get(data.class_id, null);
                                if (longSparseArray != null) {
                                    LongSparseArray<ChildClassData> children = longSparseArray.get(data.uid_parent, null);
                                    if (children != null) {
                                        children.clear();
                                    }
                                }
                            }
                            //再插入新的班级家长关系
                            for (ChildClassData data : classDatas) {
                                LongSparseArray<LongSparseArray<ChildClassData>> schoolClassArray = DBCache.classChildrenArray.get(data.class_id, null);
                                if (schoolClassArray == null) {
                                    schoolClassArray = new LongSparseArray<>();
                                    DBCache.classChildrenArray.put(data.class_id, schoolClassArray);
                                }
                                LongSparseArray<ChildClassData> parentDatas = schoolClassArray.get(data.uid_parent, null);
                                if (parentDatas == null) {
                                    parentDatas = new LongSparseArray<>();
                                    schoolClassArray.put(data.uid_parent, parentDatas);
                                }
                                // Two rows for class 4 and parent 7 with children 11 and 12 result
                                // in classChildrenArray[4][7] holding 11 and 12.
                                parentDatas.put(data.uid_child, data);
                            }
                        }

                        // Member maps are created if this runs before initSchoolData ever filled
                        // them.
                        if (DBCache.schoolClassMembers == null) {
                            DBCache.schoolClassMembers = new SparseArray<>();
                        }
                        if (DBCache.schoolGroupTeachers == null) {
                            DBCache.schoolGroupTeachers = new SparseArray<>();
                        }
                        if (DBCache.schoolTeachers == null) {
                            DBCache.schoolTeachers = new SparseArray<>();
                        }
                        t_member member;
                        // Each "grow_up_changes" entry adds one person entry, so pArray is
                        // non-empty whenever there are updates or deletes; an empty pArray means
                        // no member changes to apply.
                        if (pArray.size() > 0) {
                            if (DBCache.personDataArray == null) {
                                DBCache.personDataArray = new LongSparseArray<>();
                            }
                            int size = pArray.size();
                            for (int i = 0; i < size; i++) {
                                PersonData personData = pArray.valueAt(i);
                                DBCache.personDataArray.put(personData.uid, personData);
                            }
                            //添加或更新班级、教师组及学校的成员缓存
                            if (updates.size() > 0) {
                                for (int i = 0, count = updates.size(); i < count; i++) {
                                    member = updates.get(i);
                                    // class_group 1 goes to class members and 2 to teacher-group
                                    // members, and anything else is treated as a school teacher,
                                    // keyed by class_group_id and uid.
                                    if (member.class_group == 1) {
                                        LongSparseArray<t_member> sparseArray = DBCache.schoolClassMembers.get(member.class_group_id, null);
                                        if (sparseArray == null) {
                                            sparseArray = new LongSparseArray<>();
                                            DBCache.schoolClassMembers.put(member.class_group_id, sparseArray);
                                        }
                                        sparseArray.put(member.uid, member);
                                    } else if (member.class_group == 2) {
                                        LongSparseArray<t_member> sparseArray = DBCache.schoolGroupTeachers.get(member.class_group_id, null);
                                        if (sparseArray == null) {
                                            sparseArray = new LongSparseArray<>();
                                            DBCache.schoolGroupTeachers.put(member.class_group_id, sparseArray);
                                        }
                                        sparseArray.put(member.uid, member);
                                    } else {
                                        LongSparseArray<t_member> sparseArray = DBCache.schoolTeachers.get(member.class_group_id, null);
                                        if (sparseArray == null) {
                                            sparseArray = new LongSparseArray<>();
                                            DBCache.schoolTeachers.put(member.class_group_id, sparseArray);
                                        }
                                        sparseArray.put(member.uid, member);
                                    }
                                }
                            }

                            // Removal only drops the uid from its inner map; an inner map that
                            // becomes empty stays in the cache.
                            if (deletes.size() > 0) {
                                for (int i = 0, count = deletes.size(); i < count; i++) {
                                    member = deletes.get(i);
                                    if (member.class_group == 1) {
                                        LongSparseArray<t_member> sparseArray = DBCache.schoolClassMembers.get(member.class_group_id, null);
                                        if (sparseArray != null) {
                                            sparseArray.remove(member.uid);
                                        }
                                    } else if (member.class_group == 2) {
                                        LongSparseArray<t_member> sparseArray = DBCache.schoolGroupTeachers.get(member.class_group_id, null);
                                        if (sparseArray != null) {
                                            sparseArray.remove(member.uid);
                                        }
                                    } else {
                                        LongSparseArray<t_member> sparseArray = DBCache.schoolTeachers.get(member.class_group_id, null);
                                        if (sparseArray != null) {
                                            sparseArray.remove(member.uid);
                                        }
                                    }
                                }
                            }
                        }
                        // The uid set is replaced only when it was recomputed above.
                        if (schooluidset != null) {
                            DBCache.schoolmemberuids = schooluidset;
                        }
                        // The member change is announced and TYPE_DATA_SCHOOL is marked finished,
                        // which ends the server path that had member options.
                        DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_SCHOOL_MEMBER);
                        initStateChange(mContext, DataInit.TYPE_DATA_SCHOOL, DataInit.DATA_INIT_FINISH);
                    }
                });
            }
        });
    }

    /**
     * Fills one member and its person data from a single JSON object, writing uid into both. It
     * returns change_mode, or 0 when the key is absent. Unknown keys and null values are skipped,
     * so missing fields keep their default values.
     */
    private static int jsonMember(JsonReader reader, t_member member, PersonData pData) throws IOException {
        reader.beginObject();
        String jsonObjectName;
        int change_mode = 0;
        while (reader.hasNext()) {
            jsonObjectName = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (jsonObjectName) {
                case "uid":
                    pData.uid = member.uid = reader.nextLong();
                    break;
                case "type_id":
                    member.class_group_id = reader.nextInt();
                    break;
                case "type":
                    member.class_group = reader.nextInt();
                    break;
                case "version":
                    member.version = reader.nextLong();
                    break;

                case "tel_published":
                    pData.tel_published = reader.nextInt();
                    break;
                case "nick_name":
                    pData.nick_name = reader.nextString();
                    break;
                case "real_name":
                    pData.real_name = reader.nextString();
                    break;
                case "img":
                    pData.img = reader.nextString();
                    break;
                case "img_thumbnail":
                    pData.img_thumbnail = reader.nextString();
                    break;
                case "tel":
                    pData.tel = reader.nextString();
                    break;
                case "change_mode":
                    change_mode = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return change_mode;
    }

    /**
     * 班级数据同步状态设置
     */
    private static void initStateChange(final Context context, final int type, final int state) {
        // The call is queued on DB_THREAD, which then posts to the main looper. This way
        // DBCacheImpl.InitStateChange always runs on the main thread, and only after DB_THREAD has
        // picked up this task.
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        DBCacheImpl.InitStateChange(context, type, state);
                    }
                });

            }
        });

    }
}
