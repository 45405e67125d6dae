/*
 * Shows one student's subject assessment as an expandable list: each group is a subject with its
 * question count, and each child is a knowledge point with its question count and mastery level.
 * The data and student uid come in through newInstance arguments, are read back in onCreateView,
 * and are then bound by initView. Two header selectors (subject on the left, semester on the
 * right) open a popup list through showPopWindow. Picking an item updates the headers and hands a
 * new KnowLlegeBean to the hosting activity's getDate through getList. The host must be a
 * BaseTitleActivity, and a SubjectAssessmentDataActivity for reloading.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.MessageFormat;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.KnowledgeAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.KnowLlegeBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SubjectAssessmentData;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 知识点掌握情况的碎片
 * */
public class KnowledgePointMasteryFragment extends Fragment implements View.OnClickListener {
    /**
     * Root of the inflated layout; initView looks up all header and list views from it.
     */
    private View view;
    /**
     * Single source for the list adapter and both selectors; its grade_id is overwritten when a
     * semester is picked, so later subject picks are combined with that semester.
     */
    private SubjectAssessmentData subjectAssessmentData;
    /**
     * Rebuilt from scratch on every pick, so no field from an earlier request carries over.
     */
    private KnowLlegeBean knowLlegeBean;
    private int sub_id;
    /**
     * Read from the "uid" argument and copied into every request bean as stu_id.
     */
    private long stu_uid;

    private TextView subject_text;
    private TextView grade_text;
    private ImageView arrow_down_left;
    private ImageView arrow_down_right;
    /**
     * Reassigned on every showPopWindow call; the close buttons and the selection listener dismiss
     * whichever instance the field holds at that moment.
     */
    private PopupWindow popupWindow_left;
    private PopupWindow popupWindow_right;

    /**
     * The keys "data" and "uid" must match the ones read in onCreateView; putSerializable requires
     * SubjectAssessmentData to be Serializable.
     */
    public static KnowledgePointMasteryFragment newInstance(SubjectAssessmentData data,long stu_uid){
        Bundle bundle = new Bundle();
        bundle.putSerializable("data",data);
        bundle.putLong("uid",stu_uid);
        KnowledgePointMasteryFragment knowledgePointMasteryFragment = new KnowledgePointMasteryFragment();
        knowledgePointMasteryFragment.setArguments(bundle);
        return knowledgePointMasteryFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout_* attributes on the XML root are not applied.
        view =  inflater.inflate(R.layout.activity_subject_assessment,null);

        // initView dereferences subjectAssessmentData, so it relies on these arguments having been
        // set through newInstance.
        Bundle bundle = getArguments();
        if (bundle != null) {
            subjectAssessmentData = (SubjectAssessmentData) bundle.getSerializable("data");
            stu_uid = bundle.getLong("uid");
        }
        initView();
        return view;
    }

    public void initView(){
        // With no subjects, the "nodata" view replaces the selector bar (chose_view); otherwise
        // the selector bar is shown and "nodata" is hidden.
        if(subjectAssessmentData.list.size() == 0){
            view.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
            view.findViewById(R.id.chose_view).setVisibility(View.GONE);
        }else{
            view.findViewById(R.id.nodata).setVisibility(View.GONE);
            view.findViewById(R.id.chose_view).setVisibility(View.VISIBLE);
        }
        View layout_left = view.findViewById(R.id.assessment_layout_left);
        View layout_right = view.findViewById(R.id.assessment_layout_right);
        subject_text = (TextView) view.findViewById(R.id.assessment_graed);
        ExpandableListView expandableListView = (ExpandableListView) view.findViewById(R.id.assessment_ex_list);
        grade_text = (TextView) view.findViewById(R.id.assessment_class);
        arrow_down_left = (ImageView) view.findViewById(R.id.assessment_arrow_left);
        arrow_down_right = (ImageView) view.findViewById(R.id.assessment_arrow_right);
        // Removes the default group indicator and dividers; getGroupView rotates its own arrow
        // image instead.
        expandableListView.setGroupIndicator(null);
        expandableListView.setDivider(null);
        layout_left.setOnClickListener(this);
        layout_right.setOnClickListener(this);
        // The adapter reads subjectAssessmentData directly rather than a copy, so it always shows
        // whatever that field holds.
        expandableListView.setAdapter(new FramentExAdapter());
        if(subjectAssessmentData.grade_name != null){
            grade_text.setText(subjectAssessmentData.grade_name);
        }
        // A left header showing "全部年级" is relabelled "全部科目", the same default label the semester
        // branch of the selection listener sets.
        if(subject_text.getText().equals("全部年级")){
            subject_text.setText("全部科目");
        }
    }

