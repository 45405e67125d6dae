/*
 * Shows a list of course-selection arrangements, each row with a status badge, a title, optional
 * preview and selection times, and an action button. Callers pass data through setData, which
 * replaces the list and redraws every row, and pass the student id through setStudentId.
 * onBindViewHolder turns each item's numeric status into a badge text, background, colour and
 * button text. It also attaches a click listener that opens one of three activities, each given
 * the item's arrange_id and the student id as extras.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_timetable.CheckChooseResultActivity;
import garneRio.EduYunClient.plugin.plugin_timetable.MovingCourseAcitivity;
import garneRio.EduYunClient.plugin.plugin_timetable.PreChooseCourseActivity;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.ChooseListEntity;

public class OnlineCourseListAdapter extends RecyclerView.Adapter<OnlineCourseListAdapter.OnlineCourseListViewHolder> {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<ChooseListEntity.MoveChooseItem> mList;
    /**
     * Stays 0 until setStudentId is called; every screen the action button opens receives it as
     * the student_uid extra.
     */
    private long studentId = 0L;

    public OnlineCourseListAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given reference, not a copy; null is accepted because getItemCount reports 0 for
     * it.
     */
    public void setData(List<ChooseListEntity.MoveChooseItem> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Does not redraw, but the click listeners read this field at tap time, so a new id applies to
     * later clicks on rows already shown.
     */
    public void setStudentId(long uid) {
        studentId = uid;
    }

    @NonNull
    @Override
    public OnlineCourseListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        OnlineCourseListViewHolder viewHolder =
                new OnlineCourseListViewHolder(mLayoutInflater.inflate(
                        R.layout.item_online_course_list,
                        viewGroup, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull OnlineCourseListViewHolder onlineCourseListViewHolder,
                                 int i) {
        // mList is non-null here, because getItemCount returns 0 for a null list and then no row
        // is bound.
        ChooseListEntity.MoveChooseItem item = mList.get(i);
        // Status 0 means preview, 1 selecting, 2 ended, and 3 selecting with a different button
        // text; any other value shows the selecting badge with the ended button text. Each branch
        // sets all four properties because a recycled holder still carries the previous row's
        // look.
        if (item.status == 0) {
            onlineCourseListViewHolder.mTv_status_name.setText(mContext.getResources().getString(R.string.choose_pre));
            onlineCourseListViewHolder.mTv_status_name.setBackground(mContext.getResources().getDrawable(R.drawable.shaoe_choose_course_pre));
            onlineCourseListViewHolder.mTv_status_name.setTextColor(0xFF38CAB5);
            onlineCourseListViewHolder.mTv_result.setText(mContext.getResources().getString(R.string.pre));
        } else if (item.status == 1) {
            onlineCourseListViewHolder.mTv_status_name.setText(mContext.getResources().getString(R.string.choosing_course));
            onlineCourseListViewHolder.mTv_status_name.setBackground(mContext.getResources().getDrawable(R.drawable.shape_choosing_course));
            onlineCourseListViewHolder.mTv_status_name.setTextColor(0xFFFF8000);
            onlineCourseListViewHolder.mTv_result.setText(mContext.getResources().getString(R.string.choose_course));
        } else if (item.status == 2) {
            onlineCourseListViewHolder.mTv_status_name.setText(mContext.getResources().getString(R.string.choose_course_end));
            onlineCourseListViewHolder.mTv_status_name.setBackground(mContext.getResources().getDrawable(R.drawable.shape_choose_course_end));
            onlineCourseListViewHolder.mTv_status_name.setTextColor(mContext.getResources().getColor(R.color.record_color_gray));
            onlineCourseListViewHolder.mTv_result.setText(mContext.getResources().getString(R.string.choose_end));
        } else if (item.status == 3) {
            onlineCourseListViewHolder.mTv_status_name.setText(mContext.getResources().getString(R.string.choosing_course));
            onlineCourseListViewHolder.mTv_status_name.setBackground(mContext.getResources().getDrawable(R.drawable.shape_choosing_course));
            onlineCourseListViewHolder.mTv_status_name.setTextColor(0xFFFF8000);
            onlineCourseListViewHolder.mTv_result.setText(mContext.getResources().getString(R.string.choose_course_more));
        } else {
            onlineCourseListViewHolder.mTv_status_name.setText(mContext.getResources().getString(R.string.choosing_course));
            onlineCourseListViewHolder.mTv_status_name.setBackground(mContext.getResources().getDrawable(R.drawable.shape_choosing_course));
            onlineCourseListViewHolder.mTv_status_name.setTextColor(0xFFFF8000);
            onlineCourseListViewHolder.mTv_result.setText(mContext.getResources().getString(R.string.choose_end));
        }
        // The title is a fixed label followed by arrange_name.
        onlineCourseListViewHolder.mTv_title.setText("选课名称：" + item.arrange_name);

        // Both branches set visibility because holders are reused, and a row that hid this field
        // would otherwise leave it hidden for the next item; the time is filled into the
        // choose_pre_time format string.
        if (TextUtils.isEmpty(item.view_time)) {
            onlineCourseListViewHolder.mTv_pre_time.setVisibility(View.GONE);
        } else {
            onlineCourseListViewHolder.mTv_pre_time.setVisibility(View.VISIBLE);
            onlineCourseListViewHolder.mTv_pre_time.setText(mContext.getResources().getString(R.string.choose_pre_time, item.view_time));
        }
        if (TextUtils.isEmpty(item.choose_time)) {
            onlineCourseListViewHolder.mTv_choose_time.setVisibility(View.GONE);
        } else {
            onlineCourseListViewHolder.mTv_choose_time.setVisibility(View.VISIBLE);
            onlineCourseListViewHolder.mTv_choose_time.setText(mContext.getResources().getString(R.string.choose_time, item.choose_time));
        }
        // Each bind replaces the previous listener with a new one that captures this row's item.
        // Status 0 opens PreChooseCourseActivity, 1 or 3 opens MovingCourseAcitivity, and 2 or any
        // other value opens CheckChooseResultActivity. So a status of 4 shows a selecting badge
        // but opens the result screen.
        onlineCourseListViewHolder.mTv_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.status == 0) {
                    Intent intent = new Intent(mContext, PreChooseCourseActivity.class);
                    intent.putExtra("arrange_id", item.arrange_id);
                    intent.putExtra("student_uid", studentId);
                    (mContext).startActivity(intent);
                } else if (item.status == 1 || item.status == 3) {
                    startMovingCourse();
                } else {
                    startCheckCourse();
                }
            }

            // Both helpers put the same two extras as the status 0 branch, so every target screen
            // can read arrange_id and student_uid under those keys.
            private void startCheckCourse() {
                Intent intent = new Intent(mContext, CheckChooseResultActivity.class);
                intent.putExtra("arrange_id", item.arrange_id);
                intent.putExtra("student_uid", studentId);
                (mContext).startActivity(intent);
            }

            private void startMovingCourse() {
                Intent intent = new Intent(mContext, MovingCourseAcitivity.class);
                intent.putExtra("arrange_id", item.arrange_id);
                intent.putExtra("student_uid", studentId);
                (mContext).startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Before setData runs, the list is null and the adapter shows no rows.
        return mList == null ? 0 : mList.size();
    }

    class OnlineCourseListViewHolder extends RecyclerView.ViewHolder {
        private TextView mTv_status_name;
        private TextView mTv_title;
        private TextView mTv_pre_time;
        private TextView mTv_choose_time;
        private TextView mTv_result;

        public OnlineCourseListViewHolder(View view) {
            super(view);
            mTv_status_name = (TextView) view.findViewById(R.id.tv_status_name);
            mTv_title = (TextView) view.findViewById(R.id.tv_title);
            mTv_pre_time = (TextView) view.findViewById(R.id.tv_pre_time);
            mTv_choose_time = (TextView) view.findViewById(R.id.tv_choose_time);
            mTv_result = (TextView) view.findViewById(R.id.tv_result);
        }
    }
}
