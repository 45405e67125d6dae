/*
 * Provides a static read/write layer over the in-memory tables held in DBCache's static fields,
 * mostly sparse arrays keyed by class, circle, group, school or user id. Lookups return the cached
 * object or a fallback when a table or entry is absent: the id as text, 0, 4, null or an empty
 * list. Most write methods change the cached object first, then raise a DBCacheChange event so
 * listeners can refresh, and queue a partial row update or delete on DBUtils.DB_THREAD. Those
 * writes are scoped to the signed-in uid from BaseData. InitStateChange records per-category load
 * results in DBCache.dataInit and failed categories in DBCache.needRequest.
 */
package garneRio.EduYunClient.support.db.dbdata;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClassDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.init.DataInit;
import garneRio.EduYunClient.support.db.dbdata.init.DataInitDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassData;
import garneRio.EduYunClient.support.db.dbdata.person.IMEIChild;
import garneRio.EduYunClient.support.db.dbdata.person.MemberDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;

/**
 * Holds no state of its own; every method reads or writes DBCache's static fields, so results
 * depend on what the loaders have put there.
 */
public class DBCacheImpl{
//---------------------------状态---------------------------------------
    public static boolean isDataInitFinish(){
        // Reports false while DBCache.dataInit is still null; after that, completion is decided by
        // DataInit.isInitFinish over the fields InitStateChange keeps updated.
        return DBCache.dataInit!=null&&DBCache.dataInit.isInitFinish();
    }
    public static boolean isDataInitFail(){
        // One failed category is enough to report failure; in this class needRequest is only ever
        // added to, by InitStateChange on DATA_INIT_FAILED.
        return DBCache.needRequest.size() != 0;
    }
//--------------------------单个信息---------------------------------
    public static RelationData getRelationData(long uid){
        if(DBCache.relationArray !=null){
            return DBCache.relationArray.get(uid);
        }
        return null;
    }
    /**
     * Returns null both when classArray is not built and when the id is absent, so callers cannot
     * tell the two apart.
     */
    public static BaseClass getBaseClass(int class_id){
        if(DBCache.classArray ==null)
            return null;
        return DBCache.classArray.get(class_id);
    }
    /**
     * Class data for classes the user belongs to is kept apart from classStudentArray, and the two
     * tables are looked up independently.
     */
    public static ClassData getClassUserData(int class_id){
        if(DBCache.classUserArray ==null)
            return null;
        return DBCache.classUserArray.get(class_id);
    }
    public static ClassData getClassStudentData(int class_id){
        if(DBCache.classStudentArray ==null)
            return null;
        return DBCache.classStudentArray.get(class_id);
    }
    /**
     * Groups are keyed by int group id in a table separate from classes and circles.
     */
    public static GroupData getGroupUserData(int groupid){
        if(DBCache.groupUserArray ==null)
            return null;
        return DBCache.groupUserArray.get(groupid);
    }
    /**
     * Walks class id, then parent uid, then a child map keyed by child uid. LongSparseArray keeps
     * keys sorted, so keyAt(0) is the smallest child uid: children 305 and 120 give 120. Returns 0
     * when any level is missing or the parent has no children.
     */
    public static long getOneClassParentChild(int class_id,long parentid){
        if(DBCache.classChildrenArray!=null){
            LongSparseArray<LongSparseArray<ChildClassData>> parents = DBCache.classChildrenArray.get(class_id);
            if(parents!=null){
                LongSparseArray<ChildClassData> children = parents.get(parentid);
                if(children!=null&&children.size()>0)
                    return children.keyAt(0);
            }
        }
        return 0;
    }
    /**
     * Same three-level walk as getOneClassParentChild, returning the entry for one child or null
     * at the first missing level.
     */
    public static ChildClassData getChildClassData(int class_id,long parentid,long childuid){
        if(DBCache.classChildrenArray!=null){
            LongSparseArray<LongSparseArray<ChildClassData>> parents = DBCache.classChildrenArray.get(class_id);
            if(parents!=null){
                LongSparseArray<ChildClassData> children = parents.get(parentid);
                if(children!=null){
                    return children.get(childuid);
                }
            }
        }
        return null;
    }
    /**
     * Reads the member's user_identity from groupMembers, the shared member table for classes,
     * circles and groups. It falls back to 4, the same default getClassIdentity uses, when the
     * table, group or member is missing.
     */
    public static int getUser_identity(int classid,long uid) {
        if(DBCache.groupMembers!=null){
            LongSparseArray<MemberData> members = DBCache.groupMembers.get(classid);
            if(members!=null){
                MemberData data = members.get(uid);
                if(data!=null)
                    return data.user_identity;
            }
        }
        return 4;
    }
    /**
     * Same member lookup as getUser_identity, but the fallback is 0.
     */
    public static int getIs_student(int classid,long uid){
        if(DBCache.groupMembers!=null){
            LongSparseArray<MemberData> members = DBCache.groupMembers.get(classid);
            if(members!=null){
                MemberData data = members.get(uid);
                if(data!=null)
                    return data.is_student;
            }
        }
        return 0;
    }
    /**
     * Changes the cached member in place, so every holder of that MemberData object sees the new
     * value at once. The member's type picks the event: 0 class, 1 circle, 2 group. Any other
     * type, or a member not in the cache, sends no event.
     */
    public static void setUser_identity(final Context context, final int classid, final long uid, final int user_identity){
        if(DBCache.groupMembers!=null){
            LongSparseArray<MemberData> members = DBCache.groupMembers.get(classid);
            if(members!=null){
                MemberData data = members.get(uid);
                if(data!=null){
                    data.user_identity = user_identity;
                    // member type selects which change event is sent
                    switch (data.type){
                        case 0:
                            DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_CLASS_MEMBER,classid,uid);
                            break;
                        case 1:
                            DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_CIRCLE_MEMBER,classid,uid);
                            break;
                        case 2:
                            DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_GROUP_MEMBER,classid,uid);
                            break;
                    }
                }
            }
        }
        // Runs even when the member was not cached. It writes a fresh MemberData that carries only
        // the key fields and the new value, and the column list limits the update to
        // user_identity. The owner uid is read on the DB thread when the task runs.
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                MemberData data = new MemberData();
                data.class_id = classid;
                data.uid = uid;
                data.user_identity = user_identity;
                long owner_uid = BaseData.getInstance(context).uid;
                new MemberDBImpl(context,owner_uid).update(data, new String[]{"user_identity"});
            }
        });
    }
    /**
     * Copies the cached members into a new list in ascending uid order; the result is empty, never
     * null, when nothing is cached.
     */
    public static List<MemberData> getGroupMembers(int classid){
        List<MemberData> members = new ArrayList<>();
        if(DBCache.groupMembers !=null) {
            LongSparseArray<MemberData> classmember = DBCache.groupMembers.get(classid);
            if(classmember!=null){
                for(int i=0;i<classmember.size();i++){
                    members.add(classmember.valueAt(i));
                }
            }
        }
        return members;
    }
    /**
     * Looks in classUserArray before classStudentArray, so the user-side name wins when both hold
     * the id. With neither holding it, the id itself is returned: class 1024 gives "1024".
     */
    public static String getClassName(int class_id){
        //BUG 不能同时在classUserArray和classStudent中是同一个id ，否则需要把用户身份带入，这里需要增加判断
        if(DBCache.classUserArray !=null){
            ClassData classData = DBCache.classUserArray.get(class_id);
            if(classData!=null)
                return classData.getClassName();
        }
        if(DBCache.classStudentArray !=null){
            ClassData classData = DBCache.classStudentArray.get(class_id);
            if(classData!=null)
                return classData.getClassName();
        }
        return String.valueOf(class_id);
    }
    /**
     * Consults only the student-side table, with the same id-as-text fallback as getClassName.
     */
    public static String getStudentClassName(int class_id){
        if(DBCache.classStudentArray !=null){
            ClassData classData = DBCache.classStudentArray.get(class_id);
            if(classData!=null)
                return classData.getClassName();
        }
        return String.valueOf(class_id);
    }
    /**
     * Uses the same lookup order as getClassName, but returns null rather than the id when the
     * class is not cached.
     */
    public static String getSchoolName(int class_id){
        //BUG 不能同时在classUserArray和classStudent中是同一个id ，否则需要把用户身份带入，这里需要增加判断
        if(DBCache.classUserArray !=null){
            ClassData classData = DBCache.classUserArray.get(class_id);
            if(classData!=null)
                return classData.school_name;
        }
        if(DBCache.classStudentArray !=null){
            ClassData classData = DBCache.classStudentArray.get(class_id);
            if(classData!=null)
                return classData.school_name;
        }
        return null;
    }
    /**
     * CircleData supplies its name through getClassName; an unknown circle returns its id as text.
     */
    public static String getCircleName(int circle_id){
        if(DBCache.circleUserArray !=null){
            CircleData circleData = DBCache.circleUserArray.get(circle_id);
            if(circleData!=null)
                return circleData.getClassName();
        }
        return String.valueOf(circle_id);
    }
    /**
     * Returns the group id as text when the group is not cached.
     */
    public static String getGroupName(int groupid){
        if(DBCache.groupUserArray !=null){
            GroupData classData = DBCache.groupUserArray.get(groupid);
            if(classData!=null)
                return classData.getGroupName();
        }
        return String.valueOf(groupid);
    }
    /**
     * Reads user_identity from the class record, user side first and then student side, with 4 as
     * the fallback. getUser_identity reads the per-member table instead.
     */
    public static int getClassIdentity(int class_id) {
        if(DBCache.classUserArray !=null){
            ClassData classData = DBCache.classUserArray.get(class_id);
            if(classData!=null)
                return classData.user_identity;
        }
        if(DBCache.classStudentArray !=null){
            ClassData classData = DBCache.classStudentArray.get(class_id);
            if(classData!=null)
                return classData.user_identity;
        }
        return 4;
    }
    /**
     * Unlike getGroupMembers, returns null rather than an empty list when the class or parent is
     * unknown, so callers must check. A known parent with no children yields an empty list.
     */
    public static List<ChildClassData> getClassParentChildren(int class_id,long parentid) {
        if(DBCache.classChildrenArray!=null){
            LongSparseArray<LongSparseArray<ChildClassData>> parents = DBCache.classChildrenArray.get(class_id);
            if(parents!=null){
                LongSparseArray<ChildClassData> children = parents.get(parentid);
                if(children!=null){
                    List<ChildClassData> childArray = new ArrayList<>();
                    for(int i=0;i<children.size();i++){
                        childArray.add(children.valueAt(i));
                    }
                    return childArray;
                }
            }
        }
        return null;
    }
    /**
     * Joins each child's label with a full-width comma, picking class_remark, then real_name, then
     * nick_name. A child with none of these is skipped. For example, remark "A", no names, and
     * real name "B" give "A，B". Returns an empty string if no child has a label, and null when the
     * class or parent is not cached.
     */
    public static String getClassParentChildrenNames(int class_id,long parentid) {
        if(DBCache.classChildrenArray!=null){
            LongSparseArray<LongSparseArray<ChildClassData>> parents = DBCache.classChildrenArray.get(class_id);
            if(parents!=null){
                LongSparseArray<ChildClassData> children = parents.get(parentid);
                if(children!=null){
                    StringBuilder childnames = new StringBuilder();
                    ChildClassData data = null;
                    for(int i=0;i<children.size();i++){
                        data = children.valueAt(i);
                        if(data!=null){
                            if(!TextUtils.isEmpty(data.class_remark)){
                                childnames.append(data.class_remark);
                                childnames.append('，');
                            }else if(!TextUtils.isEmpty(data.real_name)){
                                childnames.append(data.real_name);
                                childnames.append('，');
                            }else if(!TextUtils.isEmpty(data.nick_name)){
                                childnames.append(data.nick_name);
                                childnames.append('，');
                            }
                        }
                    }
                    // Drops the trailing separator; the length check keeps an empty builder from
                    // throwing.
                    if(childnames.length()>0)
                        childnames.deleteCharAt(childnames.length()-1);
                    return childnames.toString();
                }
            }
        }
        return null;
    }
    /**
     * Any non-zero friend flag counts as a friend. Relations whose flag deleteFriend has set to 0
     * stay in the table but are left out here.
     */
    public static List<RelationData> getFriendList(){
        List<RelationData> friend = new ArrayList<>();
        if(DBCache.relationArray !=null) {
            int count = DBCache.relationArray.size();
            for (int i = 0; i < count; i++) {
                if (DBCache.relationArray.valueAt(i).friend != 0) {
                    friend.add(DBCache.relationArray.valueAt(i));
                }
            }
        }
        return friend;
    }
    /**
     * Returns false for unknown users as well as for cached relations whose friend flag is 0.
     */
    public static boolean isFriend(long uid){
        boolean isFriend = false;
        if(DBCache.relationArray !=null){
            RelationData data = DBCache.relationArray.get(uid);
            if(data!=null){
                if(data.friend!=0)
                    isFriend =true;
            }
        }
        return isFriend;
    }
    /**
     * Returns the relation only when its friend flag is non-zero, and null otherwise, even if the
     * relation is cached.
     */
    public static RelationData getfriend(long uid){
        RelationData userData = null;
        if(DBCache.relationArray !=null){
            RelationData data = DBCache.relationArray.get(uid);
            if(data!=null){
                if(data.friend!=0)
                    userData =data;
            }
        }
        return userData;
    }
    /**
     * Display order is the group card, then the member's real name, then the nick name. When all
     * are empty or the member is unknown, it falls back to the uid as text: uid 88 gives "88".
     */
    public static String getUserGroupCard(int classid,long uid) {
        if(DBCache.groupMembers!=null){
            LongSparseArray<MemberData> members = DBCache.groupMembers.get(classid);
            if(members!=null){
                MemberData data = members.get(uid);
                if(data!=null){
                    if (!TextUtils.isEmpty(data.group_card)){
                        return data.group_card;
                    }else if (!TextUtils.isEmpty(data.getPersonData().real_name)){
                        return data.getPersonData().real_name;
                    }else if(!TextUtils.isEmpty(data.getPersonData().nick_name)){
                        return data.getPersonData().nick_name;
                    }
                }
            }
        }
        return uid + "";
    }
    /**
     * Follows the same pattern as setUser_identity: update the cached member, send the event that
     * matches its type, then persist.
     */
    public static void setUserGroupCard(final Context context, final int classid, final long uid, final String groupcard){
        if(DBCache.groupMembers!=null){
            LongSparseArray<MemberData> members = DBCache.groupMembers.get(classid);
            if(members!=null){
                MemberData data = members.get(uid);
                if(data!=null){
                    data.group_card = groupcard;
                    switch (data.type){
                        case 0:
                            DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_CLASS_MEMBER,classid,uid);
                            break;
                        case 1:
                            DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_CIRCLE_MEMBER,classid,uid);
                            break;
                        case 2:
                            DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_GROUP_MEMBER,classid,uid);
                            break;
                    }
                }
            }
        }
        // Writes only the group_card column for the class_id and uid key, whether or not the
        // member was cached.
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                MemberData data = new MemberData();
                data.class_id = classid;
                data.uid = uid;
                data.group_card=groupcard;
                long owner_uid = BaseData.getInstance(context).uid;
                new MemberDBImpl(context,owner_uid).update(data,new String[]{"group_card"});
            }
        });
    }
    /**
     * Watch children are keyed by their mac string; a null or empty mac returns null before the
     * table is touched.
     */
    public static IMEIChild getWatchUser(String mac){
        if(TextUtils.isEmpty(mac))
            return null;
        if(DBCache.watchChildren == null)
            return null;
        return DBCache.watchChildren.get(mac);
    }
    /**
     * Uses the relation's own display-name rule; an unknown uid comes back as its number in text.
     */
    public static String getUserName(long uid){
        if(DBCache.relationArray !=null){
            RelationData data = DBCache.relationArray.get(uid);
            if(data!=null)
                return data.getShowName();
        }
        return String.valueOf(uid);
    }
    /**
     * Returns 0 for classes with no stored setting and when the table does not exist yet.
     */
    public static int getClassAlbumNotifyType(int class_id){
        if(DBCache.albumNotifyType!=null)
            return DBCache.albumNotifyType.get(class_id,0);
        return 0;
    }
    /**
     * Creates the table on first use. The value is kept only in memory: nothing is persisted or
     * announced here.
     */
    public static void setClassAlbumNotifyType(int class_id,int NotifyState){
        if(DBCache.albumNotifyType==null)
            DBCache.albumNotifyType = new SparseIntArray();
        DBCache.albumNotifyType.put(class_id,NotifyState);
    }
    /**
     * Reads a per-class setting with 0 as the default; classInfoNotifyType has no setter in this
     * class.
     */
    public static int getClassInfoNotifyType(int class_id){
        if(DBCache.classInfoNotifyType!=null)
            return DBCache.classInfoNotifyType.get(class_id,0);
        return 0;
    }
