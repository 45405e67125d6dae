/*
 * Shows the growth posts published by one user, either the signed-in user or someone else, in a
 * list with a profile header, and merges network pages with cached posts and posts still being
 * sent. onCreate registers a global receiver for publish results and a local receiver for delete,
 * update and publish events, subscribes to GrowthRequest for someone-growth results, exposes its
 * list through the static uid_GrowthDatas map, then starts the first request and loads the cache
 * on GrowthCatchUtil's thread. The request callback handles only failure; onSomeoneGrowth filters
 * results to this uid, merges local posts on the newest page, re-sorts and switches the footer.
 * onDestroy undoes every registration, caches the list and drops its map entry.
 */
package garneRio.EduYunClient.plugin.plugin_growth.someone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthpublishActivity;
import garneRio.EduYunClient.plugin.plugin_growth.util.FilterDataUtil;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthRequest;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthListHeadView;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;
import garneRio.EduYunClient.support.bean.growth.util.GrowthCatchUtil;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonEx;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.person.onPersonListener;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.topic.TopicBean;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 某人发布的成长列表（自己或TA）
 */
public class GrowthPublishedBySomebodyActivity extends BaseTitleActivity implements AbsListView.OnScrollListener, GrowthRequest.onSomeoneGrowthListener, GrowthListHeadView.onGrowthListHeadViewListener{

    //缓存
    public static LongSparseArray<WeakReference<List<GrowthData>>> uid_GrowthDatas;

    /**
     * Uid of the user whose posts are listed; 0 means the extra was missing, and onCreate then
     * finishes before any view exists.
     */
    private long mTargetuid;
    private TextView publishText;
    private View loadComplete;
    private View loadView;
    private GrowthPublishedBySomebodyAdapter adapter;
    /**
     * Same instance is held by the adapter and, through a weak reference, by uid_GrowthDatas, so
     * it is only ever changed in place and never reassigned.
     */
    private final List<GrowthData> growthDatas = new ArrayList<>();
    /**
     * Pending sends read from the cache on the background thread; stays null until that load
     * returns, which is why removesend checks for null.
     */
    private List<GrowthData_p> send_list;
    /**
     * Result of the last addLocalData call; onSomeoneGrowth re-sorts only when local entries were
     * added.
     */
    private boolean add_local = false;
    private GrowthListHeadView mHead;
    /**
     * True while a page request is in flight, so onScroll does not start a second one.
     */
    private boolean isGetData = false;
    /**
     * Set only by scroll-triggered loads; a failed auto load retries once and clears this first.
     */
    private boolean autoGet = false;

    /**
     * The uid travels as the "uid" extra; passing 0 makes the opened page close itself.
     */
    public static void go(Activity context, long uid){
        Intent intent = new Intent(context, GrowthPublishedBySomebodyActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //处理发布成功的数据
        IntentFilter filter = new IntentFilter();
        filter.addAction("action:publish_result_growth");
        // On API 33 and later the receiver must declare export state; not exported means
        // broadcasts from other apps are not delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver,filter);
        }

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("action:action_delete_growth_success");
        filter2.addAction("action:update_growth");
        filter2.addAction("action:publish_growth");
        LocalBroadcastManager.getInstance(this).registerReceiver(localbroadcastReceiver, filter2);

        mTargetuid = getIntent().getLongExtra("uid", 0);
        if(mTargetuid == 0){
            showMessage("uid 0");
            finish();
            return;
        }

        //注册回调，接收他人的数据
        GrowthRequest.addOnSomeoneGrowthListener(this);

        // The map is shared by all open instances and keyed by uid, so a second page for the same
        // uid replaces the first page's entry.
        if(uid_GrowthDatas == null){
            uid_GrowthDatas = new LongSparseArray<>();
        }
        uid_GrowthDatas.put(mTargetuid, new WeakReference<>(growthDatas));

        // The layout must be set before initView looks up views, and initView must run before
        // setPerson (needs mHead) and before the cache callback calls adapter.update.
        setContentView(R.layout.activity_growth_published_by_somebody);
        initView();
        setPerson();
        requestHisGrowthList();

        //处理缓存，联网成功的时候需要添加本地数据
        final GrowthCatchUtil catchUtil = GrowthCatchUtil.getInstance(this);
        // Cache reads run off the main thread; their results are applied inside runOnUiThread so
        // growthDatas and the adapter are only touched on the main thread.
        GrowthCatchUtil.GROWTH_CACHE_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                final List<GrowthData> request_list = catchUtil.getSomeoneCatchList(mTargetuid);
                final List<GrowthData_p> tem_send = catchUtil.getSendList();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        send_list = tem_send;
                        // An empty list means the network page has not arrived yet, so cached
                        // posts fill the screen first; otherwise only unsent local posts are
                        // merged in.
                        if(growthDatas.isEmpty()){
                            if(request_list != null)
                                growthDatas.addAll(request_list);
                            add_local = GrowthCatchUtil.addLocalData(growthDatas, send_list);
                            adapter.update();
                        }else{
                            //网络数据回来的早，这个地方需要处理是否需要额外的添加本地数据
                            add_local = GrowthCatchUtil.addLocalData(growthDatas, send_list);
                            if(add_local)
                                adapter.update();
                        }
                        updatePublishText();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        GrowthRequest.removeOnSomeoneGrowthListener(this);
        unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localbroadcastReceiver);

