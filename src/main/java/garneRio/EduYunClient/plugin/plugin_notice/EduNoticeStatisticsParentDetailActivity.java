package garneRio.EduYunClient.plugin.plugin_notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_notice.adapter.StatisticeListAdapter;
import garneRio.EduYunClient.plugin.plugin_notice.beans.EduNoticeStatisticsParentItemsBean;
import garneRio.EduYunClient.plugin.plugin_notice.beans.EduNoticeStatisticsSingleNameBean;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * @description 家校互通统计家长回执详情
 */
public class EduNoticeStatisticsParentDetailActivity extends BaseTitleActivity implements onClickRemindListener,
        onRequestListener {
    private StatisticeListAdapter mAdapter;
    private XRefreshView mRefresh;
    private TextView className;
    private TextView details_sum, details_see, details_notsee;//班级阅读情况数量
    private final List<EduNoticeStatisticsSingleNameBean> personInfoList = new ArrayList<>();
    private int mes_send_id, schoolId, classId;//班级的id
    private int totalCount, readedCount, notReadedCount;//家长回执数量，被阅数量，未阅数量

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_notice_statistics_parent_detail);
        // initView must come before getData because getData writes into className, which initView
        // looks up.
        initView();
        getData();
        showLoad();
        getStatisticsInfo();
    }

    private void getData() {
        Intent intent = getIntent();
        mes_send_id = intent.getIntExtra("sendId", 0);
        // The Info extra must be an EduNoticeStatisticsParentItemsBean; a missing extra makes the
        // getClass_id call fail, so this screen needs to be started from the grade-split child
        // click.
        EduNoticeStatisticsParentItemsBean parentRemindBean = (EduNoticeStatisticsParentItemsBean) intent.getSerializableExtra("Info");
        classId = parentRemindBean.getClass_id();
        schoolId = intent.getIntExtra("schoolId", 0);
        //填充界面
        className.setText(String.format("%s%s(%s)", parentRemindBean.getGrade_name(),
                parentRemindBean.getClass_name(), parentRemindBean.getRemark()));
    }

    private void initView() {
        details_sum = findViewById(R.id.details_sum);
        details_see = findViewById(R.id.details_see);
        details_notsee = findViewById(R.id.details_notsee);
        mRefresh = findViewById(R.id.refreshview);
        mRefresh.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        mRefresh.setPullRefreshEnable(true);
        mRefresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getStatisticsInfo();
            }
        });
        className = findViewById(R.id.Edu_Notice_Statistics_ParentDetailAct_ClassName);
        ListView mListView = findViewById(R.id.Edu_Notice_Statistics_ParentDetailAct_List);
        mAdapter = new StatisticeListAdapter(this, personInfoList, this, true);
        mListView.setAdapter(mAdapter);

        // At this point the list is empty, so the remind-all button starts disabled until data
        // arrives.
        checkRight();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("统计详情");
        setDefaultBack();
        setTitleRight("全部提醒");
    }

    //获取统计详情列表
    private void getStatisticsInfo() {
        JSONObject object = new JSONObject();
        try {
            object.put("mes_send_id", mes_send_id);
            object.put("index", 1);
            // The same request as the overview screen, but class_id comes from the chosen item, so
            // only that class's parents are returned.
            object.put("size", 9999);
            object.put("class_id", classId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHostInterface.startTcp(this, 21, 9, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult tcpResult) {
                mRefresh.stopRefresh();
                dismissLoad();
                String content = tcpResult.getContent();
                if (!tcpResult.isSuccessed()) {
                    showMessage(content);
                    return;
                }
                try {
                    //初始化列表数据
                    personInfoList.clear();

                    JSONObject json = new JSONObject(content);
                    //读取年级阅读数量
                    totalCount = json.optInt("g_count");//回执总人数
                    readedCount = json.optInt("g_read");//被阅总人数
                    notReadedCount = json.optInt("g_noread");//未阅总人数

                    //读取详情列表
                    JSONArray array = json.getJSONArray("genearch_list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        EduNoticeStatisticsSingleNameBean bean = new EduNoticeStatisticsSingleNameBean(object);
                        personInfoList.add(bean);
                    }
                    //人员数量
                    setSum();
                    //通知数据刷新
                    mAdapter.notifyDataSetChanged();
                    checkRight();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 判断一键提醒是否可用
     */
    private void checkRight() {
        setRightEnabled(mAdapter.getCount() > 0);
    }

    //设置人员数量
    private void setSum() {
        details_sum.setText(String.valueOf(totalCount));
        details_see.setText(String.valueOf(readedCount));
        details_notsee.setText(String.valueOf(notReadedCount));
    }

    //右键全部提醒点击回调
    @Override
    public void onClickRight() {
        showLoad();
        // Type 1 targets parents, scoped to this screen's class id.
        EduNoticeRequestUtils.noticeRemindAll(this, 1, classId, schoolId, mes_send_id, this);
    }

    //列表item子项提醒点击回调
    @Override
    public void onClickRemind(EduNoticeStatisticsSingleNameBean singleNameBean) {
        showLoad();
        int gid = singleNameBean.getOnlyClassid();
        //个别提醒
        showLoad();
        EduNoticeRequestUtils.noticeRemind(this, singleNameBean.uid_get, singleNameBean.get_type, singleNameBean.uid_child, gid,
                singleNameBean.school_id, singleNameBean.mes_get_id, singleNameBean.message_type_id, this);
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
        //刷新接口
        getStatisticsInfo();
    }
}
