/*
 * Feeds an ExpandableListView from a list of StudentCollection groups, each holding a student_list
 * of StudentAppraise children. Only the count methods guard against missing data: the group count
 * checks the list, and the child count treats a null student_list as empty. getGroup, getChild and
 * the view methods index straight into the lists, so they rely on positions the list itself took
 * from those counts. Ids are plain positions and hasStableIds is false.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseGetStudentInfoBean;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 学科知识点评测：按年级班级分组的学生列表。组行显示班级名和人数，子行显示学生；
 * 子行可选中，由列表的 OnChildClickListener 处理点击。
 */
public class AssessmentAdapter extends BaseExpandableListAdapter {

    /**
     * Held as passed, not copied; later changes show only after the caller notifies the adapter.
     */
    private List<AppraiseGetStudentInfoBean.StudentCollection> list;

    public AssessmentAdapter(List<AppraiseGetStudentInfoBean.StudentCollection> list) {
        this.list = list;
    }

    @Override
    public int getGroupCount() {
        return ListUtil.isEmpty(list) ? 0 : list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<AppraiseGetStudentInfoBean.StudentAppraise> students = list.get(groupPosition).student_list;
        // A null student_list counts as zero children, so that class shows a group row that
        // expands to nothing.
        return students == null ? 0 : students.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).student_list.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is only its position inside its group, so ids repeat across groups;
        // hasStableIds returns false, so the list does not rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // A new row is inflated once and its views are cached in the tag. Recycled rows reuse them
        // and are fully rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quality_evaluation_group, parent, false);
            holder = new GroupViewHolder();
            holder.grade = (TextView) convertView.findViewById(R.id.tv_grade);
            holder.number = (TextView) convertView.findViewById(R.id.tv_num);
            holder.imageView = (ImageView) convertView.findViewById(R.id.select_arrow);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        AppraiseGetStudentInfoBean.StudentCollection collection = list.get(groupPosition);
        holder.grade.setText(collection.grade_class_name);
        // The head count goes through the quality_num string resource with collection.count as its
        // format argument.
        holder.number.setText(parent.getContext().getResources().getString(R.string.quality_num, collection.count));
        // Set on every bind, because a recycled row keeps the rotation of the group it showed
        // before: 90 degrees when expanded, 0 when collapsed.
        holder.imageView.setRotation(isExpanded ? 90 : 0);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView name;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quality_evaluation_child, parent, false);
            name = (TextView) convertView.findViewById(R.id.tv_name);
            // The child row has a single view, so the tag stores the TextView itself instead of a
            // holder object.
            convertView.setTag(name);
        } else {
            name = (TextView) convertView.getTag();
        }
        AppraiseGetStudentInfoBean.StudentAppraise student = list.get(groupPosition).student_list.get(childPosition);
        // For example, real_name "A" and uid 1024 give "A(1024)". %d needs uid to be an integer
        // type.
        name.setText(String.format(Locale.getDefault(), "%s(%d)", student.real_name, student.uid));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Must be true, or the list would not deliver child clicks to its OnChildClickListener.
        return true;
    }
}
