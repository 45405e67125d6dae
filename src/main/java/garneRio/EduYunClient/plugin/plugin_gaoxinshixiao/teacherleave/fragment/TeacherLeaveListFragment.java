/*
 * Shows a paged, pull-to-refresh list of teacher leave requests, filtered by a status string and a
 * list type that are passed in as fragment arguments. onCreateView reads those arguments and
 * starts a first load. Pull-to-refresh reloads from cursor 0, and load-more passes the order_id of
 * the last loaded entry as the cursor. getTeacherLeaveList builds a JSON request from the current
 * identity, and its callback either replaces or appends to teacherLeaveLists, which the adapter
 * binds from. Tapping a row opens the detail screen with the entry's id and the list type.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.TeacherLeaveDetailActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean.TeacherLeaveListResult;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.home.HomeRefreshViewFooter;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.CircleImageView;

public class TeacherLeaveListFragment extends BaseFragment {
    /**
     * Bundle keys that newInstance writes and onCreateView reads back.
     */
    private static String LIST_TYPE="list_type";
    private static String STATUS_TYPE="status_type";

    /**
     * Sent as "page_size". A page shorter than this tells the refresh view that no more data
     * remains.
     */
    private static int PAGE_SIZE = 10;
    public static RecyclerView.RecycledViewPool recyclerPool;
    private XRefreshView mXRefreshView;
    /**
     * Bottom gap in pixels that the item decoration puts under each row, read from common_dp_1 in
     * initView.
     */
    private int mDivider = 0;
    private View mRootView;
    private LeaveListAdapter mAdapter;
    /**
     * Default avatar, shown when an entry has no thumbnail and passed to the download listener for
     * both of its drawable slots.
     */
    private Drawable drawable;
    private TextView nodataLion;
    /**
     * Sent as "status" and "select_type" in each request, and overwritten from the arguments on
     * every onCreateView.
     */
    private String status = "";
    private int mListType = 0;

    /**
     * Storing the values in the arguments Bundle lets them survive fragment recreation, because
     * onCreateView reads them from there rather than from fields set here.
     */
    public static TeacherLeaveListFragment newInstance(int listType,String type) {
        TeacherLeaveListFragment fragment = new TeacherLeaveListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(LIST_TYPE,listType);
        bundle.putString(STATUS_TYPE,type);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Cursor 0 makes the callback stop the pull-refresh indicator and hand the result to
     * RecyclerUtil.updateRecycler instead of appending it.
     */
    private void udpateLeaveList() {
        getTeacherLeaveList(0);
    }

    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated and initView runs only the first time; later calls reuse the
        // cached view.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_teacher_leave_list_fragment, container, false);
            initView(mRootView);
        }
        // A reused root view may still be attached to the container from a previous creation, and
        // a view cannot be added to a second parent, so it is detached first.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        // The arguments are reread and a reload starts on every call, so each view recreation
        // fetches the list again from cursor 0.
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            mListType = arguments.getInt(LIST_TYPE);
            status=arguments.getString(STATUS_TYPE);
        }
        udpateLeaveList();
        return mRootView;
    }

    /**
     * Backing list shared by the adapter, the load callback and onLoadMore. The order_id of its
     * last element is the load-more cursor.
     */
    private final List<TeacherLeaveListResult.TeacherLeaveList> teacherLeaveLists = new ArrayList<>();

    private void initView(View view) {
        drawable = getResources().getDrawable(R.drawable.care_default_head);
        Activity activity = getActivity();
        mDivider = activity.getResources().getDimensionPixelSize(R.dimen.common_dp_1);
        nodataLion = view.findViewById(R.id.teacher_leave_lion);
        mXRefreshView = view.findViewById(R.id.teacher_leave_refresh);
        RecyclerView recyclerView = view.findViewById(R.id.teacher_leave_recycler);
        mAdapter = new LeaveListAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Each instance keeps its own pool of item views of view type 0, keeping at most 10
        // spare ones.
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        pool.setMaxRecycledViews(0, 10);
        recyclerView.setRecycledViewPool(pool);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        // Only the bottom offset is set, so rows are separated by mDivider pixels with no side or
        // top spacing.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, mDivider);
            }
        });
        mXRefreshView.setNestedScrollView(recyclerView);
        mXRefreshView.setMoveForHorizontal(true);
        // Both pull-down refresh and pull-up load-more are enabled. The header view and pinned
        // time come from the host interface.
        mXRefreshView.setPullRefreshEnable(true);
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.setCustomFooterView(new HomeRefreshViewFooter(activity));
        mXRefreshView.setPinnedTime(HostImpl.getHostInterface(activity).getRefreshPinnedTime());
        mXRefreshView.setCustomHeaderView(HostImpl.getHostInterface(activity).getRefreshViewHeader());
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                udpateLeaveList();
            }

            @Override
            public void onLoadMore() {
                // If the last of 10 loaded entries has order_id 57, the next request sends
                // last_order_id 57. An empty list sends 0, which the callback handles like a
                // refresh.
                int last_order_id;
                int size = teacherLeaveLists.size();
                if (size > 0) {
                    last_order_id = teacherLeaveLists.get(size - 1).order_id;
                } else {
                    last_order_id = 0;
                }
                getTeacherLeaveList(last_order_id);
            }
        });
    }

    /**
     * last_order_id 0 means the first page. Any other value asks for the page after that order_id.
     */
    private void getTeacherLeaveList(final int last_order_id) {
        // With no network, both indicators are stopped so neither keeps spinning, a message is
        // shown, and no request is sent.
        if (!Utility.isNetworkAvailable(getContext())) {
            mXRefreshView.stopRefresh();
            mXRefreshView.stopLoadMore();
            showMessage("网络异常");
            return;
        }
        showLoad();
        try {
            JSONObject obj = new JSONObject();
            BaseData app = BaseData.getInstance(getContext());
            IdentityBean identity = app.getIdentity();
            // The uid, school, user type and class come from the current BaseData identity, and
            // the filter and paging values come from this fragment.
            obj.put("uid", app.uid);
            obj.put("school_id", identity.school_id);
            obj.put("user_type", identity.user_type);
            obj.put("class_id", identity.class_id);
            obj.put("status", status);
            obj.put("select_type", mListType);
            obj.put("last_order_id", last_order_id);
            obj.put("page_size", PAGE_SIZE);
            TeacherLeaveListResult.getTeacherLeaveList(getContext(), obj, new OnResultListener<TeacherLeaveListResult>() {
                @Override
                public void onResult(TeacherLeaveListResult result, String reason) {
                    dismissLoad();
                    // Only the first-page load stops the refresh indicator here. Load-more is
                    // ended below by loadCompleted or stopLoadMore.
                    if (last_order_id == 0)
                        mXRefreshView.stopRefresh();
                    // A null result is a failure whose text is in reason. The empty-state view
                    // appears only when no rows are loaded, so a failed load-more keeps the rows
                    // already shown.
                    if (result == null) {
                        mXRefreshView.stopLoadMore();
                        showMessage(reason);
                        if (teacherLeaveLists.isEmpty())
                            nodataLion.setVisibility(View.VISIBLE);
                    } else {
                        if (result.res > 0) {
                            int size = result.list.size();
                            // With PAGE_SIZE 10, a page of 7 items passes true, marking the end of
                            // the data. A page of 10 passes false, so load-more stays available.
                            mXRefreshView.loadCompleted(size < PAGE_SIZE);
                            if (last_order_id == 0) {
                                // The first page goes to RecyclerUtil.updateRecycler together with
                                // the backing list, the adapter and the empty-state view.
                                RecyclerUtil.updateRecycler(mAdapter, teacherLeaveLists, result.list, nodataLion);
                            } else if (size > 0) {
                                // Only the new range is notified. With 10 rows already shown and 5
                                // returned, the call is notifyItemRangeInserted(10, 5). An empty
                                // later page changes nothing.
                                int oldsize = teacherLeaveLists.size();
                                teacherLeaveLists.addAll(result.list);
                                mAdapter.notifyItemRangeInserted(oldsize, size);
                            }

                        } else {
                            // A res of 0 or below shows the server's reason and makes the
                            // empty-state view visible, even when rows are already loaded.
                            mXRefreshView.stopLoadMore();
                            showMessage(result.reason);
                            nodataLion.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the row's child views. LeaveList is replaced on every bind, so the click handler uses
     * the entry currently shown in a recycled row, not the one it was created for.
     */
    private class LeaveListHolder extends RecyclerView.ViewHolder {
        private CircleImageView cv_leave_img;
        private TextView tv_leave_name;
        private TextView tv_leave_time;
        private TextView tv_leave_start_data;
        private TextView tv_leave_end_data;
        private TextView tv_leave_remark;

        private TeacherLeaveListResult.TeacherLeaveList LeaveList;


        LeaveListHolder(View itemView) {
            super(itemView);
            cv_leave_img = (CircleImageView) itemView.findViewById(R.id.cv_leave_img);
            tv_leave_name = (TextView) itemView.findViewById(R.id.tv_leave_name);
            tv_leave_time = (TextView) itemView.findViewById(R.id.tv_leave_time);
            tv_leave_start_data = (TextView) itemView.findViewById(R.id.tv_leave_start_data);
            tv_leave_end_data = (TextView) itemView.findViewById(R.id.tv_leave_end_data);
            tv_leave_remark = (TextView) itemView.findViewById(R.id.tv_leave_remark);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are ignored once the fragment is detached. The detail screen is
                    // started with request code 0, the entry id as "id" and mListType as
                    // "select_type".
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    if (!Utility.isNetworkAvailable(activity)) {
                        showMessage("网络异常");
                        return;
                    }
                    startActivityForResult(new Intent(activity, TeacherLeaveDetailActivity.class).putExtra("id", LeaveList.id).putExtra("select_type",mListType), 0);
                }
            });

        }
    }

    private class LeaveListAdapter extends RecyclerView.Adapter<LeaveListHolder> {

        @NonNull
        @Override
        public LeaveListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LeaveListHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_teacher_leave_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LeaveListHolder holder, int position) {
            // Position indexes straight into teacherLeaveLists, which holds exactly getItemCount
            // entries.
            TeacherLeaveListResult.TeacherLeaveList item = teacherLeaveLists.get(position);
            holder.LeaveList = item;
            String thumbnail = item.img_thumbnail;
            if (TextUtils.isEmpty(thumbnail)) {
                // Clearing the tag when the default avatar is shown makes a later non-empty
                // thumbnail in this recycled view always start a download.
                holder.cv_leave_img.setTag(null);
                holder.cv_leave_img.setImageDrawable(drawable);
            } else {
                // The tag holds the URL last requested for this image view, so rebinding a row
                // with the same thumbnail skips the download.
                String other = (String) holder.cv_leave_img.getTag();
                if (TextUtils.isEmpty(other) || !other.equals(thumbnail)) {//否则不用重新设置图片，这里要做好，不然会出现频繁刷新
                    holder.cv_leave_img.setTag(thumbnail);
                    FileCacheForImage.DownloadImage(thumbnail, holder.cv_leave_img, new FileCacheForImage.SimpleDownCaCheListener(drawable, drawable));
                }
            }

            // Status values 0 to 3 pick the badge drawn to the left of the teacher name.
            switch (item.status){
                case 0:
                    holder.tv_leave_name.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.label_shenhezhong),null,null,null);
                    break;
                case 1:
                    holder.tv_leave_name.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.label_tongguoshenhe),null,null,null);
                    break;
                case 2:
                    holder.tv_leave_name.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_state_homewor_notpass),null,null,null);
                    break;
                case 3:
                    holder.tv_leave_name.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.label_yiquxiao),null,null,null);
                    break;
            }
            holder.tv_leave_name.setText(item.teacher_name);
            holder.tv_leave_time.setText(item.create_time);
            // Start and end times are shown after fixed Chinese labels and are not reformatted.
            holder.tv_leave_start_data.setText("开始时间："+item.start_time);
            holder.tv_leave_end_data.setText("结束时间："+item.end_time);
            holder.tv_leave_remark.setText(item.leave_reason);
        }

        @Override
        public int getItemCount() {
            // The count always matches the shared backing list, which both load paths change
            // before notifying the adapter.
            return teacherLeaveLists.size();
        }
    }


}
