/*
 * Acts as a menu that only routes taps to other screens. Each of the seven rows gets the same
 * inherited mUnDoubleClickListener. The listener that this class builds in
 * getUnDoubleClickListener picks the target by view id. The four library and score rows start
 * their screens with a plain Intent and no extras. The three test rows go through
 * TestReportListActivity.testReportList with an EvaluateTestType, so one list screen serves every
 * test kind.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.utils.EvaluateTestType;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.BatchActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.SearchFractionallineActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.TestReportListActivity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 生涯规划首页：院校库、专业库、院校分数线、批次线，以及职业/多元智能/学习能力三种测评
 * （测评先进入报告列表，列表右上角“开始测评”）。
 */
public class WorkLifePlanActivity extends BaseTitleActivity {

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("生涯规划");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_life_plan);
        initView();
    }

    private void initView() {
        // Each id registered here needs a matching case in the switch below; a row without one is
        // clickable but does nothing.
        findViewById(R.id.ll_college_library).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.ll_major_library).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.ll_fractionalline).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.ll_batch).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.ll_occupation_test).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.ll_mbti_test).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.ll_learn_test).setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Returns a new listener on every call. All dispatch happens in onUnDoubleClick through the
     * view's id.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // There is no default branch, so a view with an unlisted id is ignored without any
                // error.
                switch (v.getId()) {
                    case R.id.ll_college_library:
                        // Library, score-line and batch screens need no input from this screen, so
                        // no extras are attached.
                        startActivity(new Intent(WorkLifePlanActivity.this, CollegeLibraryActivity.class));
                        break;
                    case R.id.ll_major_library:
                        startActivity(new Intent(WorkLifePlanActivity.this, MajorLibraryActivity.class));
                        break;
                    case R.id.ll_fractionalline:
                        startActivity(new Intent(WorkLifePlanActivity.this, SearchFractionallineActivity.class));
                        break;
                    case R.id.ll_batch:
                        startActivity(new Intent(WorkLifePlanActivity.this, BatchActivity.class));
                        break;
                    case R.id.ll_occupation_test:
                        // The static helper takes this activity as the context plus the test type;
                        // only the type differs among the three test rows.
                        TestReportListActivity.testReportList(WorkLifePlanActivity.this, EvaluateTestType.EVALUATETESTTYPE_OCCUPATION);
                        break;
                    case R.id.ll_mbti_test:
                        TestReportListActivity.testReportList(WorkLifePlanActivity.this, EvaluateTestType.EVALUATETESTTYPE_MBTI);
                        break;
                    case R.id.ll_learn_test:
                        TestReportListActivity.testReportList(WorkLifePlanActivity.this, EvaluateTestType.EVALUATETESTTYPE_LEARN);
                        break;
                }
            }
        };
    }
}
