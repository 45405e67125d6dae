/*
 * Binds leave requests from a list shared with the caller, showing avatar, name, time, remark and
 * a status label. Tapping a row opens LeaveExamainActivity with the item, using an extra key
 * chosen by role. Long-pressing a pending row hands it to OnRemoveLeaveDataListener. Because
 * holders are reused, setData resets the image tag and the long-click handler on every bind.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.LeaveExamainActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.LeaveQueryTitle;
import garneRio.EduYunClient.support.util.FileCacheForImage;

public class LeaveAdapter extends RecyclerView.Adapter<LeaveAdapter.LeaveViewHolder> {

    /**
     * Held by reference, not copied; the caller mutates it and calls notifyDataSetChanged.
     */
    private List<LeaveQueryTitle> list;
    private Activity context;
    /**
     * 0 sends the item as "student_data"; any other value, such as the 1 passed by
     * LeaveTeacherActivity, sends it as "teacher_data".
     */
    private int role;//0代表学生，1代表老师
    /**
     * Loaded once in the constructor and shared by all rows as the empty or fallback avatar.
     */
    private Drawable drawable;
    private OnRemoveLeaveDataListener onRemoveLeaveDataListener;

    public LeaveAdapter(Activity context, List<LeaveQueryTitle> list, int role) {
        this.context = context;
        this.list = list;
        this.role = role;
        drawable = context.getResources().getDrawable(R.drawable.growth_default_head);
    }

    @NonNull
    @Override
    public LeaveViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leave_quest, parent, false);
        return new LeaveViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LeaveViewHolder holder, int position) {
        holder.setData(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class LeaveViewHolder extends RecyclerView.ViewHolder {

        private TextView time;
        private ImageView pic;
        private TextView name;
        private TextView leave_user_content;
        private TextView leave_user_type;
        public LinearLayout linearLayout;


        /**
         * The item bound most recently. The click listener is created once per holder and reads
         * this field, so taps always act on the current row after recycling.
         */
        LeaveQueryTitle leaveQueryTitle;

        LeaveViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.leave_img);
            name = (TextView) itemView.findViewById(R.id.leave_user);
            time = (TextView) itemView.findViewById(R.id.leave_time);
            leave_user_content = (TextView) itemView.findViewById(R.id.leave_user_content);
            leave_user_type = (TextView) itemView.findViewById(R.id.leave_user_type);

            linearLayout = (LinearLayout) itemView.findViewById(R.id.leave_liner);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field stays null until the first bind, so taps before then do nothing.
                    if (leaveQueryTitle != null) {
                        Intent intent = new Intent(context, LeaveExamainActivity.class);
                        if (role == 0) {
                            intent.putExtra("student_data", (Parcelable) leaveQueryTitle);
                        } else {
                            intent.putExtra("teacher_data", (Parcelable) leaveQueryTitle);
                        }

                        context.startActivity(intent);
                    }
                }
            });
        }

        public void setData(LeaveQueryTitle leaveQueryTitle) {
            this.leaveQueryTitle = leaveQueryTitle;
            // The ImageView's tag remembers which URL it shows. An empty URL clears the tag and
            // shows the default. A different URL starts a download, while the same URL on rebind
            // is skipped. For example, binding "a" then "a" again downloads once, and "a" then ""
            // resets to the default.
            if (TextUtils.isEmpty(leaveQueryTitle.img_thumbnail)) {
                pic.setTag(null);
                pic.setImageDrawable(drawable);
            } else if (!leaveQueryTitle.img_thumbnail.equals(pic.getTag())) {
                pic.setTag(leaveQueryTitle.img_thumbnail);
                FileCacheForImage.DownloadImage(leaveQueryTitle.img_thumbnail, pic, new FileCacheForImage.SimpleDownCaCheListener(drawable));
            }
            name.setText(leaveQueryTitle.user_name);
            time.setText(leaveQueryTitle.leave_time);
            leave_user_content.setText(leaveQueryTitle.leave_remark);
            // Status 0 shows the pending label, 1 shows the approved label, and any other value
            // shows the rejected label. Only pending rows get a long-click handler; the other
            // branches clear it because a recycled holder may still carry one.
            if (leaveQueryTitle.status == 0) {
                leave_user_type.setVisibility(View.VISIBLE);
                leave_user_type.setText("待审核");
                leave_user_type.setTextColor(context.getResources().getColor(R.color.orange));
                linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Relies on setOnRemoveLeaveDataListener having been called before the
                        // user long-presses; LeaveTeacherActivity does this in initView.
                        onRemoveLeaveDataListener.onRemove(leaveQueryTitle);
                        return true;
                    }
                });

            } else if (leaveQueryTitle.status == 1) {
                leave_user_type.setVisibility(View.VISIBLE);
                leave_user_type.setText("已同意");
                leave_user_type.setTextColor(context.getResources().getColor(R.color.gray_content));
                linearLayout.setOnLongClickListener(null);
            } else {
                leave_user_type.setVisibility(View.VISIBLE);
                leave_user_type.setText("不同意");
                leave_user_type.setTextColor(context.getResources().getColor(R.color.orange));
                linearLayout.setOnLongClickListener(null);
            }
        }
    }

    /**
     * Only long presses on pending rows reach this listener.
     */
    public void setOnRemoveLeaveDataListener(OnRemoveLeaveDataListener onRemoveLeaveDataListener) {
        this.onRemoveLeaveDataListener = onRemoveLeaveDataListener;
    }

    public interface OnRemoveLeaveDataListener {

        public void onRemove(LeaveQueryTitle leaveQueryTitle);
    }
}
