/*
 * Shows a pull-to-refresh list of meetings for one select type, loading pages through
 * MeetingAttendanceListResult and paging by the order_id of the last row held. newInstance stores
 * the starting select type and cursor as arguments. onCreateView reads them, starts a load and
 * builds the views, and onResume reloads from the first page. The static refresh method sends a
 * local broadcast, so every registered instance reloads with the given type and cursor. A
 * pull-down resets the cursor and replaces the list, and a pull-up appends the next page.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.adapter.MeettingListAdapter;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceListResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.ListForAddAndClear;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.util.ListUtil;

public class MeetingFragment extends Fragment {
    private XRefreshView refreshView;
    private RecyclerView meeting_recycler;
    private MeettingListAdapter meettingListAdapter;
    /**
     * The same instance is handed to the adapter, so it is changed in place and the adapter
     * notified; assigning a new list would detach it from the adapter.
     */
    private List<MeetingAttendanceListResult.MeetingAttendanceList> list = new ArrayList<>();
    /**
     * last_order_id is the paging cursor sent with each request, and 0 means a fresh load from the
     * start.
     */
    private int select_type, last_order_id;
    private TextView nodate;

    /**
     * Values go into the argument Bundle, which Android restores when it recreates the fragment,
     * rather than into fields.
     */
    public static MeetingFragment newInstance(int select_type, int last_order_id) {

        Bundle args = new Bundle();
        args.putInt("select_type", select_type);
        args.putInt("last_order_id", last_order_id);
        MeetingFragment fragment = new MeetingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for the broadcast sent by refresh(). Without a context the receiver is not
        // registered, and that instance misses refreshes.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refreshList");
        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
        }

        // onCreateView also loads data, so the first display of the fragment sends two requests.
        // The reload starts from the first page, as a pull-down does.
        last_order_id = 0;
        initData(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_teacher_leave_list_fragment, container, false);
        Bundle arguments = getArguments();
        // getArguments is used without a null check, so the fragment must be created through
        // newInstance.
        select_type = arguments.getInt("select_type");
        last_order_id = arguments.getInt("last_order_id");
        // The load starts before initView, and its callback uses the views set there. It therefore
        // depends on the reply arriving after this method returns.
        initData(false);
        initView(view);
        return view;
    }

    /**
     * The extras use the keys get_type and get_id, which the receiver reads back. Every instance
     * registered with LocalBroadcastManager in the process reloads.
     */
    public static void refresh(Context context, int select_type, int last_order_id) {
        Intent intent = new Intent();
        intent.setAction("action.refreshList");
        intent.putExtra("get_type", select_type);
        intent.putExtra("get_id", last_order_id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("action.refreshList")) {
                    // Missing extras fall back to 0 for both the type and the cursor.
                    select_type = intent.getIntExtra("get_type", 0);
                    last_order_id = intent.getIntExtra("get_id", 0);
                    // Passing false clears the list. A nonzero cursor here therefore replaces the
                    // rows with a later page instead of appending it.
                    initData(false);
                }
            }
        }
    };

    /**
     * isGroundRefresh is true for load-more and false for a full reload. A reload clears the list
     * first. The new page is appended only if it is not already fully contained, and the paging
     * position then moves to the last entry held.
     */
    private void initData(boolean isGroundRefresh) {
        MeetingAttendanceListResult.getMeetingAttendanceList(getContext(), select_type, last_order_id, new OnResultListener<MeetingAttendanceListResult>() {
            @Override
            public void onResult(MeetingAttendanceListResult result, String reason) {
                // Both indicators are stopped however the load ended, including on failure.
                refreshView.stopRefresh();
                refreshView.stopLoadMore();
                if (result != null) {
                    if (!isGroundRefresh) {//上滑刷新不清空数据
                        if (!ListUtil.isEmpty(list)) {
                            list.clear();
                        }
                    }

                    if (!ListUtil.isEmpty(result.list)) {
                        //新增数据
                        //需要判断是否包含新增数据里的所有数据
                        if (!list.containsAll(result.list)) {
                            list.addAll(result.list);
                            // Example: after a page whose last row has order_id 57 is appended,
                            // the next load-more sends 57 as its cursor.
                            last_order_id = list.get(list.size() - 1).order_id;
                        }
                        nodate.setVisibility(View.GONE);
                    } else {
                        // An empty page shows the no-data view. On a reload the list was already
                        // cleared above, so the screen shows no rows.
                        nodate.setVisibility(View.VISIBLE);
                    }
                } else {
                    Context context = getContext();
                    if (context != null) {
                        // On failure the reason is shown as a long toast, and the list keeps its
                        // previous rows because the clear above only runs for a non-null result.
                        Toast.makeText(context, reason, Toast.LENGTH_LONG).show();
                    }
                }
                // Runs on success and failure alike, so the adapter is always told about the
                // current list.
                meettingListAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initView(View view) {
        refreshView = view.findViewById(R.id.teacher_leave_refresh);
        meeting_recycler = view.findViewById(R.id.teacher_leave_recycler);
        nodate = view.findViewById(R.id.teacher_leave_lion);
        meeting_recycler.setLayoutManager(new LinearLayoutManager(getContext()));//设置为竖向排列
        // The adapter receives the fragment's own list, so rows added or cleared later show after
        // notifyDataSetChanged.
        meettingListAdapter = new MeettingListAdapter(getContext(), list);
        meeting_recycler.setAdapter(meettingListAdapter);

        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setNestedScrollView(meeting_recycler);

        // Header and footer views come from the host interface, not from this fragment's layout.
        refreshView.setCustomFooterView(HostImpl.getHostInterface(getContext()).getRefreshViewFooter());
        refreshView.setCustomHeaderView(HostImpl.getHostInterface(getContext()).getRefreshViewHeader());
        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // A pull-down starts over from cursor 0, and initData(false) clears the list
                // before adding the first page.
                last_order_id=0;
                initData(false);
            }

            @Override
            public void onLoadMore() {
                // Load-more keeps the current cursor, which the last successful page set to its
                // final order_id.
                initData(true);
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistering needs a context. It removes the receiver registered in onResume from the
        // same LocalBroadcastManager.
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }
}
