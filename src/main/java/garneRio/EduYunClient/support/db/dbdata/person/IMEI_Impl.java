/*
 * Looks up the child record tied to an IMEI over TCP with main command 3 and sub command 41,
 * stores the reply locally and reports it to a listener on the main thread. requestIMEIChildInfo
 * sends the request. Its TCP callback hands parsing to DBUtils.DB_THREAD, which builds an
 * IMEIChild and a PersonData and writes them to the per-account IMEIChild table and to the person
 * table before calling result. result then updates the static DBCache maps, calls the listener and
 * broadcasts a watch-children change. A reply that fails the success or command check is dropped
 * without any listener call.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.content.Context;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.impl.HostImpl;

public class IMEI_Impl {
    /**
     * Account whose IMEIChild table receives the record at the replace call below. It is not the
     * child's uid, which comes from the reply.
     */
    long uid;
    Context mContext;

    public IMEI_Impl(Context context, long uid) {
        this.mContext = context;
        this.uid = uid;
    }

    public interface onIMEIChildInfoListener {
        void result(IMEIChild child, String errMsg);
    }

    public void requestIMEIChildInfo(final onIMEIChildInfoListener listener, String imei) {
        // A null or empty IMEI is rejected before any network traffic. The error is posted to the
        // main looper, so it arrives asynchronously like the other outcomes.
        if (TextUtils.isEmpty(imei)) {
            if (listener != null) {
                new Handler(mContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.result(null, "imei null");
                    }
                });
            }
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("imei", imei);
            // The request body is a single-key JSON object, for example {"imei":"123"}.
            HostImpl.getHostInterface(mContext).startTcp(3, 41, obj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, final TcpResult tcpResult) {
                    // A reply is used only if it succeeded and echoes command 3/41. Anything else
                    // ends here without notifying the listener.
                    if (tcpResult.isSuccessed() && tcpResult.getMaincommond() == 3 && tcpResult.getSubcommond() == 41) {
                        // Parsing and both database writes run on the DB thread rather than on the
                        // thread that delivered the TCP callback.
                        DBUtils.DB_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    PersonDBImpl personDBImpl = new PersonDBImpl(mContext);
                                    JSONObject obj = new JSONObject(tcpResult.getContent());
                                    IMEIChild imeiChild = new IMEIChild();
                                    imeiChild.uid = obj.optLong("uid");
                                    // The existing person row is loaded so that fields absent from
                                    // the reply, such as tel and isService, survive the replace. A
                                    // fresh PersonData is used when no row exists.
                                    PersonData personData = personDBImpl.get(imeiChild.uid);
                                    if (personData == null) {
                                        personData = new PersonData();
                                        personData.uid = imeiChild.uid;
                                    }
                                    imeiChild.imei = obj.optString("imei");
                                    // remark is set only when the reply carries a non-null value,
                                    // so a missing remark leaves the IMEIChild default.
                                    if (!obj.isNull("remark")) {
                                        imeiChild.remark = obj.optString("remark");
                                    }
                                    // JSONObject.isNull is true for both a missing key and a JSON
                                    // null. Either case clears the stored name or image instead of
                                    // keeping the old value.
                                    if (!obj.isNull("real_name")) {
                                        personData.real_name = obj.optString("real_name");
                                    } else {
                                        personData.real_name = null;
                                    }
                                    if (!obj.isNull("nick_name")) {
                                        personData.nick_name = obj.optString("nick_name");
                                    } else {
                                        personData.nick_name = null;
                                    }
                                    if (!obj.isNull("img")) {
                                        personData.img = obj.optString("img");
                                    } else {
                                        personData.img = null;
                                    }
                                    if (!obj.isNull("img_thumbnail")) {
                                        personData.img_thumbnail = obj.optString("img_thumbnail");
                                    } else {
                                        personData.img_thumbnail = null;
                                    }
                                    // The child is saved even when the reply has no uid.
                                    new IMEIChildDBImpl(mContext, uid).replace(imeiChild);
                                    // optLong yields 0 when "uid" is absent, so 0 means no linked
                                    // person. The person row is then skipped, matching the cache
                                    // check in result.
                                    if (personData.uid != 0) {
                                        personDBImpl.replace(personData);
                                    }
                                    result(listener, imeiChild, personData);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (listener != null) {
                                        new Handler(mContext.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.result(null, "数据解析出错");
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // This catch covers only building the request and calling startTcp. Exceptions thrown
            // later inside the callbacks do not reach it.
            e.printStackTrace();
            if (listener != null) {
                new Handler(mContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.result(null, "json异常");
                    }
                });
            }
        }
    }

    /**
     * Posts to the main looper, so the cache updates, the listener call and the change broadcast
     * happen in that order on the UI thread. The person cache is filled only for a non-zero uid.
     * The child cache is keyed by IMEI, so repeating a lookup replaces the earlier entry.
     */
    private void result(final onIMEIChildInfoListener listener, final IMEIChild child, final PersonData person) {
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (DBCache.watchChildren == null) {
                    DBCache.watchChildren = new HashMap<>();
                }
                if (person.uid != 0) {
                    if (DBCache.personDataArray == null) {
                        DBCache.personDataArray = new LongSparseArray<>();
                    }
                    DBCache.personDataArray.put(person.uid, person);
                }
                if (DBCache.watchChildren == null) {
                    DBCache.watchChildren = new HashMap<>();
                }
                DBCache.watchChildren.put(child.imei, child);
                if (listener != null) {
                    listener.result(child, null);
                }
                // The broadcast runs after the listener, so the caller has its result before other
                // observers react.
                DBCacheChange.dataChange(DBCacheChange.DATA_CHANGE_WATCH_CHILDREN);
            }
        });
    }
}
