/*
 * Loads the current user's locally stored data into the static DBCache fields, wipes that data
 * again when contacts are deleted, and starts server refreshes. Database reads and table truncates
 * run on the calling thread. Most cache updates, and every DBCacheChange notification here, are
 * posted to the main looper, which runs them in posting order. deleteClassChildren queues its
 * child-row deletion on the single DB_THREAD executor instead. updateData decides for each
 * category whether to request it again: always when forced, otherwise only when that category's
 * flag sits in DBCache.needRequest.
 */
package garneRio.EduYunClient.db;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.ClassAlbumChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.ClassInformationDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.MemberImpl;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.db.dbdata.init.DataInit;
import garneRio.EduYunClient.support.db.dbdata.init.DataInitDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.FriendImpl;
import garneRio.EduYunClient.support.db.dbdata.person.IMEIChild;
import garneRio.EduYunClient.support.db.dbdata.person.IMEIChildDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationDBImpl;
import garneRio.EduYunClient.support.db.dbdata.schooldata.SchoolImpl;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_classDBImpl;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_gradeDBImpl;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_memberDBImpl;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_schoolDBImpl;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_tgroupDBImpl;

public class DBCacheUtil {

          public static void initDBCache(final Context context) {
                    // The application context is used for every helper and handler below, except
                    // that getUnreadCount receives the caller's context.
                    final Context mContext = context.getApplicationContext();
                    final long mUid = BaseData.getInstance(mContext).uid;
                    // Read on the calling thread before posting, so the main-thread runnable only
                    // has to assign the result.
                    final DataInit data = new DataInitDBImpl(mContext).get(mUid);
                    // Called before the post below. When initWatch posts its own runnable, that
                    // runnable runs first on the same main looper, so the watch-children notice
                    // comes before the unread-count notice.
                    initWatch(mContext, mUid);
                    // These three cache fields are set directly on the calling thread, not through
                    // the main looper.
                    DBCache.unreadCount = new ChatDBImpl(mContext, mUid).getUnreadCount(context);
                    DBCache.classInfoNotifyType = new ClassInformationDBImpl(mContext, mUid).getArray();
                    DBCache.albumNotifyType = new ClassAlbumChatDBImpl(mContext, mUid).getArray();
                    new Handler(mContext.getMainLooper()).post(new Runnable() {
                              @Override
                              public void run() {
                                      // A dataInit already in the cache is kept, and the stored
                                      // row only fills an empty field. If the table had no row, a
                                      // fresh DataInit for this uid is created, so dataInit is
                                      // non-null once this runnable has run.
                                      if (DBCache.dataInit == null) {
                                                DBCache.dataInit = data;
                                      }
                                      if (DBCache.dataInit == null) {
                                                DBCache.dataInit = new DataInit(mUid);
                                      }
                                      // Forcing the update requests schools, classes, circles,
                                      // groups and friends from the server, whether or not their
                                      // flags are pending.
                                      updateData(mContext, true);
                                      DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_UNREADCOUNT);
                              }
                    });
                    // Relation data is passed on exactly as find returns it, without the null or
                    // empty check that the lists below get.
                    FriendImpl.initRelationData(mContext, new RelationDBImpl(mContext, mUid).find(), null);
                    List<t_school> schools = new t_schoolDBImpl(mContext, mUid).find();
                    // An empty or missing school table leaves the school cache untouched here; the
                    // same holds for classes, circles and groups below.
                    if (schools != null && !schools.isEmpty()) {
                              SchoolImpl.initSchoolData(mContext, mUid, schools);
                    }
                    List<ClassData> classDatas = new ClassDataDBImpl(mContext, mUid).find();
                    if (classDatas != null && !classDatas.isEmpty()) {
                              // Group data and member data are initialised from the same list,
                              // group data first.
                              groupImpl.initClassData(mContext, classDatas, null);
                              MemberImpl.initClassMember(mContext, mUid, classDatas);
                    }
                    List<CircleData> circleDatas = new CircleDataDBImpl(mContext, mUid).find();
                    if (circleDatas != null && !circleDatas.isEmpty()) {
                              groupImpl.initCircleData(mContext, circleDatas, null);
                              MemberImpl.initCircleMember(mContext, mUid, circleDatas);
                    }
                    List<GroupData> groupDatas = new GroupDataDBImpl(mContext, mUid).find();
                    if (groupDatas != null && !groupDatas.isEmpty()) {
                              groupImpl.initGroupData(mContext, groupDatas, null);
                              MemberImpl.initGroupMember(mContext, mUid, groupDatas);
                    }
          }

          /**
           * For each category the table is truncated on the calling thread, then a runnable is
           * posted that clears the matching in-memory cache and raises its change notice. All
           * these runnables share the main looper, so they run in this order and end with the
           * member cleanup and a forced refresh.
           */
          public static void deleteAllContacts(final Context context, final long uid) {
                    new RelationDBImpl(context, uid).truncate();
                    new Handler(context.getMainLooper()).post(new Runnable() {
                              @Override
                              public void run() {
                                      // relationArray is cleared in place rather than replaced, so
                                      // any holder of the same object sees it empty.
                                      if (DBCache.relationArray != null)
                                                DBCache.relationArray.clear();
                                      DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_FRIEND_DATA);
                              }
                    });
                    deleteSchoolData(context, uid);
                    new ClassDataDBImpl(context, uid).truncate();
                    // Looper.getMainLooper and context.getMainLooper return the same main looper,
                    // so this runnable stays queued behind the friend runnable.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                              @Override
                              public void run() {
                                        // Child keys are read before the arrays are cleared below;
                                        // clearing first would leave no keys to delete.
                                        deleteClassChildren(context, DBCache.classUserArray);
                                        deleteClassChildren(context, DBCache.classStudentArray);
                                        if (DBCache.classUserArray != null)
                                                  DBCache.classUserArray.clear();
                                        if (DBCache.classStudentArray != null)
                                                  DBCache.classStudentArray.clear();
                                        DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_CLASS_LIST);
                              }
                    });
                    new CircleDataDBImpl(context, uid).truncate();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                              @Override
                              public void run() {
                                        deleteClassChildren(context, DBCache.circleUserArray);
                                        if (DBCache.circleUserArray != null)
                                                  DBCache.circleUserArray.clear();
                                        DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_CIRCLE_LIST);
                              }
                    });
                    new GroupDataDBImpl(context, uid).truncate();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                              @Override
                              public void run() {
                                        deleteClassChildren(context, DBCache.groupUserArray);
                                        if (DBCache.groupUserArray != null)
                                                  DBCache.groupUserArray.clear();
                                        DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_GROUP_LIST);
                              }
                    });
                    // Member rows are truncated last, so the runnable below runs after every list
                    // cache has been cleared.
                    new MemberDBImpl(context, uid).truncate();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                              @Override
                              public void run() {
                                        if (DBCache.classChildrenArray != null)
                                                  DBCache.classChildrenArray.clear();
                                        if (DBCache.groupMembers != null)
                                                  DBCache.groupMembers.clear();
                                        DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_CLASS_MEMBER);
                                        DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_CIRCLE_MEMBER);
                                        DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_GROUP_MEMBER);
                                        // dataInit is reset in place rather than replaced, and the
                                        // forced updateData then refetches every category.
                                        if (DBCache.dataInit != null) {
                                                  DBCache.dataInit.reset();
                                        }
                                        updateData(context, true);
                              }
                    });
          }

          /**
           * Truncates the five school tables, then on the main thread empties schoolArray in place
           * and sets the other school fields to null, so readers of those fields must allow for
           * null.
           */
          private static void deleteSchoolData(final Context mContext, final long uid) {
                    new t_schoolDBImpl(mContext, uid).truncate();
                    new t_classDBImpl(mContext, uid).truncate();
                    new t_tgroupDBImpl(mContext, uid).truncate();
                    new t_memberDBImpl(mContext, uid).truncate();
                    new t_gradeDBImpl(mContext, uid).truncate();
                    new Handler(mContext.getMainLooper()).post(new Runnable() {
                              @Override
                              public void run() {
                                        if (DBCache.schoolArray != null)
                                                  DBCache.schoolArray.clear();
                                        DBCache.schoolClassArray = null;
                                        DBCache.schoolGradeArray = null;
                                        DBCache.schoolGradeClassLists = null;
                                        // Keys are taken from schoolclassData before the field is
                                        // dropped.
                                        deleteClassChildren(mContext, DBCache.schoolclassData);
                                        DBCache.schoolclassData = null;
                                        DBCache.schoolGroupArray = null;
                                        DBCache.schoolTeachers = null;
                                        DBCache.schoolClassMembers = null;
                                        DBCache.schoolGroupTeachers = null;
                                        DBCache.schoolmemberuids = null;
                                        DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_SCHOOL_LIST);
                                        DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_SCHOOL_MEMBER);
                              }
                    });
          }

          /**
           * Joins the array's keys into a comma-separated string and queues deleteChild with it on
           * DB_THREAD. For example, keys 12 and 34 give "12,34" once the trailing comma is
           * deleted. The deletion runs after any database task queued earlier on that executor.
           */
          private static <T> void deleteClassChildren(final Context context, SparseArray<T> array) {
                    if (array != null) {
                              int size = array.size();
                              // The size check guarantees at least one comma, so deleteCharAt
                              // never runs on an empty builder; a null or empty array queues
                              // nothing.
                              if (size > 0) {
                                        final StringBuilder sb = new StringBuilder();
                                        for (int i = 0; i < size; i++) {
                                                  sb.append(array.keyAt(i));
                                                  sb.append(',');
                                        }
                                        sb.deleteCharAt(sb.length() - 1);
                                        // The builder is complete before it is handed to the
                                        // executor and is not touched again on this thread.
                                        DBUtils.DB_THREAD.execute(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                            new ChildClassDataDBImpl(context).deleteChild(sb);
                                                  }
                                        });
                              }
                    }
          }

          /**
           * @param force 是否无条件请求数据
           */
          public static void updateData(final Context context, boolean force) {
                    // Flags are 1 for schools, 2 for classes, 4 for circles, 8 for groups and 16
                    // for friends. A category is requested when force is set or its flag is in
                    // needRequest, and remove is called on the flag before the request. With force
                    // false and only 4 pending, just requestCircles runs. schoolRequest is a boxed
                    // Integer, so contains and remove receive the object 1.
                    Integer schoolRequest = 1;
                    if (force || DBCache.needRequest.contains(schoolRequest)) {
                              DBCache.needRequest.remove(schoolRequest);
                              SchoolImpl.requestSchools(context);
                    }
                    if (force || DBCache.needRequest.contains(2)) {
                              DBCache.needRequest.remove(2);
                              groupImpl.requestClasses(context, null);
                    }
                    if (force || DBCache.needRequest.contains(4)) {
                              DBCache.needRequest.remove(4);
                              groupImpl.requestCircles(context, null);
                    }
                    if (force || DBCache.needRequest.contains(8)) {
                              DBCache.needRequest.remove(8);
                              groupImpl.requestGroups(context, null);
                    }
                    if (force || DBCache.needRequest.contains(16)) {
                              DBCache.needRequest.remove(16);
                              FriendImpl.updateFriend(context);
                    }
          }

          private static void initWatch(final Context context, final long uid) {
                    // Watch children are loaded only when the IMEI table has rows. Otherwise no
                    // DATA_CHANGE_WATCH_CHILDREN is raised.
                    final List<IMEIChild> imeiChilds = new IMEIChildDBImpl(context, uid).find();
                    if (imeiChilds != null && !imeiChilds.isEmpty()) {
                              // Builds a comma-separated uid list, so uids 5 and 7 give "5,7", and
                              // uses it to load those children's person rows on the calling
                              // thread.
                              StringBuilder sb = new StringBuilder();
                              for (IMEIChild child : imeiChilds) {
                                        sb.append(child.uid);
                                        sb.append(',');
                              }
                              sb.deleteCharAt(sb.length() - 1);
                              final List<PersonData> pArray = new PersonDBImpl(context).getPersonDatas(sb);
                              new Handler(context.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                                  if (pArray != null) {
                                                            // The map is created on first use; an entry with the
                                                            // same uid is overwritten and other entries are
                                                            // kept.
                                                            if (DBCache.personDataArray == null)
                                                                      DBCache.personDataArray = new LongSparseArray<>();
                                                            for (PersonData data : pArray) {
                                                                      DBCache.personDataArray.put(data.uid, data);
                                                            }
                                                  }
                                                  // Children are keyed by imei, so two rows with the
                                                  // same imei leave only the later one in the map.
                                                  if (DBCache.watchChildren == null) {
                                                            DBCache.watchChildren = new HashMap<>();
                                                  }
                                                  for (IMEIChild child : imeiChilds) {
                                                            DBCache.watchChildren.put(child.imei, child);
                                                  }
                                                  DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_WATCH_CHILDREN);
                                        }
                              });
                    }
          }
}
