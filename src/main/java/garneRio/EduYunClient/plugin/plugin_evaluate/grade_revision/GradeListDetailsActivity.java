/*
 * Shows a read-only evaluation report for one student. Each call to initData builds an
 * AppraiseFormRequest from the launching intent, the logged-in identity and the ids picked so far,
 * fetches the report, and fills the header labels, the KPI list, the health grid and the text
 * sections. The term, student and type lists in each response feed the three header pickers. A
 * pick stores the chosen id in a field and calls initData again, so the next request uses it. KPI
 * rows come from FirstAdapter, and each row holds a GradedDetailsAdapter that lists that KPI's
 * children.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.StudentReportHealthAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormRequest;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormResult.KpiChildChildInfo;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormResult.KpiChildInfo;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormResult.KpiInfo;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormResult.StudentAppraise;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormResult.TermInfo;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseGetStudentInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.StudentAppraiseInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.view.FullyGridLayoutManager;
import garneRio.EduYunClient.plugin.plugin_evaluate.view.FullyLinearLayoutManager;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

public class GradeListDetailsActivity extends BaseTitleActivity {
    private TextView tv_grade;
    private TextView tv_name;
    private TextView tv_subject;
    private RecyclerView elv_firstlist;
    private FirstAdapter firstAdapter;
    private TextView tv_integrity;
    private TextView tv_integrity_title;
    private TextView tv_all_result;
    /**
     * Zero means no term has been picked. Once nonzero, initData sends it as the report id for
     * every user type, replacing any report id from the intent.
     */
    private int report_id = 0;
    /**
     * Only the user type 1 branch of initData reads this and student_class_id. While it is zero,
     * that branch sends the identity's class_id instead of student_class_id.
     */
    private long student_id = 0;
    private int student_class_id = 0;
    /**
     * Sent as type_id on every request. While it stays zero, each response's type_name becomes the
     * subject label.
     */
    private long typeId = 0;
    /**
     * These flags turn true when the user picks from the matching popup. isObject restyles the
     * term or student label only while its flag is still false.
     */
    boolean is_term;
    boolean is_type;
    boolean is_student;
    //期数
    private List<TermInfo> term_list = new ArrayList<>();
    //学生
    private List<StudentAppraise> student_list = new ArrayList<>();
    //分类
    private List<SDEnum> type_list = new ArrayList<>();
    /**
     * Backs FirstAdapter. Each successful response clears it and refills it with
     * kpi_report.kpi_list.
     */
    private List<KpiInfo> firstList = new ArrayList<>();
    private StudentReportHealthAdapter healthAdapter;

    private TextView tv_student_honors_context;
    private TextView tv_teacher_appraise_context;
    private TextView tv_student_appraise_self_context;
    private TextView tv_genearch_appraise_context;

    @Override
    public void initTitle() {
        setTitleMiddle("报告单详情");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade_details_list);
        // initView must run first, because the response callback writes into the views and
        // adapters that initView creates.
        initView();
        initData();

    }

    private void initView() {
        // All four text sections start visible. A response with is_kpi_set other than 1 hides only
        // the honors and teacher sections, so the self and genearch sections stay visible.
        findViewById(R.id.layout_student_honors_context).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_teacher_appraise_context).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_student_appraise_self_context).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_genearch_appraise_context).setVisibility(View.VISIBLE);

        tv_integrity = findViewById(R.id.tv_integrity);
        tv_integrity_title = findViewById(R.id.tv_integrity_title);
        tv_all_result = findViewById(R.id.tv_all_result);
        // Removing the drawables and background and disabling the view makes the overall result
        // read as plain text rather than a picker.
        tv_all_result.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tv_all_result.setBackgroundResource(R.color.white);
        tv_all_result.setEnabled(false);
        tv_student_honors_context = (TextView) findViewById(R.id.tv_student_honors_context);
        tv_teacher_appraise_context = (TextView) findViewById(R.id.tv_teacher_appraise_context);
        tv_student_appraise_self_context = (TextView) findViewById(R.id.tv_student_appraise_self_context);
        tv_genearch_appraise_context = (TextView) findViewById(R.id.tv_genearch_appraise_context);

        // The health grid has two columns and nested scrolling turned off, so it scrolls with the
        // page instead of on its own.
        RecyclerView iv_recycler = (RecyclerView) findViewById(R.id.iv_recycler);
        iv_recycler.setNestedScrollingEnabled(false);
        if (iv_recycler != null) {
            iv_recycler.setItemAnimator(new MDefaultItemAnimator());
            healthAdapter = new StudentReportHealthAdapter(this);
            iv_recycler.setLayoutManager(new FullyGridLayoutManager(this, 2));
            iv_recycler.setAdapter(healthAdapter);
        }

        tv_grade = findViewById(R.id.tv_grade);
        tv_name = findViewById(R.id.tv_name);
        tv_subject = findViewById(R.id.tv_subject);
        elv_firstlist = findViewById(R.id.elv_firstlist);
        // Nested scrolling is off here too, with a Fully layout manager, so the KPI list scrolls
        // as part of the whole page.
        elv_firstlist.setNestedScrollingEnabled(false);
        firstAdapter = new FirstAdapter();
        elv_firstlist.setLayoutManager(new FullyLinearLayoutManager(this));
        elv_firstlist.setAdapter(firstAdapter);

        // All three header labels share the base class listener, which getUnDoubleClickListener
        // below supplies.
        tv_subject.setOnClickListener(mUnDoubleClickListener);
        tv_grade.setOnClickListener(mUnDoubleClickListener);
        tv_name.setOnClickListener(mUnDoubleClickListener);
    }


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_subject:
                        showPopWindow(3);
                        break;
                    case R.id.tv_grade:
                        showPopWindow(1);
                        break;
                    case R.id.tv_name:
                        showPopWindow(2);
                        break;
                }
            }
        };
    }

    /**
     * Builds labels for all three lists on every call and then shows the popup selected by type.
     * Before the first response arrives, the lists are empty and so is the popup.
     */
    private void showPopWindow(int type) {
        List<String> strings = new ArrayList<>();
        List<String> gradeStrings = new ArrayList<>();
        List<String> nameStrings = new ArrayList<>();

        if (!ListUtil.isEmpty(term_list)) {
            for (TermInfo info : term_list) {
                // A term's label is term_name followed by short_name. The term callback matches
                // the pick against this same concatenation, and the response sets the header the
                // same way.
                gradeStrings.add(info.term_name + info.short_name);
            }
        }
        if (!ListUtil.isEmpty(student_list)) {
            for (StudentAppraise appraise : student_list) {
                nameStrings.add(appraise.real_name);
            }
        }
        if (!ListUtil.isEmpty(type_list)) {
            for (SDEnum sde : type_list) {
                strings.add(sde.name);
            }
        }


        FloatPopWindow floatPopWindow;
        if (type == 1) {
            // The view's current text goes to the popup along with the labels and a title.
            floatPopWindow = new FloatPopWindow(this, gradeStrings, (String) tv_grade.getText(), "选择学期");
            floatPopWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String ss) {
                    // Every term whose label equals the pick sets report_id and starts a request.
                    // If two terms share a label, two requests go out and report_id keeps the
                    // second term's id.
                    for (TermInfo info : term_list) {
                        if ((info.term_name + info.short_name).equals(ss)) {
                            report_id = info.report_id;
                            initData();
                        }
                    }
                    // Setting this flag stops isObject from restyling the term label on later
                    // responses.
                    is_term = true;
                    tv_grade.setText(ss);
                    tv_grade.setTextColor(getResources().getColor(R.color.orange_button_normal));
                    tv_grade.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
                    floatPopWindow.dismiss();
                }
            });
        } else if (type == 2) {
            floatPopWindow = new FloatPopWindow(this, nameStrings, (String) tv_name.getText(), "选择学生");
            floatPopWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String ss) {
                    // Matches the pick by real_name and stores both uid and class_id. A request
                    // uses them only when user_type is 1.
                    for (StudentAppraise appraise : student_list) {
                        if (appraise.real_name.equals(ss)) {
                            student_id = appraise.uid;
                            student_class_id = appraise.class_id;
                            initData();
                        }
                    }
                    is_student = true;
                    tv_name.setText(ss);
                    tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
                    tv_name.setTextColor(getResources().getColor(R.color.orange_button_normal));
                    floatPopWindow.dismiss();
                }
            });
        } else {
            floatPopWindow = new FloatPopWindow(this, strings, (String) tv_subject.getText(), "选择科目");
            floatPopWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String ss) {
                    // Matches the pick by type name. The chosen id goes out as type_id on the
                    // request that initData starts.
                    for (SDEnum sdeItem : type_list) {
                        if (sdeItem.name.equals(ss)) {
                            typeId = sdeItem.id;
                            initData();
                        }
                    }
                    is_type = true;
                    tv_subject.setText(ss);
                    tv_subject.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
                    tv_subject.setTextColor(getResources().getColor(R.color.orange_button_normal));
                    floatPopWindow.dismiss();
                }
            });
        }

        // The popup opens below the title bar, whichever label was tapped.
        floatPopWindow.showDownPopupWindow(getTitleBar());
    }


    /**
     * Fetches the report from the launch extra, the identity and the current picker fields, then
     * refreshes the whole screen from the response. Any request that fails or returns no result
     * leaves the previous content on screen.
     */
    private void initData() {
        // The extra is read again on every call, so picker ids are always applied on top of the
        // launch data rather than on top of the last request.
        Serializable serializable = getIntent().getSerializableExtra("IntentData");
        IdentityBean localBean = BaseData.getInstance(this).getIdentity();

        final AppraiseFormRequest appraiseFormRequest = new AppraiseFormRequest();


        // User types 0, 4 and 2 take the student from the intent. Any other user_type except 1
        // leaves stu_uid and class_id at the request's defaults.
        switch (localBean.user_type) {
            case 0:
            case 4:
                // Any extra that is not a StudentAppraiseInfoBean is cast to
                // AppraiseGetStudentInfoBean.StudentAppraise. That branch sets no report id.
                if (serializable instanceof StudentAppraiseInfoBean) {
                    StudentAppraiseInfoBean object = (StudentAppraiseInfoBean) serializable;
                    appraiseFormRequest.stu_uid = object.stu_uid;
                    appraiseFormRequest.class_id = object.class_id;
                    appraiseFormRequest.report_id = object.report_id;
                } else {
                    AppraiseGetStudentInfoBean.StudentAppraise object = (AppraiseGetStudentInfoBean.StudentAppraise) serializable;
                    appraiseFormRequest.stu_uid = object.uid;
                    appraiseFormRequest.class_id = object.class_id;
                }
                break;
            case 2:

                if (serializable instanceof StudentAppraiseInfoBean) {
                    StudentAppraiseInfoBean appraiseInfoBean = (StudentAppraiseInfoBean) serializable;
                    appraiseFormRequest.stu_uid = appraiseInfoBean.stu_uid;
                    appraiseFormRequest.class_id = appraiseInfoBean.class_id;
                    appraiseFormRequest.report_id = appraiseInfoBean.report_id;
                } else {
                    AppraiseGetStudentInfoBean.StudentAppraise object = (AppraiseGetStudentInfoBean.StudentAppraise) serializable;
                    appraiseFormRequest.stu_uid = object.uid;
                    appraiseFormRequest.class_id = object.class_id;
                }
                break;
            // User type 1 takes the student, its class and the report from the picker fields. They
            // stay 0 until the user picks a student or term, so the first request asks with zeros
            // and the identity's class.
            case 1:
                appraiseFormRequest.stu_uid = student_id;
                appraiseFormRequest.class_id = student_id == 0 ? localBean.class_id : student_class_id;
                appraiseFormRequest.report_id = report_id;
                break;
        }
        // This runs after the switch, so a picked term overrides a report id taken from the
        // intent.
        if (report_id != 0) {
            appraiseFormRequest.report_id = report_id;
        }
        appraiseFormRequest.login_uid = BaseData.getInstance(this).uid;
        appraiseFormRequest.user_type = localBean.user_type;
        appraiseFormRequest.operation_type = 0;
        appraiseFormRequest.type_id = typeId;

        // dismissLoad is the first statement of the callback, so the loader closes on both the
        // success and the failure path.
        showLoad();
        AppraiseFormResult.getAppraiseForm(this, appraiseFormRequest, new OnResultListener<AppraiseFormResult>() {
            @Override
            public void onResult(AppraiseFormResult appraiseFormResult, String errMsg) {
                dismissLoad();
                // A null result shows errMsg only when it is non-empty. Nothing on screen changes.
                if (appraiseFormResult == null) {
                    if (!TextUtils.isEmpty(errMsg)) {
                        showMessage(errMsg);
                    }
                    return;
                }
                // Each list is cleared and then refilled, so the KPI rows and all three pickers
                // reflect only the latest response.
                if (!ListUtil.isEmpty(firstList)) {
                    firstList.clear();
                }
                firstList.addAll(appraiseFormResult.kpi_report.kpi_list);
                firstAdapter.notifyDataSetChanged();
                if (!ListUtil.isEmpty(type_list)) {
                    type_list.clear();
                }
                type_list.addAll(appraiseFormResult.type_list);
                if (!ListUtil.isEmpty(term_list)) {
                    term_list.clear();
                }
                term_list.addAll(appraiseFormResult.term_list);

                if (!ListUtil.isEmpty(student_list)) {
                    student_list.clear();
                }
                student_list.addAll(appraiseFormResult.student_list);

                // This runs before the labels are set, and only while the user has not yet picked
                // a term or student.
                isObject(appraiseFormResult);

                tv_grade.setText(appraiseFormResult.show_term.term_name + appraiseFormResult.show_term.short_name);
                // Once a type is picked, tv_subject keeps the picked name instead of the server's
                // type_name.
                if (appraiseFormRequest.type_id == 0) {
                    tv_subject.setText(appraiseFormResult.type_name);
                }

                // show_student names the student the report belongs to, which may differ from a
                // student the user picked.
                tv_name.setText(appraiseFormResult.show_student.real_name);

                findViewById(R.id.layout_integrity).setVisibility(View.VISIBLE);


                // Empty fields fall back to a fixed title or to the placeholder text shown
                // elsewhere on this screen.
                tv_integrity_title.setText(TextUtils.isEmpty(appraiseFormResult.all_title) ? "综合性评价" : appraiseFormResult.all_title);
                tv_integrity.setText(TextUtils.isEmpty(appraiseFormResult.rule) ? "暂无" : appraiseFormResult.rule);
                // The literal string "null" is treated like an empty value and shows the
                // placeholder.
                tv_all_result.setText(!TextUtils.isEmpty(appraiseFormResult.all_name) && !appraiseFormResult.all_name.equals("null") ? appraiseFormResult.all_name : "暂无");


                // When is_health_set is 1, the health grid is shown and filled. Otherwise the grid
                // is hidden and the adapter is given null and 0.
                if (appraiseFormResult.is_health_set == 1) {
                    findViewById(R.id.ll_parent).setVisibility(View.VISIBLE);
                    healthAdapter.setHealthData(appraiseFormResult.health_report, appraiseFormResult.hel_task_status);
                } else {
                    findViewById(R.id.ll_parent).setVisibility(View.GONE);
                    healthAdapter.setHealthData(null, 0);
                }


                // is_kpi_set controls the KPI list and two of the text sections. The texts below
                // are set either way.
                if (appraiseFormResult.is_kpi_set == 1) {
                    findViewById(R.id.layout_firstlist).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_student_honors_context).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_teacher_appraise_context).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.layout_firstlist).setVisibility(View.GONE);
                    findViewById(R.id.layout_student_honors_context).setVisibility(View.GONE);
                    findViewById(R.id.layout_teacher_appraise_context).setVisibility(View.GONE);
                }


                tv_student_honors_context.setText(TextUtils.isEmpty(appraiseFormResult.kpi_report.student_honors_context) ? "暂无" : appraiseFormResult.kpi_report.student_honors_context);
                tv_teacher_appraise_context.setText(TextUtils.isEmpty(appraiseFormResult.kpi_report.teacher_appraise_context) ? "暂无" : appraiseFormResult.kpi_report.teacher_appraise_context);
                tv_student_appraise_self_context.setText(TextUtils.isEmpty(appraiseFormResult.kpi_report.student_appraise_self_context) ? "暂无" : appraiseFormResult.kpi_report.student_appraise_self_context);
                tv_genearch_appraise_context.setText(!TextUtils.isEmpty(appraiseFormResult.kpi_report.genearch_appraise_context) ? appraiseFormResult.kpi_report.genearch_appraise_context : "暂无");

            }
        });
    }

    /**
     * A list with exactly one entry leaves nothing to choose. Its label is styled as chosen, with
     * orange text and the down arrow, and it stops being clickable. Any other size, such as three
     * terms, gets black text, the chooser icon and a click handler.
     */
    private void isObject(AppraiseFormResult appraiseFormResult) {
        if (!is_term) {
            if (appraiseFormResult.term_list.size() == 1) {
                tv_grade.setTextColor(getResources().getColor(R.color.orange_button_normal));
                tv_grade.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
                tv_grade.setClickable(false);
            } else {
                tv_grade.setTextColor(getResources().getColor(R.color.blacktext));
                tv_grade.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.assessment_chose, 0);
                tv_grade.setClickable(true);
            }
        }
        if (!is_student) {
            if (appraiseFormResult.student_list.size() == 1) {
                tv_name.setTextColor(getResources().getColor(R.color.orange_button_normal));
                tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
                tv_name.setClickable(false);
            } else {
                tv_name.setTextColor(getResources().getColor(R.color.blacktext));
                tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.assessment_chose, 0);
                tv_name.setClickable(true);
            }
        }
    }

    class FirstAdapter extends RecyclerView.Adapter<FirstAdapter.FirstHolder> {

        @NonNull
        @Override
        public FirstHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new FirstHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_grade_group, viewGroup, false));
        }

        /**
         * Partial updates that carry payloads are ignored. Only binds with no payload redraw the
         * row.
         */
        @Override
        public void onBindViewHolder(@NonNull FirstHolder firstHolder, int i, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(firstHolder, i);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull FirstHolder firstHolder, int i) {
            // Rows map one to one onto firstList, which initData refills before calling
            // notifyDataSetChanged.
            firstHolder.setDate(firstList.get(i));
        }

        @Override
        public int getItemCount() {
            return ListUtil.isEmpty(firstList) ? 0 : firstList.size();
        }

        class FirstHolder extends RecyclerView.ViewHolder {
            TextView tv_first_name;
            LinearLayout layout_result;
            TextView tv_result;
            EditText et_result;
            KpiInfo kpiInfo;
            List<KpiChildInfo> child_list;
            GradedDetailsAdapter gradedExpansAdapter;

            FirstHolder(@NonNull View itemView) {
                super(itemView);
                this.tv_first_name = itemView.findViewById(R.id.tv_first_name);
                RecyclerView el_two = itemView.findViewById(R.id.el_two);
                child_list = new ArrayList<>();
                gradedExpansAdapter = new GradedDetailsAdapter();

                // Vertical scrolling is off, so the child list lays out at full height inside its
                // row and the outer page does the scrolling.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(GradeListDetailsActivity.this) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                el_two.setAdapter(gradedExpansAdapter);
                el_two.setLayoutManager(linearLayoutManager);

                layout_result = itemView.findViewById(R.id.layout_result);
                tv_result = itemView.findViewById(R.id.tv_result);
                et_result = itemView.findViewById(R.id.et_result);

            }

            public void setDate(KpiInfo kpiInfo1) {
                this.kpiInfo = kpiInfo1;
                if (!ListUtil.isEmpty(child_list)) {
                    child_list = new ArrayList<>();
                }
                // The holder and the inner adapter share the KpiInfo's own child list by
                // reference. Nothing here copies it.
                child_list = kpiInfo1.child_list;
                gradedExpansAdapter.upDataList(child_list);

                // The edit field is always hidden and the result shown as text, so rows are
                // display-only.
                et_result.setVisibility(View.GONE);
                tv_result.setVisibility(View.VISIBLE);
                tv_result.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tv_result.setBackgroundResource(R.color.white);
                // An empty get_point shows the placeholder. Otherwise the unit is appended, so "8"
                // shows as "8分".
                tv_result.setText(TextUtils.isEmpty(kpiInfo1.get_point) ? "暂无" : kpiInfo1.get_point + "分");
                // The label is the name followed by the weight in brackets. For example, a
                // kpi_name of "A" with a kpi_weight of 10 shows "A(10分)".
                tv_first_name.setText(kpiInfo1.kpi_name + "(" + kpiInfo1.kpi_weight + "分)");

                // show_edit controls only whether the result row is visible. Its edit field stays
                // hidden.
                layout_result.setVisibility(kpiInfo1.show_edit != 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    class GradedDetailsAdapter extends RecyclerView.Adapter<GradedDetailsAdapter.ThreeHolder> {

        /**
         * Holds whatever list upDataList last received. Until the first call it is null, and
         * getItemCount then reports 0.
         */
        private List<KpiChildInfo> child_list;

        public void upDataList(List<KpiChildInfo> child_list) {
            this.child_list = child_list;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ThreeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ThreeHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_count_child, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ThreeHolder twoHolder, int i) {
            // Only the first grandchild is shown for each child. A missing or empty grandchild
            // list passes null, and setChildDate then shows the placeholder in all three fields.
            twoHolder.setChildDate(ListUtil.isEmpty(child_list.get(i).child_list) ? null : child_list.get(i).child_list.get(0));
            twoHolder.setGroupDate(child_list.get(i));
        }


        @Override
        public int getItemCount() {
            return ListUtil.isEmpty(child_list) ? 0 : child_list.size();
        }

        class ThreeHolder extends RecyclerView.ViewHolder {
            TextView tv_evaluate_content;
            TextView tv_evaluate_gist;
            TextView tv_evaluate_way;
            TextView tv_result;
            EditText et_result;
            LinearLayout layout_result;
            TextView tv_two_name;
            KpiChildInfo childInfo;

            public ThreeHolder(@NonNull View itemView) {
                super(itemView);
                this.tv_evaluate_content = itemView.findViewById(R.id.tv_evaluate_content);
                this.tv_evaluate_gist = itemView.findViewById(R.id.tv_evaluate_gist);
                this.tv_evaluate_way = itemView.findViewById(R.id.tv_evaluate_way);
                this.tv_result = itemView.findViewById(R.id.tv_result);
                this.et_result = itemView.findViewById(R.id.et_result_child);
                this.layout_result = itemView.findViewById(R.id.layout_result);
                this.tv_two_name = itemView.findViewById(R.id.tv_two_name);

            }

            private void setGroupDate(KpiChildInfo childInfo) {
                this.childInfo = childInfo;
                et_result.setVisibility(View.GONE);
                tv_result.setVisibility(View.VISIBLE);
                tv_result.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tv_result.setBackgroundResource(R.color.white);
                tv_result.setText(TextUtils.isEmpty(childInfo.get_point) ? "暂无" : childInfo.get_point + "分");
                // An empty child name shows only the placeholder, without the weight.
                tv_two_name.setText(!TextUtils.isEmpty(childInfo.kpi_child_name) ? childInfo.kpi_child_name + "(" + childInfo.kpi_weight + "分)" : "暂无");
                layout_result.setVisibility(childInfo.show_edit != 0 ? View.VISIBLE : View.GONE);
            }

            private void setChildDate(KpiChildChildInfo childInfo) {
                // A null grandchild or an empty field falls back to the placeholder, separately
                // for content, point and method.
                tv_evaluate_content.setText(childInfo == null || TextUtils.isEmpty(childInfo.content) ? "暂无" : childInfo.content);
                tv_evaluate_gist.setText(childInfo == null || TextUtils.isEmpty(childInfo.point) ? "暂无" : childInfo.point);
                tv_evaluate_way.setText(childInfo != null && !TextUtils.isEmpty(childInfo.method) ? childInfo.method : "暂无");
            }
        }
    }
}
