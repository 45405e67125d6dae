/*
 * Shows the current identity's school notices as a paged, pull-to-refresh list, opens a notice's
 * detail, and deletes notices one at a time, in a batch, or all at once. getSchoolNoticeList
 * requests page `index` through SchoolNoticeInfo.getNoticeMessageRequest. On the main thread it
 * then replaces schoolNoticeInfosList (page 1) or appends to it, and the adapter reads that list
 * directly. Deletions pass through a confirm dialog to SchoolNoticeInfo.deleteSchoolNotice, whose
 * callback onDeleteSchoolNotice removes rows by id. The isDelete flag and the selectedIds set are
 * shared by the title bar, the select-all bar and every row holder; while delete mode is on,
 * refresh and load-more are blocked.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.DefaultItemAnimator;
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

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.account.IdentityMsgUtils;
import garneRio.EduYunClient.plugin.plugin_notice.entity.SchoolNoticeInfo;
import garneRio.EduYunClient.plugin.plugin_notice.ui.WrapContentLinearLayoutManager;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.MyViewEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.DateUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.home.HomeRefreshViewFooter;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.NewMsgBannerView;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Acts as its own delete-result listener and as the listener for the message banner's
 * unread-clear, read-all and publish events.
 */
public class SchoolNoticeActivity extends BaseTitleActivity implements SchoolNoticeInfo.onDeleteSchoolNoticeListener, NewMsgBannerView.onNewMsgBannerViewListenerEx {

    /**
     * School, class, user type and class flag are copied from the identity by getData and passed
     * to the delete request.
     */
    private int school_id;
    private int classId;
    private int login_type;
    private int hasClass;
    private XRefreshView xRefreshView;
    private SchoolNoticeAdapter noticeAdapter;
    private LinearLayout mAllSelectLayout;
    private TextView allText, no_info;
    private ImageView allImage;
    /**
     * Current identity, sent with each list request and compared with a notice's sender to mark
     * the user's own notices.
     */
    IdentityBean indentity;
    ImageView rightView;
    private NewMsgBannerView mBannerView;
    //edu notice operator panel
    private OperateDialog eduNoticeOperatorPanel;
    //detail notice request code
    public static final int GO_DETAIL_NOTICE = 277;
    //publish notice request code
    public static final int GO_PUBLISH_NOTICE = 276;

