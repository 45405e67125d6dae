/*
 * Shows one student's evaluation report for a term and lets the user switch terms. onCreate binds
 * the views and then calls initData. initData builds an AppraiseFormRequest from the Intent extra
 * "IntentData", the logged-in identity and report_id, then fetches the form asynchronously. The
 * result is stored in mBean and passed to setData, which fills the header and installs a fresh
 * StudentReportAdapter. Tapping the term header opens a FloatPopWindow built from mBean.term_list;
 * picking a term stores its report_id and calls initData again, so the popup relies on a first
 * load having succeeded.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.StudentReportAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormRequest;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormResult.TermInfo;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseGetStudentInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.StudentAppraiseInfoBean;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.FloatPopWindow;

public class StudentReportDetailActivity extends BaseTitleActivity {
    private RecyclerView mRec_grade;
    private RadioButton mTv_grade, mTv_name;
    /**
     * Label of the term highlighted in the popup, in the same term_name + short_name form as the
     * popup entries. It is reset from mBean.show_term each time the popup opens and replaced by
     * the label the user picks.
     */
    private String defaultSubject;
    private FloatPopWindow termPopWindow;
    /**
     * Popup entries, rebuilt from mBean.term_list on every opening, so their order follows
     * term_list.
     */
    private List<String> strings = new ArrayList<>();
    private RadioGroup student_rg;
    /**
     * Last successfully loaded form; a failed reload leaves the previous one in place.
     */
    private AppraiseFormResult mBean;
    private LinearLayout mLl_student_detail;
    private LinearLayout nodata_layout;
    /**
     * Report to request; 0 means none chosen yet, in which case initData may take it from the
     * Intent extra. Once a term pick sets it, later reloads keep it.
     */
    private int report_id;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("报告单详情");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_report_detail);
        initView();
        initData();
    }

    private void initView() {
        mTv_grade = findViewById(R.id.tv_grade);
        mTv_name = findViewById(R.id.tv_name);
        mRec_grade = findViewById(R.id.rec_grade);
        student_rg = findViewById(R.id.student_rg);
        mLl_student_detail = findViewById(R.id.ll_student_detail);
        // The shared click listener built by getUnDoubleClickListener routes taps on the term
        // header to the popup toggle.
        mTv_grade.setOnClickListener(mUnDoubleClickListener);
        nodata_layout = findViewById(R.id.nodata_layout);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_grade:
                        // A second tap while the popup is open closes it instead of building
                        // another popup on top.
                        if (termPopWindow != null && termPopWindow.isShowing()) {
                            termPopWindow.dismiss();
                        } else {
                            showgGradePop();
                        }
                        break;

                }

            }
        };
    }

    //选择年级和学期
    private void showgGradePop() {
        // The list is reused across openings, so it is cleared before refilling; otherwise every
        // opening would append duplicate entries.
        strings.clear();
        for (TermInfo info : mBean.term_list) {
            strings.add(info.term_name + info.short_name);
        }
        // The checked state and up arrow mark the header as open. The selection callback unchecks
        // it, and the dismiss listener restores the down arrow.
        mTv_grade.setChecked(true);
        Drawable drawable = getResources().getDrawable(R.drawable.arrow_up);
        mTv_grade.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        mTv_grade.setTextColor(getResources().getColor(R.color.orange_button_normal));
        defaultSubject = mBean.show_term.term_name + mBean.show_term.short_name;
        termPopWindow = new FloatPopWindow(this, strings, defaultSubject, getResources().getString(R.string.choose_term));
        termPopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String str) {
                mTv_grade.setText(str);
                mTv_grade.setChecked(false);
                defaultSubject = str;
                // Maps the picked label back to a term by rebuilding the same concatenation. The
                // loop does not stop at a match, so if two terms share a label the last one's
                // report_id wins; if none matches, report_id is unchanged.
                for (TermInfo info : mBean.term_list) {
                    if (str.equals(info.term_name + info.short_name)) {
                        report_id = info.report_id;
                    }
                }
                termPopWindow.dismiss();
                // Reloads with the new report_id; because it is now non-zero, initData keeps it
                // rather than reading it from the Intent extra again.
                initData();
            }
        });
        termPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable drawable = getResources().getDrawable(R.drawable.arrow_down_yellow);
                mTv_grade.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
        });
        termPopWindow.showDownPopupWindow(getTitleBar());
    }

    private void initData() {
        Serializable serializable = getIntent().getSerializableExtra("IntentData");
        IdentityBean identity = BaseData.getInstance(this).getIdentity();
        AppraiseFormRequest request = new AppraiseFormRequest();
        // user_type 0, 4 and 2 take the student and class from the extra. user_type 1 asks with
        // stu_uid 0 and the identity's class. Any other value sets neither field.
        switch (identity.user_type) {
            case 0:
            case 4:
                // Only a StudentAppraiseInfoBean carries a report_id, and it is used only while
                // none has been chosen, so a term picked in the popup survives reloads. Any other
                // extra is cast to StudentAppraise, which supplies student and class only.
                if (serializable instanceof StudentAppraiseInfoBean) {
                    StudentAppraiseInfoBean bean = (StudentAppraiseInfoBean) serializable;
                    request.stu_uid = bean.stu_uid;
                    request.class_id = bean.class_id;
                    if (report_id == 0) {
                        report_id = bean.report_id;
                    }
                } else {
                    AppraiseGetStudentInfoBean.StudentAppraise infoBean = (AppraiseGetStudentInfoBean.StudentAppraise) serializable;
                    request.stu_uid = infoBean.uid;
                    request.class_id = infoBean.class_id;
                }
                break;
            case 1:
                request.stu_uid = 0L;
                request.class_id = identity.class_id;
                break;
            case 2:
                if (serializable instanceof StudentAppraiseInfoBean) {
                    StudentAppraiseInfoBean bean = (StudentAppraiseInfoBean) serializable;
                    request.stu_uid = bean.stu_uid;
                    request.class_id = bean.class_id;
                    if (report_id == 0) {
                        report_id = bean.report_id;
                    }
                } else {
                    AppraiseGetStudentInfoBean.StudentAppraise infoBean = (AppraiseGetStudentInfoBean.StudentAppraise) serializable;
                    request.stu_uid = infoBean.uid;
                    request.class_id = infoBean.class_id;
                }
                break;
        }
        request.login_uid = BaseData.getInstance(this).uid;
        request.user_type = identity.user_type;
        request.operation_type = 0;  //0查看
        request.report_id = report_id;
        // The loader is shown before the asynchronous call; the callback dismisses it first on
        // both the error and the success path.
        showLoad();
        AppraiseFormResult.getAppraiseForm(this, request, new OnResultListener<AppraiseFormResult>() {
            @Override
            public void onResult(AppraiseFormResult appraiseFormResult, String err) {
                dismissLoad();
                // On error only a message is shown; mBean and the views keep the previous report.
                if (!TextUtils.isEmpty(err)) {
                    showMessage(err);
                    return;
                }
                mBean = appraiseFormResult;
                setData(appraiseFormResult);
            }
        });
    }

    private void setData(final AppraiseFormResult bean) {
        mTv_grade.setText(getResources().getString(R.string.term_quality_str, bean.show_term.term_name, bean.show_term.short_name));
        if (bean.student_list.size() <= 1) {
            mTv_grade.setEnabled(false);
            mTv_grade.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            mTv_grade.setEnabled(true);
            mTv_grade.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down_yellow), null);
        }
        // This check runs last, so it decides the final state: the header stays tappable with a
        // down arrow only when term_list has more than one term; with one or none it is disabled
        // and the arrow removed.
        if (bean.term_list.size() <= 1) {
            mTv_grade.setEnabled(false);
            mTv_grade.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            mTv_grade.setEnabled(true);
            mTv_grade.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down_yellow), null);
        }
        mTv_name.setText(bean.show_student.real_name);
        // The student selector is hidden when the shown student has uid 0; nothing here makes it
        // visible again.
        if (bean.show_student.uid == 0) {
            student_rg.setVisibility(View.GONE);
        }
        // When neither the health section nor the KPI section is set up, only the no-data layout
        // is visible.
        if (bean.is_health_set == 0 && bean.is_kpi_set == 0){
            nodata_layout.setVisibility(View.VISIBLE);
            mRec_grade.setVisibility(View.GONE);
            mLl_student_detail.setVisibility(View.GONE);
        }else {
            nodata_layout.setVisibility(View.GONE);
            mRec_grade.setVisibility(View.VISIBLE);
            mLl_student_detail.setVisibility(View.VISIBLE);
        }

        // Every load installs a new layout manager and adapter bound to the new result, so no
        // adapter state carries over between terms.
        mRec_grade.setLayoutManager(new LinearLayoutManager(StudentReportDetailActivity.this, LinearLayoutManager.VERTICAL, false));
        mRec_grade.setHasFixedSize(false);
        StudentReportAdapter adapter = new StudentReportAdapter(this, bean);
        mRec_grade.setAdapter(adapter);
    }


}
