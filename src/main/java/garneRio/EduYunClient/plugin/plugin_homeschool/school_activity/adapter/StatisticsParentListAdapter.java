/*
 * Shows parent statistics as a two-level expandable list: each StatisticsParentBean is a grade
 * group, and the items in its getList() are class rows beneath it. Group rows show the grade name
 * and the sum of their items' counts, and child rows show the class name, remark and count. Both
 * levels inflate the same row layout and cache its views in a holder stored as the view's tag.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsParentBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsParentItemsBean;

/**
 * 统计查看家长页面使用的Adapter
 */
public class StatisticsParentListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Kept as the reference passed to the constructor; a null list gives zero groups, but the
     * other methods index into it without a null check.
     */
    ArrayList<StatisticsParentBean> parentInfoList;

    public StatisticsParentListAdapter(Context context, ArrayList<StatisticsParentBean> parentInfoList) {
        this.context = context;
        this.parentInfoList = parentInfoList;

    }

    @Override
    public int getGroupCount() {
        return parentInfoList == null ? 0 : parentInfoList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // A group whose item list is null reports zero children, so it expands to nothing.
        return parentInfoList.get(i).getList() == null ? 0 : parentInfoList.get(i).getList().size();
    }

    @Override
    public Object getGroup(int i) {
        // Returns the position rather than the bean; callers get an Integer back.
        return i;
    }

    @Override
    public Object getChild(int i, int i1) {
        // Only the child position is returned, so the same value appears in every group.
        return i1;
    }

    @Override
    public long getGroupId(int i) {
        // Ids are positions, which is why hasStableIds reports false.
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

    @Override
    public View getGroupView(final int groupIndex, boolean b, View view, ViewGroup viewGroup) {
        GroupViewHolder holder;
        // Lookups run only when a new row is inflated; recycled rows reuse the holder from the
        // tag.
        if (view == null) {
            holder = new GroupViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.statistics_parent_fragment_list_layout, viewGroup, false);
            holder.GradeName = (TextView) view.findViewById(R.id.Edu_Notice_Statistics_Parents_List_GradeName);
            holder.GradeCount = (TextView) view.findViewById(R.id.Edu_Notice_Statistics_Parents_List_GradeCount);
            holder.TypeFlag = (ImageView) view.findViewById(R.id.Edu_Notice_Statistics_Parents_List_ImgFlag);
            view.setTag(holder);

        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        holder.GradeName.setText(parentInfoList.get(groupIndex).getGrade_name());


        // Items with counts 3 and 5 display as " 8 "; a null item list displays " 0 ".
        int count = 0;
        if (parentInfoList.get(groupIndex).getList() != null) {
            for (int i = 0; i < parentInfoList.get(groupIndex).getList().size(); i++) {
                count += parentInfoList.get(groupIndex).getList().get(i).getCou();
            }
        }
        holder.GradeCount.setText(" " + count + " ");

        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    @Override
    public View getChildView(int groupIndex, int childIndex, boolean b, View view, ViewGroup viewGroup) {
        ItemViewHolder holder;
        if (view == null) {
            holder = new ItemViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.statistics_parent_fragment_list_layout, viewGroup, false);
            holder.ClassName = (TextView) view.findViewById(R.id.Edu_Notice_Statistics_Parents_List_GradeName);
            holder.ClassCount = (TextView) view.findViewById(R.id.Edu_Notice_Statistics_Parents_List_GradeCount);
            holder.PaddingView = view.findViewById(R.id.Edu_Notice_Statistics_Parents_List_PaddingView);
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }

        // Joins the class name and remark with one space.
        holder.ClassName.setText(parentInfoList.get(groupIndex).getList().get(childIndex).getClass_name() + " " + parentInfoList.get(groupIndex).getList().get(childIndex).getRemark());
        holder.ClassCount.setText(" " + parentInfoList.get(groupIndex).getList().get(childIndex).cou + " ");
        // Only child rows make the padding view visible; group rows leave it as the layout sets
        // it.
        holder.PaddingView.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Holds the row's views after their first lookup, so later binds skip findViewById.
     */
    class GroupViewHolder {
        TextView GradeName;
        TextView GradeCount;
        ImageView TypeFlag;
    }

    class ItemViewHolder {
        TextView ClassName;
        TextView ClassCount;
        View PaddingView;
    }
}
