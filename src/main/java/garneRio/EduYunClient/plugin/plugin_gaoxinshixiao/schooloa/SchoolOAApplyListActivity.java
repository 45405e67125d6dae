/*
 * Shows a paged list of OA application items for one item type passed in through the launching
 * intent, with pull-to-refresh, load-more and tap-to-open-details. onCreate reads the type,
 * registers a refresh broadcast receiver, builds the views and requests the first page.
 * Pull-to-refresh, load-more and the broadcast all go through getOAAListResultData, which pages
 * with last_order_id as a cursor and fills the shared list that backs the adapter. A refresh
 * resets the cursor to 0 and replaces the list; a load-more appends to it.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAApplyListResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OATypeList;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class SchoolOAApplyListActivity extends BaseTitleActivity {

    /**
     * Created only when the first non-empty refresh arrives, so it stays null until a page with
     * items has been loaded.
     */
    private OAAListAdapter mAdapter;
    /**
     * Read from the "type" extra; its type_name becomes the title and its type_id selects which
     * applications are fetched.
     */
    private OATypeList type;
    private RecyclerView oaa_list;
    private TextView web_nodata;
    private XRefreshView xRefreshView;
    private int type_id;
    private OAApplyListResult resultData;
    /**
     * Paging cursor sent with each request: 0 asks for the first page, otherwise it holds the
     * order_id of the last item loaded so far.
     */
    private int last_order_id;
    /**
     * Backing data for the adapter; refresh clears and refills it while load-more appends, so
     * adapter positions index straight into it.
     */
    private List<OAApplyListResult.OAApplyList> list = new ArrayList<>();

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads type.type_name for the title; a launch without a
        // "type" extra would fail here.
        getIntentData();
        setContentView(R.layout.activity_school_oaa_list);
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("update_SchoolOAApplyList_data");
        // Registered here and unregistered in onDestroy, so other screens can make this list
        // reload while the activity exists.
        registerReceiver(mRefreshBroadcastReceiver, mIntentFilter);
        initView();
        getOAAListResultData(true);//获取事项申请列表
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(mRefreshBroadcastReceiver);
    }
    private void initView() {
        xRefreshView = findViewById(R.id.xRefreshView);
        oaa_list = findViewById(R.id.oaa_list);
        web_nodata = findViewById(R.id.web_nodata);
        setTitleMiddle(type.type_name);
        xRefreshView = findViewById(R.id.xRefreshView);
        xRefreshView.setPullRefreshEnable(true);// 刷新和加载的开关   true：开启；false：关闭
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(2000);//设置刷新完成后头部停留的时间
        // The header and footer views come from the host interface, so the refresh widgets match
        // the rest of the app.
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener(){
            @Override
            public void onRefresh() {
                //检测网络
                if (!Utility.isNetworkAvailable(SchoolOAApplyListActivity.this)) {
                    showMessage("网络异常");
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    return;
                } else {
                    // Resetting the cursor makes the request return the first page, which the
                    // refresh branch then uses to replace the list.
                    last_order_id = 0;
                    getOAAListResultData(true);//刷新获取事项申请列表
                }
            }

            @Override
            public void onLoadMore() {
                //检测网络
                if (!Utility.isNetworkAvailable(SchoolOAApplyListActivity.this)) {
                    showMessage("网络异常");
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    return;
                } else {
                    // Load-more keeps last_order_id as set by the previous page, so the server
                    // continues after the last item shown.
                    getOAAListResultData(false);//加载更多获取事项申请列表
                }
            }
        });
    }

    private void getIntentData() {
        type = (OATypeList) getIntent().getSerializableExtra("type");
        type_id = type.type_id;
    }

    public class OAAListAdapter extends RecyclerView.Adapter<OAAListAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_oaa_list, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            // Each row shows the code, form name, apply time and applicant of the item at this
            // position in the shared list.
            viewHolder.tv_num.setText("事项单号：" + list.get(i).form_code);
            viewHolder.tv_type.setText("事项类型：" + list.get(i).form_name);
            viewHolder.tv_time.setText("发起时间：" + list.get(i).apply_time);
            viewHolder.tv_people.setText("发起人：" + list.get(i).apply_name);
            // Status 0 to 3 each pick a badge drawable; any other value leaves the background
            // unchanged.
            switch (list.get(i).status) {
                case 0:
                    viewHolder.tv_status.setBackground(getResources().getDrawable(R.drawable.shenhezhong));
                    break;
                case 1:
                    viewHolder.tv_status.setBackground(getResources().getDrawable(R.drawable.shenhetongguo));
                    break;
                case 2:
                    viewHolder.tv_status.setBackground(getResources().getDrawable(R.drawable.butongguo));
                    break;
                case 3:
                    viewHolder.tv_status.setBackground(getResources().getDrawable(R.drawable.cancelled));
                    break;
            }
        }

        @Override
        public long getItemId(int position) {
            // Uses the item's form_id as the row id.
            return list.get(position).form_id;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_num;
            TextView tv_type;
            TextView tv_time;
            TextView tv_people;
            ImageView tv_status;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_num = itemView.findViewById(R.id.tv_num);
                tv_type = itemView.findViewById(R.id.tv_type);
                tv_time = itemView.findViewById(R.id.tv_time);
                tv_people = itemView.findViewById(R.id.tv_people);
                tv_status = itemView.findViewById(R.id.tv_status);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap while the list refreshes has no position and is ignored.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        Intent intent = new Intent(SchoolOAApplyListActivity.this,SchoolOADatailyActivity.class);
                        // Passes the whole list item to the detail screen as a Serializable extra
                        // under "IntentData".
                        intent.putExtra("IntentData",(Serializable) list.get(getAdapterPosition()));
                        startActivity(intent);
                    }
                });
            }
        }
    }

    private void getOAAListResultData(final boolean isRefresh) {
        // The broadcast path reaches this method without the listener's own network check, so the
        // check is repeated here.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            xRefreshView.stopRefresh();
            xRefreshView.stopLoadMore();
            return;
        } else {
            showLoad();
            OAApplyListResult.getOAApplyListResult(this, type_id, last_order_id, new OnResultListener<OAApplyListResult>() {
                @Override
                public void onResult(OAApplyListResult result, String result_msg) {
                    // Both refresh and load-more indicators are stopped on every response,
                    // whichever one started the request.
                    dismissLoad();
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    if (result != null) {
                        resultData = result;
                        if (isRefresh) {//刷新
                            list.clear();
                            // An empty first page shows the no-data view and turns off load-more,
                            // since there is nothing to continue from.
                            if (resultData.list.size() == 0) {
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                web_nodata.setVisibility(View.VISIBLE);
                                xRefreshView.setFootViewVisibility(View.GONE);
                                xRefreshView.setPullLoadEnable(false);
                            } else {
                                xRefreshView.setPullLoadEnable(true);
                                // Pages hold up to 20 items, so a shorter page is the last one.
                                // Example: a refresh returning 20 items keeps load-more on and
                                // sets the cursor to the 20th item's order_id; a following page of
                                // 7 is appended, giving 27 rows, and load-more is turned off.
                                if (resultData.list.size() < 20) {//小于20是最后一页
                                    xRefreshView.setPullLoadEnable(false);
                                }
                                web_nodata.setVisibility(View.GONE);
                                xRefreshView.setFootViewVisibility(View.VISIBLE);
                                list.addAll(resultData.list);
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    // First non-empty result: the layout manager and adapter are
                                    // attached here, and later results only notify the existing
                                    // adapter.
                                    LinearLayoutManager manager = new LinearLayoutManager(SchoolOAApplyListActivity.this);
                                    mAdapter = new OAAListAdapter();
                                    oaa_list.setLayoutManager(manager);
                                    oaa_list.setAdapter(mAdapter);
                                }
                            }
                        }
                        if (!isRefresh) {//加载更多
                            web_nodata.setVisibility(View.GONE);
                            xRefreshView.setFootViewVisibility(View.VISIBLE);
                            // An empty load-more page means the end was reached, so load-more is
                            // turned off and the current rows stay.
                            if(resultData.list.size() == 0){
                                xRefreshView.setPullLoadEnable(false);
                            }else {
                                list.addAll(resultData.list);
                                mAdapter.notifyDataSetChanged();
                                if (resultData.list.size() < 20) {//小于20是最后一页
                                    xRefreshView.setPullLoadEnable(false);
                                }
                            }
                        }
                        // Runs after both branches; an empty page leaves the cursor at its
                        // previous value.
                        if(resultData.list.size() > 0) {
                            last_order_id = resultData.list.get(resultData.list.size() - 1).order_id;
                        }
                    } else {
                        // A null result shows the no-data view and the server message, while the
                        // items already in the list are left as they were.
                        web_nodata.setVisibility(View.VISIBLE);
                        xRefreshView.setFootViewVisibility(View.GONE);
                        showMessage(result_msg);
                    }
                }
            });
        }
    }
    //刷新广播
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string must match the one added to the filter in onCreate.
            if(intent.getAction().equals("update_SchoolOAApplyList_data")){
                // Same as a manual pull: the cursor goes back to 0 and the first page replaces the
                // list.
                last_order_id = 0;
                getOAAListResultData(true);//刷新获取事项申请列表
            }
        }
    };
}
