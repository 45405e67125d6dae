/*
 * Shows a paged list of apply-for items for one combination of select type and status, loaded over
 * TCP and shown in a RecyclerView inside an XRefreshView with pull-to-refresh and load-more.
 * onCreateView reads the two arguments and calls udpateApplyForList, which asks getApplyForSthList
 * for the first page. The TCP callback parses the reply into ApplyForItemBean objects and either
 * replaces applyForList or appends to it. A local broadcast sent through the static
 * updateApplyForItemStatus lets other screens remove a row, restyle it, or reload the list. Cancel
 * and examine requests both report back through onRequestBooleanResult.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.ApplyDetailActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.ApplyForExamineDialog;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.ApplyFotSthRequest;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.ApplyForItemBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.IntentBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestBooleanListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.home.HomeRefreshViewFooter;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.util.TelUtils;

/**
 * The fragment is the listener for cancel and operate requests (onRequestBooleanListener) and for
 * the examine dialog's submit callback, so one fragment instance drives the whole round trip.
 */
public class ApplyForSthFragment extends BaseFragment implements onRequestBooleanListener, ApplyForExamineDialog.onExamineApplyForSthListener {
    /**
     * Bundle keys written by newInstance and read back in onCreateView; the three "action:"
     * strings are the local broadcast action and its two int extras.
     */
    private static final String APPLYFOR_FRAGMENT_AC_TYPE = "applyfor_fragment_ac_type";
    private static final String APPLYFOR_FRAGMENT_LIST_TYPE = "applyfor_fragment_list_type";
    private static final String ACTION_UPDATE_APPLYFOR_ID = "action:action_update_applyfor_id";
    private static final String ACTION_UPDATE_APPLYFOR_OPERATE = "action:action_update_applyfor_operate";
    private static final String ACTION_UPDATE_APPLYFOR_STATUS = "action:action_update_applyfor_status";
    /**
     * Payload passed to notifyItemChanged so that only the status views of a row are rebound, not
     * the whole row.
     */
    private static final int UPDATE_APPLYFOR_STATUS = 1;

    private View mRootView;
    private int mAcType;
    private int mListType;
    /**
     * Sent to the server as page_size and also used to detect the last page: a reply with fewer
     * rows than this ends load-more.
     */
    private static final int APPLYFOR_PAGE_SIZE = 10;
    private View nodataLion;
    private int mDivider;
    private ApplyForExamineDialog examineDialog;

    private ApplyForAdapter mAdapter;
    /**
     * adapter共用pool
     */
    public static RecyclerView.RecycledViewPool recyclerPool;
    /**
     * Backing list for the adapter. The network callback, removeItem and updateListStatus all
     * change it, and each change is followed by a matching adapter notification so the
     * RecyclerView stays in step.
     */
    private final List<ApplyForItemBean> applyForList = new ArrayList<>();

    private class ApplyForAdapter extends RecyclerView.Adapter<ApplyForHolder> {
        private int c_green, c_orange, c_red, c_black;

        /**
         * Colors are resolved once, when the adapter is built in initView, so the fragment must be
         * attached to a context at that point.
         */
        private ApplyForAdapter() {
            Resources resources = ApplyForSthFragment.this.getResources();
            c_green = resources.getColor(R.color.app_label_color_green);
            c_orange = resources.getColor(R.color.app_common_color);
            c_red = resources.getColor(R.color.app_label_color_red);
            c_black = resources.getColor(R.color.common_text_black_color);
        }