//------------------------状态---------------------------------------------------------


    public static void InitStateChange(final Context context, int data, int state) {
        // Until dataInit is loaded, calls are dropped completely, including the change event at
        // the end.
        if(DBCache.dataInit==null)
            return;
        // A failure only queues the category in needRequest. The stored state is left as it is and
        // nothing is written to the database.
        if(state==DataInit.DATA_INIT_FAILED) {
            DBCache.needRequest.add(data);
        }else {
            // A category field changes only when the new state differs from the stored one. A
            // repeated state, or an unknown category, triggers no database write.
            boolean isDataChange = false;
            switch (data) {
                case DataInit.TYPE_DATA_SCHOOL:
                    if(DBCache.dataInit.data_school!=state){
                        DBCache.dataInit.data_school = state;
                        isDataChange = true;
                    }
                    break;
                case DataInit.TYPE_DATA_CLASS:
                    if(DBCache.dataInit.data_class!=state){
                        DBCache.dataInit.data_class = state;
                        isDataChange = true;
                    }
                    break;
                case DataInit.TYPE_DATA_CIRCLE:
                    if(DBCache.dataInit.data_circle!=state){
                        DBCache.dataInit.data_circle = state;
                        isDataChange = true;
                    }
                    break;
                case DataInit.TYPE_DATA_GROUP:
                    if(DBCache.dataInit.data_group!=state){
                        DBCache.dataInit.data_group = state;
                        isDataChange = true;
                    }
                    break;
                case DataInit.TYPE_DATA_FRIEND:
                    if(DBCache.dataInit.data_friend!=state){
                        DBCache.dataInit.data_friend = state;
                        isDataChange = true;
                    }
                    break;
            }
            // replace writes the whole DataInit record. The task reads DBCache.dataInit when it
            // runs, so it saves whatever state is current at that point.
            if(isDataChange) {
                DBUtils.DB_THREAD.execute(new Runnable() {
                    @Override
                    public void run() {
                        DataInitDBImpl dbImpl = new DataInitDBImpl(context);
                        dbImpl.replace(DBCache.dataInit);
                    }
                });
            }
        }
        // Sent for every call that passes the null check, including failures and unchanged states.
        // It carries the category code, with 0 as the id.
        DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_ONE_INIT_STATE,data,0L);
    }
