/*
 * Sends two kinds of paged growth-list request over the host's TCP channel and delivers the
 * results on the main thread. requestSomeoneGrowthList fetches one user's posts, writes them into
 * the list GrowthPublishedBySomebodyActivity keeps for that uid, then tells every registered
 * onSomeoneGrowthListener. requestGrowth first makes sure the filter data in GrowthDBImpl is
 * loaded, then builds its request from the stored filter. It parses the reply on
 * GROWTH_CACHE_THREAD and hands the items, plus the local send list, to its callback. In both, an
 * id of 0 marks the first page, which clears or caches earlier data and may reset the host's topic
 * beans.
 */
package garneRio.EduYunClient.plugin.plugin_growth.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_growth.data.GrowthRangeEnum;
import garneRio.EduYunClient.plugin.plugin_growth.db.FilterData;
import garneRio.EduYunClient.plugin.plugin_growth.db.GrowthDBImpl;
import garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthPublishedBySomebodyActivity;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;
import garneRio.EduYunClient.support.bean.growth.util.GrowthCatchUtil;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.topic.TopicBeanImpl;
import garneRio.EduYunClient.topic.TopicBean;

/**
 * description：请求成长网络请求
 * 1.请求成长列表
 * 2.请求某人的成长
 */

public class GrowthRequest {

    /**
     * Shared by all callers. It is created on the first add and set back to null once the last
     * listener is removed, so every reader must check for null.
     */
    private static List<onSomeoneGrowthListener> onSomeoneGrowthListeners;
    /**
     * 添加监听
     * @param onSomeoneGrowthListener
     */
    public static void addOnSomeoneGrowthListener(onSomeoneGrowthListener onSomeoneGrowthListener) {
        // Null listeners are ignored, and a listener already in the list is not added twice.
        if(onSomeoneGrowthListener == null) return;
        if(onSomeoneGrowthListeners == null){
            onSomeoneGrowthListeners  = new ArrayList<>();
            onSomeoneGrowthListeners.add(onSomeoneGrowthListener);
        }else if(!onSomeoneGrowthListeners .contains(onSomeoneGrowthListener)){
            onSomeoneGrowthListeners .add(onSomeoneGrowthListener);
        }
    }
    /**
     * 移除监听
     * @param _onSomeoneGrowthListener
     */
    public static void removeOnSomeoneGrowthListener(onSomeoneGrowthListener _onSomeoneGrowthListener) {
        if(onSomeoneGrowthListeners == null)return;
        if(_onSomeoneGrowthListener !=null) {
            // Removing an absent listener is harmless. The emptiness check still runs and drops
            // the list once it is empty.
            onSomeoneGrowthListeners.remove(_onSomeoneGrowthListener);
        }
        if(onSomeoneGrowthListeners.size() == 0){
            onSomeoneGrowthListeners = null;
        }
    }

