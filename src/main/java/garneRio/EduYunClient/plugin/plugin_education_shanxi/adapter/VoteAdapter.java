/*
 * Feeds an ExpandableListView with vote groups: each group is a MoviesVoteEnum, and its children
 * are the entries of its vote_dtl_list. Group rows show the vote name. Child rows show the option
 * value, the ballot count, the rank and a vote button. The button calls VideoVoteActivity.goVote
 * with the group and child positions, then, if the network is available, redraws the row as voted
 * with one more ballot. Holders kept in each row's tag let recycled views skip findViewById.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.VideoVoteActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.MoviesVoteEnumResult;
import garneRio.EduYunClient.support.util.Utility;

public class VoteAdapter extends BaseExpandableListAdapter {

    /**
     * Serves both as the target of goVote and as the source of strings and drawables for child
     * rows.
     */
    private VideoVoteActivity videoVoteActivity;
    /**
     * Held by reference. The list and every vote_dtl_list must be non-null, since the counts call
     * size() without a check.
     */
    private List<MoviesVoteEnumResult.MoviesVoteEnum> list;

    public VoteAdapter(VideoVoteActivity videoVoteActivity, List<MoviesVoteEnumResult.MoviesVoteEnum> list) {
        this.list = list;
        this.videoVoteActivity = videoVoteActivity;

    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return list.get(groupPosition).vote_dtl_list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).vote_dtl_list.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions within the list or within the group.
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
        GroupViewHolder holder = null;
        // A recycled convertView already carries its GroupViewHolder in its tag, so only new views
        // are inflated and looked up.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vote_group, parent, false);
            holder = new GroupViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.vote_title);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // The vote name is inserted into the vote_tile string resource.
        holder.title.setText(parent.getContext().getResources().getString(R.string.vote_tile, list.get(groupPosition).vote_name));
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        final ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vote_data, parent, false);
            holder = new ChildViewHolder();
            holder.vote_count = (TextView) convertView.findViewById(R.id.vote_count);
            holder.vote_button = (TextView) convertView.findViewById(R.id.vote_button);
            holder.vote_num = (TextView) convertView.findViewById(R.id.vote_number);
            holder.vote_no = (TextView) convertView.findViewById(R.id.vote_no);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.vote_count.setText(list.get(groupPosition).vote_dtl_list.get(childPosition).vote_to_value);
        holder.vote_num.setText(videoVoteActivity.getResources().getString(R.string.ballot_num, list.get(groupPosition).vote_dtl_list.get(childPosition).vote_count));
        holder.vote_no.setText(String.format("排名:%1$s", list.get(groupPosition).vote_dtl_list.get(childPosition).vote_no));
        // An is_vote of 0 gets the active background, the "投票" label and a click listener; any
        // other value is drawn as already voted.
        if (list.get(groupPosition).vote_dtl_list.get(childPosition).is_vote == 0) {
            holder.vote_button.setBackground(videoVoteActivity.getResources().getDrawable(R.drawable.shape_vote_background));
            holder.vote_button.setText("投票");
            // The listener is replaced on every bind and captures this bind's positions, so a
            // recycled button votes for the entry it now shows.
            holder.vote_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // goVote runs first whatever the network state. The redraw below only happens
                    // when a network is reported and changes only the views, not the list entry,
                    // so a later bind shows whatever the entry then holds.
                    videoVoteActivity.goVote(groupPosition, childPosition);
                    if (Utility.isNetworkAvailable(videoVoteActivity)) {
                        holder.vote_button.setBackground(videoVoteActivity.getResources().getDrawable(R.drawable.shape_vote_gray));
                        holder.vote_button.setText("已投");
                        holder.vote_num.setText(videoVoteActivity.getResources().getString(R.string.ballot_num, list.get(groupPosition).vote_dtl_list.get(childPosition).vote_count + 1));
                    }
                }
            });
        } else {
            holder.vote_button.setBackground(videoVoteActivity.getResources().getDrawable(R.drawable.shape_vote_gray));
            holder.vote_button.setText("已投");
            // a recycled view may still carry the listener of another entry
            holder.vote_button.setOnClickListener(null);
        }
        return convertView;
    }

    class GroupViewHolder {
        TextView title;
    }

    /**
     * Kept in each child row's tag, so the click listener can update this row's views.
     */
    class ChildViewHolder {
        TextView vote_count;
        TextView vote_button;
        TextView vote_num;
        TextView vote_no;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
