/*
 * Shows the class-hour statistics as a paged list with pull-to-refresh and load-more. Every page
 * comes from getList, which sends a TCP request built from the signed-in identity plus a cursor,
 * the order_id of the last loaded row. Its callback parses the reply into templist. It then either
 * replaces statisticsBeans (cursor 0) or appends to it. ClassHourAdapter renders statisticsBeans,
 * and tapping a row opens ClassStatisticsDetailActivity for it. The first page is reloaded on
 * create, on pull-down, on each resume when no request is pending, and when updateList sends the
 * local broadcast.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * type = 61
 * 课时统计列表
 */

public class ClassStatisticsListActivity extends BaseTitleActivity {
    /**
     * Rows asked for per request; a reply with fewer rows than this marks the end of paging.
     */
    private static final int LIST_PAGE_SIZE = 20;
    /**
     * Rows currently shown; the adapter reads this list directly, so appends here are followed by
     * notifyItemRangeInserted.
     */
    private final List<ClassStatisticsBean> statisticsBeans = new ArrayList<>();
    /**
     * Buffer for the rows parsed from one reply; filled in the callback and cleared once they have
     * been moved into the shown list.
     */
    private final List<ClassStatisticsBean> templist = new ArrayList<>();
    private XRefreshView mRefresh;
    private ClassHourAdapter mAdapter;
    private View listNull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_statistics_list);
        initView();
        showLoad();
        // Cursor 0 loads the first page; getList sets bupdate here, so the onResume that follows
        // onCreate skips a second request.
        getList(0);
        registBroadcast();
    }

    /**
     * True from sending a list request until its reply arrives; onResume checks it so a reload is
     * not stacked on a pending one.
     */
    private boolean bupdate = false;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page on every return to this screen, for example after the detail
        // screen, unless a request is still out.
        if (!bupdate) {
            getList(0);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver exists only once registBroadcast has run in onCreate.
        if (updateBroad != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateBroad);
        }
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("课时统计");
    }

    private void initView() {
        mRefresh = findViewById(R.id.class_statistics_refresh);
        mRefresh.setPullRefreshEnable(true);
        mRefresh.setPullLoadEnable(true);
        mRefresh.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        mRefresh.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        mRefresh.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        mRefresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getList(0);
            }

            @Override
            public void onLoadMore() {
                // Load-more passes the order_id of the last shown row as cursor; with an empty
                // list this is 0, which the callback then treats as a refresh.
                getList(getLastBeanId());
            }
        });

        RecyclerView recyclerView = findViewById(R.id.class_statistics_list);
        // The adapter has a single view type (0), so this pools up to 15 spare rows for it.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 15);
        mAdapter = new ClassHourAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        listNull = findViewById(R.id.class_statistics_list_null);
    }

    /**
     * Binds each row of statisticsBeans to a name and a status badge; white and grey are the two
     * badge text colors.
     */
    private class ClassHourAdapter extends RecyclerView.Adapter<ClassHourHolder> {
        private int white = 0xFFFFFFFF;
        private int grey = getResources().getColor(R.color.common_text_grey_color);

        @NonNull
        @Override
        public ClassHourHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ClassHourHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_class_statistics_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ClassHourHolder holder, int position) {
            ClassStatisticsBean bean = statisticsBeans.get(position);
            holder.mBean = bean;
            holder.name.setText(bean.name);
            // The status value doubles as the background drawable level, so the badge background
            // can differ per status.
            holder.status.getBackground().setLevel(bean.status);
            switch (bean.status) {
                case 0: // 待提交
                    // Each known status sets VISIBLE again because a recycled holder may have been
                    // hidden by the default branch.
                    holder.status.setVisibility(View.VISIBLE);
                    setTextColor(holder.status, white);
                    holder.status.setText("待提交");
                    break;
                case 1: // 已提交
                    holder.status.setVisibility(View.VISIBLE);
                    setTextColor(holder.status, white);
                    holder.status.setText("已提交");
                    break;
                case 2: // 待确认
                    holder.status.setVisibility(View.VISIBLE);
                    setTextColor(holder.status, white);
                    holder.status.setText("待确认");
                    break;
                case 3: // 已完成
                    holder.status.setVisibility(View.VISIBLE);
                    // Status 3 alone uses grey text; statuses 0 to 2 use white.
                    setTextColor(holder.status, grey);
                    holder.status.setText("已完成");
                    break;
                default: // 无状态
                    // INVISIBLE rather than GONE keeps the badge's space in the row layout.
                    holder.status.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        private void setTextColor(TextView status, int color) {
            // The last applied color is kept in the view's tag, so a recycled badge that already
            // has this color skips setTextColor; a new view with no tag always gets it.
            Object o = status.getTag();
            if (o == null || (int) o != color) {
                status.setTag(color);
                status.setTextColor(color);
            }
        }

        @Override
        public int getItemCount() {
            return statisticsBeans.size();
        }
    }

    private class ClassHourHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView status;
        /**
         * Bean last bound to this holder; the click handler reads it at click time, so a recycled
         * holder opens its current row.
         */
        private ClassStatisticsBean mBean;

        ClassHourHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.class_hour_item_name);
            status = itemView.findViewById(R.id.class_hour_item_status);
            itemView.findViewById(R.id.class_hour_item_layout).setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // mBean stays null until the first bind.
                    if (mBean != null) {
                        Intent intent = new Intent(ClassStatisticsListActivity.this, ClassStatisticsDetailActivity.class);
                        // The bean travels as an intent extra, so ClassStatisticsBean has to be
                        // Serializable or Parcelable.
                        intent.putExtra("IntentData", mBean);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Returns the order_id of the last shown row, or 0 when nothing is shown; with 40 rows it is
     * the order_id at index 39.
     */
    private int getLastBeanId() {
        int size = statisticsBeans.size();
        if (size > 0) {
            return statisticsBeans.get(size - 1).order_id;
        }
        return 0;
    }

    /**
     * Requests one page after lastid, where 0 means the first page; the JSON carries the current
     * identity's uid, school_id, user_type and class_id plus page_size and last_order_id.
     */
    private void getList(final int lastid) {
        try {
            IdentityBean identity = BaseData.getInstance(this).getIdentity();
            JSONObject object = new JSONObject();
            object.put("uid", identity.uid);
            object.put("school_id", identity.school_id);
            object.put("user_type", identity.user_type);
            object.put("class_id", identity.class_id);
            object.put("page_size", LIST_PAGE_SIZE);
            object.put("last_order_id", lastid);
            bupdate = true;
            // The callback closes over lastid to tell a refresh reply from a load-more reply.
            mHostInterface.startTcp(this, 4, 61, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Hides the indicator opened by showLoad in onCreate and clears the pending
                    // flag before any parsing, so a failed reply still allows the next reload.
                    dismissLoad();
                    bupdate = false;
                    if (lastid == 0) {
                        // Only the refresh path stops the pull-down header; the load-more footer
                        // is settled by loadCompleted or stopLoadMore below.
                        mRefresh.stopRefresh();
                    }
                    String content = result.getContent();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(content);
                            int res = object.optInt("res");
                            // A positive res means success; otherwise the server's reason text is
                            // shown.
                            if (res > 0) {
                                JSONArray list = object.optJSONArray("list");
                                int subsize = 0;
                                // A missing list counts as an empty page (subsize 0).
                                if (list != null) {
                                    subsize = list.length();
                                    for (int i = 0; i < subsize; i++) {
                                        JSONObject obj = list.optJSONObject(i);
                                        ClassStatisticsBean bean = new ClassStatisticsBean(obj);
                                        templist.add(bean);
                                    }
                                }
                                // Passes true when the page is short: 20 rows gives false so
                                // loading can continue, 7 rows gives true.
                                mRefresh.loadCompleted(subsize < LIST_PAGE_SIZE);
                                if (lastid == 0) {
                                    // A refresh hands the new rows and the empty-state view to
                                    // RecyclerUtil.updateRecycler instead of appending.
                                    RecyclerUtil.updateRecycler(mAdapter, statisticsBeans, templist, listNull);
                                } else if (subsize > 0) {
                                    // The count before appending is the insert start: with 20
                                    // shown and 20 new rows, positions 20 to 39 are announced.
                                    int size = mAdapter.getItemCount();
                                    statisticsBeans.addAll(templist);
                                    mAdapter.notifyItemRangeInserted(size, subsize);
                                }
                                // Emptied so the next reply starts from a clean buffer.
                                templist.clear();
                            } else {
                                mRefresh.stopLoadMore();
                                showMessage(object.optString("reason"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On a failed transport the result content itself is shown as the message.
                        mRefresh.stopLoadMore();
                        showMessage(content);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送广播，更新列表
     */
    private static final String BROAD_UPDATE_LIST = "action:broad_update_list";

    /**
     * Any code with a Context can trigger a first-page reload of a live instance of this screen;
     * the broadcast stays inside the app process.
     */
    public static void updateList(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BROAD_UPDATE_LIST));
    }

    private BroadcastReceiver updateBroad;

    private void registBroadcast() {
        updateBroad = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads from cursor 0, replacing whatever pages were loaded.
                if (BROAD_UPDATE_LIST.equals(intent.getAction())) {
                    getList(0);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROAD_UPDATE_LIST);
        LocalBroadcastManager.getInstance(this).registerReceiver(updateBroad, filter);
    }

}
