/*
 * Shows the grades and classes of the signed-in user's school as an expandable list, so a class
 * can be picked. initArray builds the grade-to-class tree from the DBCache maps and sorts it.
 * initView then gives it to ChooseAdapter, so onCreate must call them in that order. Tapping a
 * class starts LeaveStudentDataActivity with that t_class as the Parcelable extra "IntentData".
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.GradeData;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_grade;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ClassNameSortUtils;

/**
 * 学生列表
 * <p/>
 */


public class LeaveChooseStudentActivity extends BaseTitleActivity {
    /**
     * Grades in display order, each holding its classes. The list is filled only in initArray,
     * before the adapter is set, and the adapter reads it by position.
     */
    private List<GradeData> list_grade = new ArrayList<GradeData>();//年级

    @Override
    public void initTitle() {
        setTitleMiddle("选择班级");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homeschool_leave_choosestudent);
        initArray();
        initView();
    }

    private void initView() {
        ExpandableListView leave_chooseclass = (ExpandableListView) findViewById(R.id.student_list);//分类listview
        leave_chooseclass.setAdapter(new ChooseAdapter());
        leave_chooseclass.setGroupIndicator(null);//去默认箭头
        leave_chooseclass.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(LeaveChooseStudentActivity.this, LeaveStudentDataActivity.class);
                // Group and child positions index list_grade directly, the same way getChild does.
                intent.putExtra("IntentData", (Parcelable) list_grade.get(groupPosition).list_class.get(childPosition));
                startActivity(intent);//跳转学生页面
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    private void initArray() {
        // Grades come from the cache keyed by school id. If the cache or that school's entry is
        // null, list_grade stays empty and no groups show.
        if (DBCache.schoolGradeArray != null) {
            IdentityBean identity = BaseData.getInstance(this).getIdentity();
            SparseArray<t_grade> signGradeSparseArray = DBCache.schoolGradeArray.get(identity.school_id, null);
            if (signGradeSparseArray != null) {
                for (int i = 0; i < signGradeSparseArray.size(); i++) {
                    t_grade t_grade = signGradeSparseArray.valueAt(i);
                    GradeData data=new GradeData();
                    // Only id, name and school are copied; list_class is filled in the next loop.
                    data.school_id=t_grade.school_id;
                    data.grade_name=t_grade.grade_name;
                    data.grade_id=t_grade.grade_id;
                    list_grade.add(data);
                }
            }
        }
        if (DBCache.schoolGradeClassLists!=null) {
            if(list_grade!=null){
                for(int i=0;i<list_grade.size();i++){
                    // Class ids come per grade id, and each id is looked up in schoolclassData.
                    // Unknown ids are skipped, so a grade can end up with no classes and expand to
                    // nothing.
                    List<Integer> classIds=DBCache.schoolGradeClassLists.get(list_grade.get(i).grade_id,null);

                    if(classIds!=null){
                        for(int j=0;j<classIds.size();j++){
                            t_class temp_class= DBCache.schoolclassData.get(classIds.get(j),null);
                            if(temp_class!=null){
                                list_grade.get(i).list_class.add(temp_class);
                            }
                        }
                    }
                }
            }
        }
        //对年级、班级进行排序
        new Runnable() {
            @Override
            public void run() {
                // run() is called directly on this anonymous Runnable, so the sorting runs at once
                // on the calling thread, before initView sets the adapter.
                final ClassNameSortUtils classNameSortUtils=ClassNameSortUtils.getInstance();
                // Grades are ordered by ClassNameSortUtils on grade_name.
                Collections.sort(list_grade, new Comparator<GradeData>() {
                    @Override
                    public int compare(GradeData gradeData1, GradeData gradeData2) {
                        return classNameSortUtils.compareGradeName(gradeData1.grade_name,gradeData2.grade_name);
                    }
                });
                // Each grade's classes are sorted on their own by class_name, so classes never
                // move between grades.
                for(int i=0;i<list_grade.size();i++){
                    Collections.sort(list_grade.get(i).list_class, new Comparator<t_class>() {
                        @Override
                        public int compare(t_class tClass1, t_class tClass2) {
                            return classNameSortUtils.compareClassName(tClass1.class_name,tClass2.class_name);
                        }
                    });
                }

            }
        }.run();
    }

    private class ChooseAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return list_grade.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return list_grade.get(groupPosition).list_class.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return list_grade.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return list_grade.get(groupPosition).list_class.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions. They only count as stable because list_grade does not
            // change once the adapter is set.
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
            GroupViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(LeaveChooseStudentActivity.this).inflate(R.layout.item_homeschool_leave_choosestudent, parent, false);
                holder = new GroupViewHolder();
                holder.groupview = (TextView) convertView.findViewById(R.id.every_item);
                holder.arrow = (ImageView) convertView.findViewById(R.id.lively_go);
                // The arrow is made visible once, at inflation; reused views keep it.
                holder.arrow.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            holder.groupview.setText(list_grade.get(groupPosition).grade_name);
            // Both branches set the rotation because a reused view carries the previous group's
            // angle: 90 when expanded, 0 when collapsed.
            if (isExpanded) {
                holder.arrow.setRotation(90);
            } else {
                holder.arrow.setRotation(0);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder child_holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(LeaveChooseStudentActivity.this).inflate(R.layout.item_homeschool_child_student, parent, false);
                child_holder = new ChildViewHolder();
                child_holder.childview = (TextView) convertView.findViewById(R.id.every_item);
                LinearLayout.LayoutParams textview = (LinearLayout.LayoutParams) child_holder.childview.getLayoutParams();
                // setMargins takes pixels, so the indent is 30 px on any screen. It is set only at
                // inflation, and reused rows keep it.
                textview.setMargins(30, 0, 0, 0);
                child_holder.childview.setLayoutParams(textview);
                convertView.setTag(child_holder);
            } else {
                child_holder = (ChildViewHolder) convertView.getTag();
            }
            t_class data=  list_grade.get(groupPosition).list_class.get(childPosition);
            // The remark is added after a space only when it is not empty: name "A" with remark
            // "B" shows "A B", while name "A" with no remark shows "A".
            if(TextUtils.isEmpty(data.class_remark)){
                child_holder.childview.setText(data.class_name_single);
            }else{
                child_holder.childview.setText(String.format("%s %s",data.class_name_single,data.class_remark));
            }
            return convertView;
        }

    }


    /**
     * Holds the row's views in its tag, so reused rows skip findViewById.
     */
    static class GroupViewHolder {
        TextView groupview;
        ImageView arrow;

        GroupViewHolder() {

        }
    }

    static class ChildViewHolder {

        TextView childview;

        ChildViewHolder() {

        }
    }
}
