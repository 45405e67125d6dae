/*
 * Feeds an expandable list of per-grade statistics. Each EduNoticeStatisticsParentBean is a group
 * row showing the grade name and the sum of its classes' counts. Each entry of its getList() is a
 * child row showing class name, remark and count. The bean list is kept as passed and indexed
 * directly on every call, and group and child rows inflate the same layout but bind it through
 * separate holder types.
 */
package garneRio.EduYunClient.plugin.plugin_notice.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_notice.beans.EduNoticeStatisticsParentBean;
import garneRio.EduYunClient.plugin.plugin_notice.beans.EduNoticeStatisticsParentItemsBean;

public class StatisticeExListAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    private final List<EduNoticeStatisticsParentBean> parentInfoList;

    public StatisticeExListAdapter(Activity activity, List<EduNoticeStatisticsParentBean> parentInfoList) {
        this.activity = activity;
        this.parentInfoList = parentInfoList;
    }

    @Override
    public int getGroupCount() {
        // A null list shows as empty. getChildrenCount and getGroupView, however, assume the list
        // is non-null.
        return parentInfoList == null ? 0 : parentInfoList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Calls getList() twice; a null item list yields no children for that grade.
        return parentInfoList.get(groupPosition).getList() == null ? 0 : parentInfoList.get(groupPosition).getList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // getGroup and getChild return the positions themselves, not beans, so data must be read
        // from parentInfoList by index.
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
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

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.statistics_parent_fragment_list_layout, parent, false);
            holder.GradeName = convertView.findViewById(R.id.Edu_Notice_Statistics_Parents_List_GradeName);
            holder.GradeCount = convertView.findViewById(R.id.Edu_Notice_Statistics_Parents_List_GradeCount);
            holder.TypeFlag = convertView.findViewById(R.id.Edu_Notice_Statistics_Parents_List_ImgFlag);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        EduNoticeStatisticsParentBean parentBean = parentInfoList.get(groupPosition);

        holder.GradeName.setText(parentBean.getGrade_name());

        int readyTotal = 0;
        // Adds getCou() over the grade's classes, for example 3 classes with 4, 0 and 2 give 6. A
        // null item list counts as zero, as in getChildrenCount.
        for (int i = 0, len = parentBean.getList() == null ? 0 : parentBean.getList().size(); i < len; i++) {
            readyTotal += parentBean.getList().get(i).getCou();
        }
        // Locale.getDefault() formats the digits for the device locale; the surrounding spaces are
        // part of the shown text.
        holder.GradeCount.setText(String.format(Locale.getDefault(), " %d ", readyTotal));

        // The flag turns 90 degrees while the group is expanded and back to 0 when it is
        // collapsed.
        if (isExpanded) {
            holder.TypeFlag.setRotation(90);
        } else {
            holder.TypeFlag.setRotation(0);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            holder = new ItemViewHolder();
            // Child rows reuse the group layout. Only here is the padding view looked up and made
            // visible.
            convertView = LayoutInflater.from(activity).inflate(R.layout.statistics_parent_fragment_list_layout, parent, false);

            holder.ClassName = convertView.findViewById(R.id.Edu_Notice_Statistics_Parents_List_GradeName);
            holder.ClassCount = convertView.findViewById(R.id.Edu_Notice_Statistics_Parents_List_GradeCount);
            holder.PaddingView = convertView.findViewById(R.id.Edu_Notice_Statistics_Parents_List_PaddingView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // Needs a non-null item list. For a null one getChildrenCount reports zero children, so
        // this line is not reached.
        EduNoticeStatisticsParentItemsBean itemsBean = parentInfoList.get(groupPosition).getList().get(childPosition);

        // Joins class name and remark with one space; a null value prints as the text null through
        // String.format.
        holder.ClassName.setText(String.format("%s %s", itemsBean.getClass_name(), itemsBean.getRemark()));
        // Reads the cou field directly, whereas the group total sums getCou().
        holder.ClassCount.setText(String.format(Locale.getDefault(), " %d ", itemsBean.cou));
        holder.PaddingView.setVisibility(View.VISIBLE);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * TypeFlag is the indicator rotated in getGroupView; GradeCount shows the summed total.
     */
    private static class GroupViewHolder {
        private ImageView TypeFlag;

        private TextView GradeName;
        private TextView GradeCount;
    }

    private static class ItemViewHolder {
        private View PaddingView;

        private TextView ClassName;
        private TextView ClassCount;
    }
}
