/*
 * Keeps the signed-in user's friend relations and friend profiles in step between the server, the
 * local database and the in-memory LongSparseArrays in DBCache. updateFriend sends the stored
 * friend version over TCP, and the reply either carries changed records inline or points to a zip
 * holding the whole list. Both forms go through parseArray, which builds paired RelationData and
 * PersonData lists, writes them on DB_THREAD and then hands them to initRelationData to fill the
 * caches. getPersonInfo answers a single lookup from the cache, then from the database, then from
 * the server through requestPersonInfo. Every DBCache write in this class happens inside a post to
 * the main looper.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.FileTools;
import garneRio.EduYunClient.support.db.dbdata.init.DataInit;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.util.ZipUtils;

public class FriendImpl {

    //加载联系数据到内存中
    public static void initRelationData(final Context context, final List<RelationData> rList, List<PersonData> list1) {
        // Null or empty rList does nothing. When list1 is null the matching PersonData rows are
        // loaded from the database on the calling thread; otherwise list1 is used as given.
        if (rList == null || rList.isEmpty())
            return;
        final List<PersonData> personDatas = new ArrayList<>();
        if (list1 == null) {
            // Builds the uid list for the IN query: uids 5 and 8 give "5,8," and the trailing
            // comma is then dropped to leave "5,8". rList is non-empty here, so deleteCharAt
            // always has a comma to remove.
            StringBuilder sb_uid = new StringBuilder();
            for (RelationData relationData : rList) {
                sb_uid.append(relationData.uid);
                sb_uid.append(',');
            }
            sb_uid.deleteCharAt(sb_uid.length() - 1);
            List<PersonData> list = new PersonDBImpl(context).getPersonDatas(sb_uid);
            if (list != null)
                personDatas.addAll(list);
        } else
            personDatas.addAll(list1);

        // The cache arrays are created and filled only inside this post, so the writes happen on
        // the main thread like the other DBCache writes here.
        final Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (DBCache.personDataArray == null)
                    DBCache.personDataArray = new LongSparseArray<>();

                // Entries are keyed by uid, so when a uid repeats in the list the later object is
                // the one left in place.
                if (personDatas.size() > 0)
                    for (PersonData pd : personDatas)
                        DBCache.personDataArray.put(pd.uid, pd);

                if (DBCache.relationArray == null)
                    DBCache.relationArray = new LongSparseArray<>();
                for (RelationData rd : rList)
                    DBCache.relationArray.put(rd.uid, rd);
                // The change event fires once, after both arrays hold the new data.
                DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_FRIEND_DATA);
            }
        });
    }

    /**
     * Runs on DB_THREAD. The application context is captured so the background task and the TCP
     * callback hold it rather than the caller's context.
     */
    public static void updateFriend(Context context) {
        final Context mContext = context.getApplicationContext();
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                final long uid = BaseData.getInstance(mContext).uid;
                // The stored friend version is sent along with the uid, and the reply's trans_type
                // then picks the path below.
                long version = new RelationDBImpl(mContext, uid).getFriendVersion();
                try {
                    JSONObject object = new JSONObject();
                    object.put("uid", uid);
                    object.put("version", version);
                    HostImpl.getHostInterface(mContext).startTcp(22, 2, object.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult tcpResult) {
                            if (tcpResult.isSuccessed()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                                    //差异更新或全量更新
                                    int trans_type = jsonObject.optInt("trans_type", 0);
                                    if (trans_type == 1) {//差异更新
                                        parseJsonString(context, uid, tcpResult.getContent());
                                    } else if (trans_type == 2) {//全量更新
                                        if (!jsonObject.isNull("zip_url")) {
                                            String zip_url = jsonObject.optString("zip_url");
                                            // An empty path back from downFile is treated as a
                                            // failed download.
                                            String filePath = FileTools.getDownFileName(context, zip_url);
                                            filePath = FileTools.downFile(zip_url, filePath);
                                            if (TextUtils.isEmpty(filePath))
                                                initStateChange(context, DataInit.TYPE_DATA_FRIEND, DataInit.DATA_INIT_FAILED);
                                            else {
                                                try {
                                                    // The unpack target is named from "a" plus the URL
                                                    // so that it differs from the zip's own path.
                                                    String unpackPath = FileTools.getDownFileName(context, "a" + zip_url);
                                                    ZipUtils.unpack(filePath, unpackPath);
                                                    //要删除原zip文件
                                                    new File(filePath).delete();
                                                    File unpack = new File(unpackPath);
                                                    // parseJsonFile reads the whole file into lists and
                                                    // only queues the writes, so the file can be removed
                                                    // as soon as it returns.
                                                    parseJsonFile(context, uid, unpack);
                                                    //要删除解压后的文件
                                                    unpack.delete();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    initStateChange(context, DataInit.TYPE_DATA_FRIEND, DataInit.DATA_INIT_FAILED);
                                                }
                                            }

                                        } else {
                                            initStateChange(context, DataInit.TYPE_DATA_FRIEND, DataInit.DATA_INIT_FAILED);
                                        }
                                    } else {
                                        initStateChange(context, DataInit.TYPE_DATA_FRIEND, DataInit.DATA_INIT_FAILED);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    initStateChange(context, DataInit.TYPE_DATA_FRIEND, DataInit.DATA_INIT_FAILED);
                                }
                            } else {
                                initStateChange(context, DataInit.TYPE_DATA_FRIEND, DataInit.DATA_INIT_FAILED);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    initStateChange(mContext, DataInit.TYPE_DATA_FRIEND, DataInit.DATA_INIT_FAILED);
                }
            }
        });
    }

    /**
     * Streams the delta reply and hands only its changes array to parseArray, skipping keys with
     * JSON null and all other keys. If changes is missing or null, parseArray never runs and this
     * path reports no finished state.
     */
    private static void parseJsonString(Context context, long uid, String str) throws IOException {
        JsonReader jsonReader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(str.getBytes()), "UTF-8"));
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String group = jsonReader.nextName();
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.skipValue();
            } else if ("changes".equals(group)) {
                parseArray(context, uid, jsonReader);
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        jsonReader.close();
    }

    /**
     * The unpacked full-sync file holds a bare top-level array rather than an object, so it goes
     * straight to parseArray.
     */
    private static void parseJsonFile(Context context, long uid, File file) throws IOException {
        JsonReader jsonReader = new JsonReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        parseArray(context, uid, jsonReader);
        jsonReader.close();
    }


    /**
     * Parses on the calling thread and builds two lists where index i of each comes from the same
     * JSON element and shares its uid; a two-element array yields two relations and two persons.
     * All database and cache work is deferred to DB_THREAD.
     */
    private static void parseArray(final Context mContext, final long uid, JsonReader jsonReader) throws IOException {
        final List<RelationData> rList = new ArrayList<>();
        final List<PersonData> pDatas = new ArrayList<>();
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            RelationData relationData = new RelationData();
            PersonData personData = new PersonData();
            jsonFriend(jsonReader, relationData, personData);
            rList.add(relationData);
            pDatas.add(personData);
        }
        jsonReader.endArray();
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // RelationDBImpl is opened for the signed-in uid, while PersonDBImpl takes only
                // the context.
                new RelationDBImpl(mContext, uid).replace(rList);
                new PersonDBImpl(mContext).replace(pDatas);
                // Passing pDatas keeps initRelationData from reloading the same persons from the
                // database.
                FriendImpl.initRelationData(mContext, rList, pDatas);
                // The finished state is reported only after both replace calls have returned.
                initStateChange(mContext, DataInit.TYPE_DATA_FRIEND, DataInit.DATA_INIT_FINISH);
            }
        });
    }

    /**
     * Fills one relation and one person from one JSON object. Keys with JSON null and unknown keys
     * are skipped, so those fields keep their defaults. A value that nextLong, nextInt or
     * nextString cannot read throws and ends the whole parse.
     */
    private static void jsonFriend(JsonReader jsonReader, RelationData rd, PersonData pd) throws IOException {
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String group = jsonReader.nextName();
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.skipValue();
            } else {
                switch (group) {
                    case "uid_changed":
                        // uid_changed is the one key that sets both uids, which keeps the pair
                        // aligned.
                        pd.uid = rd.uid = jsonReader.nextLong();
                        break;
                    case "status":
                        rd.status = jsonReader.nextInt();
                        break;
                    case "remark":
                        rd.remark = jsonReader.nextString();
                        break;
                    case "version":
                        rd.version = jsonReader.nextLong();
                        break;
                    case "relation_time":
                        // relation_time arrives as text and goes through StringFormatUtil.getDate
                        // before setRelation_time.
                        rd.setRelation_time(StringFormatUtil.getDate(jsonReader.nextString()));
                        break;
                    //关系设置
                    case "message_allowed":
                        rd.message_allowed = jsonReader.nextInt();
                        break;
                    case "view_allowed":
                        rd.view_allowed = jsonReader.nextInt();
                        break;
                    case "mode_type":
                        rd.mode_type = jsonReader.nextInt();
                        break;
                    case "change_mode":
                        // Only change_mode 2 clears friend; any other value, such as 0 or 1, marks
                        // the relation as a friend.
                        int changeMode = jsonReader.nextInt();
                        if (changeMode == 2)
                            rd.friend = 0;
                        else
                            rd.friend = 1;
                        break;
                    //用戶設置
                    case "real_name":
                        pd.real_name = jsonReader.nextString();
                        break;
                    case "nick_name":
                        pd.nick_name = jsonReader.nextString();
                        break;
                    case "img":
                        pd.img = jsonReader.nextString();
                        break;
                    case "img_thumbnail":
                        pd.img_thumbnail = jsonReader.nextString();
                        break;
                    case "individuality_signature":
                        // individuality_signature is consumed so the reader moves past it, but it
                        // is not stored.
                        jsonReader.skipValue();
                        break;
                    case "tel":
                        pd.tel = jsonReader.nextString();
                        break;
                    case "tel_published":
                        pd.tel_published = jsonReader.nextInt();
                        break;
                    default:
                        jsonReader.skipValue();
                        break;
                }
            }
        }
        jsonReader.endObject();
    }

    /**
     * Reports a DataInit state for the given type through DBCacheImpl.InitStateChange on the main
     * looper. The call is first queued on DB_THREAD and then posted, so it never runs inline.
     */
    private static void initStateChange(final Context context, final int index, final int state) {
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                final Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DBCacheImpl.InitStateChange(context, index, state);
                    }
                });
            }
        });
    }

    /**
     * Answers in stages: the listener is called at once with the cached relation or null. Then, on
     * DB_THREAD, the database is read if the cache missed, and a server request always follows. A
     * null listener or a targetuid of 0 returns without any call.
     */
    public static void getPersonInfo(Context context, onPersonListener listener, long targetuid) {
        if (listener == null || targetuid == 0) return;
        RelationData relationData = null;
        if (DBCache.relationArray != null)
            relationData = DBCache.relationArray.get(targetuid, null);
        final boolean cached = !(relationData == null);
        // This first call runs on the caller's thread. It passes null when the uid is not cached,
        // and it always passes null for the PersonEx argument.
        listener.result(relationData, null);

        final Context mContext = context.getApplicationContext();
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // Rows found in the database are put into the cache on the main looper. The
                // listener is called again only when a relation row exists, not for a person row
                // alone.
                if (!cached) {
                    long uid = BaseData.getInstance(mContext).uid;
                    final RelationData r = new RelationDBImpl(mContext, uid).get(targetuid);
                    final PersonData p = new PersonDBImpl(mContext).get(targetuid);
                    if (r != null || p != null) {
                        Looper mainLooper = mContext.getMainLooper();
                        final Handler handler = new Handler(mainLooper);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (p != null) {
                                    if (DBCache.personDataArray == null)
                                        DBCache.personDataArray = new LongSparseArray<>();
                                    DBCache.personDataArray.put(p.uid, p);
                                }
                                if (r != null) {
                                    if (DBCache.relationArray == null)
                                        DBCache.relationArray = new LongSparseArray<>();
                                    DBCache.relationArray.put(r.uid, r);
                                    listener.result(r, null);
                                    DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_FRIEND_DATA, 0, r.uid);
                                }
                            }
                        });
                    }
                }
                // Runs whether or not the cache or the database had the uid, so every call that
                // passes the guard ends with a network refresh.
                requestPersonInfo(mContext, listener, targetuid);
            }
        });
    }

    /**
     * Asks the server for one user's profile and relation to the signed-in user. The reply is
     * merged on DB_THREAD into the stored rows, which are created if absent, and both are then
     * published to the cache and the listener on the main looper. Any failure reaches the listener
     * as result(null, null).
     */
    public static void requestPersonInfo(final Context context, final onPersonListener listener, final long targetUid) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid_from", BaseData.getInstance(context).uid);
            object.put("uid_to", targetUid);
            HostImpl.getHostInterface(context).startTcp(20, 52, object.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context mContext, final TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        DBUtils.DB_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                                    RelationDBImpl relationDAO = new RelationDBImpl(mContext, BaseData.getInstance(mContext).uid);
                                    PersonDBImpl personDAO = new PersonDBImpl(mContext);
                                    // Rows are looked up by the uid in the reply, not by
                                    // targetUid.
                                    long uid = jsonObject.optLong("uid");
                                    RelationData r = relationDAO.get(uid);
                                    if (r == null) {
                                        r = new RelationData();
                                        r.uid = uid;
                                    }
                                    PersonData p = personDAO.get(uid);
                                    if (p == null) {
                                        p = new PersonData();
                                        p.uid = uid;
                                    }
                                    PersonEx personEx = new PersonEx(jsonObject);
                                    // A missing is_friend counts as not a friend, and a missing
                                    // status or tel_published reads as 0.
                                    r.friend = jsonObject.optBoolean("is_friend", false) ? 1 : 0;
                                    r.status = jsonObject.optInt("status");
                                    // For each nullable text field, a JSON null or an absent key
                                    // clears the stored value instead of keeping the old one.
                                    if (!jsonObject.isNull("remark_friend"))
                                        r.remark = jsonObject.optString("remark_friend");
                                    else r.remark = null;
                                    if (!jsonObject.isNull("nick_name"))
                                        p.nick_name = jsonObject.optString("nick_name");
                                    else p.nick_name = null;
                                    if (!jsonObject.isNull("real_name"))
                                        p.real_name = jsonObject.optString("real_name");
                                    else p.real_name = null;
                                    if (!jsonObject.isNull("img"))
                                        p.img = jsonObject.optString("img");
                                    else p.img = null;
                                    if (!jsonObject.isNull("img_thumbnail"))
                                        p.img_thumbnail = jsonObject.optString("img_thumbnail");
                                    else p.img_thumbnail = null;
                                    if (!jsonObject.isNull("tel"))
                                        p.tel = jsonObject.optString("tel");
                                    else p.tel = null;
                                    p.tel_published = jsonObject.optInt("tel_published");
                                    // Both rows are written before the cache is touched, so a
                                    // listener that rereads the database sees the new values.
                                    relationDAO.replace(r);
                                    personDAO.replace(p);
                                    final PersonData personData = p;
                                    final RelationData relationData = new RelationData(r);
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (DBCache.personDataArray == null)
                                                DBCache.personDataArray = new LongSparseArray<>();
                                            DBCache.personDataArray.put(personData.uid, personData);

                                            if (DBCache.relationArray == null)
                                                DBCache.relationArray = new LongSparseArray<>();
                                            // When a relation is already cached it is updated
                                            // through copy and kept, and that cached instance is
                                            // what the listener receives. Otherwise the new object
                                            // is inserted and passed on.
                                            RelationData rd = DBCache.relationArray.get(relationData.uid, null);
                                            if (rd == null) {
                                                DBCache.relationArray.put(relationData.uid, relationData);
                                                if (listener != null) {
                                                    listener.result(relationData, personEx);
                                                }
                                            } else {
                                                rd.copy(relationData);
                                                if (listener != null)
                                                    listener.result(rd, personEx);
                                            }
                                            // Observers are notified after the listener has run.
                                            DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_FRIEND_DATA, 0, relationData.uid);
                                        }
                                    });
                                } catch (Exception e) {
                                    // Parse or database errors on DB_THREAD reach the listener as
                                    // a null result.
                                    resultFail(listener);
                                }
                            }
                        });
                    } else
                        resultFail(listener);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            resultFail(listener);
        }
    }

    /**
     * Posts result(null, null) to the main looper, so failures arrive on the same thread as
     * requestPersonInfo's successful callbacks. A null listener is ignored.
     */
    private static void resultFail(final onPersonListener listener) {
        if (listener != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.result(null, null);
                }
            });
        }
    }

}