    /**
     * User id taken from BaseData rather than from the identity, and sent with every delete
     * request.
     */
    private long uId;

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the banner's unread count each time the screen becomes visible again, for
        // example after returning from a notice's detail.
        mBannerView.updateMsg();
    }

    @Override
    public void onNewMsgBannerViewUnreadClear() {
        // Only loaded rows can be marked, so this sets status 1 on each of them locally and
        // rebinds them; status 0 is what deleteListView counts as unread.
        int count = noticeAdapter.getItemCount();
        if (count > 0) {
            //全部标记为已读
            for (SchoolNoticeInfo item : schoolNoticeInfosList) {
                item.status = 1;
            }
            noticeAdapter.notifyItemRangeChanged(0, count);
        }
    }

    @Override
    public void onNewMsgBannerViewModuleUnreadCount(IdentityMsgUtils.MsgCountResult result) {

    }

    public void initTitle() {
        setDefaultBack();
        setRightView();
    }

    private void setRightView() {
        // The image view is built once and reused, so repeated calls do not create new views.
        if (rightView == null) {
            rightView = new ImageView(this);
            rightView.setImageResource(R.drawable.top_bar);
        }
        setTitleRight(rightView);
    }

    @Override
    public void onClickLeft() {
        // In delete mode the left button acts as cancel and keeps the activity open; otherwise it
        // closes the screen.
        if (isDelete)
            cancelDeleteState();
        else
            finish();
    }

    @Override
    public void onClickRight() {
        // In delete mode checkAll has turned the right button into "删除(n)", so a tap here deletes
        // the selection, and an empty selection only shows a hint.
        if (isDelete) {
            if (selectedIds.size() == 0) {
                showMessage("请至少选择一项");
                return;
            }
            // A snapshot list of the selection is passed on, so later changes to selectedIds do
            // not alter the ids being deleted.
            deleteView(new ArrayList<>(selectedIds));
        } else {
            // The bottom panel is built on the first tap only and then reused; that first tap also
            // requests the page at the current index.
            if (eduNoticeOperatorPanel == null) {
                getSchoolNoticeList();
                eduNoticeOperatorPanel = HostImpl.getHostInterface(SchoolNoticeActivity.this).getBottomOperateDialog(
                        SchoolNoticeActivity.this,
                        new String[]{"清空", "批量删除"});
                eduNoticeOperatorPanel.setOnClickListener(new OperateDialog.OnOperateListener() {
                    @Override
                    public void OnClick(int which) {
                        switch (which) {
                            case 0:
                                // "清空" asks for confirmation and then sends an empty id list,
                                // which onDeleteSchoolNotice expands into every loaded notice.
                                CommonDialog.Build(SchoolNoticeActivity.this)
                                        .setMessage("清空后,内容不可恢复\n确定清空？")
                                        .setConfirm(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                showLoad();
                                                // Passing false leaves delete mode but keeps
                                                // selectedIds; this matters only for rows still
                                                // selected when the request returns.
                                                cancelDeleteState(false);
                                                SchoolNoticeInfo.deleteSchoolNotice(
                                                        SchoolNoticeActivity.this, new ArrayList<Long>(),
                                                        uId, login_type, school_id, classId, SchoolNoticeActivity.this);
                                            }})
                                        .showconfirm();
                                break;
                            case 1:
                                batchDelete();
                                break;
                        }
                    }
                });
            }
            eduNoticeOperatorPanel.show(SchoolNoticeActivity.this);
        }
    }

    /**
     * Enters delete mode only when there is at least one row: the select-all bar is shown,
     * checkAll sets the counter title, and every row is rebound so its checkbox appears.
     */
    private void batchDelete() {
        if (schoolNoticeInfosList.size() == 0) {
            return;
        }
        isDelete = true;
        setTitleLeft("取消");
        mAllSelectLayout.setVisibility(View.VISIBLE);
        checkAll();
        noticeAdapter.notifyItemRangeChanged(0, noticeAdapter.getItemCount(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload is keyed on the result code matching GO_PUBLISH_NOTICE, not on the request
        // code; it restarts from page 1 with an empty list.
        if (resultCode == GO_PUBLISH_NOTICE) {
            index = 1;
            if (schoolNoticeInfosList.size() != 0) {
                schoolNoticeInfosList.clear();
            }
            getSchoolNoticeList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initRefView creates the adapter and wires xRefreshView, so both must exist before
        // getSchoolNoticeList, because its network-failure path and its callback use them.
        setContentView(R.layout.activity_edu_notice);
        initData();
        initView();
        initRefView();
        showLoad();
        getSchoolNoticeList();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the screen reloads page 1; the page-1 branch of the callback replaces the
        // list, so rows from deeper pages drop out.
        index = 1;
        getSchoolNoticeList();
    }

    private void initData() {
        indentity = BaseData.getInstance(this).getIdentity();
        getData(indentity);
    }

    /**
     * Copies the identity's ids into the fields used by requests and sets the title, which falls
     * back to the app name when the show name is empty.
     */
    protected void getData(IdentityBean entity) {
        classId = entity.class_id;
        school_id = entity.school_id;
        login_type = entity.user_type;
        hasClass = entity.has_class;

        String showName = entity.getShowName();
        if (TextUtils.isEmpty(showName)) {
            showName = getResources().getString(R.string.app_name);
        }
        setTitleMiddle(showName);

        uId = BaseData.getInstance(this).uid;
    }

    private void initView() {
        xRefreshView = (XRefreshView) findViewById(R.id.Edu_NoticeAct_RefreshView);

        allImage = (ImageView) findViewById(R.id.Edu_NoticeAct_selectAll);
        allText = (TextView) findViewById(R.id.Edu_NoticeAct_selectAll_text);

        no_info = (TextView) findViewById(R.id.ll_no_info);

        mBannerView = (NewMsgBannerView) findViewById(R.id.banner_new);
        // Registers this activity as the banner's listener, which is how the unread-clear,
        // read-all and publish callbacks reach it.
        mBannerView.setParam(3, this, this);

        mAllSelectLayout = (LinearLayout) findViewById(R.id.all_select);
        // Toggles between selecting every loaded row and selecting none, then refreshes the bar
        // and the counter; with an empty list a tap does nothing.
        mAllSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (schoolNoticeInfosList.size() > 0) {
                    if (isAllSelected()) {
                        cancelAll();
                    } else {
                        selecAll();
                    }
                    checkAll();
                }
            }
        });

        findViewById(R.id.text_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SchoolNoticeActivity.this, SchoolNoticeSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initRefView() {
        // Both pull-to-refresh and pull-to-load-more are enabled; the host supplies the header
        // view and the pinned time, and the footer is the home footer view.
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setCustomFooterView(new HomeRefreshViewFooter(this));
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // In delete mode a pull ends at once without a request, so rows and selection stay
                // as the user left them.
                if (isDelete) {
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    return;
                }
                index = 1;
                getSchoolNoticeList();
            }

            @Override
            public void onLoadMore() {
                if (isDelete) {
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    return;
                }
                // index moves to the next page before the request; getSchoolNoticeList steps it
                // back if the network is down or the request fails.
                index++;
                getSchoolNoticeList();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.Edu_NoticeAct_List);
        xRefreshView.setNestedScrollView(recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // A zero change duration makes the frequent notifyItemRangeChanged rebinds (checkbox
        // toggles, position refreshes) show at once, without a change animation.
        animator.setChangeDuration(0);
        recyclerView.setItemAnimator(animator);
        noticeAdapter = new SchoolNoticeAdapter();
        recyclerView.setAdapter(noticeAdapter);
    }

    /**
     * True while rows show checkboxes; read by the holders, the pull listeners and the title-bar
     * handlers.
     */
    private boolean isDelete = false;
    /**
     * Set during one delete pass when a removed notice had status 0, so the banner's unread count
     * is reloaded only when it may have changed.
     */
    private boolean deleteNoRead = false;

    @Override
    public void onDeleteSchoolNotice(List<Long> ids, String reason) {
        if (ids != null) {
            deleteNoRead = false;
            // An empty list is a confirmed clear (清空): every notice shown goes.
            if (ids.isEmpty()) {
                for (SchoolNoticeInfo item : schoolNoticeInfosList) {
                    ids.add(item.id);
                }
            }
            // Takes ids from the front until the list is empty; for ids [5, 9] it removes row 5
            // and then row 9, each with its own notifications.
            while (ids.size() > 0) {
                Long id = ids.get(0);
                ids.remove(0);
                deleteListView(id);
            }
            if (deleteNoRead) {
                mBannerView.updateMsg();
            }
            showMessage("删除成功");
            // When no row is left it requests the page at the current index, and that request's
            // callback dismisses the loading indicator raised before the delete.
            if (noticeAdapter.getItemCount() == 0) {
                getSchoolNoticeList();
            } else {
                dismissLoad();
            }
        } else {
            dismissLoad();
            showMessage(reason);
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rule as the title's left button.
        onClickLeft();
    }

    private void cancelDeleteState() {
        cancelDeleteState(true);
    }

    /**
     * Restores the normal title bar and hides the checkboxes; clear=false is used just before a
     * delete request, so the selection lasts until deleteListView removes each deleted id.
     */
    private void cancelDeleteState(boolean clear) {
        isDelete = false;
        mAllSelectLayout.setVisibility(View.GONE);
        setDefaultBack();
        setTitleRightImage(R.drawable.top_bar);
        if (clear)
            selectedIds.clear();
        noticeAdapter.notifyItemRangeChanged(0, noticeAdapter.getItemCount(), null);
    }

    /**
     * Wraps a single id, from a long press, in a list so single and batch deletes share one
     * confirm path.
     */
    private void deleteView(long id) {
        List<Long> ids = new ArrayList<>();
        ids.add(id);
        deleteView(ids);
    }

    /**
     * Nothing is sent until the user confirms; on confirm the screen leaves delete mode at once
     * and shows loading until the callback arrives.
     */
    private void deleteView(final List<Long> ids) {
        CommonDialog.Build(this)
                .setMessage("确定删除？")
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoad();
                        cancelDeleteState(false);
                        SchoolNoticeInfo.deleteSchoolNotice(SchoolNoticeActivity.this, ids,
                                uId, login_type, school_id, classId, SchoolNoticeActivity.this);
                    }
                })
                .showconfirm();
    }

    /**
     * Finds the first row with this id by a linear scan and removes it; an id with no row only
     * drops out of the selection.
     */
    private void deleteListView(long id) {
        selectedIds.remove(id);
        int count = schoolNoticeInfosList.size();
        for (int i = 0; i < count; i++) {
            SchoolNoticeInfo item = schoolNoticeInfosList.get(i);
            if (item.id == id) {
                if (item.status == 0) {
                    deleteNoRead = true;
                }
                schoolNoticeInfosList.remove(i);
                noticeAdapter.notifyItemRemoved(i);
                // Holders store their bound position, and getNoticeDetailRequest uses it. This
                // rebinds the rows that moved up from slot i on, so they store their new positions.
                // It is skipped when the removed row was the last one.
                if (i != count - 1) {
                    noticeAdapter.notifyItemRangeChanged(i, count - 1 - i, null);
                }
                break;
            }
        }
    }

    /**
     * True only for a non-empty list whose selection has the same size. This is correct because
     * refresh pruning and deleteListView keep selectedIds to loaded ids; for example, 3 rows and 3
     * selected give true, and 0 rows give false.
     */
    private boolean isAllSelected() {
        int count = schoolNoticeInfosList.size();
        return count > 0 && count == selectedIds.size();
    }

    private void checkAll() {
        if (isAllSelected()) {
            allText.setText("取消全选");
            allImage.setImageResource(R.drawable.choice);
        } else {
            allText.setText("全选");
            allImage.setImageResource(R.drawable.no_choice);
        }
        // The right title shows the live selection count, for example "删除(2)" after two rows are
        // ticked.
        setTitleRight("删除(" + selectedIds.size() + ")");
    }

    /**
     * Adding every loaded id to the set makes its size equal the list size, which isAllSelected
     * checks.
     */
    private void selecAll() {
        for (SchoolNoticeInfo item : schoolNoticeInfosList) {
            selectedIds.add(item.id);
        }
        noticeAdapter.notifyItemRangeChanged(0, noticeAdapter.getItemCount(), null);
    }

    private void cancelAll() {
        selectedIds.clear();
        noticeAdapter.notifyItemRangeChanged(0, noticeAdapter.getItemCount(), null);
    }

    /**
     * One-based page number for the next request: 1 for a refresh, raised by load-more.
     */
    private int index = 1;
    private String searchStr = "";
    /**
     * Backing list read directly by the adapter, so each change here is followed by a matching
     * notify call.
     */
    private List<SchoolNoticeInfo> schoolNoticeInfosList = new ArrayList<>();
    /**
     * Ids of ticked rows; a set, so ticking the same id twice still counts once.
     */
    private final Set<Long> selectedIds = new HashSet<>();

    private void getSchoolNoticeList() {
        // Without a network it shows a message, steps back a load-more page increment, and stops
        // both pull indicators, because no callback will arrive to stop them.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            dismissLoad();
            if (index > 1) {
                index--;
            }
            xRefreshView.stopRefresh();
            xRefreshView.stopLoadMore();
            return;
        }
        SchoolNoticeInfo.getNoticeMessageRequest(this, index, searchStr, indentity, new SchoolNoticeInfo.onNoticeMessageListener() {
            @Override
            public void onNoticeMessage(final List<SchoolNoticeInfo> schoolNoticeInfos, final int totalCount, final int can_publish, final String reason) {
                // The list and views may only be touched on the main thread, so the whole result
                // is handled in a posted Runnable.
                Handler handler = new Handler(Looper.getMainLooper()); // 在主线程通知
                handler.post(new Runnable() {
                    public void run() {
                        dismissLoad();

                        // The banner's publish entry follows the server's can_publish flag, open
                        // for any non-zero value.
                        mBannerView.setPublishOpen(can_publish != 0);

                        if (index == 1) {
                            xRefreshView.stopRefresh();
                        }
                        if (schoolNoticeInfos != null) {
                            int count = schoolNoticeInfos.size();
                            // A page shorter than PAGE_SIZE tells the refresh view there is
                            // nothing more to load; a full page keeps load-more available.
                            xRefreshView.loadCompleted(count < SchoolNoticeInfo.PAGE_SIZE);
                            if (index == 1) {
                                // Keeps only selected ids that still appear on the new first page;
                                // selected {3, 8} with new page ids {8, 9} leaves {8}.
                                if (count > 0 && selectedIds.size() > 0) {
                                    //处理刷新时已选中的id
                                    Set<Long> old = new HashSet<>(selectedIds);
                                    //收集到的id
                                    Set<Long> now = new HashSet<>();
                                    for (SchoolNoticeInfo info : schoolNoticeInfos) {
                                        now.add(info.id);
                                    }
                                    //清除没收集到的id
                                    selectedIds.clear();
                                    //重新收集
                                    for (Long id : old) {
                                        if (now.contains(id)) {
                                            selectedIds.add(id);
                                        }
                                    }
                                }
                                // Page 1 replaces the whole list through RecyclerUtil, which is
                                // also given the empty-state view no_info.
                                RecyclerUtil.updateRecycler(noticeAdapter, schoolNoticeInfosList,
                                        schoolNoticeInfos, no_info);
                                // An empty first page leaves delete mode, which also clears the
                                // selection, or clears the selection directly.
                                if (count == 0) {//清空列表
                                    if (isDelete) {
                                        cancelDeleteState();
                                    }
                                    else {
                                        selectedIds.clear();
                                    }
                                }
                            } else {
                                if (count > 0) {
                                    // New rows are inserted after the old end; with 20 rows loaded
                                    // and 10 arriving, positions 20 to 29 are reported as
                                    // inserted.
                                    int position = schoolNoticeInfosList.size();
                                    schoolNoticeInfosList.addAll(schoolNoticeInfos);
                                    noticeAdapter.notifyItemRangeInserted(position, count);
                                }
                            }
                        } else {
                            // On failure it shows the reason, undoes the page increment so the
                            // next load-more asks for the same page, and stops the footer.
                            showMessage(reason);
                            if (index > 1) {
                                index--;
                            }
                            xRefreshView.stopLoadMore();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelDeleteState();
    }

    @Override
    public void onNewMsgBannerViewPublish() {
        // The result code GO_PUBLISH_NOTICE is what onActivityResult checks to reload the list.
        Intent intent = new Intent(this, EduNoticePublishActivity.class);
        startActivityForResult(intent, GO_PUBLISH_NOTICE);
    }

    @Override
    public void onNewMsgBannerViewReadAll() {
        cancelDeleteState();
    }

    /**
     * position is the one the holder stored at bind time. If res is 1 the detail screen opens with
     * the notice id; if res is -2 a dialog offers the notice's gobuy page in a web view; any other
     * value shows only the reason.
     */
    private void getNoticeDetailRequest(int position) {
        final SchoolNoticeInfo noticeInfo = schoolNoticeInfosList.get(position);
        if (noticeInfo.res == 1) {
            Intent intent = new Intent(this, EduNoticeDetailActivity.class);
            intent.putExtra("IntentData", noticeInfo.id);
            intent.putExtra("message_type_name", noticeInfo.message_type_name);
            startActivityForResult(intent, GO_DETAIL_NOTICE);
        } else if (noticeInfo.res == -2) {
            CommonDialog.Build(this)
                    .setMessage(noticeInfo.reason)
                    .setConfirm("查看服务", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityWebIntentData intentData = new ActivityWebIntentData();
                            intentData.url = noticeInfo.gobuy;
                            intentData.title = "班级服务";
                            WebViewActivity.webActivity(SchoolNoticeActivity.this, intentData);
                        }})
                    .showconfirm();
        } else {
            CommonDialog.Build(this)
                    .setMessage(noticeInfo.reason)
                    .showaffirm();
        }
    }

    @Override
    public void onIdentityChange(IdentityBean indentity) {
        super.onIdentityChange(indentity);
        getData(indentity);

        this.indentity = indentity;
        index = 1;
        no_info.setVisibility(View.GONE);
        RecyclerUtil.updateRecycler(noticeAdapter, schoolNoticeInfosList, null);
        showLoad();
        getSchoolNoticeList();
        // The fetch result is posted to the main thread, so it runs only after this line and can
        // reopen publishing from its own can_publish flag.
        mBannerView.setPublishOpen(false);
    }

    /**
     * One notice row: a tap toggles its selection in delete mode or opens the notice, and a long
     * press outside delete mode asks to delete that single notice.
     */
    class SchoolNoticeHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView Edu_MyPublish;
        TextView title;
        TextView time;
        TextView content;
        ImageView reviewFlag;
        TextView userName;
        TextView attachmentName;
        ImageView checkImage;

        /**
         * Position from the last bind, used by onClick to look up the notice; rebinding after
         * removals keeps it current.
         */
        public int position;
        private SchoolNoticeInfo messageBean;

        SchoolNoticeHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.Edu_NoticeList_Title);
            time = (TextView) itemView.findViewById(R.id.Edu_NoticeList_timeText);
            content = (TextView) itemView.findViewById(R.id.Edu_NoticeList_Content);
            reviewFlag = (ImageView) itemView.findViewById(R.id.Edu_NoticeList_reviewFlag);
            userName = (TextView) itemView.findViewById(R.id.Edu_NoticeList_Name);
            attachmentName = (TextView) itemView.findViewById(R.id.Edu_NoticeList_attachment);
            checkImage = (ImageView) itemView.findViewById(R.id.Edu_Noticelist_checkBox);
            Edu_MyPublish = (TextView) itemView.findViewById(R.id.Edu_MyPublish);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Keeps the notice and position for the click handlers, and sets the checkbox state first
         * so a recycled view never shows an old selection.
         */
        public void setContent(SchoolNoticeInfo messageBean, int position) {
            this.messageBean = messageBean;
            this.position = position;
            updateDeleteState();
            title.setText(this.messageBean.title);
            content.setText(this.messageBean.context);
            userName.setText(this.messageBean.uid_send_name);
            if (this.messageBean.has_att == 0) {
                attachmentName.setVisibility(View.GONE);
            } else {
                attachmentName.setVisibility(View.VISIBLE);
                // The attachment label is shown only when has_att is non-zero, and it shows
                // att_count, for example "2个附件".
                attachmentName.setText(this.messageBean.att_count + "个附件");
            }
            // Notices whose sender id equals the current identity's uid show the own-publication
            // label.
            if (this.messageBean.uid_send == indentity.uid) {
                Edu_MyPublish.setVisibility(View.VISIBLE);
            } else {
                Edu_MyPublish.setVisibility(View.GONE);
            }
            // mes_status 0 and 2 each show their own review icon; any other status hides the icon.
            if (this.messageBean.mes_status == 0) {
                reviewFlag.setVisibility(View.VISIBLE);
                reviewFlag.setImageResource(R.drawable.icon_state_homewor_noaudit);
            } else if (this.messageBean.mes_status == 2) {
                reviewFlag.setVisibility(View.VISIBLE);
                reviewFlag.setImageResource(R.drawable.icon_state_homewor_notpass);
            } else {
                reviewFlag.setVisibility(View.GONE);
            }
            time.setText(DateUtil.getDetailDate(this.messageBean.get_date));
        }

        /**
         * The checkbox is visible only in delete mode, and its image is refreshed only then.
         */
        private void updateDeleteState() {
            checkImage.setVisibility(isDelete ? View.VISIBLE : View.GONE);
            if (isDelete) {
                updateSelected();
            }
        }

        private void updateSelected() {
            if (messageBean != null) {
                checkImage.setImageResource(selectedIds.contains(messageBean.id) ? R.drawable.choice : R.drawable.no_choice);
            }
        }

        @Override
        public void onClick(View v) {
            // The tapped row's icon is changed in place with no rebind, and checkAll then updates
            // the select-all bar and the delete counter.
            if (messageBean != null) {
                if (isDelete) {
                    if (selectedIds.contains(messageBean.id)) {
                        selectedIds.remove(messageBean.id);
                        checkImage.setImageResource(R.drawable.no_choice);
                    } else {
                        selectedIds.add(messageBean.id);
                        checkImage.setImageResource(R.drawable.choice);
                    }
                    checkAll();
                } else {
                    getNoticeDetailRequest(position);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false in delete mode leaves the press unconsumed, so Android still
            // delivers the click on release and the row's selection toggles.
            if (!isDelete && messageBean != null) {
                deleteView(messageBean.id);
                return true;
            }
            return false;
        }
    }

    /**
     * Has no list of its own; the count and every bind come from the activity's
     * schoolNoticeInfosList.
     */
    class SchoolNoticeAdapter extends RecyclerView.Adapter<SchoolNoticeHolder> {

        public void remove(MyViewEntity item) {
            schoolNoticeInfosList.remove(item);
        }

        public SchoolNoticeInfo getItem(int position) {
            return schoolNoticeInfosList.get(position);
        }

        @Override
        public int getItemCount() {
            return schoolNoticeInfosList.size();
        }

        /**
         * Payloads are ignored, so each partial notify with a null payload still rebinds the full
         * row, checkbox included.
         */
        @Override
        public void onBindViewHolder(SchoolNoticeHolder holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(SchoolNoticeHolder holder, int position) {
            holder.setContent(schoolNoticeInfosList.get(position), position);
        }

        @Override
        public SchoolNoticeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated with the parent for layout params but not attached, as
            // RecyclerView requires.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_message_list_adapter_layout, parent, false);
            return new SchoolNoticeHolder(view);
        }
    }
}
