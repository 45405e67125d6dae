/*
 * Shows, for one class, which parents have read a sent school message. The screen takes the class
 * and the message from its intent, fetches recipients page by page over TCP and appends them to
 * one list that an adapter renders, along with total, read and unread counts. Pull-to-refresh
 * restarts at page one and load-more asks for the next page, and both share nowPage and
 * personInfoList. The title's right button sends a reminder request whose result comes back
 * through a main-looper Handler, which then reloads the list.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.IntentData.MessageStatisticsIntentData;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.adapter.StatisticsTeacherListAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsParentItemsBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsSingleNameBean;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.home.HomeRefreshViewFooter;
import garneRio.EduYunClient.view.NoScrollListView;

public class SchoolActivitiesParentDetailsActivity extends BaseTitleActivity {

    /**
     * 1-based page index sent as "index". onLoadMore raises it before the request, and both
     * failure paths lower it again, never below 1.
     */
    private int nowPage = 1;
    private StatisticsParentItemsBean classInfo;
    private TextView activity_statistics_sum, activity_statistics_see, activity_statistics_notsee;
    private NoScrollListView mList;
    private TextView className;

    //班级的id
    private int classId;
    private MessageStatisticsIntentData mMsg;
    /**
     * Counts from the latest parsed reply. Each page overwrites them rather than adding to them.
     */
    private int totalCount;
    private int readedCount;
    private int notReadedCount;
    private XRefreshView xRefreshView;
    /**
     * Rows from every page loaded so far. Only onRefresh and the REMIND_TOTALLYFAIL branch empty
     * it, so each reply appends to what earlier pages left.
     */
    private ArrayList<StatisticsSingleNameBean> personInfoList = new ArrayList<>();

    @Override
    public void initTitle() {
        setTitleMiddle("统计详情");
        setDefaultBack();
        setTitleRight("全部提醒");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_parent_detail);
        // initView must come first because getData writes into className, and getData must come
        // before the request, which reads mMsg and classId.
        initView();
        getData();
        getStatisticsInfoRequest(nowPage);
    }

    private void initView() {
        activity_statistics_sum = findViewById(R.id.activity_statistics_sum);
        activity_statistics_see = findViewById(R.id.activity_statistics_see);
        activity_statistics_notsee = findViewById(R.id.activity_statistics_notsee);
        className = findViewById(R.id.statistics_ParentDetailAct_ClassName);
        mList = findViewById(R.id.statistics_ParentDetailAct_List);
        xRefreshView = findViewById(R.id.activity_statistics_parent_detail_XRefreshView);
        initXRefreshView();
    }

    private void getData() {
        Intent intent = getIntent();
        classInfo = (StatisticsParentItemsBean) intent.getSerializableExtra("Info");
        classId = classInfo.getClass_id();
        mMsg = (MessageStatisticsIntentData) intent.getSerializableExtra("msg");
        className.setText(classInfo.getClass_name() + " " + classInfo.getRemark());
    }


    private void getStatisticsInfoRequest(int nowPage) {
        // Offline requests step back the page a load-more advanced and stop both animations at
        // once; otherwise a pull would leave the spinner running.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            if (this.nowPage > 1) {
                this.nowPage--;
            }
            xRefreshView.stopRefresh();
            xRefreshView.stopLoadMore();
            return;
        }
        // The body names the message, page, page size and class. A JSONException from put is only
        // printed, so the request still goes out with whatever keys were set.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mes_send_id", mMsg.mes_send_id);
            jsonObject.put("index", nowPage);
            jsonObject.put("size", SchoolActivitiesStatisticsActivity.SIZE);
            jsonObject.put("class_id", classId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //开始请求
        HostImpl.getHostInterface(this).startTcp(this, 21, 9, jsonObject.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                String content = result.getContent();
                // A failed request shows the server text and leaves the list unchanged. The page
                // advanced by onLoadMore is stepped back, so the next load-more asks for it again.
                if (!result.isSuccessed()) {
                    showMessage(content);
                    if (SchoolActivitiesParentDetailsActivity.this.nowPage > 1) {
                        SchoolActivitiesParentDetailsActivity.this.nowPage--;
                    }
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    totalCount = jsonObject.optInt("g_count");
                    readedCount = jsonObject.optInt("g_read");
                    notReadedCount = jsonObject.optInt("g_noread");
                    // getJSONArray throws when the list key is missing, which skips the loop and
                    // the UI update even though the three counts were already stored. Inside the
                    // loop, each opt call falls back to 0 or an empty string for a missing field.
                    JSONArray array = jsonObject.getJSONArray("genearch_list");
                    for (int i = 0; i < array.length(); i++) {  //有多少条数据就要循环多少次
                        StatisticsSingleNameBean info = new StatisticsSingleNameBean();
                        JSONObject object = array.getJSONObject(i);
                        info.setReal_name(object.optString("real_name"));
                        info.setGet_type(object.optInt("get_type"));
                        info.setUid_get(object.optLong("uid_get"));
                        info.setUid_child(object.optLong("uid_child"));
                        info.setClass_ids(object.optString("class_ids"));
                        info.setSchool_id(object.optInt("school_id"));
                        info.setMes_send_id(object.optInt("mes_send_id"));
                        info.setMes_get_id(object.optInt("mes_get_id"));
                        info.setMessage_type_id(object.optInt("message_type_id"));
                        info.setStatus(object.optInt("status"));
                        info.setChild_real_name(object.optString("child_real_name"));
                        info.setCou(object.optInt("cou"));
                        personInfoList.add(info);
                    }
                    // The adapter is rebuilt over the whole accumulated list, so after page 2
                    // arrives the view shows pages 1 and 2 together.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initList();
                            setSum(totalCount, readedCount, notReadedCount);
                        }
                    });
                    // Only a reply that parsed gets here; a JSON error leaves the header or footer
                    // spinning until the next request.
                    xRefreshView.stopRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setSum(int totalCount, int readedCount, int notReadedCount) {
        // Counts are turned into strings first because TextView.setText(int) would look the number
        // up as a string resource.
        activity_statistics_sum.setText(totalCount + "");
        activity_statistics_see.setText(readedCount + "");
        activity_statistics_notsee.setText(notReadedCount + "");
    }

    /**
     * 初始化刷新控件
     */
    private void initXRefreshView() {
        // Both pull directions are enabled, and the listener below ties them to nowPage and
        // personInfoList.
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setCustomFooterView(new HomeRefreshViewFooter(this));
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                nowPage = 1;
                // Clearing before the request drops the earlier rows, so page 1 is not appended
                // after them.
                personInfoList.clear();
                getStatisticsInfoRequest(nowPage);

            }

            @Override
            public void onLoadMore() {
                // For example, with pages 1 and 2 shown, this asks for page 3. If that request
                // fails, nowPage returns to 2.
                nowPage += 1;
                getStatisticsInfoRequest(nowPage);
            }
        });
    }


    private void initList() {
        StatisticsTeacherListAdapter adapter = new StatisticsTeacherListAdapter(this, personInfoList, true);
        mList.setAdapter(adapter);
        // Runs only after a parsed reply, so the load-more footer stops here, while the header is
        // stopped in the request callback.
        xRefreshView.stopLoadMore();
    }


    /**
     * Message codes for handle. Only the fact that they differ matters to the branches below.
     */
    private static final int REMIND_SUCCEES = 273;
    private static final int REMIND_FAIL = 274;
    private static final int REMIND_TOTALLYFAIL = 276;

    @Override
    public void onClickRight() {
        // The loading dialog stays up until a reply arrives, since dismissLoad runs first in the
        // callback. The request sends the class id, school id and message id from this screen,
        // with fixed numbers for the other fields.
        showLoad();
        remindRequest(getApplicationContext(),0,1,0,classId, mMsg.school_id,mMsg.mes_send_id,8);

    }


    public void remindRequest(Context context, long uid, int user_type, long uid_child, int class_id, int school_id, long mes_send_id, int message_type_id) {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", uid);
            object.put("user_type", user_type);
            object.put("uid_child", uid_child);
            object.put("class_id", class_id);
            object.put("school_id", school_id);
            object.put("mes_send_id", mes_send_id);
            object.put("message_type_id", message_type_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the statistics request, this call passes no activity, and the context it gets is
        // the application context from onClickRight.
        HostImpl.getHostInterface(context).startTcp(21, 10, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();//撤销加载动画
                String remind = result.getContent();
                // 网络不稳定时返回的是提示文本而非JSON，需在解析前判断
                if ("您当前的网络不稳定，请检查网络或稍候再试!".equals(remind)) {
                    handle.sendEmptyMessage(REMIND_TOTALLYFAIL);
                    return;
                }
                // A reply that is neither the known text nor JSON sends no message, so the loader
                // closes with no text shown.
                try {
                    JSONObject object = new JSONObject(remind);
                    int res = object.optInt("res");
                    if (res == 1) {//1为提醒成功，2为提醒失败
                        handle.sendEmptyMessage(REMIND_SUCCEES);
                    } else if (res == 2) {
                        handle.sendEmptyMessage(REMIND_FAIL);
                    } else {
                        handle.sendEmptyMessage(REMIND_TOTALLYFAIL);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Bound to the main looper, so the toasts and refresh calls run on the UI thread whichever
     * thread delivers the TCP result.
     */
    Handler handle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REMIND_SUCCEES) {
                showMessage("提醒成功");
                // After a server reply, whether accepted or refused, a visible pull-refresh
                // reloads the counts and rows.
                xRefreshView.startRefresh();

            } else if (msg.what == REMIND_FAIL) {
                showMessage("已经查看或提醒次数达到上限");
                xRefreshView.startRefresh();

            } else if (msg.what == REMIND_TOTALLYFAIL) {
                showMessage("提醒失败");
                // Any other outcome reloads from page one directly, resetting the same state
                // onRefresh resets but without the refresh animation.
                nowPage = 1;
                personInfoList.clear();//从零开始清0
                getStatisticsInfoRequest(nowPage);

            }
        }
    };
}
