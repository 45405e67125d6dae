/*
 * Keeps the membership of classes, circles and groups in sync between the server, the local
 * database and the static maps in DBCache. The type argument is passed through every method: 0
 * means class, 1 circle and 2 group. The init methods read what is already stored and publish it
 * to DBCache, then fire a change event. requestMembers sends each id with its held version over
 * TCP and gets changes back either inline or as a zip download. parseJson streams those changes
 * into lists, writes them on DBUtils.DB_THREAD, then mirrors them into DBCache on the main thread
 * and reports the init state. In this file, DBCache is only changed inside runnables posted to the
 * main looper.
 */
package garneRio.EduYunClient.support.db.dbdata.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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

import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.init.DataInit;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassData;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.util.ZipUtils;

/**
 * Static helpers only; no instance state is kept, and everything shared lives in DBCache.
 */
public class MemberImpl {

    /**
     * Joins the class ids into a comma list, so ids 5 and 9 give "5,9". The early return on a null
     * or empty list also keeps deleteCharAt from running on an empty builder, where it would
     * throw.
     */
    public static void initClassMember(Context context, long uid, List<ClassData> datas) {
        if (datas == null || datas.isEmpty())
            return;
        StringBuilder builder = new StringBuilder();
        for (ClassData data : datas) {
            builder.append(data.class_id);
            builder.append(',');
        }
        builder.deleteCharAt(builder.length() - 1);
        initClassMemberBase(context, uid, builder, 0);
    }

    /**
     * Same as initClassMember, but for circles: it reads CircleData.class_id and passes type 1, so
     * the CIRCLE_MEMBER change event fires at the end.
     */
    public static void initCircleMember(Context context, long uid, List<CircleData> datas) {
        if (datas == null || datas.isEmpty())
            return;
        StringBuilder builder = new StringBuilder();
        for (CircleData data : datas) {
            builder.append(data.class_id);
            builder.append(',');
        }
        builder.deleteCharAt(builder.length() - 1);
        initClassMemberBase(context, uid, builder, 1);
    }

    /**
     * Same join for groups; type 2 makes initClassMemberBase fire the GROUP_MEMBER change event.
     */
    public static void initGroupMember(Context context, long uid, List<GroupData> datas) {
        if (datas == null || datas.isEmpty())
            return;
        StringBuilder builder = new StringBuilder();
        for (GroupData data : datas) {
            builder.append(data.class_id);
            builder.append(',');
        }
        builder.deleteCharAt(builder.length() - 1);
        initClassMemberBase(context, uid, builder, 2);
    }

