/*
 * Shows students for attendance evaluation, filtered by a grade button (subject_rb) and a class
 * button (grade_rb) that each open a dropdown popup under the title bar. onCreate builds the
 * views, then getData seeds grade_id and class_id from the user's identity. It starts two
 * requests: the student list (getAppraiseList) and the grade/class tree (appraiseBean) that fills
 * both popups. Picking a grade resets class_id to 0 and reloads; picking a class sets class_id and
 * reloads. A class_id of 0 renders grouped classes in an ExpandableListView, and any other value
 * renders one flat RecyclerView list. The inner adapter reads the shared field bean directly.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.BaseSubjectPopupWindowAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.SingleClassAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseGetStudentInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseStudentBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SubjectAssessmentData;
import garneRio.EduYunClient.plugin.plugin_evaluate.utils.ReportType;
import garneRio.EduYunClient.plugin.plugin_evaluate.utils.SearchType;
import garneRio.EduYunClient.plugin.plugin_evaluate.view.BaseSubjectPopupWindow;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 考勤评测
 */
public class AttendanceEvaluationActivity extends BaseTitleActivity {
    /**
     * Visible only when class_id is 0; each group is one class with its students as children.
     */
    private ExpandableListView mRec_class;
    /**
     * Visible only when class_id is non-zero; holds the flat student list of a single class.
     */
    private RecyclerView mRec_student;
    /**
     * subject_rb opens the grade popup and grade_rb opens the class popup, whatever their names
     * suggest.
     */
    private RadioButton subject_rb, grade_rb;
    /**
     * Grade/class tree from getApprais; null until that request succeeds, and both buttons do
     * nothing while it is null.
     */
    private AppraiseStudentBean appraiseBean;
    /**
     * Both popups are rebuilt each time they are shown, so the latest list contents and button
     * text are used.
     */
    private BaseSubjectPopupWindow subjectPopWindow, classPopWindow;
    /**
     * Classes of the grade last picked in the grade popup; empty until a grade is picked, which is
     * why the class button asks for a grade first.
     */
    private List<AppraiseStudentBean.ClassAppraise> classAppraises = new ArrayList<>();
    /**
     * Grade names, cleared and refilled from appraiseBean each time the grade popup opens.
     */
    private List<String> strings = new ArrayList<>();
    /**
     * Class names of the picked grade, filled in the same loop as classAppraises.
     */
    private List<String> classStr = new ArrayList<>();
    private String defaultSubject = "全部年级";
    private String defaultGrade = "全部班级";
    /**
     * Set once a grade is picked; updateGrade uses it to choose the grade button's arrow and
     * colour.
     */
    private boolean isChooseGrade = false;
    /**
     * Set once a class is picked and cleared when a new grade is picked; updataClass reads it.
     */
    private boolean isChooseClass = false;
    /**
     * Latest student response. The expandable adapter reads it on every call, so it must be
     * assigned before the adapter is created or notified.
     */
    private AppraiseGetStudentInfoBean bean;
    //判断是否按班级
    private int grade_id, class_id;
    /**
     * Sent with grade_id and class_id as filters of the student request; this class never changes
     * it from 0.
     */
    private int is_appraise = 0;    //评分状态

    /**
     * The right title image acts as the search entry handled in onClickRight.
     */
    @Override
    public void initTitle() {
        setTitleMiddle("考勤评测");
        setDefaultBack();
        setTitleRightImage(R.drawable.find);//搜索图片
    }

    /**
     * initView must run before getData because the request callbacks touch the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_evaluation);
        initView();
        getData();
    }

    /**
     * Opens the search screen with the attendance search type under the "IntentData" key.
     */
    @Override
    public void onClickRight() {
        Intent intent = new Intent(this,SearchActivity.class);
        intent.putExtra("IntentData", SearchType.ATTENDANCE_EVALUATION);
        startActivity(intent);
    }

    /**
     * Fixed size is set here but relaxed on the first single-class load, when the layout manager
     * is also replaced.
     */
    private void initView() {
        subject_rb = (RadioButton) findViewById(R.id.subject_rb);
        grade_rb = (RadioButton) findViewById(R.id.grade_rb);
        subject_rb.setOnClickListener(mUnDoubleClickListener);
        grade_rb.setOnClickListener(mUnDoubleClickListener);
        mRec_class = (ExpandableListView) findViewById(R.id.exlistview);
        mRec_student = (RecyclerView) findViewById(R.id.recyclerView);
        mRec_student.setHasFixedSize(true);
        mRec_student.setLayoutManager(new LinearLayoutManager(this));
        mRec_student.setItemAnimator(new MDefaultItemAnimator());
    }

    /**
     * Adapter
     */