//----------------------------静态数据----------------------------------
    public static int getUnreadCount(String key){
        // A missing table or missing key both count as zero unread. Otherwise the stored boxed
        // number is unboxed.
        if(DBCache.unreadCount == null || DBCache.unreadCount.get(key) == null)
            return 0;
        return DBCache.unreadCount.get(key).intValue();
    }
    /**
     * Returns the circle record, or null when the circle table is not built or lacks the id.
     */
    public static CircleData getCircleUserData(int circleid) {
        if(DBCache.circleUserArray ==null)
            return null;
        return DBCache.circleUserArray.get(circleid);
    }
//--------------------------------------------------------直接处理数据的接口----------------------------------------------------------------------------------------
    public static void deleteUserClass(final Context context, int class_id) {
        if(DBCache.classUserArray!=null){
            ClassData classData = DBCache.classUserArray.get(class_id);
            if(classData!=null){
                DBCache.classUserArray.remove(class_id);
                DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_CLASS_LIST);
                final long uid = BaseData.getInstance(context).uid;
                final ClassData fclass = classData;
                DBUtils.DB_THREAD.execute(new Runnable() {
                    @Override
                    public void run() {
                        new ClassDataDBImpl(context,uid).delete(fclass);
                    }
                });
            }
        }
    }
    /**
     * Same remove, announce, then delete sequence as deleteUserClass, applied to circles.
     */
    public static void deleteUserCircle(final Context context, int circleid) {
        if(DBCache.circleUserArray!=null){
            CircleData circleData = DBCache.circleUserArray.get(circleid);
            if(circleData!=null){
                DBCache.circleUserArray.remove(circleid);
                DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_CIRCLE_LIST);
                final long uid = BaseData.getInstance(context).uid;
                final CircleData fcircle = circleData;
                DBUtils.DB_THREAD.execute(new Runnable() {
                    @Override
                    public void run() {
                        new CircleDataDBImpl(context,uid).delete(fcircle);
                    }
                });
            }
        }
    }
    /**
     * Same remove, announce, then delete sequence, applied to groups.
     */
    public static void deleteUserGroup(final Context context, int groupid) {
        if(DBCache.groupUserArray!=null){
            GroupData groupData = DBCache.groupUserArray.get(groupid);
            if(groupData!=null){
                DBCache.groupUserArray.remove(groupid);
                DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_GROUP_LIST);
                final long uid = BaseData.getInstance(context).uid;
                final GroupData fgroup = groupData;
                DBUtils.DB_THREAD.execute(new Runnable() {
                    @Override
                    public void run() {
                        new GroupDataDBImpl(context,uid).delete(fgroup);
                    }
                });
            }
        }

    }
    /**
     * Clears the friend flag instead of removing the relation, so getRelationData still returns it
     * while the friend lists skip it. The database update runs even when the relation was not
     * cached.
     */
    public static void deleteFriend(final Context context, final long uid) {
        if(DBCache.relationArray!=null && DBCache.relationArray.get(uid)!=null) {
            DBCache.relationArray.get(uid).friend = 0;
            DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_FRIEND_DATA, 0, uid);
        }
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                RelationData friend = new RelationData();
                friend.uid = uid;
                friend.friend = 0;
                long owner_uid = BaseData.getInstance(context).uid;
                new RelationDBImpl(context,owner_uid).update(friend,new String[]{"friend"});
            }
        });
    }
    /**
     * Empties the unread table in memory only; later lookups return 0.
     */
    public static void clearUnreadCount() {
        if(DBCache.unreadCount != null)
            DBCache.unreadCount.clear();
    }
