/*
 * Lets a user enter or pick scores for a student's evaluation items, shows a running overall
 * result, and then either passes the scores to the next screen or posts them when leaving.
 * initData requests the form for the current typeId. It copies the result's item list, type list
 * and result bands into shared lists, and these feed a two-level list: FirstExpandAdapter binds
 * the top-level items, and each row's GradedExpansAdapter binds that item's children. Typed scores
 * that fit an item's weight, and picked choices, are written straight into the bound item objects,
 * and typed ones then call getPoint, which sums them and picks the matching band. savaData
 * flattens those objects into studentKpiScores and must run before onClickRight hands the list on
 * or commit posts it. mBean stays null until the first load succeeds, so before that back just
 * finishes and next does nothing.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_evaluate.QualityEvaluationActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.TeacherCommentActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormRequest;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseGetStudentInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.TeacherAppraiseCommitBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.intentData.AwardIntentData;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

public class GradeListActivity extends BaseTitleActivity {

    private RadioButton tv_subject;
    private TextView tv_all_result;
    private RecyclerView elv_firstlist;
    private RadioButton tv_grade;
    private TextView tv_integrity, tv_integrity_title;
    /**
     * Option list for the per-item choice popups of both adapters; it is rebuilt from the tapped
     * item's choose_item on every tap and read again in the popup callback.
     */
    private List<String> choose_list;

    private FirstExpandAdapter firstAdapter;
    /**
     * Subject types from the last form result, offered by the subject popup; picking one sets
     * typeId and reloads.
     */
    private List<SDEnum> type_list = new ArrayList<>();
    /**
     * Result bands from the last form result; getPoint matches the summed score against each
     * band's low and high values.
     */
    private List<AppraiseFormResult.EvalAll> standers = new ArrayList<>();
    /**
     * Top-level items of the current form, shared by reference with FirstExpandAdapter, so the
     * bound rows edit these same objects.
     */
    private List<AppraiseFormResult.KpiInfo> firstList = new ArrayList<>();
    /**
     * Flattened scores rebuilt by savaData from firstList; this same list object is passed on by
     * onClickRight and copied by commit.
     */
    private List<TeacherAppraiseCommitBean.StudentKpiScore> studentKpiScores = new ArrayList<>();
    /**
     * Last successful form result; null until initData's callback succeeds, and onClickLeft and
     * onClickRight check it before touching scores.
     */
    private AppraiseFormResult mBean;
    /**
     * Set when a choice is picked or getPoint finds a nonzero total; onClickLeft uses it to decide
     * whether to ask before leaving.
     */
    boolean isChange=false;
    /**
     * Subject type sent with each form request; 0 on the first request, which is also the case
     * where the server's type_name is shown.
     */
    private long typeId = 0;
    /**
     * Static, so they outlive this instance; initData resets both from each result, and
     * onClickLeft compares them with the loaded report text.
     */
    public static String Comment, Honor;
    /**
     * Id of the overall result; taken from the form result, then replaced by a band picked in the
     * popup or chosen by getPoint.
     */
    long all_id = 0;

    @Override
    public void initTitle() {
        setTitleMiddle("综合素质评分");
        setDefaultBack();
        setTitleRight("下一步");
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same save-or-discard check as the title bar's back button.
        onClickLeft();
    }

    @Override
    public void onClickLeft() {
        if (mBean==null){
            finish();
            return;
        }
        // Rebuilds studentKpiScores first, so a confirmed commit posts the scores as they are now.
        savaData();

        // Asks before leaving if a score changed or if a non-empty Comment or Honor differs from
        // the loaded report; an emptied text counts as no change. For example, a loaded comment
        // "A" with Comment now "B" asks, but Comment now "" just finishes.
        if (isChange||(!TextUtils.isEmpty(Comment)&& !Comment.equals(mBean.kpi_report.teacher_appraise_context))||(!TextUtils.isEmpty(Honor)&&!Honor.equals(mBean.kpi_report.student_honors_context))){
            // Copied into the report before the dialog opens, so commit reads them from mBean
            // whether or not the user confirms.
            mBean.kpi_report.teacher_appraise_context=Comment;
            mBean.kpi_report.student_honors_context=Honor;
            CommonDialog.Build(this)
                    .setMessage("是否退出,退出后保存当前已输入内容？")
                    .setCancel("取消", null)
                    .setConfirm("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commit();
                        }
                    })
                    .showconfirm();
        }else {
            finish();
        }
    }


    /**
     * Posts the flattened scores, the report id and both texts for the student shown in mBean;
     * savaData must have run first, as onClickLeft does.
     */
    private void commit(){
        TeacherAppraiseCommitBean bean=new TeacherAppraiseCommitBean();
        bean.stu_uid=mBean.show_student.uid;
        bean.login_uid= BaseData.getInstance(this).uid;
        bean.user_type=BaseData.getInstance(this).getIdentity().user_type;
        bean.teacher_appraise_context=mBean.kpi_report.teacher_appraise_context;
        bean.student_honors_context=mBean.kpi_report.student_honors_context;
        bean.report_id=mBean.kpi_report.report_id;
        bean.kpiscore_list=new ArrayList<>();
        // Copies the entries into a new list, so a later savaData that clears studentKpiScores
        // does not change the posted bean.
        bean.kpiscore_list.addAll(studentKpiScores);
        showLoad();
        TeacherAppraiseCommitBean.commitAppraise(this, bean, new OnNetRequestListener<String>() {
            @Override
            public void onRequest(String t, String error) {
                dismissLoad();
                // On error only the message is shown and the user stays on this screen; on success
                // the server text is shown and the evaluation screen opens with a true flag.
                if (!TextUtils.isEmpty(error)) {
                    showMessage(error);
                    return;
                } else {
                    showMessage(t);
                    Intent intent=new Intent(GradeListActivity.this,QualityEvaluationActivity.class);
                    intent.putExtra("IntentData",true);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClickRight() {
        if (mBean==null){
            return;
        }
        // Flattens the current scores before they are packed into the intent data.
        savaData();

        AwardIntentData data = new AwardIntentData();
        data.all_id = all_id;
        data.kpiscore_list = studentKpiScores;
        data.mBean = mBean;
        Intent intent = new Intent(this, TeacherCommentActivity.class);
        intent.putExtra("IntentData", data);
        // Passes the same studentKpiScores list and mBean object, together with the current
        // all_id; the result comes back under request code REQUEST.
        startActivityForResult(intent,REQUEST);
    }

    /**
     * Turns the edited form into one score entry per editable item. A top-level entry takes the
     * item's kpi_id with child id 0, and a child entry takes its parent's kpi_id plus its own
     * child id. For example, item 7 with show_edit 1 and children 71 (show_edit 1) and 72
     * (show_edit 0) gives two entries: (7, 0) and (7, 71).
     */
    private void savaData(){
        // Clears in place instead of replacing the list, because the same list object may already
        // have been handed to the next screen.
        if (!ListUtil.isEmpty(studentKpiScores)){
            studentKpiScores.clear();
        }

        for (int i=0;i<firstList.size();i++){
            AppraiseFormResult.KpiInfo kpiInfo = firstList.get(i);
            if (kpiInfo.show_edit==1){
                TeacherAppraiseCommitBean commitBean=new TeacherAppraiseCommitBean();
                // StudentKpiScore is an inner class, so it needs an enclosing
                // TeacherAppraiseCommitBean to be created.
                TeacherAppraiseCommitBean.StudentKpiScore kpiScore = commitBean.new StudentKpiScore();
                kpiScore.kpi_id=kpiInfo.kpi_id;
                kpiScore.kpi_score=kpiInfo.get_point;
                kpiScore.kpi_child_id=0;
                kpiScore.course_name=kpiInfo.kpi_name;
                studentKpiScores.add(kpiScore);
            }

            for (int j=0;j<firstList.get(i).child_list.size();j++){
                AppraiseFormResult.KpiChildInfo kpiChildInfo = firstList.get(i).child_list.get(j);
                if (kpiChildInfo.show_edit==1){
                    TeacherAppraiseCommitBean commitBean=new TeacherAppraiseCommitBean();
                    TeacherAppraiseCommitBean.StudentKpiScore kpiScore = commitBean.new StudentKpiScore();
                    kpiScore.kpi_id=kpiInfo.kpi_id;
                    kpiScore.kpi_score=kpiChildInfo.get_point;
                    kpiScore.kpi_child_id=kpiChildInfo.kpi_child_id;
                    kpiScore.course_name=kpiChildInfo.kpi_child_name;
                    studentKpiScores.add(kpiScore);
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade_list);
        initView();
        // The first form request runs here with typeId 0; later requests come from the subject
        // popup.
        initData();
    }


    private void initView() {
        tv_grade = findViewById(R.id.tv_grade);
        // The term and student line is display only; initData fills it.
        tv_grade.setEnabled(false);
        tv_subject = findViewById(R.id.tv_subject);
        elv_firstlist = findViewById(R.id.elv_firstlist);
        tv_integrity = findViewById(R.id.tv_integrity);
        tv_all_result = findViewById(R.id.tv_all_result);
        tv_integrity_title = findViewById(R.id.tv_integrity_title);

        // The list never scrolls by itself: nested scrolling is off and the layout manager below
        // refuses vertical scrolling, so all rows are laid out at full height within the page.
        elv_firstlist.setNestedScrollingEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        firstAdapter = new FirstExpandAdapter();
        elv_firstlist.setLayoutManager(manager);
        elv_firstlist.setAdapter(firstAdapter);
        tv_subject.setOnClickListener(mUnDoubleClickListener);
        tv_all_result.setOnClickListener(mUnDoubleClickListener);

    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Each view id opens one popup: the subject id opens the subject list, and the
                // result id opens the result bands.
                switch (v.getId()) {
                    case R.id.tv_subject://选课程
                        showPopWindow(true);
                        break;
                    case R.id.tv_all_result:
                        showPopWindow(false);
                        break;
                }
            }
        };
    }

    /**
     * Opens a popup anchored under the title bar. With isView true it lists subject names from
     * type_list, and with false it lists band names from standers; the current label is passed as
     * the selected entry.
     */
    private void showPopWindow(boolean isView){
        List<String> course = new ArrayList<>();
        List<String> strings = new ArrayList<>();
        if (!ListUtil.isEmpty(type_list)) {
            for (SDEnum bean : type_list) {
                course.add(bean.name);
            }
        }
        if (!ListUtil.isEmpty(standers)) {
            for (AppraiseFormResult.EvalAll evalAll : standers) {
                strings.add(evalAll.name);
            }
        }
        FloatPopWindow popWindow;
        if (isView) {
            popWindow = new FloatPopWindow(this, course, (String) tv_subject.getText(), "选择科目");
            popWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String name) {
                    for (SDEnum bean : type_list) {
                        // Matches by name; if several types share a name, each match sets typeId
                        // and starts its own reload, and the last one wins.
                        if (bean.name.equals(name)) {
                            tv_subject.setText(name);
                            tv_subject.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
                            tv_subject.setTextColor(getResources().getColor(R.color.orange));
                            typeId = bean.id;
                            tv_subject.setText(bean.name);
                            // Reloads the whole form for the new type, which replaces all three
                            // shared lists, Comment, Honor and all_id.
                            initData();
                        }
                    }
                    popWindow.dismiss();
                }
            });
        } else {
            popWindow = new FloatPopWindow(this, strings, (String) tv_all_result.getText(), "选择评价结果");
            popWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String name) {
                    for (AppraiseFormResult.EvalAll bean : standers) {
                        if (bean.name.equals(name)) {
                            tv_all_result.setText(name);
                            tv_all_result.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.assessment_chose, 0);
                            tv_all_result.setTextColor(getResources().getColor(R.color.green));
                            // Picking a band by hand sets all_id directly; a later typed score
                            // that gives a nonzero total lets getPoint choose again.
                            all_id=bean.id;
                            tv_all_result.setText(bean.name);
                        }
                    }
                    popWindow.dismiss();
                }
            });
        }
        popWindow.showDownPopupWindow(getTitleBar());
    }

    /**
     * Requests the form for typeId and, once it arrives, replaces mBean and all shared lists and
     * refreshes the labels. The student comes from the Serializable "IntentData" extra, which is
     * read for every user type.
     */
    private void initData() {
        Intent intent=getIntent();
        AppraiseGetStudentInfoBean.StudentAppraise mBean = (AppraiseGetStudentInfoBean.StudentAppraise) intent.getSerializableExtra("IntentData");
        IdentityBean bean = BaseData.getInstance(this).getIdentity();
        AppraiseFormRequest formRequest = new AppraiseFormRequest();
        // For user_type 1 the request carries stu_uid 0 and the identity's own class. For types 0,
        // 2 and 4 it carries the student and class from the intent. Any other type leaves both
        // fields at the request's defaults.
        switch (bean.user_type) {
            case 0:
                formRequest.stu_uid = mBean.uid;
                formRequest.class_id = mBean.class_id;
                break;
            case 1:
                formRequest.stu_uid = 0;
                formRequest.class_id = bean.class_id;
                break;
            case 2:
                formRequest.stu_uid = mBean.uid;
                formRequest.class_id = mBean.class_id;
                break;
            case 4:
                formRequest.stu_uid = mBean.uid;
                formRequest.class_id = mBean.class_id;
                break;
        }
        formRequest.login_uid = BaseData.getInstance(this).uid;
        formRequest.user_type = bean.user_type;
        formRequest.operation_type=1;
        formRequest.type_id = typeId;
        showLoad();
        AppraiseFormResult.getAppraiseForm(this, formRequest, new OnResultListener<AppraiseFormResult>() {
            @Override
            public void onResult(AppraiseFormResult t, String error) {
                dismissLoad();
                // A null result leaves the previous form and lists in place; the message shows
                // only when error text is present.
                if (t == null) {
                    if (!TextUtils.isEmpty(error)) {
                        showMessage(error);
                    }
                    return;
                } else {
                    GradeListActivity.this.mBean = t;


                    if (!ListUtil.isEmpty(firstList)){
                        firstList.clear();
                    }

                    // The adapter reads firstList directly, so it is refilled before
                    // notifyDataSetChanged rebinds the rows.
                    firstList.addAll(t.kpi_report.kpi_list);
                    firstAdapter.notifyDataSetChanged();

                    if (!ListUtil.isEmpty(type_list)){
                        type_list.clear();
                    }

                    type_list.addAll(t.type_list);

                    if (!ListUtil.isEmpty(standers)){
                        standers.clear();
                    }

                    standers.addAll(t.standers);

                    Comment=t.kpi_report.teacher_appraise_context;
                    Honor=t.kpi_report.student_honors_context;
                    // Replaces any band picked earlier with the server's value for the new form.
                    all_id=t.all_id;
                    tv_grade.setText(t.show_term.term_name + t.show_term.short_name + "\t" + t.show_student.real_name);
                    // Only the first load (typeId 0) takes the subject label from the server,
                    // because the popup has already set it for later loads.
                    if (formRequest.type_id == 0) {
                        tv_subject.setText(t.type_name);
                    }
                    findViewById(R.id.layout_integrity).setVisibility(View.VISIBLE);
                    tv_integrity_title.setText(TextUtils.isEmpty(t.all_title) ? "综合性评价" : t.all_title);
                    // Falls back to placeholder text when the rule is empty or is the literal
                    // string "null".
                    tv_integrity.setText(!TextUtils.isEmpty(t.rule) && !t.rule.equals("null") ? t.rule : "暂无");
                    tv_all_result.setText(!TextUtils.isEmpty(t.all_name)&&!t.all_name.equals("null") ? t.all_name : "");

                    // Runs after setOnClickListener in initView, which made the view clickable, so
                    // only a form with edit_all nonzero keeps the result popup usable.
                    tv_all_result.setClickable(t.edit_all != 0);
                }
            }
        });
    }

    /**
     * Request code for the next screen opened by onClickRight.
     */
    private static final int REQUEST=100;

    //一级列表adapter
    class FirstExpandAdapter extends RecyclerView.Adapter<FirstExpandAdapter.FirstHolder> {
        /**
         * Top-level adapter over firstList; each row shows one item and holds its own child list
         * adapter.
         */
        @NonNull
        @Override
        public FirstHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FirstHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grade_group, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FirstHolder holder, int position, @NonNull List<Object> payloads) {
            // A bind that carries payloads updates nothing; only a full bind calls setDate.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull FirstHolder holder, int position) {
            holder.setDate(firstList.get(position));
        }

        @Override
        public int getItemCount() {
            return ListUtil.isEmpty(firstList) ? 0 : firstList.size();
        }

        /**
         * Holds one top-level row. kpiInfo is the bound item that the listeners below write into,
         * and it changes whenever the row is rebound to another position.
         */
        class FirstHolder extends RecyclerView.ViewHolder {
            TextView tv_first_name, tv_result;
            List<AppraiseFormResult.KpiChildInfo> child_list;
            GradedExpansAdapter gradedExpansAdapter;
            EditText et_result;
            AppraiseFormResult.KpiInfo kpiInfo;
            LinearLayout layout_result;


            FirstHolder(View itemView) {
                super(itemView);
                tv_first_name = itemView.findViewById(R.id.tv_first_name);
                RecyclerView el_two = itemView.findViewById(R.id.el_two);
                child_list = new ArrayList<>();

                gradedExpansAdapter = new GradedExpansAdapter();
                // Child rows cannot scroll either, so each row grows to fit all of its children.
                LinearLayoutManager manager = new LinearLayoutManager(GradeListActivity.this) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                el_two.setAdapter(gradedExpansAdapter);
                el_two.setLayoutManager(manager);
                layout_result = itemView.findViewById(R.id.layout_result);
                tv_result = itemView.findViewById(R.id.tv_result);
                et_result = itemView.findViewById(R.id.et_result);

                // The score box takes no focus or cursor until it is tapped, so binding rows does
                // not move focus into a box.
                et_result.setCursorVisible(false);
                et_result.setFocusable(false);
                et_result.setFocusableInTouchMode(false);

                et_result.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et_result.setFocusable(true);
                        et_result.setCursorVisible(true);
                        et_result.setFocusableInTouchMode(true);
                        et_result.requestFocus();
                    }
                });

                et_result.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Items with kpi_type above 2 are scored by the choice popup instead, so
                        // typed text is ignored for them.
                        if (kpiInfo.kpi_type > 2) {
                            return;
                        }
                        String editable = s.toString().trim();
                        // An empty or blank box counts as 0. With kpi_weight 10, typing "8" stores
                        // "8" and recalculates; typing "12" clears the box, which re-enters this
                        // watcher with 0, and shows the limit message.
                        String result = TextUtils.isEmpty(s.toString().trim()) ? "0" : editable;
                        int point = Integer.parseInt(result);
                        if (point <= kpiInfo.kpi_weight) {
                            if (kpiInfo != null) {
                                // Stores the untrimmed text, while the limit check above used the
                                // trimmed value.
                                kpiInfo.get_point = s.toString();
                            }
                            // Recalculates the overall result after every accepted keystroke.
                            getPoint();
                        } else {
                            et_result.setText("");
                            showMessage("填写的分数不能大于设定分数");
                        }
                    }
                });

                //选择评分结果
                tv_result.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        choose_list = new ArrayList<>();
                        String s = kpiInfo.choose_item;
                        // choose_item is split on "|"; for example "A|B|C" gives three options.
                        String[] split = s.split("\\|");
                        choose_list.addAll(Arrays.asList(split));

                        FloatPopWindow popWindow = new FloatPopWindow(GradeListActivity.this, choose_list, (String) tv_result.getText(), "选择评价结果");
                        popWindow.setCallBackStr(new CallBackStr() {
                            @Override
                            public void callBack(String s) {
                                for (String bean : choose_list) {
                                    if (bean.equals(s)) {
                                        tv_result.setText(s);
                                        tv_result.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.assessment_chose, 0);
                                        tv_result.setTextColor(getResources().getColor(R.color.green));
                                        if (kpiInfo != null) {
                                            // The picked text itself becomes the item's score
                                            // string, and it is not checked against kpi_weight
                                            // here.
                                            kpiInfo.get_point = s;
                                            isChange=true;
                                        }
                                    }
                                }
                                popWindow.dismiss();
                            }
                        });
                        popWindow.showDownPopupWindow(GradeListActivity.this.getTitleBar());
                    }
                });
            }

            //设置数据
            public void setDate(AppraiseFormResult.KpiInfo bean) {
                // kpiInfo is set before setText below, because setText fires the score watcher,
                // which must see the item now bound to this row.
                kpiInfo = bean;
                child_list = bean.child_list;
                gradedExpansAdapter.upDataList(child_list);

                // A score of "0" counts as unscored: the box stays empty and the choice label
                // shows a prompt.
                et_result.setText(bean.get_point.equals("0") ? "" : bean.get_point);
                tv_result.setText(bean.get_point.equals("0") ? "请评分" : bean.get_point);

                tv_first_name.setText(bean.kpi_name + "(" + bean.kpi_weight + "分)");
                // show_edit 0 hides both inputs; otherwise kpi_type above 2 shows the choice label
                // and anything else shows the number box.
                layout_result.setVisibility(bean.show_edit == 0 ? View.GONE : View.VISIBLE);
                tv_result.setVisibility(bean.kpi_type > 2 ? View.VISIBLE : View.GONE);
                et_result.setVisibility(bean.kpi_type > 2 ? View.GONE : View.VISIBLE);
            }
        }
    }

    //二级列表apdaoter
    class GradedExpansAdapter extends RecyclerView.Adapter<GradedExpansAdapter.ThreeHolder> {

        /**
         * Children of the top-level item this adapter was last given; the list is held by
         * reference, so edits go straight into firstList's objects.
         */
        private List<AppraiseFormResult.KpiChildInfo> child_list;

        //刷新数据
        public void upDataList(List<AppraiseFormResult.KpiChildInfo> list) {
            // Swaps in a parent's child list and rebinds all child rows; this is called from
            // setDate on every parent bind.
            this.child_list = list;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ThreeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ThreeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_count_child, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ThreeHolder holder, int position) {
            // A child without detail entries shows the placeholders.
            holder.setChildDate(ListUtil.isEmpty(child_list.get(position).child_list) ? null : child_list.get(position).child_list.get(0));
            // Binds the child after its detail entries; setGroupDate sets childInfo before
            // changing text so its watcher edits the right object.
            holder.setGroupDate(child_list.get(position));
        }

        @Override
        public int getItemCount() {
            return ListUtil.isEmpty(child_list) ? 0 : child_list.size();
        }

        /**
         * Holds one child row; childInfo is the bound child that the watcher and popup below write
         * into.
         */
        class ThreeHolder extends RecyclerView.ViewHolder {
            TextView tv_evaluate_content, tv_evaluate_gist, tv_evaluate_way, tv_result, tv_two_name;
            EditText et_result;
            LinearLayout layout_result;
            AppraiseFormResult.KpiChildInfo childInfo;

            public ThreeHolder(View v) {
                super(v);
                tv_evaluate_content = v.findViewById(R.id.tv_evaluate_content);
                tv_evaluate_gist = v.findViewById(R.id.tv_evaluate_gist);
                tv_evaluate_way = v.findViewById(R.id.tv_evaluate_way);
                tv_result = v.findViewById(R.id.tv_result);
                et_result = v.findViewById(R.id.et_result_child);
                layout_result = v.findViewById(R.id.layout_result);
                tv_two_name = v.findViewById(R.id.tv_two_name);

                et_result.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Children with kpi_type above 2 are scored through the choice popup, so
                        // typed text is ignored for them.
                        if (childInfo.kpi_type > 2) {
                            return;
                        }
                        String editable = s.toString().trim();
                        // Same rules as the parent box: blank counts as 0, a value above
                        // kpi_weight clears the box and shows the limit message, and other values
                        // are stored trimmed and trigger a recalculation.
                        String result = TextUtils.isEmpty(s.toString().trim()) ? "0" : editable;
                        int point = Integer.parseInt(result);
                        if (point <= childInfo.kpi_weight) {
                            if (childInfo != null) {
                                childInfo.get_point = s.toString().trim();
                            }
                            getPoint();
                        } else {
                            et_result.setText("");
                            showMessage("填写的分数不能大于设定分数");
                        }
                    }
                });

                tv_result.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choose_list = new ArrayList<>();
                        // Options come from this child's own choose_item, split on "|".
                        String s = childInfo.choose_item;
                        String[] split = s.split("\\|");
                        choose_list.addAll(Arrays.asList(split));

                        FloatPopWindow popWindow = new FloatPopWindow(GradeListActivity.this, choose_list, (String) tv_result.getText(), "选择评价结果");
                        popWindow.setCallBackStr(new CallBackStr() {
                            @Override
                            public void callBack(String s) {
                                for (String bean : choose_list) {
                                    if (bean.equals(s)) {
                                        tv_result.setText(s);
                                        tv_result.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.assessment_chose, 0);
                                        tv_result.setTextColor(getResources().getColor(R.color.green));
                                        if (childInfo != null) {
                                            isChange=true;
                                            // The picked option is stored as the child's score
                                            // string, and isChange marks the form as edited for
                                            // onClickLeft.
                                            childInfo.get_point = s;
                                        }
                                    }
                                }
                                popWindow.dismiss();
                            }
                        });
                        popWindow.showDownPopupWindow(GradeListActivity.this.getTitleBar());
                    }
                });
            }

            //设置父数据
            private void setGroupDate(AppraiseFormResult.KpiChildInfo bean) {
                // childInfo is set first because the setText calls below fire the watcher, which
                // reads childInfo.
                childInfo = bean;
                et_result.setText(bean.get_point.equals("0") ? "" : bean.get_point);
                tv_result.setText(bean.get_point.equals("0") ? "请评分" : bean.get_point);
                // When the name is empty only the placeholder is shown and the weight is left out.
                tv_two_name.setText(TextUtils.isEmpty(bean.kpi_child_name) ? "暂无" : bean.kpi_child_name + "(" + bean.kpi_weight + "分)");
                layout_result.setVisibility(bean.show_edit == 0 ? View.GONE : View.VISIBLE);
                tv_result.setVisibility(bean.kpi_type > 2 ? View.VISIBLE : View.GONE);
                et_result.setVisibility(bean.kpi_type > 2 ? View.GONE : View.VISIBLE);
            }

            //设置子数据
            private void setChildDate(AppraiseFormResult.KpiChildChildInfo bean) {
                // Null means the child has no detail entries, and each of the three fields then
                // shows the placeholder.
                tv_evaluate_content.setText(bean == null || TextUtils.isEmpty(bean.content) ? "暂无" : bean.content);
                tv_evaluate_gist.setText(bean == null || TextUtils.isEmpty(bean.point) ? "暂无" : bean.point);
                tv_evaluate_way.setText(bean != null && !TextUtils.isEmpty(bean.method) ? bean.method : "暂无");
            }
        }

    }


    //动态计算分数，是否选择小项分数
    private void getPoint() {
        // Sums every editable typed score and shows the band that contains the sum. For example,
        // top-level scores "5" and "3" plus a child "2" give 10; with bands 0–9 and 10–20, the
        // second band's name and id are used.
        if (ListUtil.isEmpty(firstList)) {
            return;
        }
        int point = 0;
        for (int i = 0; i < firstList.size(); i++) {
            AppraiseFormResult.KpiInfo kpiInfo = firstList.get(i);
            //先判断是不是不用计算，kpi_type>2;
            if (kpiInfo.kpi_type > 2) {
                // Returns from the whole method, not just this item, as soon as any top-level item
                // has kpi_type above 2, so the result label and all_id stay as they were.
                return;
            }
            if (kpiInfo.show_edit == 1) {
                String result = TextUtils.isEmpty(kpiInfo.get_point) ? "0" : kpiInfo.get_point;
                // Writes "0" back into an empty score, so later parses and savaData see a number.
                kpiInfo.get_point = result;
                point += Integer.parseInt(result);
            }

            for (int j = 0; j < firstList.get(i).child_list.size(); j++) {
                AppraiseFormResult.KpiChildInfo kpiChildInfo = firstList.get(i).child_list.get(j);
                // Child items scored by choice (kpi_type above 2) are left out of the sum.
                if (kpiChildInfo.show_edit == 1 && kpiChildInfo.kpi_type <= 2) {
                    String result = TextUtils.isEmpty(kpiChildInfo.get_point) ? "0" : kpiChildInfo.get_point;
                    kpiChildInfo.get_point = result;
                    point += Integer.parseInt(result);
                }
            }
        }
        if (point == 0) {
            // A total of 0 leaves the previous result, all_id and isChange untouched.
            return;
        }
        isChange=true;
        //循环计算分数对应返回的显示结果
        for (int i = 0; i < standers.size(); i++) {
            // Both bounds are inclusive and the first matching band wins; if no band matches, the
            // previous label and all_id stay.
            if (point <= standers.get(i).high_value && point >= standers.get(i).low_value) {
                tv_all_result.setText(standers.get(i).name);
                all_id = standers.get(i).id;
                break;
            }
        }
    }

}