    private AttendanceEvaluationAdapter mAdapter;
    /**
     * Both adapters are created lazily on the first response that needs them, then reused with
     * notify calls.
     */
    private SingleClassAdapter mStudentAdapter;

    /**
     * Each button toggles its own popup and first dismisses the other one, so at most one dropdown
     * is open at a time.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.subject_rb:
                        // Ignores taps until the grade/class tree has loaded.
                        if (appraiseBean == null) return;
                        if (classPopWindow != null && classPopWindow.isShowing()) {
                            classPopWindow.dismiss();
                        }
                        if (subjectPopWindow != null) {
                            if (subjectPopWindow.isShowing()) {
                                subjectPopWindow.dismiss();
                            } else {
                                showgGradePop();
                            }
                        } else {
                            showgGradePop();
                        }
                        break;
                    case R.id.grade_rb:
                        // classAppraises is only filled when a grade is picked. Unchecking undoes
                        // the check the tap just made, so the button does not look selected.
                        if (ListUtil.isEmpty(classAppraises)) {
                            showMessage("请选择年级");
                            grade_rb.setChecked(false);
                            return;
                        }
                        if (appraiseBean == null) return;
                        if (subjectPopWindow != null && subjectPopWindow.isShowing()) {
                            subjectPopWindow.dismiss();
                        }
                        if (classPopWindow != null) {
                            if (classPopWindow.isShowing()) {
                                classPopWindow.dismiss();
                            } else {
                                showClassPop();
                            }
                        } else {
                            showClassPop();
                        }
                        break;
                }
            }
        };
    }

    //请求接口
    private void getData() {
        // Filters start from the signed-in identity, so a user whose class_id is non-zero first
        // sees the flat list of that class. The two requests run independently; the student list
        // does not wait for the tree.
        IdentityBean identity = BaseData.getInstance(this).getIdentity();
        grade_id = identity.grade_id;
        class_id = identity.class_id;
        getAppraiseList();
        AppraiseStudentBean.getApprais(this, BaseData.getInstance(this).uid, ReportType.ATTENDANCE_EVALUATION, new OnNetRequestListener<AppraiseStudentBean>() {
            @Override
            public void onRequest(AppraiseStudentBean appraisreBean, String errorMsg) {
                // On error appraiseBean stays null, which keeps both popups from opening.
                if (!TextUtils.isEmpty(errorMsg)) {
                    showMessage(errorMsg);
                    return;
                }
                appraiseBean = appraisreBean;
            }
        });
    }

    //请求接口
    private void getAppraiseList() {
        // The loader is dismissed first in the callback, so it is hidden on both error and
        // success.
        showLoad();
        IdentityBean identity = BaseData.getInstance(this).getIdentity();
        AppraiseGetStudentInfoBean.getAppraiseGetStudent(this, grade_id, class_id, is_appraise, ReportType.ATTENDANCE_EVALUATION, identity.school_id, BaseData.getInstance(this).uid, new OnNetRequestListener<AppraiseGetStudentInfoBean>() {
            @Override
            public void onRequest(final AppraiseGetStudentInfoBean bean, String errorMsg) {
                dismissLoad();
                if (!TextUtils.isEmpty(errorMsg)) {
                    showMessage(errorMsg);
                    return;
                }
                // Stored before any adapter work because the expandable adapter reads this field
                // rather than a copy.
                AttendanceEvaluationActivity.this.bean = bean;
                // An empty result shows the no-data view and hides both lists.
                if (ListUtil.isEmpty(bean.student_list)) {
                    findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                    mRec_class.setVisibility(View.GONE);
                    mRec_student.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.no_data).setVisibility(View.GONE);
                    // class_id 0 means "all classes". For example, after a grade is picked
                    // class_id is reset to 0, so that grade's classes appear as expandable groups.
                    if (class_id == 0) {
                        //显示班级
                        mRec_class.setVisibility(View.VISIBLE);
                        mRec_student.setVisibility(View.GONE);
                        // The first load attaches a new adapter; later loads just notify, since
                        // the adapter already reads the updated bean field.
                        if (mAdapter == null) {
                            mAdapter = new AttendanceEvaluationAdapter();
                            mRec_class.setGroupIndicator(null);
                            mRec_class.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        //显示学生列表
                        mRec_student.setVisibility(View.VISIBLE);
                        mRec_class.setVisibility(View.GONE);
                        if (mStudentAdapter == null) {
                            // Replaces the manager from initView and turns off fixed size because
                            // the list length changes between classes.
                            mRec_student.setLayoutManager(new LinearLayoutManager(AttendanceEvaluationActivity.this, LinearLayoutManager.VERTICAL, false));
                            mRec_student.setHasFixedSize(false);
                            // Only the first collection's students are shown; get(0) cannot fail
                            // here because the empty case was handled above.
                            mStudentAdapter = new SingleClassAdapter(AttendanceEvaluationActivity.this, bean.student_list.get(0).student_list, SearchType.ATTENDANCE_EVALUATION);
                            mRec_student.setAdapter(mStudentAdapter);
                        } else {
                            mStudentAdapter.setData(bean.student_list.get(0).student_list);
                            mStudentAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * 年级popwindow
     */
    private void showgGradePop() {
        // Rebuilds the grade names from appraiseBean on every open.
        strings.clear();
        for (AppraiseStudentBean.GradeAppraise gradeAppraise : appraiseBean.grade_list) {
            strings.add(gradeAppraise.grade_name);
        }
        // Marks the grade button active with an up arrow and orange text. updataClass then resets
        // the class button's look to its chosen or unchosen state.
        subject_rb.setChecked(true);
        subject_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_top), null);
        subject_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        //初始化班级状态
        updataClass();
        // The button's current text is handed to the popup along with the names.
        subjectPopWindow = new BaseSubjectPopupWindow(this, strings, subject_rb.getText().toString());
        subjectPopWindow.setOnClickItemListener(new BaseSubjectPopupWindowAdapter.CallBackChildData() {
            @Override
            public void GetOtherData(String otherStr) {
                subject_rb.setText(otherStr);
                subject_rb.setChecked(false);
                defaultSubject = otherStr;
                //初始化class
                for (AppraiseStudentBean.GradeAppraise gradeAppraise : appraiseBean.grade_list) {
                    if (otherStr.equals(gradeAppraise.grade_name)) {
                        grade_id = gradeAppraise.grade_id;
                        classStr.clear();
                        classAppraises.clear();
                        classAppraises.addAll(gradeAppraise.class_list);
                        for (AppraiseStudentBean.ClassAppraise clazz : gradeAppraise.class_list) {
                            classStr.add(clazz.class_name);
                        }
                    }
                }
                // A new grade drops any class choice. class_id goes to 0 and the label resets, so
                // the reload returns the whole grade, grouped by class.
                isChooseGrade = true;
                subject_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                isChooseClass = false;
                class_id = 0;
                grade_rb.setText("全部班级");
                updataClass();//班级选择状态修改
                defaultGrade = "全部班级";
                getAppraiseList();
                subjectPopWindow.dismiss();
            }

            @Override
            public void ChildData(SubjectAssessmentData.Student typeData) {

            }
        });
        //设置监听器回调
        subjectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateGrade();
            }
        });
        //在标题栏下方显示
        subjectPopWindow.showAsDropDown(getTitleBar());
        // The title is set after the popup is already shown.
        subjectPopWindow.setTitle("选择年级");
    }

    /**
     * 班级popwindow
     */
    private void showClassPop() {
        // Mirrors showgGradePop for the class button, resetting the grade button's look through
        // updateGrade.
        grade_rb.setChecked(true);
        grade_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_top), null);
        grade_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        updateGrade();
        classPopWindow = new BaseSubjectPopupWindow(this, classStr, grade_rb.getText().toString());
        classPopWindow.setOnClickItemListener(new BaseSubjectPopupWindowAdapter.CallBackChildData() {
            @Override
            public void GetOtherData(String otherStr) {
                grade_rb.setText(otherStr);
                grade_rb.setChecked(false);
                defaultGrade = otherStr;
                // Matches by name without breaking, so the last matching class wins; if nothing
                // matches, class_id keeps its previous value.
                for (AppraiseStudentBean.ClassAppraise classAppraise : classAppraises) {
                    if (otherStr.equals(classAppraise.class_name)) {
                        class_id = classAppraise.class_id;
                    }
                }
                isChooseClass = true;
                grade_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                // With class_id now non-zero, the reload renders the flat RecyclerView list.
                getAppraiseList();
                classPopWindow.dismiss();
            }

            @Override
            public void ChildData(SubjectAssessmentData.Student typeData) {

            }
        });
        // On dismissal the class button's look is restored from isChooseClass.
        classPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updataClass();
            }
        });
        classPopWindow.showAsDropDown(getTitleBar());
        classPopWindow.setTitle("选择班级");
    }

    /**
     * With no class chosen the button gets the neutral icon and text colour; otherwise it gets a
     * down arrow and orange text.
     */
    private void updataClass() {
        if (!isChooseClass) {
            grade_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.assessment_chose), null);
            grade_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        } else {
            grade_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
            grade_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        }
    }

    /**
     * Same rule for the grade button, driven by isChooseGrade.
     */
    private void updateGrade() {
        if (!isChooseGrade) {
            subject_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.assessment_chose), null);
            subject_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        } else {
            subject_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
            subject_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        }
    }

    /**
     * class adapter
     */
    private class AttendanceEvaluationAdapter extends BaseExpandableListAdapter {

        /**
         * Holds no state; all data comes from the activity's bean field.
         */
        public AttendanceEvaluationAdapter() {
        }

        /**
         * One group per collection in bean.student_list; zero when it is null or empty.
         */
        @Override
        public int getGroupCount() {
            return ListUtil.isEmpty(bean.student_list) ? 0 : bean.student_list.size();
        }

        /**
         * A group with a null or empty student list reports 0 children instead of failing.
         */
        @Override
        public int getChildrenCount(int i) {
            return ListUtil.isEmpty(bean.student_list.get(i).student_list) ? 0 : bean.student_list.get(i).student_list.size();
        }

        @Override
        public Object getGroup(int i) {
            return bean.student_list.get(i);
        }

        @Override
        public Object getChild(int i, int i1) {
            return bean.student_list.get(i).student_list.get(i1);
        }

        /**
         * Ids are plain positions, which matches hasStableIds returning false.
         */
        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Inflates once per recycled row and caches the child views in a holder stored as the
         * view's tag.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            AttendanceEvaluationGroupViewHolder groupViewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(AttendanceEvaluationActivity.this).inflate(R.layout.item_quality_evaluation_group, parent, false);
                groupViewHolder = new AttendanceEvaluationGroupViewHolder();
                groupViewHolder.mTv_num = (TextView) convertView.findViewById(R.id.tv_num);
                groupViewHolder.mTv_grade = (TextView) convertView.findViewById(R.id.tv_grade);
                groupViewHolder.mSelect_arrow = (ImageView) convertView.findViewById(R.id.select_arrow);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (AttendanceEvaluationGroupViewHolder) convertView.getTag();
            }
            final AppraiseGetStudentInfoBean.StudentCollection studentCollection = bean.student_list.get(groupPosition);
            updateArrow(groupViewHolder.mSelect_arrow, isExpanded);
            // The group's count is formatted into the quality_num string resource, followed by the
            // class name.
            groupViewHolder.mTv_num.setText(getResources().getString(R.string.quality_num, studentCollection.count));
            groupViewHolder.mTv_grade.setText(studentCollection.grade_class_name);
            return convertView;
        }

        /**
         * Child rows reuse views the same way as group rows, through a holder in the tag.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            AttendanceEvaluationChildViewHolder childViewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(AttendanceEvaluationActivity.this).inflate(R.layout.item_quality_evaluation_child, parent, false);
                childViewHolder = new AttendanceEvaluationChildViewHolder();
                childViewHolder.mTv_name = (TextView) convertView.findViewById(R.id.tv_name);
                childViewHolder.mSelect_arrow = (ImageView) convertView.findViewById(R.id.select_arrow);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (AttendanceEvaluationChildViewHolder) convertView.getTag();
            }
            final AppraiseGetStudentInfoBean.StudentAppraise studentAppraise = bean.student_list.get(groupPosition).student_list.get(childPosition);
            // Shows the name with the uid in brackets; a student with uid 1024 appears as
            // "name(1024)".
            childViewHolder.mTv_name.setText(String.format(Locale.getDefault(), "%s(%d)", studentAppraise.real_name, studentAppraise.uid));
            // Children have no arrow, so the shared layout's arrow is hidden.
            childViewHolder.mSelect_arrow.setVisibility(View.GONE);
            // The click is set on the row itself because isChildSelectable returns false, so the
            // list's own child-click callback is not used.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AttendanceEvaluationActivity.this, AttendanceEvaluationDetailsActivity.class);
                    // The whole student object is passed to the details screen under "IntentData".
                    intent.putExtra("IntentData", studentAppraise);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int iii, int i1) {
            return false;
        }

        /**
         * 更新箭头的方向
         *
         * @param imageView 箭头
         * @param isExpand  分组是否展开
         */
        public void updateArrow(ImageView imageView, boolean isExpand) {
            if (imageView != null) {
                if (isExpand) {
                    imageView.setRotation(90);
                } else {
                    imageView.setRotation(0);
                }
            }
        }
    }

    /**
     * Cached views of a group row, reused through the row's tag.
     */
    static class AttendanceEvaluationGroupViewHolder {
        private TextView mTv_num;

        private TextView mTv_grade;

        private ImageView mSelect_arrow;
    }

    /**
     * Cached views of a child row, reused through the row's tag.
     */
    static class AttendanceEvaluationChildViewHolder {
        private TextView mTv_name;

        private ImageView mSelect_arrow;
    }
}