//----------------------------通过班级信息获取数据--------------------------------------
    public static String getClassChildName(int class_id, long parent_id, long child_id,boolean showremark) {
        ChildClassData childClassData = getChildClassData(class_id,parent_id,child_id);
        String v_name = null;
        if(childClassData!=null){
            if(showremark&& !TextUtils.isEmpty(childClassData.class_remark)){
                v_name = childClassData.class_remark;
            }else if(!TextUtils.isEmpty(childClassData.real_name)){
                v_name = childClassData.real_name;
            }else if(!TextUtils.isEmpty(childClassData.nick_name)){
                v_name = childClassData.nick_name;
            }
        }
        if(v_name==null)
            v_name = String.valueOf(child_id);
        return v_name;
    }
    /**
     * Returns 0 when the class, parent or child entry is missing.
     */
    public static int getgereach_id(int class_id, long parent_id, long child_id) {
        ChildClassData childClassData = getChildClassData(class_id,parent_id,child_id);
        int gereach_id = 0;
        if(childClassData!=null){
            gereach_id = childClassData.gereach_id;
        }
        return gereach_id;
    }
//-------------------------单个数据操作------------------------------------
    public static void addFriend(final Context context, final long uid) {
        if(DBCache.relationArray!=null && DBCache.relationArray.get(uid)!=null) {
            DBCache.relationArray.get(uid).friend = 1;
            DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_FRIEND_DATA, 0, uid);
        }
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                RelationData friend = new RelationData();
                friend.uid = uid;
                friend.friend = 1;
                long owner_uid = BaseData.getInstance(context).uid;
                new RelationDBImpl(context,owner_uid).update(friend,new String[]{"friend"});
            }
        });
    }