    /**
     * 请求某人的成长列表
     * @param context
     * @param target_uid  node 对象的Uid
     * @param growthid 最后一条数据id
     * @param listener
     */
    public static void requestSomeoneGrowthList(final Context context, final long target_uid, final int growthid, final onRequestListener listener) {
        try {
            // The own uid is captured now so the reply handler can tell whether the target is the
            // current user.
            final long muid = BaseData.getInstance(context).uid;
            JSONObject map = new JSONObject();
            map.put("uid", muid);
            map.put("uid2", target_uid);
            // growthid is the id of the last item already shown. 0 asks for the first page, and
            // each page holds up to 10 items.
            map.put("last_grow_up_id", growthid);
            map.put("page_size", 10);
            HostImpl.getHostInterface(context).startTcp(18, 30, map.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context context, final TcpResult result) {
                    if (result.isSuccessed()) {
                        final List<GrowthData> templist = new ArrayList<GrowthData>();
                        final List<TopicBean> topics = new ArrayList<>();
                        // Parse failures are only logged. Any items read before the error are
                        // still delivered, and the call still reports success.
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            JSONArray jsonArray = json.optJSONArray("list");
                            if (jsonArray != null) {
                                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                                    templist.add(new GrowthData(jsonArray.optJSONObject(i)));
                                }
                            }
                            JSONArray array = json.optJSONArray("topics");
                            if (array != null) {
                                for (int i = 0, length = array.length(); i < length; i++) {
                                    topics.add(new TopicBeanImpl(array.optJSONObject(i)));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The list changes are posted to the main looper before doResult's post,
                        // so the data is updated before the success callback runs.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if(growthid == 0){
                                    //当拉取栏目为自己发布时，将数据放入Host
                                    if(muid==target_uid) {
                                        HostImpl.getHostInterface(context).resetTopicBeans(topics);
                                    }
                                }
                                if(GrowthPublishedBySomebodyActivity.uid_GrowthDatas != null){
                                    // The activity's per-uid lists are held weakly. If the map,
                                    // the entry or the list is gone, the data is dropped and no
                                    // someone-listener is called, though the success callback
                                    // still fires.
                                    WeakReference<List<GrowthData>>reference = GrowthPublishedBySomebodyActivity.uid_GrowthDatas.get(target_uid);
                                    if(reference != null){
                                        List<GrowthData> growthDatas = reference.get();
                                        if(growthDatas!= null) {
                                            if (growthid == 0) {
                                                growthDatas.clear();//如果是请求第一条那么清空数组
                                            }
                                            growthDatas.addAll(templist); //更新获取的数据
                                            if(onSomeoneGrowthListeners != null){
                                                // Listeners get the target uid, the number of items
                                                // just appended and the requested growthid, which is
                                                // 0 for a refresh.
                                                int size = templist.size();
                                                for(onSomeoneGrowthListener onSomeoneGrowthListener : onSomeoneGrowthListeners){
                                                    onSomeoneGrowthListener.onSomeoneGrowth(target_uid,size,growthid);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        });
                        doResult(listener, true, null);
                    } else {
                       // On failure the reply content is passed as the reason, and the activity's
                       // list is untouched.
                       doResult(listener, false, result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            // If building the request fails, no request is sent and the listener is never called.
            e.printStackTrace();
        }
    }

    /**
     * A null listener is allowed and simply skipped. Otherwise the result is posted to the main
     * looper.
     */
    private static void doResult(final onRequestListener listener, final boolean success, final String reason) {
        if(listener!=null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(success, reason);
                }
            });
        }
    }

    /**
     * 请求家校圈成长列表
     * @param context
     * @param lastid 最后一条数据id
     * @param onRequestGrowthListener
     */
    public static void requestGrowth(final Context context, final int topic_id, final int lastid, final onRequestGrowthListener onRequestGrowthListener) {
        // Filter data is loaded first only for the main list (topic_id 0), and request_g then runs
        // from initData's completion callback. For other topics, or when filters already exist,
        // the request goes out at once. If filterArray is still null at that point, request_g uses
        // the all-open defaults.
        if(GrowthDBImpl.filterArray == null && topic_id==0){//筛选数据未加载时先初始化
            GrowthDBImpl.initData(context, new Runnable() {
                @Override
                public void run() {
                    request_g(context, topic_id,lastid, onRequestGrowthListener);
                }
            });
        }else {
            request_g(context,topic_id, lastid, onRequestGrowthListener);
        }
    }

    private static void request_g(final Context context, final int topic_id, final int lastid, final onRequestGrowthListener listener){
        try {
            JSONObject map = new JSONObject();
            map.put("uid", BaseData.getInstance(context).uid);
            map.put("last_grow_up_id", lastid);
            map.put("page_size", 10);
            map.put("topic_id", topic_id);

            // The list request reads the filter stored under key 1 of filterArray.
            FilterData myFilter = null;
            if(GrowthDBImpl.filterArray!=null){
                myFilter = GrowthDBImpl.filterArray.get(1,null);
            }
            // With no stored filter, everything is requested: range ids 0,1,2, every identity, no
            // class or school ids and is_all 1.
            if(myFilter == null){ //开关全开
                map.put("range_ids", "0,1,2");
                map.put("range", GrowthRangeEnum.IdentityAll());
                map.put("class_ids", "");
                map.put("school_ids", "");
                map.put("is_all", 1);
            }else {
                switch (myFilter.range){
                    // Range 1, and any range other than 2 or 3, ends here. getRangeStr gives
                    // "0,1,2" for range 1 and an empty string for other values.
                    default://全开
                        map.put("range_ids", FilterDataUtil.getRangeStr(myFilter));
                        map.put("range", GrowthRangeEnum.IdentityAll());
                        map.put("class_ids", "");
                        map.put("school_ids", "");
                        map.put("is_all", 1);
                        break;
                    case 2://半开
                        // Partial range sends the locally selected class and school ids. range_ids
                        // lists 1 or 2 only when those id strings are non-empty, and range carries
                        // the identity bit mask.
                        String class_ids = GrowthDBImpl.getGrowthListClassids();
                        String school_ids = GrowthDBImpl.getGrowthListSchoolids();
                        map.put("range_ids", FilterDataUtil.getRangeStr(myFilter, class_ids, school_ids));
                        map.put("range", myFilter.flag_identity);
                        map.put("class_ids", class_ids);
                        map.put("school_ids", school_ids);
                        map.put("is_all", 2);
                        break;
                    case 3://自己
                        map.put("range_ids", FilterDataUtil.getRangeStr(myFilter));
                        // Self-only sends no identities, and range_ids is "3" only when range_id
                        // is 2.
                        map.put("range", 0);
                        map.put("class_ids", "");
                        map.put("school_ids", "");
                        map.put("is_all", 3);
                        break;
                }
            }

            HostImpl.getHostInterface(context).startTcp(18, 29, map.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context context, final TcpResult result) {
                    if (result.isSuccessed()) {
                        //处理数据
                        GrowthCatchUtil.GROWTH_CACHE_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                final List<GrowthData> templist = new ArrayList<GrowthData>();
                                final List<TopicBean> topics = new ArrayList<>();
                                try {
                                    JSONObject json = new JSONObject(result.getContent());
                                    JSONArray jsonArray = json.optJSONArray("list");
                                    if (jsonArray != null) {
                                        for (int i = 0, length = jsonArray.length(); i < length; i++) {
                                            templist.add(new GrowthData(jsonArray.optJSONObject(i)));
                                        }
                                    }
                                    JSONArray array = json.optJSONArray("topics");
                                    if (array != null) {
                                        for (int i = 0, length = array.length(); i < length; i++) {
                                            topics.add(new TopicBeanImpl(array.optJSONObject(i)));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any parse error fails the whole page with reason "json", and
                                    // nothing is cached.
                                    doResultFail(listener,lastid,"json");
                                    return;
                                }
                                if (lastid == 0) {
                                    // Only the first page is written to the cache.
                                    GrowthCatchUtil.getInstance(context).CatchList(templist);
                                }
                                // The local send list is fetched for every page and passed
                                // alongside the server items.
                                final List<GrowthData_p> localList = GrowthCatchUtil.getInstance(context).getSendList();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(lastid == 0){
                                            HostImpl.getHostInterface(context).resetTopicBeans(topics);
                                        }
                                        // listener is called without a null check, so
                                        // requestGrowth needs a non-null listener. reason is null
                                        // on success.
                                        listener.onRequestGrowth(templist, localList, lastid,null);
                                    }
                                });
                            }
                        });
                    } else {
                        // On failure the reply content becomes the reason.
                        doResultFail(listener,lastid,result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            // If building the request fails, nothing is sent and the listener is never called.
            e.printStackTrace();
        }
    }

    /**
     * Failure delivers null lists with the original lastid, so the caller can tell a failed
     * refresh (0) from a failed page load.
     */
    private static void doResultFail(@NonNull final onRequestGrowthListener listener,final int lastid, final String reason) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestGrowth(null, null, lastid, reason);
            }
        });
    }

    public interface onSomeoneGrowthListener{
        void onSomeoneGrowth(long uid,int size,int growthid);
    }

    public interface onRequestGrowthListener{
        /**
         * growthList and localList are null only on failure, when reason is set. On success reason
         * is null.
         */
        void onRequestGrowth(List<GrowthData> growthList, List<GrowthData_p> localList, int lastid, String reason);
    }
}
