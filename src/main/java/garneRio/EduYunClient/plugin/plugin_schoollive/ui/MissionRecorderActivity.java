/*
 * Shows a paged list of watch records for school live sessions and lets the user delete records
 * one at a time or in bulk. getMyViewList fetches pages: a callback res of 0 replaces the list
 * through RecyclerUtil.updateRecycler, and any other res appends the rows. The activity,
 * MyViewAdapter and MyViewHolder share myViewEntityList, selectedIds and isDelete. Holders read
 * these when they bind, and the activity redraws rows through payload notifications, so only one
 * part of a row changes. A row shows a date header only when its date differs from the row above
 * it. The activity also listens to SchoolLiveNetUtils and drops a record when its live session is
 * removed elsewhere.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_growth.util.DateUtil;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LiveDetailEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.MyViewEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SchoolLive;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingAudienceActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.RecyclerUtil;

//观看记录
public class MissionRecorderActivity extends BaseTitleActivity implements MyViewEntity.onDeleteMyViewListener, SchoolLiveNetUtils.onSchoolliveListRemoveListener{
    /**
     * Integer payloads for notifyItemChanged and notifyItemRangeChanged, handled in the payload
     * onBindViewHolder; each one redraws only the check box, only the tick, or only the date
     * header.
     */
    private final int UPDATE_DELETE_STATE = 1;//只更新删除状态
    private final int UPDATE_SELECT_STATE = 2;//只更新选择状态
    private final int UPDATE_DATE_STATE = 3;//更新日期

    private XRefreshView missoin_xRefreshView;
    /**
     * Backs the adapter and is changed in place, so each removal or insert must be followed by the
     * matching notify call at the same index.
     */
    private final List<MyViewEntity> myViewEntityList = new ArrayList<>();
    private MyViewAdapter myViewAdapter;
    private Drawable mDrawable;
    private View nodate;

    private View mAllSelectLayout;//全选
    private ImageView allImage;
    private TextView allText;

    /**
     * Holds the view_id of each ticked row; deleteListView and the refresh in getMyViewList prune
     * it, so isAllSelected can compare sizes.
     */
    private final Set<Integer> selectedIds=new HashSet<>();
    /**
     * While true, the right title shows "删除(n)", the left title cancels, a row tap toggles its
     * tick, and load-more is suppressed.
     */
    private boolean isDelete = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_recorder);
        initView();
        // Paired with the removal in onDestroy, so the listener is not called after the activity
        // ends.
        SchoolLiveNetUtils.addOnSchoolliveListRemoveListener(this);
        showLoad();
        // order_id 0 fetches from the start of the list; the same call reloads when a deletion
        // empties the list.
        getMyViewList(0);
    }

    @Override
    public void onDestroy() {
        SchoolLiveNetUtils.removeOnSchoolliveListRemoveListener(this);
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("观看记录");
        setDefaultBack();//返回键
        setTitleRightImage(R.drawable.delete);
    }

    @Override
    public void onClickLeft() {
        // Back in delete mode leaves delete mode and clears the ticks instead of closing the
        // activity.
        if(isDelete){
            cancelDeleteState();
        }else {
            finish();
        }
    }

    @Override
    public void onClickRight() {

        // In delete mode the right button confirms deletion of the ticked ids, or simply leaves
        // delete mode if nothing is ticked.
        if (isDelete) {
            if(selectedIds.size()==0){
                cancelDeleteState();
                return;
            }
            // The set is copied into a new list, so later changes to selectedIds do not change the
            // ids sent to the dialog.
            deleteView(new ArrayList<>(selectedIds));
        } else {
            // Delete mode is not entered on an empty list, which keeps isAllSelected and the count
            // meaningful.
            if (myViewEntityList.size() == 0)
                return;
            isDelete = true;
            setTitleLeft("取消");
            mAllSelectLayout.setVisibility(View.VISIBLE);
            // Replaces the delete icon with the "删除(n)" count and sets the select-all label.
            checkAll();
            // Every row shows its check box and redraws its tick from selectedIds.
            myViewAdapter.notifyItemRangeChanged(0, myViewAdapter.getItemCount(), UPDATE_DELETE_STATE);
        }
    }

    @Override
    public void onBackPressed() {
        //返回键
        onClickLeft();
    }

    //取消删除，恢复之前状态
    private void cancelDeleteState() {
        cancelDeleteState(true);
    }

    /**
     * isChecked false leaves selectedIds intact; deleteListView removes each id when the result
     * arrives.
     */
    private void cancelDeleteState(boolean isChecked) {
        isDelete = false;
        mAllSelectLayout.setVisibility(View.GONE);
        setDefaultBack();
        setTitleRightImage(R.drawable.delete);
        if (isChecked)
            selectedIds.clear();
        myViewAdapter.notifyItemRangeChanged(0, myViewAdapter.getItemCount(), UPDATE_DELETE_STATE);
    }

    private void deleteView(final int view_id) {
        final List<Integer> ids = new ArrayList<>();
        ids.add(view_id);
        deleteView(ids);
    }

    private void deleteView(final List<Integer> ids) {
        CommonDialog.Build(MissionRecorderActivity.this)
                .setMessage("确定删除？")
                .setConfirm("确定删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoad();
                        // Leaves delete mode before sending the request, without clearing the
                        // ticks, since ids already holds the list to delete.
                        cancelDeleteState(false);
                        MyViewEntity.deleteMyView(MissionRecorderActivity.this, ids, MissionRecorderActivity.this);
                    }
                }).showconfirm();
    }

    /**
     * Non-empty viewIds is treated as success, and each id removes its row. Taking ids from the
     * front until the list is empty consumes the list passed in. If no rows remain, a reload from
     * order 0 runs, and its callback dismisses the loading view. A null or empty list is a failure
     * that shows reason.
     */
    @Override
    public void onDeleteMyView(List<Integer> viewIds,String reason) {
        if (viewIds != null&&viewIds.size()>0) {
            while (viewIds.size()>0){
                int viewid=viewIds.get(0);
                viewIds.remove(0);
                deleteListView(viewid);
            }
            showMessage("删除成功");
            //如果没有数据则重新加载数据
            if (myViewAdapter.getItemCount()==0) {
                getMyViewList(0);
                return;
            }
            dismissLoad();
        } else {
            dismissLoad();
            showMessage(reason);
        }
    }
    /**
     * Removes only the first row with this view_id; an unknown id leaves the list unchanged but is
     * still dropped from selectedIds.
     */
    private void deleteListView(int view_id){
        selectedIds.remove(view_id);//如果已经选择，取消选中
        //找到删除的信息
        int len=myViewEntityList.size();
        for(int i=0;i<len;i++){
            if(myViewEntityList.get(i).view_id==view_id){
                myViewEntityList.remove(i);
                myViewAdapter.notifyItemRemoved(i);
                len--;
                //如果不是最后一个，就更新当前时间，如果下一个与其时间不同，就会显示时间
                if(i!=len) {
                    myViewAdapter.notifyItemChanged(i,UPDATE_DATE_STATE);
                }
                break;
            }
        }
    }

    /**
     * True only for a non-empty list whose size equals the number of ticked ids; this relies on
     * selectedIds holding only ids present in the list.
     */
    private boolean isAllSelected() {
        int datalen = myViewEntityList.size();
        if (datalen > 0 && datalen == selectedIds.size())
            return true;
        return false;
    }

    //检测是否全选
    private void checkAll() {
        //设置全选
        if (isAllSelected()) {
            allText.setText("取消全选");
            allImage.setImageResource(R.drawable.choice);
        } else {
            allText.setText("全选");
            allImage.setImageResource(R.drawable.no_choice);
        }
        setTitleRight("删除(" + selectedIds.size() + ")");
    }

    //全选
    private void selecAll() {

        // Adding an id that is already ticked changes nothing, because the set ignores duplicates.
        for (MyViewEntity info : myViewEntityList) {
            selectedIds.add(info.view_id);
        }
        myViewAdapter.notifyItemRangeChanged(0, myViewAdapter.getItemCount(),UPDATE_SELECT_STATE);
    }

    //取消全选
    private void cancelAll() {
        selectedIds.clear();
        myViewAdapter.notifyItemRangeChanged(0, myViewAdapter.getItemCount(),UPDATE_SELECT_STATE);
    }

    private void initView() {
        mDrawable = getResources().getDrawable(R.drawable.img_default);
        mAllSelectLayout = findViewById(R.id.all_select);
        mAllSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between ticking all rows and clearing the ticks, then checkAll refreshes
                // the label and the count.
                if (myViewEntityList.size() > 0) {
                    if(isAllSelected())
                        cancelAll();
                    else
                        selecAll();
                    checkAll();
                }
            }
        });
        allImage = (ImageView) findViewById(R.id.all_select_image);
        allText = (TextView) findViewById(R.id.all_select_text);
        nodate = findViewById(R.id.ll_no_info);
        missoin_xRefreshView = (XRefreshView) findViewById(R.id.missoin_xRefreshView);
        // Only load-more at the bottom fetches data; pull-down refresh is disabled.
        missoin_xRefreshView.setPullRefreshEnable(false);
        missoin_xRefreshView.setPullLoadEnable(true);
        missoin_xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        missoin_xRefreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        missoin_xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onLoadMore() {
                // Stops the header and the footer, so no spinner stays visible while delete mode
                // blocks paging.
                if(isDelete){//删除时不加载更多
                    missoin_xRefreshView.stopRefresh();
                    missoin_xRefreshView.stopLoadMore();
                    return;
                }
                // The paging cursor is the order_id of the last loaded row, or 0 for an empty
                // list, which matches the first load.
                int order_id = 0;
                int len = myViewEntityList.size();
                if (len > 0) {
                    MyViewEntity myViewEntity = myViewEntityList.get(len - 1);
                    order_id = myViewEntity.order_id;
                }
                getMyViewList(order_id);
            }
        });
        RecyclerView missoin_recyclerView = (RecyclerView) findViewById(R.id.missoin_recyclerView);
        missoin_xRefreshView.setNestedScrollView(missoin_recyclerView);
        missoin_recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // A zero change duration makes payload rebinds, such as ticks and headers, switch at once
        // with no cross-fade.
        animator.setChangeDuration(0);
        missoin_recyclerView.setItemAnimator(animator);
        myViewAdapter = new MyViewAdapter();
        missoin_recyclerView.setAdapter(myViewAdapter);
    }

    private void getMyViewList(final int order_id) {
        MyViewEntity.getMyView(this, order_id, "", new MyViewEntity.onMyViewListener() {
            @Override
            public void onMyView(List<MyViewEntity> dataList, int res, String reason) {
                dismissLoad();
                // Only a replacing result (res 0) stops the refresh header.
                if (res == 0)
                    missoin_xRefreshView.stopRefresh();
                if (dataList != null) {
                    int len = dataList.size();
                    // A page of fewer than 20 rows is reported as complete. Example: 12 rows gives
                    // loadCompleted(true), and 20 rows gives loadCompleted(false).
                    missoin_xRefreshView.loadCompleted(len < 20);
                    if (res == 0) {
                        //如果有选择项需要去除已删除的选中
                        if(len>0&&selectedIds.size()>0){
                            Set<Integer> oldIds=new HashSet<>(selectedIds);
                            Set<Integer> newIds=new HashSet<>();
                            for(MyViewEntity info:dataList){
                                newIds.add(info.view_id);
                            }
                            selectedIds.clear();
                            for(Integer id:oldIds){
                                if(newIds.contains(id)){
                                    selectedIds.add(id);
                                }
                            }
                        }
                        // RecyclerUtil.updateRecycler receives the adapter, the list, the new rows
                        // and the empty view, and applies the replacement.
                        RecyclerUtil.updateRecycler(myViewAdapter, myViewEntityList, dataList, nodate);
                        // An empty result leaves delete mode, which clears the ticks, or clears
                        // the ticks directly.
                        if(len==0){
                            if(isDelete){
                                cancelDeleteState();
                            }else{
                                selectedIds.clear();
                            }
                        }
                    } else {
                        // Any other res appends the new rows after the existing ones and notifies
                        // the insert at the old size.
                        if (len > 0) {
                            int oldlen = myViewEntityList.size();
                            myViewEntityList.addAll(dataList);
                            myViewAdapter.notifyItemRangeInserted(oldlen, len);
                        }
                    }
                } else {
                    // A null dataList is a failure: reason is shown and the load-more footer is
                    // stopped.
                    showMessage(reason);
                    missoin_xRefreshView.stopLoadMore();
                }
            }
        });
    }

    class MyViewAdapter extends RecyclerView.Adapter<MyViewHolder> {
        //删除一个观看记录
        public void remove(MyViewEntity info) {
            myViewEntityList.remove(info);
        }

        public MyViewEntity getItem(int position) {
            return myViewEntityList.get(position);
        }

        @Override
        public int getItemCount() {
            return myViewEntityList.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position, List<Object> payloads) {
            // With no payload the whole row is bound. Several notifications can merge into one
            // bind, so every payload in the list is applied.
            if(payloads.isEmpty()){
                onBindViewHolder(holder,position);
            }else{
                // The activity passes only its Integer constants as payloads, which is what this
                // unchecked cast relies on.
                for(int type:(List<Integer>)(List)payloads){
                    switch (type){
                        case UPDATE_DELETE_STATE:
                            holder.updateDeleteState();
                            break;
                        case UPDATE_SELECT_STATE:
                            holder.updateSelected();
                            break;
                        case UPDATE_DATE_STATE:
                            holder.udpateDate();
                            break;
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.setContent(myViewEntityList.get(position));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_recorder_listitem, parent, false);
            return new MyViewHolder(view);
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private MyViewEntity myViewEntity;
        private ImageView checkImage;//选择状态
        private ImageView iv_myvideo_img;//图片
        private TextView tv_audio_name;//名字
        private TextView tv_myvideo_yearTime;
        MyViewHolder(View view) {
            super(view);
            checkImage = (ImageView) view.findViewById(R.id.iv_myview_check_img);
            iv_myvideo_img = (ImageView) view.findViewById(R.id.iv_myvideo_img);
            tv_audio_name = (TextView) view.findViewById(R.id.tv_audio_name);
            tv_myvideo_yearTime = (TextView) view.findViewById(R.id.tv_myvideo_yearTime);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        public void setContent(MyViewEntity entity) {
            // The entity is stored first because udpateDate and updateDeleteState both read
            // myViewEntity.
            myViewEntity = entity;
            udpateDate();
            updateDeleteState();
            if (TextUtils.isEmpty(entity.cover)) {
                iv_myvideo_img.setTag(null);
                iv_myvideo_img.setImageDrawable(mDrawable);
            } else {
                // The tag holds the cover URL last requested for this ImageView, so a rebind with
                // the same URL skips a new download. An empty cover sets the tag to null, so a
                // later real cover still loads.
                if (!entity.cover.equals(iv_myvideo_img.getTag())) {
                    iv_myvideo_img.setTag(entity.cover);
                    FileCacheForImage.DownloadImage(entity.cover, iv_myvideo_img, new FileCacheForImage.SimpleDownCaCheListener(mDrawable));
                }
            }

            tv_audio_name.setText(entity.name);
        }
        //更新删除状态
        private void updateDeleteState(){
            // The tick is refreshed only when the check box is visible.
            checkImage.setVisibility(isDelete ? View.VISIBLE : View.GONE);
            if(isDelete)
                updateSelected();
        }

        //更新选择状态
        private void updateSelected(){
            if (myViewEntity != null)
                checkImage.setImageResource(selectedIds.contains(myViewEntity.view_id) ? R.drawable.choice : R.drawable.no_choice);
        }

        //更新日期
        private void udpateDate() {
            if (myViewEntity != null) {
                // A null createtime gives an empty string, which hides the header on rows after
                // the first.
                String datestr = myViewEntity.createtime==null?"":StringFormatUtil.getDateString(myViewEntity.createtime);
                //设置日期
                int position = getLayoutPosition();
                if (position > 0) {
                    MyViewEntity beforeMyViewEntity = myViewEntityList.get(position - 1);
                    //上一个日期号
                    String beforedatestr = beforeMyViewEntity.createtime==null?"":StringFormatUtil.getDateString(beforeMyViewEntity.createtime);
                    // Example: if this row and the row above both format to the same date, the
                    // header is hidden. Otherwise it shows 今天, 昨天 or the date.
                    if (TextUtils.isEmpty(datestr) || datestr.equals(beforedatestr)) {
                        tv_myvideo_yearTime.setVisibility(View.GONE);
                    } else {
                        tv_myvideo_yearTime.setVisibility(View.VISIBLE);
                        if (DateUtils.isToday(myViewEntity.createtime.getTime())) {
                            tv_myvideo_yearTime.setText("今天");
                        } else if (DateUtil.afterYesterday(myViewEntity.createtime.getTime())) {
                            tv_myvideo_yearTime.setText("昨天");
                        } else {
                            tv_myvideo_yearTime.setText(datestr);
                        }

                    }
                } else {
                    // The first row always shows a header. It checks createtime for null here,
                    // because an empty date is not filtered earlier on this path.
                    tv_myvideo_yearTime.setVisibility(View.VISIBLE);
                    if (myViewEntity.createtime!=null&&DateUtils.isToday(myViewEntity.createtime.getTime())) {
                        tv_myvideo_yearTime.setText("今天");
                    }else if (myViewEntity.createtime!=null&&DateUtil.afterYesterday(myViewEntity.createtime.getTime())) {
                        tv_myvideo_yearTime.setText("昨天");
                    } else {
                        tv_myvideo_yearTime.setText(datestr);
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (myViewEntity == null)
                return;
            // A tap in delete mode toggles the tick and sets the icon directly, then checkAll
            // updates the count and the select-all label.
            if (isDelete) {// 如果能删除的状态下 点击不做回看
                if (selectedIds.contains(myViewEntity.view_id)) {
                    selectedIds.remove(myViewEntity.view_id);
                    checkImage.setImageResource(R.drawable.no_choice);
                } else {
                    selectedIds.add(myViewEntity.view_id);
                    checkImage.setImageResource(R.drawable.choice);
                }
                checkAll();
            } else {
                //判断查看类型
                if (myViewEntity.live_type == SchoolLive.LIVE_TYPE_LIVING) {
                    LiveDetailEntity.getLiveDetail(MissionRecorderActivity.this, myViewEntity.live_id, new LiveDetailEntity.onLiveDetailEntityListener() {
                        @Override
                        public void onLiveDetailEntity(LiveDetailEntity liveDetailEntity, String reason) {
                            if (liveDetailEntity != null) {
                                if (liveDetailEntity.res == 1)
                                    LivingAudienceActivity.goLivingAudience(MissionRecorderActivity.this, myViewEntity.live_id);
                                else {
                                    deleteListView(myViewEntity.view_id);
                                    showMessage(liveDetailEntity.reason);
                                }
                            } else
                                showMessage(reason);
                        }
                    });
                } else {
                    //回放
                    SchoolLivePlayBackActivity.palyBack(MissionRecorderActivity.this, myViewEntity.live_id);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press outside delete mode asks to delete this row alone. Returning true
            // consumes the event, so the click handler does not also run.
            if (!isDelete&&myViewEntity != null) {
                deleteView(myViewEntity.view_id);
                return true;
            }
            return false;
        }
    }

    @Override
    public void onSchoolliveListRemove(int live_id) {
        // Removes only the first row with this live_id and shows the empty view when no rows
        // remain.
        int len=myViewEntityList.size();
        if(len>0){
            MyViewEntity myViewEntity;
            for(int i=0;i<len;i++){
                myViewEntity=myViewEntityList.get(i);
                if(myViewEntity.live_id==live_id){
                    myViewEntityList.remove(i);
                    myViewAdapter.notifyItemRemoved(i);
                    if(myViewAdapter.getItemCount()==0){
                        nodate.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }
    }
}