        @NonNull
        @Override
        public ApplyForHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ApplyForHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_apply_for_sth_item, parent, false));
        }

        /**
         * An empty payload list falls back to a full bind. An Integer payload equal to
         * UPDATE_APPLYFOR_STATUS only reruns checkStatus, as sent by updateListStatus after a
         * status change. Other payload values are ignored.
         */
        @Override
        public void onBindViewHolder(@NonNull ApplyForHolder holder, int pos, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) onBindViewHolder(holder, pos);
            else {
                for (Object payload : payloads) {
                    if (payload instanceof Integer) {
                        int type = (int) payload;
                        if (type == UPDATE_APPLYFOR_STATUS) checkStatus(holder);
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ApplyForHolder holder, int position) {
            // The holder keeps the bound bean so its click listeners act on whichever item the row
            // currently shows.
            ApplyForItemBean itemBean = applyForList.get(position);
            holder.mBean = itemBean;
            holder.id.setText(String.format("申领单号：%s", itemBean.apply_number));
            holder.goods.setText(itemBean.item_name);
            holder.person.setText(itemBean.apply_from);
            holder.tel.setText(itemBean.tel);
            holder.time.setText(itemBean.create_time);
            checkStatus(holder);
        }

        /**
         * The status text is always reset, but the color is only reapplied when the status differs
         * from the one cached in the view's tag. Example: a recycled row tagged 2 (red) is bound
         * to a status-1 item, so the tag becomes 1 and the text turns green. Status 1 is green, 2
         * red, 3 black, and any other value orange.
         */
        private void checkStatus(@NonNull ApplyForHolder holder) {
            if (holder.mBean == null) return;
            holder.status.setText(holder.mBean.status_mes);
            // The tag is only set below. It is null on a freshly inflated row, which forces the
            // first color assignment.
            Integer storeStatus = (Integer) holder.status.getTag();
            if (storeStatus == null || holder.mBean.status != storeStatus) {
                holder.status.setTag(holder.mBean.status);
                switch (holder.mBean.status) {
                    case 1:
                        holder.status.setTextColor(c_green);
                        break;
                    case 2:
                        holder.status.setTextColor(c_red);
                        break;
                    case 3:
                        holder.status.setTextColor(c_black);
                        break;
                    default:
                        holder.status.setTextColor(c_orange);
                }
            }
            // button_status 0 hides the action area, 1 shows a "取消" (cancel) button, and any other
            // value shows "审核" (examine). The click handler in ApplyForHolder branches on the same
            // values.
            if (holder.mBean.button_status == 0) {
                holder.cancellayout.setVisibility(View.GONE);
            } else {
                holder.cancellayout.setVisibility(View.VISIBLE);
                if (holder.mBean.button_status == 1) {
                    holder.cancel.setText("取消");
                } else {
                    holder.cancel.setText("审核");
                }
            }
        }

        @Override
        public int getItemCount() {
            return applyForList.size();
        }
    }

    /**
     * Row view holder. Its listeners read mBean at click time and do nothing while no item has
     * been bound.
     */
    private class ApplyForHolder extends RecyclerView.ViewHolder {
        private TextView id, status, goods, person, tel, time, cancel;
        private View cancellayout;
        private ApplyForItemBean mBean;

        ApplyForHolder(View itemView) {
            super(itemView);
            id = itemView.findViewById(R.id.apply_for_sth_item_id);
            status = itemView.findViewById(R.id.apply_for_sth_item_status);
            goods = itemView.findViewById(R.id.apply_for_sth_item_goods);
            person = itemView.findViewById(R.id.apply_for_sth_item_person);
            tel = itemView.findViewById(R.id.apply_for_sth_item_tel);
            // Underlines the phone number to mark it as clickable; tapping it opens the dialer
            // with the item's tel.
            tel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tel.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (mBean != null) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            TelUtils.startDial(activity, mBean.tel);
                        }
                    }
                }
            });
            time = itemView.findViewById(R.id.apply_for_sth_item_time);
            cancellayout = itemView.findViewById(R.id.apply_for_sth_item_cancel_layout);
            cancel = itemView.findViewById(R.id.apply_for_sth_item_cancel);
            cancel.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // For button_status 1, a confirmation dialog asks before cancelling, and only
                    // the "是" button sends the cancel request ("否" has no listener). Any other
                    // non-zero status opens the examine dialog for this item.
                    if (mBean != null) {
                        if (mBean.button_status == 1) {
                            FragmentActivity activity = getActivity();
                            if (activity == null) return;
                            CommonDialog.Build(activity).setMessage("是否要取消此次申请").setCancel("是", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestCancelApply(mBean.id);
                                }
                            }).setConfirm("否", null).showconfirm();
                        } else {
                            examineApply(mBean);
                        }
                    }
                }
            });
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    clickItem();
                }
            });
        }

        /**
         * Opens the detail screen with the fragment's mAcType as select_type and the item id,
         * packed into an IntentBean under the extra key "IntentData".
         */
        private void clickItem() {
            if (mBean != null) {
                IntentBean intentBean = new IntentBean();
                intentBean.select_type = mAcType;
                intentBean.id = mBean.id;
                startActivity(new Intent(getContext(), ApplyDetailActivity.class).putExtra("IntentData", intentBean));
            }
        }
    }

    private XRefreshView xRefreshView;

    /**
     * Android recreates fragments through the public no-argument constructor, so the configuration
     * travels in the arguments Bundle set by newInstance.
     */
    public ApplyForSthFragment() {
    }

    /**
     * actype is later sent as select_type and listtype as status in every list request.
     */
    public static ApplyForSthFragment newInstance(int actype, int listtype) {
        ApplyForSthFragment fragment = new ApplyForSthFragment();
        Bundle args = new Bundle();
        args.putInt(APPLYFOR_FRAGMENT_AC_TYPE, actype);
        args.putInt(APPLYFOR_FRAGMENT_LIST_TYPE, listtype);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reacts by list type. Type 0 reloads on operate 3 and otherwise drops the row. Type 1 always
     * reloads. Type 2 and any other value reload on operate 3 and otherwise update the row in
     * place. Example: list type 2 with operate 1 for id 42 calls updateStatus(1) on that item and
     * triggers a partial rebind.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_UPDATE_APPLYFOR_STATUS.equals(intent.getAction())) {
                // A missing extra gives id 0 and operate -1. With id 0 the row-level paths only
                // act if some item has id 0.
                int id = intent.getIntExtra(ACTION_UPDATE_APPLYFOR_ID, 0);
                int operate = intent.getIntExtra(ACTION_UPDATE_APPLYFOR_OPERATE, -1);
                switch (mListType) {
                    case 0:
                        if (operate == 3) udpateApplyForList();
                        else removeItem(id);
                        break;
                    case 1:
                        udpateApplyForList();
                        break;
                    case 2:
                    default:
                        if (operate == 3) udpateApplyForList();
                        else updateListStatus(id, operate);
                        break;
                }
            }
        }
    };

    /**
     * Removes only the first item with a matching id. The loop must break right after remove,
     * because later indices shift and size is stale. When the last row goes, the no-data view is
     * shown; if nothing matches, nothing changes.
     */
    private void removeItem(int applyid) {
        boolean modify = false;
        int size = applyForList.size();
        for (int i = 0; i < size; i++) {
            ApplyForItemBean itemBean = applyForList.get(i);
            if (itemBean.id == applyid) {
                applyForList.remove(i);
                mAdapter.notifyItemRemoved(i);
                modify = true;
                break;
            }
        }
        if (modify) {
            if (mAdapter.getItemCount() == 0) nodataLion.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes the bean in place through updateStatus and sends the status payload, so only
     * checkStatus runs for that row.
     */
    private void updateListStatus(int applyid, int operate) {
        int size = applyForList.size();
        for (int i = 0; i < size; i++) {
            ApplyForItemBean itemBean = applyForList.get(i);
            if (itemBean.id == applyid) {
                itemBean.updateStatus(operate);
                mAdapter.notifyItemChanged(i, UPDATE_APPLYFOR_STATUS);
                break;
            }
        }
    }

    /**
     * Static entry point for other screens. The intent goes through LocalBroadcastManager, so it
     * stays inside the app process and only reaches fragments whose receiver is registered, from
     * initView until onDestroy.
     */
    public static void updateApplyForItemStatus(Context context, int apply_id, int operate) {
        Intent intent = new Intent(ACTION_UPDATE_APPLYFOR_STATUS);
        intent.putExtra(ACTION_UPDATE_APPLYFOR_ID, apply_id);
        intent.putExtra(ACTION_UPDATE_APPLYFOR_OPERATE, operate);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated and initialized once and reused when the view is recreated. It
        // is detached from any previous parent first, because a view cannot be added to two
        // parents.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_apply_for_sth_list_fragment, container, false);
            initView(mRootView);
        }
        ViewGroup mViewGroup = (ViewGroup)mRootView.getParent();
        if (mViewGroup!=null){
            mViewGroup.removeView(mRootView);
        }
        // The arguments are read on every call, and every call starts a fresh first-page load with
        // the loading indicator shown.
        Bundle args = getArguments();
        if (args != null) {
            mAcType = args.getInt(APPLYFOR_FRAGMENT_AC_TYPE);
            mListType = args.getInt(APPLYFOR_FRAGMENT_LIST_TYPE);
        }
        showLoad();
        udpateApplyForList();
        return mRootView;
    }

    /**
     * Unregisters the receiver that was registered in initView. That registration happens once per
     * inflated root, matching this single unregister.
     */
    @Override
    public void onDestroy() {
        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    private void initView(View rootView) {
        Context context = rootView.getContext();
        // Each row gets a 10dp-resource bottom offset through the item decoration below.
        mDivider = context.getResources().getDimensionPixelSize(R.dimen.common_dp_10);
        RecyclerView recyclerView = rootView.findViewById(R.id.apply_for_sth_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The pool is static, so it is shared by every instance of this fragment. The first
        // RecyclerView's pool is kept and sized to 20 views of type 0. The adapter does not
        // override getItemViewType, so every row uses type 0.
        if (recyclerPool == null) {
            recyclerPool = recyclerView.getRecycledViewPool();
            recyclerPool.setMaxRecycledViews(0, 20);
        }
        recyclerView.setRecycledViewPool(recyclerPool);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new ApplyForAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, mDivider);
            }
        });
        xRefreshView = rootView.findViewById(R.id.apply_for_sth_refresh);
        xRefreshView.setNestedScrollView(recyclerView);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setCustomFooterView(new HomeRefreshViewFooter(context));
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(context).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(context).getRefreshViewHeader());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                udpateApplyForList();
            }

            @Override
            public void onLoadMore() {
                // Paging cursor: the order_id of the last loaded item. For example, if the last
                // item has order_id 57, last_order_id 57 is requested. With an empty list the
                // cursor stays 0, which getApplyForSthList treats as a first-page load that
                // replaces the list.
                int lastid = 0;
                int size = applyForList.size();
                if (size > 0) {
                    lastid = applyForList.get(size - 1).order_id;
                }
                getApplyForSthList(lastid);
            }
        });
        nodataLion = rootView.findViewById(R.id.apply_for_sth_lion);
        //广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_UPDATE_APPLYFOR_STATUS);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    private void udpateApplyForList() {
        getApplyForSthList(0);
    }

    /**
     * Builds the request JSON from the stored identity, mAcType as select_type, mListType as
     * status, the cursor and the page size, then sends it with TcpClient. Nothing is sent if the
     * fragment is not attached to an activity.
     */
    private void getApplyForSthList(int lastid) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        try {
            IdentityBean identity = BaseData.getInstance(activity).getIdentity();
            JSONObject object = new JSONObject();
            object.put("uid", identity.uid);
            object.put("school_id", identity.school_id);
            object.put("user_type", identity.user_type);
            object.put("class_id", identity.class_id);
            object.put("select_type", mAcType);
            object.put("status", mListType);
            object.put("last_order_id", lastid);
            object.put("page_size", APPLYFOR_PAGE_SIZE);

            TcpClient client = new TcpClient(activity, 4, 22, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // Only first-page loads (cursor 0) end the pull-to-refresh animation.
                    // Load-more is ended through loadCompleted or stopLoadMore below.
                    if (lastid == 0) {
                        xRefreshView.stopRefresh();
                    }
                    if (result.isSuccessed()) {
                        final String content = result.getContent();
                        try {
                            JSONObject object = new JSONObject(content);
                            int res = object.optInt("res");
                            // A positive res means success. Otherwise the server's reason text is
                            // shown and the list is left as it was.
                            if (res > 0) {
                                List<ApplyForItemBean> itemList = new ArrayList<>();
                                JSONArray listArray = object.optJSONArray("list");
                                if (listArray != null) {
                                    int size = listArray.length();
                                    for (int i = 0; i < size; i++) {
                                        JSONObject itemObj = listArray.getJSONObject(i);
                                        itemList.add(new ApplyForItemBean(itemObj));
                                    }
                                }
                                final int newItemCount = itemList.size();
                                // A short page marks the end of the list. For example, 7 rows
                                // (fewer than 10) means no more pages, while exactly 10 rows
                                // leaves load-more enabled.
                                xRefreshView.loadCompleted(newItemCount < APPLYFOR_PAGE_SIZE);
                                if (lastid == 0) {
                                    // A first-page reply hands the whole replacement of the list
                                    // to RecyclerUtil, together with the no-data view.
                                    RecyclerUtil.updateRecycler(mAdapter, applyForList, itemList, nodataLion);
                                } else {
                                    if (newItemCount > 0) {
                                        // Appended rows are inserted starting at the old size. For
                                        // example, 10 existing rows plus 10 new ones gives
                                        // notifyItemRangeInserted(10, 10).
                                        int curItemCount = applyForList.size();
                                        applyForList.addAll(itemList);
                                        mAdapter.notifyItemRangeInserted(curItemCount, newItemCount);
                                    }
                                }
                            } else {
                                xRefreshView.stopLoadMore();
                                showMessage(object.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A failed transport reply shows the result content as the message and
                        // ends any pending load-more.
                        xRefreshView.stopLoadMore();
                        showMessage(result.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading indicator and sends the cancel request. The outcome arrives in
     * onRequestBooleanResult, which hides the indicator again.
     */
    private void requestCancelApply(int applyId) {
        final Context context = getContext();
        if (context == null) return;
        IdentityBean identity = BaseData.getInstance(context).getIdentity();
        showLoad();
        ApplyFotSthRequest.requestApplyForCancel(context, identity, applyId, this);
    }

    /**
     * The examine dialog is created once, on first use, and then reused for every item. It needs
     * an attached activity the first time.
     */
    private void examineApply(ApplyForItemBean bean) {
        if (examineDialog == null) {
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            examineDialog = new ApplyForExamineDialog(activity, this);
        }
        examineDialog.showExamine(bean);
    }

    @Override
    public void onRequestBooleanResult(boolean result, String reason) {
        dismissLoad();
        showMessage(reason);
        if (examineDialog != null) examineDialog.dismiss();
    }

    @Override
    public void onExamineApplyForSth(Context context, int applyId, int operate, String operateReason) {
        IdentityBean identity = BaseData.getInstance(context).getIdentity();
        showLoad();
        ApplyFotSthRequest.requestApplyForOperate(context, identity, applyId, operate, operateReason, this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
