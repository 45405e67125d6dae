/*
 * Models a report type that is cached in the live database and loaded from the server when the
 * cache is empty. getAccusationTypes reads the cache on LIVE_SEXEC and falls back to a TCP
 * request. The reply is parsed on the same executor, written to the cache, and handed to the
 * listener on the main looper. A loader tagged with ACCUSATION_LOAD_TASK gates each callback: a
 * result is delivered only while that loader still shows this task, and delivering it dismisses
 * the loader. The public one-argument request refreshes the cache without any callback.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.db.accusation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_schoollive.db.LiveDBThread;
import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.support.dialog.Loading;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 举报类型
 */
@db_table(name = "AccusationType")
public class AccusationType {
    @db_column(name = "type_id")
    @db_primarykey
    public int type_id;
    @db_column(name = "name")
    public String name;

    public AccusationType() {
    }

    /**
     * If type_id is missing, optInt gives 0; if name is absent or JSON null, the field stays null.
     */
    public AccusationType(JSONObject object) {
        type_id = object.optInt("type_id");
        if (!object.isNull("name")) {
            name = object.optString("name");
        }
    }

    /**
     * Tags the shared loader so that callbacks can tell whether it still belongs to this load.
     */
    private static final int ACCUSATION_LOAD_TASK = 180153840;

    /****************************************************
     * 获取
     *****************************************************/
    public static void getAccusationTypes(final Context context, final onAccusationTypeListener listener, final Loading.LoadUtil load) {
        // With no listener there is nothing to deliver, so the method returns before the loader is
        // shown.
        if (listener == null)
            return;
        if (load != null) {
            load.showLoad(ACCUSATION_LOAD_TASK);
        }
        LiveDBThread.LIVE_SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                // The cache read runs on the executor thread, not the caller's thread.
                final List<AccusationType> list = new AccusationTypeDB(context).find();
                // A null or empty cache falls through to the network, and that path then reports
                // to the listener itself.
                if (list == null || list.size() == 0) {
                    requestAccusationTypes(context, listener, load);
                } else {
                    // Listener calls always go to the main looper, whichever thread produced the
                    // list.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // If another task has taken over the loader in the meantime, the
                            // cached list is dropped silently.
                            if (isLoadingAccusation(load)) {
                                listener.onAccusationType(list, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /****************************************************
     * 获取
     *****************************************************/
    public static void requestAccusationTypes(final Context context) {
        // This overload has a null listener and loader, so it only refreshes the cache; a failure
        // posts nothing.
        requestAccusationTypes(context, null, null);
    }

    private static void requestAccusationTypes(final Context context, final onAccusationTypeListener listener, final Loading.LoadUtil load) {
        HostImpl.getHostInterface(context).startTcp(27, Sub_SchoolLive.ACCUSATION_TYPE, (new JSONObject()).toString(), new onTcpListener() {
            @Override
            public void onResult(final Context context, TcpResult result) {
                if (result.isSuccessed()) {
                    final String json = result.getContent();
                    // Parsing and the database write are queued on LIVE_SEXEC so they run in order
                    // with other live-database tasks.
                    LiveDBThread.LIVE_SEXEC.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jo = new JSONObject(json);
                                JSONArray array = jo.optJSONArray("list");
                                // A reply with no "list" array gives size 0 and ends in the "no
                                // data returned" failure.
                                int size = array == null ? 0 : array.length();
                                final List<AccusationType> list = new ArrayList<>();
                                for (int i = 0; i < size; i++) {
                                    // A non-object element makes getJSONObject throw, and the
                                    // whole reply is then reported through the catch below.
                                    list.add(new AccusationType(array.getJSONObject(i)));
                                }
                                if (list.size() > 0) {
                                    // The cache is written only when the parsed list is non-empty,
                                    // so an empty reply leaves the existing rows in place.
                                    new AccusationTypeDB(context).truncateAndInsert(list);
                                    if (listener != null) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isLoadingAccusation(load)) {
                                                    listener.onAccusationType(list, null);
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    failResult(listener, load, "没有返回数据");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The failure text carries the raw reply, prefixed, so a malformed
                                // payload can be seen.
                                failResult(listener, load, "json--" + json);
                            }
                        }
                    });
                } else {
                    // On a transport failure the result content is passed on as the failure
                    // message.
                    failResult(listener, load, result.getContent());
                }
            }
        });
    }

    /**
     * Reports a failure as a null list plus the info text, posted to the main looper; without a
     * listener nothing happens.
     */
    private static void failResult(final onAccusationTypeListener listener, final Loading.LoadUtil load, final String info) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (isLoadingAccusation(load)) {
                        listener.onAccusationType(null, info);
                    }
                }
            });
        }
    }

    /**
     * Returns true when there is no loader, or when the loader's current task is
     * ACCUSATION_LOAD_TASK; in that case it also dismisses the loader. A loader showing any other
     * task is left alone and the callback is skipped.
     */
    private static boolean isLoadingAccusation(Loading.LoadUtil load) {
        if (load == null) {
            return true;
        }
        if (load.getloadingTaskId() == ACCUSATION_LOAD_TASK) {
            load.dismissLoad();
            return true;
        }
        return false;
    }

    /**
     * On success list is non-null and info is null; on failure list is null and info holds the
     * message.
     */
    public interface onAccusationTypeListener {
        public void onAccusationType(List<AccusationType> list, String info);
    }
}
