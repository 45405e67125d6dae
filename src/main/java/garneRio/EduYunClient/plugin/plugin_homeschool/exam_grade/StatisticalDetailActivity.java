package garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.adapter.remind.RemindSampleAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.adapter.remind.RemindSampleListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamStatisticalEntity;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.inf.onRequestBooleanListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * Read and unread statistics for one exam and class. Reminders can be sent to everyone through the
 * title button or to one row at a time.
 */
public class StatisticalDetailActivity extends BaseTitleActivity implements OnNetRequestListener<ExamStatisticalEntity>, RemindSampleListener<ExamStatisticalEntity.ExamStatistics> {
    private int exam_id;
    private int class_id;
    private ExamStatisticalEntity mExamEntity;
    private final List<ExamStatisticalEntity.ExamStatistics> mList = new ArrayList<>();
    private RemindSampleAdapter<ExamStatisticalEntity.ExamStatistics> mAdapter;
    private TextView mStatisticsText;

    @Override
    public void initTitle() {
        setTitleMiddle("统计详情");
        setDefaultBack();//添加带返回按钮的标题栏。
        setTitleRight("全部提醒");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_statistical_detail);
        initView();
        initData();
    }

    private void getIntentData() {
        // Both ids default to 0 when the extra is missing, and that 0 is still sent in the
        // request.
        exam_id = getIntent().getIntExtra("exam_id", 0);
        class_id = getIntent().getIntExtra("class_id", 0);
    }

    private void initData() {
        showLoad();
        ExamStatisticalEntity.getExamStatisical(this, class_id, exam_id, this);

    }

    @Override
    public void onRequest(ExamStatisticalEntity examStatisticalEntity, String message) {
        dismissLoad();
        if (examStatisticalEntity == null) {
            showMessage(message);
            return;
        }
        mExamEntity = examStatisticalEntity;
        updateData();
    }

    private void initView() {
        mStatisticsText = (TextView) findViewById(R.id.rec_statistical_detal_text);
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rec_statistical_detail);
        mAdapter = new RemindSampleAdapter<>(this, mList, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }

    private void updateData() {
        if (mExamEntity == null) {
            mStatisticsText.setText(RemindSampleAdapter.getRemindStatisticsCharSequence(0, 0, 0));
            return;
        }
        mStatisticsText.setText(RemindSampleAdapter.getRemindStatisticsCharSequence(mExamEntity.count, mExamEntity.read, mExamEntity.unread));
        // Each response replaces the whole list with the server's list.
        RecyclerUtil.updateRecycler(mAdapter, mList, mExamEntity.list);
    }

    @Override
    public void onClickRight() {
        showLoad();

        IdentityBean identity = BaseData.getInstance(this).getIdentity();
        // The bulk reminder uses class_id and school_id from the current identity, not the
        // class_id passed in the intent.
        ExamStatisticalEntity.remindCheck(this, exam_id, identity.class_id, identity.school_id, new onRequestBooleanListener() {
            @Override
            public void onRequestBooleanResult(boolean result, final String message) {
                dismissLoad();
                if (result) {
                    for (ExamStatisticalEntity.ExamStatistics statistics : mList) {
                        // On success, every row's cou is increased locally to match the reminder
                        // just sent, without reloading from the server.
                        statistics.cou++;
                    }
                    mAdapter.updateRemindStatus();
                }
                showMessage(message);
            }
        });
    }

    @Override
    public void onClickRemind(final ExamStatisticalEntity.ExamStatistics examStatistics, final int position) {
        showLoad();
        ExamStatisticalEntity.remindCheck(this, examStatistics, new onRequestBooleanListener() {
            @Override
            public void onRequestBooleanResult(boolean result, final String message) {
                dismissLoad();
                if (result) {
                    examStatistics.cou++;
                    // Only the tapped row's status is refreshed, by its position.
                    mAdapter.updateRemindStatus(position);
                }
                showMessage(message);
            }
        });
    }

    @Override
    public boolean isShowChildName() {
        return true;
    }
}
