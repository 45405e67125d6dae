/*
 * Lists a school's majors as an expandable list: each group is a parent major and each child one
 * of its sub-majors from major_s. newInstance packs a SchoolDetailBean and a SchoolLib into the
 * arguments. onCreateView unpacks them, toggles the empty label and builds the list. The inner
 * adapter reads schoolDetailBean directly, so the bean must be set before initView attaches it.
 * Tapping a child opens CollegeEajorDatailActivity with a MajorRequest built from the tapped
 * positions.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.CollegeEajorDatailActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolDetailBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolListResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.MajorRequest;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 专业
 */

public class CollegeMajorFragment extends Fragment {
    /**
     * Source for both the adapter and the click handler; set once from the arguments and not
     * changed afterwards.
     */
    private SchoolDetailBean schoolDetailBean;
    /**
     * Supplies only the school_lib_id sent with a child click.
     */
    private SchoolListResult.SchoolLib schoolLib;
    /**
     * Kept so initView can look up the list without a parameter.
     */
    private View view;

    public static CollegeMajorFragment newInstance(SchoolDetailBean bean, SchoolListResult.SchoolLib schoolLib) {
        Bundle args = new Bundle();
        args.putSerializable("data", bean);
        args.putSerializable("schoolLib", schoolLib);
        CollegeMajorFragment fragment = new CollegeMajorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_college_line_view, container, false);
        Bundle args = getArguments();
        // Without arguments both fields stay null, and the empty label is left as the layout
        // declares it.
        if (args != null) {
            schoolDetailBean = (SchoolDetailBean) args.getSerializable("data");
            schoolLib = (SchoolListResult.SchoolLib) args.getSerializable("schoolLib");
            // The label is shown when the major list is empty; the adapter's getGroupCount uses
            // the same check and then reports zero groups.
            if (ListUtil.isEmpty(schoolDetailBean.major)) {
                view.findViewById(R.id.nodata_college).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.nodata_college).setVisibility(View.GONE);
            }
        }

        initView();
        return view;
    }

    public void initView() {
        ExpandableListView expandable_list_view = (ExpandableListView) view.findViewById(R.id.ex_college_list);
        // Clearing the default dividers and indicators leaves the arrow in item_group_college,
        // rotated in getGroupView, as the only expand marker.
        expandable_list_view.setChildDivider(null);
        expandable_list_view.setChildIndicator(null);
        expandable_list_view.setGroupIndicator(null);
        expandable_list_view.setDivider(null);
        expandable_list_view.setAdapter(new CollegeLineRecyclerAdapter());
        expandable_list_view.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(getContext(), CollegeEajorDatailActivity.class);
                MajorRequest majorRequest = new MajorRequest();
                // Positions map straight into the bean: groupPosition picks the parent major and
                // childPosition its sub-major. Both long ids are narrowed to int for the request.
                majorRequest.major_p_id = (int) schoolDetailBean.major.get(groupPosition).id;
                majorRequest.major_s_id = (int) schoolDetailBean.major.get(groupPosition).major_s.get(childPosition).id;
                majorRequest.school_lib_id = (int) schoolLib.id;
                majorRequest.major_name = schoolDetailBean.major.get(groupPosition).major_s.get(childPosition).name;
                // The request travels under the key REQUEST_DATA; returning true marks the click
                // as handled.
                intent.putExtra("REQUEST_DATA", majorRequest);
                startActivity(intent);
                return true;
            }
        });

    }

    /**
     * Reads schoolDetailBean.major on every call instead of holding its own copy.
     */
    public class CollegeLineRecyclerAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            if (!ListUtil.isEmpty(schoolDetailBean.major))
                return schoolDetailBean.major.size();
            else
                return 0;

        }

        @Override
        public int getChildrenCount(int i) {
            // Unlike the group count, this does not guard major_s, so each parent major is
            // expected to carry a non-null sub-major list.
            if (!ListUtil.isEmpty(schoolDetailBean.major))
                return schoolDetailBean.major.get(i).major_s.size();
            else
                return 0;
        }

        @Override
        public Object getGroup(int i) {
            return schoolDetailBean.major.get(i);
        }

        @Override
        public Object getChild(int i, int i1) {
            return schoolDetailBean.major.get(i).major_s.get(i1);
        }

        @Override
        public long getGroupId(int i) {
            // Ids are plain positions; declaring them stable holds because the major list is never
            // changed after onCreateView.
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int i, boolean b, View convertView, ViewGroup viewGroup) {
            // Inflates and caches the holder only for a new row; recycled rows reuse the holder
            // stored in the tag.
            GroupHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_group_college, viewGroup, false);
                holder = new GroupHolder();
                holder.name = (TextView) convertView.findViewById(R.id.item_college_name);
                holder.num = (TextView) convertView.findViewById(R.id.item_college_num);
                holder.pic = (ImageView) convertView.findViewById(R.id.college_right_arrow);
                holder.view = convertView.findViewById(R.id.line_view);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // The separator line is hidden above the first group only. The else branch restores it
            // because a recycled row may arrive hidden.
            if (i == 0) {
                holder.view.setVisibility(View.GONE);
            } else {
                holder.view.setVisibility(View.VISIBLE);
            }
            holder.name.setText(schoolDetailBean.major.get(i).name);
            // Formats child_list_count with the number of sub-majors; for example, a group with 5
            // sub-majors gets that string with 5 filled in.
            holder.num.setText(getResources().getString(R.string.child_list_count, schoolDetailBean.major.get(i).major_s.size()));
            // b is the expanded flag. The arrow turns 90 degrees for an expanded group and goes
            // back to 0 when collapsed, which also resets recycled rows.
            if (b) {
                holder.pic.setRotation(90);
            } else {
                holder.pic.setRotation(0);
            }
            return convertView;
        }

        class GroupHolder {
            TextView name, num;
            ImageView pic;
            View view;
        }

        @Override
        public View getChildView(int i, int i1, boolean b, View convertView, ViewGroup viewGroup) {
            ChildHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_child_college, viewGroup, false);
                holder = new ChildHolder();
                holder.content = (TextView) convertView.findViewById(R.id.item_college_content);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            // Shows only the sub-major name; the holder pattern matches getGroupView.
            holder.content.setText(schoolDetailBean.major.get(i).major_s.get(i1).name);
            return convertView;
        }

        class ChildHolder {
            TextView content;
        }

        /**
         * Returning true makes children clickable, which the child click listener in initView
         * depends on.
         */
        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }
    }
}
