/*
 * Lists student leave notes page by page and lets the user open, add or delete them. getListData
 * sends TCP command 21/64 with leave_type 0, a status filter and a last_id cursor. Its reply fills
 * the shared list behind LeaveAdapter, and any power flag equal to 0 turns off the audit tabs, the
 * add button or the title action. A user_type of 0 sees two tabs, pending and reviewed, whose
 * choice is kept in right; other users get every status in one list. Pull to refresh, load more,
 * the tab taps and onRestart all go through getListData with a mode of 1, 2 or 3.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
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
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

public class LeaveStudentActicity extends BaseTitleActivity implements View.OnClickListener {
    private XRefreshView refreshView;
    private RecyclerView recycle_student;
    private View bottomButton;
    private LeaveAdapter leaveAdapter;
    /**
     * Paging cursor from the last reply. Only load more (mode 3) sends it; refresh and first load
     * send 0.
     */
    private int last_id = 0;
    private TextView nodata;
    /**
     * The same instance is handed to LeaveAdapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<LeaveQueryTitle> list = new ArrayList<>();
    private TextView no_ex, exd;
    private LinearLayout power_title;
    private IdentityBean identityBean;
    /**
     * Holds has_audit_tealeave_power from the latest successful reply. onClickRight forwards it to
     * LeaveTeacherActivity as power, so it is 0 until a reply arrives.
     */
    private int has_power;
    /**
     * Flag value meaning no power; any reply flag equal to it hides the matching control.
     */
    private int dont_has_power = 0;
    /**
     * True when the reviewed tab is selected. setChangeBg sets it only after a successful reply,
     * so a failed tab request keeps the previous tab for later refreshes.
     */
    private boolean right;
    /**
     * Filter codes that getListData sends as status 0, 1 and 2. setChangeBg treats every value
     * except WAIT_EXAMAIN as the right tab.
     */
    private static final int WAIT_EXAMAIN = 0;
    private static final int EXAMAINED = 1;
    private static final int ALL = 2;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("学生请假");
        removeRight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homeschool_leave);
        identityBean = BaseData.getInstance(this).getIdentity();
        initView();
        // The first load uses mode 1 so the loader shows; user_type 0 opens on the pending tab.
        if (identityBean.user_type == 0)
            getListData(WAIT_EXAMAIN, 1);
        else
            getListData(ALL, 1);
    }

    private void initView() {
        refreshView = (XRefreshView) findViewById(R.id.homeschool_refresh);
        recycle_student = (RecyclerView) findViewById(R.id.homeschool_teacher);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recycle_student.setLayoutManager(linearLayoutManager);
        leaveAdapter = new LeaveAdapter(this, list, 0);
        recycle_student.setAdapter(leaveAdapter);
        bottomButton = findViewById(R.id.bottom_button);
        power_title = (LinearLayout) findViewById(R.id.power_title);
        nodata = (TextView) findViewById(R.id.nodata_teacher);
        no_ex = (TextView) findViewById(R.id.leave_left);
        exd = (TextView) findViewById(R.id.leave_right);
        no_ex.setOnClickListener(this);
        exd.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        // The shared layout's BottomButton gives its words their own listeners; on this screen the
        // bar is one button for a student's leave, so it reads 学生请假 alone (教师请假 is
        // LeaveTeacherActivity's) and that word leaves its tap to the bar.
        bottomButton.findViewById(R.id.add_student).setClickable(false);
        bottomButton.findViewById(R.id.add_teacher).setVisibility(View.GONE);
        // Tabs are for user_type 0 only. A reply with has_audit_power 0 hides them later, and
        // nothing here shows them again after that.
        if (identityBean.user_type == 0) {
            power_title.setVisibility(View.VISIBLE);
        } else {
            power_title.setVisibility(View.GONE);
        }

        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        refreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        // Both gestures pick the filter the same way as onRestart: non-zero user types always get
        // ALL, others the tab in right. Refresh restarts at last_id 0 (mode 2), while load more
        // continues from the stored last_id (mode 3).
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                if (identityBean.user_type != 0) {
                    getListData(ALL, 2);
                } else if (right) {
                    getListData(EXAMAINED, 2);
                } else {
                    getListData(WAIT_EXAMAIN, 2);
                }
            }

            @Override
            public void onLoadMore() {
                if (identityBean.user_type != 0) {
                    getListData(ALL, 3);
                } else if (right) {
                    getListData(EXAMAINED, 3);
                } else {
                    getListData(WAIT_EXAMAIN, 3);
                }
            }
        });

        refreshView.setNestedScrollView(recycle_student);
        leaveAdapter.setOnRemoveLeaveDataListener(new LeaveAdapter.OnRemoveLeaveDataListener() {
            @Override
            public void onRemove(final LeaveQueryTitle leaveQueryTitle) {
                CommonDialog.Build(LeaveStudentActicity.this)
                        .setMessage("请假条删除后不可恢复，确定删除吗？")
                        .setConfirm("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LeaveRequestDelResult.getLeaveRequestDelResultData(LeaveStudentActicity.this, leaveQueryTitle.leave_id, 0, new OnResultListener<LeaveRequestDelResult>() {
                                    @Override
                                    public void onResult(LeaveRequestDelResult leaveRequestDelResult, String errMsg) {
                                        // The row is dropped from the list whatever the outcome.
                                        // The text shown is err_msg when a result object came
                                        // back, and errMsg when it is null.
                                        showMessage(leaveRequestDelResult != null ? leaveRequestDelResult.err_msg : errMsg);
                                        list.remove(leaveQueryTitle);
                                        leaveAdapter.notifyDataSetChanged();
                                    }
                                });

                            }
                        }).showconfirm();
            }
        });
    }

    @Override
    public void onClickRight() {
        // user_type 0 goes to the teacher leave list carrying the stored audit flag. Types 1 and 2
        // go to the add form with IntentData 3, and any other value does nothing.
        switch (identityBean.user_type) {
            case 0:
                Intent intent = new Intent(LeaveStudentActicity.this, LeaveTeacherActivity.class);
                intent.putExtra("power", has_power);
                startActivity(intent);
                break;
            case 1:
            case 2:
                Intent intent1 = new Intent(LeaveStudentActicity.this, AddRequestActivity.class);
                intent1.putExtra("IntentData", 3);
                startActivity(intent1);
                break;
        }
    }

    /**
     * 改变背景色
     *
     * @param statu 0 选中左侧（待审批），其他选中右侧
     */
    private void setChangeBg(int statu) {
        if (statu == 0) {
            findViewById(R.id.bottomView_left).setVisibility(View.VISIBLE);
            findViewById(R.id.bottomView_right).setVisibility(View.GONE);
            no_ex.setTextColor(getResources().getColor(R.color.blacktext));
            exd.setTextColor(getResources().getColor(R.color.gray_content));
            right = false;
        } else {
            findViewById(R.id.bottomView_left).setVisibility(View.GONE);
            findViewById(R.id.bottomView_right).setVisibility(View.VISIBLE);
            exd.setTextColor(getResources().getColor(R.color.blacktext));
            no_ex.setTextColor(getResources().getColor(R.color.gray_content));
            right = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_button:
                // user_type 2 may not file leave. The form gets IntentData 0 for user_type 0 and 3
                // for everyone else.
                if (BaseData.getInstance(LeaveStudentActicity.this).getIdentity().user_type == 2) {
                    showMessage("只有家长和老师才可以请假哦~");
                    return;
                }
                Intent intent = new Intent(LeaveStudentActicity.this, AddRequestActivity.class);
                intent.putExtra("IntentData", BaseData.getInstance(LeaveStudentActicity.this).getIdentity().user_type != 0 ? 3 : 0);
                startActivity(intent);
                break;
            case R.id.leave_left:
                // Tab taps show the loader themselves because mode 2 does not. The tab highlight
                // only moves when the reply succeeds.
                showLoad();
                getListData(WAIT_EXAMAIN, 2);
                break;
            case R.id.leave_right:
                showLoad();
                getListData(EXAMAINED, 2);
                break;
        }
    }

    /**
     * @param times 1 首次加载（显示加载框），2 刷新，3 加载更多
     */
    private void getListData(final int statu, final int times) {
        JSONObject jsonObject = new JSONObject();
        BaseData baseData = BaseData.getInstance(this);
        try {
            jsonObject.put("user_type", identityBean.user_type);
            jsonObject.put("leave_type", 0);
            jsonObject.put("class_id", identityBean.class_id);
            jsonObject.put("school_id", identityBean.school_id);
            switch (statu) {
                case WAIT_EXAMAIN:
                    jsonObject.put("status", 0);//未审批，0
                    break;
                case EXAMAINED:
                    jsonObject.put("status", 1);//已审批,1
                    break;
                case ALL:
                    jsonObject.put("status", 2);//全部
                    break;
            }
            jsonObject.put("uid", baseData.uid);
            // Mode 3 continues after last_id; modes 2 and 1 restart at 0, and only mode 1 shows
            // the loader here.
            if (times == 3) {
                jsonObject.put("last_id", last_id);
            } else if (times == 2) {
                jsonObject.put("last_id", 0);
            } else {
                showLoad();
                jsonObject.put("last_id", 0);
            }
            jsonObject.put("page_size", 10);
            mHostInterface.startTcp(LeaveStudentActicity.this, 21, 64, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // The refresh spinner stops for first load and refresh before the success
                    // check. A load more is ended by loadCompleted or, on failure, by
                    // stopLoadMore.
                    if (times == 2 || times == 1) {
                        refreshView   .stopRefresh();
                    }
                    if (result.isSuccessed()) {
                        try {
                            // Rows are cleared only once a successful reply arrives, so the old
                            // rows stay visible during a refresh and survive a failed one.
                            if (times == 2 || times == 1) {
                                list.clear();
                            }
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            jsonObject.optInt("leave_type");
                            // These flags only ever hide controls; a later reply with the flag set
                            // does not show them again.
                            if (jsonObject.optInt("has_audit_power") == dont_has_power) {
                                power_title.setVisibility(View.GONE);
                            }
                            if (jsonObject.optInt("has_add_power") == dont_has_power) {
                                bottomButton.setVisibility(View.GONE);
                                removeRight();
                            }

                            has_power = jsonObject.optInt("has_audit_tealeave_power");//审批老师请假权限
                            // Stored for the next load more; a reply without last_id stores 0 via
                            // optInt.
                            last_id = jsonObject.optInt("last_id");
                            JSONArray list_array = jsonObject.optJSONArray("list");
                            if (list_array != null) {
                                int array_length = list_array.length();
                                for (int i = 0; i < array_length; i++) {
                                    JSONObject object = list_array.optJSONObject(i);
                                    LeaveQueryTitle leaveQueryTitle = new LeaveQueryTitle(object);
                                    list.add(leaveQueryTitle);
                                }
                                // nodata is set here, again below for an empty first page, and
                                // finally by the check on the whole list, which decides. For
                                // example, a load more that brings an empty array while 10 rows
                                // are already listed still leaves nodata hidden.
                                nodata.setVisibility(View.GONE);
                                leaveAdapter.notifyDataSetChanged();
                            }
                            if (times == 1 || times == 2) {
                                if (list_array == null || list_array.length() == 0) {
                                    nodata.setVisibility(View.VISIBLE);
                                }
                            }
                            // The load is flagged complete only when the reply's last_id is -1.
                            refreshView.loadCompleted(last_id == -1);
                            if (ListUtil.isEmpty(list)) {
                                nodata.setVisibility(View.VISIBLE);
                            } else
                                nodata.setVisibility(View.GONE);

                            // Moves the tab highlight and right to match the filter just loaded.
                            // For ALL this marks the right tab, which non-zero user types never
                            // see.
                            setChangeBg(statu);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                        // Failure keeps the current rows. stopLoadMore ends a pending load more,
                        // and the refresh spinner was already stopped above.
                        refreshView.stopLoadMore();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads when the user returns from another activity, using the current filter with mode
        // 2 so the rows restart at last_id 0.
        if (identityBean.user_type != 0) {
            getListData(ALL, 2);
        } else if (right) {
            getListData(EXAMAINED, 2);
        } else {
            getListData(WAIT_EXAMAIN, 2);
        }
    }
}