//-------------------------------------------------------------------------------------------------------------------
    public static List<t_member> getSchoolClassMembers(int classId) {
        List<t_member> members = new ArrayList<>();
        if(DBCache.schoolClassMembers !=null) {
            LongSparseArray<t_member> classmember = DBCache.schoolClassMembers.get(classId);
            if(classmember!=null){
                t_member data = null;
                for(int i=0;i<classmember.size();i++){
                    data = classmember.valueAt(i);
                    if(data!=null){
                        members.add(data);
                    }
                }
            }
        }
        return members;
    }
    /**
     * Unlike the setters, this does nothing at all, not even the database delete, when the member
     * is not cached. The delete copies uid and class_id from the removed entry, and the event is
     * chosen by the member's type after the task is queued.
     */
    public static void DeleteGroupMemeber(final Context context, final int class_id, final long uid) {
        if(DBCache.groupMembers !=null) {
            LongSparseArray<MemberData> classmember = DBCache.groupMembers.get(class_id);
            if(classmember!=null) {
                final MemberData memberEx = classmember.get(uid);
                if(memberEx!=null){
                    classmember.remove(uid);
                    final long muid = BaseData.getInstance(context).uid;
                    DBUtils.DB_THREAD.execute(new Runnable() {
                        @Override
                        public void run() {
                            MemberData data = new MemberData();
                            data.uid = memberEx.uid;
                            data.class_id = memberEx.class_id;
                            new MemberDBImpl(context,muid).delete(data);
                        }
                    });
                    switch (memberEx.type){
                        case 0:
                            DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_CLASS_MEMBER,class_id,uid);
                            break;
                        case 1:
                            DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_CIRCLE_MEMBER,class_id,uid);
                            break;
                        case 2:
                            DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_GROUP_MEMBER,class_id,uid);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Falls back to the mac string itself, which is null or empty when the input is.
     */
    public static String getWatchUserName(String watch_mac) {
        if(!TextUtils.isEmpty(watch_mac) && DBCache.watchChildren != null){
            IMEIChild watch_data = DBCache.watchChildren.get(watch_mac);
            if(watch_data!=null){
                return watch_data.getShowName();
            }
        }
        return watch_mac;
    }

    /**
     * Builds the same uid-ordered copy of the class's members as getGroupMembers.
     */
    public static List<MemberData> getGroupMemberExs(int class_id) {
        List<MemberData> members = new ArrayList<>();
        if(DBCache.groupMembers !=null) {
            LongSparseArray<MemberData> classmember = DBCache.groupMembers.get(class_id);
            if(classmember!=null){
                for(int i=0;i<classmember.size();i++){
                    members.add(classmember.valueAt(i));
                }
            }
        }
        return members;
    }
    /**
     * Schools are keyed by int school id; null when the table or entry is missing.
     */
    public static t_school get_school(int school_id) {
        if(DBCache.schoolArray !=null){
            return DBCache.schoolArray.get(school_id);
        }
        return null;
    }
    /**
     * Reads the school-side class record, which is kept apart from the class tables above.
     */
    public static t_class getSchoolClass(int class_id) {
        if(DBCache.schoolclassData !=null){
            return DBCache.schoolclassData.get(class_id);
        }
        return null;
    }
    /**
     * Collects the PersonData of each teacher cached for the school, skipping teachers that have
     * none; the result is empty when nothing is cached.
     */
    public static List<PersonData> getSchoolTeachers(int school_id) {
        List<PersonData> personDatas = new ArrayList<>();
        if(DBCache.schoolTeachers!=null){
            LongSparseArray<t_member> datas = DBCache.schoolTeachers.get(school_id);
            if(datas!=null){
                for(int i=0;i<datas.size();i++){
                    if(datas.valueAt(i).getPersonData()!=null)
                        personDatas.add(datas.valueAt(i).getPersonData());
                }
            }
        }
        return personDatas;
    }
    /**
     * Returns null both when the school is unknown and when its name is null.
     */
    public static String gett_school_name(int school_id) {
        if(DBCache.schoolArray !=null && DBCache.schoolArray.get(school_id)!=null){
            return DBCache.schoolArray.get(school_id).school_name;
        }
        return null;
    }
    /**
     * The member table is keyed by class id and then by uid.
     */
    public static t_member getSchoolClassMember(int class_id, long uid) {
        if(DBCache.schoolClassMembers != null && DBCache.schoolClassMembers.get(class_id)!=null){
            return DBCache.schoolClassMembers.get(class_id).get(uid);
        }
        return null;
    }
    /**
     * The teacher table is keyed by class id and then by uid; null at the first missing level.
     */
    public static t_member getSchoolGroupTeacher(int class_id, long parent_uid) {
        if(DBCache.schoolGroupTeachers != null && DBCache.schoolGroupTeachers.get(class_id)!=null){
            return DBCache.schoolGroupTeachers.get(class_id).get(parent_uid);
        }
        return null;
    }
    /**
     * Works like getSchoolTeachers, but lists the teachers held per class in schoolGroupTeachers.
     */
    public static List<PersonData> getSchoolGroupTeachers(int class_id) {
        List<PersonData> personDatas = new ArrayList<>();
        if(DBCache.schoolGroupTeachers != null){
            LongSparseArray<t_member> datas = DBCache.schoolGroupTeachers.get(class_id);
            if(datas!=null){
                for(int i=0;i<datas.size();i++){
                    if(datas.valueAt(i).getPersonData()!=null)
                        personDatas.add(datas.valueAt(i).getPersonData());
                }
            }
        }
        return personDatas;
    }
    /**
     * Acts only on a cached class and sends no change event. The separate BaseClass holds just the
     * key and is_gag, so the database task writes that one column and never reads the live cached
     * object. BaseClassDBImpl is opened with the context alone, without an owner uid.
     */
    public static void setClassGagState(final Context context, final int class_id, final int gagstate){
        if (DBCache.classArray != null) {
            BaseClass fclass = DBCache.classArray.get(class_id);
            if(fclass!=null){
                fclass.is_gag = gagstate;
                final BaseClass fclass_temp = new BaseClass();
                fclass_temp.class_id = class_id;
                fclass_temp.is_gag = gagstate;
                DBUtils.DB_THREAD.execute(new Runnable() {
                    @Override
                    public void run() {
                        BaseClassDBImpl dbImpl = new BaseClassDBImpl(context);
                        dbImpl.update(fclass_temp,new String[]{"is_gag"});
                    }
                });
            }

        }
    }
}
