/*
 * Shows a pull-to-refresh list of the user's test reports for one test type and opens a report
 * when its row is tapped. The type arrives as the "IntentData" int extra. Every load goes through
 * requestReports, which runs on create, on pull-down, and when updateReportList posts the local
 * broadcast this activity listens for. Each successful reply hands a fresh list and the shared
 * reportBeans to RecyclerUtil, and the adapter reads reportBeans when binding. Tapping a row opens
 * a native screen by report id for type 3, and otherwise opens the report's request URL in a web
 * view.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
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
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.TestReportBean;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 测评报告列表
 */
public class TestReportListActivity extends BaseTitleActivity {
    /**
     * Starts this list for a test type; onCreate reads the int back and falls back to 1 if the
     * extra is missing.
     */
    public static void testReportList(Activity activity,int type) {
        Intent intent = new Intent(activity,TestReportListActivity.class);
        intent.putExtra("IntentData",type);
        activity.startActivity(intent);
    }

    /**
     * This action ties updateReportList to the receiver below, so both sides must use the same
     * string.
     */
    private static final String ACTION_BROAD_UPDATE_LIST = "action:broad_update_list";

    /**
     * Lets other screens ask an open instance of this list to reload; LocalBroadcastManager
     * delivers only to receivers registered in this process, so nothing happens when no list is
     * open.
     */
    public static void updateReportList(Context context) {
        Intent intent = new Intent(ACTION_BROAD_UPDATE_LIST);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    private int mTestType;//测评类型： 1职业测评 2多元智能 3学习能力
    private XRefreshView refresh;
    private View mNodata;
    /**
     * Pixel gap placed above every row, read once from a dimension resource in initView.
     */
    private int mDividerHeight;
    private ReportAdapter mAdapter;
    /**
     * Final, so the adapter and RecyclerUtil always work on the same instance; the adapter binds
     * straight from it.
     */
    private final List<TestReportBean> reportBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_report_list);
        mTestType = getIntent().getIntExtra("IntentData", 1);
        // initView must run before requestReports, because the reply callback uses refresh,
        // mAdapter and mNodata.
        initView();
        showLoad();
        requestReports();

        // The receiver is registered only after the first request is sent. It stays registered
        // until onDestroy, so a broadcast that arrives while the screen is paused still triggers a
        // reload.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BROAD_UPDATE_LIST);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("查看测评");
        setTitleRight("开始测评");
    }

    @Override
    public void onClickRight() {
        // Starts a new test of the same type this list shows.
        TestProcessPageActivity.startTest(this, mTestType);
    }

    private void initView() {
        mDividerHeight = getResources().getDimensionPixelOffset(R.dimen.common_dp_10);

        refresh = findViewById(R.id.text_report_refresh);
        refresh.setPullRefreshEnable(true);
        refresh.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        refresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                requestReports();
            }
        });

        RecyclerView mRecyclerView = findViewById(R.id.text_report_recycler);
        // Links the refresh view to the list so it can follow the list's scrolling.
        refresh.setNestedScrollView(mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new MDefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item, including the first, gets mDividerHeight of space above it and none
                // on other sides, which shows as a gap between rows.
                outRect.set(0, mDividerHeight, 0, 0);
            }
        });

        mAdapter = new ReportAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mNodata = findViewById(R.id.text_report_nodata);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_BROAD_UPDATE_LIST.equals(intent.getAction())) {
                requestReports();
            }
        }
    };

    /**
     * Sends the user id and the test type, then rebuilds the list from the reply. The callback
     * first clears both the loading dialog and the pull-down header, whatever the outcome. When
     * res > 0, the "list" array becomes the new content; a missing or empty array gives an empty
     * list, which RecyclerUtil receives together with the no-data view. When res <= 0, the
     * server's reason or a fixed failure text is shown. A transport failure shows the result
     * content as the message.
     */
    private void requestReports() {
        try {
            JSONObject request = new JSONObject();
            request.put("uid", BaseData.getInstance(this).uid);
            request.put("eval_type", mTestType);
            mHostInterface.startTcp(this, 29, Sub_Evaluation.SUB_RESULT_LIST, request.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    refresh.stopRefresh();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // optInt returns 0 when "res" is missing or not numeric, so such
                            // replies take the error branch.
                            if (object.optInt("res") > 0) {
                                List<TestReportBean> tempLsit = new ArrayList<>();
                                JSONArray array = object.optJSONArray("list");
                                if (array != null) {
                                    int length = array.length();
                                    if (length > 0) {
                                        for (int i = 0; i < length; i++) {
                                            tempLsit.add(new TestReportBean(array.getJSONObject(i)));
                                        }
                                    }
                                }
                                RecyclerUtil.updateRecycler(mAdapter, reportBeans, tempLsit, mNodata);
                            } else {
                                // isNull is true both when "reason" is absent and when it is JSON
                                // null, so either case falls back to the fixed message.
                                if (object.isNull("reason")) {
                                    showMessage("获取报告单失败");
                                } else {
                                    showMessage(object.optString("reason"));
                                }
                            }
                        } catch (JSONException e) {
                            // A body that fails to parse, or a list element that is not an object,
                            // is only logged; the list keeps its old content, and both indicators
                            // were already cleared.
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each row shows only the report's time text; the bean is kept for the click handler.
     */
    private class ReportAdapter extends RecyclerView.Adapter<ReportHolder> {

        @NonNull
        @Override
        public ReportHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            return new ReportHolder(LayoutInflater.from(TestReportListActivity.this).inflate(R.layout.view_test_report_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ReportHolder holder, int position) {
            TestReportBean bean = reportBeans.get(position);
            // The holder keeps the bound bean, so the click listener, created once per holder,
            // acts on whichever report the recycled row currently shows.
            holder.bean = bean;
            holder.date.setText(bean.time);
        }

        @Override
        public int getItemCount() {
            return reportBeans.size();
        }
    }

    private class ReportHolder extends RecyclerView.ViewHolder {
        private TextView date;
        private TestReportBean bean;

        private ReportHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.test_report_item_date);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // The null check covers a holder that was clicked before its first bind.
                    if (bean != null) {
                        // Type 3 opens a native detail screen keyed by the report id. Every other
                        // type opens the report's request URL in a web view; only types 1 and 2
                        // get a title, and other values leave the title unset.
                        if (mTestType == 3) {
                            Intent intent = new Intent(TestReportListActivity.this, StudyAbilityTestActivity.class);
                            intent.putExtra("IntentData", bean.id);
                            startActivity(intent);
                        } else {
                            ActivityWebIntentData data = new ActivityWebIntentData();
                            data.url = bean.request;
                            switch (mTestType) {
                                case 1:
                                    data.title = "职业规划评估";
                                    break;
                                case 2:
                                    data.title = "多元智能评估";
                                    break;
                            }
                            WebViewActivity.webActivity(TestReportListActivity.this, data);
                        }
                    }
                }
            });
        }
    }
}