    /**
     * Does its database reads on the calling thread and hands only the finished results to the
     * main thread. Parent links are loaded first, through initClassChildren, which posts its own
     * runnable. The builder argument is then reused to hold the member uids.
     */
    private static void initClassMemberBase(Context context, long uid, StringBuilder builder, int type) {
        //读取班级中学生的父母
        initClassChildren(context, builder);

        //读取群成员
        if (!TextUtils.isEmpty(builder)) {
            // MemberDBImpl is created for this user uid, and the comma list of group ids selects
            // which member rows are returned.
            MemberDBImpl memberDBImpl = new MemberDBImpl(context, uid);
            final List<MemberData> members = memberDBImpl.getMembers(builder);
            // Groups members by class_id and then by member uid, so each class maps to its own
            // uid-keyed member table.
            final SparseArray<LongSparseArray<MemberData>> arrays = new SparseArray<>();
            // A fresh builder replaces the id list and now collects member uids for the person
            // lookup. If there are no members it stays empty.
            builder = new StringBuilder();
            if (members != null && !members.isEmpty()) {
                for (MemberData data : members) {
                    builder.append(data.uid);
                    builder.append(',');
                }
                // Only reached when at least one member was appended, so dropping the last
                // trailing comma is safe here.
                builder.deleteCharAt(builder.length() - 1);
                for (MemberData data : members) {
                    LongSparseArray<MemberData> labelArray = arrays.get(data.class_id, null);
                    if (labelArray == null) {
                        labelArray = new LongSparseArray<>();
                        arrays.put(data.class_id, labelArray);
                    }
                    labelArray.put(data.uid, data);
                }
            }

            //读取p_person中的群成员信息
            final List<PersonData> personDatas = new PersonDBImpl(context).getPersonDatas(builder);
            // DBCache is only changed on the main thread, so the grouped results are posted rather
            // than applied here.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Each loaded class replaces its whole entry in groupMembers. Classes that
                    // were not part of this load keep their earlier member tables.
                    if (DBCache.groupMembers == null)
                        DBCache.groupMembers = new SparseArray<>();
                    for (int i = 0; i < arrays.size(); i++) {
                        DBCache.groupMembers.put(arrays.keyAt(i), arrays.valueAt(i));
                    }
                    if (DBCache.personDataArray == null)
                        DBCache.personDataArray = new LongSparseArray<>();
                    // Person records are merged by uid; an existing entry for the same uid is
                    // overwritten.
                    for (PersonData personData : personDatas) {
                        DBCache.personDataArray.put(personData.uid, personData);
                    }
                    // Type 3 shares the class event with type 0. Any type other than 0 to 3
                    // updates the cache without firing an event.
                    switch (type) {
                        case 0:
                        case 3:
                            DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_CLASS_MEMBER);
                            break;
                        case 1:
                            DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_CIRCLE_MEMBER);
                            break;
                        case 2:
                            DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_GROUP_MEMBER);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Builds the nested map class_id, then parent uid, then child uid, pointing to the
     * ChildClassData record. It adds to existing entries and never clears them, so links removed
     * elsewhere stay until parseJson clears that parent.
     */
    public static void initClassChildren(Context context, StringBuilder builder) {
        if (!TextUtils.isEmpty(builder)) {//读取班级中的学生家长信息
            // The read runs on the caller's thread. Only a non-empty result is posted.
            final List<ChildClassData> list = new ChildClassDataDBImpl(context).get(builder);
            if (list != null && !list.isEmpty()) {
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (DBCache.classChildrenArray == null) {
                            DBCache.classChildrenArray = new SparseArray<>();
                        }
                        for (ChildClassData data : list) {
                            LongSparseArray<LongSparseArray<ChildClassData>> children_map = DBCache.classChildrenArray.get(data.class_id, null);
                            if (children_map == null) {
                                children_map = new LongSparseArray<>();
                                DBCache.classChildrenArray.put(data.class_id, children_map);
                            }
                            LongSparseArray<ChildClassData> children = children_map.get(data.uid_parent, null);
                            if (children == null) {
                                children = new LongSparseArray<>();
                                children_map.put(data.uid_parent, children);
                            }
                            children.put(data.uid_child, data);
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks the server for membership changes since the versions the client holds. The request body
     * looks like {"classes":[{"class_id":5,"version":3}]}, using oldversion. newversion is written
     * to the database only after parseJson applies the changes. Every failure path ends in
     * DATA_INIT_FAILED for the same type.
     */
    static void requestMembers(Context context, final long uid, final List<ClassMemeberOption> options, final int type) {
        if (options == null || options.isEmpty())
            return;
        try {
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();
            for (ClassMemeberOption option : options) {
                JSONObject object = new JSONObject();
                object.put("class_id", option.class_id);
                object.put("version", option.oldversion);
                array.put(object);
            }
            json.put("classes", array);
            int sub_action;
            // Groups use sub-action 34; classes, circles and any other type use 22. The main
            // action is always 22.
            switch (type){
                case 2:
                    sub_action = 34;
                    break;
                case 0:
                case 1:
                default:
                    sub_action = 22;
            }
            // The listener captures options, uid and type, so the reply is parsed against the same
            // id list that was sent.
            HostImpl.getHostInterface(context).startTcp(22, sub_action, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // A failed TCP result skips parsing entirely and reports failure.
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // Only trans_type 1 (changes inline in the reply) and trans_type 2 (a
                            // zip to download) are handled. A missing field defaults to 0 and
                            // counts as a failure.
                            int trans_type = json.optInt("trans_type", 0);
                            if (trans_type == 1) {
                                //直接返回的有传
                                parseJsonString(context, options, uid, result.getContent(), type);
                            } else if (trans_type == 2) {
                                //返回的地址，需要下载
                                if (json.isNull("zip_url")) {
                                    // A null zip_url gives nothing to download.
                                    initStateChange(context, type, DataInit.DATA_INIT_FAILED);
                                } else {
                                    String zipUrl = json.optString("zip_url");
                                    // The download blocks inside the listener. An empty returned
                                    // path means the download failed.
                                    String zipPath = FileTools.downFile(zipUrl, FileTools.getDownFileName(context, zipUrl));
                                    // Without a local zip there is nothing to unpack, so the init
                                    // is marked failed.
                                    if (TextUtils.isEmpty(zipPath)) {
                                        initStateChange(context, type, DataInit.DATA_INIT_FAILED);
                                    } else {
                                        try {
                                            // Prefixing "a" to the URL gives the unpacked JSON a
                                            // different local name from the zip, so the unpack
                                            // target does not collide with the zip itself.
                                            String jsonPath = FileTools.getDownFileName(context, "a" + zipUrl);
                                            ZipUtils.unpack(zipPath, jsonPath);
                                            (new File(zipPath)).delete();
                                            // The zip is deleted before parsing, since only the
                                            // unpacked JSON is read from here on.
                                            File jsonFile = new File(jsonPath);
                                            // parseJson closes its reader, and so the file stream,
                                            // before returning. The database work afterwards uses
                                            // lists held in memory, so the JSON file can be
                                            // deleted straight after.
                                            parseJsonFile(context, options, uid, jsonFile, type);
                                            // Deletion runs only when parsing did not throw. On an
                                            // IOException the unpacked file is left in place.
                                            jsonFile.delete();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            initStateChange(context, type, DataInit.DATA_INIT_FAILED);
                                        }
                                    }
                                }
                            } else {
                                initStateChange(context, type, DataInit.DATA_INIT_FAILED);
                            }
                        } catch (Exception e) {
                            // This catch covers a malformed reply body and any unchecked error
                            // thrown by the parse or download path.
                            e.printStackTrace();
                            initStateChange(context, type, DataInit.DATA_INIT_FAILED);
                        }
                    } else {
                        initStateChange(context, type, DataInit.DATA_INIT_FAILED);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            initStateChange(context, type, DataInit.DATA_INIT_FAILED);
        }
    }

    /**
     * getBytes uses the platform default charset, which on Android is UTF-8, matching the UTF-8
     * reader that parseJson opens.
     */
    private static void parseJsonString(Context context, List<ClassMemeberOption> options, long uid, String josn, int type) throws IOException {
        InputStream stream = new ByteArrayInputStream(josn.getBytes());
        parseJson(context, options, uid, stream, type);
    }

    /**
     * The stream opened here is closed by parseJson when it finishes reading normally.
     */
    private static void parseJsonFile(Context context, List<ClassMemeberOption> options, long uid, File file, int type) throws IOException {
        InputStream stream = new FileInputStream(file);
        parseJson(context, options, uid, stream, type);
    }

    /**
     * Streams the reply rather than building a full tree, which keeps large zip payloads out of
     * memory. The top-level key that is read depends on type: types 0 and 1 read childs_changes
     * and grow_up_changes, type 2 reads group_member_changes, and every other key is skipped.
     */
    private static void parseJson(final Context mContext, final List<ClassMemeberOption> options, final long uid, InputStream stream, final int type) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(stream, "UTF-8"));
        final List<MemberData> updates = new ArrayList<>();
        final List<MemberData> deletes = new ArrayList<>();
        final LongSparseArray<PersonData> pArray = new LongSparseArray<>();
        final List<ChildClassData> classDatas = new ArrayList<>();
        // Deduplicates parent uids, so parents 7, 7 and 8 give tmp "7,8". That list drives the
        // database delete of old parent links.
        Set<Long> set = new HashSet<>();
        StringBuilder tmp = new StringBuilder();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A null value is skipped, so a null array means no changes of that kind.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (type) {
                case 0:
                case 1:
                    switch (name) {
                        case "childs_changes":
                            //学生家长信息更改
                            reader.beginArray();
                            while (reader.hasNext()) {
                                ChildClassData classData = new ChildClassData();
                                jsonChild(reader, classData);
                                // Rows missing a class_id or a child uid keep the default 0 and
                                // are dropped, since they cannot be keyed.
                                if (classData.class_id != 0 && classData.uid_child != 0) {
                                    if (set.add(classData.uid_parent)) {
                                        tmp.append(classData.uid_parent);
                                        tmp.append(',');
                                    }
                                    classDatas.add(classData);
                                }
                            }
                            reader.endArray();
                            break;
                        case "grow_up_changes":
                            //班级成员更改
                            reader.beginArray();
                            while (reader.hasNext()) {
                                MemberData data = new MemberData();
                                PersonData person = new PersonData();
                                // change_mode 2 marks a removal. Any other value, including a
                                // missing field, which reads as 0, is treated as an add or update.
                                int change_mode = jsonMember(reader, data, person);
                                if (data.class_id != 0 && data.uid != 0) {
                                    if (change_mode == 2) {
                                        deletes.add(data);
                                    } else {
                                        updates.add(data);
                                    }
                                    // The person record is kept even for deleted members. It is
                                    // keyed by uid, so a later row for the same uid overwrites an
                                    // earlier one.
                                    pArray.put(person.uid, person);
                                }

                            }
                            reader.endArray();
                            break;
                        default:
                            reader.skipValue();
                    }
                    break;
                case 2:
                    if ("group_member_changes".equals(name)) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            MemberData data = new MemberData();
                            PersonData person = new PersonData();
                            int change_mode = jsonMember(reader, data, person);
                            if (data.class_id != 0 && data.uid != 0) {
                                if (change_mode == 2) {
                                    deletes.add(data);
                                } else {
                                    updates.add(data);
                                }
                                pArray.put(person.uid, person);
                            }
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        reader.close();
        // Removes the trailing comma only when at least one parent uid was added.
        if (tmp.length() > 0)
            tmp.deleteCharAt(tmp.length() - 1);
        final StringBuilder delParentuids = tmp;
        //删除旧的学生家长关系，插入新关系
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // The database writes run on DBUtils.DB_THREAD. The parsed lists are not changed
                // after this point, so the runnable can read them without copying.
                ChildClassDataDBImpl childImpl = new ChildClassDataDBImpl(mContext);
                StringBuilder builder = new StringBuilder();
                for (ClassMemeberOption option : options) {
                    builder.append(option.class_id);
                    builder.append(',');
                }
                // options is never empty here, because requestMembers returns early on an empty
                // list. So the list has at least one id and the trailing comma exists.
                builder.deleteCharAt(builder.length() - 1);
                // Old links for these parents in these classes are deleted before the new ones are
                // written. Doing it in the other order would delete the rows that were just
                // inserted.
                childImpl.deleteChild(builder, delParentuids);
                childImpl.replace(classDatas);

                //修改成员数据库
                MemberDBImpl memberDBImpl = new MemberDBImpl(mContext, uid);
                // delete runs after replace, so a member that appears in both lists ends up
                // removed.
                memberDBImpl.replace(updates);
                memberDBImpl.delete(deletes);
                PersonDBImpl personDB = new PersonDBImpl(mContext);
                personDB.replace(pArray);
                // Stores each id's newversion after the member data is written, so the next
                // request asks only for later changes. Only the version column name is passed to
                // update.
                switch (type) {
                    case 0: {
                        //更新class version
                        List<ClassData> classDatas = new ArrayList<>();
                        for (ClassMemeberOption option : options) {
                            ClassData data = new ClassData();
                            data.class_id = option.class_id;
                            data.version = option.newversion;
                            classDatas.add(data);
                        }
                        new ClassDataDBImpl(mContext, uid).update(classDatas, new String[]{"version"});
                    }
                    break;
                    case 1: {
                        //更新圈组信息version
                        List<CircleData> circleDatas = new ArrayList<>();
                        for (ClassMemeberOption option : options) {
                            CircleData data = new CircleData();
                            data.class_id = option.class_id;
                            data.version = option.newversion;
                            circleDatas.add(data);
                        }
                        new CircleDataDBImpl(mContext, uid).update(circleDatas, new String[]{"version"});
                    }
                    break;
                    case 2: {
                        //更新群信息version
                        List<GroupData> groupDatas = new ArrayList<>();
                        for (ClassMemeberOption option : options) {
                            GroupData data = new GroupData();
                            data.class_id = option.class_id;
                            data.version = option.newversion;
                            groupDatas.add(data);
                        }
                        new GroupDataDBImpl(mContext, uid).update(groupDatas, new String[]{"version"});
                    }
                    break;
                }
                //更新内存数据
                Handler handler = new Handler(Looper.getMainLooper());
                // The cache update is posted back to the main thread after the database writes, so
                // readers on that thread see memory change only once the database matches.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Works in two passes: first it empties the child list of each parent that
                        // was touched, then it refills them all. For example, if parent 7 in class
                        // 5 had children 1 and 2 and the batch holds only (5, 7, 1), only child 1
                        // remains. Clearing and filling in one pass would erase children added
                        // earlier in the same batch for that parent.
                        if (!classDatas.isEmpty()) {
                            if (DBCache.classChildrenArray == null) {
                                DBCache.classChildrenArray = new SparseArray<>();
                            }
                            //先清空这些家长原有的关系
                            for (ChildClassData data : classDatas) {
                                LongSparseArray<LongSparseArray<ChildClassData>> children_map = DBCache.classChildrenArray.get(data.class_id, null);
                                if (children_map != null) {
                                    LongSparseArray<ChildClassData> children = children_map.get(data.uid_parent, null);
                                    if (children != null)
                                        children.clear();
                                }
                            }
                            for (ChildClassData data : classDatas) {
                                LongSparseArray<LongSparseArray<ChildClassData>> children_map = DBCache.classChildrenArray.get(data.class_id, null);
                                if (children_map == null) {
                                    children_map = new LongSparseArray<>();
                                    DBCache.classChildrenArray.put(data.class_id, children_map);
                                }
                                LongSparseArray<ChildClassData> children = children_map.get(data.uid_parent, null);
                                if (children == null) {
                                    children = new LongSparseArray<>();
                                    children_map.put(data.uid_parent, children);
                                }
                                children.put(data.uid_child, data);
                            }
                        }
                        if (DBCache.groupMembers == null) {
                            DBCache.groupMembers = new SparseArray<>();
                        }
                        // Every accepted member row also adds a person entry. So pArray is empty
                        // only when updates and deletes are both empty, and nesting the member
                        // merge here skips nothing.
                        if (pArray.size() > 0) {
                            if (DBCache.personDataArray == null) {
                                DBCache.personDataArray = new LongSparseArray<>();
                            }
                            for (int i = 0; i < pArray.size(); i++) {
                                PersonData data = pArray.valueAt(i);
                                DBCache.personDataArray.put(data.uid, data);
                            }
                            //把新的用户数据更新到内存
                            if (updates.size() > 0) {
                                for (MemberData data : updates) {
                                    LongSparseArray<MemberData> array = DBCache.groupMembers.get(data.class_id, null);
                                    if (array == null) {
                                        array = new LongSparseArray<>();
                                        DBCache.groupMembers.put(data.class_id, array);
                                    }
                                    array.put(data.uid, data);
                                }
                            }
                            // Deletes are applied after updates, matching the database order, so a
                            // uid found in both lists ends absent from memory too.
                            if (deletes.size() > 0) {
                                for (MemberData data : deletes) {
                                    LongSparseArray<MemberData> array = DBCache.groupMembers.get(data.class_id, null);
                                    if (array != null)
                                        array.remove(data.uid);
                                }
                            }
                        }
                        // Reports FINISH for the type. A type other than 0 to 2 gets no state
                        // report.
                        switch (type) {
                            case 0:
                                DBCacheImpl.InitStateChange(mContext, DataInit.TYPE_DATA_CLASS, DataInit.DATA_INIT_FINISH);
                                break;
                            case 1:
                                DBCacheImpl.InitStateChange(mContext, DataInit.TYPE_DATA_CIRCLE, DataInit.DATA_INIT_FINISH);
                                break;
                            case 2:
                                DBCacheImpl.InitStateChange(mContext, DataInit.TYPE_DATA_GROUP, DataInit.DATA_INIT_FINISH);
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Fills one parent-child link from the next JSON object and consumes it up to endObject. Null
     * and unknown keys are skipped, so absent ids stay 0 for the caller to reject.
     */
    public static void jsonChild(JsonReader reader, ChildClassData childClassData) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case "uid_child":
                    childClassData.uid_child = reader.nextLong();
                    break;
                case "class_id":
                    childClassData.class_id = reader.nextInt();
                    break;
                case "uid_parent":
                    childClassData.uid_parent = reader.nextLong();
                    break;
                case "gereach_id":
                    childClassData.gereach_id = reader.nextInt();
                    break;
                case "class_remark":
                    childClassData.class_remark = reader.nextString();
                    break;
                case "real_name":
                    childClassData.real_name = reader.nextString();
                    break;
                case "nick_name":
                    childClassData.nick_name = reader.nextString();
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Reads one member object, splitting its fields between the membership row and the person
     * profile. It returns change_mode, which is 0 when the field is absent or null.
     */
    private static int jsonMember(JsonReader reader, MemberData data, PersonData person) throws IOException {
        int change_mode = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case "change_mode":
                    change_mode = reader.nextInt();
                    break;
                case "user_identity":
                    data.user_identity = reader.nextInt();
                    break;
                case "group_card":
                    data.group_card = reader.nextString();
                    break;
                case "is_student":
                    data.is_student = reader.nextInt();
                    break;
                case "nick_name":
                    person.nick_name = reader.nextString();
                    break;
                case "real_name":
                    person.real_name = reader.nextString();
                    break;
                case "img":
                    person.img = reader.nextString();
                    break;
                case "img_thumbnail":
                    person.img_thumbnail = reader.nextString();
                    break;
                case "tel":
                    person.tel = reader.nextString();
                    break;
                case "tel_published":
                    person.tel_published = reader.nextInt();
                    break;
                case "type":
                    data.type = reader.nextInt();
                    break;
                case "uid":
                    // The same uid goes into both records, which ties the person entry in pArray
                    // to its member row.
                    person.uid = data.uid = reader.nextLong();
                    break;
                case "version":
                    data.version = reader.nextLong();
                    break;
                case "class_id":
                    data.class_id = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return change_mode;
    }

    /**
     * The report is queued on DBUtils.DB_THREAD and then posted to the main looper, so failures,
     * like successes, reach DBCacheImpl.InitStateChange on the main thread. A type outside 0 to 2
     * reports nothing.
     */
    private static void initStateChange(final Context context, final int type, final int result) {
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (type) {
                            case 0:
                                DBCacheImpl.InitStateChange(context, DataInit.TYPE_DATA_CLASS, result);
                                break;
                            case 1:
                                DBCacheImpl.InitStateChange(context, DataInit.TYPE_DATA_CIRCLE, result);
                                break;
                            case 2:
                                DBCacheImpl.InitStateChange(context, DataInit.TYPE_DATA_GROUP, result);
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * One class, circle or group to sync. oldversion is the version sent to the server, and
     * newversion is the one stored once the changes are applied.
     */
    static class ClassMemeberOption {
        public int class_id;
        public long oldversion;
        public long newversion;

        ClassMemeberOption(int class_id, long oldversion, long newversion) {
            this.class_id = class_id;
            this.oldversion = oldversion;
            this.newversion = newversion;
        }
    }
}
