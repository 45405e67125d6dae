/*
 * Shows a menu of evaluation entries, hides some of them according to the logged-in identity's
 * user_type, and opens a different activity for the entry that is tapped. onCreate inflates the
 * layout and calls initView, which attaches the shared listener to every entry and reads the
 * identity from BaseData. The listener built in getUnDoubleClickListener switches on the tapped
 * view id, records a module visit through NetworkRequest, then starts the matching activity. For
 * the student report entry with user_type 1, studentAndGenearch requests an appraise form
 * asynchronously and stores it in mBean, the field passed to GradeListDetailsActivity as the
 * IntentData extra.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormRequest;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.GradeListDetailsActivity;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class QualityEvaluationHomeActivity extends BaseTitleActivity {
    /**
     * Set in initView and read again on every click, so the click handling depends on initView
     * having run first.
     */
    private IdentityBean identity;
    /**
     * Appraise form from the latest successful studentAndGenearch callback; it stays null until
     * such a callback assigns it.
     */
    private AppraiseFormResult mBean;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("综合素质评价");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_evaluation_home);
        initView();
    }

    private void initView() {
        // All seven entry rows share one listener, which tells them apart only by view id.
        View studentReportLayout = findViewById(R.id.ll_student_report), qualityEvaluationLayout = findViewById(R.id.ll_quality_evaluation);
        View parentsMessageLayout = findViewById(R.id.ll_parents_message), studentEvaluatingLayout = findViewById(R.id.ll_student_evaluating);
        View workLifePlanLayout = findViewById(R.id.ll_work_life_plan),subjectAssessmentLayout = findViewById(R.id.ll_subject_assessment);
        View attEvaluationLayout = findViewById(R.id.ll_att_evaluation);
        studentEvaluatingLayout.setOnClickListener(mUnDoubleClickListener);
        attEvaluationLayout.setOnClickListener(mUnDoubleClickListener);
        subjectAssessmentLayout.setOnClickListener(mUnDoubleClickListener);
        workLifePlanLayout.setOnClickListener(mUnDoubleClickListener);
        qualityEvaluationLayout.setOnClickListener(mUnDoubleClickListener);
        parentsMessageLayout.setOnClickListener(mUnDoubleClickListener);
        studentReportLayout.setOnClickListener(mUnDoubleClickListener);
        // Cached here because both the visibility switch below and each later click read its
        // user_type and pass it on to recordUserModule.
        identity = BaseData.getInstance(this).getIdentity();
        // User types 0 and 4 hide parents message and student evaluating, 1 hides quality
        // evaluation, and 2 hides quality evaluation and parents message; any other value leaves
        // all seven rows visible.
        switch (identity.user_type) {
            case 0:
            case 4:
                parentsMessageLayout.setVisibility(View.GONE);
                studentEvaluatingLayout.setVisibility(View.GONE);
                break;
            case 1:
                qualityEvaluationLayout.setVisibility(View.GONE);
                break;
            case 2:
                qualityEvaluationLayout.setVisibility(View.GONE);
                parentsMessageLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Each case first reports that entry's numeric module code through recordUserModule, then
        // opens its screen; a view id not listed here does nothing.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent;
                switch (v.getId()) {
                    case R.id.ll_student_evaluating:
                        NetworkRequest.recordUserModule(QualityEvaluationHomeActivity.this, identity, 1014);
                        intent = new Intent(QualityEvaluationHomeActivity.this, SelfEvaluationActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.ll_parents_message:
                        NetworkRequest.recordUserModule(QualityEvaluationHomeActivity.this, identity, 1015);
                        intent = new Intent(QualityEvaluationHomeActivity.this, ParentsMessageActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.ll_student_report:
                        NetworkRequest.recordUserModule(QualityEvaluationHomeActivity.this, identity, 1009);
                        // studentAndGenearch only starts an asynchronous request and mBean is
                        // assigned in its callback, so the extra below carries whatever mBean
                        // holds when that line runs.
                        if (identity.user_type == 1) {
                            studentAndGenearch(identity, 0, 0, identity.class_id);
                            intent = new Intent(QualityEvaluationHomeActivity.this, GradeListDetailsActivity.class);
                            intent.putExtra("IntentData", mBean);
                            startActivity(intent);
                        } else {
                            intent = new Intent(QualityEvaluationHomeActivity.this, StudentReportActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case R.id.ll_quality_evaluation:
                        NetworkRequest.recordUserModule(QualityEvaluationHomeActivity.this, identity, 1011);
                        intent = new Intent(QualityEvaluationHomeActivity.this, QualityEvaluationActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.ll_work_life_plan:
                        NetworkRequest.recordUserModule(QualityEvaluationHomeActivity.this, identity, 1010);
                        intent = new Intent(QualityEvaluationHomeActivity.this, WorkLifePlanActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.ll_subject_assessment:
                        NetworkRequest.recordUserModule(QualityEvaluationHomeActivity.this, identity, 1012);
                        // User types 0 and 4 open the assessment entry screen; every other type
                        // goes straight to the data screen.
                        if (identity.user_type == 0 || identity.user_type == 4) {
                            intent = new Intent(QualityEvaluationHomeActivity.this, SubjectAssessmentActivity.class);
                            startActivity(intent);
                        } else {
                            intent = new Intent(QualityEvaluationHomeActivity.this, SubjectAssessmentDataActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case R.id.ll_att_evaluation:
                        NetworkRequest.recordUserModule(QualityEvaluationHomeActivity.this, identity, 1013);
                        // Same split as the subject assessment entry: types 0 and 4 get the entry
                        // screen, all others the details screen.
                        if (identity.user_type == 0 || identity.user_type == 4) {
                            intent = new Intent(QualityEvaluationHomeActivity.this, AttendanceEvaluationActivity.class);
                            startActivity(intent);
                        } else {
                            intent = new Intent(QualityEvaluationHomeActivity.this, AttendanceEvaluationDetailsActivity.class);
                            startActivity(intent);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Builds the request from the caller's report_id, stu_uid and class_id (0, 0 and the
     * identity's class from the only call here), the login uid from BaseData and operation_type 0,
     * shows the loading indicator, then fetches the form.
     */
    private void studentAndGenearch(IdentityBean identity, int report_id, long stu_uid, int class_id) {
        AppraiseFormRequest bean = new AppraiseFormRequest();
        bean.stu_uid = stu_uid;
        bean.class_id = class_id;
        bean.report_id = report_id;
        bean.login_uid = BaseData.getInstance(this).uid;
        bean.user_type = identity.user_type;
        bean.operation_type = 0;
        showLoad();
        AppraiseFormResult.getAppraiseForm(this, bean, new OnResultListener<AppraiseFormResult>() {
            @Override
            public void onResult(AppraiseFormResult bean, String s) {
                // Dismissed before the error check so the loading indicator closes on failure as
                // well as on success.
                dismissLoad();
                // A non-empty message means the request failed: it is shown and mBean keeps its
                // previous value.
                if (!TextUtils.isEmpty(s)) {
                    showMessage(s);
                    return;
                }
                mBean = bean;
            }
        });
    }
}
