/*
 * Fills a child-picker list inside ChildDiaLog, showing each child's photo and name. Tapping a row
 * stores it as selectedChild, passes it to the listener if one is set, and dismisses the dialog.
 * Data and count are read from childDiaLog.list on every call, so the dialog owns the list and any
 * change to it must be followed by a notify.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.ClassChildInfo;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.selectdate.ChildDiaLog;
import garneRio.EduYunClient.support.util.FileCacheForImage;

public class ChildDiaLogAdapter extends RecyclerView.Adapter<ChildDiaLogAdapter.ChildDiaLogViewHolder> {

    private Context context;
    private ChildDiaLog childDiaLog;
    private OnClickItemListener listener;
    /**
     * Holds the child from the most recent tap.
     */
    private ClassChildInfo selectedChild;

    public ChildDiaLogAdapter(Context context, ChildDiaLog childDiaLog ) {
        this.context = context;
        this.childDiaLog = childDiaLog;
    }

    @Override
    public ChildDiaLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the leave item layout; the holder hides its time and remark views so only photo
        // and name remain.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leave_quest, parent, false);
        return new ChildDiaLogViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(ChildDiaLogViewHolder holder, int position) {
        holder.setData(childDiaLog.list, position);
        // A new click listener is attached on every bind. It captures the position bound at that
        // moment, so the lookup below uses that index in the dialog's current list.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedChild = childDiaLog.list.get(position);
                // The listener is optional, and the dialog closes whether or not one is set.
                if (listener != null) {
                    listener.clickResult(selectedChild);
                }
                childDiaLog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return childDiaLog.list.size();
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    public interface OnClickItemListener {
        void clickResult(ClassChildInfo childInfo);
    }

    class ChildDiaLogViewHolder extends RecyclerView.ViewHolder {

        private TextView time;
        private ImageView pic;
        private TextView name;
        private TextView leave_user_content;
        private Context context;
        public LinearLayout linearLayout;

        public ChildDiaLogViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            pic = (ImageView) itemView.findViewById(R.id.leave_img);
            name = (TextView) itemView.findViewById(R.id.leave_user);
            time = (TextView) itemView.findViewById(R.id.leave_time);
            leave_user_content = (TextView) itemView.findViewById(R.id.leave_user_content);
            // Both views stay hidden for the holder's whole life, since setData never makes them
            // visible again.
            time.setVisibility(View.GONE);
            leave_user_content.setVisibility(View.GONE);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.leave_liner);
        }

        public void setData(List<ClassChildInfo> list, int position) {
            // The default head drawable is passed as an option to the image loader for this row.
            FileCacheForImage.DisplayImage(list.get(position).img, pic, new FileCacheForImage.Options(context.getResources().getDrawable(R.drawable.growth_default_head)));
            name.setText(list.get(position).child_name);

        }
    }

}
