/*
 * Loads the teacher's leave requests in pages over TCP and shows them in a RecyclerView wrapped in
 * a pull-to-refresh view. onCreate picks the first query from the "power" extra, and every later
 * reload goes through getData with a status constant and a load mode: the two tabs, pull refresh,
 * load more and onRestart. getData's callback clears or appends to the list that LeaveAdapter also
 * holds, then notifies it. A long press on a pending item reaches the adapter's remove listener,
 * which opens a confirmation dialog and sends a delete request. last_id carries the paging cursor
 * from one response to the next, and right records which tab is selected.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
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
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.adapter.LeaveAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.LeaveQueryTitle;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.LeaveRequestDelResult;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.selectdate.BottomButton;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

public class LeaveTeacherActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Shared by reference with leaveAdapter, so getData and the delete callback change it in place
     * and then call notifyDataSetChanged.
     */
    private List<LeaveQueryTitle> list;
    private XRefreshView xRefreshView;
    private RecyclerView recycle_teacher;
    private LeaveAdapter leaveAdapter;
    private TextView nodata;
    /**
     * Set to true by the right tab, which shows reviewed requests. Refresh, load more and
     * onRestart then request EXD; otherwise the choice depends on whether power_title is visible.
     * It starts as false.
     */
    private boolean right;//0 左边 1右边
    private BottomButton bottomButton;
    private TextView leave_left;
    private TextView leave_right;
    private LinearLayout power_title;//老师权限
    /**
     * Read from the "power" extra, default 0, before initView uses it to show or hide the tab
     * strip. Each successful response overwrites it with has_audit_tealeave_power, but the filter
     * for later reloads is taken from power_title's visibility, not from this field.
     */
    private int has_power;
    /**
     * Paging cursor returned by the server. It is sent only on load more (mode 3). Refresh and
     * first load send 0, and a returned value of -1 during load more shows the no-more-data
     * message.
     */
    private int last_id = 0;

    /**
     * Local filter codes that getData maps to the server's "status" values 0, 1 and 2.
     */
    private static final int WAIT_EX = 0;
    private static final int EXD = 1;
    private static final int ALL = 2;

    public LeaveTeacherActivity() {
        // Created before onCreate so the adapter built in initView gets a non-null list to share.
        list = new ArrayList<>();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("老师假条");
        setTitleRight("学生假条");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before initView, which decides the tab strip's visibility from this value.
        has_power = getIntent().getIntExtra("power", 0);
        setContentView(R.layout.activity_homeschool_leave);
        initView();
        // Mode 1 is the first load, so getData also shows the loading dialog.
        if (has_power == 1) {  //有老师权限
            getData(WAIT_EX, 1);
        } else {                   //没有老师权限
            getData(ALL, 1);
        }
    }

    private void initView() {
        xRefreshView = (XRefreshView) findViewById(R.id.homeschool_refresh);
        recycle_teacher = (RecyclerView) findViewById(R.id.homeschool_teacher);
        // Role 1 makes a row tap open the detail screen with the "teacher_data" extra.
        leaveAdapter = new LeaveAdapter(this, list, 1);
        recycle_teacher.setAdapter(leaveAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recycle_teacher.setLayoutManager(manager);
        nodata = (TextView) findViewById(R.id.nodata_teacher);
        leave_left = (TextView) findViewById(R.id.leave_left);
        leave_right = (TextView) findViewById(R.id.leave_right);
        power_title = (LinearLayout) findViewById(R.id.power_title);
        bottomButton = (BottomButton) findViewById(R.id.bottom_button);
        // When the strip is hidden, later reloads on the left side ask for ALL instead of WAIT_EX.
        // For example, with power 0, power_title is GONE, so a pull refresh calls getData(ALL, 2).
        if (has_power == 0) {//等于0没有权限
            power_title.setVisibility(View.GONE);
        } else {
            power_title.setVisibility(View.VISIBLE);
        }

        leave_left.setOnClickListener(this);
        leave_right.setOnClickListener(this);

        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        // Pull refresh uses mode 2, which resets the cursor and replaces the list. Pull-up uses
        // mode 3, which sends last_id and appends the results.
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh() {
                if (right) {
                    getData(EXD, 2);
                } else {
                    getData(power_title.getVisibility() == View.GONE ? ALL : WAIT_EX, 2);
                }
            }

            @Override
            public void onLoadMore() {
                if (right) {
                    getData(EXD, 3);
                } else {
                    getData(power_title.getVisibility() == View.GONE ? ALL : WAIT_EX, 3);
                }
            }
        });
        xRefreshView.setNestedScrollView(recycle_teacher);
        // Only pending rows trigger this, because LeaveAdapter attaches the long-click handler
        // only when status is 0.
        leaveAdapter.setOnRemoveLeaveDataListener(new LeaveAdapter.OnRemoveLeaveDataListener() {
            @Override
            public void onRemove(LeaveQueryTitle leaveQueryTitle) {
                CommonDialog.Build(LeaveTeacherActivity.this).setMessage("请假条删除后不可恢复，确定删除吗？").setConfirm("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LeaveRequestDelResult.getLeaveRequestDelResultData(LeaveTeacherActivity.this, leaveQueryTitle.leave_id, 1, new OnResultListener<LeaveRequestDelResult>() {
                            @Override
                            public void onResult(LeaveRequestDelResult result, String err) {
                                // Shows the server's err_msg, or the error text when there is no
                                // result. The item is removed from the local list in both cases.
                                showMessage(result != null ? result.err_msg : err);
                                list.remove(leaveQueryTitle);
                                leaveAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }).showconfirm();
            }
        });
    }


    /**
     * The right title button, labelled for student requests, simply finishes this activity.
     */
    @Override
    public void onClickRight() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leave_left:
                // The left tab always requests WAIT_EX with mode 2, whatever the power value.
                changeButton(1);
                right = false;
                getData(WAIT_EX, 2);
                break;
            case R.id.leave_right:
                right = true;
                changeButton(0);
                getData(EXD, 2);
                break;
        }
    }

    /**
     * With 1, the left tab gets the filled background and white text and the right tab gets the
     * outline style in orange. Any other value does the reverse.
     */
    private void changeButton(int number) {//1 代表左边 0 代表点了右边
        if (number == 1) {
            leave_left.setBackgroundResource(R.drawable.bg_button_leave_left);
            leave_left.setTextColor(Color.WHITE);
            leave_right.setBackgroundResource(R.drawable.bg_homeschool_change_right);
            leave_right.setTextColor(Color.parseColor("#FF8000"));
        } else {
            leave_right.setBackgroundResource(R.drawable.bg_button_leave_right);
            leave_right.setTextColor(Color.WHITE);
            leave_left.setBackgroundResource(R.drawable.bg_homeschool_change_left);
            leave_left.setTextColor(Color.parseColor("#FF8000"));
        }

    }

    /*
                status  0:待审核  1:已审核  2:全部
                succeess  1:首次加载  2:刷新  3:加载更多
     */
    private void getData(int status, int succeess) {
        // Builds the request from the stored identity and uid. leave_type is fixed at 1 and each
        // page holds 10 records.
        JSONObject obj = new JSONObject();
        BaseData baseData = BaseData.getInstance(this);
        IdentityBean identityBean = baseData.getIdentity();
        try {
            obj.put("user_type", identityBean.user_type);
            obj.put("leave_type", 1);
            obj.put("class_id", identityBean.class_id);
            obj.put("school_id", identityBean.school_id);
            // A status outside the three constants leaves "status" out of the request.
            switch (status) {
                case WAIT_EX:
                    obj.put("status", 0);                 //待审核
                    break;
                case EXD:
                    obj.put("status", 1);               //已审核
                    break;
                case ALL:
                    obj.put("status", 2);              //全部
                    break;
            }
            obj.put("uid", baseData.uid);
            // Mode 3 continues from the stored cursor and mode 2 restarts from 0. Any other mode,
            // including 1, also restarts from 0 and shows the loading dialog, which the callback
            // dismisses.
            if (succeess == 3) {
                obj.put("last_id", last_id);
            } else if (succeess == 2) {
                obj.put("last_id", 0);
            } else {
                showLoad();
                obj.put("last_id", 0);
            }
            //page_size	每页的记录数
            obj.put("page_size", 10);
            // The numbers 21 and 64 are passed through unchanged to the host's TCP call, and the
            // response is handled in onResult below.
            mHostInterface.startTcp(LeaveTeacherActivity.this, 21, 64, obj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // On failure only the refresh and load-more animations and the loading dialog
                    // are stopped.
                    if (result.isSuccessed()) {
                        xRefreshView.stopRefresh();
                        xRefreshView.stopLoadMore();
                        dismissLoad();
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            int leaveType = object.optInt("leave_type");
                            //没有添加权限时隐藏底部按钮
                            if (object.optInt("has_add_power") == 0) {
                                bottomButton.setVisibility(View.GONE);
                                removeRight();
                            }
                            has_power = object.optInt("has_audit_tealeave_power");
                            // Overwritten on every successful response, including refreshes, so
                            // the next load more continues after the newest page.
                            last_id = object.optInt("last_id");
                            bottomButton.hasPower(object.optInt("has_add_tealeave_power"));
                            JSONArray array = object.optJSONArray("list");
                            LeaveQueryTitle title;
                            // Modes 1 and 2 replace the list and mode 3 appends to it. A missing
                            // "list" array on refresh therefore leaves the list empty.
                            if (succeess == 2 || succeess == 1) {
                                list.clear();
                            }
                            if (array != null) {
                                int length = array.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject d = array.optJSONObject(i);
                                    title = new LeaveQueryTitle(d);
                                    list.add(title);
                                }
                                leaveAdapter.notifyDataSetChanged();
                                nodata.setVisibility(View.GONE);
                            }
                            // For example, on refresh with an empty array, "nodata" is shown.
                            // During load more, last_id -1 only produces a toast and the existing
                            // rows stay.
                            if (succeess == 1 || succeess == 2) {
                                if (array == null || array.length() == 0) {
                                    nodata.setVisibility(View.VISIBLE);
                                }
                            } else if (last_id == -1) {
                                showMessage("没有更多数据了");
                            }
                            // The final check looks at the whole list and overrides the visibility
                            // set above. An empty list shows "nodata" whatever the mode.
                            if (ListUtil.isEmpty(list)) {
                                nodata.setVisibility(View.VISIBLE);
                            } else {
                                nodata.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        xRefreshView.stopRefresh();
                        xRefreshView.stopLoadMore();
                        dismissLoad();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the current tab with mode 2 each time the activity returns from the stopped state,
     * for example after the detail screen opened by a row tap closes.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (right) {
            getData(EXD, 2);
        } else {
            getData(power_title.getVisibility() == View.GONE ? ALL : WAIT_EX, 2);
        }
    }
}
