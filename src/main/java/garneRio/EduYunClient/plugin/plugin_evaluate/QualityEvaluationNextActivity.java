/*
 * Shows a student's quality-evaluation scoring form and sends the teacher's scores back to the
 * server. On create, initData builds a form request from the logged-in identity. When the form
 * arrives, setData stores it in mBean, seeds the static studentKpiScores list with one entry per
 * KPI in kpi_list order, and binds the adapter. The adapter draws each KPI with its sub-items, its
 * scoring rule and an input row, and every edit writes straight into studentKpiScores at the same
 * index and raises isChange. Leaving with changes offers to commit; the title's right button opens
 * the teacher comment screen with the form.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormRequest;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseGetStudentInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.TeacherAppraiseCommitBean;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

public class QualityEvaluationNextActivity extends BaseTitleActivity {
    private TextView mTv_grade;
    private TextView mTv_name;
    private RecyclerView mRec_grade;
    private QualityEvaluationNextAdapter mAdapter;
    private AppraiseFormResult mBean;
    /**
     * Static, so these values outlive this instance and can be reached from other classes; setData
     * fills Comment and Honor from the form, and onClickLeft compares them with the bean to detect
     * edits.
     */
    public static String Comment;
    public static String Honor;
    /**
     * Index i holds the score for kpi_list index i, and the adapter's position-based reads and
     * writes depend on that alignment.
     */
    public static List<TeacherAppraiseCommitBean.StudentKpiScore> studentKpiScores;
    /**
     * Set true by any text or checkbox change in the adapter and read by onClickLeft to decide
     * whether to offer saving.
     */
    public boolean isChange = false;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("综合素质评分");
        setTitleRight("下一步");
    }

    /**
     * Request code used when launching TeacherCommentActivity from onClickRight.
     */
    private final static int REQUEST = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_evaluation_next);
        initView();
        initData();
    }

    private void initView() {
        mTv_grade = findViewById(R.id.tv_grade);
        mTv_name = findViewById(R.id.tv_name);
        mRec_grade = findViewById(R.id.rec_grade);
    }

    @Override
    public void onBackPressed() {
        onClickLeft();
    }

    @Override
    public void onClickLeft() {
        // Before the form has loaded there is nothing to save, so the screen just closes.
        if (mBean == null) {
            finish();
            return;
        }
        // A change counts when scores were edited, or when a non-empty Comment or Honor differs
        // from the form's text; clearing either one to empty does not count on its own.
        if (isChange || (!TextUtils.isEmpty(Comment) && !Comment.equals(mBean.kpi_report.teacher_appraise_context))
                || (!TextUtils.isEmpty(Honor) && !Honor.equals(mBean.kpi_report.student_honors_context))) {
            // The current texts are copied into the bean before the dialog opens, because commit
            // reads them from the bean; cancelling still finishes without sending anything.
            mBean.kpi_report.teacher_appraise_context = Comment;
            mBean.kpi_report.student_honors_context = Honor;
            CommonDialog.Build(QualityEvaluationNextActivity.this)
                    .setMessage("是否退出？退出后保存当前已输入内容").setCancel(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).setConfirm("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commit();
                }
            }).showconfirm();

        } else {
            finish();
        }

    }

    /**
     * Builds the commit from mBean and the shared score list, so mBean must already be loaded,
     * which onClickLeft checks before offering this path.
     */
    private void commit() {
        TeacherAppraiseCommitBean commitBean = new TeacherAppraiseCommitBean();
        commitBean.stu_uid = mBean.show_student.uid;
        commitBean.login_uid = BaseData.getInstance(QualityEvaluationNextActivity.this).uid;
        commitBean.user_type = BaseData.getInstance(QualityEvaluationNextActivity.this).getIdentity().user_type;
        commitBean.teacher_appraise_context = mBean.kpi_report.teacher_appraise_context;
        commitBean.student_honors_context = mBean.kpi_report.student_honors_context;
        commitBean.report_id = mBean.kpi_report.report_id;
        commitBean.kpiscore_list = new ArrayList<>();
        // The list itself is new, but the score objects in it are the same ones held by
        // studentKpiScores.
        commitBean.kpiscore_list.addAll(studentKpiScores);
        showLoad();
        TeacherAppraiseCommitBean.commitAppraise(QualityEvaluationNextActivity.this, commitBean, new OnNetRequestListener<String>() {
            @Override
            public void onRequest(String result, String errorText) {
                dismissLoad();
                // A non-empty errorText means failure and only the message is shown; otherwise the
                // server's result text is shown and the evaluation screen is opened with
                // IntentData set to true.
                if (!TextUtils.isEmpty(errorText)) {
                    showMessage(errorText);
                } else {
                    showMessage(result);
                    Intent intent = new Intent(QualityEvaluationNextActivity.this, QualityEvaluationActivity.class);
                    intent.putExtra("IntentData", true);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // Nothing to pass on until the form has loaded.
        if (mBean == null) return;
        // 老师评语
        startActivityForResult(new Intent(QualityEvaluationNextActivity.this, TeacherCommentActivity.class)
                .putExtra("IntentData", mBean), REQUEST);
    }

    private void initData() {
        // Recreated on each onCreate before the request, so setData appends into an empty list and
        // its indexes line up with kpi_list.
        studentKpiScores = new ArrayList<>();
        AppraiseGetStudentInfoBean.StudentAppraise intentData = (AppraiseGetStudentInfoBean.StudentAppraise) getIntent().getSerializableExtra("IntentData");
        IdentityBean identityBean = BaseData.getInstance(this).getIdentity();

        AppraiseFormRequest appraiseFormRequests = new AppraiseFormRequest();
        // User types 0, 2 and 4 take the student and class from the passed StudentAppraise; type 1
        // sends stu_uid 0 with the identity's own class; any other type leaves both fields at
        // their defaults.
        switch (identityBean.user_type) {

            case 0:
                appraiseFormRequests.stu_uid = intentData.uid;
                appraiseFormRequests.class_id = intentData.class_id;
                break;
            case 1:
                appraiseFormRequests.stu_uid = 0;
                appraiseFormRequests.class_id = identityBean.class_id;
                break;
            case 2:
                appraiseFormRequests.stu_uid = intentData.uid;
                appraiseFormRequests.class_id = intentData.class_id;
                break;
            case 4:

                appraiseFormRequests.stu_uid = intentData.uid;
                appraiseFormRequests.class_id = intentData.class_id;
                break;

        }
        appraiseFormRequests.login_uid = BaseData.getInstance(this).uid;
        appraiseFormRequests.user_type = identityBean.user_type;
        appraiseFormRequests.operation_type = 1;

        showLoad();
        AppraiseFormResult.getAppraiseForm(this, appraiseFormRequests, new OnResultListener<AppraiseFormResult>() {
            @Override
            public void onResult(AppraiseFormResult result, String errorMsg) {
                // The loading indicator is dismissed in both outcomes, but the form is stored only
                // when errorMsg is empty, so on failure mBean stays null and the back and next
                // actions fall back to their null checks.
                dismissLoad();
                if (!TextUtils.isEmpty(errorMsg)) {
                    showMessage(errorMsg);
                } else {
                    mBean = result;
                    setData(result);
                }
            }
        });

    }

    private void setData(AppraiseFormResult result) {
        // One score entry per KPI, prefilled with the existing get_point so unedited KPIs are
        // resent unchanged; for example three KPIs give entries 0 to 2, matching adapter positions
        // 0 to 2.
        for (int i = 0; i < result.kpi_report.kpi_list.size(); i++) {
            AppraiseFormResult.KpiInfo kpiInfo = result.kpi_report.kpi_list.get(i);
            // StudentKpiScore is an inner class, so it has to be created through an outer
            // TeacherAppraiseCommitBean instance.
            TeacherAppraiseCommitBean.StudentKpiScore studentKpiScore = new TeacherAppraiseCommitBean().new StudentKpiScore();
            studentKpiScore.kpi_id = kpiInfo.kpi_id;
            studentKpiScore.kpi_score = kpiInfo.get_point;
            studentKpiScore.course_name = kpiInfo.kpi_name;
            studentKpiScores.add(studentKpiScore);

        }
        Comment = result.kpi_report.teacher_appraise_context;
        Honor = result.kpi_report.student_honors_context;
        mTv_grade.setText(getResources().getString(R.string.term_quality_str, result.show_term.term_name, result.show_term.short_name));
        mTv_name.setText(result.show_student.real_name);
        mRec_grade.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mRec_grade.setHasFixedSize(false);
        mAdapter = new QualityEvaluationNextAdapter(result);
        mRec_grade.setAdapter(mAdapter);
    }


    /**
     * Renders one card per KPI; the nested rows inside each card are rebuilt from scratch on every
     * bind instead of being reused.
     */
    private class QualityEvaluationNextAdapter extends RecyclerView.Adapter<QualityEvaluationNextViewHolder> {
        private LayoutInflater inflate;
        private AppraiseFormResult mBean;

        public QualityEvaluationNextAdapter(AppraiseFormResult bean) {
            this.mBean = bean;
            inflate = LayoutInflater.from(QualityEvaluationNextActivity.this);
        }

        @NonNull
        @Override
        public QualityEvaluationNextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            return new QualityEvaluationNextViewHolder(inflate.inflate(R.layout.item_quality_evaluation_score, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull QualityEvaluationNextViewHolder viewHolder, int position) {
            // The card's height follows however many rows this KPI inflates, so it is reset to
            // wrap its content on each bind.
            viewHolder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            AppraiseFormResult.KpiInfo kpiInfo = mBean.kpi_report.kpi_list.get(position);
            viewHolder.mFirst_title.setText(getResources().getString(R.string.title_quality, kpiInfo.kpi_name, kpiInfo.kpi_weight + "%"));
            // The first card shows the full divider and every later card the thin divide_px one.
            if (position > 0) {
                viewHolder.divide.setVisibility(View.GONE);
                viewHolder.divide_px.setVisibility(View.VISIBLE);
            } else {
                viewHolder.divide.setVisibility(View.VISIBLE);
                viewHolder.divide_px.setVisibility(View.GONE);
            }
            // A recycled holder still carries the previous KPI's rows, so they are cleared before
            // new ones are added.
            viewHolder.mSecond_ll.removeAllViews();
            // Rows 0 to size-1 show sub-items, row size shows the scoring rule and row size+1 the
            // score input; with 3 children, i runs from 0 to 4 and rows 3 and 4 are the rule and
            // the input.
            for (int i = 0; i < kpiInfo.child_list.size() + 2; i++) {//  学生得分评分标准
                View view = inflate.inflate(R.layout.item_quality_evaluatioin_second, viewHolder.mSecond_ll, false);
                LinearLayout item_second_ll = view.findViewById(R.id.item_second_ll);
                TextView second_level_title = view.findViewById(R.id.second_level_title);
                TextView second_level_content = view.findViewById(R.id.second_level_content);
                RadioGroup choose_score_rg = view.findViewById(R.id.choose_score_rg);
                EditText tv_please_score = view.findViewById(R.id.tv_please_score);
                // The rule row's label follows kpi_type 1, 2 or 3, and any other type gets the
                // fourth label.
                if (i == kpiInfo.child_list.size()) {
                    if (kpiInfo.kpi_type == 1) {
                        second_level_title.setText("按次得分");
                    } else if (kpiInfo.kpi_type == 2) {
                        second_level_title.setText("直接得分");
                    } else if (kpiInfo.kpi_type == 3) {
                        second_level_title.setText("等级得分");
                    } else {
                        second_level_title.setText("优良中差");
                    }
                    String str = kpiInfo.point_str;
                    // Pipe separators in point_str are displayed as runs of spaces.
                    second_level_content.setText(str.replace("|", "      "));
                    item_second_ll.setVisibility(View.VISIBLE);
                    tv_please_score.setVisibility(View.GONE);
                    choose_score_rg.setVisibility(View.GONE);
                } else if (i == kpiInfo.child_list.size() + 1) {//主老师 评分
                    if (kpiInfo.kpi_type == 1 || kpiInfo.kpi_type == 2) {//直接得分，按次得分
                        tv_please_score.setVisibility(View.VISIBLE);
                        // The saved score is filled in before the watcher is attached, so this
                        // initial text does not mark isChange.
                        if (!TextUtils.isEmpty(studentKpiScores.get(position).kpi_score)) {
                            tv_please_score.setText(studentKpiScores.get(position).kpi_score);
                        }
                        // The field cannot take focus until it is tapped; the click listener below
                        // then enables focus and requests it.
                        tv_please_score.setCursorVisible(false);
                        tv_please_score.setFocusable(false);
                        tv_please_score.setFocusableInTouchMode(false);
                        tv_please_score.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tv_please_score.setFocusable(true);
                                tv_please_score.setCursorVisible(true);
                                tv_please_score.setFocusableInTouchMode(true);
                                tv_please_score.requestFocus();
                            }
                        });
                        // Each bind inflates a fresh EditText, so only one watcher sits on each
                        // field; every edit, including clearing the field, stores the trimmed text
                        // as this KPI's score.
                        tv_please_score.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                isChange = true;
                                studentKpiScores.get(position).kpi_score = s.toString().trim();
                            }
                        });
                        item_second_ll.setVisibility(View.GONE);
                        choose_score_rg.setVisibility(View.GONE);

                    } else {//其他类型
                        // split takes a regex, so the pipe must be escaped; for example "A|B|C"
                        // yields three checkboxes labelled A, B and C.
                        String[] checkbox_str = kpiInfo.choose_item.split("\\|");
                        choose_score_rg.removeAllViews();
                        LinearLayout checkboc_rg_ll;
                        for (int s = 0; s < checkbox_str.length; s++) {
                            checkboc_rg_ll = (LinearLayout) inflate.inflate(R.layout.item_quality_rb, choose_score_rg, false);
                            final CheckBox rb_chlid = checkboc_rg_ll.findViewById(R.id.rb_chlid);
                            rb_chlid.setText(checkbox_str[s]);
                            // 默认勾选
                            if (!TextUtils.isEmpty(studentKpiScores.get(position).kpi_score) && studentKpiScores.get(position).kpi_score.equals(checkbox_str[s])) {
                                // Checked before the listener is set, so restoring the saved
                                // choice neither fires the listener nor marks isChange.
                                rb_chlid.setChecked(true);
                            }
                            rb_chlid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // The checkboxes act as a single choice: the loop unchecks
                                    // siblings first, and a sibling that was checked fires this
                                    // listener with false and clears the score, so the new score
                                    // must be written after the loop or it would be wiped.
                                    if (isChecked) {//被勾选
                                        // 只能选择一个
                                        int childCount = choose_score_rg.getChildCount();
                                        for (int q = 0; q < childCount; q++) {
                                            // Each child is an item_quality_rb layout whose first
                                            // child is expected to be the CheckBox, which the
                                            // casts here rely on.
                                            LinearLayout linearLayout = (LinearLayout) choose_score_rg.getChildAt(q);
                                            CheckBox childAt = (CheckBox) linearLayout.getChildAt(0);
                                            if (rb_chlid != childAt) {
                                                childAt.setChecked(false);
                                            }
                                        }
                                        isChange = true;
                                        studentKpiScores.get(position).kpi_score = rb_chlid.getText().toString().trim();
                                    } else {
                                        //不被勾选
                                        isChange = true;
                                        // Unchecking the only checked box leaves this KPI with an
                                        // empty score.
                                        studentKpiScores.get(position).kpi_score = "";
                                    }
                                }
                            });
                            choose_score_rg.addView(checkboc_rg_ll);
                        }
                        tv_please_score.setVisibility(View.GONE);
                        item_second_ll.setVisibility(View.GONE);
                        choose_score_rg.setVisibility(View.VISIBLE);
                    }

                } else {
                    AppraiseFormResult.KpiChildInfo kpiChildInfo = kpiInfo.child_list.get(i);
                    second_level_title.setText(kpiChildInfo.kpi_child_name);
                    second_level_content.setText(kpiChildInfo.kpi_child_context);
                    item_second_ll.setVisibility(View.VISIBLE);
                    tv_please_score.setVisibility(View.GONE);
                    choose_score_rg.setVisibility(View.GONE);
                }
                viewHolder.mSecond_ll.addView(view);
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows when the form is missing or has no KPIs, otherwise one row per KPI.
            return (mBean == null || ListUtil.isEmpty(mBean.kpi_report.kpi_list)) ? 0 : mBean.kpi_report.kpi_list.size();
        }


    }

    /**
     * Caches the card's title, nested-row container and both dividers so that binding does not
     * look them up again.
     */
    static class QualityEvaluationNextViewHolder extends RecyclerView.ViewHolder {
        private TextView mFirst_title;
        private LinearLayout mSecond_ll;
        private View divide;
        private View divide_px;

        public QualityEvaluationNextViewHolder(@NonNull View itemView) {
            super(itemView);
            mFirst_title = itemView.findViewById(R.id.first_title);
            mSecond_ll = itemView.findViewById(R.id.second_ll);
            divide = itemView.findViewById(R.id.divide);
            divide_px = itemView.findViewById(R.id.divide_px);
        }
    }
}
