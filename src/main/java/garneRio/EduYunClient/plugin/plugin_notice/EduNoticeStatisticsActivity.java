package garneRio.EduYunClient.plugin.plugin_notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_notice.adapter.StatisticeExListAdapter;
import garneRio.EduYunClient.plugin.plugin_notice.adapter.StatisticeListAdapter;
import garneRio.EduYunClient.plugin.plugin_notice.beans.EduNoticeStatisticsParentBean;
import garneRio.EduYunClient.plugin.plugin_notice.beans.EduNoticeStatisticsParentItemsBean;
import garneRio.EduYunClient.plugin.plugin_notice.beans.EduNoticeStatisticsSingleNameBean;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * @description 家校互通统计详情界面
 */
public class EduNoticeStatisticsActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener, onRequestListener, onClickRemindListener {
    private TextView edu_notice_statistics_sum,edu_notice_statistics_see,edu_notice_statistics_notsee;
    private RadioGroup tapLayout;//tab
    private ListView teacherView, parentView;//老师、家长详情列表
    private ExpandableListView parentExView;//家长详情列表（按年级拆分）
    private final List<EduNoticeStatisticsSingleNameBean> teacherInfoList = new ArrayList<>();//老师信息列表
    private final List<EduNoticeStatisticsParentBean> parentInfoList = new ArrayList<>();//家长信息列表
    private final List<EduNoticeStatisticsSingleNameBean> parentjustNameInfoList = new ArrayList<>();//家长信息列表(单纯名字)
    private StatisticeListAdapter teacherAdapter;//老师详情适配器
    private StatisticeListAdapter parentAdapter;//家长详情适配器
    private StatisticeExListAdapter parentExAdapter;//家长详情适配器（按年级拆分）
    private XRefreshView mRefresh;
    private int mes_send_id, schoolId, classId;//班级的id ,其它情况为0
    private int totalCount, readedCount, notReadedCount;//老师回执数量，被阅数量，未阅数量
    private int g_totalCount, g_readedCount, g_notReadedCount;//家长回执数量，被阅数量，未阅数量
    private int ParentsInfoType;//家长信息列表（显示方式：0=按年级显示，1=不按年级显示）
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_notice_statistics);
        getIntentData();
        initView();
        showLoad();
        // The initial tab decides which list view is shown and also triggers the first load, so
        // this must run after initView has built all three views and adapters.
        selectTab(tapLayout.getCheckedRadioButtonId());
    }

    @Override
    public void initTitle() {
        setTitleMiddle("统计详情");
        setDefaultBack();
        setTitleRight("全部提醒");
    }
    @Override
    public void onClickRight() {
        showLoad();
        int type;//请求提醒目标-家长还是老师（0=老师，1=家长）
        if (tapLayout.getCheckedRadioButtonId() == R.id.edu_notice_statistics_teacher_ck) {
            type = 0;
        } else {
            type = 1;
        }
        // gid stays 0 only for the parent tab with view_type 0 (grade split); the teacher tab and
        // the plain parent list both send classId, which is itself 0 when no classId extra was
        // passed.
        int gid = 0;
        if (type == 0) {//老师情况，没有年级id
            gid = classId;
        } else if (ParentsInfoType != 0) {
            gid = classId;
        }
        EduNoticeRequestUtils.noticeRemindAll(this, type, gid, schoolId, mes_send_id, this);
    }

    private void initView() {
        mRefresh = findViewById(R.id.refreshview);
        mRefresh.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        mRefresh.setPullRefreshEnable(true);
        mRefresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                updateStatisticsInfo();
            }
        });
        edu_notice_statistics_sum = findViewById(R.id.edu_notice_statistics_sum);
        edu_notice_statistics_see = findViewById(R.id.edu_notice_statistics_see);
        edu_notice_statistics_notsee = findViewById(R.id.edu_notice_statistics_notsee);
        //tab选择布局
        tapLayout = findViewById(R.id.Edu_Notice_Statistics_contact_title_layout);
        tapLayout.setOnCheckedChangeListener(this);

        //老师详情列表
        teacherView = findViewById(R.id.statistics_teacher_list);
        teacherAdapter = new StatisticeListAdapter(this, teacherInfoList, this);
        teacherView.setAdapter(teacherAdapter);

        //家长详情列表（不按年级拆分）
        parentView = findViewById(R.id.statistics_parent_list);
        parentAdapter = new StatisticeListAdapter(this, parentjustNameInfoList, this, true);
        parentView.setAdapter(parentAdapter);

        //家长详情列表（按年级拆分）
        parentExView = findViewById(R.id.statistics_parent_ex_list);
        parentExAdapter = new StatisticeExListAdapter(this, parentInfoList);
        parentExView.setAdapter(parentExAdapter);
        parentExView.setGroupIndicator(null);//去掉默认带的箭头
        //添加点击事件
        parentExView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(EduNoticeStatisticsActivity.this, EduNoticeStatisticsParentDetailActivity.class);
                // The child bean is passed as Serializable; the detail screen casts it back to
                // EduNoticeStatisticsParentItemsBean and reads its class id, so both sides must
                // agree on that type.
                intent.putExtra("Info", (Serializable) parentInfoList.get(groupPosition).getList().get(childPosition));
                intent.putExtra("schoolId", schoolId);
                intent.putExtra("sendId", mes_send_id);
                startActivity(intent);
                // Returning false reports the click as not handled.
                return false;
            }
        });
    }

    /**
     * 切换标签选择
     * @param radioGroup
     * @param checkedId
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        selectTab(checkedId);
    }

    /**
     * Switching tabs both changes the visible list and refetches; the refresh view's nested scroll
     * target must follow whichever list is visible, or pull-to-refresh tracks a hidden view.
     */
    private void selectTab(int checkedId) {
        if (checkedId == R.id.edu_notice_statistics_teacher_ck) {//老师
            mRefresh.setNestedScrollView(teacherView);
            teacherView.setVisibility(View.VISIBLE);
            parentView.setVisibility(View.GONE);
            parentExView.setVisibility(View.GONE);
        } else {//家长
            // ParentsInfoType starts at 0 before the first response, so the grade-split list is
            // the default until the server says otherwise.
            if (ParentsInfoType == 0) {//按年级拆分
                parentView.setVisibility(View.GONE);
                parentExView.setVisibility(View.VISIBLE);
                mRefresh.setNestedScrollView(parentExView);
            } else {//不拆分年级
                parentView.setVisibility(View.VISIBLE);
                parentExView.setVisibility(View.GONE);
                mRefresh.setNestedScrollView(parentView);
            }
            teacherView.setVisibility(View.GONE);
        }
        // A fresh request is sent on every tab switch; checkRight and updateNumber then run on the
        // cached data at once and again when the response arrives.
        updateStatisticsInfo();
        checkRight();
        updateNumber();
    }

    /**
     * 检查一键提醒是否可用
     */
    private void checkRight() {
        //判断选择tab，访问相应的列表
        if (tapLayout.getCheckedRadioButtonId() == R.id.edu_notice_statistics_teacher_ck) {
            setRightEnabled(teacherAdapter.getCount() > 0);
        } else {
            if (ParentsInfoType == 0) {
                // In grade-split mode the button is enabled by the number of grade groups, not of
                // children, so a grade with an empty class list still enables it.
                setRightEnabled(parentExAdapter.getGroupCount() > 0);
            } else {
                setRightEnabled(parentAdapter.getCount() > 0);
            }
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // Missing extras fall back to 0; classId is 0 outside a single-class context.
        mes_send_id = intent.getIntExtra("sendId", 0);
        classId = intent.getIntExtra("classId", 0);
        schoolId = intent.getIntExtra("schoolId", 0);
    }

    /**
     * 更新统计详情
     */
    private void updateStatisticsInfo() {
        JSONObject object = new JSONObject();
        try {
            object.put("mes_send_id", mes_send_id);
            object.put("index", 1);
            // index 1 with size 9999 fetches everything in one page, so pull-to-refresh is the
            // only reload and there is no paging.
            object.put("size", 9999);
            object.put("class_id", classId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHostInterface.startTcp(this, 21, 9, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult tcpResult) {
                // Refresh and loading indicators are stopped before the success check so they
                // close on failure as well.
                mRefresh.stopRefresh();
                dismissLoad();
                String content = tcpResult.getContent();
                if (!tcpResult.isSuccessed()) {
                    showMessage(content);
                    return;
                }
                try {
                    // Lists are cleared before parsing; if a JSONException is thrown part way, the
                    // lists keep only what was parsed so far and the adapters are notified in the catch.
                    teacherInfoList.clear();
                    parentInfoList.clear();
                    parentjustNameInfoList.clear();

                    JSONObject json = new JSONObject(content);
                    //老师数量-读取
                    totalCount = json.optInt("count");//老师回执总人数
                    readedCount = json.optInt("read");//老师被阅总人数
                    notReadedCount = json.optInt("noread");//老师未阅总人数
                    //家长数量-读取
                    g_totalCount = json.optInt("g_count");//家长回执总人数
                    g_readedCount = json.optInt("g_read");//家长被阅总人数
                    g_notReadedCount = json.optInt("g_noread");//家长未阅总人数

                    //老师列表-读取
                    JSONArray array = json.getJSONArray("person_list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        EduNoticeStatisticsSingleNameBean bean = new EduNoticeStatisticsSingleNameBean(object);
                        teacherInfoList.add(bean);
                    }
                    //家长类型（0=按年级显示，1=不按年级显示）
                    ParentsInfoType = json.optInt("view_type");
                    //家长列表-读取
                    if (ParentsInfoType == 0) {//按年级拆分
                        JSONArray gradeArray = json.getJSONArray("grade_class_list");
                        for (int i = 0; i < gradeArray.length(); i++) {
                            JSONObject object = gradeArray.getJSONObject(i);
                            EduNoticeStatisticsParentBean parentBean = new EduNoticeStatisticsParentBean();
                            parentBean.setGrade_id(object.optInt("grade_id"));
                            parentBean.setGrade_name(object.optString("grade_name"));
                            JSONArray itemsArray = object.getJSONArray("list");
                            ArrayList<EduNoticeStatisticsParentItemsBean> itemsBeans = new ArrayList<>();
                            for (int j = 0; j < itemsArray.length(); j++) {
                                // object is reused for the child item, shadowing the grade entry,
                                // which is not read again after this point.
                                object = itemsArray.getJSONObject(j);
                                EduNoticeStatisticsParentItemsBean itemsBean = new EduNoticeStatisticsParentItemsBean();
                                itemsBean.setGrade_name(object.optString("grade_name"));
                                itemsBean.setGrade_id(object.optInt("grade_id"));
                                itemsBean.setClass_id(object.optInt("class_id"));
                                itemsBean.setClass_name(object.optString("class_name"));
                                itemsBean.setCou(object.optInt("cou"));
                                itemsBean.setMessage_type_id(object.optInt("message_type_id"));
                                itemsBean.setRemark(object.optString("remark"));
                                itemsBeans.add(itemsBean);
                            }
                            parentBean.setList(itemsBeans);
                            parentInfoList.add(parentBean);
                        }
                    } else {
                        // Only one of the two parent lists is filled per response; the other stays
                        // empty after the clear above.
                        JSONArray parentArray = json.getJSONArray("genearch_list");
                        for (int i = 0; i < parentArray.length(); i++) {
                            JSONObject object = parentArray.getJSONObject(i);
                            EduNoticeStatisticsSingleNameBean bean = new EduNoticeStatisticsSingleNameBean(object);
                            parentjustNameInfoList.add(bean);
                        }
                    }

                    // Counts are written before the adapters refresh; updateNumber picks teacher
                    // or parent figures by the checked tab.
                    updateNumber();

                    //通知数据刷新
                    teacherAdapter.notifyDataSetChanged();
                    parentAdapter.notifyDataSetChanged();
                    parentExAdapter.notifyDataSetChanged();

                    // The remind-all button is re-evaluated after data changes because its state
                    // depends on adapter counts.
                    checkRight();
                } catch (JSONException e) {
                    e.printStackTrace();
                    teacherAdapter.notifyDataSetChanged();
                    parentAdapter.notifyDataSetChanged();
                    parentExAdapter.notifyDataSetChanged();
                    checkRight();
                }
            }
        });
    }

    private void updateNumber() {
        if (tapLayout.getCheckedRadioButtonId() == R.id.edu_notice_statistics_teacher_ck) {
            edu_notice_statistics_sum.setText(String.valueOf(totalCount));
            edu_notice_statistics_see.setText(String.valueOf(readedCount));
            edu_notice_statistics_notsee.setText(String.valueOf(notReadedCount));
        } else {
            edu_notice_statistics_sum.setText(String.valueOf(g_totalCount));
            edu_notice_statistics_see.setText(String.valueOf(g_readedCount));
            edu_notice_statistics_notsee.setText(String.valueOf(g_notReadedCount));
        }
    }

    //提醒回调
    @Override
    public void onResult(boolean isSuccess, String message) {
        dismissLoad();
        if (isSuccess) {
            showMessage("提醒成功");
        } else {
            showMessage(message);
        }
        // The list is reloaded after any remind result, successful or not, so sent states are
        // refreshed.
        updateStatisticsInfo();
    }

    //单个提醒点击回调
    @Override
    public void onClickRemind(EduNoticeStatisticsSingleNameBean singleNameBean) {
        showLoad();
        int gid = singleNameBean.getOnlyClassid();
        // showLoad is called twice here; dismissLoad in onResult is called once.
        showLoad();
        EduNoticeRequestUtils.noticeRemind(this, singleNameBean.uid_get, singleNameBean.get_type, singleNameBean.uid_child, gid,
                singleNameBean.school_id, singleNameBean.mes_get_id, singleNameBean.message_type_id, this);
    }

}
