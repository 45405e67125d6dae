/*
 * Shows a pull-to-refresh list of repair orders inside a fragment. newInstance stores a list type
 * in the arguments, and onCreateView reads it back into mListType each time the view is built. The
 * root view is inflated and wired by initView only once per instance, then reused and detached
 * from any old parent. Every instance's RecyclerView shares one static view pool, which the first
 * instance creates and the first one destroyed clears. Each row's bottom button opens a yes/no
 * dialog.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.home.HomeRefreshViewFooter;

public class RepairsListFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the list type and onCreateView reads it.
     */
    private static final String LIST_TYPE = "list_type";
    /**
     * Stays 99 when the fragment has no arguments, because the read in onCreateView is skipped.
     */
    private int mListType = 99;

    private View mRootView;

    /**
     * Static, so one pool is shared by the instances of this fragment until one of them is
     * destroyed, letting item views be reused across tabs.
     */
    public static RecyclerView.RecycledViewPool recyclerPool = null;

    /**
     * Divider height in pixels, read in initView and applied as every row's bottom offset.
     */
    private int mDivider = 0;

    private Activity activity;
    private XRefreshView mXRefreshView;
    private TextView nodataLion;
    private RepairsListAdapter mAdapter;

    /**
     * Passes the type through Fragment arguments, which the framework restores when it recreates
     * the fragment.
     */
    public static RepairsListFragment newInstance(int listType) {
        RepairsListFragment fragment = new RepairsListFragment();
        Bundle args = new Bundle();
        args.putInt(LIST_TYPE, listType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Caching the root view means that when the view is rebuilt, for example when a pager tab
        // comes back, initView does not run again and the adapter and listeners are kept.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_repairs_list_fragment, container, false);
            initView(mRootView);
        }
        // A cached view can still sit in its previous container, and adding a view that already
        // has a parent throws IllegalStateException, so it is detached first.
        ViewGroup p = (ViewGroup) mRootView.getParent();
        if (p != null) {
            p.removeView(mRootView);
        }
        // With null arguments, mListType keeps its earlier value, 99 on the first call.
        Bundle savedBundle = getArguments();
        if (savedBundle != null) {
            mListType = savedBundle.getInt(LIST_TYPE);
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any one instance being destroyed clears the pool for all of them; the next initView then
        // adopts a fresh pool from its own RecyclerView.
        if (recyclerPool != null) {
            recyclerPool.clear();
            recyclerPool = null;
        }
    }

    private void initView(View view) {
        activity = getActivity();
        // Relies on getActivity being non-null, which holds while onCreateView runs on an attached
        // fragment.
        Resources resources = activity.getResources();
        mDivider = resources.getDimensionPixelSize(R.dimen.common_dp_1);

        nodataLion = view.findViewById(R.id.repairs_lion);

        mXRefreshView = view.findViewById(R.id.repairs_refresh);
        RecyclerView recyclerView = view.findViewById(R.id.repairs_recycler);
        mAdapter = new RepairsListAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // The first instance donates its own RecyclerView's pool and lets it keep up to 10 spare
        // views of type 0, the only type this adapter produces since it does not override
        // getItemViewType.
        if (recyclerPool == null) {
            recyclerPool = recyclerView.getRecycledViewPool();
            recyclerPool.setMaxRecycledViews(0, 10);
        }
        // Later instances reuse the donated pool, so rows scrolled away in one list can be rebound
        // in another.
        recyclerView.setRecycledViewPool(recyclerPool);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the bottom edge gets mDivider pixels, so each row is followed by a gap and
                // none is added above the first row.
                outRect.set(0, 0, 0, mDivider);
            }
        });
        mXRefreshView.setNestedScrollView(recyclerView);
        mXRefreshView.setMoveForHorizontal(true);
        mXRefreshView.setPullRefreshEnable(true);
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.setCustomFooterView(new HomeRefreshViewFooter(activity));
        // Pinned time and header view both come from the host interface, so they are the same
        // across screens that ask the host.
        mXRefreshView.setPinnedTime(HostImpl.getHostInterface(activity).getRefreshPinnedTime());
        mXRefreshView.setCustomHeaderView(HostImpl.getHostInterface(activity).getRefreshViewHeader());
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    private class RepairsListAdapter extends RecyclerView.Adapter<RepairsListHolder> {

        @Override
        public int getItemCount() {
            return 0;
        }

        @NonNull
        @Override
        public RepairsListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RepairsListHolder(LayoutInflater.from(activity).inflate(R.layout.view_repairs_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RepairsListHolder holder, int position) {

        }

        /**
         * An empty payload list means a full rebind, so it falls back to the two-argument bind. A
         * non-empty list, as from notifyItemChanged(pos, payload), binds nothing here.
         */
        @Override
        public void onBindViewHolder(@NonNull RepairsListHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            }
        }
    }

    /**
     * This is an inner class so its click handlers can use the fragment's activity field.
     */
    private class RepairsListHolder extends RecyclerView.ViewHolder {
        TextView tv_buttom, tv_repairs_odd, tv_repairs_status, tv_repairs_address, tv_repairs_type, tv_repairs_person, tv_repairs_phone;

        RepairsListHolder(View itemView) {
            super(itemView);
            tv_repairs_odd = itemView.findViewById(R.id.tv_repairs_odd);
            tv_repairs_status = itemView.findViewById(R.id.tv_repairs_status);
            tv_repairs_address = itemView.findViewById(R.id.tv_repairs_address);
            tv_repairs_type = itemView.findViewById(R.id.tv_repairs_type);
            tv_repairs_person = itemView.findViewById(R.id.tv_repairs_person);
            tv_repairs_phone = itemView.findViewById(R.id.tv_repairs_phone);
            // setFlags replaces the paint's whole flag set, leaving only the underline flag set on
            // the phone text.
            tv_repairs_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

            tv_buttom = itemView.findViewById(R.id.tv_buttom);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            tv_buttom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each press builds a new CommonDialog, passing the "是" label to setCancel
                    // with an empty handler and the "否" label to setConfirm with null.
                    CommonDialog.Build(activity)
                            .setCancel("是", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .setConfirm("否", null)
                            .showconfirm();
                }
            });
        }
    }

}
