/*
 * Shows the user's own videos as a paged list and lets them delete one or several after a
 * confirmation dialog. getMyAudioList fetches pages by a cursor, order_id: 0 replaces the list and
 * any other value appends to it. The adapter has no data of its own and reads myAudioEntityList
 * directly. isDelete and selectLiveIds are shared by the title buttons, the select-all bar and
 * every view holder. Mode and selection changes repaint rows through payload notifications. A
 * confirmed deletion goes through MyAudioEntity.deleteAudio, whose result returns to
 * onDeleteMyAudio, and that removes the rows.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LiveDetailEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.MyAudioEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SchoolLive;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingAudienceActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * Implements the delete listener so that MyAudioEntity.deleteAudio can report its result back to
 * onDeleteMyAudio.
 */
public class MyVideoActivity extends BaseTitleActivity implements MyAudioEntity.onDeleteMyAudioListener {
    /**
     * Payload values passed to notifyItemRangeChanged, so that onBindViewHolder(holder, position,
     * payloads) repaints only the check image instead of rebinding the whole row.
     */
    private final int UPDATE_DELETE_STATE = 1;
    private final int UPDATE_SELECT_STATE = 2;
    private XRefreshView myvideo_xRefreshView;
    private View nodate;
    private View mAllSelectLayout;
    /**
     * Backing list read by the adapter. Every add or remove must be followed by a notify call with
     * the same positions, or the RecyclerView goes out of step.
     */
    private final List<MyAudioEntity> myAudioEntityList = new ArrayList<>();
    /**
     * Selection is keyed by live_id rather than by position, so rows appended by paging do not
     * shift it. As a set, it cannot hold the same id twice.
     */
    private final Set<Integer> selectLiveIds = new HashSet<>();
    private ImageView allImage;
    private TextView allText;
    /**
     * While true, the left button cancels, the right button deletes, rows toggle selection on tap,
     * and load-more is refused.
     */
    private boolean isDelete = false;
    private MyAudioAdpater myAudioAdpater;
    /**
     * Placeholder shown when a row has no cover, and passed to the image download listener.
     */
    private Drawable mVideoDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video_list);
        initView();
        // The loading indicator stays up until the first-page response calls dismissLoad.
        showLoad();
        getMyAudioList(0);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("我的视频");
        setDefaultBack();
        setTitleRightImage(R.drawable.delete);
    }

    @Override
    public void onClickLeft() {
        // In delete mode, the left button and the back key leave the mode instead of closing the
        // screen.
        if (isDelete) {
            cancelDeleteState();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onClickLeft();
    }

    @Override
    public void onClickRight() {
        if (isDelete) {//执行删除操作
            // With nothing selected, the delete button just leaves delete mode.
            if (selectLiveIds.size() == 0) {
                cancelDeleteState();
                return;
            }
            // Passes a snapshot of the set, so later selection changes do not alter the ids sent
            // to the dialog callback.
            deleteVideo(new ArrayList<>(selectLiveIds));
        } else {
            // Delete mode is not entered on an empty list.
            if (myAudioEntityList.size() == 0) {
                return;
            }
            isDelete = true;
            setTitleLeft("取消");
            mAllSelectLayout.setVisibility(View.VISIBLE);
            // May show ids that are still selected from an earlier failed delete, because
            // cancelDeleteState(false) keeps them. It also swaps the trash icon for the "删除(n)"
            // text.
            checkAll();
            myAudioAdpater.notifyItemRangeChanged(0, myAudioAdpater.getItemCount(), UPDATE_DELETE_STATE);
        }
    }

    private void cancelDeleteState() {
        cancelDeleteState(true);
    }

    /**
     * When clearSelect is false the selection survives; each id is then removed individually in
     * deleteListAudio once its deletion succeeds.
     */
    private void cancelDeleteState(boolean clearSelect) {
        isDelete = false;
        mAllSelectLayout.setVisibility(View.GONE);
        setDefaultBack();
        setTitleRightImage(R.drawable.delete);
        if (clearSelect) {
            selectLiveIds.clear();
        }
        myAudioAdpater.notifyItemRangeChanged(0, myAudioAdpater.getItemCount(), UPDATE_DELETE_STATE);
    }

    private void initView() {
        // Loaded once and shared by every row as a placeholder.
        mVideoDrawable = getResources().getDrawable(R.drawable.img_default);
        mAllSelectLayout = findViewById(R.id.all_select);
        mAllSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between all and none. It does nothing when no rows are loaded.
                if (myAudioEntityList.size() > 0) {
                    if (isAllSelected()) {
                        cancelAll();
                    } else {
                        selecAll();
                    }
                    checkAll();
                }
            }
        });
        allImage = findViewById(R.id.all_select_image);
        allText = findViewById(R.id.all_select_text);
        nodate = findViewById(R.id.ll_no_info);
        myvideo_xRefreshView = (XRefreshView) findViewById(R.id.myvideo_xRefreshView);
        // Only pull-up paging is enabled. First-page reloads are started from code.
        myvideo_xRefreshView.setPullRefreshEnable(false);
        myvideo_xRefreshView.setPullLoadEnable(true);
        myvideo_xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        myvideo_xRefreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        myvideo_xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onLoadMore() {
                // No page is appended while the user is selecting. Stopping both indicators ends
                // the gesture without sending a request.
                if (isDelete) {
                    myvideo_xRefreshView.stopRefresh();
                    myvideo_xRefreshView.stopLoadMore();
                    return;
                }
                // Cursor paging: if the last loaded row has order_id 57, the next request is
                // getMyAudioList(57). With no rows the cursor stays 0, which asks for the first
                // page.
                int order_id = 0;
                int count = myAudioEntityList.size();
                if (count > 0) {
                    order_id = myAudioEntityList.get(count - 1).order_id;
                }
                getMyAudioList(order_id);
            }
        });

        RecyclerView myvideo_recyclerView = findViewById(R.id.myvideo_recyclerView);
        myvideo_recyclerView.setHasFixedSize(true);
        myvideo_xRefreshView.setNestedScrollView(myvideo_recyclerView);
        myvideo_recyclerView.setLayoutManager(new LinearLayoutManager(this));
        myvideo_recyclerView.setItemAnimator(new MDefaultItemAnimator());
        myAudioAdpater = new MyAudioAdpater();
        myvideo_recyclerView.setAdapter(myAudioAdpater);
    }

    /**
     * Wraps the single id used by the row long-press, so it goes through the same confirmation as
     * a batch delete.
     */
    private void deleteVideo(int live_id) {
        List<Integer> delete = new ArrayList<>();
        delete.add(live_id);
        deleteVideo(delete);
    }

    private void deleteVideo(final List<Integer> live_ids) {
        // Nothing is sent or removed unless the user confirms.
        CommonDialog.Build(this).setMessage("这是在线视频，不占用存储空间，删除后观众将无法观看").setConfirm("确定删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoad();
                // Leaves delete mode at once, but keeps the selection until the result arrives.
                cancelDeleteState(false);
                MyAudioEntity.deleteAudio(MyVideoActivity.this, live_ids, MyVideoActivity.this);
            }
        }).showconfirm();
    }

    @Override
    public void onDeleteMyAudio(List<Integer> live_ids, String reason) {
        // A non-empty id list counts as success. Ids are taken from the front until the list is
        // empty, so this method empties the list it is given.
        if (live_ids != null && live_ids.size() > 0) {
            while (live_ids.size() > 0) {
                int live_id = live_ids.get(0);
                live_ids.remove(0);
                deleteListAudio(live_id);
            }
            showMessage("删除成功");
            // If every row was removed, the first page is requested again; its response dismisses
            // the loading indicator.
            if (myAudioAdpater.getItemCount() == 0) {
                getMyAudioList(0);
            } else {
                dismissLoad();
            }
        } else {
            // A null or empty list means failure. Rows stay in place and the server reason is
            // shown.
            dismissLoad();
            showMessage(reason);
        }
    }

    private void deleteListAudio(int live_id) {
        // The id is dropped from the selection even when no row matches it.
        selectLiveIds.remove(live_id);
        final int size = myAudioEntityList.size();
        // size is read before the loop, so the break after a removal is required: continuing would
        // read past the shortened list. Only the first row with a matching id is removed.
        for (int i = 0; i < size; i++) {
            if (myAudioEntityList.get(i).live_id == live_id) {
                myAudioEntityList.remove(i);
                myAudioAdpater.notifyItemRemoved(i);
                SchoolLiveNetUtils.noticeSchoolliveListRemove(live_id);
                break;
            }
        }
    }

    /**
     * Compares counts only. This relies on selectLiveIds holding only ids of loaded rows, which
     * the reload filter and deleteListAudio maintain. An empty list is never all-selected.
     */
    private boolean isAllSelected() {
        int size = myAudioEntityList.size();
        return size > 0 && size == selectLiveIds.size();
    }

    /**
     * Example: with 3 of 5 rows selected, the bar shows "全选" with the unchecked icon and the title
     * shows "删除(3)".
     */
    private void checkAll() {
        if (isAllSelected()) {
            allText.setText("取消全选");
            allImage.setImageResource(R.drawable.choice);
        } else {
            allText.setText("全选");
            allImage.setImageResource(R.drawable.no_choice);
        }
        setTitleRight("删除(" + selectLiveIds.size() + ")");
    }

    /**
     * Selects only the rows loaded so far, not pages that have not been fetched.
     */
    private void selecAll() {
        for (MyAudioEntity entity : myAudioEntityList) {
            selectLiveIds.add(entity.live_id);
        }
        myAudioAdpater.notifyItemRangeChanged(0, myAudioAdpater.getItemCount(), UPDATE_SELECT_STATE);
    }

    private void cancelAll() {
        selectLiveIds.clear();
        myAudioAdpater.notifyItemRangeChanged(0, myAudioAdpater.getItemCount(), UPDATE_SELECT_STATE);
    }

    private void getMyAudioList(int order_id) {
        MyAudioEntity.getMyAudio(MyVideoActivity.this, order_id, "", new MyAudioEntity.onMyAudioListener() {
            @Override
            public void onMyAudio(List<MyAudioEntity> list, int order_id, String reason) {
                dismissLoad();
                if (order_id == 0) {
                    myvideo_xRefreshView.stopRefresh();
                }
                if (list != null) {
                    int size = list.size();
                    // A page shorter than PAGE_SIZE tells the refresh view there is nothing more
                    // to load.
                    myvideo_xRefreshView.loadCompleted(size < MyAudioEntity.PAGE_SIZE);
                    if (order_id == 0) {
                        // After a first-page reload, only selected ids present in the new page are
                        // kept. For example, selection {4, 9} with new ids {9, 12} becomes {9}.
                        // Ids on rows beyond the first page are dropped as well.
                        if (size > 0 && selectLiveIds.size() > 0) {
                            Set<Integer> oldSet = new HashSet<>(selectLiveIds);
                            Set<Integer> newSet = new HashSet<>();
                            for (MyAudioEntity entity : list) {
                                newSet.add(entity.live_id);
                            }
                            selectLiveIds.clear();
                            for (Integer id : oldSet) {
                                if (newSet.contains(id)) {
                                    selectLiveIds.add(id);
                                }
                            }
                        }
                        // Receives the adapter, the backing list, the new page and the empty-state
                        // view nodate.
                        RecyclerUtil.updateRecycler(myAudioAdpater, myAudioEntityList, list, nodate);
                        // An empty first page leaves delete mode, or just clears the selection
                        // when not in that mode.
                        if (size == 0) {
                            if(isDelete) {
                                cancelDeleteState();
                            }else{
                                selectLiveIds.clear();
                            }
                        }
                    } else if (size > 0) {
                        int positionStart = myAudioEntityList.size();
                        myAudioEntityList.addAll(list);
                        myAudioAdpater.notifyItemRangeInserted(positionStart, size);
                    }
                } else {
                    // On failure the list is unchanged. The reason is shown and the footer spinner
                    // is stopped.
                    showMessage(reason);
                    myvideo_xRefreshView.stopLoadMore();
                }
            }
        });
    }

    class MyAudioAdpater extends RecyclerView.Adapter<MyAudioViewHolder> {
        public void remove(MyAudioEntity data) {
            myAudioEntityList.remove(data);
        }

        public MyAudioEntity getItem(int position) {
            return myAudioEntityList.get(position);
        }

        @Override
        public int getItemCount() {
            return myAudioEntityList.size();
        }

        @Override
        public void onBindViewHolder(MyAudioViewHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                for (Object object : payloads) {
                    // Only the two Integer payload constants are ever posted to this adapter.
                    switch ((Integer) object) {
                        case UPDATE_DELETE_STATE:
                            holder.updateDeleteState();
                            break;
                        case UPDATE_SELECT_STATE:
                            holder.updateSelected();
                            break;
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(MyAudioViewHolder holder, int position) {
            holder.setContent(myAudioEntityList.get(position));
        }

        @Override
        public MyAudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_video_listitem, parent, false);
            return new MyAudioViewHolder(view);
        }
    }

    class MyAudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView checkImage, iv_myvideo_img;
        private TextView tv_audio_time, tv_audio_name, tv_see, tv_love;
        private MyAudioEntity myAudioEntity;//item数据

        MyAudioViewHolder(View itemView) {
            super(itemView);
            checkImage = (ImageView) itemView.findViewById(R.id.iv_myvideo_check_img);
            iv_myvideo_img = (ImageView) itemView.findViewById(R.id.iv_myvideo_img);
            tv_audio_time = (TextView) itemView.findViewById(R.id.tv_audio_time);
            tv_audio_name = (TextView) itemView.findViewById(R.id.tv_audio_name);
            tv_see = (TextView) itemView.findViewById(R.id.tv_see);
            tv_love = (TextView) itemView.findViewById(R.id.tv_love);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Calls updateDeleteState first, so that a recycled holder shows the check image for the
         * current mode.
         */
        public void setContent(MyAudioEntity data) {
            myAudioEntity = data;
            updateDeleteState();
            // The ImageView tag records which cover URL is loaded, so a rebind with the same URL
            // skips the download. Clearing it on an empty cover makes a later cover load again.
            if(TextUtils.isEmpty(data.cover)) {
                iv_myvideo_img.setTag(null);
                iv_myvideo_img.setImageDrawable(mVideoDrawable);
            }else{
                String tag = (String)iv_myvideo_img.getTag();
                if(TextUtils.isEmpty(tag) || !tag.equals(data.cover)) {
                    iv_myvideo_img.setTag(data.cover);
                    FileCacheForImage.DownloadImage(data.cover,iv_myvideo_img, new FileCacheForImage.SimpleDownCaCheListener(mVideoDrawable));
                }
            }

            String times = StringFormatUtil.getDateString(data.createtime);
            tv_audio_time.setText(times);
            tv_audio_name.setText(data.live_name + " ");
            tv_see.setText(String.valueOf(data.view_count));
            tv_love.setText(String.valueOf(data.amazing_count));
        }

        /**
         * Outside delete mode the check image is hidden and its state is not refreshed.
         */
        private void updateDeleteState() {
            checkImage.setVisibility(isDelete ? View.VISIBLE : View.GONE);
            if (isDelete) {
                updateSelected();
            }
        }

        private void updateSelected() {
            // Guards against a payload arriving before setContent has given this holder an entity.
            if (myAudioEntity != null) {
                checkImage.setImageResource(selectLiveIds.contains(myAudioEntity.live_id) ? R.drawable.choice : R.drawable.no_choice);
            }
        }

        @Override
        public void onClick(View view) {
            // In delete mode a tap toggles this row's selection, paints its check image directly,
            // and updates the select-all bar and title count.
            if (isDelete && myAudioEntity != null) {
                if (selectLiveIds.contains(myAudioEntity.live_id)) {
                    selectLiveIds.remove(myAudioEntity.live_id);
                    checkImage.setImageResource(R.drawable.no_choice);
                } else {
                    selectLiveIds.add(myAudioEntity.live_id);
                    checkImage.setImageResource(R.drawable.choice);
                }
                checkAll();
                return;
            }
            // A live entry first fetches its detail and opens the audience screen only when res is
            // 1; otherwise it shows the returned reason. Every other type opens playback.
            if (myAudioEntity.live_type == SchoolLive.LIVE_TYPE_LIVING) {
                LiveDetailEntity.getLiveDetail(MyVideoActivity.this, myAudioEntity.live_id, new LiveDetailEntity.onLiveDetailEntityListener() {
                    @Override
                    public void onLiveDetailEntity(LiveDetailEntity liveDetailEntity, String reason) {
                        if (liveDetailEntity != null) {
                            if (liveDetailEntity.res == 1) {
                                LivingAudienceActivity.goLivingAudience(MyVideoActivity.this, myAudioEntity.live_id);
                            } else {
                                showMessage(liveDetailEntity.reason);
                            }
                        } else {
                            showMessage(reason);
                        }
                    }
                });
            } else {
                SchoolLivePlayBackActivity.palyBack(MyVideoActivity.this, myAudioEntity.live_id);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Long press deletes just this row through the confirm dialog. In delete mode it
            // returns false and leaves the long press unconsumed.
            if (!isDelete && myAudioEntity != null) {
                deleteVideo(myAudioEntity.live_id);
                return true;
            }else{
                return false;
            }
        }
    }
}