    @Override
    public void onClick(View v) {
        // An empty subject or semester list only shows a message through the host activity; a
        // popup is opened only when the matching list has items.
        switch (v.getId()){
            case R.id.assessment_layout_left:
                if(subjectAssessmentData.subject_list.size() == 0){
                    ((BaseTitleActivity)getActivity()).showMessage("没有科目数据");
                }else{
                    showPopWindow(true);
                }
                break;
            case R.id.assessment_layout_right:
                if(subjectAssessmentData.grade_list.size() == 0){
                    ((BaseTitleActivity)getActivity()).showMessage("没有学期数据");
                }else{
                    showPopWindow(false);
                }
                break;
        }
    }

    private void showPopWindow(final boolean isleft){
        // The popup fills the area under the title bar; for example, a 1920 px screen with a 144
        // px title and a 72 px status bar gives a height of 1920 - 144 - 72 = 1704.
        int screenHeight = ScreenlUtil.getScreenHeight(getActivity());
        int titleHeight = ((BaseTitleActivity)getActivity()).getTitleHeight();
        int status_height = ScreenlUtil.getStatusBarHeight(getActivity());    //状态栏的高度
        int height = screenHeight - titleHeight -status_height;
        View pop_view = LayoutInflater.from(getContext()).inflate(R.layout.activity_popupwindow_assessment,null);
        RecyclerView pop_recycle = (RecyclerView) pop_view.findViewById(R.id.pop_recycle);
        TextView pop_title = (TextView) pop_view.findViewById(R.id.chose_title);
        ImageView pop_close = (ImageView) pop_view.findViewById(R.id.chose_close);
        pop_recycle.setLayoutManager(new LinearLayoutManager(getContext()));
        // Built either from subject_list or from grade_list, together with the side flag and the
        // current text of the matching header.
        KnowledgeAdapter knowledgeAdapter ;
        if (isleft){
            pop_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow_left.dismiss();
                }
            });
            pop_title.setText("选择科目");
            knowledgeAdapter = new KnowledgeAdapter(subjectAssessmentData.subject_list,isleft,(String)subject_text.getText());
        }else{
            pop_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow_right.dismiss();
                }
            });
            pop_title.setText("选择学期");

            knowledgeAdapter = new KnowledgeAdapter(subjectAssessmentData.grade_list,isleft,(String)grade_text.getText());
        }

        pop_recycle.setAdapter(knowledgeAdapter);
        // When the listener reports true, it sets the subject label in orange, dismisses the left
        // popup and requests data for the chosen subject id within the current grade_id. When it
        // reports false, it sets the semester label, resets the subject label to the grey "全部科目"
        // default and requests the whole semester.
        knowledgeAdapter.setOnCheckItemListener(new KnowledgeAdapter.OnCheckItemListener() {
            @Override
            public void setResult(SubjectAssessmentData.AttMoveGetType attMoveGetType, boolean b) {
                if(b){
                    subject_text.setText(attMoveGetType.name);
                    subject_text.setTextColor(Color.parseColor("#FF8000"));
                    arrow_down_left.setImageResource(R.drawable.choice_down);
                    if(popupWindow_left != null){
                        popupWindow_left.dismiss();
                    }
                    sub_id = attMoveGetType.id;
                    knowLlegeBean = new KnowLlegeBean();
                    knowLlegeBean.subject_id = sub_id;
                    knowLlegeBean.grade_id = subjectAssessmentData.grade_id;
                    knowLlegeBean.stu_id = stu_uid;
                    getList(knowLlegeBean);
                }else{
                    grade_text.setText(attMoveGetType.name);
                    grade_text.setTextColor(Color.parseColor("#FF8000"));
                    //全部科目
                    subject_text.setText("全部科目");
                    subject_text.setTextColor(Color.parseColor("#ff565656"));
                    arrow_down_left.setImageResource(R.drawable.assessment_chose);

                    arrow_down_right.setImageResource(R.drawable.choice_down);
                    if(popupWindow_right!= null){
                        popupWindow_right.dismiss();
                    }
                    // Storing the semester id here lets the next subject pick reuse it through
                    // subjectAssessmentData.grade_id.
                    subjectAssessmentData.grade_id = attMoveGetType.id;
                    knowLlegeBean = new KnowLlegeBean();
                    // No subject id is set, so this request covers only the semester and the
                    // student.
                    knowLlegeBean.grade_id = subjectAssessmentData.grade_id;
                    knowLlegeBean.stu_id = stu_uid;
                    getList(knowLlegeBean);
                }
            }
        });

        // Both windows are created over the same content view on every call, and only the one that
        // matches isleft is shown.
        popupWindow_left = new PopupWindow(pop_view,ViewGroup.LayoutParams.MATCH_PARENT,height,true);
        popupWindow_right = new PopupWindow(pop_view,ViewGroup.LayoutParams.MATCH_PARENT,height,true);
        if(isleft){
            // The list size is checked again here, so nothing is shown for an empty list even when
            // this method is called without the onClick guard.
            if(subjectAssessmentData.subject_list.size() != 0){
                // A background plus setOutsideTouchable lets a tap outside the popup dismiss it.
                popupWindow_left.setBackgroundDrawable(getDrawable());
                popupWindow_left.setOutsideTouchable(true);
                popupWindow_left.setFocusable(true);
                // Anchored just below the host's title bar, which is why the title height was
                // subtracted from the popup height.
                popupWindow_left.showAsDropDown(((BaseTitleActivity)getActivity()).getTitleBar());
            }
        }else{
            if(subjectAssessmentData.grade_list.size() != 0){
                popupWindow_right.setBackgroundDrawable(getDrawable());
                popupWindow_right.setOutsideTouchable(true);
                popupWindow_right.setFocusable(true);
                popupWindow_right.showAsDropDown(((BaseTitleActivity)getActivity()).getTitleBar());
            }
        }
    }

    /**
     * A plain white rectangle used as the popup background.
     */
    private Drawable getDrawable(){
        ShapeDrawable sd = new ShapeDrawable(new RectShape());
        sd.getPaint().setColor(getResources().getColor(android.R.color.white));
        return sd;
    }

    /**
     * Hands the request to the host activity, which does the actual fetch; nothing happens while
     * the fragment is detached and getActivity() is null.
     */
    private void getList(KnowLlegeBean knowLlegeBean) {

        if( getActivity() != null){
            ((SubjectAssessmentDataActivity)getActivity()).getDate(knowLlegeBean);
        }
    }

    /**
     * Groups are the entries of subjectAssessmentData.list, and each group's children are that
     * entry's own list.
     */
    private class FramentExAdapter extends BaseExpandableListAdapter{
        @Override
        public int getGroupCount() {
            return subjectAssessmentData.list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return subjectAssessmentData.list.get(groupPosition).list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return subjectAssessmentData.list.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return subjectAssessmentData.list.get(groupPosition).list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are positions, and hasStableIds reports them as stable.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Holder pattern: views are looked up once per inflated row and reused through the
            // tag; view_top is hidden only when the row is first inflated.
            GroupViewHolder grouplHolder = null;
            if (convertView == null) {
                grouplHolder = new GroupViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_groupview_assessment, parent, false);
                grouplHolder.number = (TextView) convertView.findViewById(R.id.ex_list_num);
                grouplHolder.grade = (TextView) convertView.findViewById(R.id.ex_list_graed);
                grouplHolder.imageView = (ImageView) convertView.findViewById(R.id.ex_list_arrow);
                convertView.findViewById(R.id.view_top).setVisibility(View.GONE);
                convertView.setTag(grouplHolder);
            } else {
                grouplHolder = (GroupViewHolder) convertView.getTag();
            }
            grouplHolder.grade.setText(subjectAssessmentData.list.get(groupPosition).subject_name);
            // For example, a question_num of 12 renders as "(12题)".
            grouplHolder.number.setText(MessageFormat.format("({0}题)",String.valueOf(subjectAssessmentData.list.get(groupPosition).question_num)));
            // The arrow is rotated 90 degrees for an expanded group and reset to 0 for a collapsed
            // one, since recycled rows keep their last rotation.
            if (isExpanded) {
                grouplHolder.imageView.setRotation(90);
            } else {
                grouplHolder.imageView.setRotation(0);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder childViewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_childview_assessment, parent, false);
                childViewHolder = new ChildViewHolder();
                childViewHolder.textView = (TextView) convertView.findViewById(R.id.ex_list_child);
                childViewHolder.subject_bum = (TextView) convertView.findViewById(R.id.ex_subject_num);
                childViewHolder.subject_words = (TextView) convertView.findViewById(R.id.ex_subject_words);
                // The count and mastery fields are made visible when the row is first inflated.
                childViewHolder.subject_bum.setVisibility(View.VISIBLE);
                childViewHolder.subject_words.setVisibility(View.VISIBLE);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            String str = subjectAssessmentData.list.get(groupPosition).list.get(childPosition).knowledge_name;
            // Names of 10 or more characters are cut to the first 9 plus "..."; for example, a
            // 12-character name shows 9 characters and the ellipsis, while a 9-character name is
            // shown whole.
            if (str.length() >= 10) {
                String str1 = str.substring(0, 9);
                str1 = str1 + "...";
                childViewHolder.textView.setText(str1);
            } else {
                childViewHolder.textView.setText(str);
            }
            // For example, a knowledge_question_num of 5 renders as "5题".
            String bum = String.valueOf(subjectAssessmentData.list.get(groupPosition).list.get(childPosition).knowledge_question_num);
            childViewHolder.subject_bum.setText(MessageFormat.format("{0}题",bum));
            // master_level is shown exactly as the data gives it.
            childViewHolder.subject_words.setText(subjectAssessmentData.list.get(groupPosition).list.get(childPosition).master_level);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child row is reported as selectable.
            return true;
        }
    }

    /**
     * Holds the count, name and arrow views of one group row.
     */
    class GroupViewHolder {
        TextView number;
        TextView grade;
        ImageView imageView;
    }

    /**
     * Holds the name, count and mastery views of one child row.
     */
    class ChildViewHolder {
        TextView textView;
        TextView subject_bum;
        TextView subject_words;
    }
}