        //缓存列表数据
        if(growthDatas.size() > 0){
            GrowthCatchUtil.getInstance(this).catchSomeoneList(mTargetuid, growthDatas);
        }
        //释放缓存
        if(uid_GrowthDatas  != null) {
            uid_GrowthDatas.remove(mTargetuid);
            // The static map is released once no instance holds an entry.
            if (uid_GrowthDatas.size() == 0) {
                uid_GrowthDatas = null;
            }
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Adapter playback or loading work follows the activity lifecycle; it is resumed after and
        // paused before the super calls.
        adapter.resume();
    }

    @Override
    public void onPause() {
        adapter.pause();
        super.onPause();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("action:publish_result_growth".equals(intent.getAction())){
                String content = intent.getStringExtra("growth");
                if(!TextUtils.isEmpty(content)){
                    GrowthData_p growthData_p = null;
                    try {
                        growthData_p = new GrowthData_p(new JSONObject(content));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only results with state 6 are applied; the matching local placeholder is
                    // found because its id equals the client_sign it was sent with.
                    if(growthData_p != null && growthData_p.state == 6){
                        for (GrowthData growthData : growthDatas){
                            if(growthData_p.client_sign == growthData.id){
                                //删除client_sign
                                removesend(growthData_p.client_sign);
                                // The placeholder object is updated in place rather than replaced,
                                // so its list position stays and the adapter sees the new content
                                // after notifyDataSetChanged.
                                growthData.copy(growthData_p.growthData);
                                adapter.notifyDataSetChanged();//更新数据
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Removes the first send entry with this client_sign; the break right after remove is needed
     * because continuing the for-each over the modified list would throw
     * ConcurrentModificationException.
     */
    private void removesend(int client_sign){
        if(send_list != null){
            for (GrowthData_p data_p : send_list){
                if(data_p.client_sign == client_sign){
                    send_list.remove(data_p);
                    break;
                }
            }
        }
    }

    BroadcastReceiver localbroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(TextUtils.isEmpty(action)){
                return;
            }
            // A null or empty action returns early since switching on a null String throws
            // NullPointerException.
            switch (action){
                case "action:action_delete_growth_success":
                    int id = intent.getIntExtra("growth_id", 0);
                    delete(id);
                    break;
                case "action:update_growth":
                    GrowthData update = intent.getParcelableExtra("growth");
                    updateGrowth(update);
                    break;
                case "action:publish_growth":
                    // New posts are inserted at the top only on the signed-in user's own page;
                    // other users' pages ignore them.
                    if(mTargetuid == BaseData.getInstance(GrowthPublishedBySomebodyActivity.this).uid) {
                        GrowthData growthData = intent.getParcelableExtra("growth");
                        growthDatas.add(0, growthData);
                        adapter.update();
                        updatePublishText();
                    }
                    break;
            }
        }
    };

    /**
     * Matches by id and copies into the existing object; a null parcel or unknown id changes
     * nothing.
     */
    private void updateGrowth(GrowthData update){
        if(update == null)
            return;
        for (GrowthData growthData : growthDatas){
            if(update.id == growthData.id) {
                growthData.copy(update);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * A negative id marks a local post that failed to send, e.g. id -3 removes the send entry with
     * client_sign -3 and then the row with id -3; positive ids only remove the row.
     */
    private void delete(int id){
        if(id < 0){
            //发送失败
            removesend(id);
        }
        for (GrowthData growthData : growthDatas) {
            if (growthData.id == id) {
                growthDatas.remove(growthData);
                adapter.update();
                updatePublishText();
                break;
            }
        }
    }

    private void initView(){

        XRefreshView refreshLayout = findViewById(R.id.growth_published_by_somebody_refresh);
        refreshLayout.setOnAbsListViewScrollListener(this);
        ListView listView = findViewById(R.id.growth_published_by_somebody_listview);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Header and footer are inflated against the ListView without attaching, so they get list
        // layout params before addHeaderView and addFooterView.
        View temview = layoutInflater.inflate(R.layout.item_growth_top, listView, false);
        View foot_layout = layoutInflater.inflate(R.layout.view_growth_foot_layout, listView, false);
        listView.addHeaderView(temview);
        listView.addFooterView(foot_layout);

        LinearLayout myself_layout = temview.findViewById(R.id.item_growth_top_myself_layout);
        publishText = temview.findViewById(R.id.item_growth_top_myself_publish_text);
        // The publish entry and its click handler exist only on the user's own page.
        if(mTargetuid == BaseData.getInstance(this).uid){
            myself_layout.setVisibility(View.VISIBLE);

            //发布成长，别人的页面是不允许发布成长的
            temview.findViewById(R.id.item_growth_top_myself_publish_image).setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    GrowthpublishActivity.publish(GrowthPublishedBySomebodyActivity.this);
                }
            });
        }else{
            myself_layout.setVisibility(View.GONE);
        }

        //头像相关
        mHead = (GrowthListHeadView) temview.findViewById(R.id.item_growth_head);
        mHead.setOnGrowthListHeadViewListener(this);
        mHead.setViewShowModule(false, true);

        ////foot
        RelativeLayout loading_layout = (RelativeLayout) foot_layout.findViewById(R.id.growth_loading_layout);
        loadComplete = foot_layout.findViewById(R.id.growth_loading_complete);
        // The footer holds two states: the loading view from the host while more pages may come,
        // and loadComplete once the end is reached; both start hidden or shown by showLoadmore.
        loadView = mHostInterface.getFootGifview();
        // The loading view fills the footer area.
        loading_layout.addView(loadView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        loadView.setVisibility(View.GONE);

        adapter = new GrowthPublishedBySomebodyAdapter(this, mTargetuid, growthDatas);
        listView.setAdapter(adapter);
    }

    /**
     * For the signed-in user the header is filled at once from BaseData, falling back to the uid
     * as name when the nickname is empty; other users are looked up asynchronously.
     */
    private void setPerson(){
        BaseData baseData = BaseData.getInstance(this);
        if(mTargetuid == baseData.uid){
            //自己
            String name = baseData.nick_name;
            if(TextUtils.isEmpty(name)){
                name = String.valueOf(mTargetuid);
            }
            mHead.setUserName(name);
            mHead.setAuthText(baseData.remark);
            mHead.setHeadUrl(baseData.img_thumbnail);
            setTitleMiddle("我发布的");
        }else{
            mHostInterface.getPersonInfo(mTargetuid, new onPersonListener() {
                @Override
                public void result(RelationData relationData, PersonEx personEx) {
                    setPerson(relationData, personEx == null ? null : personEx.remark);
                }});
        }
    }

    /**
     * A null relation shows the loading placeholder with no avatar; remark is applied in both
     * cases and may be null.
     */
    private void setPerson(RelationData relationData, String remark){
        if(relationData != null){
            String name = relationData.getShowName();
            String head_url = null;
            PersonData personData = relationData.getPersonData();
            if(personData != null){
                head_url = personData.img_thumbnail;
            }
            mHead.setUserName(name);
            mHead.setHeadUrl(head_url);
            setTitleMiddle(name);
        }else{
            mHead.setUserName("加载中...");
            mHead.setHeadUrl(null);
        }
        mHead.setAuthText(remark);
    }

    public void requestHisGrowthList() {
        // The paging cursor comes from the last post currently in the list, so each call asks for
        // the page after what is already shown.
        int sourceid = FilterDataUtil.getGrowthDatasLastId(growthDatas);
        isGetData = true;
        GrowthRequest.requestSomeoneGrowthList(this, mTargetuid, sourceid, new onRequestListener() {
            @Override
            public void onResult(boolean success, String result) {
               isGetData = false;
               if(!success){
                   showMessage(result);
                   //自动加载请求失败的话延迟2秒重新请求
                   if(autoGet){
                       autoGet = false;
                       new Handler().postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               requestHisGrowthList();
                           }
                       }, 2000);
                   }
               }
            }
        });
    }

    @Override
    public void initTitle() {
        if(mTargetuid == BaseData.getInstance(this).uid){
            setTitleMiddle("我发布的");
        }else {
            setTitleMiddle("TA发布的");
        }
        setDefaultBack();
    }

    /**
     * The spinner shows only while the adapter has rows and more may come; an empty list or a
     * complete load shows the end marker instead.
     */
    private void showLoadmore(boolean isComplete){
        if(adapter.getCount() > 0 && !isComplete){
            loadView.setVisibility(View.VISIBLE);
            loadComplete.setVisibility(View.GONE);
        }else{
            loadView.setVisibility(View.GONE);
            loadComplete.setVisibility(View.VISIBLE);
        }
        updatePublishText();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount counts the header and footer, so more than 2 means at least one post row
        // exists.
        if(loadView.getVisibility() == View.VISIBLE&& !isGetData && totalItemCount > 2){
            // Fires when the last visible position reaches the final data row or footer, e.g.
            // first 5 plus 6 visible gives 11, which meets total 12 minus 1.
            if((firstVisibleItem+visibleItemCount) >= (totalItemCount-1)){
                if(!growthDatas.isEmpty()) {
                    //自动滚动拉取数据
                    autoGet = true;
                    requestHisGrowthList();
                }
            }
        }
    }

    /**
     * The publish hint is shown only when there are no posts; visibility is changed only when it
     * differs.
     */
    private void updatePublishText(){
        if(growthDatas.size() == 0){
            if(publishText.getVisibility() != View.VISIBLE){
                publishText.setVisibility(View.VISIBLE);
            }
        }else{
            if(publishText.getVisibility() != View.GONE){
                publishText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSomeoneGrowth(long uid, int count, int min_growthid) {
        if(mTargetuid != uid) {
            return;
        }
        // A min_growthid of 0 marks the newest page, the only point where unsent local posts are
        // merged in.
        if(min_growthid == 0){
            //加载最新
            add_local = GrowthCatchUtil.addLocalData(growthDatas, send_list);
        }
        if(add_local){
            //更新了本地数据，需要重新排序
            GrowthCatchUtil.sortGrowthDatas(growthDatas);
        }
        adapter.update();
        // Fewer than 10 results is taken as the last page, e.g. 7 posts switch the footer to the
        // complete marker and stop scroll loading.
        showLoadmore(count < 10);
    }

    @Override
    public void onClickGrowthListHeadViewHead() {
        mHostInterface.goUserCenterActivity(this, mTargetuid);
    }

    @Override
    public void onClickGrowthListHeadViewFilter() {

    }

    /**
     * Returning false keeps topic taps in the header inactive on this page.
     */
    @Override
    public boolean canClickGrowthListHeadViewTopic() {
        return false;
    }

    @Override
    public void onClickGrowthListHeadViewTopic(@Nullable TopicBean topic) {

    }
}
