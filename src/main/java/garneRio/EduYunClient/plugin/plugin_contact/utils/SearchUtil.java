/*
 * Runs contact searches over the in-memory cache in DBCache and publishes the matches as trees of
 * SearchData, linked through their searchData field, in static lists and to registered listeners.
 * search() matches one key against friends, classes, groups, circles and schools, keeping at most
 * one matched child chain per entry. searchSchoolTotal() matches a key against a single school's
 * departments, teachers and classes and lists each matched teacher as its own entry. Both record
 * the key in searchKey, snapshot cache maps on the caller's thread, match on a new background
 * thread, then post to the context's main looper. There, results are stored and listeners called
 * only if the key still equals searchKey, ignoring case.
 */
package garneRio.EduYunClient.plugin.plugin_contact.utils;

import android.content.Context;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.plugin.plugin_contact.data.SearchData;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassData;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_tgroup;

/**
 * 检索类
 * 联系人检索应该考虑以下关联方面
 * 好友：检索好友名称+好友remark
 * 班级/群组：班级名称/群组名称+老师/成员的名称+老师/成员的remark
 */
public class SearchUtil {

    public static final int MAX_SHOW_ITEM_NUM = 3;//最多显示的二级菜单数

    /**
     * Result lists of the last published search() call, assigned together on the main thread; all
     * five are set to null when search() gets an empty key, so readers must handle null.
     */
    public static List<SearchData> friendSearch;
    public static List<SearchData> classSearch;
    public static List<SearchData> groupSearch;
    public static List<SearchData> circleSearch;
    public static List<SearchData> schoolSearch;

    /**
     * The three lists are filled only by searchSchoolTotal(), are assigned together on the main
     * thread, and are nulled when it gets an empty key.
     */
    public static List<SearchData> schoolsearchContacts;//学校通讯录搜索结果-记录老师
    public static List<SearchData> schoolsearchClass;//学校通讯录搜索结果-班级
    public static List<SearchData> schoolsearchGroup;//学校通讯录搜索结果-组
    /**
     * Created on the first registration; every listener in it is called with the key when results
     * are published, or with null when results are cleared.
     */
    private static List<onSearchListener> searchListeners;//检索结果回调
    /**
     * Latest key passed to search() or searchSchoolTotal(); a finished background search publishes
     * only if its own key still equals this value, ignoring case.
     */
    private static String searchKey;

    /**
     * Returns the key of the most recent search call, which may be null or empty if the last call
     * cleared the results.
     */
    public static String getSearchKey() {
        return searchKey;
    }

