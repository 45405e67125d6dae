/*
 * Holds process-wide static caches of table data, mostly in Android sparse arrays keyed by int or
 * long ids, plus flags and counts about pending new data. Other code reads and fills these fields
 * directly, and most of them start as null, so readers must check for null before use. clean()
 * resets the cache in one pass by emptying and then nulling most of the collections. A few fields
 * are created eagerly or are left alone by clean(), and these exceptions are marked where they are
 * declared.
 */
package garneRio.EduYunClient.support.db.dbdata;

import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.init.DataInit;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassData;
import garneRio.EduYunClient.support.db.dbdata.person.IMEIChild;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_grade;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_tgroup;

/*
 * 用于缓存表数据，数据改变时，更新或清空
 * */
public class DBCache {
    /**
     * Starts as null and is set back to null by clean().
     */
    public static DataInit dataInit;//各子表的最大日期
    /**
     * Created eagerly, and clean() only empties it and never nulls it, so it can still be used
     * without a null check after a clean.
     */
    public static Set<Integer> needRequest = new HashSet<>();//通知新数据的请求

    /**
     * These four per-user lists start as null and return to null after clean().
     */
    public static SparseArray<ClassData> classUserArray = null;//教师用户班级
    public static SparseArray<ClassData> classStudentArray = null;//学生用户班级
    public static SparseArray<CircleData> circleUserArray = null;//教师用户圈子
    public static SparseArray<GroupData> groupUserArray = null;//教师用户班级和圈子的给的数据

    public static SparseArray<BaseClass> classArray = null;//班级列表缓存
    /**
     * Two-level cache: an int key picks a group, and a long key inside it picks a member.
     */
    public static SparseArray<LongSparseArray<MemberData>> groupMembers = null;//圈子(班级或群)成员缓存
    public static LongSparseArray<RelationData> relationArray = null;//人际关系缓存
    public static LongSparseArray<PersonData> personDataArray = null;//人物数据

    public static SparseArray<t_school> schoolArray;//学校列表
    public static SparseArray<SparseArray<t_grade>> schoolGradeArray;//年级列表
    public static SparseArray<List<Integer>> schoolGradeClassLists;//各年级下的班级列表
    public static SparseArray<t_class> schoolclassData;//班级数据
    /**
     * Unlike the other school caches this one starts as an empty array, but clean() still sets it
     * to null, so after a clean it needs the same null check as the rest.
     */
    public static SparseArray<SparseArray<t_class>> schoolClassArray = new SparseArray<>();//班级圈子组的年级+班级列表
    public static SparseArray<SparseArray<t_tgroup>> schoolGroupArray;//班级圈子组列表
    /**
     * These three member caches share one shape: an int outer key over members keyed by long.
     */
    public static SparseArray<LongSparseArray<t_member>> schoolTeachers;//学校教职工
    public static SparseArray<LongSparseArray<t_member>> schoolGroupTeachers;//班级指定的教师们
    public static SparseArray<LongSparseArray<t_member>> schoolClassMembers;//班级下的教职工+家长所有人
    public static Map<String, IMEIChild> watchChildren;//手表数据

    /**
     * Three levels deep: an int key, then two long keys, before reaching a ChildClassData.
     */
    public static SparseArray<LongSparseArray<LongSparseArray<ChildClassData>>> classChildrenArray = null;//班级下的班级共有学生列表
    /**
     * clean() does not touch this set, nor albumNotifyType and classInfoNotifyType below, so their
     * contents survive a clean.
     */
    public static Set<Long> schoolmemberuids = null;//学校圈子成员uids

    public static SparseIntArray albumNotifyType = null;//相册是否需要最新数据
    public static SparseIntArray classInfoNotifyType = null;//班级信息是否有新数据
    public static Map<String, Integer> unreadCount = null;//各服务号的新消息类型集合

    /**
     * Each collection is cleared before its field is nulled, so any other code still holding the
     * same collection object sees it empty and does not keep stale rows. The null checks mean a
     * second call simply finds null fields and skips them.
     */
    public static void clean() {
        dataInit = null;
        // needRequest is emptied in place rather than replaced, which keeps the shared set object
        // alive.
        needRequest.clear();

        if (null != classArray) {
            classArray.clear();
            classArray = null;
        }
        if (null != groupUserArray) {
            groupUserArray.clear();
            groupUserArray = null;
        }
        if (null != classUserArray) {
            classUserArray.clear();
            classUserArray = null;
        }
        if (null != classStudentArray) {
            classStudentArray.clear();
            classStudentArray = null;
        }
        if (null != circleUserArray) {
            circleUserArray.clear();
            circleUserArray = null;
        }
        if (null != groupMembers) {
            groupMembers.clear();
            groupMembers = null;
        }
        if (null != relationArray) {
            relationArray.clear();
            relationArray = null;
        }
        if (null != personDataArray) {
            personDataArray.clear();
            personDataArray = null;
        }
        if (null != schoolArray) {
            schoolArray.clear();
            schoolArray = null;
        }
        if (null != schoolTeachers) {
            schoolTeachers.clear();
            schoolTeachers = null;
        }
        if (null != schoolGradeArray) {
            schoolGradeArray.clear();
            schoolGradeArray = null;
        }
        if (null != schoolGradeClassLists) {
            schoolGradeClassLists.clear();
            schoolGradeClassLists = null;
        }
        if (null != schoolGroupArray) {
            schoolGroupArray.clear();
            schoolGroupArray = null;
        }
        if (null != schoolClassMembers) {
            schoolClassMembers.clear();
            schoolClassMembers = null;
        }
        if (null != schoolGroupTeachers) {
            schoolGroupTeachers.clear();
            schoolGroupTeachers = null;
        }
        if (null != schoolclassData) {
            schoolclassData.clear();
            schoolclassData = null;
        }
        if (null != classChildrenArray) {
            classChildrenArray.clear();
            classChildrenArray = null;
        }
        if (null != watchChildren) {
            watchChildren.clear();
            watchChildren = null;
        }
        if (null != unreadCount) {
            unreadCount.clear();
            unreadCount = null;
        }
        // schoolClassArray was created eagerly, yet it is nulled here like the lazily built
        // fields.
        if (null != schoolClassArray) {
            schoolClassArray.clear();
            schoolClassArray = null;
        }
    }
}
