/*
 * Inflates one item_meeting_list row per MeetingAttendanceList and fills it with the name, the
 * start and end joined by "至", and the place. A row tap starts SignInQuickMarkActivity with that
 * meeting's id. The list field is final and read on every bind and count. Items the owner adds or
 * removes therefore appear once it notifies the adapter.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.SignInQuickMarkActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceListResult;

/**
 * Rows of the meeting list: name, time and place. A tap opens the meeting's sign-in QR code.
 * The list is held by reference; the fragment notifies after changing it.
 */
public class MeettingListAdapter extends RecyclerView.Adapter<MeettingListAdapter.ViewHolder> {
    private final Context mContext;
    private final List<MeetingAttendanceListResult.MeetingAttendanceList> list;

    public MeettingListAdapter(Context context, List<MeetingAttendanceListResult.MeetingAttendanceList> list) {
        this.mContext = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent's context and attachToRoot false, because RecyclerView attaches
        // the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meeting_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Captured as final by the click listener. Since the listener is reset on every bind, a
        // recycled row always opens the meeting it currently shows.
        final MeetingAttendanceListResult.MeetingAttendanceList item = list.get(position);
        holder.tv_meeting_name.setText(item.name);
        // For example, start A and end B display as "A 至 B".
        holder.tv_meeting_time.setText(String.format("%s 至 %s", item.start_time, item.end_time));
        holder.tv_meeting_place.setText(item.place);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from mContext without FLAG_ACTIVITY_NEW_TASK, so the adapter needs an
                // Activity context.
                mContext.startActivity(new Intent(mContext, SignInQuickMarkActivity.class)
                        .putExtra("IntentData", item.id));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the three text views once per inflated row so binds do not search the view tree.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_meeting_name, tv_meeting_time, tv_meeting_place;

        ViewHolder(View view) {
            super(view);
            tv_meeting_name = view.findViewById(R.id.tv_meeting_name);
            tv_meeting_time = view.findViewById(R.id.tv_meeting_time);
            tv_meeting_place = view.findViewById(R.id.tv_meeting_place);
        }
    }
}
