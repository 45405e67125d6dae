/*
 * Shows a paged list of school activities in a RecyclerView inside an XRefreshView, with a
 * batch-delete mode. getActivitiesInfo fetches one page keyed by last_id: 0 replaces the shown
 * rows, any other value appends, and the reply is kept in entity, whose last_id the next load-more
 * reads. The isDelete flag and the selectIds set are shared by the activity, the adapter and every
 * SchoolHolder. Changes to them reach rows as partial-bind payloads, so rows refresh their check
 * image without a full rebind. Deleting and clearing pass through confirm dialogs, then server
 * calls, and the list is then trimmed or reloaded from the result.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.ActivityQueryRows;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.SchoolActivityEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.DateUtil;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class SchoolActivitiesActivity extends BaseTitleActivity {
    /**
     * Payload tag sent through notifyItemRangeChanged; a row bound with it re-reads isDelete to
     * show or hide its check image.
     */
    private final int UPDATE_DELETE_STATE = 1;//编辑状态改变
    /**
     * Payload tag that makes a row re-read selectIds and redraw only its tick.
     */
    private final int UPDATE_SELECT_STATE = 2;//选中状态改变
    private final int UPDATE_LIST = 3;
    private TextView no_info;
    /**
     * Last successful list reply: its last_id is the cursor for load-more, and its
     * has_publish_power controls the publish option. It is null until the first reply arrives.
     */
    public SchoolActivityEntity entity;
    /**
     * Rows backing the adapter; getItemCount reads its size directly, so every add or remove here
     * must be followed by the matching notify call.
     */
    private List<ActivityQueryRows> entityList = new ArrayList<>();
    private SchoolActivitiesAdapter adapter;
    private int user_type = 0;
    private long uid = 0;
    private int school_id = 0;
    private int class_id = 0;
    /**
     * Paging cursor sent with each list request: 0 asks for the first page and makes the reply
     * replace entityList, any other value makes it append.
     */
    private int last_id = 0;
    private XRefreshView xfv_school;

    /**
     * True while batch-delete mode is on; it changes the left and right title actions, back, row
     * taps, row icons and both pull gestures.
     */
    private boolean isDelete = false;
    private LinearLayout mAllSelectLayout;
    private ImageView allImage;
    private TextView allText;
    /**
     * Ids of rows ticked in delete mode. As a set it holds each id once, and isAllSelected
     * compares its size with entityList's, so it must hold only ids of listed rows.
     */
    private final Set<Long> selectIds = new HashSet<>();

    @Override
    public void initTitle() {
        setTitleMiddle("学校活动");
        setDefaultBack();
        setTitleRightImage(R.drawable.top_bar);
    }

    @Override
    public void onClickLeft() {
        // In delete mode the left title action ends the mode and stays on this screen.
        if (isDelete) {
            cancelDeleteState();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back takes the same path as the left title button, so it also leaves delete
        // mode first.
        onClickLeft();
    }

    private void cancelDeleteState() {
        cancelDeleteState(true);
    }

    /**
     * Restores the normal title and hides the select-all bar. With updateUI false the set is kept,
     * and deleteList later removes each id the server reports deleted. Every row still rebinds
     * with the delete payload so its check image hides.
     */
    private void cancelDeleteState(boolean updateUI) {
        isDelete = false;
        mAllSelectLayout.setVisibility(View.GONE);
        setDefaultBack();
        setTitleRightImage(R.drawable.top_bar);
        if (updateUI) {
            selectIds.clear();
        }
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), UPDATE_DELETE_STATE);
    }

    @Override
    public void onClickRight() {
        // In delete mode the right title sends every ticked id. The set is copied so later edits
        // to selectIds don't change the list handed to the dialog.
        if (isDelete) {
            if (selectIds.size() == 0) {
                showMessage("请选择要删除的活动");
                return;
            }
            deleteActivity(new ArrayList<>(selectIds), "确认删除已勾选的活动？");
        } else {
            // The bottom panel is built once and reused: position 0 publishes, 1 clears after a
            // confirm, 2 enters batch delete.
            if (operatorPanel == null) {
                operatorPanel = HostImpl.getHostInterface(this).getBottomOperateDialog(this, new String[]{"发布", "清空", "批量删除"});
                operatorPanel.setOnClickListener(new OperateDialog.OnOperateListener() {
                    @Override
                    public void OnClick(int position) {
                        switch (position) {
                            case 0:
                                startActivity(new Intent(SchoolActivitiesActivity.this, IssueActivitiesActivity.class));
                                break;
                            case 1:
                                CommonDialog.Build(SchoolActivitiesActivity.this).setMessage("确定清空学校活动？").setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getClearInfo();
                                    }
                                }).showconfirm();
                                break;
                            case 2:
                                batchDelete();
                                break;
                        }
                    }
                });
            }
            // The publish entry shows only when the latest reply grants publish power; before any
            // reply entity is null and it stays hidden. Visibility is set on each open, after
            // show, so it follows the newest reply.
            boolean isteacher = entity != null && entity.has_publish_power == 1;
            operatorPanel.show(this);
            operatorPanel.setVisibility(0, isteacher ? View.VISIBLE : View.GONE);
        }
    }

    private OperateDialog operatorPanel;

    /**
     * Enters delete mode only when rows exist. The left title becomes a cancel action, and
     * checkAll sets the right title to the delete label with the tick count, 0 when nothing is
     * ticked.
     */
    private void batchDelete() {
        if (entityList.size() == 0) {
            showMessage("没有可删除的活动");
            return;
        }
        isDelete = true;
        setTitleLeft("取消");
        mAllSelectLayout.setVisibility(View.VISIBLE);
        checkAll();
        // Every row rebinds with the delete payload, so its check image appears and shows its tick
        // from selectIds.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), UPDATE_DELETE_STATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_activities);
        // getData runs first because later calls send the uid, user_type, school_id and class_id
        // it reads. initView must precede initRefreshView, which uses xfv_school and creates the
        // adapter that the list reply notifies.
        getData();
        initView();
        initRefreshView();
        getActivitiesInfo();
    }

    /**
     * Coming back to this screen reloads from the first page, picking up changes made on
     * screens opened from here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Resetting the cursor makes the reply replace the list instead of appending to it.
        last_id = 0;
        getActivitiesInfo();
    }

    private void initView() {
        no_info = findViewById(R.id.ll_no_info);
        mAllSelectLayout = findViewById(R.id.check_all);
        mAllSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between all and none ticked. On an empty list the tap does nothing,
                // since isAllSelected is false for zero rows.
                if (entityList.size() > 0) {
                    if (isAllSelected()) {
                        cancelAll();
                    } else {
                        selecAll();
                    }
                    // Refreshes the bar's text and icon and the title count after the set changed.
                    checkAll();
                }
            }
        });
        allImage = findViewById(R.id.all_select_image);
        allText = findViewById(R.id.all_select_text);
        xfv_school = findViewById(R.id.xfv_school);
    }

    private void initRefreshView() {
        xfv_school.setPullRefreshEnable(true);
        xfv_school.setPullLoadEnable(true);
        xfv_school.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xfv_school.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        xfv_school.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                if (isDelete){//编辑状态不开放下拉刷新
                    // Both indicators are stopped so neither keeps spinning while the request is
                    // skipped.
                    xfv_school.stopRefresh();
                    xfv_school.stopLoadMore();
                    return;
                }
                last_id = 0;
                getActivitiesInfo();
            }

            @Override
            public void onLoadMore() {
                if (isDelete){
                    xfv_school.stopRefresh();
                    xfv_school.stopLoadMore();
                    return;
                }
                // The cursor comes from the latest reply only when rows are shown; otherwise
                // last_id keeps its current value.
                if (entityList.size() > 0) {
                    last_id = entity.last_id;
                }
                getActivitiesInfo();
            }
        });
        RecyclerView recyclerview = findViewById(R.id.rv_schoollist);
        recyclerview.setHasFixedSize(true);
        xfv_school.setNestedScrollView(recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setItemAnimator(new MDefaultItemAnimator());
        adapter = new SchoolActivitiesAdapter();
        recyclerview.setAdapter(adapter);
    }

    /**
     * Reads the current identity once; uid comes from BaseData itself, not from the identity.
     * getActivitiesInfo instead re-reads the identity on each call.
     */
    private void getData() {
        IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
        user_type = identityBean.user_type;
        uid = BaseData.getInstance(this).uid;
        school_id = identityBean.school_id;
        class_id = identityBean.class_id;
    }

    /**
     * Wraps one id in a list so single-row and batch deletion share one confirm and request path.
     */
    private void deleteActivity(final long id, String message) {
        List<Long> ids = new ArrayList<>();
        ids.add(id);
        deleteActivity(ids, message);
    }

    private void deleteActivity(final List<Long> ids, String message) {
        CommonDialog.Build(this).setMessage(message).setConfirm("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete mode ends before the request, but the set is kept (false) so deleteList
                // can remove the deleted ids from it.
                cancelDeleteState(false);
                getDeteleActivityInfo(ids);
            }
        }).showconfirm();
    }

    /**
     * Drops a deleted id from both the selection and the list and notifies only the removed
     * position. An id with no matching row only leaves the selection. The loop breaks right after
     * remove, so the shifted indexes are never read.
     */
    private void deleteList(long id) {
        selectIds.remove(id);
        int size = entityList.size();
        for (int i = 0; i < size; i++) {
            ActivityQueryRows row = entityList.get(i);
            if (row.id == id) {
                entityList.remove(i);
                adapter.notifyItemRemoved(i);
                break;
            }
        }
    }

    public void getDeteleActivityInfo(List<Long> ids) {
        // Offline, no request is made and any pull indicator is stopped.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            xfv_school.stopRefresh();
            xfv_school.stopLoadMore();
            return;
        }
        showLoad();
        SchoolActivityEntity.getDeteleActivity(this, ids, user_type, uid, new SchoolActivityEntity.onDeteleActivityListener() {
            @Override
            public void onDeteleActivity(List<Long> deleteIds, int errorNo, String msg) {
                dismissLoad();
                showMessage(msg);
                // An errorNo of -2 reloads from the first page, whatever the branch below does.
                if (errorNo == -2) {
                    last_id = 0;
                    getActivitiesInfo();
                }
                if (deleteIds != null && deleteIds.size() > 0) {
                    // Ids are taken from the front of the returned list, and each removed row is
                    // notified on its own. For example [7, 9] removes row 7, then row 9, and
                    // leaves deleteIds empty.
                    while (deleteIds.size() > 0) {
                        long id = deleteIds.get(0);
                        deleteIds.remove(0);
                        deleteList(id);
                    }
                    showMessage("删除成功");
                    // When the last row is gone the first page is reloaded, bringing in further
                    // rows or the empty view.
                    if (adapter.getItemCount() == 0) {
                        last_id = 0;
                        getActivitiesInfo();
                    } else
                        dismissLoad();
                } else {
                    dismissLoad();
                    showMessage(msg);
                }
            }
        });
    }

    private void getClearInfo() {
        // Nothing is sent when the list is already empty.
        if (entityList.size() == 0) {
            showMessage("没有可清空的活动");
            return;
        }
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();
        SchoolActivityEntity.getClearActivitiesInfo(this, uid, user_type, school_id, class_id, new OnNetRequestListener<Integer>() {
            @Override
            public void onRequest(Integer code, String message) {
                dismissLoad();
                // Only code 1 empties the local list and shows the empty view; the server message
                // is shown either way.
                if (code == 1) {
                    entityList.clear();
                    adapter.notifyDataSetChanged();
                    no_info.setVisibility(View.VISIBLE);
                }
                showMessage(message);
            }
        });
    }

    private void getActivitiesInfo() {
        // Offline, no request is made and both indicators stop so the header and footer reset.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            xfv_school.stopRefresh();
            xfv_school.stopLoadMore();
            return;
        }
        // The listener reads the last_id field when the reply arrives, not when the request was
        // sent, so the first-page and append branches below follow the cursor's value at that
        // time.
        SchoolActivityEntity.getActivityInfo(this, BaseData.getInstance(this).getIdentity(), last_id, new SchoolActivityEntity.onActivityInfoListener() {
            @Override
            public void onActivityInfo(SchoolActivityEntity entity, int resid, String message) {
                // A null reply means failure: the empty view shows while existing rows stay, and
                // both indicators stop.
                if (entity == null) {
                    no_info.setVisibility(View.VISIBLE);
                    xfv_school.stopRefresh();
                    xfv_school.stopLoadMore();
                    showMessage(message);
                    return;
                }
                SchoolActivitiesActivity.this.entity = entity;
                // A first-page reply always ends the pull-down indicator; for a later page only
                // resid -1 does.
                if (last_id == 0)
                    xfv_school.stopRefresh();
                else if (resid == -1)
                    xfv_school.stopRefresh();
                if (entity.list != null) {
                    int size = entity.list.size();
                    // A page with fewer rows than PAGE_SIZE tells the footer there is nothing more
                    // to load; a full page keeps load-more on.
                    xfv_school.loadCompleted(size < SchoolActivityEntity.PAGE_SIZE);
                    if (last_id == 0) {
                        // Before the rows are replaced, the selection is cut to ids still present
                        // in the new first page, so the all-selected check and title count match
                        // the rows. For example, ticked {3, 5} and a page with ids 5 and 8 leaves
                        // {5}.
                        if (size > 0 && selectIds.size() > 0) {
                            //清除已经失效的Id
                            Set<Long> oldSelectIds = new HashSet<>(selectIds);
                            Set<Long> newIds = new HashSet<>();
                            for (ActivityQueryRows row : entity.list) {
                                newIds.add(row.id);
                            }
                            selectIds.clear();
                            for (Long id : oldSelectIds) {
                                if (newIds.contains(id)) {
                                    selectIds.add(id);
                                }
                            }
                        }
                        RecyclerUtil.updateRecycler(adapter, entityList, entity.list, no_info);
                        // An empty first page ends delete mode if it is on, or else drops any
                        // leftover selection.
                        if (size == 0) {
                            if (isDelete)
                                cancelDeleteState();
                            else {
                                selectIds.clear();
                            }
                        }
                    } else {
                        // Later pages are appended and only the new range is notified: with 15
                        // rows shown and 10 received, positions 15 to 24 are inserted.
                        if (size > 0) {
                            int oldSize = entityList.size();
                            entityList.addAll(entity.list);
                            adapter.notifyItemRangeInserted(oldSize, size);
                        }
                        xfv_school.stopRefresh();
                        xfv_school.stopLoadMore();
                    }
                } else {
                    showMessage(message);
                    xfv_school.stopRefresh();
                    xfv_school.stopLoadMore();
                }
            }
        });
    }

    /**
     * True only for a non-empty list with as many ticked ids as rows. It compares counts only, so
     * it relies on selectIds holding only ids of listed rows.
     */
    private boolean isAllSelected() {
        int totalCount = entityList.size();
        int selectedCount = selectIds.size();
        return totalCount > 0 && totalCount == selectedCount;
    }

    /**
     * Syncs the select-all bar and the right title count with selectIds; call it after any change
     * to the set.
     */
    private void checkAll() {
        if (isAllSelected()) {
            allText.setText("取消全选");
            allImage.setImageResource(R.drawable.choice);
        } else {
            allText.setText("全选");
            allImage.setImageResource(R.drawable.no_choice);
        }
        setTitleRight("删除(" + selectIds.size() + ")");
    }

    /**
     * Adds every listed id, and ids already ticked stay single in the set. Rows rebind with the
     * select payload only.
     */
    private void selecAll() {
        for (ActivityQueryRows row : entityList) {
            selectIds.add(row.id);
        }
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), UPDATE_SELECT_STATE);
    }

    private void cancelAll() {
        selectIds.clear();
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), UPDATE_SELECT_STATE);
    }

    /**
     * Used when a row isn't open to this user (res other than 1). user_type 2 gets only the
     * message; others also get a button that, when online, opens the given url in the web view.
     */
    private void noBuy(final String url, String message) {
        int user_type = BaseData.getInstance(this).getIdentity().user_type;
        if (user_type == 2) {
            CommonDialog.Build(this).setMessage(message).showaffirm();
        } else {
            CommonDialog.Build(this).setMessage(message).setConfirm("查看服务", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Utility.isNetworkAvailable(SchoolActivitiesActivity.this)) {
                        showMessage("网络异常");
                        return;
                    }
                    ActivityWebIntentData data = new ActivityWebIntentData();
                    data.url = url;
                    data.title = "班级服务";
                    WebViewActivity.webActivity(SchoolActivitiesActivity.this, data);
                }
            }).showconfirm();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 matches the detail screen opened from a row; a RESULT_OK reply clears the
        // rows and reloads from the first page.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            if (entityList != null || entityList.size() > 0)
                entityList.clear();
            last_id = 0;
            getActivitiesInfo();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds entityList rows; each adapter position is the same index in entityList.
     */
    class SchoolActivitiesAdapter extends RecyclerView.Adapter<SchoolHolder> {
        @Override
        public SchoolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SchoolActivitiesActivity.this).inflate(R.layout.activity_school_activities_list, parent, false);
            return new SchoolHolder(view);
        }

        @Override
        public void onBindViewHolder(SchoolHolder holder, int position) {
            holder.setContent(entityList.get(position));
        }

        @Override
        public void onBindViewHolder(SchoolHolder holder, int position, List<Object> payloads) {
            // With no payload the row is fully bound. Payloads from notifyItemRangeChanged refresh
            // only the check image, and one bind may carry several of them, each handled in turn.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                for (Object type : payloads) {
                    switch ((int) type) {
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
        public int getItemCount() {
            return entityList.size();
        }
    }

    /**
     * Holds the row it last bound in queryRowsEntity. The click listeners, set once in the
     * constructor, read it at click time, so they always act on the current row.
     */
    class SchoolHolder extends RecyclerView.ViewHolder {
        private ActivityQueryRows queryRowsEntity;
        private ImageView checkImage;
        private ImageView iv_pic;
        private TextView tv_title;
        private TextView tv_datatime;
        private TextView tv_status;
        private ImageView iv_delete;
        private ImageView iv_share;
        private ShareUtil uMmanager;

        SchoolHolder(View itemView) {
            super(itemView);
            checkImage = itemView.findViewById(R.id.iv_check_img);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_datatime = itemView.findViewById(R.id.tv_datatime);
            tv_status = itemView.findViewById(R.id.tv_status);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            iv_share = itemView.findViewById(R.id.iv_share);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In delete mode a tap toggles the row's id and sets its icon directly,
                    // without a rebind, then updates the bar and the title count.
                    if (queryRowsEntity != null) {
                        if (isDelete) {
                            if (selectIds.contains(queryRowsEntity.id)) {
                                selectIds.remove(queryRowsEntity.id);
                                checkImage.setImageResource(R.drawable.no_choice);
                            } else {
                                selectIds.add(queryRowsEntity.id);
                                checkImage.setImageResource(R.drawable.choice);
                            }
                            checkAll();
                        } else {
                            // res 1 opens the detail screen with request code 3, so a RESULT_OK
                            // return reloads the list. Any other res passes the row's gobuy url
                            // and reason to noBuy.
                            if (queryRowsEntity.res == 1) {
                                Intent intent = new Intent(SchoolActivitiesActivity.this, SchoolActivitiesDetailsActivity.class);
                                intent.putExtra("IntentData", new SchoolActivitiesDetailsIntent(queryRowsEntity));
                                startActivityForResult(intent, 3);
                            } else {
                                noBuy(queryRowsEntity.gobuy, queryRowsEntity.reason);
                            }
                        }
                    }
                }
            });
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row icons do nothing in delete mode.
                    if (!isDelete) {
                        if (queryRowsEntity != null)
                            deleteActivity(queryRowsEntity.id, "确定删除活动？");
                    }
                }
            });
            iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDelete) {
                        // Sharing works only for status 1, the only status that can show the icon.
                        // The share helper is created on first use and kept for this holder.
                        if (queryRowsEntity != null && queryRowsEntity.status == 1) {
                            if (uMmanager == null)
                                uMmanager = mHostInterface.getShareUtil(SchoolActivitiesActivity.this);
                            ShareUtil.ShareEntity entity = new ShareUtil.ShareEntity();
                            entity.url = queryRowsEntity.share_url;
                            entity.title = queryRowsEntity.share_title;
                            entity.content = queryRowsEntity.share_content;
                            uMmanager.setShare(entity);
                            uMmanager.openShare();
                        }
                    }
                }
            });
        }

        private void setContent(ActivityQueryRows queryRowsEntity) {
            this.queryRowsEntity = queryRowsEntity;
            updateDeleteState();
            // The image view's tag holds the url last requested, so rebinding the same url skips a
            // new download. A missing image clears the tag, so a later url always loads.
            if (TextUtils.isEmpty(queryRowsEntity.img)) {
                iv_pic.setTag(null);
                iv_pic.setImageResource(R.drawable.defaulthead);
            } else {
                String imgUrl = (String) iv_pic.getTag();
                if (TextUtils.isEmpty(imgUrl) || !imgUrl.equals(queryRowsEntity.img)) {
                    iv_pic.setTag(queryRowsEntity.img);
                    Drawable defaultDrawable = getResources().getDrawable(R.drawable.growth_default_head);
                    FileCacheForImage.DownloadImage(queryRowsEntity.img, iv_pic, new FileCacheForImage.SimpleDownCaCheListener(defaultDrawable, defaultDrawable));
                }
            }
            tv_title.setText(queryRowsEntity.title);
            tv_datatime.setText(DateUtil.getSchoolLivelyDate(queryRowsEntity.get_date));
            // Status 0 and any status other than 1 grey the title, show a status label and hide
            // sharing. Status 1 shows the title in black and shows the share icon unless
            // EduYunClientApp.isShanxi() is true.
            switch (queryRowsEntity.status) {
                case 0:
                    tv_status.setVisibility(View.VISIBLE);
                    iv_share.setVisibility(View.GONE);
                    tv_title.setTextColor(getResources().getColor(R.color.color_grey_999999));
                    tv_status.setText("未审核");
                    break;
                case 1:
                    tv_status.setVisibility(View.GONE);
                    tv_title.setTextColor(getResources().getColor(R.color.blacktext));
                    if (EduYunClientApp.isShanxi()) {
                        iv_share.setVisibility(View.GONE);
                    } else {
                        iv_share.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    tv_status.setVisibility(View.VISIBLE);
                    tv_title.setTextColor(getResources().getColor(R.color.color_grey_999999));
                    tv_status.setText("未通过");
                    iv_share.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Shows the check image only in delete mode, then syncs its tick. Outside delete mode the
         * tick isn't updated, since the image is hidden.
         */
        private void updateDeleteState() {
            checkImage.setVisibility(isDelete ? View.VISIBLE : View.GONE);
            if (isDelete) {
                updateSelected();
            }
        }

        /**
         * queryRowsEntity is null until the first full bind, so a payload bind before then leaves
         * the icon as it is.
         */
        private void updateSelected() {
            if (queryRowsEntity != null)
                checkImage.setImageResource(selectIds.contains(queryRowsEntity.id) ? R.drawable.choice : R.drawable.no_choice);
        }
    }
}
