/*
 * Edits the honors text of a student's evaluation report and saves it with the rest of the report.
 * The report, all_id and KPI score list arrive in an AwardIntentData extra. The draft text is kept
 * in the static GradeListActivity.Honor: initView loads it into the editor and the back button
 * stores it there. Saving copies the text into the report, builds a TeacherAppraiseCommitBean from
 * the report, the logged-in user and the scores, and on success opens QualityEvaluationActivity.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.TeacherAppraiseCommitBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.GradeListActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.intentData.AwardIntentData;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class AwardsActivity extends BaseTitleActivity {

    private TextView mTv_comment_limit;
    private EditText mEt_comment;
    private TextView mTv_grade;
    private TextView mTv_name;
    private AwardIntentData intentData;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("获奖情况");
        setTitleRight("保存");
    }

    @Override
    public void onClickLeft() {
        // Back keeps the trimmed text in the static field without sending it, so reopening this
        // screen restores the draft.
        GradeListActivity.Honor = mEt_comment.getText().toString().trim();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable mSerializable = getIntent().getSerializableExtra("IntentData");
        // Callers must pass an AwardIntentData under "IntentData"; initView and commit dereference
        // it without a null check.
        intentData = (AwardIntentData) mSerializable;
        setContentView(R.layout.activity_awards);
        initView();
    }

    private void initView() {
        mTv_grade = (TextView) findViewById(R.id.tv_grade);
        mTv_name = (TextView) findViewById(R.id.tv_name);
        mEt_comment = (EditText) findViewById(R.id.et_comment);
        mTv_comment_limit = (TextView) findViewById(R.id.tv_comment_limit);
        Utility.textHintFormat(mEt_comment, mTv_comment_limit, 500);
        // The header labels and onClickRight check mBean for null; commit relies on the check in
        // onClickRight.
        if (intentData.mBean !=null){
            mTv_grade.setText(intentData.mBean.show_term.term_name+"\t"+intentData.mBean.show_student.real_name);
            mTv_name.setText(intentData.mBean.type_name);
        }
        // The editor starts from the static draft, not from the report's stored
        // student_honors_context.
        mEt_comment.setText(GradeListActivity.Honor);
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        if (intentData.mBean == null) {
            return;
        }
        // The text is written into the shared report object before commit, which reads it back
        // from there.
        intentData.mBean.kpi_report.student_honors_context = mEt_comment.getText().toString().trim();
        commit();
    }

    private void commit() {
        TeacherAppraiseCommitBean bean = new TeacherAppraiseCommitBean();
        bean.stu_uid = intentData.mBean.show_student.uid;
        bean.login_uid = BaseData.getInstance(this).uid;
        bean.user_type = BaseData.getInstance(this).getIdentity().user_type;
        bean.teacher_appraise_context = intentData.mBean.kpi_report.teacher_appraise_context;
        bean.student_honors_context = intentData.mBean.kpi_report.student_honors_context;
        bean.report_id = intentData.mBean.kpi_report.report_id;
        bean.all_id = intentData.all_id;
        // The scores are copied into a new list, so the request does not hold intentData's list.
        bean.kpiscore_list = new ArrayList<>();
        bean.kpiscore_list.addAll(intentData.kpiscore_list);
        showLoad();
        TeacherAppraiseCommitBean.commitAppraise(AwardsActivity.this, bean, new OnNetRequestListener<String>() {
            @Override
            public void onRequest(String object, String msg) {
                dismissLoad();
                // A non-empty msg is treated as failure and shown. Otherwise the returned text is
                // shown and QualityEvaluationActivity is started with true as its extra, while
                // this screen stays open.
                if (!TextUtils.isEmpty(msg)) {
                    showMessage(msg);
                } else {
                    showMessage(object);
                    Intent mIntent = new Intent(AwardsActivity.this, QualityEvaluationActivity.class);
                    mIntent.putExtra("IntentData", true);
                    startActivity(mIntent);
                }
            }
        });
    }
}
