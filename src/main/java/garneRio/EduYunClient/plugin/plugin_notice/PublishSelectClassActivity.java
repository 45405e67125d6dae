/*
 * Lets the user pick classes of the current school, grouped by grade, and returns the picked class
 * ids and a joined name string to the caller. initData builds one SelectGradeBean per grade from
 * DBCache and pre-marks the ids passed in under "IntentData". It sorts grades and classes on a
 * worker thread, then hands the list to the main thread. The group checkbox, the child click and
 * the select-all row all change each bean's selectClassIds, refresh the adapter and call checkAll
 * to keep the select-all row in step. onClickRight gathers the selection into the result Intent
 * and finishes.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_grade;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ClassNameSortUtils;

public class PublishSelectClassActivity extends BaseTitleActivity {
    /**
     * Backing list of the adapter. It is filled only on the main thread and only after sorting, so
     * the adapter never sees a half-sorted list.
     */
    private final List<SelectGradeBean> selectGradeBeans=new ArrayList<>();
    private SelectExListAdapter mAdapter;
    private TextView allText;
    private ImageView allImage;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_select_class);

        // When the extra is absent, getSerializableExtra gives null and initData treats that as no
        // preselection.
        initData((HashSet<Integer>) getIntent().getSerializableExtra("IntentData"));
        initView();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("选择班级");
        setTitleRight("完成");
    }

    private void initData(HashSet<Integer> selectClassIds) {
        // Grades are looked up under the school of the current identity. With no cache entry for
        // it the list stays empty, and the dialog below closes the screen.
        int school_id = BaseData.getInstance(this).getIdentity().school_id;
        final List<SelectGradeBean> gradeBeans=new ArrayList<>();
        if (DBCache.schoolGradeArray != null) {
            SparseArray<t_grade> schoolGrade = DBCache.schoolGradeArray.get(school_id);
            if (schoolGrade != null) {
                for (int i = 0; i < schoolGrade.size(); i++) {//遍历一个学校所拥有的年级
                    SelectGradeBean selectGradeBean=new SelectGradeBean();
                    final t_grade grade = schoolGrade.valueAt(i);
                    selectGradeBean.mGrade=grade;
                    // The class ids of a grade come from a second cache keyed by grade_id. Each id
                    // is resolved to a t_class, and ids that resolve to null are skipped.
                    List<Integer> schoolGradeLists = DBCache.schoolGradeClassLists.get(grade.grade_id);
                    if (schoolGradeLists != null) {
                        for (int j = 0; j < schoolGradeLists.size(); j++) {//遍历一个年级所拥有的班级
                            t_class schoolClass = DBCacheImpl.getSchoolClass(schoolGradeLists.get(j));
                            if (schoolClass != null) {
                                selectGradeBean.mClassList.add(schoolClass);
                                // Only ids of classes resolved into this grade are preselected.
                                // This keeps selectClassIds a subset of the ids in mClassList,
                                // which the size checks in SelectGradeBean depend on.
                                if (selectClassIds != null && selectClassIds.contains(schoolClass.class_id)) {
                                    selectGradeBean.selectClassIds.add(schoolClass.class_id);
                                }
                            }
                        }
                        // Grades without any resolvable class are left out. Every grade shown
                        // therefore has at least one class, and select-all never meets an empty
                        // grade.
                        if(selectGradeBean.mClassList.size()>0){//年级有班级才显示
                            gradeBeans.add(selectGradeBean);
                        }
                    }
                }
            }
        }

        // With nothing to choose, a dialog is shown and dismissing it closes the activity. No
        // result is set on this path.
        if(gradeBeans.size()==0){
            CommonDialog.Build(PublishSelectClassActivity.this).setMessage("没有可以选择的班级！").setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            }).showclose();
        }else {
            // Sorting works on the local gradeBeans list on a background thread. Only once both
            // levels are sorted is the list posted to the main looper and copied into
            // selectGradeBeans.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ClassNameSortUtils sortUtils=ClassNameSortUtils.getInstance();
                    // Grades are ordered by grade_name through ClassNameSortUtils. Then the
                    // classes inside each grade are ordered by class_name_single, the same field
                    // the child rows display.
                    if(gradeBeans.size()>1){
                        Collections.sort(gradeBeans, new Comparator<SelectGradeBean>() {
                            @Override
                            public int compare(SelectGradeBean o1, SelectGradeBean o2) {
                                return sortUtils.compareGradeName(o1.mGrade.grade_name,o2.mGrade.grade_name);
                            }
                        });
                    }
                    for (SelectGradeBean bean:gradeBeans) {
                        List<t_class> classList=bean.mClassList;
                        if(classList.size()>1){
                            Collections.sort(classList, new Comparator<t_class>() {
                                @Override
                                public int compare(t_class o1, t_class o2) {
                                    return sortUtils.compareClassName(o1.class_name_single,o2.class_name_single);
                                }
                            });
                        }
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread, so the adapter's backing list only changes
                            // on the UI thread. checkAll then reflects the preselection; for
                            // example, passing in every class id turns the select-all row to its
                            // selected state.
                            selectGradeBeans.addAll(gradeBeans);
                            mAdapter.notifyDataSetChanged();
                            checkAll();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Wires the select-all row, the expandable list and its click handlers, and creates mAdapter,
     * which the posted runnable and every click handler use.
     */
    private void initView() {
        allImage=findViewById(R.id.publish_select_class_all_image);
        allText=findViewById(R.id.publish_select_class_all_text);
        findViewById(R.id.publish_select_class_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAll();
            }
        });

        ExpandableListView exListView = (ExpandableListView) findViewById(R.id.edu_noticeChoseClass_List);
        // Passing null removes the default expand arrow from group rows.
        exListView.setGroupIndicator(null);
        mAdapter = new SelectExListAdapter();
        exListView.setAdapter(mAdapter);
        exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A child tap toggles that one class. Returning false leaves the list's default
                // click handling in place.
                clickClass(groupPosition,childPosition);
                return false;
            }
        });
        //点击展开或张开效果
        exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false keeps the default expand and collapse on a group tap. Picking a
                // whole grade goes only through the group checkbox wired in getGroupView.
                return false;
            }
        });
        // Runs before any data is in selectGradeBeans, so the row starts unselected: isAllSelect
        // is false for an empty list.
        checkAll();
    }
    /**
     * Group checkbox action. If any class of the grade is picked, the whole grade is cleared; only
     * a grade with nothing picked gets all its classes picked. Example: with 2 of 5 picked, a tap
     * clears to 0, and a second tap picks all 5.
     */
    private void clickGroup(int position) {
        SelectGradeBean bean=selectGradeBeans.get(position);
        if(bean.isSelect()){
            bean.selectClassIds.clear();
        }else {
            for (t_class aClass:bean.mClassList) {
                bean.selectClassIds.add(aClass.class_id);
            }
        }
        mAdapter.notifyDataSetChanged();
        checkAll();
    }
    /**
     * Toggles one class id in its grade's set, using the positions the list reports.
     */
    private void clickClass(int groupPosition, int childPosition) {
        SelectGradeBean bean=selectGradeBeans.get(groupPosition);
        t_class classbean = bean.mClassList.get(childPosition);
        if (bean.selectClassIds.contains(classbean.class_id)) {
            bean.selectClassIds.remove(classbean.class_id);
        } else {
            bean.selectClassIds.add(classbean.class_id);
        }
        mAdapter.notifyDataSetChanged();
        checkAll();
    }
    /**
     * All-or-nothing toggle. When every grade is fully picked, everything is cleared. Otherwise
     * every class of every grade is picked, including grades that were only partly picked.
     */
    private void clickAll(){
        boolean allSelect=isAllSelect();
        if(selectGradeBeans.size()>0){
            for (SelectGradeBean gradeBean:selectGradeBeans) {
                if(allSelect){
                    gradeBean.selectClassIds.clear();
                }else {
                    for (t_class aClass:gradeBean.mClassList) {
                        gradeBean.selectClassIds.add(aClass.class_id);
                    }
                }
            }

            mAdapter.notifyDataSetChanged();
            checkAll();
        }
    }
    /**
     * True only when there is at least one grade and each grade is fully picked. An empty list
     * counts as not all selected.
     */
    private boolean isAllSelect(){
        if(selectGradeBeans.size()>0){
            for (SelectGradeBean gradeBean:selectGradeBeans) {
                if(!gradeBean.isAllSelect()){
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    /**
     * Syncs the select-all icon and label with the current selection, so it must run after every
     * change to any selectClassIds.
     */
    private void checkAll(){
        if(isAllSelect()){
            allImage.setImageResource(R.drawable.invite_selected);
            allText.setText("取消全选");
        }else {
            allImage.setImageResource(R.drawable.invite_unselected);
            allText.setText("全选");
        }
    }
    @Override
    public void onClickRight() {
        // Walks grades and classes in display order, so ids and names come out in sorted order.
        // Each name is class_name, plus a space and class_remark when a remark exists, followed by
        // a comma.
        Intent intent = new Intent();
        HashSet<Integer> selectClassIds=new HashSet<>();
        StringBuilder stringBuilder=new StringBuilder();
        for (SelectGradeBean selectGradeBean : selectGradeBeans) {
            for (t_class classbean : selectGradeBean.mClassList) {
                if (selectGradeBean.selectClassIds.contains(classbean.class_id)) {
                    selectClassIds.add(classbean.class_id);
                    stringBuilder.append(TextUtils.isEmpty(classbean.class_remark)?classbean.class_name:classbean.class_name+" "+classbean.class_remark);
                    stringBuilder.append(',');
                }
            }
        }
        // Only when something was picked is the trailing comma dropped and both extras set. With
        // no pick the Intent carries no extras, but RESULT_OK is still returned.
        if(!TextUtils.isEmpty(stringBuilder)){
            stringBuilder.deleteCharAt(stringBuilder.length()-1);
            intent.putExtra("IntentData", selectClassIds);
            intent.putExtra("name", stringBuilder.toString());
        }
        setResult(RESULT_OK, intent);
        finish();
    }
    //是一个数据类，代表一个年级的所有班级，和班级id的选中状态
    private static class SelectGradeBean{
        /**
         * The grade shown as the group row; its grade_name drives both sorting and display.
         */
        private t_grade mGrade;
        /**
         * Classes of the grade. They are sorted once on the worker thread and then read by
         * position in the adapter.
         */
        private final ArrayList<t_class> mClassList=new ArrayList<>();
        /**
         * Picked class ids of this grade. Only ids of classes in mClassList are ever added, so its
         * size can stand in for a membership count.
         */
        private final Set<Integer> selectClassIds=new HashSet<>();
        private boolean isSelect(){//是否有选中的
            return selectClassIds.size()>0;
        }
        private boolean isAllSelect(){//是否全选
            // Since only ids from mClassList enter the set, equal sizes with distinct class ids
            // mean every class is picked. The isSelect check makes an empty grade count as not all
            // selected.
            return isSelect()&&mClassList.size()==selectClassIds.size();
        }
    }

    /**
     * Adapter that reads straight from selectGradeBeans: groups are grades and children are
     * classes. Positions double as ids, and hasStableIds is false.
     */
    public class SelectExListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return selectGradeBeans.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return selectGradeBeans.get(groupPosition).mClassList.size();
        }

        @Override
        public t_grade getGroup(int groupPosition) {
            return selectGradeBeans.get(groupPosition).mGrade;
        }

        @Override
        public t_class getChild(int groupPosition, int childPosition) {
            return selectGradeBeans.get(groupPosition).mClassList.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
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

        /**
         * Group rows are recycled through GradeHolder. The checkbox listener is attached only when
         * the view is inflated, and it reads the current position from the checkbox tag, which is
         * reset on every bind.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GradeHolder holder = null;
            if (convertView == null) {
                holder = new GradeHolder();
                LayoutInflater infalInflater = LayoutInflater.from(PublishSelectClassActivity.this);
                convertView = infalInflater.inflate(R.layout.choseclass_list_adapter_group_layout, parent, false);
                holder.GradeName = (TextView) convertView.findViewById(R.id.eduNotice_choseClass_list_groupText);
                holder.goupCheck = (ImageView) convertView.findViewById(R.id.eduNotice_choseClass_list_groupCheckbox);
                holder.goupCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is set to groupPosition while binding, so a recycled view always
                        // reports the grade it currently shows.
                        Integer position = (Integer) v.getTag();
                        if (position != null) {
                            clickGroup(position);
                        }
                    }
                });
                holder.number = (TextView) convertView.findViewById(R.id.data_num);
                convertView.setTag(holder);
            } else {
                holder = (GradeHolder) convertView.getTag();
            }
            SelectGradeBean bean =selectGradeBeans.get(groupPosition);
            holder.goupCheck.setTag(groupPosition);
            holder.GradeName.setText(bean.mGrade.grade_name);
            // The checkbox shows selected when any class is picked. The count text appears only
            // for a partial pick: 2 of 5 gives MTextUtil.getSelectSizeText(2,5), while 0 or 5 of 5
            // leave it empty.
            if(bean.isSelect()){
                holder.goupCheck.setImageResource(R.drawable.invite_selected);
                if (bean.isAllSelect())
                    holder.number.setText("");
                else
                    holder.number.setText(MTextUtil.getSelectSizeText(bean.selectClassIds.size(),bean.mClassList.size()));
            }else {
                holder.goupCheck.setImageResource(R.drawable.invite_unselected);
                holder.number.setText("");
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ClassHolder holder = null;
            if (convertView == null) {
                holder = new ClassHolder();
                LayoutInflater infalInflater = LayoutInflater.from(PublishSelectClassActivity.this);
                convertView = infalInflater.inflate(R.layout.choseclass_list_adapter_item_layout, parent, false);
                holder.className = (TextView) convertView.findViewById(R.id.eduNotice_choseClass_list_itemText);
                holder.itemCheck = (ImageView) convertView.findViewById(R.id.eduNotice_choseClass_list_itemCheckbox);
                convertView.setTag(holder);
            } else {
                holder = (ClassHolder) convertView.getTag();
            }
            SelectGradeBean bean =selectGradeBeans.get(groupPosition);
            final t_class classbean = bean.mClassList.get(childPosition);
            // Rows show class_name_single, while onClickRight returns class_name. In both places
            // class_remark is appended after a space when present.
            String class_name=classbean.class_name_single;
            if(TextUtils.isEmpty(classbean.class_remark)){
                holder.className.setText(class_name);
            }else {
                holder.className.setText(String.format("%s %s", class_name, classbean.class_remark));
            }
            if (bean.selectClassIds.contains(classbean.class_id)) {//选中班级
                holder.itemCheck.setImageResource(R.drawable.invite_selected);
            } else {
                holder.itemCheck.setImageResource(R.drawable.invite_unselected);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    private class GradeHolder {
        private TextView GradeName;
        private TextView number;
        private ImageView goupCheck;
    }

    private class ClassHolder {
        private TextView className;
        private ImageView itemCheck;
    }

}
