/*
 * Wraps the school-live TCP requests made through the host interface or TcpClient and routes each
 * outcome back to callers or to a message shown by the host. Home page tags are first read from
 * the local HomePageTagDB on the LiveDBThread executor and then refreshed from the server; the
 * reply is parsed on that executor, stored by truncate-and-insert, and reported together with the
 * parsed topics. Like, quit, share and kick requests each send a small JSON body keyed by live_id.
 * Concern and mute flip the state they are given, block a second request for the same uid while
 * one is pending by using a synchronized set, and broadcast success to static listener lists on
 * the main thread. Two further static listener lists let other code pass record view counts and
 * list removals on to subscribers.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_schoollive.db.LiveDBThread;
import garneRio.EduYunClient.plugin.plugin_schoollive.db.hometag.HomePageTag;
import garneRio.EduYunClient.plugin.plugin_schoollive.db.hometag.HomePageTagDB;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.HomePageRcsResult;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.topic.TopicBean;
import garneRio.EduYunClient.topic.TopicBeanImpl;

/**
 * 直播网络获取有关 工具类
 */

public class SchoolLiveNetUtils {

    /**
     * Cached tags arrive through onHomePageTagList; the server outcome arrives through
     * onHomePageTagResult, where a null result carries a failure reason and a non-null result
     * comes with a null reason.
     */
    public interface onHomePageTagListener{
        void onHomePageTagList(List<HomePageTag> data);
        void onHomePageTagResult(HomePageRcsResult result, String reason);
    }
    //获取首页标签
    public static void getHomePageTags(final Context context, onHomePageTagListener listener){
        // With no listener, neither the cached read nor the server refresh runs.
        if (listener == null)
            return;
        // The database read is queued on the live DB executor, off the calling thread, and the
        // server request below starts right after it is queued, so the two run independently.
        LiveDBThread.LIVE_SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                final List<HomePageTag> list = new HomePageTagDB(context).find();
                // A null or empty cache produces no callback, and the caller then hears only from
                // the server result.
                if (list != null && list.size() > 0) {
                    //返回本地列表
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onHomePageTagList(list);
                        }
                    });
                }
            }
        });
        // The refresh is sent on every call, so a listener with cached tags can receive both
        // onHomePageTagList and later onHomePageTagResult.
        requestHomePageTags(context,listener);
    }
    //请求服务器更新首页标签
    public static void requestHomePageTags(final Context context,onHomePageTagListener listener){
        // The request body is an empty JSON object, and the reply is parsed on the live DB
        // executor rather than inside the TCP callback.
        HostImpl.getHostInterface(context).startTcp(27, Sub_SchoolLive.HOME_PAGE_RSC, new JSONObject().toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // The same content serves as the JSON to parse on success and as the failure
                // reason otherwise.
                final String content = result.getContent();
                if (result.isSuccessed()){
                    LiveDBThread.LIVE_SEXEC.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                final HomePageRcsResult rcsResult = new HomePageRcsResult(jsonObject);
                                //话题
                                final List<TopicBean> topics = new ArrayList<>();
                                JSONArray array = jsonObject.optJSONArray("topics");
                                // A missing topics array leaves the list empty, and that empty
                                // list is still handed to resetTopicBeans on success.
                                if(array !=null){
                                    int len = array.length();
                                    for(int i = 0; i < len; i++){
                                        topics.add(new TopicBeanImpl(array.optJSONObject(i)));
                                    }
                                }
                                // A reply with an empty tag list counts as a failure and leaves
                                // the stored tags untouched, so the cache is only replaced when
                                // the server returns at least one tag.
                                if (rcsResult.list.size() > 0) {
                                    HomePageTagDB db = new HomePageTagDB(context);
                                    // The whole cached table is replaced by the new tags, which
                                    // the next getHomePageTags call returns first.
                                    db.truncateAndInsert(rcsResult.list);
                                    // With a null listener the tags are still stored, but the
                                    // host's topic beans are not reset, because that reset only
                                    // happens inside the posted runnable.
                                    if (listener != null)
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Topics are pushed to the host on the main thread
                                                // just before the listener is told.
                                                HostImpl.getHostInterface(context).resetTopicBeans(topics);
                                                listener.onHomePageTagResult(rcsResult,null);
                                            }
                                        });
                                } else {
                                    failResult(listener, "没有返回数据");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The raw content is appended to the reason, so a reply of abc
                                // gives the reason json--abc.
                                failResult(listener, "json--"+content);
                            }
                        }
                    });
                }else{
                    // On a transport failure the content is passed on unchanged as the reason.
                    failResult(listener, content);
                }
            }
        });
    }
    /**
     * Reports failure on the main thread as a null result plus reason; a null listener means the
     * failure is dropped.
     */
    private static void failResult(final onHomePageTagListener listener, final String reason){
        if (listener != null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onHomePageTagResult(null,reason);
                }
            });
    }

    /**
     * addCount echoes the count that was sent, on success and failure alike.
     */
    public interface onaddLiveAmazingListener {
        void onAddLiveAmazing(boolean success, int addCount, String reason);
    }

    /**
     * 直播间点赞，listener为空时不处理返回
     */
    public static void addLiveAmazing(final Activity activity, final int liveId, final int count, final onaddLiveAmazingListener listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("live_id", liveId);
            json.put("count", count);
            // With no listener the like is sent with no callback and with the application context,
            // so the request does not keep the Activity.
            if(listener == null){
                new TcpClient(activity.getApplicationContext(), 27, Sub_SchoolLive.AMAZING, json.toString(), null).start();
            }else {
                // With a listener the Activity itself is passed as the context, and the listener
                // is called straight from the TCP callback without being posted to the main
                // thread.
                new TcpClient(activity, 27, Sub_SchoolLive.AMAZING, json.toString(), new onTcpListener() {
                    @Override
                    public void onResult(Context context, TcpResult result) {
                        if (result.isSuccessed()) {
                            try {
                                JSONObject jsonObject = new JSONObject(result.getContent());//{"res":1}
                                // Only res equal to 1 counts as success; a missing res reads as 0,
                                // and the failure then carries the reason field, or an empty
                                // string when that field is absent.
                                if (jsonObject.optInt("res") == 1) {
                                    listener.onAddLiveAmazing(true,count,null);
                                } else {
                                    listener.onAddLiveAmazing(false,count,jsonObject.optString("reason"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed reply reports failure with the reason json.
                                listener.onAddLiveAmazing(false,count,"json");
                            }
                        } else {
                            // On a transport failure the content is passed on as the reason.
                            listener.onAddLiveAmazing(false,count,result.getContent());
                        }
                    }
                }).start();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 通知退出直播间
     */
    public static void quitLive(Context context, int liveId) {
        // Sends a one-way notice with no listener; if building the JSON throws, the error is only
        // logged.
        try {
            JSONObject json = new JSONObject();
            json.put("live_id", liveId);
            new TcpClient(context.getApplicationContext(), 27, Sub_SchoolLive.QUIT_LIVE, json.toString(), null).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享回调
     */
    public static void shareLiveCallback(Context context, int liveId) {
        // Same one-way pattern as quitLive, using the share sub command.
        try {
            JSONObject json = new JSONObject();
            json.put("live_id", liveId);
            new TcpClient(context.getApplicationContext(), 27, Sub_SchoolLive.SHARE_CALLBACK, json.toString(), null).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface onSetConcernListener {
        /**
         * concerned is the new state after the toggle, and it is 0 when the concern was removed.
         */
        void onSetConcern(long targetUID, int concerned);
    }

    /**
     * Holds the uids that have a concern request in flight; every access synchronizes on the set
     * itself.
     */
    private static final Set<Long> concernUIDSet = new HashSet<>();
    /**
     * Created on the first add and set back to null when the last listener is removed, so every
     * reader checks for null first.
     */
    private static List<onSetConcernListener> onSetConcernListeners = null;

    public static void addOnSetConcernListener(onSetConcernListener onSetConcernListener) {
        if (onSetConcernListener != null) {
            if (onSetConcernListeners == null)
                onSetConcernListeners = new ArrayList<>();
            // indexOf compares with equals, so adding the same listener twice keeps a single
            // entry.
            int index = onSetConcernListeners.indexOf(onSetConcernListener);
            if (index == -1)
                onSetConcernListeners.add(onSetConcernListener);
        }
    }

    public static void removeOnSetConcernListener(onSetConcernListener onSetConcernListener) {
        if (onSetConcernListener != null && onSetConcernListeners != null) {
            onSetConcernListeners.remove(onSetConcernListener);
            // Dropping the emptied list lets the null check in the broadcast skip the loop
            // altogether.
            if (onSetConcernListeners.size() == 0)
                onSetConcernListeners = null;
        }
    }

    /**
     * 设置关注
     */
    public static void setConcern(final Context context, final long targetuid, int concerned, int liveId) {
        // If a request for this uid is still pending the call returns at once without sending, so
        // repeated taps yield a single request; the uid is freed when the reply arrives.
        synchronized (concernUIDSet) {//加锁，防止重复请求
            if (concernUIDSet.contains(targetuid))
                return;
            else
                concernUIDSet.add(targetuid);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("uid", targetuid);
            // concerned is the current state and the request asks for its flip: 1 gives 0 and 0
            // gives 1, and 0 later picks the cancel texts.
            final int newconcern = Math.abs(concerned - 1);
            json.put("is_concerned", newconcern);
            json.put("live_id", liveId);

            HostImpl.getHostInterface(context).startTcp(27, Sub_SchoolLive.CONCERN, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context c, TcpResult result) {
                    // The uid is freed before the reply is parsed, so a failed or malformed reply
                    // still allows a retry.
                    synchronized (concernUIDSet) {
                        concernUIDSet.remove(targetuid);
                    }
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent()); //{"res":1}
                            // Listeners hear of the change only when res is 1, on the main thread
                            // and with the new state; the success message is posted on its own.
                            if (jsonObject.optInt("res") == 1) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (onSetConcernListeners != null)
                                            for (onSetConcernListener listener : onSetConcernListeners) {
                                                listener.onSetConcern(targetuid, newconcern);
                                            }
                                    }
                                });
                                showMessage(c, newconcern == 0 ? "取消关注成功" : "关注成功");
                            } else if (jsonObject.isNull("reason"))
                                showMessage(c, newconcern == 0 ? "取消关注失败" : "关注失败");
                            else
                                showMessage(c, jsonObject.optString("reason"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply shows the raw content after the json== prefix.
                            showMessage(c,"json=="+result.getContent());
                        }
                    } else {
                        showMessage(c,result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // A failure while building the request body is shown as the message json.
            showMessage(context,"json");
        }
    }

    //踢出直播间
    public static void doKick(final Context context, int liveId, final long uid, final OnResultListener<Long> listener) {
        // Unlike concern and mute, kick has no in-flight guard, so repeated calls send repeated
        // requests.
        try {
            JSONObject json = new JSONObject();
            json.put("live_id", liveId);
            json.put("uid", uid);

            HostImpl.getHostInterface(context).startTcp(27, Sub_SchoolLive.KICK, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context c, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent()); //{"res":1}
                            if (jsonObject.optInt("res") == 1) {
                                showMessage(c, "已踢出直播间");
                                // Only a success reaches the listener, with the kicked uid and a
                                // null second argument; failures are only shown as messages.
                                if(listener != null)
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onResult(uid,null);
                                        }
                                    });
                            } else if (jsonObject.isNull("reason")){
                                // A failure reply with no reason field shows the generic
                                // kick-failed text.
                                showMessage(c, "踢出失败");
                            }
                            else{
                                showMessage(c, jsonObject.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showMessage(c,"json=="+result.getContent());
                        }
                    } else {
                        showMessage(c,result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * targetUID 0 means the whole room, and mute is the new state after the toggle.
     */
    public interface onSetMuteListener {
        void onSetMute(long targetUID, int mute);
    }

    /**
     * Since the whole room uses uid 0, it has its own slot in this guard, so a pending room-wide
     * request does not block requests for single users.
     */
    private static final Set<Long> muteUIDSet = new HashSet<>();
    private static List<onSetMuteListener> onSetMuteListeners = null;

    public static void addOnSetMuteListener(onSetMuteListener onSetMuteListener) {//targetUID==0 为全员禁言监听
        if (onSetMuteListener != null) {
            if (onSetMuteListeners == null)
                onSetMuteListeners = new ArrayList<>();
            int index = onSetMuteListeners.indexOf(onSetMuteListener);
            if (index == -1)
                onSetMuteListeners.add(onSetMuteListener);
        }
    }

    public static void removeOnSetMuteListener(onSetMuteListener onSetMuteListener) {
        if (onSetMuteListener != null && onSetMuteListeners != null) {
            onSetMuteListeners.remove(onSetMuteListener);
            if (onSetMuteListeners.size() == 0)
                onSetMuteListeners = null;
        }
    }

    /**
     * 禁言 取消禁言
     *
     * @param targetUID 0 为全员禁言
     */
    public static void setMute(final Context context, int liveId, final long targetUID, int mute) {
        // The check and the add run under one lock, so two threads cannot both pass for the same
        // uid.
        synchronized (muteUIDSet) {//加锁，防止重复请求
            if (muteUIDSet.contains(targetUID))//0是全员禁言和取消禁言
                return;
            else
                muteUIDSet.add(targetUID);
        }
        try {
            JSONObject json = new JSONObject();
            json.put("live_id", liveId);
            json.put("uid", targetUID);
            // mute is the current state: mute 1 gives newmute 0 and sends CANCEL_MUTE, while mute
            // 0 gives newmute 1 and sends MUTE; the body is the same either way.
            final int newmute = Math.abs(mute - 1);
            int subcommond = newmute == 0 ? Sub_SchoolLive.CANCEL_MUTE : Sub_SchoolLive.MUTE;
            HostImpl.getHostInterface(context).startTcp(27, subcommond, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context c, TcpResult result) {
                    // The uid is freed before the reply is parsed, so any outcome allows the next
                    // toggle.
                    synchronized (muteUIDSet) {
                        muteUIDSet.remove(targetUID);
                    }
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent()); //{"res":1}
                            if (jsonObject.optInt("res") == 1) {
                                // Listeners get the new mute state on the main thread only when
                                // res is 1.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (onSetMuteListeners != null)
                                            for (onSetMuteListener listener : onSetMuteListeners) {
                                                listener.onSetMute(targetUID, newmute);
                                            }
                                    }
                                });
                                // newmute 0 picks the unmute text whatever the uid; otherwise uid
                                // 0 picks the room-wide text and any other uid picks the
                                // single-user text.
                                showMessage(c, newmute == 0 ? "解除禁言成功" : targetUID == 0 ? "全员禁言成功" : "禁言成功");
                            } else if (jsonObject.isNull("reason"))
                                showMessage(c, newmute == 0 ? "解除禁言失败" : targetUID == 0 ? "全员禁言失败" : "禁言失败");
                            else
                                showMessage(c, jsonObject.optString("reason"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply shows the raw content after the json== prefix.
                            showMessage(c,"json=="+result.getContent());
                        }
                    } else {
                        showMessage(c,result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // A failure while building the request body is shown as the message json.
            showMessage(context,"json");
        }
    }

    /**
     * 录播直播间观看量变化监听
     */
    public interface onRecordLiveViewCountListener {
        void onRecordLiveViewCount(int liveID, int count);
    }

    /**
     * Follows the same lazy create and reset-to-null pattern as the concern and mute listener
     * lists.
     */
    private static List<onRecordLiveViewCountListener> onRecordLiveViewCountListeners = null;

    public static void addOnRecordLiveViewCountListener(onRecordLiveViewCountListener listener) {
        if (listener != null) {
            if (onRecordLiveViewCountListeners == null)
                onRecordLiveViewCountListeners = new ArrayList<>();
            // A listener that is already registered is not added again.
            int index = onRecordLiveViewCountListeners.indexOf(listener);
            if (index == -1)
                onRecordLiveViewCountListeners.add(listener);
        }
    }

    public static void removeOnRecordLiveViewCountListener(onRecordLiveViewCountListener listener) {
        if (listener != null && onRecordLiveViewCountListeners != null) {
            onRecordLiveViewCountListeners.remove(listener);
            if (onRecordLiveViewCountListeners.size() == 0)
                onRecordLiveViewCountListeners = null;
        }
    }

    /**
     * Calls every registered listener synchronously on the caller's thread, unlike the concern and
     * mute broadcasts, which are posted to the main thread.
     */
    public static void noticeRecordLiveViewCountChange(int liveId, int count) {
        if (onRecordLiveViewCountListeners != null)
            for (onRecordLiveViewCountListener listener : onRecordLiveViewCountListeners) {
                listener.onRecordLiveViewCount(liveId, count);
            }
    }

    /**
     * 直播列表移除直播间监听
     */
    public interface onSchoolliveListRemoveListener {
        void onSchoolliveListRemove(int LiveID);
    }

    /**
     * Follows the same lazy create and reset-to-null pattern as the other listener lists.
     */
    private static List<onSchoolliveListRemoveListener> onSchoolliveListRemoveListeners = null;

    public static void addOnSchoolliveListRemoveListener(onSchoolliveListRemoveListener listener) {
        if (listener != null) {
            if (onSchoolliveListRemoveListeners == null)
                onSchoolliveListRemoveListeners = new ArrayList<>();
            int index = onSchoolliveListRemoveListeners.indexOf(listener);
            if (index == -1)
                onSchoolliveListRemoveListeners.add(listener);
        }
    }

    public static void removeOnSchoolliveListRemoveListener(onSchoolliveListRemoveListener listener) {
        if (listener != null && onSchoolliveListRemoveListeners != null) {
            onSchoolliveListRemoveListeners.remove(listener);
            if (onSchoolliveListRemoveListeners.size() == 0)
                onSchoolliveListRemoveListeners = null;
        }
    }

    /**
     * Calls each registered listener directly on the caller's thread with the removed live id.
     */
    public static void noticeSchoolliveListRemove(int liveId) {
        if (onSchoolliveListRemoveListeners != null)
            for (onSchoolliveListRemoveListener listener : onSchoolliveListRemoveListeners) {
                listener.onSchoolliveListRemove(liveId);
            }
    }

    /**
     * Posts to the main looper, so the host's message display runs on the main thread whatever
     * thread the TCP callback uses.
     */
    private static void showMessage(final Context context, final String reason){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HostImpl.getHostInterface(context).showMessage(reason);
            }
        });
    }
}