    /**
     * 设置检索结果回调
     */
    public static void setOnSearchListener(onSearchListener lis){
        // A null listener is ignored; the list does not check for duplicates, so registering the
        // same listener twice makes it get each result twice.
        if(lis == null)return;
        // The list is built lazily, so before the first registration the notify loops skip the
        // null list.
        if(searchListeners == null){
            searchListeners = new ArrayList<>();
        }
        searchListeners.add(lis);
    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry, so a listener registered twice
     * needs two removals.
     */
    public static void removeSearchListener(onSearchListener lis){
        if(lis == null)return;
        if(searchListeners != null){
            searchListeners.remove(lis);
        }
    }

    /**
     * 搜索，同时支持搜索所有好友+所有班级群组
     */
    public static void search(String key, Context context){

        //记录当前关键字，旧关键字的检索结果将被丢弃
        searchKey = key;

        // An empty or null key clears every search() result list and returns without starting a
        // thread; because searchKey now holds this key, any search still running will find its key
        // no longer current and discard its results.
        if(TextUtils.isEmpty(key)){
             if(friendSearch != null){
                 friendSearch.clear();
                 friendSearch = null;
             }
            if(classSearch != null){
                classSearch.clear();
                classSearch = null;
            }
            if(groupSearch != null){
                groupSearch.clear();
                groupSearch = null;
            }
            if(circleSearch != null){
                circleSearch.clear();
                circleSearch = null;
            }
            if(schoolSearch != null){
                schoolSearch.clear();
                schoolSearch = null;
            }
            // Listeners are called synchronously on the caller's thread with null, which signals
            // cleared results rather than a key.
            if(searchListeners != null){
                for(final onSearchListener lis:searchListeners){
                    lis.result(null);
                }
            }
            return;
        }

        // Everything the worker thread reads from the cache maps is captured here, on the caller's
        // thread, before the thread starts.
        final List contactArray = DBCacheImpl.getFriendList();
        // SparseArray.clone() is a shallow copy, so the worker walks a fixed set of entries even
        // if DBCache.groupMembers is replaced or changed later; the MemberData values themselves
        // are shared.
        final SparseArray groupMembersCopy = DBCache.groupMembers == null?null:DBCache.groupMembers.clone();

        //班级列表
        final List classlist = new ArrayList();
        //班级老师
        if(DBCache.classUserArray != null){
            // Collects the keys of classUserArray, which the loop below treats as class ids.
            for(int index = 0;index<DBCache.classUserArray.size();index++){
                classlist.add(DBCache.classUserArray.keyAt(index));
            }
        }
        //班级学生
        if(DBCache.classStudentArray != null){
            // Keys of classStudentArray are appended after the teacher-side keys, so the loop
            // below visits teacher-side ids first.
            for(int index = 0;index<DBCache.classStudentArray.size();index++){
                classlist.add(DBCache.classStudentArray.keyAt(index));
            }
        }

        //群组列表
        final List grouplist = new ArrayList();
        // Keys of groupUserArray become the group ids searched below.
        if(DBCache.groupUserArray != null){
            for(int index = 0;index<DBCache.groupUserArray.size();index++){
                grouplist.add(DBCache.groupUserArray.keyAt(index));
            }
        }

        //圈子列表
        final List circlelist = new ArrayList();
        // Keys of circleUserArray become the circle ids searched below.
        if(DBCache.circleUserArray != null){
            for(int index = 0;index<DBCache.circleUserArray.size();index++){
                circlelist.add(DBCache.circleUserArray.keyAt(index));
            }
        }

        //学校搜索
        final SparseArray schoolArray = DBCache.schoolArray == null?null:DBCache.schoolArray.clone();//学校列表
        // Each school map is shallow-cloned or left null when the cache has none; a null snapshot
        // just skips that part of the school search.
        final SparseArray schoolTeachers = DBCache.schoolTeachers == null?null:DBCache.schoolTeachers.clone();//学校老师列表
        final SparseArray schoolclassData = DBCache.schoolclassData == null?null:DBCache.schoolclassData.clone();//学校班级列表
        final SparseArray schoolClassMembers = DBCache.schoolClassMembers == null?null:DBCache.schoolClassMembers.clone();//学校班级老师列表
        final SparseArray schoolGroupArray = DBCache.schoolGroupArray == null?null:DBCache.schoolGroupArray.clone();//学校部门列表
        final SparseArray schoolGroupTeachers = DBCache.schoolGroupTeachers == null?null:DBCache.schoolGroupTeachers.clone();//学校部门老师列表

        // Matching runs off the caller's thread; the worker only reads the snapshots and lookups
        // through DBCacheImpl, and writes only its own local lists until the final post.
        new Thread(new Runnable() {
            @Override
            public void run() {//开启新线程进行耗时检索
                // Each matched friend becomes one entry with idtype 3 and the friend's uid as id;
                // friends without a match are left out.
                final List<SearchData> friends = new ArrayList<>();
                if(contactArray != null && !contactArray.isEmpty()){
                    for(Object aContactArray : contactArray){
                        RelationData friend = (RelationData) aContactArray;
                        // All matches use String.contains, so they are case-sensitive substring
                        // tests; a remark match wins and the nickname is then not checked.
                        if(!TextUtils.isEmpty(friend.remark) && friend.remark.contains(key)){//优先备注
                            SearchData search = new SearchData();
                            search.id = friend.uid;
                            search.name = friend.remark;
                            search.idtype = 3;//好友id
                            friends.add(search);
                        }else{//匹配昵称
                            // Reached only when the remark is empty or does not contain the key; a
                            // friend whose PersonData is null cannot match here.
                            PersonData personData = friend.getPersonData();
                            if(personData != null && !TextUtils.isEmpty(personData.nick_name)
                                    && personData.nick_name.contains(key)){
                                SearchData search = new SearchData();
                                search.id = friend.uid;
                                if(TextUtils.isEmpty(friend.remark)){
                                    search.name = personData.nick_name;
                                }else{
                                    // When a remark exists the shown name pairs it with the
                                    // matching nickname, for example remark "R" and nick "N" give
                                    // "R(N)".
                                    search.name = friend.remark + "(" + personData.nick_name + ")";
                                }
                                search.idtype = 3;//好友id
                                friends.add(search);
                            }
                        }
                    }
                }

                // Each class id yields at most one entry; its searchData holds at most one member
                // chain.
                final List<SearchData> classes = new ArrayList<>();

                // The label lets a child match deep inside the member loop jump straight to the
                // next class id.
                classLoop:
                for(Object aClasslist : classlist){
                    int class_id = (int) aClasslist;
                    // The id is first looked up as a teacher-side class and then as a student-side
                    // class; ids found in neither are skipped.
                    ClassData classData = DBCacheImpl.getClassUserData(class_id);
                    if (classData == null)
                        classData = DBCacheImpl.getClassStudentData(class_id);
                    if (classData != null) {
                        SearchData search = new SearchData();
                        search.id = classData.class_id;
                        search.name = classData.getClassName();
                        search.idtype = 1;//班级id
                        // addClass guards against adding the same SearchData twice; the entry is
                        // added on the first hit, whether by name or by a member.
                        boolean addClass = false;
                        // Class name is tested before class_remark, and a class with a null base
                        // class can still be found through its members.
                        BaseClass base = classData.getBaseClass();
                        if (base != null) {
                            if (!TextUtils.isEmpty(base.name) && base.name.contains(key)) {//班级名称匹配成功
                                classes.add(search);
                                addClass = true;//确保没有重复其他老师项
                            } else if (!TextUtils.isEmpty(base.class_remark) && base.class_remark.contains(key)) {
                                classes.add(search);
                                addClass = true;//确保没有重复其他老师项
                            }
                        }
                        // The class is added to the list before its searchData is set; because the
                        // list holds the same object, a member attached later still shows in the
                        // published result.
                        if (groupMembersCopy != null) {
                            LongSparseArray<MemberData> classMembers = (LongSparseArray<MemberData>) groupMembersCopy.get(classData.class_id, null);
                            if (classMembers != null) {
                                int num = classMembers.size();
                                boolean addTeacher = false;
                                // Members are visited in LongSparseArray index order, so the first
                                // member that matches is the one shown under the class.
                                memberLoop:
                                for (int mindex = 0; mindex < num; mindex++) {
                                    // The flag is reset per member so that the break at the end of
                                    // the loop reacts only to the current member's own match.
                                    addTeacher = false;
                                    MemberData member = classMembers.valueAt(mindex);
                                    SearchData searchMember = new SearchData();
                                    // Every member is tried as a person entry with idtype 3; only
                                    // its name differs by which field matched.
                                    searchMember.id = member.uid;//老师uid
                                    searchMember.idtype = 3;
                                    //备注
                                    if (!TextUtils.isEmpty(member.group_card) && member.group_card.contains(key)) {//老师匹配成功
                                        searchMember.name = member.group_card;
                                        search.searchData = searchMember;
                                        if (!addClass) {
                                            classes.add(search);
                                            addClass = true;//确保没有重复其他老师项
                                        }
                                        addTeacher = true;
                                    } else {
                                        // Without a group_card match, real_name is tried before
                                        // nick_name; a member with null PersonData can still match
                                        // through a child below.
                                        PersonData personData = member.getPersonData();
                                        if (personData != null) {
                                            //真实姓名
                                            if (!TextUtils.isEmpty(personData.real_name) && personData.real_name.contains(key)) {
                                                if (TextUtils.isEmpty(member.group_card)) {
                                                    searchMember.name = personData.real_name;
                                                } else {
                                                    searchMember.name = member.group_card + "(" + personData.real_name + ")";
                                                }
                                                search.searchData = searchMember;
                                                if (!addClass) {
                                                    classes.add(search);
                                                    addClass = true;//确保没有重复其他老师项
                                                }
                                                addTeacher = true;
                                            } else if (!TextUtils.isEmpty(personData.nick_name) && personData.nick_name.contains(key)) {//昵称
                                                if (!TextUtils.isEmpty(member.group_card)) {
                                                    searchMember.name = member.group_card + "(" + personData.nick_name + ")";
                                                } else if (!TextUtils.isEmpty(personData.real_name)) {
                                                    // With no group_card but a real name, a nickname
                                                    // match is shown as real name with the nickname in
                                                    // brackets, for example "Real(Nick)".
                                                    searchMember.name = personData.real_name + "(" + personData.nick_name + ")";
                                                } else {
                                                    searchMember.name = personData.nick_name;
                                                }
                                                search.searchData = searchMember;
                                                if (!addClass) {
                                                    classes.add(search);
                                                    addClass = true;//确保没有重复其他老师项
                                                }
                                                addTeacher = true;
                                            }
                                        }
                                    }
                                    //处理老师关联的家长
                                    if (member.is_student == 0 && member.user_identity == 3) {
                                        // Reached for members whose is_student is 0 and
                                        // user_identity is 3; the children linked to that member
                                        // in this class are searched for the key as well.
                                        List<ChildClassData> pareList = DBCacheImpl.getClassParentChildren(member.class_id, member.uid);
                                        if (pareList != null && !pareList.isEmpty()) {
                                            // A member that did not match by its own fields still
                                            // needs a label before a child match can hang under
                                            // it, so its show name is used.
                                            if (!addTeacher) {
                                                searchMember.name = member.getShowName();
                                            }
                                            for (ChildClassData pare : pareList) {
                                                SearchData searchParent = new SearchData();
                                                searchParent.id = pare.uid_child;//孩子uid
                                                searchParent.idtype = 3;
                                                // A child's class_remark is tested before its
                                                // real_name; the first matching child is attached
                                                // under the member and the member under the class.
                                                if (!TextUtils.isEmpty(pare.class_remark) && pare.class_remark.contains(key)) {
                                                    searchParent.name = pare.class_remark;
                                                    searchMember.searchData = searchParent;
                                                    search.searchData = searchMember;
                                                    if (!addClass) {
                                                        classes.add(search);
                                                        addClass = true;//确保没有重复其他老师项
                                                    }
                                                    // A child remark match ends work on this class at
                                                    // once, skipping the remaining children and members.
                                                    continue classLoop;
                                                } else {
                                                    // On a real_name match the shown child name pairs
                                                    // the class_remark, if any, with the real name, such
                                                    // as "Remark(Real)".
                                                    if (!TextUtils.isEmpty(pare.real_name) && pare.real_name.contains(key)) {//孩子匹配成功
                                                        if(!TextUtils.isEmpty(pare.class_remark)){
                                                            searchParent.name = pare.class_remark + "(" + pare.real_name + ")";
                                                        }else{
                                                            searchParent.name = pare.real_name;
                                                        }
                                                        searchMember.searchData = searchParent;
                                                        search.searchData = searchMember;
                                                        if (!addClass) {
                                                            classes.add(search);
                                                            addClass = true;//确保没有重复其他老师项
                                                        }
                                                        // Leaving memberLoop also ends this class's
                                                        // iteration, since nothing follows the member loop
                                                        // inside classLoop.
                                                        break memberLoop;
                                                    }
                                                }
                                            }
                                            // When the member itself matched but none of its
                                            // children did, the first child in the list is still
                                            // attached so the member shows a child line.
                                            if (addTeacher) {//老师匹配但孩子未匹配，默认显示第一个孩子
                                                ChildClassData pare = pareList.get(0);
                                                SearchData searchParent = new SearchData();
                                                searchParent.id = pare.uid_child;//孩子uid
                                                searchParent.idtype = 3;
                                                if (!TextUtils.isEmpty(pare.class_remark)) {
                                                    searchParent.name = pare.class_remark;
                                                } else {
                                                    searchParent.name = pare.real_name;
                                                }
                                                searchMember.searchData = searchParent;
                                            }
                                        }
                                    }
                                    // Only the first matching member per class is kept; later
                                    // members are not checked.
                                    if (addTeacher) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Groups follow the class rules, but without the base-class remark test and
                // without the child lookup.
                final List<SearchData> groups = new ArrayList<>();
                for(Object aGrouplist : grouplist){
                    int class_id = (int) aGrouplist;
                    GroupData classData = DBCacheImpl.getGroupUserData(class_id);
                    if (classData != null) {
                        SearchData search = new SearchData();
                        search.id = classData.class_id;
                        search.name = classData.getClassName();
                        search.idtype = 1;//群组id
                        boolean addClass = false;
                        // Only this name test lowercases both sides, so a group name matches
                        // regardless of letter case while member fields below stay case-sensitive.
                        if (!TextUtils.isEmpty(search.name) && search.name.toLowerCase().contains(key.toLowerCase())) {//群组名称匹配成功
                            groups.add(search);
                            addClass = true;
                        }
                        // Member matching mirrors the class loop: group_card, then real_name, then
                        // nick_name, with the same combined display names.
                        if (groupMembersCopy != null) {
                            LongSparseArray<MemberData> classMembers = (LongSparseArray<MemberData>) groupMembersCopy.get(classData.class_id, null);
                            if (classMembers != null) {
                                int num = classMembers.size();
                                boolean addTeacher = false;
                                for (int mindex = 0; mindex < num; mindex++) {
                                    addTeacher = false;
                                    MemberData member = classMembers.valueAt(mindex);
                                    SearchData searchMember = new SearchData();
                                    searchMember.id = member.uid;//老师uid
                                    searchMember.idtype = 3;
                                    //备注
                                    if (!TextUtils.isEmpty(member.group_card) && member.group_card.contains(key)) {//老师匹配成功
                                        searchMember.name = member.group_card;
                                        search.searchData = searchMember;
                                        if (!addClass) {
                                            groups.add(search);
                                            addClass = true;//确保没有重复其他老师项
                                        }
                                        addTeacher = true;
                                    } else {
                                        PersonData personData = member.getPersonData();
                                        if (personData != null) {
                                            //真实姓名
                                            if (!TextUtils.isEmpty(personData.real_name) && personData.real_name.contains(key)) {
                                                if (TextUtils.isEmpty(member.group_card)) {
                                                    searchMember.name = personData.real_name;
                                                } else {
                                                    searchMember.name = member.group_card + "(" + personData.real_name + ")";
                                                }
                                                search.searchData = searchMember;
                                                if (!addClass) {
                                                    groups.add(search);
                                                    addClass = true;//确保没有重复其他老师项
                                                }
                                                addTeacher = true;
                                            } else if (!TextUtils.isEmpty(personData.nick_name) && personData.nick_name.contains(key)) {//昵称
                                                if (!TextUtils.isEmpty(member.group_card)) {
                                                    searchMember.name = member.group_card + "(" + personData.nick_name + ")";
                                                } else if (!TextUtils.isEmpty(personData.real_name)) {
                                                    searchMember.name = personData.real_name + "(" + personData.nick_name + ")";
                                                } else {
                                                    searchMember.name = personData.nick_name;
                                                }
                                                search.searchData = searchMember;
                                                if (!addClass) {
                                                    groups.add(search);
                                                    addClass = true;//确保没有重复其他老师项
                                                }
                                                addTeacher = true;
                                            }
                                        }
                                    }
                                    // The first matching member ends the group, so each group
                                    // carries at most one member hit.
                                    if (addTeacher) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Circles are matched by name and then by member group_card or nickname only;
                // real_name is not tested here.
                final List<SearchData> circles = new ArrayList<>();
                for(Object aGrouplist : circlelist){
                    int class_id = (int) aGrouplist;
                    CircleData classData = DBCacheImpl.getCircleUserData(class_id);
                    if (classData != null) {
                        SearchData search = new SearchData();
                        search.id = classData.class_id;
                        search.name = classData.getClassName();
                        search.idtype = 1;//圈子id
                        boolean addClass = false;
                        // The circle name test is case-sensitive, unlike the group name test
                        // above.
                        if (!TextUtils.isEmpty(search.name) && search.name.contains(key)) {//圈子名称匹配成功
                            circles.add(search);
                            addClass = true;
                        }
                        if (groupMembersCopy != null) {
                            LongSparseArray<MemberData> classMembers = (LongSparseArray<MemberData>) groupMembersCopy.get(classData.class_id, null);
                            if (classMembers != null) {
                                int num = classMembers.size();
                                for (int mindex = 0; mindex < num; mindex++) {
                                    MemberData member = classMembers.valueAt(mindex);
                                    SearchData searchMember = new SearchData();
                                    searchMember.id = member.uid;//老师uid
                                    searchMember.idtype = 3;
                                    //备注
                                    if (!TextUtils.isEmpty(member.group_card) && member.group_card.contains(key)) {//老师匹配成功
                                        searchMember.name = member.group_card;
                                        search.searchData = searchMember;
                                        if (!addClass) {
                                            circles.add(search);
                                        }
                                        // The break makes a second add impossible, so addClass
                                        // does not need to be set on this path.
                                        break;//一个就够了
                                    } else {
                                        PersonData personData = member.getPersonData();
                                        // Without a group_card match, only a non-empty nick_name
                                        // is tested; the display name pairs group_card and
                                        // nickname when both exist.
                                        if (personData != null && !TextUtils.isEmpty(personData.nick_name) && personData.nick_name.contains(key)) {//昵称
                                            if (!TextUtils.isEmpty(member.group_card)) {
                                                searchMember.name = member.group_card + "(" + personData.nick_name + ")";
                                            } else {
                                                searchMember.name = personData.nick_name;
                                            }
                                            search.searchData = searchMember;
                                            if (!addClass) {
                                                circles.add(search);
                                            }
                                            break;//一个就够了
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                //学校
                final List<SearchData> schools = new ArrayList<>();
                // Each school yields at most one entry with idtype 0, whose searchData points to
                // one matched department, teacher or class chain.
                if(schoolArray != null){
                    int num = schoolArray.size();
                    // Labelled so a hit found deep inside departments or teachers can move
                    // straight on to the next school.
                    mainSchoolLoop:for(int index = 0;index < num;index++){
                        t_school school = (t_school) schoolArray.valueAt(index);
                        SearchData searchSchool = new SearchData();
                        searchSchool.id = school.school_id;
                        searchSchool.name = school.school_name;
                        searchSchool.idtype = 0;
                        // addSchool tracks whether searchSchool is already in the list; the name
                        // match alone adds it without any child.
                        boolean addSchool = false;
                        if(!TextUtils.isEmpty(school.school_name) && school.school_name.contains(key)){//名称匹配成功
                            schools.add(searchSchool);
                            addSchool = true;
                        }
                        //各部门也查下
                        if(schoolGroupArray != null){
                            // The department map for this school comes from the snapshot keyed by
                            // school_id; each department is an entry with idtype 2.
                            SparseArray<t_tgroup> schoolGroups = (SparseArray<t_tgroup>) schoolGroupArray.get(school.school_id,null);
                            if(schoolGroups != null){
                                int gnum = schoolGroups.size();
                                for(int gindex = 0;gindex<gnum;gindex++){
                                    t_tgroup schoolgroup = schoolGroups.valueAt(gindex);
                                    boolean addGroup = false;
                                    SearchData searchGroup = new SearchData();
                                    searchGroup.id = schoolgroup.teacher_group_id;
                                    searchGroup.name = schoolgroup.name;
                                    searchGroup.idtype = 2;
                                    // A department name match is recorded under the school but the
                                    // school is not finished yet, so a matching teacher in the
                                    // same department can still replace it.
                                    if(!TextUtils.isEmpty(schoolgroup.name) && schoolgroup.name.contains(key)){//名称匹配成功
                                        searchSchool.searchData = searchGroup;
                                        addGroup = true;
                                        if(!addSchool){
                                            schools.add(searchSchool);
                                            addSchool = true;//没有重复其他老师项
                                        }
                                    }

                                    // Department teachers are looked up by teacher_group_id; only
                                    // real_name is tested, and a teacher with null PersonData
                                    // cannot match here.
                                    if(schoolGroupTeachers != null){
                                        LongSparseArray<t_member> gTeachers = (LongSparseArray<t_member>) schoolGroupTeachers.get(schoolgroup.teacher_group_id,null);
                                        if(gTeachers != null){
                                            int gtnum = gTeachers.size();
                                            for(int gtindex = 0;gtindex<gtnum;gtindex++){
                                                t_member gteacher = gTeachers.valueAt(gtindex);
                                                SearchData searchGTeacher = new SearchData();
                                                searchGTeacher.id = gteacher.uid;
                                                // The label is the real name when PersonData exists,
                                                // otherwise the member's show name.
                                                searchGTeacher.name = gteacher.getPersonData() == null?gteacher.getShowName():gteacher.getPersonData().real_name;
                                                searchGTeacher.idtype = 3;
                                                //真实姓名
                                                if(gteacher.getPersonData() != null && !TextUtils.isEmpty(gteacher.getPersonData().real_name)
                                                        && gteacher.getPersonData().real_name.contains(key)){//老师匹配成功
                                                    searchGroup.searchData = searchGTeacher;
                                                    searchSchool.searchData = searchGroup;
                                                    if(!addSchool){
                                                        schools.add(searchSchool);
                                                    }
                                                    // A teacher hit overwrites any department-name hit
                                                    // and moves to the next school; addSchool is not
                                                    // needed since the school is left.
                                                    continue mainSchoolLoop;//一个老师就够了
                                                }
                                            }
                                        }
                                    }

                                    // A department whose name matched still ends the school once
                                    // its teachers are checked, so later departments, teachers and
                                    // classes of that school are not searched.
                                    if(addGroup){
                                        continue mainSchoolLoop;
                                    }
                                }
                            }
                        }
                        //各老师也查下
                        if(schoolTeachers != null){
                            // Reached only when no department matched; teachers are taken from the
                            // school's own teacher map and matched on their show name.
                            LongSparseArray<t_member> teachers = (LongSparseArray<t_member>) schoolTeachers.get(school.school_id,null);
                            if(teachers != null){
                                int lnum = teachers.size();
                                for(int lindex = 0;lindex<lnum;lindex++){
                                    t_member gteacher = teachers.valueAt(lindex);
                                    SearchData searchGTeacher = new SearchData();
                                    searchGTeacher.id = gteacher.uid;
                                    searchGTeacher.name = gteacher.getShowName();
                                    searchGTeacher.idtype = 3;
                                    //显示名称
                                    if(!TextUtils.isEmpty(searchGTeacher.name) && searchGTeacher.name.contains(key)){//老师匹配成功
                                        // The teacher sits directly under the school with no
                                        // department level, unlike the department-teacher chain
                                        // above.
                                        searchSchool.searchData = searchGTeacher;
                                        if(!addSchool){
                                            schools.add(searchSchool);
                                            addSchool = true;//没有重复其他老师项
                                        }
                                        // The first teacher whose show name contains the key ends
                                        // this school.
                                        continue mainSchoolLoop;//一个老师就够了
                                    }
                                }
                            }
                        }
                        //再查下班级
                        if(schoolclassData != null){
                            // The whole class snapshot is scanned for each school and filtered by
                            // school_id, so the cost grows with schools times classes.
                            int cnum = schoolclassData.size();
                            classLoop:
                            for(int cindex = 0;cindex<cnum;cindex++){
                                t_class sclass = (t_class) schoolclassData.valueAt(cindex);
                                // Classes of other schools are skipped by this comparison; a class
                                // matches by class_name or class_remark.
                                if(sclass.school_id == school.school_id){//当前班级属于当前学校
                                    SearchData searchclass = new SearchData();
                                    searchclass.id = sclass.class_id;
                                    searchclass.name = sclass.getClassName();
                                    searchclass.idtype = 1;//班级id
                                    boolean addclass = false;
                                    //名称备注
                                    if((!TextUtils.isEmpty(sclass.class_name) && sclass.class_name.contains(key))
                                        ||(!TextUtils.isEmpty(sclass.class_remark) && sclass.class_remark.contains(key))){//班级匹配成功
                                        // A class match is stored under the school but the scan
                                        // goes on through this class's members, which may deepen
                                        // the chain.
                                        searchSchool.searchData = searchclass;
                                        addclass = true;
                                        if(!addSchool){
                                            schools.add(searchSchool);
                                            addSchool = true;//没有重复其他老师项
                                        }
                                    }
                                    //再查老师
                                    if(schoolClassMembers != null){
                                        // Members of the class are looked up by class_id in the
                                        // class-member snapshot; only real_name is compared.
                                        LongSparseArray<t_member> lesson_class_users = (LongSparseArray<t_member>) schoolClassMembers.get(sclass.class_id,null);
                                        if(lesson_class_users != null){
                                            int uNum = lesson_class_users.size();
                                            for(int uIndex = 0;uIndex < uNum;uIndex++){
                                                t_member classMember = lesson_class_users.valueAt(uIndex);
                                                SearchData searchMember = new SearchData();
                                                searchMember.id = classMember.uid;//老师uid
                                                // The label is the real name when PersonData exists,
                                                // otherwise the show name.
                                                searchMember.name = classMember.getPersonData() == null?classMember.getShowName():classMember.getPersonData().real_name;
                                                searchMember.idtype = 3;
                                                boolean addTeacher = false;
                                                //真实姓名
                                                if(classMember.getPersonData() != null && !TextUtils.isEmpty(classMember.getPersonData().real_name)
                                                        && classMember.getPersonData().real_name.contains(key)){//老师匹配成功
                                                    //不考虑昵称
                                                    searchclass.searchData = searchMember;
                                                    searchSchool.searchData = searchclass;
                                                    if(!addSchool){
                                                        schools.add(searchSchool);
                                                        addSchool = true;//没有重复其他老师项
                                                    }
                                                    addTeacher = true;//有老师匹配成功就行，其他老师就不查了
                                                }

                                                //处理老师关联的家长
                                                List<ChildClassData> pareList = DBCacheImpl.getClassParentChildren(classMember.class_group_id, classMember.uid);
                                                // Unlike the class search above, children are
                                                // checked for every member here, whether or not the
                                                // member is a student or matched.
                                                if(pareList != null && !pareList.isEmpty()){
                                                    for(ChildClassData pare:pareList){
                                                        SearchData searchParent = new SearchData();
                                                        searchParent.id = pare.uid_child;//孩子uid
                                                        searchParent.name = pare.real_name;
                                                        searchParent.idtype = 3;
                                                        // A child's real_name match builds school, class,
                                                        // member and child in one chain and overwrites any
                                                        // earlier class-level hit.
                                                        if(!TextUtils.isEmpty(pare.real_name) && pare.real_name.contains(key)){//孩子匹配成功
                                                            searchMember.searchData = searchParent;
                                                            searchclass.searchData = searchMember;
                                                            searchSchool.searchData = searchclass;
                                                            if(!addSchool){
                                                                schools.add(searchSchool);
                                                                addSchool = true;//没有重复其他老师项
                                                            }
                                                            // Leaving classLoop ends the class scan for this
                                                            // school, which is also the school's last step.
                                                            break classLoop;//有孩子匹配成功就行，其他班级就不查了
                                                        }
                                                    }
                                                    // A matched member with no matching child still
                                                    // shows its first child, mirroring the class search.
                                                    if(addTeacher){//老师匹配但孩子未匹配，默认显示第一个孩子
                                                        ChildClassData pare = pareList.get(0);
                                                        SearchData searchParent = new SearchData();
                                                        searchParent.id = pare.uid_child;//孩子uid
                                                        searchParent.name = pare.real_name;
                                                        searchParent.idtype = 3;
                                                        searchMember.searchData = searchParent;
                                                    }
                                                }

                                                // The first matching member ends the class scan for
                                                // this school.
                                                if(addTeacher){
                                                    break classLoop; //有老师匹配成功就行，其他班级就不查了
                                                }
                                            }
                                        }
                                    }

                                    // A class matched by name whose members gave no hit still
                                    // stops the scan, so only one class is shown per school.
                                    if(addclass){
                                        break;//只显示一个班级
                                    }
                                }
                            }
                        }
                    }
                }

                //检索完成，返回主线程
                Handler mainHandler = new Handler(context.getMainLooper());
                // The post runs the publish step on the main thread, so the static lists and
                // listener calls are only touched from there on this path.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stale results are dropped: typing "ab" then "abc" starts two threads,
                        // and when the "ab" thread posts, "ab" does not equal "abc" so nothing
                        // changes; a key that differs only in letter case still counts as current.
                        if(key.equalsIgnoreCase(searchKey)){
                            // The five lists are replaced together before listeners run, so a
                            // listener reading them sees one consistent search.
                            friendSearch = friends;
                            classSearch = classes;
                            groupSearch = groups;
                            circleSearch = circles;
                            schoolSearch = schools;
                            // Each listener gets the key whose results were just stored.
                            if(searchListeners != null){
                                for(final onSearchListener lis:searchListeners){
                                    lis.result(key);
                                }
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Implemented by callers to learn when results change; result(null) means the lists were
     * cleared, a key means new lists were stored for that key.
     */
    public interface onSearchListener{
        void result(String key);
    }

    /**
     * 学校联系人搜索，包括老师搜索+班级搜索+部门搜索，只针对单个学校切没有数量限制
     */
    public static void searchSchoolTotal(int schoolId,String key, Context context,boolean searchTotal){
        // With searchTotal set, search() runs too and also sets searchKey to this key, so
        // listeners may be called once for the global results and once for the school results.
        if(searchTotal){
            search(key,context);
        }else{
            // Without searchTotal only the key is recorded, which still makes any running search
            // for an older key discard its results.
            searchKey = key;
        }
        // An empty key clears only the three school lists here; with searchTotal set, search() has
        // already cleared its own lists and called listeners with null, so they get null twice.
        if(TextUtils.isEmpty(key)){
            if(schoolsearchContacts != null){
                schoolsearchContacts.clear();
                schoolsearchContacts = null;
            }
            if(schoolsearchClass != null){
                schoolsearchClass.clear();
                schoolsearchClass = null;
            }
            if(schoolsearchGroup != null){
                schoolsearchGroup.clear();
                schoolsearchGroup = null;
            }
            if(searchListeners != null){
                for(final onSearchListener lis:searchListeners){
                    lis.result(null);
                }
            }
            return;
        }

        // Only this school's teacher map is cloned; when the cache has no entry for the school,
        // the teacher step is skipped.
        final LongSparseArray<t_member> schoolTeachers = DBCache.schoolTeachers==null||DBCache.schoolTeachers.get(schoolId,null)==null?null:DBCache.schoolTeachers.get(schoolId,null).clone();//学校老师列表
        // The class-member and department-teacher snapshots are full clones because they are keyed
        // by class id and department id, not by school.
        final SparseArray schoolClassMembers = DBCache.schoolClassMembers == null?null:DBCache.schoolClassMembers.clone();//学校班级老师列表
        final SparseArray schoolGroupArray = DBCache.schoolGroupArray==null||DBCache.schoolGroupArray.get(schoolId,null)==null?null:DBCache.schoolGroupArray.get(schoolId,null).clone();//学校部门列表
        final SparseArray schoolGroupTeachers = DBCache.schoolGroupTeachers == null?null:DBCache.schoolGroupTeachers.clone();//学校部门老师列表
        // Classes of the chosen school are copied into a new map keyed by class_id before the
        // thread starts, so the worker never touches DBCache.schoolclassData.
        SparseArray clazz = new SparseArray();
        //学校班级列表
        if(DBCache.schoolclassData != null){
            for(int cindex = 0;cindex<DBCache.schoolclassData.size();cindex++){
                t_class sclass = DBCache.schoolclassData.valueAt(cindex);
                if(sclass.school_id == schoolId){
                    clazz.put(sclass.class_id,sclass);
                }
            }
        }
        // Cloning the freshly built map leaves the worker with its own shallow copy.
        final SparseArray schoolclassData = clazz.clone();//学校班级列表
        // As in search(), matching runs on a new thread and results come back through the main
        // looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //老师显示层级：小组名称+老师名称
                final List<SearchData> contacts = new ArrayList<>();
                // Holds uids already added as department teachers, so a teacher in several
                // departments is listed once and is not repeated by the school-teacher step.
                final Set teachers = new HashSet();
                final List<SearchData> groups = new ArrayList<>();
                //各部门也查下
                if(schoolGroupArray != null){
                    int gnum = schoolGroupArray.size();
                    for(int gindex = 0;gindex<gnum;gindex++){
                        t_tgroup schoolgroup = (t_tgroup) schoolGroupArray.valueAt(gindex);
                        SearchData searchGroup = new SearchData();
                        searchGroup.id = schoolgroup.teacher_group_id;
                        searchGroup.name = schoolgroup.name;
                        searchGroup.idtype = 2;
                        // Department name matches go to their own list; a department with no name
                        // match can still yield teacher contacts below.
                        if(!TextUtils.isEmpty(schoolgroup.name) && schoolgroup.name.contains(key)){//名称匹配成功
                            groups.add(searchGroup);
                        }
                        if(schoolGroupTeachers != null){
                            LongSparseArray<t_member> gTeachers = (LongSparseArray<t_member>) schoolGroupTeachers.get(schoolgroup.teacher_group_id,null);
                            if(gTeachers != null){
                                int gtnum = gTeachers.size();
                                for(int gtindex = 0;gtindex<gtnum;gtindex++){
                                    t_member gteacher = gTeachers.valueAt(gtindex);
                                    // A uid already recorded is skipped before building its entry.
                                    if(teachers.contains(gteacher.uid)){//避免相同
                                        continue;
                                    }
                                    SearchData searchGTeacher = new SearchData();
                                    searchGTeacher.id = gteacher.uid;
                                    searchGTeacher.name = gteacher.getPersonData()==null?gteacher.getShowName():gteacher.getPersonData().real_name;
                                    searchGTeacher.idtype = 3;
                                    //真实姓名
                                    if(gteacher.getPersonData() != null && !TextUtils.isEmpty(gteacher.getPersonData().real_name)
                                            && gteacher.getPersonData().real_name.contains(key)){//老师匹配成功
                                        searchGTeacher.name = gteacher.getPersonData().real_name;
                                        // Each matched teacher gets its own copy of the department
                                        // entry, since one SearchData can point to only one child.
                                        SearchData groupCopy = searchGroup.copy();
                                        groupCopy.searchData = searchGTeacher;
                                        contacts.add(groupCopy);
                                        // Recording the uid after adding keeps later departments
                                        // and the school-teacher step from listing the same
                                        // teacher again.
                                        teachers.add(gteacher.uid);
                                    }
                                }
                            }
                        }
                    }
                }
                //各老师也查下，但是这里要注意上面添加过的老师就无需添加了
                if(schoolTeachers != null){
                    // School teachers are matched on their show name; those already listed under a
                    // department are skipped, and the set is not updated here.
                    int lnum = schoolTeachers.size();
                    for(int lindex = 0;lindex<lnum;lindex++){
                        t_member gteacher = schoolTeachers.valueAt(lindex);
                        if(teachers.contains(gteacher.uid)){//避免相同
                            continue;
                        }
                        SearchData searchGTeacher = new SearchData();
                        searchGTeacher.id = gteacher.uid;
                        searchGTeacher.name = gteacher.getShowName();
                        searchGTeacher.idtype = 3;
                        //显示名称
                        if(!TextUtils.isEmpty(searchGTeacher.name) && searchGTeacher.name.contains(key)){//老师匹配成功
                            // These contacts have no department level above them, unlike the
                            // entries added from departments.
                            contacts.add(searchGTeacher);
                        }
                    }
                }

                //查下班级
                final List<SearchData> classes = new ArrayList<>();
                // Every class in the school snapshot is tested; class hits go to classes, while
                // member and child hits go to contacts.
                if(schoolclassData != null){
                    int cnum = schoolclassData.size();
                    for(int cindex = 0;cindex<cnum;cindex++){
                        t_class sclass = (t_class) schoolclassData.valueAt(cindex);
                        SearchData searchclass = new SearchData();
                        searchclass.id = sclass.class_id;
                        searchclass.name = sclass.getClassName();
                        searchclass.idtype = 1;//班级id
                        //名称备注
                        if(!TextUtils.isEmpty(sclass.class_name) && sclass.class_name.contains(key)){//班级匹配成功
                            // Name is tested before remark; a class enters the classes list once
                            // even when both match.
                            classes.add(searchclass);
                        }else if(!TextUtils.isEmpty(sclass.class_remark) && sclass.class_remark.contains(key)){//班级匹配成功
                            classes.add(searchclass);
                        }
                        //再查老师
                        if(schoolClassMembers != null){
                            // Members are matched on real_name only; the class-member entries are
                            // not checked against the teachers set, so a teacher may appear once
                            // per class in addition to a department entry.
                            LongSparseArray<t_member> lesson_class_users = (LongSparseArray<t_member>) schoolClassMembers.get(sclass.class_id,null);
                            if(lesson_class_users != null){
                                int uNum = lesson_class_users.size();
                                for(int uIndex = 0;uIndex < uNum;uIndex++){
                                    t_member classMember = lesson_class_users.valueAt(uIndex);
                                    SearchData searchMember = new SearchData();
                                    searchMember.id = classMember.uid;//老师uid
                                    searchMember.idtype = 3;
                                    //真实姓名
                                    if(classMember.getPersonData() != null && !TextUtils.isEmpty(classMember.getPersonData().real_name)
                                            && classMember.getPersonData().real_name.contains(key)){//老师匹配成功
                                        //不考虑昵称
                                        searchMember.name = classMember.getPersonData().real_name;
                                        // A fresh class copy per matched member lets several
                                        // members of the same class each appear as their own
                                        // contact.
                                        SearchData classCopy = searchclass.copy();
                                        classCopy.searchData = searchMember;
                                        // The member's child line becomes the joined children
                                        // names from addchildren when there are any.
                                        addchildren(searchMember,classMember);
                                        contacts.add(classCopy);//多个相同班级的老师
                                        // A member matched by name skips the child search below.
                                        continue;//老师移动到子项中
                                    }

                                    //处理老师关联的家长
                                    List<ChildClassData> pareList = DBCacheImpl.getClassParentChildren(classMember.class_group_id, classMember.uid);
                                    // For members that did not match, their linked children in the
                                    // class are searched by real_name.
                                    if(pareList != null && !pareList.isEmpty()){
                                        for(ChildClassData pare:pareList){
                                            SearchData searchParent = new SearchData();
                                            searchParent.id = pare.uid_child;//孩子uid
                                            searchParent.name = pare.real_name;
                                            searchParent.idtype = 3;
                                            // A child hit needs the member's PersonData because
                                            // the contact is labelled with the member's real name.
                                            if(classMember.getPersonData() != null && !TextUtils.isEmpty(pare.real_name) && pare.real_name.contains(key)){//孩子匹配成功
                                                //不考虑昵称
                                                searchMember.name = classMember.getPersonData().real_name;
                                                SearchData classCopy = searchclass.copy();
                                                classCopy.searchData = searchMember;
                                                searchMember.searchData = searchParent;//建立子二级
                                                contacts.add(classCopy);//多个相同班级的老师
                                                // Only the first matching child is attached, so each
                                                // member adds at most one child-based contact per
                                                // class.
                                                break;//有孩子匹配成功就行，其他孩子就不查了
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                //检索完成，返回主线程
                Handler mainHandler = new Handler(context.getMainLooper());
                // Publishing happens on the main thread with the same staleness rule as search().
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The three school lists are replaced only when this key is still current,
                        // ignoring case; otherwise results are dropped silently.
                        if(key.equalsIgnoreCase(searchKey)){
                            //赋值数据源
                            schoolsearchContacts = contacts;
                            schoolsearchClass = classes;
                            schoolsearchGroup = groups;
                            if(searchListeners != null){
                                for(final onSearchListener lis:searchListeners){
                                    lis.result(key);
                                }
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Attaches the children names string from DBCacheImpl for this member's class_group_id and uid
     * as a child SearchData that carries only a name.
     */
    private static void addchildren(SearchData searchMember,t_member classMember){
        String childrens = DBCacheImpl.getClassParentChildrenNames(classMember.class_group_id, classMember.uid);
        // An empty or null string leaves the member without a child line, so its searchData stays
        // unset.
        if(!TextUtils.isEmpty(childrens)){
            SearchData schilCount = new SearchData();
            schilCount.name = childrens;
            searchMember.searchData = schilCount;
        }
    }
}
