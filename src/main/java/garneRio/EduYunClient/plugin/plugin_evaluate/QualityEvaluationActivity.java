/*
 * Shows the students a user can evaluate, filtered by grade, class and evaluation state, and opens
 * a student's grade list on tap. onCreate binds the views, then getData seeds grade_id and
 * class_id from the stored identity and starts two requests: getAppraiseList loads the student
 * list into bean, and a second request loads the filter options into appraiseBean. Three radio
 * buttons open FloatPopWindow menus built from appraiseBean. Each pick updates grade_id, class_id
 * or is_appraise and calls getAppraiseList again. When class_id is 0 the result is shown grouped
 * in an expandable list; otherwise the first group's students go to a RecyclerView.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.SingleClassAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseGetStudentInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseStudentBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.GradeListActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.utils.SearchType;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

public class QualityEvaluationActivity extends BaseTitleActivity {
    /**
     * Evaluation-state filter; its menu lists appraiseBean.enum_list and a pick sets is_appraise.
     */
    private RadioButton mSort_rb;
    /**
     * Despite its name, this button is the class filter: its menu lists classStr and a pick sets
     * class_id.
     */
    private RadioButton mGrade_rb;
    private ExpandableListView mRec_class;
    private RecyclerView mRec_student;
    private LinearLayout mNodata_layout;
    private QualityEvaluationAdapter mAdapter;
    /**
     * Despite its name, this button is the grade filter: its menu lists appraiseBean.grade_list
     * and a pick sets grade_id.
     */
    private RadioButton mSubject_rb;
    private SingleClassAdapter mStudentAdapter;
    /**
     * Label of the chosen grade; it is passed to the grade menu together with the options each
     * time the menu is built.
     */
    private String defaultSubject = "全部年级";
    /**
     * Label of the chosen class; it is reset to the same all-classes text whenever a new grade is
     * picked.
     */
    private String defaultGrade = "全部班级";
    /**
     * Label of the chosen evaluation state; it is passed to the sort menu each time the menu is
     * built.
     */
    private String defaultSort = "未评价";
    /**
     * Each menu is rebuilt every time it opens, and the click handler dismisses the other two
     * first.
     */
    private FloatPopWindow subjectPopWindow;
    private FloatPopWindow classPopWindow;
    private FloatPopWindow sortPopWindow;
    /**
     * Request filters; class_id 0 selects the grouped expandable view in getAppraiseList.
     */
    private int grade_id;
    private int class_id;
    /**
     * Sent with every list request; it keeps 0 until a state is picked from the sort menu.
     */
    private int is_appraise = 0;
    /**
     * Latest student-list response. QualityEvaluationAdapter and the child click listener read it
     * directly, so it must be replaced before the adapter is notified.
     */
    private AppraiseGetStudentInfoBean bean;
    /**
     * Filter options; null until the options request succeeds, and all three buttons ignore clicks
     * while it is null.
     */
    private AppraiseStudentBean appraiseBean;
    /**
     * Shared by the sort and grade menus; it is cleared and refilled right before either menu is
     * built.
     */
    private List<String> strings = new ArrayList<>();
    /**
     * classStr and classAppraises are filled together, in the same order, from the picked grade's
     * class_list. They stay empty until a grade is picked, which blocks the class menu.
     */
    private List<String> classStr = new ArrayList<>();
    private List<AppraiseStudentBean.ClassAppraise> classAppraises = new ArrayList<>();
    /**
     * These flags record whether each filter has been picked; the update methods use them to
     * choose between the picked look (down arrow, orange) and the neutral look.
     */
    private boolean isChooseGrade = false;
    private boolean isChooseClass = false;
    private boolean isChooseSort = false;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("综合素质评价");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_evaluation);
        initView();
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when the current intent carries IntentData set to true. That includes the
        // first resume after onCreate if the launch intent has it.
        if (getIntent().getBooleanExtra("IntentData",false)){
            getAppraiseList();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the check in onResume reads the new extras rather than
        // those of the original launch.
        setIntent(intent);
    }

    private void getData() {
        IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
        // Start from the user's own grade and class, so a user whose identity has a non-zero
        // class_id sees the single-class list first.
        grade_id = identityBean.grade_id;
        class_id = identityBean.class_id;
        // The list request does not wait for the options request below. They complete
        // independently, and only the filter buttons depend on appraiseBean.
        getAppraiseList();
        // Loads the grade, class and evaluation-state options for the filter menus.
        AppraiseStudentBean.getApprais(QualityEvaluationActivity.this, BaseData.getInstance(this).uid, 0, new OnNetRequestListener<AppraiseStudentBean>() {
            @Override
            public void onRequest(AppraiseStudentBean bean, String errormsg) {
                // On error appraiseBean stays null, so the filter buttons remain inert.
                if (!TextUtils.isEmpty(errormsg)) {
                    showMessage(errormsg);
                    return;
                }
                appraiseBean = bean;

            }
        });

    }

    private void getAppraiseList() {
        // Every response path below calls dismissLoad before anything else, so the loader also
        // hides on error.
        showLoad();
        IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
        AppraiseGetStudentInfoBean.getAppraiseGetStudent(QualityEvaluationActivity.this, grade_id, class_id, is_appraise, 0, identityBean.school_id, BaseData.getInstance(QualityEvaluationActivity.this).uid, new OnNetRequestListener<AppraiseGetStudentInfoBean>() {
            @Override
            public void onRequest(AppraiseGetStudentInfoBean bean, String errormsg) {
                dismissLoad();
                if (!TextUtils.isEmpty(errormsg)) {
                    showMessage(errormsg);
                    return;
                }
                // Stored before any view update because both adapters render from this field.
                QualityEvaluationActivity.this.bean = bean;
                // An empty or null student_list hides both lists and shows the no-data layout.
                if (ListUtil.isEmpty(bean.student_list)) {
                    mNodata_layout.setVisibility(View.VISIBLE);
                    mRec_class.setVisibility(View.GONE);
                    mRec_student.setVisibility(View.GONE);
                } else {
                    mNodata_layout.setVisibility(View.GONE);
                    // Example: after a grade pick class_id is reset to 0, so the reply is shown
                    // grouped by class; picking a class sets class_id to that class's id and the
                    // next reply goes to the RecyclerView.
                    if (class_id == 0) {
                        mRec_class.setVisibility(View.VISIBLE);
                        mRec_student.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRec_student.setVisibility(View.VISIBLE);
                        mRec_class.setVisibility(View.GONE);
                        // The RecyclerView and its adapter are set up once, on the first
                        // single-class result; later results reuse them through setData.
                        if (mStudentAdapter == null) {
                            mRec_student.setLayoutManager(new LinearLayoutManager(QualityEvaluationActivity.this, LinearLayoutManager.VERTICAL, false));
                            mRec_student.setHasFixedSize(false);
                            // Only the first group of the response is shown in single-class mode.
                            mStudentAdapter = new SingleClassAdapter(QualityEvaluationActivity.this, bean.student_list.get(0).student_list, SearchType.EVALUATION);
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

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Every case returns early while appraiseBean is null. Clicking a button whose
                // menu is already showing closes it; otherwise that menu is rebuilt and shown.
                switch (v.getId()) {
                    case R.id.sort_rb:
                        if (appraiseBean == null) {
                            return;
                        }
                        if (classPopWindow != null && classPopWindow.isShowing()) {
                            classPopWindow.dismiss();
                        }
                        if (subjectPopWindow != null && subjectPopWindow.isShowing()) {
                            subjectPopWindow.dismiss();
                        }
                        if (sortPopWindow != null) {
                            if (sortPopWindow.isShowing()) {
                                sortPopWindow.dismiss();
                            } else {
                                showSortPop();
                            }

                        } else {
                            showSortPop();
                        }
                        break;
                    case R.id.grade_rb:
                        // The class menu needs a picked grade, because classAppraises is only
                        // filled in the grade menu's callback. Without one the button is unchecked
                        // and a prompt is shown.
                        if (ListUtil.isEmpty(classAppraises)) {
                            showMessage("请选择年级");
                            mGrade_rb.setChecked(false);
                            return;
                        }
                        if (appraiseBean == null) {
                            return;
                        }
                        if (sortPopWindow != null && sortPopWindow.isShowing()) {

                            sortPopWindow.dismiss();
                        }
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
                    case R.id.subject_rb:
                        if (appraiseBean == null) {
                            return;
                        }

                        if (classPopWindow != null && classPopWindow.isShowing()) {
                            classPopWindow.dismiss();
                        }
                        if (sortPopWindow != null && sortPopWindow.isShowing()) {

                            sortPopWindow.dismiss();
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
                }

            }
        };
    }

    private void showSortPop() {
        strings.clear();
        // Option names are taken in enum_list order; the callback maps the picked name back to its
        // type_value.
        for (AppraiseStudentBean.AppraiseType type : appraiseBean.enum_list) {
            strings.add(type.type_name);
        }
        // The open button is shown checked with an up arrow in orange.
        mSort_rb.setChecked(true);
        mSort_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_top), null);
        mSort_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        // The other two buttons fall back to the look that their picked flags dictate.
        updateGrade();
        updataClass();
        sortPopWindow = new FloatPopWindow(QualityEvaluationActivity.this, strings, defaultSort, getResources().getString(R.string.choose_type));
        sortPopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String str) {
                mSort_rb.setText(str);
                mSort_rb.setChecked(false);
                defaultSort = str;
                // Matching is by display name; if several types share a name the last one wins,
                // and with no match is_appraise keeps its old value.
                for (AppraiseStudentBean.AppraiseType type : appraiseBean.enum_list) {
                    if (str.equals(type.type_name)) {
                        is_appraise = type.type_value;
                    }
                }
                isChooseSort = true;
                mSort_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                // Reloads with the new state while keeping the current grade and class filters.
                getAppraiseList();
                sortPopWindow.dismiss();
            }
        });
        // After any dismissal, whether by pick or by tapping outside, the arrow returns to its
        // closed look.
        sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updataSort();
            }
        });
        sortPopWindow.showDownPopupWindow(getTitleBar());
    }

    /**
     * Restores the class button to its closed look: down arrow and orange if a class was picked,
     * neutral otherwise.
     */
    private void updataClass() {
        if (!isChooseClass) {
            mGrade_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.assessment_chose), null);
            mGrade_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        } else {
            mGrade_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
            mGrade_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        }
    }


    /**
     * Same as updataClass but for the grade button, driven by isChooseGrade.
     */
    private void updateGrade() {
        if (!isChooseGrade) {
            mSubject_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.assessment_chose), null);
            mSubject_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        } else {
            mSubject_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
            mSubject_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        }
    }

    private void initView() {
        mSort_rb = (RadioButton) findViewById(R.id.sort_rb);
        mGrade_rb = (RadioButton) findViewById(R.id.grade_rb);
        mSubject_rb = (RadioButton) findViewById(R.id.subject_rb);
        mRec_class = (ExpandableListView) findViewById(R.id.rec_class);
        mAdapter = new QualityEvaluationAdapter();
        // The default group indicator is removed; the adapter rotates select_arrow instead.
        mRec_class.setGroupIndicator(null);
        mRec_class.setAdapter(mAdapter);
        // Opens the grade list for the tapped student, passing the student object as the
        // IntentData extra.
        mRec_class.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                AppraiseGetStudentInfoBean.StudentAppraise appraise = bean.student_list.get(groupPosition).student_list.get(childPosition);
                Intent intent = new Intent(QualityEvaluationActivity.this, GradeListActivity.class);
                intent.putExtra("IntentData", appraise);
                startActivity(intent);
                return true;
            }
        });
        mRec_student = (RecyclerView) findViewById(R.id.rec_student);
        mNodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
        // All three filters share one click listener, whose cases are chosen by view id.
        mSort_rb.setOnClickListener(mUnDoubleClickListener);
        mGrade_rb.setOnClickListener(mUnDoubleClickListener);
        mSubject_rb.setOnClickListener(mUnDoubleClickListener);


    }

    /**
     * Unlike the other two menus, this one is built from classStr, which was filled when the grade
     * was picked, so no refill is done here.
     */
    private void showClassPop() {
        mGrade_rb.setChecked(true);
        mGrade_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_top), null);
        mGrade_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        updateGrade();
        updataSort();
        classPopWindow = new FloatPopWindow(QualityEvaluationActivity.this, classStr, defaultGrade, getResources().getString(R.string.choose_class));
        classPopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String str) {
                mGrade_rb.setText(str);
                mGrade_rb.setChecked(false);
                defaultGrade = str;
                // Maps the picked class name back to its class_id. If no name matches, class_id
                // keeps its value.
                for (AppraiseStudentBean.ClassAppraise appraise : classAppraises) {
                    if (str.equals(appraise.class_name)) {
                        class_id = appraise.class_id;
                    }
                }
                isChooseClass = true;
                mGrade_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                getAppraiseList();
                classPopWindow.dismiss();
            }
        });
        classPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updataClass();
            }
        });
        classPopWindow.showDownPopupWindow(getTitleBar());
    }

    /**
     * Restores the sort button to its closed look, driven by isChooseSort.
     */
    private void updataSort() {
        if (!isChooseSort) {
            mSort_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.assessment_chose), null);
            mSort_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        } else {
            mSort_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
            mSort_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        }
    }

    /**
     * The grade menu, shown on mSubject_rb. A pick also rebuilds the class options and clears the
     * class filter.
     */
    private void showgGradePop() {
        strings.clear();
        for (AppraiseStudentBean.GradeAppraise appraise : appraiseBean.grade_list) {
            strings.add(appraise.grade_name);
        }
        mSubject_rb.setChecked(true);
        mSubject_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_top), null);
        mSubject_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        updataClass();
        updataSort();
        subjectPopWindow = new FloatPopWindow(QualityEvaluationActivity.this, strings, defaultSubject, getResources().getString(R.string.choose_grade));
        subjectPopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String str) {
                mSubject_rb.setText(str);
                mSubject_rb.setChecked(false);
                defaultSubject = str;
                // Example: picking a grade whose class_list holds classes A and B sets grade_id
                // and leaves classStr as [A, B] for the class menu. If no name matches, the class
                // options stay as they were.
                for (AppraiseStudentBean.GradeAppraise appraise : appraiseBean.grade_list) {
                    if (str.equals(appraise.grade_name)) {
                        grade_id = appraise.grade_id;
                        classStr.clear();
                        classAppraises.clear();
                        classAppraises.addAll(appraise.class_list);
                        for (AppraiseStudentBean.ClassAppraise classAppraise : appraise.class_list) {
                            classStr.add(classAppraise.class_name);
                        }
                    }
                }
                isChooseGrade = true;
                mSubject_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                // A new grade clears the class filter, so class_id 0 makes the reload below show
                // all of that grade's classes grouped.
                isChooseClass = false;
                class_id = 0;
                mGrade_rb.setText("全部班级");
                updataClass();
                defaultGrade = "全部班级";
                getAppraiseList();
                subjectPopWindow.dismiss();
            }
        });
        subjectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateGrade();
            }
        });
        subjectPopWindow.showDownPopupWindow(getTitleBar());
    }

    /**
     * Renders bean.student_list as groups, each with a header and count, and each group's own
     * student_list as its children.
     */
    private class QualityEvaluationAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // Only this count guards against a null bean. The other methods assume it is set,
            // which holds because they are only called for the groups counted here.
            return bean == null || bean.student_list == null ? 0 : bean.student_list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group with a null student list shows no children.
            List<AppraiseGetStudentInfoBean.StudentAppraise> stuAppraise = bean.student_list.get(groupPosition).student_list;
            return stuAppraise == null ? 0 : stuAppraise.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return bean.student_list.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return bean.student_list.get(groupPosition).student_list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and hasStableIds is false, since each reload replaces the
            // whole list.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            QualityEvaluationGroupViewHolder viewHolder;
            // New rows cache their child views in a holder stored as the tag; recycled rows reuse
            // that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(QualityEvaluationActivity.this)
                        .inflate(R.layout.item_quality_evaluation_group, parent, false);
                viewHolder = new QualityEvaluationGroupViewHolder();
                viewHolder.mTv_num = (TextView) convertView.findViewById(R.id.tv_num);
                viewHolder.mTv_grade = (TextView) convertView.findViewById(R.id.tv_grade);
                viewHolder.mSelect_arrow = (ImageView) convertView.findViewById(R.id.select_arrow);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (QualityEvaluationGroupViewHolder) convertView.getTag();
            }
            AppraiseGetStudentInfoBean.StudentCollection studentCollection = bean.student_list.get(groupPosition);
            // The arrow is rotated to 90 degrees while the group is expanded and to 0 while it is
            // collapsed.
            updateArrow(viewHolder.mSelect_arrow, isExpanded);
            // The count is formatted into the quality_num string resource.
            viewHolder.mTv_num.setText(getResources().getString(R.string.quality_num, studentCollection.count));
            viewHolder.mTv_grade.setText(studentCollection.grade_class_name);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            QualityEvaluationChildViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(QualityEvaluationActivity.this)
                        .inflate(R.layout.item_quality_evaluation_child, parent, false);
                viewHolder = new QualityEvaluationChildViewHolder();
                viewHolder.mTv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.mSelect_arrow = (ImageView) convertView.findViewById(R.id.select_arrow);
                viewHolder.rl_all = (RelativeLayout) convertView.findViewById(R.id.rl_all);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (QualityEvaluationChildViewHolder) convertView.getTag();
            }
            final AppraiseGetStudentInfoBean.StudentAppraise studentAppraise = bean.student_list.get(groupPosition).student_list.get(childPosition);
            // Example: real_name "Ann" and uid 1024 render as "Ann(1024)".
            viewHolder.mTv_name.setText(String.format(Locale.getDefault(), "%s(%d)", studentAppraise.real_name, studentAppraise.uid));
            // The listener is set again on every bind, so a recycled row always opens the student
            // it currently shows.
            viewHolder.rl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(QualityEvaluationActivity.this, GradeListActivity.class);
                    intent.putExtra("IntentData", studentAppraise);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children report as not selectable; taps on a child row are handled by the rl_all
            // listener set in getChildView.
            return false;
        }

        /**
         * Null-safe, so a layout without select_arrow is simply skipped.
         */
        public void updateArrow(ImageView view, boolean isExpanded) {
            if (view != null) {
                if (isExpanded) {
                    view.setRotation(90);
                } else {
                    view.setRotation(0);
                }
            }
        }
    }

    /**
     * Holds the group row's views, kept as the row tag to avoid repeated findViewById calls.
     */
    private static class QualityEvaluationGroupViewHolder {
        private TextView mTv_num;
        private TextView mTv_grade;
        private ImageView mSelect_arrow;
    }

    /**
     * Holds the child row's views; rl_all is the row area that receives the tap.
     */
    private static class QualityEvaluationChildViewHolder {
        private TextView mTv_name;
        private ImageView mSelect_arrow;
        private RelativeLayout rl_all;
    }
}
