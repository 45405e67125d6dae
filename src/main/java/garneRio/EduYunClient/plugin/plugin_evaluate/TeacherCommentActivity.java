/*
 * Lets a teacher write the comment for one student's grade and keeps it as a draft across visits.
 * onCreate reads the AwardIntentData extra before initView, because initView fills the header from
 * it. The draft lives in the static GradeListActivity.Comment. It is read into the field on open
 * and written back on back, on the back key and on "next", so leaving and coming back keeps the
 * text. Only "next" also writes it into the bean's kpi_report before passing the same object on.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import java.io.Serializable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.GradeListActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.intentData.AwardIntentData;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 老师评语：综合素质评分的第二步。评语经静态的 GradeListActivity.Comment 交回评分页，
 * “下一步”写入报告后进入获奖情况（AwardsActivity），由那里提交。
 */
public class TeacherCommentActivity extends BaseTitleActivity {

    private TextView mTv_comment_limit;
    private EditText mEt_comment;
    private TextView mTv_grade;
    private TextView mTv_name;
    /**
     * Stays null when the extra is missing or of another type; then the header keeps its layout
     * text and "next" does nothing.
     */
    private AwardIntentData intentData;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("老师评语");
        setTitleRight("下一步");
    }

    /**
     * 返回时只把评语留在 GradeListActivity.Comment，不提交。
     */
    @Override
    public void onClickLeft() {
        // Trimmed before saving, so surrounding spaces are dropped and a comment of only spaces is
        // saved as an empty string.
        GradeListActivity.Comment = mEt_comment.getText().toString().trim();
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same path, so it also saves the draft instead of just closing.
        onClickLeft();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView and initView, because initView needs intentData to fill the
        // header.
        Serializable extra = getIntent().getSerializableExtra("IntentData");
        // GradeListActivity passes an AwardIntentData; anything else leaves only the text editable.
        if (extra instanceof AwardIntentData) {
            intentData = (AwardIntentData) extra;
        }
        setContentView(R.layout.activity_teacher_comment);
        initView();
    }

    private void initView() {
        mTv_grade = (TextView) findViewById(R.id.tv_grade);
        mTv_name = (TextView) findViewById(R.id.tv_name);
        mEt_comment = (EditText) findViewById(R.id.et_comment);
        mTv_comment_limit = (TextView) findViewById(R.id.tv_comment_limit);
        Utility.textHintFormat(mEt_comment, mTv_comment_limit, 500);
        if (intentData != null && intentData.mBean != null) {
            // Shows the term name, a tab, then the student's real name. show_term and show_student
            // must be non-null whenever mBean is.
            mTv_grade.setText(intentData.mBean.show_term.term_name + "\t" + intentData.mBean.show_student.real_name);
            mTv_name.setText(intentData.mBean.type_name);
        }
        // Restores the draft from the static field, so text typed on an earlier visit reappears. A
        // null Comment shows an empty field.
        mEt_comment.setText(GradeListActivity.Comment);
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // Without a bean there is nowhere to store the comment, so nothing is saved, not even the
        // static draft.
        if (intentData == null || intentData.mBean == null) {
            return;
        }
        String comment = mEt_comment.getText().toString().trim();
        // Written to both places: the static copy refills this screen when the user returns from
        // AwardsActivity, and the report copy travels with intentData.
        GradeListActivity.Comment = comment;
        intentData.mBean.kpi_report.teacher_appraise_context = comment;
        Intent intent = new Intent(this, AwardsActivity.class);
        intent.putExtra("IntentData", intentData);
        // This screen is not finished here, so going back from AwardsActivity returns to it with
        // the text still in place.
        startActivity(intent);
    }
}
